/*
 * Lists one earnings row per day in a RecyclerView, showing the formatted date and the amount in
 * that day's currency unit. Tapping a row hands that day's Earning to the NewEarningsCallback
 * given to the constructor. The callback must not be null, because each click calls it.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.model.DriverEarningsResponse;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * One row per day of the earnings period (date and amount); a tap opens that day.
 */
public class NewEarningsPerDayAdapter extends RecyclerView.Adapter<NewEarningsPerDayAdapter.ViewHolder> {

	private final Activity activity;
	private final List<DriverEarningsResponse.Earning> earnings;
	private final NewEarningsCallback callback;

	public interface NewEarningsCallback {
		void onEarningClick(DriverEarningsResponse.Earning earning);
	}

	public NewEarningsPerDayAdapter(Activity activity, List<DriverEarningsResponse.Earning> earnings,
									RecyclerView recyclerView, NewEarningsCallback callback) {
		this.activity = activity;
		this.earnings = earnings;
		this.callback = callback;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView textView;

		ViewHolder(TextView textView) {
			super(textView);
			this.textView = textView;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView textView = new TextView(activity);
		textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTypeface(Fonts.defaultTypeface(activity));
		return new ViewHolder(textView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		DriverEarningsResponse.Earning earning = earnings.get(position);
		// The date is formatted with DateOperations.formatDate, and the amount with
		// Utils.formatCurrency using the earning's own currency unit.
		holder.textView.setText(DateOperations.formatDate(earning.getDate()) + "   "
				+ Utils.formatCurrency(earning.getCurrencyUnit(), earning.getEarning()));
		holder.textView.setOnClickListener(v -> {
			// The position is read when the click happens, so it stays right after the list
			// shifts; NO_POSITION means the row has been removed, and the click is then ignored.
			int pos = holder.getAdapterPosition();
			if (pos != RecyclerView.NO_POSITION) {
				callback.onEarningClick(earnings.get(pos));
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return earnings == null ? 0 : earnings.size();
	}
}
