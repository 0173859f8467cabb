/*
 * Reads bytes from one of the two sides of a shared PipeBuffer, chosen once by useSecondary. Each
 * read locks the pipe object, reads from the selected side, then outside the lock reports a
 * positive count back through onBytesRead. A -1 result marks this stream closed, so later reads
 * return -1 without touching the pipe. Whole-array and single-byte reads delegate to the ranged
 * read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Objects;

public final class PipeInputStream extends InputStream {

    public PipeBuffer pipe;
    public boolean useSecondary;
    public boolean closed = false;

    public PipeInputStream(PipeBuffer pipe, boolean useSecondary) {
        this.pipe = pipe;
        this.useSecondary = useSecondary;
    }

    @Override
    public final int available() throws IOException {
        if (this.closed) {
            return 0;
        }
        PipeBuffer buf = this.pipe;
        // A null connection throws NullPointerException before the lock is taken.
        Objects.requireNonNull(buf.connection);
        boolean secondary = this.useSecondary;
        int avail;
        synchronized (buf) {
            PipeBuffer.PipeSide side = secondary ? buf.secondary : buf.primary;
            if (side.buffer == null) {
                throw new IllegalStateException("Output is being piped to null");
            }
            avail = side.buffer.available();
            // An empty side yields -1 at the owner's eof and 0 otherwise, but the return line maps
            // both to 0, so callers see only positive counts or 0.
            if (avail <= 0) {
                if (side.owner.eof) {
                    avail = -1;
                }
                else {
                    avail = 0;
                }
            }
        }
        return avail > 0 ? avail : 0;
    }

    @Override
    public final void close() throws IOException {}

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (buffer != null) {
            if (offset >= 0 && length >= 0) {
                int end = offset + length;
                // end < 0 catches int overflow of offset plus length, e.g. offset = 1, length =
                // Integer.MAX_VALUE.
                if (end > buffer.length || end < 0 || offset > buffer.length) {
                    throw new IndexOutOfBoundsException();
                }
                else if (length == 0) {
                    return 0;
                }
                else if (!this.closed) {
                    PipeBuffer buf = this.pipe;
                    Objects.requireNonNull(buf.connection);
                    boolean secondary = this.useSecondary;
                    int size;
                    synchronized (buf) {
                        try {
                            // The side's read may block and throw InterruptedException, which is
                            // rethrown as InterruptedIOException while the lock is released.
                            size = (secondary ? buf.secondary : buf.primary).read(buffer, offset, length);
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                    if (size > 0) {
                        buf.onBytesRead(size);
                    }
                    else if (size == -1) {
                        this.closed = true;
                    }
                    return size;
                }
                else {
                    return -1;
                }
            }
            else {
                throw new IndexOutOfBoundsException();
            }
        }
        else {
            throw new NullPointerException();
        }
    }

    @Override
    public final int read(byte[] arr) throws IOException {
        // A null array throws NullPointerException on arr.length before any range check.
        return this.read(arr, 0, arr.length);
    }

    @Override
    public final int read() throws IOException {
        byte[] bytes = new byte[1];
        int code = this.read(bytes, 0, 1);
        // Any result other than 1 becomes -1, and the mask maps the signed byte into 0 to 255; for
        // example, byte -1 returns 255.
        return code != 1 ? -1 : (bytes[0] & 0xff);
    }
}
