/*
 * Runs callbacks one at a time on a single named thread created on demand, whose daemon flag
 * matches the posting thread's. postToEventThread counts outstanding tasks and lazily creates a
 * single-thread executor whose factory records its thread as instance. When the count drops back
 * to zero, the executor is shut down and both static fields are cleared, so a later post starts a
 * fresh thread. runOnEventThread runs the callback inline when already on that thread and posts it
 * otherwise.
 */
package socket.io.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * EventThread for exec callbacks in one thread.
 * 
 */
public class EventThread extends Thread {

	private static final Logger logger = Logger.getLogger(EventThread.class
			.getName());

	private EventThread(Runnable target) {
		super(target);
	}

	public static void runOnEventThread(Runnable runnable) {
		if (isEventThread()) {
			runnable.run();
		} else {
			postToEventThread(runnable);
		}
	}

	public static boolean isEventThread() {
		return Thread.currentThread() == instance;
	}

	public static void postToEventThread(final Runnable runnable2) {
		Executor currentExecutor;
		synchronized (EventThread.class) {
			// Incremented under the class lock before execute, so a finishing task's shutdown
			// check cannot see zero while this task is still pending.
			activeTasks++;
			if (executor == null) {
				executor = Executors.newSingleThreadExecutor(threadFactory);
			}
			currentExecutor = executor;
		}
		currentExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					runnable2.run();
				} catch (Throwable e) {
					logger.log(Level.SEVERE, "Task threw exception", e);
					throw e;
				} finally {
					synchronized (EventThread.class) {
						activeTasks--;
						if (activeTasks == 0) {
							executor.shutdown();
							executor = null;
							instance = null;
						}
					}
				}
			}
		});
	}

	private static final ThreadFactory threadFactory = new ThreadFactory() {
		@Override
		public Thread newThread(final Runnable target) {
			instance = new EventThread(target);
			instance.setName("EventThread");
			instance.setDaemon(Thread.currentThread().isDaemon());
			return instance;
		}
	};

	private static EventThread instance;

	private static ExecutorService executor;

	private static int activeTasks = 0;

}
