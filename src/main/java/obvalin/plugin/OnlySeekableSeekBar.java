package obvalin.plugin;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar that moves only when its thumb is dragged: a touch that starts off the thumb is
 * ignored, so a tap on the track cannot jump the slider.
 */
public class OnlySeekableSeekBar extends AppCompatSeekBar {

    private boolean dragging;

    public OnlySeekableSeekBar(Context context) {
        super(context);
    }

    public OnlySeekableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect bounds = getThumb() == null ? new Rect() : new Rect(getThumb().getBounds());
            bounds.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            dragging = bounds.contains((int) event.getX(), (int) event.getY());
        }
        if (!dragging) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            boolean handled = super.onTouchEvent(event);
            dragging = false;
            return handled;
        }
        return super.onTouchEvent(event);
    }
}
