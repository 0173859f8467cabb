/*
 * Contract for enqueuing WorkSpecs, cancelling one by id, and checking for pending work.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

public interface WorkSpecScheduler {
    void enqueue(WorkSpec... workSpecs);

    boolean hasPendingWork();

    void cancel(String workSpecId);
}
