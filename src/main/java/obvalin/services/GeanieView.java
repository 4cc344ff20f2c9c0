/*
 * Runs as a started service that shows a draggable floating widget over other apps through
 * WindowManager. onCreate inflates the widget, places it at the left edge halfway down the screen
 * and adds it to the window. A drag moves the widget and a release snaps it back to the left edge.
 * A single tap stops the service and brings up the current activity, or LauncherActivity when
 * there is none. onDestroy removes the widget.
 */
package obvalin.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;

@SuppressLint("ClickableViewAccessibility")
public class GeanieView extends Service {

    private WindowManager windowManager;

    private View widgetView;

    /**
     * Binding is not supported, so the service runs only when started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        widgetView = inflater.inflate(R.layout.layout_floating_widget, null);
        final GestureDetector gestureSensor = new GestureDetector(this, new SingleTapConfirm());
        float scale = getResources().getDisplayMetrics().density;
        // Converts 88 dp to pixels, rounding to the nearest whole pixel: at density 2.0, 88 * 2 +
        // 0.5 = 176.5 becomes 176.
        int width = (int) (88 * scale + 0.5f);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on and TYPE_PHONE before it.
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath and lets touches outside the
        // widget reach the windows behind.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(width,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Config.sdkVersion >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE),
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = display.getHeight() / 2;


        widgetView.setOnTouchListener(new View.OnTouchListener() {
            private int initialParamX;
            private int initialParamY;
            private float touchStartX;
            private float touchStartY;


            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every event goes to the gesture detector first. It returns true on the release
                // of a single tap, so taps take this branch and the switch below handles drags.
                if (gestureSensor.onTouchEvent(motionEvent)) {
                    //resume panel on tap of view.
                    try {
                        stopSelf();
                        Activity currentActivity = AppManager.getInstance().getCurrentActivity();
                        Intent intent = new Intent(GeanieView.this, currentActivity != null ? currentActivity.getClass() : LauncherActivity.class);
                        // NEW_TASK is needed because the activity is started from a service
                        // context rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Fire action
                        AppManager.getInstance().logAnalyticsEvent("back_using_floating_widget");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                switch (motionEvent.getAction()) {
                    // Records where the widget and the finger were when the drag began. Move
                    // events add the finger's travel to that start: with the widget at (0, 800)
                    // and the finger going from raw (100, 500) to (130, 560), the widget lands at
                    // (30, 860).
                    case MotionEvent.ACTION_DOWN:
                        initialParamX = params.x;
                        initialParamY = params.y;
                        touchStartX = motionEvent.getRawX();
                        touchStartY = motionEvent.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        //to set Horizontal position of this panel
                        params.x = 0;
                        windowManager.updateViewLayout(widgetView, params);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        params.x = initialParamX + (int) (motionEvent.getRawX() - touchStartX);
                        params.y = initialParamY + (int) (motionEvent.getRawY() - touchStartY);
                        windowManager.updateViewLayout(widgetView, params);
                        return true;
                }

                return false;
            }
        });

        //add the view to the window
        windowManager.addView(widgetView, params);
    }

    @Override
    public void onDestroy() {
        stopSelf();
        windowManager.removeViewImmediate(widgetView);
    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

}
