/*
 * Shows a dialog that cannot be cancelled, listing mandatory task fields. Each field can have
 * indented sub-items, prefix characters and its own click handler. The Builder collects items in
 * order and settings into one dialog instance. build() fills in fallback texts before inflating
 * the layout and adding one TextView per item. The single action button dismisses the dialog and
 * passes resultBundle to the listener's onConfirm.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class TaskMandatoryFieldsDialog {
    private static final String TAG = "TaskMandatoryFieldsDialog";
    private Activity activity;
    private Dialog dialog;
    private Listener listener;
    private String message;
    private String buttonText;
    /**
     * Filled by the Builder's add methods in call order; buildDialog renders the items in that
     * same order.
     */
    private ArrayList<Builder.ListItem> items = new ArrayList<>();
    /**
     * '\0', the default for an unset char field, means no prefix is written.
     */
    private char itemPrefix, subItemPrefix;
    private Bundle resultBundle;

    public TaskMandatoryFieldsDialog() {
    }

    private TaskMandatoryFieldsDialog buildDialog() {
        try {
            dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_tkn_task_mandatory_fields);

            Window window = dialog.getWindow();
            // Width fills the screen and height wraps the content, so the dialog grows with the
            // number of items.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Neither back nor an outside touch closes the dialog; the action button is the only
            // way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView messageView = ((TextView) dialog.findViewById(R.id.tvMessage));
            // The message is passed through Utils.fromHtml before display.
            messageView.setText(Utils.fromHtml(message));

            Button btnAction = ((Button) dialog.findViewById(R.id.btnAction));
            btnAction.setText(buttonText);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then calls onConfirm; with no listener the button only
                    // closes the dialog.
                    dialog.dismiss();

                    if (listener != null)
                        listener.onConfirm(resultBundle);
                }
            });

            // With no items, nothing is added and the list stays as the layout defines it.
            if (items != null && !items.isEmpty()) {
                LinearLayout mandatoryList = ((LinearLayout) dialog.findViewById(R.id.llMandatoryList));

                for (Builder.ListItem item : items) {
                    TextView itemView = new TextView(activity);
                    itemView.setTextAppearance(activity, R.style.CustomTextAppearance_Bold);
                    // With itemPrefix '-' and text "Name", the row reads "- Name". The char plus "
                    // " forms a string, while an unset prefix adds nothing.
                    itemView.setText((itemPrefix != '\0' ? itemPrefix + " " : "") + Utils.nullToEmpty(item.getText()));

                    // Only items from addClickableItem can carry a handler; rows without one get
                    // no click listener.
                    View.OnClickListener clickListener = item.getClickListener();
                    if (clickListener != null) {
                        itemView.setOnClickListener(clickListener);
                    }

                    mandatoryList.addView(itemView);

                    String[] subItems = item.getSubItems();
                    if (subItems != null && subItems.length != 0) {
                        // Sub-items go into their own vertical layout, placed right after the
                        // parent item and indented 10dp on the left.
                        LinearLayout subItemsLayout = new LinearLayout(activity);
                        subItemsLayout.setOrientation(LinearLayout.VERTICAL);
                        subItemsLayout.setPadding(Utils.dpToPx(activity, 10.0f), 0, 0, 0);

                        for (String subItem : subItems) {
                            TextView subItemView = new TextView(activity);
                            subItemView.setTextAppearance(activity, R.style.CustomTextAppearance_Medium);
                            subItemView.setText((subItemPrefix != '\0' ? subItemPrefix + " " : "") + Utils.nullToEmpty(subItem));

                            subItemsLayout.addView(subItemView);
                        }

                        mandatoryList.addView(subItemsLayout);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.logDebug(TAG, "init: " + e);
        }

        return this;
    }

    /**
     * Shows only when an activity was given and a dialog was created; exceptions from showing are
     * printed, not thrown.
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

    public interface Listener {
        void onConfirm(Bundle bundle);
    }

    public static class Builder {
        private TaskMandatoryFieldsDialog dialog;

        /**
         * Uses the activity as the listener when it implements Listener; setListener can replace
         * it.
         */
        public Builder(Activity activity) {
            dialog = new TaskMandatoryFieldsDialog();
            dialog.activity = activity;
            if (activity instanceof Listener)
                dialog.listener = ((Listener) activity);
        }

        public Builder addItem(String item) {
            ListItem listItem = new ListItem(item);
            dialog.items.add(listItem);

            return this;
        }

        public Builder addItemWithSubItems(String item, String[] subItems) {
            ListItem listItem = new ListItem(item, subItems);
            dialog.items.add(listItem);

            return this;
        }

        public Builder addClickableItem(String item, String[] subItems, View.OnClickListener clickListener) {
            ListItem listItem = new ListItem(item, subItems, clickListener);
            dialog.items.add(listItem);

            return this;
        }

        /**
         * Fills the message and button text with translated fallbacks, then inflates and returns
         * the dialog.
         */
        public TaskMandatoryFieldsDialog build() {
            dialog.message = Utils.valueOrFallback(dialog.message, Restring.getTranslatedString(dialog.activity, R.string.message));
            dialog.buttonText = Utils.valueOrFallback(dialog.buttonText, Restring.getTranslatedString(dialog.activity, R.string.ok_text));
            return dialog.buildDialog();
        }

        public Builder setItemPrefix(char prefix) {
            dialog.itemPrefix = prefix;
            return this;
        }

        public Builder setListener(Listener listener) {
            dialog.listener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setSubItemPrefix(char prefix) {
            dialog.subItemPrefix = prefix;
            return this;
        }

        /**
         * Holds one row's text, optional sub-items and optional click handler. Fields not given to
         * a constructor stay null, which buildDialog treats as no sub-items or no handler.
         */
        class ListItem {
            private String text;
            private String[] subItems;
            private View.OnClickListener clickListener;

            ListItem(String text) {
                this.text = text;
            }

            ListItem(String text, String[] subItems) {
                this.text = text;
                this.subItems = subItems;
            }

            ListItem(String text, String[] subItems, View.OnClickListener clickListener) {
                this.text = text;
                this.subItems = subItems;
                this.clickListener = clickListener;
            }

            String[] getSubItems() {
                return subItems;
            }

            String getText() {
                return text;
            }

            View.OnClickListener getClickListener() {
                return clickListener;
            }
        }
    }
}
