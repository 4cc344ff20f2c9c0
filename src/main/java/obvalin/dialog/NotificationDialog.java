/*
 * Shows a one-button alert for an AppNotification and keeps the Dialog in a field, so a caller can
 * close it later through dismiss. The title falls back to a translated app title, and the message
 * is rendered from HTML markup.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.AppNotification;
import obvalin.utility.Utils;

/**
 * In-app popup for a received notification: its title (or the app's notification title) and
 * message, closed with an OK button.
 */
public class NotificationDialog {

    private Dialog dialog;

    public void show(Activity activity, AppNotification notification) {
        // Returns without showing anything for a null or finishing activity or a null
        // notification, so no window is added for an activity that is going away.
        if (activity == null || activity.isFinishing() || notification == null) {
            return;
        }
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_alert);
            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            // Falls back to the translated app notification title when the notification gives
            // none.
            tvTitle.setText(Utils.valueOrFallback(notification.getTitle(),
                    Restring.getTranslatedString(activity, R.string.obvalin_notification)));
            tvTitle.setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tvMessage)).setText(Utils.fromHtml(notification.getMessage()));
            Button btnAction = dialog.findViewById(R.id.btnAction);
            btnAction.setText(Restring.getTranslatedString(activity, R.string.ok_text));
            // OK goes through dismiss, not the Dialog directly, so the field is cleared as well.
            btnAction.setOnClickListener(v -> dismiss());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // The isShowing check makes a repeated call, or a call after the dialog is already gone,
        // only clear the field.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when nothing was showing, so later calls do nothing until show runs again.
        dialog = null;
    }
}
