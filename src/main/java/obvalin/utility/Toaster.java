package obvalin.utility;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import obvalin.appdata.AppManager;

/**
 * Debug toasts (request URLs, channel ids) over the current screen; shown only when the app is
 * debuggable, and never without a screen.
 */
public class Toaster {

    public static void show(String message) {
        Activity activity = AppManager.getInstance() == null ? null : AppManager.getInstance().getCurrentActivity();
        if (activity == null || (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public static void showSuccess(String message) {
        show(message);
    }

    public static void showError(String message) {
        show(message);
    }
}
