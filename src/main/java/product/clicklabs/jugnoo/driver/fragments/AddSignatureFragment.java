/*
 * Hosts a SignaturePad with clear and save buttons. Save checks the pad, and then uploadSignature
 * writes the bitmap to a file and posts it with the driver's access token and the common params.
 * The callback decides whether the fragment pops itself, after toasting the server message, or
 * stays and shows that message in a dialog.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.DocRequirementResponse;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The driver signs on a pad; the signature is saved as a JPEG and sent to
 * /upload_signature_document. The screen closes once the server accepts it.
 */
public class AddSignatureFragment extends Fragment {

	/**
	 * Set in onCreateView; both button listeners read it.
	 */
	private SignaturePad signaturePad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_signature, container, false);
		signaturePad = rootView.findViewById(R.id.signaturePadAdd);
		rootView.findViewById(R.id.buttonClearSignature).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signaturePad.clear();
			}
		});
		rootView.findViewById(R.id.buttonSaveSignature).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An untouched or cleared pad stops here, so no file is written and no request is
				// sent.
				if (signaturePad.isEmpty()) {
					Utils.showToast(getActivity(), getString(R.string.please_sign_first));
					return;
				}
				uploadSignature(signaturePad.getSignatureBitmap());
			}
		});
		return rootView;
	}

	private void uploadSignature(Bitmap signature) {
		// The file comes from Utils.saveBitmapToFile. JPEG quality runs from 0 to 100, so 90 keeps
		// most detail while still compressing.
		File file = Utils.saveBitmapToFile(getActivity(), signature, Bitmap.CompressFormat.JPEG, 90);
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		DialogPopup.showLoadingDialog(getActivity(), getString(R.string.loading));
		RestClient.getApiService().uploadSignatureDocument(new TypedFile("image/jpeg", file), params, new Callback<DocRequirementResponse>() {
			@Override
			public void success(DocRequirementResponse docResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				// The loading dialog is dismissed before this check, so it never stays up after
				// the fragment has left its activity.
				if (getActivity() == null) {
					return;
				}
				if (docResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					Utils.showToast(getActivity(), docResponse.getMessage());
					getParentFragmentManager().popBackStack();
				} else {
					DialogPopup.showMessage(getActivity(), "", docResponse.getMessage());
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
