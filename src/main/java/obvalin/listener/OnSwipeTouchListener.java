/*
 * Turns raw touches on a view into tap and swipe calls by feeding every event to a GestureDetector
 * whose listener classifies the gesture. Subclasses override onTap, onSwipeLeft and onSwipeRight;
 * single and double taps both reach onTap.
 */
package obvalin.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    public void onTap() {
    }

    private void onSwipeDown() {}

    public void onSwipeLeft() {}

    public void onSwipeRight() {}

    private void onSwipeUp() {}

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onTap();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the first touch makes onTouch claim the gesture, so the later move
            // and up events reach the detector and a fling can be recognised.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The larger of the horizontal and vertical distances picks the axis, then both the
            // distance and the speed on that axis must exceed 100 (pixels, and pixels per second).
            // Example: dx = -150, dy = 40, velocityX = -800 gives onSwipeLeft and true.
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onTap();
            return super.onSingleTapConfirmed(e);
        }
    }
}
