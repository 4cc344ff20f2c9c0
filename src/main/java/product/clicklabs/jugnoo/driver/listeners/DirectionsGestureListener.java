/*
 * Sorts each finished fling by the axis it moved farther along and reports it to the Callback as
 * one of four swipes. Flings that are too short or too slow are ignored.
 */
package product.clicklabs.jugnoo.driver.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into a swipe up, down, left or right (by its longer axis).
 */
public class DirectionsGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final Callback callback;

	public interface Callback {
		void onSwipeUp();

		void onSwipeDown();

		void onSwipeLeft();

		void onSwipeRight();
	}

	public DirectionsGestureListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the touch at its start, so the detector keeps getting the gesture
		// and can report the fling.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// When the two distances are equal, the vertical branch handles the fling. For example, dx
		// = 150, dy = -40 and velocityX = 300 gives a right swipe, while dx = 80 is under the 100
		// minimum and returns false.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
				return false;
			}
			if (dx > 0) {
				callback.onSwipeRight();
			} else {
				callback.onSwipeLeft();
			}
		} else {
			if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
				return false;
			}
			if (dy > 0) {
				callback.onSwipeDown();
			} else {
				callback.onSwipeUp();
			}
		}
		return true;
	}
}
