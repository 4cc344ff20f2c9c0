/*
 * Dialogs are made through Builder. Texts and listener are collected on a fresh OptionsDialog;
 * build fills any missing text with a translated default and calls setUp, which creates the Dialog
 * and wires the two buttons; show then displays it. Back presses and outside taps are ignored, so
 * only a button closes the dialog. Each click dismisses first and then enters one of the
 * listener's two default-method chains, each ending in an empty method.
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
 * Two-button prompt. Each button dismisses the dialog and then passes the actionId and extras to
 * the listener's positive or negative action.
 */
public class OptionsDialog {

    private Dialog dialog;
    private Activity activity;
    private Listener listener;
    /**
     * The three texts are set by Builder and given translated defaults in build when missing.
     */
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Passed back unchanged with every click. Builder has no setter for actionId or extras, so
     * they stay 0 and null.
     */
    private int actionId;
    private Bundle extras;

    /**
     * The dialog calls performPositiveAction or performNegativeAction. Callers implement one pair
     * of names; each other name hands the call on to the next one, so whichever pair a listener
     * overrides receives it.
     */
    public interface Listener {
        /**
         * Example: a listener that overrides only onProceed gets a positive click through
         * performPositiveAction, onPositiveClick, onPositive and then onProceed. A listener that
         * overrides both onPositive and onProceed gets it only in onPositive, unless that method
         * calls Listener.super.onPositive.
         */
        default void performPositiveAction(int actionId, Bundle extras) { onPositiveClick(actionId, extras); }

        default void onPositiveClick(int actionId, Bundle extras) { onPositive(actionId, extras); }

        default void onPositive(int actionId, Bundle extras) { onProceed(actionId, extras); }

        default void onProceed(int actionId, Bundle extras) { onScanSelected(actionId, extras); }

        default void onScanSelected(int actionId, Bundle extras) { onRetryRequested(actionId, extras); }

        /**
         * End of the positive chain. A listener that overrides none of the positive names ignores
         * the positive button.
         */
        default void onRetryRequested(int actionId, Bundle extras) { }

        default void performNegativeAction(int actionId, Bundle extras) { onNegativeClick(actionId, extras); }

        default void onNegativeClick(int actionId, Bundle extras) { onNegative(actionId, extras); }

        default void onNegative(int actionId, Bundle extras) { onRetry(actionId, extras); }

        default void onRetry(int actionId, Bundle extras) { onManualSelected(actionId, extras); }

        default void onManualSelected(int actionId, Bundle extras) { onDialogDismissed(actionId, extras); }

        /**
         * End of the negative chain. A listener that overrides none of the negative names ignores
         * the negative button.
         */
        default void onDialogDismissed(int actionId, Bundle extras) { }
    }

    /**
     * Set's up dialog with all the UI elements
     *
     * @return reference to object
     */
    private OptionsDialog setUp() {
        // If the Dialog constructor throws, dialog stays null and show does nothing. Any other
        // exception is printed, and the object is returned as is.
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_options);

            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            Button btnPositive = dialog.findViewById(R.id.btnPositive);
            Button btnNegative = dialog.findViewById(R.id.btnNegative);

            // The message is rendered as HTML, so markup in it is styled rather than shown
            // literally.
            tvMessage.setText(Utils.fromHtml(message));
            btnPositive.setText(positiveText);
            btnNegative.setText(negativeText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener runs, in both handlers.
                    dialog.dismiss();
                    // The listener is null when the activity is not a Listener and setListener was
                    // never called. A tap then only closes the dialog.
                    if (listener != null) {
                        listener.performPositiveAction(actionId, extras);
                    }
                }
            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Shows the dialog on screen
     */
    public void show() {
        // Does nothing when build was never called or the Dialog could not be created.
        if (activity != null && dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as show, under the other name callers use.
     */
    public void showDialog() {
        show();
    }

    /**
     * Builder for creating custom dialog. Callers use two sets of names for the same setters:
     * setMessage/setPositiveButton/... and message/positiveButton/...; the second set delegates to
     * the first. A string resource is resolved with Restring when it is set.
     */
    public static class Builder {
        /**
         * Each Builder owns one instance. A second build runs setUp again and replaces its Dialog.
         */
        private OptionsDialog dialog = new OptionsDialog();

        /**
         * Initialise Builder with instance of our activity
         *
         * @param activity instance of our activity
         */
        public Builder(Activity activity) {
            dialog.activity = activity;
            // An activity that implements Listener is used automatically. setListener replaces it.
            if (activity instanceof Listener) {
                dialog.listener = (Listener) activity;
            }
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setMessage(@StringRes int messageRes) {
            // The resource is resolved at once with the activity given to the constructor. A later
            // language change does not alter a text already set.
            return setMessage(Restring.getTranslatedString(dialog.activity, messageRes));
        }

        public Builder setPositiveButton(String positiveText) {
            dialog.positiveText = positiveText;
            return this;
        }

        public Builder setPositiveButton(@StringRes int positiveTextRes) {
            return setPositiveButton(Restring.getTranslatedString(dialog.activity, positiveTextRes));
        }

        public Builder setNegativeButton(String negativeText) {
            dialog.negativeText = negativeText;
            return this;
        }

        public Builder setNegativeButton(@StringRes int negativeTextRes) {
            return setNegativeButton(Restring.getTranslatedString(dialog.activity, negativeTextRes));
        }

        public Builder setListener(Listener listener) {
            dialog.listener = listener;
            return this;
        }

        public Builder message(String message) { return setMessage(message); }

        public Builder message(@StringRes int messageRes) { return setMessage(messageRes); }

        public Builder positiveButton(String text) { return setPositiveButton(text); }

        public Builder positiveButton(@StringRes int textRes) { return setPositiveButton(textRes); }

        /**
         * setPositiveButtonText accepts only a resource id and setPositiveText only a string. Both
         * end in setPositiveButton.
         */
        public Builder setPositiveButtonText(@StringRes int textRes) { return setPositiveButton(textRes); }

        public Builder setPositiveText(String text) { return setPositiveButton(text); }

        public Builder negativeButton(String text) { return setNegativeButton(text); }

        public Builder negativeButton(@StringRes int textRes) { return setNegativeButton(textRes); }

        /**
         * Same pairing for the negative button: resource id here, string on the next alias.
         */
        public Builder setNegativeButtonText(@StringRes int textRes) { return setNegativeButton(textRes); }

        public Builder setNegativeText(String text) { return setNegativeButton(text); }

        public Builder listener(Listener listener) { return setListener(listener); }

        /**
         * Creates and returns Dialog
         *
         * @return reference to Dialog
         */
        public OptionsDialog build() {
            // A missing text falls back to the translated defaults.
            dialog.message = Utils.valueOrFallback(dialog.message,
                    Restring.getTranslatedString(dialog.activity, R.string.are_you_sure_text));
            // Example: with only a message set, the buttons get the translated yes_text and
            // no_text strings.
            dialog.positiveText = Utils.valueOrFallback(dialog.positiveText,
                    Restring.getTranslatedString(dialog.activity, R.string.yes_text));
            dialog.negativeText = Utils.valueOrFallback(dialog.negativeText,
                    Restring.getTranslatedString(dialog.activity, R.string.no_text));
            // Texts are fixed into the views here. Setters called after build change the fields
            // but not the built dialog.
            return dialog.setUp();
        }
    }
}
