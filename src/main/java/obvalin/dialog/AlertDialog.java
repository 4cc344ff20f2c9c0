/*
 * Builds and shows a modal message dialog with an optional title, an HTML-formatted message and
 * one action button. The Builder records the activity and texts, and build fills a missing message
 * or button text with translated defaults before calling setUp. setUp creates the Dialog and wires
 * the button. Pressing the button dismisses the dialog and then reports actionId and extras to the
 * listener. The listener is the activity when it implements Listener, unless setListener replaces
 * it.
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

import androidx.annotation.StringRes;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Utils;

/**
 * Custom class for creating dialogs to show on screen
 */
public class AlertDialog {

    private Listener listener;
    private Activity activity;
    private String message;
    /**
     * Handed back unchanged, together with extras, when the button is pressed.
     */
    private int actionId;
    private Dialog dialog;
    private String buttonText;
    private String title;
    private Bundle extras;

    public interface Listener {
        void performPostAlertAction(int actionId, Bundle extras);
    }

    /**
     * Set's up dialog with all the UI elements
     *
     * @return reference to object
     */
    private AlertDialog setUp() {
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_alert);

            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Neither a back press nor a touch outside closes it, so the button is the only user
            // action that dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            Button btnAction = dialog.findViewById(R.id.btnAction);

            // The title view is filled, styled bold and made visible only when a title is set.
            // Otherwise it keeps the visibility the layout gives it.
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setTextAppearance(activity, R.style.CustomTextAppearance_Bold);
                tvTitle.setVisibility(View.VISIBLE);
            }

            tvMessage.setText(Utils.fromHtml(message));
            btnAction.setText(buttonText);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first and the listener is called after. With no
                    // listener, the press only closes the dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.performPostAlertAction(actionId, extras);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void dismissDialog() {
        // Does nothing unless the dialog is showing. Dropping the reference makes later show calls
        // do nothing and makes isShowing return false.
        if (activity != null && dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when there is no activity, when dismissDialog has already dropped the dialog,
     * or when isShowing throws.
     */
    public boolean isShowing() {
        if (activity != null && dialog != null) {
            try {
                return dialog.isShowing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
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
     * Builder for creating custom dialog
     */
    public static class Builder {
        private AlertDialog dialog = new AlertDialog();

        /**
         * Initialise Builder with instance of our activity
         *
         * @param activity instance of our activity
         */
        public Builder(Activity activity) {
            dialog.activity = activity;
            // An activity that implements Listener becomes the listener by default, and
            // setListener can replace it afterwards.
            if (activity instanceof Listener) {
                dialog.listener = (Listener) activity;
            }
        }

        /**
         * Sets the messageRes for dialog
         *
         * @param messageRes to be displayed on alert
         * @return reference to Builder
         */
        public Builder setMessageRes(@StringRes int messageRes) {
            // The resource id is resolved to a translated string right away, through the builder's
            // activity.
            return setMessage(Restring.getTranslatedString(dialog.activity, messageRes));
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        /**
         * Sets the buttonText for dialog
         *
         * @param buttonTextRes to be displayed on alert
         * @return reference to Builder
         */
        public Builder setButtonTextRes(@StringRes int buttonTextRes) {
            return setButtonText(Restring.getTranslatedString(dialog.activity, buttonTextRes));
        }

        public Builder setButtonText(String buttonText) {
            dialog.buttonText = buttonText;
            return this;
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
        public AlertDialog build() {
            // A missing message falls back to the translated message string and a missing button
            // text to ok_text. This happens before setUp builds the views from these fields.
            dialog.message = Utils.valueOrFallback(dialog.message,
                    Restring.getTranslatedString(dialog.activity, R.string.message));
            dialog.buttonText = Utils.valueOrFallback(dialog.buttonText,
                    Restring.getTranslatedString(dialog.activity, R.string.ok_text));
            return dialog.setUp();
        }
    }

}
