/*
 * A vertical ScrollView that passes each scroll change, with its new and old offsets, to one
 * optional listener.
 */
package obvalin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertically scrolling synced views
 */
public class ScrollViewForHoursView extends ScrollView {
    /**
     * Null until setOnScrollChangedListener is called; scroll changes are then only handled by the
     * super class.
     */
    private OnScrollChangedListener scrollListener;

    public ScrollViewForHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollListener = l;
    }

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
        /**
         * The source is typed as a plain ScrollView, so a listener can handle several scroll views
         * with one method.
         */
        void onScrollPositionChanged(ScrollView scrollViewForHoursView, int l, int t, int oldl, int oldt);
    }
}
