/*
 * Shows a field's checklist items as checkboxes. On each tap it writes the new checked state into
 * the item and stores the whole list as JSON in the CustomField's fleet data. The items list is
 * shared with the caller and changed in place, and each save serializes every item, not only the
 * tapped one.
 */
package obvalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.utility.Log;

public final class SignupTemplateChecklistAdapter extends RecyclerView.Adapter<SignupTemplateChecklistAdapter.ViewHolder> {
    private ArrayList<CustomFieldCheckListItem> items;
    private VerificationActivity activity;

    private CustomField customField;

    public SignupTemplateChecklistAdapter(@NonNull Activity activity, @NonNull ArrayList<CustomFieldCheckListItem> items, CustomField customField) {
        this.items = items;
        // The activity must be a VerificationActivity; any other Activity makes this cast throw
        // ClassCastException.
        this.activity = (VerificationActivity) activity;
        this.customField = customField;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tkn_checklist_item, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CustomFieldCheckListItem item = items.get(position);
        holder.checkBox.setText(item.getValue().trim());
        holder.checkBox.setChecked(item.isChecked());
        // Read-only fields get disabled checkboxes, so their state is shown but cannot be changed.
        if (this.customField.isReadOnly()) {
            holder.checkBox.setEnabled(false);
        }
        Log.logInfo("getCheck", "==" + position + " " + item.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.logInfo("onClick", "==" + holder.checkBox.isChecked());
                // The checked state is stored as the string "true" or "false". It is read from the
                // checkbox after the click has already toggled it.
                item.setCheck(holder.checkBox.isChecked() + "");
                saveItems();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Serializes the full items list with an explicit ArrayList<CustomFieldCheckListItem> type
     * token and overwrites the field's fleet data with the result.
     */
    private void saveItems() {
        Gson gson = new Gson();
        String json = gson.toJson(items, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        customField.setFleetData(json);
    }


    public final class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckBox checkBox;

        ViewHolder(final View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbCheckListItem);
        }
    }
}
