/*
 * Lists subscription plans as radio buttons in a RecyclerView, one per plan, each showing the plan
 * message and its amount in the saved currency. In active mode every row is ticked and disabled;
 * otherwise the driver can pick one row. The pick is held in selectedPosition: the constructor
 * seeds it from the plans, each click replaces it, and getSelectedPlan reads it back. A click also
 * passes the picked plan's amount to the hosting activity's updateBreakUp.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.datastructure.PlanDetails;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

/**
 * The driver's plans (active, shown only) or the plans on offer, of which the driver picks one;
 * the plan the server marks selected starts picked.
 */
public class SubscriptionPlansAdapter extends RecyclerView.Adapter<SubscriptionPlansAdapter.ViewHolder> {

	private final Activity activity;
	private final ArrayList<PlanDetails> plans;
	private final boolean showPlansAsActive;
	/**
	 * -1 means nothing is picked, and it stays -1 when no plan is marked selected.
	 */
	private int selectedPosition = -1;

	public SubscriptionPlansAdapter(Activity activity, ArrayList<PlanDetails> plans, RecyclerView recyclerView,
									boolean showPlansAsActive) {
		this.activity = activity;
		this.plans = plans;
		this.showPlansAsActive = showPlansAsActive;
		// If several plans are marked selected, the last one wins: with marks at positions 1 and
		// 3, selectedPosition ends as 3.
		for (int i = 0; i < plans.size(); i++) {
			if (plans.get(i).isSelected()) {
				selectedPosition = i;
			}
		}
	}

	/**
	 * The picked plan, null when none (or when the plans are active ones).
	 */
	public PlanDetails getSelectedPlan() {
		return !showPlansAsActive && selectedPosition >= 0 ? plans.get(selectedPosition) : null;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final RadioButton radioButton;

		ViewHolder(RadioButton radioButton) {
			super(radioButton);
			this.radioButton = radioButton;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RadioButton radioButton = new RadioButton(activity);
		radioButton.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		radioButton.setTypeface(Fonts.defaultTypeface(activity));
		return new ViewHolder(radioButton);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		PlanDetails plan = plans.get(position);
		// The currency comes from the saved "currency" preference and falls back to the
		// currency_fallback string.
		holder.radioButton.setText(plan.getPlanMessage() + "   " + Utils.formatCurrencyValue(
				Prefs.with(activity).getString("currency", activity.getString(R.string.currency_fallback)), plan.getAmount()));
		// In active mode every row shows ticked, whatever selectedPosition holds.
		holder.radioButton.setChecked(showPlansAsActive || position == selectedPosition);
		holder.radioButton.setEnabled(!showPlansAsActive);
		// The position is read when the click happens, not kept from bind time, so it stays right
		// after the list shifts; NO_POSITION means the row has gone. notifyDataSetChanged rebinds
		// every row so that the old pick is unticked. The cast below needs the activity to be a
		// JugnooSubscriptionActivity.
		holder.radioButton.setOnClickListener(v -> {
			int pos = holder.getAdapterPosition();
			if (pos != RecyclerView.NO_POSITION) {
				selectedPosition = pos;
				notifyDataSetChanged();
				((JugnooSubscriptionActivity) activity).updateBreakUp(plans.get(pos).getAmount());
			}
		});
	}

	@Override
	public int getItemCount() {
		return plans.size();
	}
}
