/*
 * Robolectric test of the floating bubble service. Creating the service adds exactly one view to
 * the window manager. A drag moves the view's layout x with the finger, and releasing puts x back
 * to 0. A tap with no movement starts LauncherActivity in a new task and stops the service, and
 * destroying the service removes the view.
 */
package obvalin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import obvalin.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The floating bubble shown over navigation apps: it can be dragged, and a tap returns to the app. */
@RunWith(RobolectricTestRunner.class)
public class GeanieViewTest {

  /**
   * Down time and event time are both now, and meta state is 0.
   */
  private static MotionEvent touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    return MotionEvent.obtain(now, now, action, x, y, 0);
  }

  @Test
  public void theBubbleFollowsADragAndATapReopensTheAppAndRemovesIt() {
    ServiceController<GeanieView> controller = Robolectric.buildService(GeanieView.class).create();
    WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.WINDOW_SERVICE);
    ShadowWindowManagerImpl shadowWindows = Shadow.extract(windows);
    assertEquals(1, shadowWindows.getViews().size());
    View bubble = shadowWindows.getViews().get(0);

    bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 300));
    // Moving from x 10 to x 60 shifts the bubble by the finger's offset: 60 - 10 = 50.
    bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 420));
    WindowManager.LayoutParams moved = (WindowManager.LayoutParams) bubble.getLayoutParams();
    assertEquals(50, moved.x);
    // On release x returns to 0, so the bubble settles back at the left edge.
    bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 420));
    assertEquals(0, ((WindowManager.LayoutParams) bubble.getLayoutParams()).x);

    // Down and up at the same point with no move in between counts as a tap, not a drag.
    bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
    bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
    Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(LauncherActivity.class.getName(), back.getComponent().getClassName());
    // The start comes from a service, not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
    assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    // Destroying the service is what removes the bubble from the window manager.
    controller.destroy();
    assertEquals(0, shadowWindows.getViews().size());
  }
}
