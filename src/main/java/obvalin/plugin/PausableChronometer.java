/*
 * Makes a Chronometer resumable. stop saves the counted milliseconds in elapsedTime, and start
 * moves the base back by that amount, so counting continues across pauses. Setting elapsedTime
 * before start resumes from a chosen point, and 0 counts afresh. The tick listener rewrites the
 * text on every tick.
 */
package obvalin.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * Chronometer that resumes from elapsedTime (milliseconds already counted) and shows HH:MM:SS.
 * Each tick is passed to the listener.
 */
public class PausableChronometer extends Chronometer {

    public long elapsedTime;
    private Listener listener;

    public interface Listener {
        void onChronometerTick();
    }

    public PausableChronometer(Context context) {
        this(context, null);
    }

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChronometerTickListener(chronometer -> {
            long time = SystemClock.elapsedRealtime() - getBase();
            long seconds = time / 1000;
            // For example, 3,725,000 ms is 3725 s and shows as 01:02:05; hours do not wrap, so 100
            // hours shows as 100:00:00.
            setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
            if (listener != null) {
                listener.onChronometerTick();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        setBase(SystemClock.elapsedRealtime() - elapsedTime);
        super.start();
    }

    @Override
    public void stop() {
        // Measured before super.stop so that the saved time covers the run up to this call.
        elapsedTime = SystemClock.elapsedRealtime() - getBase();
        super.stop();
    }
}
