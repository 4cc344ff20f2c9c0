/*
 * Shows one text row per custom field, holding the field's display label resolved with the host
 * activity; the field list is kept by reference.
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
import obvalin.model.CustomField;

public final class VerificationDocumentsAdapter extends RecyclerView.Adapter<VerificationDocumentsAdapter.ViewHolder> {

  private Activity activity;
  private ArrayList<CustomField> fields;
  private final String tag = VerificationDocumentsAdapter.class.getSimpleName();

  public VerificationDocumentsAdapter(Activity activity, ArrayList<CustomField> fields) {
    this.activity = activity;
    this.fields = fields;
  }

  /**
   * The inflater comes from the activity, so rows use the activity's theme.
   */
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.tkn_verification_item, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Each row shows only the display label; the field's other values are not shown.
    holder.verificationText.setText(fields.get(position).getDisplayLabel(activity));
  }

  @Override
  public int getItemCount() {
    return fields.size();
  }

  public final class ViewHolder extends RecyclerView.ViewHolder {

    private TextView verificationText;

    ViewHolder(View v) {
      super(v);
      verificationText = (TextView) v.findViewById(R.id.tvVerificationItem);
    }

  }
}
