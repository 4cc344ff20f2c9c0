/*
 * Lists text templates, and when one is tapped, returns it to the calling screen in the extra
 * selected_template with RESULT_OK and finishes the host activity. The list is kept by reference,
 * not copied.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.utility.Utils;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.ViewHolder> {
  private final ArrayList<String> templates;
  private final Activity activity;

  public TemplatesAdapter(Activity activity, ArrayList<String> templates) {
    this.templates = templates;
    this.activity = activity;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    // Reads the item at the holder's adapter position, not the bound position argument.
    String currentTemplate = templates.get(holder.getAdapterPosition());
    holder.templateText.setText(currentTemplate);
    holder.parentLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read again at click time, since rows may have moved; NO_POSITION means
        // the item is gone or not laid out yet, so the tap is ignored.
        int currentPosition = holder.getAdapterPosition();
        if (currentPosition == RecyclerView.NO_POSITION) {
          return;
        }
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("selected_template", templates.get(currentPosition));
        intent.putExtras(b);
        activity.setResult(Activity.RESULT_OK, intent);
        // The activity finishes before the keyboard is hidden for the tapped view.
        activity.finish();
        Utils.hideKeyboardForViews(activity, v);
      }
    });
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.tkn_template_item_create_task,
        parent, false);
    return new ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return templates.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    private final RelativeLayout parentLayout;
    private final TextView templateText;

    ViewHolder(View itemView) {
      super(itemView);
      templateText = (TextView) itemView.findViewById(R.id.tvTemplate);
      parentLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
    }
  }
}
