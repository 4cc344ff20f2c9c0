/*
 * Shows a single saved card whose data travels as JSON in the arguments. newInstance serialises
 * the card with Gson. onCreateView deserialises it, puts brand and last four digits in the title,
 * and shows the expiry as the only list row.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.stripe.model.StripeCardData;
import production.moto.driver.R;

/**
 * One saved card: brand, last four digits and expiry.
 */
public class StripeViewCardFragment extends Fragment {

	/**
	 * Argument key under which newInstance stores the card's JSON and onCreateView reads it back.
	 */
	private static final String ARG_CARD = "card_data";

	public static StripeViewCardFragment newInstance(StripeCardData stripeCardData) {
		StripeViewCardFragment fragment = new StripeViewCardFragment();
		Bundle args = new Bundle();
		// Stored as a JSON string so the card fits in the Bundle as plain text and comes back with
		// the arguments after recreation.
		args.putString(ARG_CARD, new Gson().toJson(stripeCardData, StripeCardData.class));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		// Rebuilt from the arguments on every view creation.
		StripeCardData card = new Gson().fromJson(getArguments().getString(ARG_CARD), StripeCardData.class);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(getString(R.string.card_row_format, card.getBrand(), card.getLast4()));
		ArrayList<String> rows = new ArrayList<>();
		// Month and year go in as the model's Int values, which are 0 when the server sent none.
		rows.add(getString(R.string.card_expiry_format, card.getExpMonth(), card.getExpYear()));
		((ListView) rootView.findViewById(R.id.listViewItems)).setAdapter(
				new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
		return rootView;
	}
}
