/*
 * Shows a modal progress dialog with a translated data_syncing_in_progress title, a message and a
 * progress bar. The Builder stores the activity and the message, and build applies defaults and
 * calls setUp, which creates the Dialog and keeps a reference to the ProgressBar. The caller then
 * calls show, feeds updates through setProgress and closes the dialog with dismissDialog. After
 * dismissDialog, show does nothing.
 */
package obvalin.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class DataSyncingDialog {

    private Listener listener;
    private Activity activity;
    private String message;
    private Dialog dialog;
    private String buttonText;
    /**
     * Found in setUp. It stays null if setUp fails before reaching it, and then setProgress does
     * nothing.
     */
    private ProgressBar progressBar;

    public interface Listener {
    }

    /**
     * Set's up dialog with all the UI elements
     *
     * @return reference to object
     */
    private DataSyncingDialog setUp() {
        try {
            Handler handler = new Handler();
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_data_sync);

            Window window = dialog.getWindow();
            // The dim amount is zero, so the content behind is not darkened even though
            // FLAG_DIM_BEHIND is set.
            window.getAttributes().dimAmount = 0.f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The user cannot cancel it. Only dismissDialog closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = dialog.findViewById(R.id.tvMessage);

            // The title is always the translated in-progress string, and no Builder setting
            // changes it.
            tvTitle.setText(Restring.getTranslatedString(activity, R.string.data_syncing_in_progress));
            tvMessage.setText(message);
            progressBar = dialog.findViewById(R.id.progressBar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Shows the dialog on screen
     */
    public void show() {
        if (activity != null && dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismiss the dialog from screen
     */
    public void dismissDialog() {
        if (activity != null && dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                // Dropping the reference makes later show and dismissDialog calls do nothing.
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setProgress(int progress) {
        Log.logInfo("Progress", "==" + progress);
        if (progressBar != null) {
            // Animates from the bar's current value to the new one over 300 ms with deceleration.
            // A jump from 20 to 80 therefore slows down as it nears 80 instead of snapping there.
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                    progress);
            progressAnimator.setDuration(300);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
        }
    }

    /**
     * Builder for creating custom dialog
     */
    public static class Builder {
        private DataSyncingDialog dialog = new DataSyncingDialog();

        /**
         * Initialise Builder with instance of our activity
         *
         */
        public Builder(Activity activity) {
            dialog.activity = activity;
            // An activity that implements the empty Listener interface is stored as the listener,
            // and setListener can replace it.
            if (activity instanceof Listener) {
                dialog.listener = (Listener) activity;
            }
        }

        /**
         * Sets the buttonText for dialog from a string resource
         *
         */
        public Builder setTitleRes(@StringRes int messageRes) {
            return setButtonText(Restring.getTranslatedString(dialog.activity, messageRes));
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        /**
         * Sets the buttonText for dialog
         *
         */
        Builder setButtonText(String buttonText) {
            dialog.buttonText = buttonText;
            return this;
        }

        /**
         * Creates and returns Dialog
         *
         */
        public DataSyncingDialog build() {
            // A missing message or button text falls back to the translated it_may_take_few_minutes
            // and ok_text strings.
            dialog.message = Utils.valueOrFallback(dialog.message,
                    Restring.getTranslatedString(dialog.activity, R.string.it_may_take_few_minutes));
            dialog.buttonText = Utils.valueOrFallback(dialog.buttonText,
                    Restring.getTranslatedString(dialog.activity, R.string.ok_text));
            // setUp reads message while building the views, so the fallback has to be applied
            // first.
            return dialog.setUp();
        }

        public Builder setListener(Listener listener) {
            this.dialog.listener = listener;
            return this;
        }
    }

}
