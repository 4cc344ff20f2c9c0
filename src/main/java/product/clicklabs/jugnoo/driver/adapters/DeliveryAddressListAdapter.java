/*
 * Shows each item of the list as one text row whose text is String.valueOf the item, so an
 * object's toString is what appears. Row ids are simply the positions.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.utils.Fonts;

/**
 * One row per delivery address of a delivery ride.
 */
public class DeliveryAddressListAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<Object> items;

	public DeliveryAddressListAdapter(Activity activity, ArrayList<Object> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView; otherwise a new one is made.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		textView.setTypeface(Fonts.defaultTypeface(activity));
		textView.setText(String.valueOf(items.get(position)));
		return textView;
	}
}
