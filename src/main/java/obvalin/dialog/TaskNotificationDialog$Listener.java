package obvalin.dialog;

import android.os.Bundle;

/**
 * Receives the result bundle along with the caller's callback id.
 */
public interface TaskNotificationDialog$Listener {
    void onResult(int callbackId, Bundle bundle);
}
