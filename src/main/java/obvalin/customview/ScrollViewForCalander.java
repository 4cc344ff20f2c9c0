/*
 * A vertical ScrollView that reports every scroll position change to one optional listener and can
 * be locked with a flag. While the flag is off, the view declines new touch gestures and does not
 * intercept touches from its children, so scrolling by finger stops.
 */
package obvalin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewForCalander extends ScrollView {
    private OnScrollChangedListener scrollListener;
    /**
     * Defaults to true; both touch methods read it, and setScrollingEnabled toggles it.
     */
    private boolean scrollingEnabled = true;

    public ScrollViewForCalander(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollListener = l;
    }

    public void setScrollingEnabled(boolean flag){
        scrollingEnabled = flag;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first so the view's scroll state is current before the listener is
        // told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScrollPositionChanged(this, l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            // When disabled, this returns the flag's value (false) for ACTION_DOWN, so Android
            // sends this view no further events of that gesture.
            return scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled;
        }else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the children keep the gesture instead of this view taking it over
        // to scroll.
        if (!scrollingEnabled){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Event listener of the scroll event
     */
    public interface OnScrollChangedListener {
        void onScrollPositionChanged(ScrollViewForCalander scrollViewForCalander, int l, int t, int oldl, int oldt);
    }
}
