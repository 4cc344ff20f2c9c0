package product.clicklabs.jugnoo.driver;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfoInRideDetails;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryStatus;
import product.clicklabs.jugnoo.driver.dodo.fragments.DeliveryInfosListFragment;
import product.clicklabs.jugnoo.driver.dodo.fragments.DeliveryInfosListInRideFragment;
import product.clicklabs.jugnoo.driver.fragments.AddSignatureFragment;
import product.clicklabs.jugnoo.driver.fragments.SwitchCustomerFragment;
import product.clicklabs.jugnoo.driver.selfAudit.NonJugnooAuditFragment;
import product.clicklabs.jugnoo.driver.selfAudit.SelectAuditFragment;
import product.clicklabs.jugnoo.driver.selfAudit.SelfAuditCameraFragment;
import product.clicklabs.jugnoo.driver.selfAudit.SubmitAuditFragment;
import product.clicklabs.jugnoo.driver.utils.PermissionCommon;

import production.moto.driver.R;

/**
 * Each helper places one fragment into the container whose id is read from the given view, and
 * passes the fragment's class name as its tag.
 */
public class TransactionUtils {

	public void showAddSignature(FragmentActivity activity, View view) {
		activity.getSupportFragmentManager().m()
				.t(view.getId(), new AddSignatureFragment(), AddSignatureFragment.class.getName())
				.h(AddSignatureFragment.class.getName()).k();
	}

	public void showSelfAuditCamera(FragmentActivity activity, View view, int openSelfAuditCameraFor, int engagementId, int imagePosition) {
		// If the camera permission is not already granted, this does nothing and shows no prompt.
		// This method never asks for the permission.
		if (PermissionCommon.isGranted(Manifest.permission.CAMERA, activity)) {
			// If a fragment tagged with the camera fragment's class name is already present, this
			// is skipped, so a repeated call adds no second camera screen.
			if (!hasFragmentWithTag(activity, SelfAuditCameraFragment.class.getName())) {
				activity.getSupportFragmentManager().m()
						.v(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
						.t(view.getId(), new SelfAuditCameraFragment(openSelfAuditCameraFor, engagementId, imagePosition), SelfAuditCameraFragment.class.getName()).k();
			}
		}
	}

	public void showDeliveryInfosInRide(FragmentActivity activity, View view, DeliveryInfoInRideDetails deliveryInfoInRideDetails) {
		activity.getSupportFragmentManager().m()
				.t(view.getId(), new DeliveryInfosListInRideFragment(deliveryInfoInRideDetails), DeliveryInfosListInRideFragment.class.getName())
				.k();
	}

	public void showDeliveryInfosList(FragmentActivity activity, View view, int engagementId, DeliveryStatus deliveryStatus) {
		activity.getSupportFragmentManager().m()
				.t(view.getId(), new DeliveryInfosListFragment(engagementId, deliveryStatus), DeliveryInfosListFragment.class.getName())
				.h(DeliveryInfosListFragment.class.getName()).k();
	}

	public void showNonJugnooAudit(FragmentActivity activity, View view, int engagementId) {
		// Same guard as the camera screen: a second call while this audit fragment's tag is found
		// does nothing.
		if (!hasFragmentWithTag(activity, NonJugnooAuditFragment.class.getName())) {
			activity.getSupportFragmentManager().m()
					.v(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
					.t(view.getId(), new NonJugnooAuditFragment(engagementId), NonJugnooAuditFragment.class.getName()).k();
		}
	}

	public void showSelectAudit(FragmentActivity activity, View view) {
		// There is no tag check here, unlike the submit and non-audit screens. Every call builds a
		// new SelectAuditFragment.
		activity.getSupportFragmentManager().m()
				.v(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
				.t(view.getId(), new SelectAuditFragment(), SelectAuditFragment.class.getName()).k();
	}

	public void showSubmitAudit(FragmentActivity activity, View view, int engagementId) {
		if (!hasFragmentWithTag(activity, SubmitAuditFragment.class.getName())) {
			activity.getSupportFragmentManager().m()
					.v(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
					.t(view.getId(), new SubmitAuditFragment(engagementId), SubmitAuditFragment.class.getName()).k();
		}
	}

	public void showSwitchCustomer(FragmentActivity activity, View view) {
		activity.getSupportFragmentManager().m()
				.t(view.getId(), new SwitchCustomerFragment(), SwitchCustomerFragment.class.getName())
				.h(SwitchCustomerFragment.class.getName()).k();
	}

	/**
	 * True only when the lookup for this tag returns non-null. The show methods use fragment class
	 * names as tags, so callers pass a class name.
	 */
	public boolean hasFragmentWithTag(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().h0(tag) != null;
	}
}
