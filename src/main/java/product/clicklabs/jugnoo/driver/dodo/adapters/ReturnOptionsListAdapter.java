/*
 * Shows delivery return reasons as a single-choice list held in the static
 * Data.deliveryReturnOptions. The adapter keeps no data of its own. Binding reads the selection
 * flag on each option, and a tap rewrites every option's flag before rebinding the whole list.
 */
package product.clicklabs.jugnoo.driver.dodo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryReturnOption;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.Fonts;

import production.moto.driver.R;

public class ReturnOptionsListAdapter extends RecyclerView.Adapter<ReturnOptionsListAdapter.ViewHolder> {

	private Activity activity;

	public ReturnOptionsListAdapter(Activity activity) {
		this.activity = activity;

	}


	@Override
	public void onBindViewHolder(ReturnOptionsListAdapter.ViewHolder holder, int position) {
		// Reads the shared static list directly, so changing its size without notifying this
		// adapter leaves counts and rows out of step.
		final DeliveryReturnOption deliveryReturnOption = Data.deliveryReturnOptions.get(position);

		holder.optionText.setText(deliveryReturnOption.getReason());

		// Both branches set the background and radio image, so a recycled row never keeps another
		// option's look.
		if (deliveryReturnOption.isSelected()) {
			holder.root.setBackgroundColor(Color.WHITE);
			holder.checkImage.setImageResource(R.drawable.radio_select);
		}
		else{
			holder.root.setBackgroundColor(Color.TRANSPARENT);
			holder.checkImage.setImageResource(R.drawable.radio_unslelcet);
		}

		holder.root.setTag(position);
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Only the tapped option stays selected
					int index = (int) view.getTag();
					// Every option is visited, so tapping index 2 of 4 leaves only index 2
					// selected and clears any earlier choice.
					for (int i = 0; i < Data.deliveryReturnOptions.size(); i++) {
						if(index == i) {
							Data.deliveryReturnOptions.get(i).setSelected(true);
						}
						else
						{
							Data.deliveryReturnOptions.get(i).setSelected(false);
						}

					}
					notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_return_reasons, viewGroup, false);
		// Rows get a fixed width of 720 before ASSL.scaleView is applied.
		layoutView.setLayoutParams(new RecyclerView.LayoutParams(720, RecyclerView.LayoutParams.WRAP_CONTENT));
		ASSL.scaleView(layoutView);
		return new ViewHolder(layoutView, activity);
	}


	@Override
	public int getItemCount() {
		// A null list shows no rows instead of failing.
		return Data.deliveryReturnOptions == null ? 0 : Data.deliveryReturnOptions.size();

	}


	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView optionText;
		public ImageView checkImage;
		public RelativeLayout root;

		public ViewHolder(View itemView, Activity activity) {
			super(itemView);

			optionText = itemView.findViewById(R.id.textViewReturnOption);
			optionText.setTypeface(Fonts.textTypeface(activity));

			checkImage = itemView.findViewById(R.id.imageViewReturnOptionCheck);

			root = itemView.findViewById(R.id.relative);
		}
	}
}
