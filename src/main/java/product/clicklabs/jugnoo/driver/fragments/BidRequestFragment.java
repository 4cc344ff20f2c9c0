/*
 * Builds its view in code: a fare line, a numeric bid field, and OK and Cancel buttons. The
 * engagement id from the arguments is used to look up the CustomerInfo through
 * Data.getCustomerInfo when the view is made. updateEngagement can later swap that CustomerInfo
 * and redraw. The buttons forward to the host only when it implements BidInteractionListener and a
 * customer was found; otherwise they do nothing.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Utils;

import production.moto.driver.R;

/**
 * One ride request: its estimated fare, the driver's bid (for a bidding request) and the accept
 * and reject buttons, which the host (a BidInteractionListener) acts on.
 */
public class BidRequestFragment extends Fragment {

	/**
	 * Bundle key for the int engagement id, which is turned into a String for the lookup.
	 */
	private static final String KEY_ENGAGEMENT_ID = "engagement_id";

	private CustomerInfo customerInfo;
	private TextView fareText;
	private EditText bidEdit;

	public static BidRequestFragment newInstance(int engagementId) {
		BidRequestFragment fragment = new BidRequestFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ENGAGEMENT_ID, engagementId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Example: id 42 is looked up as "42". If the lookup gives null, showEngagement leaves the
		// fare empty and both buttons do nothing.
		customerInfo = Data.getCustomerInfo(String.valueOf(requireArguments().getInt(KEY_ENGAGEMENT_ID)));
		LinearLayout root = new LinearLayout(requireContext());
		root.setOrientation(LinearLayout.VERTICAL);
		fareText = new TextView(requireContext());
		fareText.setTypeface(Fonts.defaultTypeface(requireContext()));
		bidEdit = new EditText(requireContext());
		// Accepts digits with a decimal point, such as 120.5, but no minus sign.
		bidEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		Button acceptButton = new Button(requireContext());
		acceptButton.setText(R.string.ok);
		Button rejectButton = new Button(requireContext());
		rejectButton.setText(R.string.cancel);
		root.addView(fareText);
		root.addView(bidEdit);
		root.addView(acceptButton);
		root.addView(rejectButton);
		// The bid is passed on as trimmed text without parsing, so an empty field passes an empty
		// string.
		acceptButton.setOnClickListener(v -> {
			if (customerInfo != null && getActivity() instanceof BidInteractionListener) {
				((BidInteractionListener) getActivity()).onBidAccepted(customerInfo, bidEdit.getText().toString().trim());
			}
		});
		rejectButton.setOnClickListener(v -> {
			if (customerInfo != null && getActivity() instanceof BidInteractionListener) {
				((BidInteractionListener) getActivity()).onBidRejected(customerInfo);
			}
		});
		showEngagement();
		return root;
	}

	/**
	 * Shows the request again with the given (changed) engagement.
	 */
	public void updateEngagement(CustomerInfo customerInfo) {
		// If this is called before the view exists, showEngagement does nothing, and onCreateView
		// later replaces this value with its own lookup.
		this.customerInfo = customerInfo;
		showEngagement();
	}

	private void showEngagement() {
		// Returns early in two cases: before onCreateView has built the views, and when no
		// customer is known.
		if (fareText == null || customerInfo == null) {
			return;
		}
		fareText.setText(Utils.formatCurrencyValue(customerInfo.getCurrencyUnit(), customerInfo.getEstimatedFare()));
		// The bid field shows only for bidding requests; other requests are answered with OK or
		// Cancel alone.
		bidEdit.setVisibility(customerInfo.isBidding() ? View.VISIBLE : View.GONE);
	}
}
