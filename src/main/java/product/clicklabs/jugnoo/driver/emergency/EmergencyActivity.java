package product.clicklabs.jugnoo.driver.emergency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import product.clicklabs.jugnoo.driver.emergency.adapters.ContactsListAdapter;
import product.clicklabs.jugnoo.driver.emergency.fragments.EmergencyContactOperationsFragment;
import product.clicklabs.jugnoo.driver.emergency.fragments.EmergencyModeEnabledFragment;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import production.moto.driver.R;

/**
 * Hosts the emergency screens of a ride: emergency mode (alert raised, call police or contacts,
 * disable), sending the ride status to contacts, or calling a contact. The extras give the mode,
 * the engagement and the customer.
 */
public class EmergencyActivity extends BaseFragmentActivity {

	public static final String KEY_MODE = "emergency_activity_mode";
	public static final String KEY_ENGAGEMENT_ID = "engagement_id";
	public static final String KEY_CUSTOMER_ID = "customer_id";

	public static final int MODE_EMERGENCY_ACTIVATE = 0;
	public static final int MODE_SEND_RIDE_STATUS = 1;
	public static final int MODE_CALL_CONTACTS = 2;

	/**
	 * More contacts than this make the send-ride-status screen ask before sending.
	 */
	private static final int MAX_SEND_RIDE_STATUS_CONTACTS = 5;

	private View container;

	public static Intent newIntent(Context context, int mode, String engagementId, String customerId) {
		Intent intent = new Intent(context, EmergencyActivity.class);
		intent.putExtra(KEY_MODE, mode);
		intent.putExtra(KEY_ENGAGEMENT_ID, engagementId);
		intent.putExtra(KEY_CUSTOMER_ID, customerId);
		return intent;
	}

	public static int getMaxSendRideStatusContacts() {
		return MAX_SEND_RIDE_STATUS_CONTACTS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergency);
		container = findViewById(R.id.container);
		if (savedInstanceState != null) {
			return;
		}
		String engagementId = getIntent().getStringExtra(KEY_ENGAGEMENT_ID);
		String customerId = getIntent().getStringExtra(KEY_CUSTOMER_ID);
		engagementId = engagementId == null ? "" : engagementId;
		customerId = customerId == null ? "" : customerId;
		int mode = getIntent().getIntExtra(KEY_MODE, MODE_EMERGENCY_ACTIVATE);
		if (mode == MODE_SEND_RIDE_STATUS || mode == MODE_CALL_CONTACTS) {
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), EmergencyContactOperationsFragment.Companion
							.newInstance(engagementId, mode == MODE_SEND_RIDE_STATUS
									? ContactsListAdapter.ListMode.SEND_RIDE_STATUS : ContactsListAdapter.ListMode.CALL_CONTACTS),
							EmergencyContactOperationsFragment.class.getName())
					.addToBackStack(EmergencyContactOperationsFragment.class.getName())
					.commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.add(container.getId(), EmergencyModeEnabledFragment.Companion.newInstance(customerId, engagementId),
							EmergencyModeEnabledFragment.class.getName())
					.addToBackStack(EmergencyModeEnabledFragment.class.getName())
					.commit();
		}
	}

	public View getLayoutView() {
		return container;
	}

	public View getContainer() {
		return container;
	}

	/**
	 * Closes the whole emergency screen, whatever is stacked in it.
	 */
	public void closeEmergencyScreen() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * Goes back one screen; from the first one the emergency screen closes.
	 */
	public void performBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			closeEmergencyScreen();
		}
	}

	@Override
	public void onBackPressed() {
		performBackPressed();
	}
}
