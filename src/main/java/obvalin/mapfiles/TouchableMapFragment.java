/*
 * The map view that SupportMapFragment creates is wrapped in a FrameLayout that sees every touch
 * before passing it on unchanged, so the map still pans and zooms. MapStateListener sets the
 * listener; until one is set, touches are only passed through.
 */
package obvalin.mapfiles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * SupportMapFragment that reports when a finger goes down on the map and when it is lifted.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchListener touchListener;

    public interface TouchListener {
        void onTouch();

        void onRelease();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(mapView);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (touchListener != null) {
                // Only the first finger down and the last finger up or a cancel are reported;
                // moves and extra fingers fall to default.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchListener.onTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancel counts as a release too, so a gesture taken over by a parent still
                    // ends with onRelease.
                    case MotionEvent.ACTION_CANCEL:
                        touchListener.onRelease();
                        break;
                    default:
                        break;
                }
            }
            // The wrapper never consumes an event itself; the map's own handling decides the
            // result.
            return super.dispatchTouchEvent(event);
        }
    }
}
