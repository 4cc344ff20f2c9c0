package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for runtime permissions from an activity or a fragment and reports the answer to a
 * {@link PermissionListener}.
 */
public class PermissionCommon {

	private Activity activity;
	private Fragment fragment;
	private PermissionListener permissionListener;

	public PermissionCommon(Activity activity) {
		this.activity = activity;
	}

	public PermissionCommon(Fragment fragment) {
		this.fragment = fragment;
	}

	public PermissionCommon setPermissionListener(PermissionListener permissionListener) {
		this.permissionListener = permissionListener;
		return this;
	}

	public PermissionCommon setCallback(PermissionListener permissionListener) {
		return setPermissionListener(permissionListener);
	}

	private Activity getActivity() {
		return activity != null ? activity : fragment.requireActivity();
	}

	/**
	 * Reports granted at once when every permission is held, else asks for the missing ones.
	 */
	public void requestPermission(int requestCode, String... permissions) {
		boolean allGranted = true;
		for (String permission : permissions) {
			allGranted = allGranted && isPermissionGranted(permission, getActivity());
		}
		if (allGranted) {
			if (permissionListener != null) {
				permissionListener.permissionGranted(requestCode);
			}
		} else if (fragment != null) {
			fragment.requestPermissions(permissions, requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}
	}

	/**
	 * The attempt count is not used for the request itself.
	 */
	public void requestPermission(int requestCode, int attempts, String... permissions) {
		requestPermission(requestCode, permissions);
	}

	public void requestSinglePermission(int requestCode, String permission) {
		requestPermission(requestCode, permission);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (permissionListener == null) {
			return;
		}
		if (grantResults == null || grantResults.length == 0) {
			permissionListener.onPermissionCancelled();
			return;
		}
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
				if (!permissionListener.permissionDenied(requestCode, neverAsk)) {
					permissionListener.onPermissionDismissed();
				}
				return;
			}
		}
		permissionListener.permissionGranted(requestCode);
	}

	public static boolean isPermissionGranted(String permission, Context context) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isGranted(String permission, Activity activity) {
		return isPermissionGranted(permission, activity);
	}

	/**
	 * Opens this app's page in the system settings, where the user can grant the permission.
	 */
	public static void openSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}

	public interface PermissionListener {
		void permissionGranted(int requestCode);

		/**
		 * Returns true when the denial was handled; the default hands it to onPermissionDenied.
		 */
		default boolean permissionDenied(int requestCode, boolean neverAsk) {
			return onPermissionDenied(requestCode, neverAsk);
		}

		default boolean onPermissionDenied(int requestCode, boolean neverAsk) {
			return false;
		}

		default void onPermissionCancelled() {
		}

		default void onPermissionDismissed() {
		}
	}
}
