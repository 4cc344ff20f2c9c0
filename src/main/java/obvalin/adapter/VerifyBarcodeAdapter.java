/*
 * Shows barcode verification rows: each item's name, a verified or not-verified text and a tick or
 * cross icon, with a separator between rows but not after the last one.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.verifybarcode.Datum;

public class VerifyBarcodeAdapter extends RecyclerView.Adapter<VerifyBarcodeAdapter.ViewHolder> {

  public VerifyBarcodeAdapter(Context context, ArrayList<Datum> data) {
    this.data = data;
    this.context = context;
  }

  /**
   * Kept by reference; the caller's changes show only after the adapter is notified.
   */
  private ArrayList<Datum> data;

  public class ViewHolder extends RecyclerView.ViewHolder {
    private final TextView customFieldValue;
    private TextView verifyText;
    private View separator;
    private ImageView verifyIcon;

    ViewHolder(View v) {
      super(v);
      verifyIcon = v.findViewById(R.id.verifyIV);
      verifyText = v.findViewById(R.id.verifyTV);
      customFieldValue = v.findViewById(R.id.tvCustomFieldValue);
      separator = v.findViewById(R.id.vSeparator);
    }
  }

  /**
   * Used only to read the verified and not-verified strings.
   */
  private Context context;

  @Override
  public VerifyBarcodeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tkn_verify_barcode, parent, false);
    return new VerifyBarcodeAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(VerifyBarcodeAdapter.ViewHolder holder, int position) {
    holder.customFieldValue.setText(data.get(position).getName());
    // An item counts as verified when its verified count is above 0; zero or below shows not
    // verified with the cross icon.
    holder.verifyText.setText(data.get(position).getVerifiedCount() > 0 ? context.getString(R.string.verified) : context.getString(R.string.not_verified));
    holder.verifyIcon.setImageResource(data.get(position).getVerifiedCount() > 0 ? R.drawable.ic_barcode_tick : R.drawable.ic_barcode_cross);
    // Hides the separator on the last row only; e.g. with 3 items, position 2 has none.
    holder.separator.setVisibility(data.size() - 1 == position ? View.GONE : View.VISIBLE);
  }

  @Override
  public int getItemCount() {
    return data.size();
  }
}
