/*
 * Plain JUnit tests of EventThread, the single worker that runs tasks posted to it. The first test
 * blocks the worker until 50 tasks are queued, then checks that they ran in the order posted, all
 * on the same thread that reports itself as the event thread. The second test checks that
 * runOnEventThread, called from that thread, runs its task at once instead of queuing it. Latches
 * make the test thread wait, for at most ten seconds.
 */
package socket.io.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventThreadTest {

  @Test
  public void postedTasksRunInOrderOnOneThread() throws Exception {
    // The lists are filled on the event thread and read on the test thread, hence the synchronized
    // wrappers.
    final List<Integer> order = Collections.synchronizedList(new ArrayList<>());
    final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
    // One count per task. The await below returns only after all 50 have run.
    final CountDownLatch done = new CountDownLatch(50);
    final CountDownLatch allPosted = new CountDownLatch(1);
    // the first task waits until all are queued: the thread lives while tasks are pending
    EventThread.postToEventThread(() -> {
      try {
        allPosted.await();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    });
    for (int i = 0; i < 50; i++) {
      final int n = i;
      EventThread.postToEventThread(() -> {
        order.add(n);
        threads.add(Thread.currentThread());
        // Each task sees itself on the event thread.
        assertTrue(EventThread.isEventThread());
        done.countDown();
      });
    }
    // Releases the first task only now that all 50 are queued.
    allPosted.countDown();
    assertTrue(done.await(10, TimeUnit.SECONDS));
    for (int i = 0; i < 50; i++) {
      assertEquals(i, (int) order.get(i));
      // Every task ran on the same thread object as the first.
      assertTrue(threads.get(i) == threads.get(0));
    }
  }

  @Test
  public void runOnEventThreadRunsInlineWhenAlreadyThere() throws Exception {
    final List<String> steps = Collections.synchronizedList(new ArrayList<>());
    final CountDownLatch done = new CountDownLatch(1);
    EventThread.postToEventThread(() -> {
      // Already on the event thread, the inner task runs at once. If it were queued, "after" would
      // come first.
      EventThread.runOnEventThread(() -> steps.add("inner"));
      steps.add("after");
      done.countDown();
    });
    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals(java.util.Arrays.asList("inner", "after"), steps);
  }
}
