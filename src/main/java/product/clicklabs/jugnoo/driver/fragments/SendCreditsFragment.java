/*
 * Lets the driver send credits to another phone number, reusing the generic form layout with its
 * two inputs set up as a phone field and a number field. The submit button only checks that
 * neither trimmed field is empty. sendCredits then posts both values with the access token and the
 * common params while a loading dialog is shown. Whatever the server answers, its message is shown
 * in a dialog; the fields are cleared only when the flag is ACTION_COMPLETE, so a refused transfer
 * keeps the input for correction.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends credits to another driver: phone number and credits go to /driver/send_credits, and the
 * server's message is shown.
 */
public class SendCreditsFragment extends BaseFragment {

	/**
	 * Kept as fields because the submit listener reads them and the response callback clears them.
	 */
	private EditText phoneEdit, creditsEdit;

	public static SendCreditsFragment newInstance() {
		return new SendCreditsFragment();
	}

	@Override
	public String getTitle() {
		return getString(R.string.send_credits);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_form, container, false);
		((TextView) rootView.findViewById(R.id.textViewFormMessage)).setText(R.string.send_credits_message);
		phoneEdit = rootView.findViewById(R.id.editTextFormFirst);
		phoneEdit.setHint(R.string.phone_number);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		creditsEdit = rootView.findViewById(R.id.editTextFormSecond);
		creditsEdit.setHint(R.string.credits);
		creditsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		rootView.findViewById(R.id.buttonFormSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString().trim();
				String credits = creditsEdit.getText().toString().trim();
				// Phone is checked first, so when both are empty only the phone message appears;
				// beyond being non-empty, neither value is checked, and credits is sent as the
				// typed text.
				if (TextUtils.isEmpty(phone)) {
					Utils.showToast(getActivity(), getString(R.string.please_enter_valid_phone));
				} else if (TextUtils.isEmpty(credits)) {
					Utils.showToast(getActivity(), getString(R.string.please_enter_some_value));
				} else {
					sendCredits(phone, credits);
				}
			}
		});
		return rootView;
	}

	private void sendCredits(String phone, String credits) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("phone_no", phone);
		params.put("credits", credits);
		HomeUtil.addCommonParams(params);
		// Shown before the request; both callbacks dismiss it first, before the activity check, so
		// it is closed even when the fragment has gone.
		DialogPopup.showLoadingDialog(getActivity(), getString(R.string.loading));
		RestClient.getApiService().sendDriverCredits(params, new Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				DialogPopup.dismissLoadingDialog();
				// The views and getString below need a live activity.
				if (getActivity() == null) {
					return;
				}
				// The null check guards the unboxing of the flag; any other flag value leaves both
				// fields as typed.
				if (settleUserDebt.getFlag() != null && settleUserDebt.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					phoneEdit.setText("");
					creditsEdit.setText("");
				}
				// Shown with an empty title for success and refusal alike.
				DialogPopup.showMessage(getActivity(), "", settleUserDebt.getMessage());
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
