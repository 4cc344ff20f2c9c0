/*
 * Dialogs are made through Builder, like the other dialogs here. build runs setUp, which creates
 * the Dialog and keeps its views in fields that submit, showError and resetInput use later, so
 * those need build to have run first. Submit joins the four boxes and, once enough text is there,
 * shows progress and locks the submit button before calling the listener. The caller then closes
 * the dialog, or calls showError or resetInput to unlock it. Back presses and outside taps are
 * ignored.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

/**
 * Prompt for a task's four-digit OTP. Submit passes the code to onSubmit in the bundle under
 * "message" and shows a progress bar until the caller dismisses the dialog or calls showError.
 * Cancel dismisses the dialog and calls onCancel.
 */
public class OtpDialog {

    private Dialog dialog;
    private Activity activity;
    private Listener listener;
    /**
     * Builder has no setter for actionId, so it stays 0 in both callbacks.
     */
    private int actionId;
    /**
     * Holds the four boxes in order. Their count is the code length that submit requires.
     */
    private EditText[] digits;
    private TextView tvError;
    private ProgressBar progressBar;
    private Button btnSubmit;

    public interface Listener {
        void onSubmit(int actionId, Bundle extras);

        void onCancel(int actionId, Bundle extras);
    }

    private OtpDialog setUp() {
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_otp);
            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            ((TextView) dialog.findViewById(R.id.tv_otp_title)).setText(Restring.getTranslatedString(activity, R.string.verify));
            ((TextView) dialog.findViewById(R.id.tv_otp_label)).setText(Restring.getTranslatedString(activity, R.string.otp_message));
            tvError = dialog.findViewById(R.id.otp_dialog_tv_error);
            progressBar = dialog.findViewById(R.id.otp_dialog_progress);
            digits = new EditText[]{dialog.findViewById(R.id.etOTP1), dialog.findViewById(R.id.etOTP2),
                    dialog.findViewById(R.id.etOTP3), dialog.findViewById(R.id.etOTP4)};
            for (int i = 0; i < digits.length; i++) {
                // Index of the box after this one, copied into a final local because the watcher
                // captures it. For the last box it is 4, past the end, so typing there moves no
                // focus.
                final int next = i + 1;
                digits[i].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A typed digit moves the focus on to the next box and hides the error.
                        tvError.setVisibility(View.GONE);
                        // Moves on only when the box holds exactly one character. Clearing a box
                        // gives length 0, and focus stays.
                        if (s.length() == 1 && next < digits.length) {
                            digits[next].requestFocus();
                        }
                    }
                });
            }

            btnSubmit = dialog.findViewById(R.id.btnSubmit);
            btnSubmit.setText(Restring.getTranslatedString(activity, R.string.submit));
            btnSubmit.setOnClickListener(v -> submit());
            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            btnCancel.setText(Restring.getTranslatedString(activity, R.string.cancel_text));
            btnCancel.setOnClickListener(v -> {
                dismissDialog();
                if (listener != null) {
                    // onCancel gets null extras, unlike onSubmit.
                    listener.onCancel(actionId, null);
                }
            });
            // Progress and error start hidden. Only submit and showError reveal them.
            progressBar.setVisibility(View.GONE);
            tvError.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    private void submit() {
        // Each box is trimmed, so a box holding only spaces adds nothing and counts as empty.
        StringBuilder code = new StringBuilder();
        for (EditText digit : digits) {
            code.append(digit.getText().toString().trim());
        }
        // All four boxes must hold a digit before the code is sent.
        if (code.length() < digits.length) {
            // Example: boxes holding 1, 2, nothing and 4 join to "124". That is length 3, below 4,
            // so the error shows and nothing is sent.
            showError();
            return;
        }
        tvError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Stays disabled until showError or resetInput enables it again, so a second tap cannot
        // send the code twice.
        btnSubmit.setEnabled(false);
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("message", code.toString());
            listener.onSubmit(actionId, bundle);
        }
    }

    /**
     * Shows the invalid-code message and lets the user type and submit again.
     */
    public void showError() {
        // Returns when build never created the dialog. Until setUp has found the views, the view
        // fields are unset as well.
        if (dialog == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        btnSubmit.setEnabled(true);
        tvError.setText(Restring.getTranslatedString(activity, R.string.invalid_otp));
        tvError.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the four boxes and puts the focus back on the first.
     */
    public void resetInput() {
        if (digits == null) {
            return;
        }
        for (EditText digit : digits) {
            // Each setText fires the box's watcher, which hides the error. With length 0 it moves
            // no focus.
            digit.setText("");
        }
        // Focus is set after all boxes are cleared, so it ends on the first box.
        digits[0].requestFocus();
        progressBar.setVisibility(View.GONE);
        btnSubmit.setEnabled(true);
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

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // The isShowing check makes a repeated call, or a call after closing, do nothing. The
        // Dialog is kept, so show can display it again.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as dismiss, under the other name; the Cancel button uses this one.
     */
    public void dismissDialog() {
        dismiss();
    }

    public static class Builder {
        /**
         * Each Builder owns one instance. A second build runs setUp again and replaces its Dialog
         * and view fields.
         */
        private OtpDialog dialog = new OtpDialog();

        public Builder(Activity activity) {
            dialog.activity = activity;
            // An activity that implements Listener becomes the default listener. setListener
            // replaces it.
            if (activity instanceof Listener) {
                dialog.listener = (Listener) activity;
            }
        }

        public Builder setListener(Listener listener) {
            dialog.listener = listener;
            return this;
        }

        public OtpDialog build() {
            return dialog.setUp();
        }
    }
}
