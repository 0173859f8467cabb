/*
 * Runs a Runnable as a scheduler task; the finally block calls taskContext.afterTask() even if the
 * block throws.
 */
package unnamed


internal class RunnableTask(
    public val block: Runnable,
    submissionTime: Long,
    taskContext: TaskContext
) : Task(submissionTime, taskContext) {

    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.afterTask()
        }
    }

    override fun toString(): String =
        "Task[${block.simpleClassName}@${block.identityHexString}, $submissionTime, $taskContext]"
}
