/*
 * Forwards each touch phase to the RecordView given by setRecordView, passing itself and the
 * event. RecordView calls back the package-private onRecordingStarted and onRecordingReset to
 * animate the button's scale. Without a RecordView, or while disabled, the button handles touches
 * as a plain image view.
 */
package obvalin.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Microphone button of a RecordView: pressing starts a recording, moving drags it towards
 * cancel, releasing stops it. It grows while a recording runs.
 */
public class RecordButton extends AppCompatImageView {

    private RecordView recordView;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordView.startRecording(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.onMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel, for example when a parent takes over the gesture, is handled like a
            // release, so a recording does not stay running.
            case MotionEvent.ACTION_CANCEL:
                recordView.stopRecording(this);
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so the move and up events that follow a down are
        // delivered here.
        return true;
    }

    void onRecordingStarted() {
        // Scaling animates only the drawn size; the layout bounds and the touch area keep their
        // original size.
        animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).start();
    }

    void onRecordingReset() {
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }
}
