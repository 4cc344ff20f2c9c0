/*
 * A fresh Dialog is built on each show call, and the chosen row is kept in the selectedPosition
 * field, which both the row callback and the OK handler read. The adapter is held in a one-element
 * array so that the click lambda, created before the adapter exists, can reach it. Any exception
 * while building the dialog is printed, and the dialog is then not shown.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.adapter.DialogListWithButtonAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.OnListItemClickListener;

/**
 * Titled single-choice list of task statuses, the one whose value is currentValue checked first.
 * With buttons, a tap moves the check and OK passes the checked row on; without them, a tap passes
 * the row on at once. Either way the dialog closes.
 */
public class DialogWithListAndButtons {

    private final Activity activity;
    private Dialog dialog;
    /**
     * Index of the checked row, or -1 when no status matches currentValue. It is reset by show and
     * moved by row taps when buttons are shown.
     */
    private int selectedPosition;

    private DialogWithListAndButtons(Activity activity) {
        this.activity = activity;
    }

    public static DialogWithListAndButtons with(Activity activity) {
        return new DialogWithListAndButtons(activity);
    }

    public void show(String title, final ArrayList<Constants.TaskStatus> statuses, final boolean showButtons,
                     final OnListItemClickListener listener, int currentValue) {
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_list_with_buttons);
            Window window = dialog.getWindow();
            // With FLAG_DIM_BEHIND added below, this darkens whatever lies behind the dialog to
            // 60%.
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCanceledOnTouchOutside(true);

            ((TextView) dialog.findViewById(R.id.dialog_buttons_tv_header)).setText(title);
            selectedPosition = -1;
            // The loop scans every row without stopping, so when several statuses share
            // currentValue the last one is checked. Example: values 1, 2, 2 with currentValue 2
            // give selectedPosition 2.
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).value == currentValue) {
                    selectedPosition = i;
                }
            }
            final RecyclerView rvList = dialog.findViewById(R.id.dialog_buttons_rv_list);
            rvList.setLayoutManager(new LinearLayoutManager(activity));
            // A one-element array lets the lambda below refer to the adapter it is passed to. A
            // plain local could not be used, since it would not yet be assigned when the lambda is
            // created.
            final DialogListWithButtonAdapter[] adapter = new DialogListWithButtonAdapter[1];
            adapter[0] = new DialogListWithButtonAdapter(activity, (position, statusValue) -> {
                if (showButtons) {
                    selectedPosition = position;
                    adapter[0].setSelectedPosition(position);
                    // Rebinds all rows so the previously checked row loses its mark.
                    adapter[0].notifyDataSetChanged();
                } else {
                    dialog.dismiss();
                    listener.onListItemClick(position, statusValue);
                }
            }, statuses, selectedPosition);
            rvList.setAdapter(adapter[0]);

            // Without buttons a row tap is the only way a value is passed on, so the OK and Cancel
            // row is hidden.
            dialog.findViewById(R.id.dialog_buttons_ll_buttons).setVisibility(showButtons ? View.VISIBLE : View.GONE);
            Button btnOk = dialog.findViewById(R.id.dialog_buttons_btn_ok);
            Button btnCancel = dialog.findViewById(R.id.dialog_buttons_btn_cancel);
            btnOk.setText(Restring.getTranslatedString(activity, R.string.ok_text));
            btnCancel.setText(Restring.getTranslatedString(activity, R.string.cancel_text));
            btnOk.setOnClickListener(v -> {
                dialog.dismiss();
                // When no row is checked (for example, no status matched currentValue and nothing
                // was tapped), OK only closes the dialog.
                if (selectedPosition >= 0) {
                    listener.onListItemClick(selectedPosition, statuses.get(selectedPosition).value);
                }
            });
            btnCancel.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
