/*
 * Hosts DriverRidesFragment in the screen's container under a title bar with a back button. The
 * fragment is added only on a fresh create, because after recreation the fragment manager restores
 * the one already added and a second copy would stack on it.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import production.moto.driver.R;

/**
 * The driver's ride history (the rides list of DriverRidesFragment) under a title bar.
 */
public class DriverRideHistoryNew extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.ride_history);
		// The layout's own list is hidden because the rides come from the fragment.
		findViewById(R.id.layoutList).setVisibility(View.GONE);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new DriverRidesFragment(), DriverRidesFragment.class.getName())
					.commit();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
