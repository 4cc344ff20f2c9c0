/*
 * Collects card number, expiry and CVC in a shared three-field form and checks their rough shape
 * before posting them for the logged-in driver. The checks run on the submit tap, and only input
 * that passes reaches addCard. addCard sends the card details together with the common parameters.
 * A completed response pops this screen off the back stack; any other flag leaves the form open
 * and shows the server's message.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.stripe.model.StripeCardResponse;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adds a card: number, expiry (MM/YY) and CVC go to /driver/add_stripe_card; on success the
 * screen closes and the wallet shows the card.
 */
public class StripeAddCardFragment extends Fragment {

	/**
	 * The first, second and third fields of the shared form layout, used here for number, expiry
	 * and CVC.
	 */
	private EditText numberEdit, expiryEdit, cvcEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_form, container, false);
		((TextView) rootView.findViewById(R.id.textViewFormMessage)).setText(R.string.add_card);
		numberEdit = rootView.findViewById(R.id.editTextFormFirst);
		numberEdit.setHint(R.string.card_number);
		numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		expiryEdit = rootView.findViewById(R.id.editTextFormSecond);
		expiryEdit.setHint(R.string.card_expiry_hint);
		cvcEdit = rootView.findViewById(R.id.editTextFormThird);
		cvcEdit.setVisibility(View.VISIBLE);
		cvcEdit.setHint(R.string.card_cvc);
		// Number input with the password variation, so the CVC digits are masked.
		cvcEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		rootView.findViewById(R.id.buttonFormSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped, so a number typed in four groups of four counts as its 16
				// digits.
				String number = numberEdit.getText().toString().replace(" ", "");
				// Expects MM/YY. An entry such as 12/30 splits into two parts, while 1230 or
				// 12/30/1 gives a different count and is rejected.
				String[] expiry = expiryEdit.getText().toString().trim().split("/");
				String cvc = cvcEdit.getText().toString().trim();
				// Checks only lengths and the part count: at least 12 characters of number,
				// exactly two expiry parts and at least 3 characters of CVC.
				if (number.length() < 12 || expiry.length != 2 || cvc.length() < 3) {
					Utils.showToast(getActivity(), getString(R.string.enter_valid_card));
				} else {
					// Each expiry part is trimmed, so "12 / 30" still sends 12 and 30.
					addCard(number, expiry[0].trim(), expiry[1].trim(), cvc);
				}
			}
		});
		return rootView;
	}

	private void addCard(String number, String expMonth, String expYear, String cvc) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("card_number", number);
		params.put("exp_month", expMonth);
		params.put("exp_year", expYear);
		params.put("cvc", cvc);
		HomeUtil.addCommonParams(params);
		// Both callbacks close this dialog before their activity check.
		DialogPopup.showLoadingDialog(getActivity(), getString(R.string.loading));
		RestClient.getApiService().addStripeCard(params, new Callback<StripeCardResponse>() {
			@Override
			public void success(StripeCardResponse stripeCardResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (getActivity() == null) {
					return;
				}
				Utils.showToast(getActivity(), stripeCardResponse.getMessage());
				if (stripeCardResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					// Returns to the screen below this one on the back stack.
					getParentFragmentManager().popBackStack();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				if (getActivity() != null) {
					DialogPopup.showMessage(getActivity(), "", getString(R.string.connection_lost_message));
				}
			}
		});
	}
}
