package unnamed;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/** Runs a {@link Runnable} on an executor supplied by a {@link TaskExecutor}. */
public final class TaskExecutorHelper {
  public static void executeOnBackground(TaskExecutor executor, Runnable task) {
    // Runs on the task executor's serial background thread.
    executor.getSerialTaskExecutor().execute(task);
  }
}
