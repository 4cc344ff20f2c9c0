/*
 * Shows a three-field form about an outside vehicle's driver and checks that no field is empty. It
 * then posts the details together with the engagement id. On an ACTION_COMPLETE flag it hands the
 * container to the submit-audit screen; on any other flag it shows the server's message. The
 * engagement id lives in the fragment arguments and is read back in onCreate, so it survives the
 * fragment being recreated.
 */
package product.clicklabs.jugnoo.driver.selfAudit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.TransactionUtils;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Audit of a vehicle outside the company: the other driver's name, phone and vehicle number go to
 * /update_njb_driver_details, then the audit's photo list opens. A second button takes the
 * vehicle's photo first.
 */
@SuppressLint("ValidFragment")
public class NonJugnooAuditFragment extends Fragment {

	/**
	 * Read from the arguments in onCreate. It is sent with the details and passed on to the camera
	 * and submit screens.
	 */
	private int engagementId;
	private EditText nameEdit, phoneEdit, vehicleEdit;

	/**
	 * Fragments are recreated through this no-argument constructor, with the arguments set by the
	 * other constructor restored.
	 */
	public NonJugnooAuditFragment() {
	}

	public NonJugnooAuditFragment(int engagementId) {
		// Kept in the arguments rather than a field, so the value outlives recreation.
		Bundle arguments = new Bundle();
		arguments.putInt("engagement_id", engagementId);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engagementId = getArguments().getInt("engagement_id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses a general form layout, relabels its fields, and makes the third field and the
		// secondary button visible.
		View rootView = inflater.inflate(R.layout.fragment_driver_form, container, false);
		((TextView) rootView.findViewById(R.id.textViewFormMessage)).setText(R.string.non_jugnoo_audit_message);
		nameEdit = rootView.findViewById(R.id.editTextFormFirst);
		nameEdit.setHint(R.string.driver_name);
		phoneEdit = rootView.findViewById(R.id.editTextFormSecond);
		phoneEdit.setHint(R.string.phone_number);
		// Brings up a phone keypad. The number is checked only for being non-empty.
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		vehicleEdit = rootView.findViewById(R.id.editTextFormThird);
		vehicleEdit.setVisibility(View.VISIBLE);
		vehicleEdit.setHint(R.string.vehicle_number);
		rootView.findViewById(R.id.buttonFormSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEmpty looks at the raw text, so a field of spaces passes here and is sent as
				// an empty string after the trim in updateDriverDetails.
				if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(phoneEdit.getText())
						|| TextUtils.isEmpty(vehicleEdit.getText())) {
					Utils.showToast(getActivity(), getString(R.string.please_enter_some_value));
				} else {
					updateDriverDetails();
				}
			}
		});
		Button photoButton = rootView.findViewById(R.id.buttonFormSecondary);
		photoButton.setVisibility(View.VISIBLE);
		photoButton.setText(R.string.take_vehicle_photo);
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parent of this fragment's view is passed as the container view, along with
				// the non-Jugnoo mode, the engagement id and 0.
				new TransactionUtils().showSelfAuditCamera(getActivity(), (View) getView().getParent(),
						SelfAuditCameraFragment.OPEN_FOR_NON_JUGNOO_AUDIT, engagementId, 0);
			}
		});
		return rootView;
	}

	private void updateDriverDetails() {
		HashMap<String, String> params = new HashMap<>();
		// With no user data, the token is sent as an empty string instead of stopping the request.
		params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(engagementId));
		params.put("name", nameEdit.getText().toString().trim());
		params.put("phone_no", phoneEdit.getText().toString().trim());
		params.put("vehicle_no", vehicleEdit.getText().toString().trim());
		// The shared parameters are added after the form fields, so a shared key with the same
		// name would overwrite one of them.
		HomeUtil.addCommonParams(params);
		// Shown before the call. Both callbacks dismiss it first, so it does not outlive the
		// request even when the fragment is gone.
		DialogPopup.showLoadingDialog(getActivity(), getString(R.string.loading));
		RestClient.getApiService().updateNjbDriverDetails(params, new Callback<RegisterScreenResponse>() {
			@Override
			public void success(RegisterScreenResponse registerScreenResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				// The answer can arrive after the fragment has left its activity, and then nothing
				// else is touched.
				if (getActivity() == null) {
					return;
				}
				if (registerScreenResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					new TransactionUtils().showSubmitAudit(getActivity(), (View) getView().getParent(), engagementId);
				} else {
					// Any other flag shows the server's own message with an empty title.
					DialogPopup.showMessage(getActivity(), "", registerScreenResponse.getMessage());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				// The connection message is shown only while the fragment is still attached.
				if (getActivity() != null) {
					DialogPopup.showMessage(getActivity(), "", getString(R.string.connection_lost_message));
				}
			}
		});
	}
}
