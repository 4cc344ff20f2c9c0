/*
 * Lists the formula fields of a job earning report as label and value rows. The label comes from
 * each FormulaField's label and the value column from its field name. The list is held by
 * reference, and a null list yields zero rows.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.FormulaField;

public final class JobEarningReportAdapter extends RecyclerView.Adapter<JobEarningReportAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<FormulaField> fields;

    public JobEarningReportAdapter(Activity activity, ArrayList<FormulaField> fields) {
        this.activity = activity;
        this.fields = fields;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView labelText;
        private final TextView valueText;

        ViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.tvLabel);
            valueText = (TextView) itemView.findViewById(R.id.tvValue);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows are filled from the list as it stands at bind time, since the adapter holds the
        // caller's list and never copies it.
        final FormulaField field = fields.get(position);

        holder.labelText.setText(field.getLabel());
        holder.valueText.setText(field.getFieldName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_job_earning_report_item, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        // A null field list counts as empty; with zero items RecyclerView never calls
        // onBindViewHolder, so its unguarded get is not reached.
        if (fields != null) {
            return fields.size();
        }
        return 0;
    }
}
