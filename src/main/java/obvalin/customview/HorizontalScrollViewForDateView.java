package obvalin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling synced views
 */
public class HorizontalScrollViewForDateView extends HorizontalScrollView {

    /**
     * Event listener for scroll changes
     */
    private OnScrollChangedListener scrollListener;

    /**
     * Constuctor method
     *
     * @param context Context reference
     * @param attrs   Attribute Set
     */
    public HorizontalScrollViewForDateView(Context context, AttributeSet attrs) {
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
     * The listener is called after super with the new offsets, then the old ones. A null listener
     * means no callback. Unlike the calendar scroll view, exceptions from the listener are not
     * caught here.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)
            scrollListener.onScrollPositionChanged(this, l, t, oldl, oldt);
    }

    /**
     * Event listener of the scroll event
     */
    public interface OnScrollChangedListener {
        void onScrollPositionChanged(HorizontalScrollViewForDateView scrollViewForHoursView, int l, int t, int oldl, int oldt);
    }
}
