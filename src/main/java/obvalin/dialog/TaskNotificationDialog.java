package obvalin.dialog;

import android.os.Bundle;

/**
 * Holds the callback through which a screen receives the result of a task notification.
 */
public class TaskNotificationDialog {

    /**
     * Receives the result bundle along with the caller's callback id.
     */
    public interface Listener {
        void onResult(int callbackId, Bundle bundle);
    }
}
