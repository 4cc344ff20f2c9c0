/*
 * Shows a terms-and-conditions prompt that cannot be cancelled. It has an agreement checkbox, an
 * optional title, and a message that opens the terms page in a web view when tapped. The checkbox
 * state lives in the checkbox view's tag as a drawable resource id, and taps on its row toggle it.
 * The action button dismisses the dialog and calls the listener only when that tag marks the box
 * checked. Otherwise it swaps in an error drawable and the dialog stays open.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import obvalin.activities.DynamicSideMenuWebView;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class TermsConditionDialog {
    private Activity activity;
    private Dialog dialog;
    private Listener listener;
    private String message;
    private String buttonText;
    private int requestCode;
    private Bundle resultBundle;
    private AppCompatImageView checkboxView;
    private LinearLayout checkboxLayout;
    private TextView messageView;
    private String title;
    /**
     * Read when the message is tapped and sent to the web view as url_webview.
     */
    private String termsUrl;

    public TermsConditionDialog() {
    }

    /**
     * Exceptions during setup are printed rather than thrown. This is returned either way, so it
     * can end the Builder chain.
     */
    private TermsConditionDialog buildDialog() {
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_terms_condition);
            final Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView titleView = ((TextView) dialog.findViewById(R.id.tvTitle));
            messageView = ((TextView) dialog.findViewById(R.id.tvMessage));
            Button btnAction = ((Button) dialog.findViewById(R.id.btnAction));
            checkboxView = dialog.findViewById(R.id.vCheckbox);
            checkboxLayout = dialog.findViewById(R.id.llCheckbox);
            // The tag holds the same drawable id as the background. Every later check compares the
            // tag, not the background, to learn whether the box is checked.
            checkboxView.setBackgroundResource(obvalin.agent.sdk.R.drawable.custom_field_uncheck_icon);
            checkboxView.setTag(obvalin.agent.sdk.R.drawable.custom_field_uncheck_icon);

            // The title view is made visible only when a title is set; otherwise it keeps the
            // visibility from the layout.
            if (title != null) {
                titleView.setText(title);
                titleView.setTextAppearance(activity, R.style.CustomTextAppearance_Bold);
                titleView.setVisibility(View.VISIBLE);
            }

            btnAction.setTextColor(ContextCompat.getColor(activity, R.color.slide_color12));
            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag equal to the check icon flips to unchecked, and any other tag flips to
                    // checked. getTag() returns an Integer, and equals compares it with the
                    // autoboxed resource id, so the two match by value.
                    if (checkboxView.getTag().equals(obvalin.agent.sdk.R.drawable.custom_field_check_icon)) {
                        checkboxView.setTag(obvalin.agent.sdk.R.drawable.custom_field_uncheck_icon);
                        checkboxView.setBackgroundResource(obvalin.agent.sdk.R.drawable.custom_field_uncheck_icon);

                    } else {
                        checkboxView.setTag(obvalin.agent.sdk.R.drawable.custom_field_check_icon);
                        checkboxView.setBackgroundResource(obvalin.agent.sdk.R.drawable.custom_field_check_icon);

                    }
                }
            });

            setupTermsText();

            btnAction.setText(buttonText);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a checked box, the background becomes the error icon but the tag
                    // stays the unchecked id. The next tap on the checkbox row then checks it and
                    // replaces the error look.
                    if (checkboxView.getTag().equals(obvalin.agent.sdk.R.drawable.custom_field_check_icon)) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.performPostAlertAction(requestCode, resultBundle);
                    } else {
                        checkboxView.setBackgroundResource(obvalin.agent.sdk.R.drawable.custom_field_uncheck_error_icon);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    private void setupTermsText() {
        // The whole message view is clickable, not just the coloured terms words.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url_webview", termsUrl);
                bundle.putString("header_webview", Restring.getTranslatedString(activity, R.string.terms_and_conditions));
                // Opens DynamicSideMenuWebView through Transition.openForResult, passing 539 and
                // the bundle holding the URL and header.
                Transition.openForResult(activity, DynamicSideMenuWebView.class, 539, bundle);
            }
        });

        // Colours only the terms phrase, across its full length. The final text is i_agree, the
        // coloured phrase, a space, then of_use_text.
        SpannableString termsConditionsString = new SpannableString(Restring.getTranslatedString(activity, R.string.terms_and_conditions));
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.slide_color12));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the phrase from taking on
        // the colour.
        termsConditionsString.setSpan(foregroundSpan, 0, termsConditionsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(Restring.getTranslatedString(activity, R.string.i_agree));
        messageView.append(termsConditionsString);
        messageView.append(" ");
        messageView.append(Restring.getTranslatedString(activity, R.string.of_use_text));
    }

    public void show() {
        if (activity != null && dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface Listener {
        void performPostAlertAction(int requestCode, Bundle resultBundle);
    }

    public static class Builder {
        private TermsConditionDialog dialog;

        public Builder(Activity activity) {
            dialog = new TermsConditionDialog();
            dialog.activity = activity;
            if (activity instanceof Listener)
                dialog.listener = ((Listener) activity);
        }

        /**
         * Fills the message and button text with translated fallbacks, then inflates and returns
         * the dialog.
         */
        public TermsConditionDialog build() {
            dialog.message = Utils.valueOrFallback(dialog.message, Restring.getTranslatedString(dialog.activity, R.string.message));
            dialog.buttonText = Utils.valueOrFallback(dialog.buttonText, Restring.getTranslatedString(dialog.activity, R.string.agree_text));
            return dialog.buildDialog();
        }

        /**
         * Translates the resource id and delegates to setButtonText. That method is
         * package-private, so callers outside the package set the button text only through this
         * one.
         */
        public Builder setButtonTextRes(int buttonTextRes) {
            return setButtonText(Restring.getTranslatedString(dialog.activity, buttonTextRes));
        }

        Builder setButtonText(String buttonText) {
            dialog.buttonText = buttonText;
            return this;
        }

        public Builder setListener(Listener listener) {
            dialog.listener = listener;
            return this;
        }

        public Builder setTermsUrl(String termsUrl) {
            dialog.termsUrl = termsUrl;
            return this;
        }
    }
}
