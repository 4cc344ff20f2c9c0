/*
 * Subclasses get the four callbacks. The constructor wires the map's camera listeners and the
 * fragment's touch listener, replacing any set there before. mapTouched holds off the settle timer
 * while a finger is down, and mapSettled makes onMapSettled and onMapUnsettled alternate, so each
 * fires once per change. All timing runs through a handler on the main looper.
 */
package obvalin.mapfiles;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

/**
 * Follows a map through a drag: onMapTouched when a finger goes down, onMapReleased when it is
 * lifted, onMapUnsettled when the camera starts moving and onMapSettled once the camera has stayed
 * idle, with no finger down, for half a second.
 */
public abstract class MapStateListener {

    private static final long SETTLE_TIME = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private boolean mapTouched;
    private boolean mapSettled;
    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            // A delayed run can land after the activity has started finishing; then the settle
            // callback is skipped.
            if (!activity.isFinishing()) {
                settleMap();
            }
        }
    };

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        this.activity = activity;
        map.setOnCameraMoveStartedListener(reason -> unsettleMap());
        // Each camera move cancels a pending settle, so the 500 ms count restarts at the next idle
        // or release.
        map.setOnCameraMoveListener(() -> handler.removeCallbacks(settleRunnable));
        map.setOnCameraIdleListener(() -> {
            // While a finger is down, idle does not settle; the release starts the timer instead.
            if (!mapTouched) {
                runSettleTimer();
            }
        });
        touchableMapFragment.setTouchListener(new TouchableMapFragment.TouchListener() {
            @Override
            public void onTouch() {
                mapTouched = true;
                handler.removeCallbacks(settleRunnable);
                onMapTouched();
            }

            @Override
            public void onRelease() {
                mapTouched = false;
                onMapReleased();
                // Release starts the timer even if the camera never moved, so a plain tap ends in
                // onMapSettled unless the map is already settled.
                runSettleTimer();
            }
        });
    }

    private void runSettleTimer() {
        // Removing first keeps at most one settle pending; the delay always counts from the latest
        // call.
        handler.removeCallbacks(settleRunnable);
        handler.postDelayed(settleRunnable, SETTLE_TIME);
    }

    private void unsettleMap() {
        if (mapSettled) {
            mapSettled = false;
            handler.removeCallbacks(settleRunnable);
            onMapUnsettled();
        }
    }

    private void settleMap() {
        if (!mapSettled) {
            mapSettled = true;
            onMapSettled();
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
