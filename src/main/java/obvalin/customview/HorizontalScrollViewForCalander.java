package obvalin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling synced views
 */
public class HorizontalScrollViewForCalander extends HorizontalScrollView {
    private OnScrollChangedListener scrollListener;
    private boolean scrollingEnabled = true;

    /**
     * Constuctor method
     *
     * @param context Context reference
     * @param attrs   Attribute Set
     */
    public HorizontalScrollViewForCalander(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the event listener for scroll event
     *
     * @param l Event listener
     */
    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollListener = l;
    }

    /**
     * Sets the flag for whether the scroll is allowed or not
     *
     * @param flag Flag value
     */
    public void setScrollingEnabled(boolean flag){
        scrollingEnabled = flag;
    }

    /**
     * Exceptions from super or from the listener are printed and swallowed, so a failing listener
     * does not stop the view scrolling.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        try {
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollListener != null)
                scrollListener.onScrollPositionChanged(this, l, t, oldl, oldt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, ACTION_DOWN returns false, so this view does not claim the gesture. Later
        // events of that gesture then go elsewhere. Other actions always reach super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            return scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled;
        }else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, touches are never taken away from child views.
        if (!scrollingEnabled){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Event listener of the scroll event
     */
    public interface OnScrollChangedListener {
        void onScrollPositionChanged(HorizontalScrollViewForCalander scrollViewForCalander, int l, int t, int oldl, int oldt);
    }
}
