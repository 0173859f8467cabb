/*
 * Cancels work by UUID using the holder's work database. It calls c() on the database, then runs
 * the inherited a() with the id's string form followed by j(). g() always runs in finally, even if
 * a() throws.
 */
package unnamed;

import androidx.room.RoomDatabase;
import androidx.work.impl.utils.CancelWorkRunnable;

import java.util.UUID;

public final class WorkSpecCancelRunnable extends CancelWorkRunnable {

    public final WorkDatabaseHolder workManagerImpl;

    public final UUID workId;

    public WorkSpecCancelRunnable(WorkDatabaseHolder workManager, UUID id) {
        this.workManagerImpl = workManager;
        this.workId = id;
    }

    @Override
    public final void c() {
        WorkDatabaseHolder workManager = this.workManagerImpl;
        RoomDatabase database = workManager.workDatabase;
        database.c();
        try {
            a(this.workManagerImpl, this.workId.toString());
            database.j();
        } finally {
            database.g();
        }
        // b() runs only when a() and j() completed without throwing; an exception propagates after
        // g() and skips it.
        b(this.workManagerImpl);
    }
}
