/*
 * Builds and shows a modal yes-or-no dialog. Its confirm and cancel buttons each dismiss it and
 * then call onConfirm or onCancel on the listener, passing actionId and extras. The Builder takes
 * the activity and adopts it as the listener if it implements Listener. build fills the title, the
 * message and both button texts with translated defaults before setUp creates the views.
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
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class ConfirmationDialog {

    private static final String TAG = "ConfirmationDialog";
    private Dialog dialog;
    private Activity activity;
    private Listener listener;
    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    /**
     * actionId and extras are passed back unchanged to both listener methods.
     */
    private int actionId;
    private Bundle extras;

    /**
     * Set's up dialog with all the UI elements
     *
     * @return reference to object
     */
    private ConfirmationDialog setUp() {
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_confirmation);
            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and outside touches are ignored, so the user has to choose one of the
            // two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            tvTitle.setText(title);
            // The message is rendered as HTML through Utils.fromHtml, while the title is set as
            // plain text.
            tvMessage.setText(Utils.fromHtml(message));

            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            btnConfirm.setText(confirmText);
            btnCancel.setText(cancelText);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm(actionId, extras);
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel(actionId, extras);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.logDebug(TAG, "init: " + e.getMessage());
        }

        return this;
    }

    /**
     * Shows the dialog on screen
     */
    public void show() {
        // show has no try block here, so an exception from Dialog.show reaches the caller.
        if (activity != null && dialog != null) {
            dialog.show();
        }
    }

    /**
     * Builder for creating custom dialog
     */
    public static class Builder {
        private ConfirmationDialog dialog = new ConfirmationDialog();

        /**
         * Initialise Builder with instance of our activity
         *
         * @param activity instance of our activity
         */
        public Builder(Activity activity) {
            dialog.activity = activity;
            if (activity instanceof Listener) {
                dialog.listener = (Listener) activity;
            }
        }

        public Builder setListener(Listener listener) {
            this.dialog.listener = listener;
            return this;
        }

        /**
         * Creates and returns Dialog
         *
         * @return reference to Dialog
         */
        public ConfirmationDialog build() {
            // Each missing text falls back to its translated default: confirmation_required_text,
            // are_you_sure_text, yes_text and no_text.
            dialog.title = Utils.valueOrFallback(dialog.title,
                    Restring.getTranslatedString(dialog.activity, R.string.confirmation_required_text));
            dialog.message = Utils.valueOrFallback(dialog.message,
                    Restring.getTranslatedString(dialog.activity, R.string.are_you_sure_text));
            dialog.confirmText = Utils.valueOrFallback(dialog.confirmText,
                    Restring.getTranslatedString(dialog.activity, R.string.yes_text));
            dialog.cancelText = Utils.valueOrFallback(dialog.cancelText,
                    Restring.getTranslatedString(dialog.activity, R.string.no_text));
            // setUp copies these fields into the views, so they must all be filled first.
            return dialog.setUp();
        }

    }

    /**
     * Tells the listener which button was pressed. Both methods run after the dialog has been
     * dismissed.
     */
    public interface Listener {
        void onCancel(int actionId, Bundle extras);

        void onConfirm(int actionId, Bundle extras);
    }

}
