/*
 * Swaps fragments into an activity's container view, using the view's id as the container and each
 * fragment's class name as its tag. Each show method builds one fragment, replaces whatever fills
 * that container and commits with commitAllowingStateLoss, so a call made after the activity saved
 * its state does not throw, but the change can be lost on restore. Only the signature, delivery
 * list and switch-customer screens go on the back stack. The duplicate guards rely on
 * hasFragmentWithTag, which works because every fragment here is added under its class-name tag.
 */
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

public class TransactionUtils {

	/**
	 * The transaction is pushed onto the back stack under the class name, so pressing Back pops it
	 * and brings back the fragment it replaced.
	 */
	public void showAddSignature(FragmentActivity activity, View view) {
		activity.getSupportFragmentManager().beginTransaction()
				.replace(view.getId(), new AddSignatureFragment(), AddSignatureFragment.class.getName())
				.addToBackStack(AddSignatureFragment.class.getName()).commitAllowingStateLoss();
	}

	/**
	 * Does nothing at all unless the CAMERA permission is already granted; it neither asks for it
	 * nor reports the refusal. When permitted, a call while a camera fragment is still registered
	 * under its tag is ignored. The three ints go straight into the fragment's constructor, and
	 * the screen slides in from the right without a back-stack entry.
	 */
	public void showSelfAuditCamera(FragmentActivity activity, View view, int openSelfAuditCameraFor, int engagementId, int imagePosition) {
		if (PermissionCommon.isGranted(Manifest.permission.CAMERA, activity)) {
			if (!hasFragmentWithTag(activity, SelfAuditCameraFragment.class.getName())) {
				activity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
						.replace(view.getId(), new SelfAuditCameraFragment(openSelfAuditCameraFor, engagementId, imagePosition), SelfAuditCameraFragment.class.getName()).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * No back-stack entry, so Back does not return to whatever this replaced in the container.
	 */
	public void showDeliveryInfosInRide(FragmentActivity activity, View view, DeliveryInfoInRideDetails deliveryInfoInRideDetails) {
		activity.getSupportFragmentManager().beginTransaction()
				.replace(view.getId(), new DeliveryInfosListInRideFragment(deliveryInfoInRideDetails), DeliveryInfosListInRideFragment.class.getName())
				.commitAllowingStateLoss();
	}

	public void showDeliveryInfosList(FragmentActivity activity, View view, int engagementId, DeliveryStatus deliveryStatus) {
		activity.getSupportFragmentManager().beginTransaction()
				.replace(view.getId(), new DeliveryInfosListFragment(engagementId, deliveryStatus), DeliveryInfosListFragment.class.getName())
				.addToBackStack(DeliveryInfosListFragment.class.getName()).commitAllowingStateLoss();
	}

	/**
	 * Skipped if a fragment with this class's tag already exists, so repeated taps add no second
	 * copy.
	 */
	public void showNonJugnooAudit(FragmentActivity activity, View view, int engagementId) {
		if (!hasFragmentWithTag(activity, NonJugnooAuditFragment.class.getName())) {
			activity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
					.replace(view.getId(), new NonJugnooAuditFragment(engagementId), NonJugnooAuditFragment.class.getName()).commitAllowingStateLoss();
		}
	}

	/**
	 * Unlike the submit and camera screens, this one has no duplicate guard, so each call replaces
	 * the container again.
	 */
	public void showSelectAudit(FragmentActivity activity, View view) {
		activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
				.replace(view.getId(), new SelectAuditFragment(), SelectAuditFragment.class.getName()).commitAllowingStateLoss();
	}

	public void showSubmitAudit(FragmentActivity activity, View view, int engagementId) {
		if (!hasFragmentWithTag(activity, SubmitAuditFragment.class.getName())) {
			activity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
					.replace(view.getId(), new SubmitAuditFragment(engagementId), SubmitAuditFragment.class.getName()).commitAllowingStateLoss();
		}
	}

	public void showSwitchCustomer(FragmentActivity activity, View view) {
		activity.getSupportFragmentManager().beginTransaction()
				.replace(view.getId(), new SwitchCustomerFragment(), SwitchCustomerFragment.class.getName())
				.addToBackStack(SwitchCustomerFragment.class.getName()).commitAllowingStateLoss();
	}

	/**
	 * findFragmentByTag looks at fragments added to this manager and then at those held in
	 * back-stack entries, so a fragment kept only by the back stack still counts as present.
	 */
	public boolean hasFragmentWithTag(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
	}
}
