/*
 * Shows a modal dialog with one text field and two buttons, and reports the outcome to a Listener.
 * The Builder collects labels and a listener, and build fills every unset string from translated
 * resources before initDialog inflates the layout and wires the buttons. show does nothing until
 * build has created the dialog. OK hands the trimmed text back in a Bundle under "message", while
 * Cancel hands back whatever Bundle an earlier confirm filled, or null.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class TextInputDialog {

    private final String logTag = TextInputDialog.class.getSimpleName();
    /**
     * Set by the Builder constructor; show refuses to run when it is null.
     */
    private Activity activity;
    private Dialog dialog;
    private String text,hint,emptyError,okText,cancelText;
    /**
     * The Builder has no setter for this, so both callbacks receive 0.
     */
    private int requestCode;
    private Listener listener;
    /**
     * Null until the first confirm creates it; later confirms reuse and overwrite the same Bundle.
     */
    private Bundle result;

    /**
     * Any exception during setup is logged and swallowed, and the instance is still returned, so
     * build can hand back a dialog that is null or partly wired.
     */
    private TextInputDialog initDialog() {
        try {

            dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_tkn_text_input);
            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6F;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // With both off, back presses and outside taps do not close the dialog; the two
            // buttons dismiss it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The window is resized for the soft keyboard rather than panned.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


            final EditText editText = (EditText) dialog.findViewById(R.id.etMessage);
            final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            editText.setHint(hint);
            editText.setText(text);
            btnOk.setText(okText);
            btnCancel.setText(cancelText);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When Utils.validateNotEmpty returns true the click ends here, so the dialog
                    // stays open and no callback runs.
                    if(Utils.validateNotEmpty(editText,emptyError)) return;
                    // Dismissed before the listener runs, so a listener that opens another dialog
                    // does not stack it on this one.
                    dialog.dismiss();
                    if (listener != null) {
                        if(result==null) result = new Bundle();
                        result.putString("message",Utils.getTrimmedText(editText));
                        listener.onConfirm(requestCode,result);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        // result is null unless a confirm has already run on this instance.
                        listener.onCancel(requestCode,result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.logDebug(logTag, "init: " + e.getMessage());
        }

        return this;
    }

    public void show() {
        if (activity == null || dialog == null) return;
        dialog.show();
    }

    public static class Builder {
        private TextInputDialog dialog;

        /**
         * An activity that implements Listener becomes the default listener; a later setListener
         * call replaces it.
         */
        public Builder(Activity activity) {
            dialog = new TextInputDialog();
            dialog.activity = activity;
            if(activity instanceof  Listener){
                dialog.listener =  (Listener)activity;
            }
        }

        public TextInputDialog build() {
            // valueOrFallback keeps a value set through the Builder and otherwise takes the
            // translated resource. text has no Builder setter, so it always comes from
            // R.string.empty.
            dialog.hint = Utils.valueOrFallback(dialog.hint, Restring.getTranslatedString(dialog.activity, R.string.add_text_here_text));
            dialog.text = Utils.valueOrFallback(dialog.text, Restring.getTranslatedString(dialog.activity, R.string.empty));
            dialog.emptyError = Utils.valueOrFallback(dialog.emptyError,Restring.getTranslatedString(dialog.activity, R.string.field_cannot_be_left_blank));
            dialog.okText = Utils.valueOrFallback(dialog.okText, Restring.getTranslatedString(dialog.activity, R.string.ok_text));
            dialog.cancelText = Utils.valueOrFallback(dialog.cancelText, Restring.getTranslatedString(dialog.activity, R.string.cancel_text));
            // initDialog copies these strings into the views, so the fallbacks must be filled
            // before it runs.
            return dialog.initDialog();
        }

        /**
         * The label is stored as the text field's hint; the dialog has no separate title view.
         */
        public Builder setTitle(String hint){
            dialog.hint= hint;
            return this;
        }
        public Builder setListener(Listener listener){
            dialog.listener= listener;
            return this;
        }
        public Builder setNegativeButton(String label){
            dialog.cancelText= label;
            return this;
        }
        public Builder setPositiveButton(String label){
            dialog.okText= label;
            return this;
        }

    }

    /**
     * Both callbacks receive the dialog's requestCode, so one listener can tell several dialogs
     * apart.
     */
    public interface Listener{
        void onCancel(int requestCode,Bundle result);
        void onConfirm(int requestCode,Bundle result);
    }
}
