/*
 * Lists destination regions as check boxes and writes each tick straight back into its Region. The
 * caller therefore reads the choices from the regions list it passed in.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.retrofit.model.DestinationDataResponse;
import product.clicklabs.jugnoo.driver.utils.Fonts;

/**
 * The destination regions, each with a tick; ticking a row sets the region's isSelected to 1,
 * unticking to 0.
 */
public class DestinationOptionsListAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<DestinationDataResponse.Region> regions;

	public DestinationOptionsListAdapter(Activity activity, ArrayList<DestinationDataResponse.Region> regions) {
		this.activity = activity;
		this.regions = regions;
	}

	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public Object getItem(int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a CheckBox.
		CheckBox checkBox = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(activity);
		final DestinationDataResponse.Region region = regions.get(position);
		// The listener is cleared before setChecked so that a recycled box's old listener cannot
		// write this row's state into the region the box showed before.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setTypeface(Fonts.defaultTypeface(activity));
		checkBox.setText(region.getRegionName());
		// A null isSelected shows the box unticked; only the value 1 ticks it.
		checkBox.setChecked(region.getIsSelected() != null && region.getIsSelected() == 1);
		// The lambda captures this row's region, so a tick always updates the region that was
		// bound last.
		checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> region.setIsSelected(isChecked ? 1 : 0));
		return checkBox;
	}
}
