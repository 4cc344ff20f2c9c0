/*
 * Shows leaderboard items as text rows made of the rank, the driver name and the item's custom
 * column value. The row whose rank equals highlightedRank is drawn bold.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.retrofit.model.Item;
import product.clicklabs.jugnoo.driver.utils.Fonts;

/**
 * Leaderboard rows: rank, driver and the board's figure (rides or earnings).
 */
public class DriverLeaderboardAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<Item> items;
	private final int highlightedRank;

	/**
	 * @param highlightedRank the rank shown in bold (the driver's own), 0 for none
	 */
	public DriverLeaderboardAdapter(Activity activity, ArrayList<Item> items, int highlightedRank) {
		this.activity = activity;
		this.items = items;
		this.highlightedRank = highlightedRank;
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
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		Item item = items.get(position);
		// A null rank is never bold. With highlightedRank 3, only rows of rank 3 are bold; the
		// Integer is unboxed for the comparison.
		boolean own = item.getRank() != null && item.getRank() == highlightedRank;
		textView.setTypeface(own ? Fonts.typefaceBold(activity) : Fonts.defaultTypeface(activity));
		// A row with rank 3 and value 120 reads as "3. " followed by the name, three spaces and
		// "120"; a null rank prints as "null".
		textView.setText(item.getRank() + ". " + item.getDriverName() + "   " + item.getCustomColumnValue());
		return textView;
	}
}
