/*
 * Launches the camera when its view is first created and uploads the returned bitmap for one
 * engagement and image position. It then returns to the list screen that opened it. The three
 * values travel in the arguments bundle and are read back in onCreate, so they survive recreation.
 * The camera result drives the rest of the flow: no picture goes straight back, while a picture is
 * saved as a JPEG and uploaded. Either outcome of the upload also goes back.
 */
package product.clicklabs.jugnoo.driver.selfAudit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.TransactionUtils;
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
 * Takes one audit photo with the camera and sends it to /update_audit_image (engagement_id,
 * image_position), then goes back to the screen it was opened for.
 */
@SuppressLint("ValidFragment")
public class SelfAuditCameraFragment extends Fragment {

	/**
	 * Values of openSelfAuditCameraFor. goBack opens the non-company form only for
	 * OPEN_FOR_NON_JUGNOO_AUDIT and opens the photo list for any other value.
	 */
	public static final int OPEN_FOR_SUBMIT_AUDIT = 0;
	public static final int OPEN_FOR_NON_JUGNOO_AUDIT = 1;

	private int openSelfAuditCameraFor;
	private int engagementId;
	private int imagePosition;

	/**
	 * Registered as a field initializer so it exists before the fragment is created, as the
	 * activity result API requires. TakePicturePreview returns a small Bitmap, or null when the
	 * driver cancels.
	 */
	private final ActivityResultLauncher<Void> takePicture = registerForActivityResult(
			new ActivityResultContracts.TakePicturePreview(), new ActivityResultCallback<Bitmap>() {
				@Override
				public void onActivityResult(Bitmap bitmap) {
					if (bitmap == null) {
						goBack();
					} else {
						uploadImage(bitmap);
					}
				}
			});

	/**
	 * Used when the system recreates the fragment; the values then come back from the saved
	 * arguments.
	 */
	public SelfAuditCameraFragment() {
	}

	/**
	 * Stores the values in the arguments instead of fields so they are restored after recreation;
	 * onCreate reads them back.
	 */
	public SelfAuditCameraFragment(int openSelfAuditCameraFor, int engagementId, int imagePosition) {
		Bundle arguments = new Bundle();
		arguments.putInt("open_for", openSelfAuditCameraFor);
		arguments.putInt("engagement_id", engagementId);
		arguments.putInt("image_position", imagePosition);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt returns 0 for a missing key, and 0 for open_for equals OPEN_FOR_SUBMIT_AUDIT.
		openSelfAuditCameraFor = getArguments().getInt("open_for");
		engagementId = getArguments().getInt("engagement_id");
		imagePosition = getArguments().getInt("image_position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.audit_photos);
		// Launched only on first creation, so a restored fragment does not open the camera a
		// second time.
		if (savedInstanceState == null) {
			takePicture.launch(null);
		}
		return rootView;
	}

	private void uploadImage(Bitmap bitmap) {
		// Written to a file at JPEG quality 90 so it can be sent as a typed file part.
		File file = Utils.saveBitmapToFile(getActivity(), bitmap, Bitmap.CompressFormat.JPEG, 90);
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(engagementId));
		params.put("image_position", String.valueOf(imagePosition));
		HomeUtil.addCommonParams(params);
		// Both callbacks dismiss this dialog before their activity check, so it closes even when
		// the fragment has gone.
		DialogPopup.showLoadingDialog(getActivity(), getString(R.string.loading));
		RestClient.getApiService().uploadAuditImageFile(new TypedFile("image/jpeg", file), params, new Callback<DocRequirementResponse>() {
			@Override
			public void success(DocRequirementResponse docResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				if (getActivity() != null) {
					Utils.showToast(getActivity(), docResponse.getMessage());
					// Goes back whatever the response says, so the driver returns to the list
					// after every answer.
					goBack();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				if (getActivity() != null) {
					DialogPopup.showMessage(getActivity(), "", getString(R.string.connection_lost_message));
					goBack();
				}
			}
		});
	}

	private void goBack() {
		// Without a view there is no parent to place the next screen in, and without an activity
		// the transaction cannot run.
		if (getActivity() == null || getView() == null) {
			return;
		}
		// The next screen takes the same parent view that this fragment's view sits in.
		View container = (View) getView().getParent();
		if (openSelfAuditCameraFor == OPEN_FOR_NON_JUGNOO_AUDIT) {
			new TransactionUtils().showNonJugnooAudit(getActivity(), container, engagementId);
		} else {
			new TransactionUtils().showSubmitAudit(getActivity(), container, engagementId);
		}
	}
}
