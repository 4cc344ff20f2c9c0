package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import obvalin.agent.sdk.R;

/**
 * One spinner for the whole app: show puts it over the given activity (replacing one still shown
 * over another activity) and dismiss removes it. Both are safe to call when nothing is shown.
 */
public class ProgressDialog {

    private static Dialog dialog;

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                if (dialog.getOwnerActivity() == activity) {
                    return;
                }
                dismiss();
            }
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setOwnerActivity(activity);
            dialog.setContentView(R.layout.dialog_tkn_progress);
            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Activity activity) {
        show(activity);
    }

    public static void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
    }

    public static void dismissDialog() {
        dismiss();
    }
}
