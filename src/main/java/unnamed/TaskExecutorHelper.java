package unnamed;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/** Runs a {@link Runnable} on an executor supplied by a {@link TaskExecutor}. */
public final class TaskExecutorHelper {
  public static void executeOnBackground(TaskExecutor executor, Runnable task) {
    // The execution thread depends entirely on the executor that b() returns.
    executor.b().execute(task);
  }
}
