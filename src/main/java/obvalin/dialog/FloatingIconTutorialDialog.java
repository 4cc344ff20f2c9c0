/*
 * Dialogs are made through Builder. Its constructor stores the activity and, if the activity
 * implements Listener, uses it as the listener; listener() replaces that choice. build then runs
 * setUp, which creates the Dialog and wires both buttons, and returns the object for show. Back
 * presses and outside taps are ignored, so only one of the two buttons closes the dialog.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Utils;

/**
 * Explains the floating icon that leads back to the app while another app navigates. The
 * accepting button calls performPostAlertAction, "not now" calls performNegativeAction; both
 * dismiss the dialog first.
 */
public class FloatingIconTutorialDialog {

    private Dialog dialog;
    private Activity activity;
    private Listener listener;
    /**
     * actionId and extras are handed back to the listener as they are. Nothing in this class
     * assigns them, so they hold 0 and null.
     */
    private int actionId;
    private Bundle extras;

    public interface Listener {
        void performPostAlertAction(int actionId, Bundle extras);

        void performNegativeAction(int actionId, Bundle extras);
    }

    /**
     * setUp is called only from Builder.build. If the Dialog constructor throws, dialog stays null
     * and show later does nothing. Any other exception is printed, and the object is still
     * returned.
     */
    private FloatingIconTutorialDialog setUp() {
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_confirmation);
            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Together with the next line, this makes the two buttons the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(
                    Restring.getTranslatedString(activity, R.string.tutorial));
            ((TextView) dialog.findViewById(R.id.tvMessage)).setText(Utils.fromHtml(
                    Restring.getTranslatedString(activity, R.string.floating_icon_tutorial_text)));
            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            btnConfirm.setText(Restring.getTranslatedString(activity, R.string.i_am_in_text));
            btnCancel.setText(Restring.getTranslatedString(activity, R.string.not_now_text));
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The listener is null when the activity does not implement Listener and none
                    // was set. A tap then only closes the dialog.
                    if (listener != null) {
                        listener.performPostAlertAction(actionId, extras);
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.performNegativeAction(actionId, extras);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void show() {
        // Does nothing if build was never called or the Dialog could not be created.
        if (activity != null && dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class Builder {
        /**
         * Each Builder owns one instance. Calling build twice runs setUp again and replaces that
         * instance's Dialog.
         */
        private FloatingIconTutorialDialog dialog = new FloatingIconTutorialDialog();

        public Builder(Activity activity) {
            dialog.activity = activity;
            // An activity that implements Listener becomes the default listener. Passing null to
            // listener() removes it.
            if (activity instanceof Listener) {
                dialog.listener = (Listener) activity;
            }
        }

        public Builder listener(Listener listener) {
            dialog.listener = listener;
            return this;
        }

        public FloatingIconTutorialDialog build() {
            return dialog.setUp();
        }
    }
}
