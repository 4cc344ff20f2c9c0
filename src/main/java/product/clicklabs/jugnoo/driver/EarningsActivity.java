/*
 * Hosts DriverEarningsFragment under a title bar with a back button. The fragment is added once,
 * in onCreate, only on a fresh start, because a recreated activity gets its fragments back from
 * the saved state. Both the back button and the system back key finish the activity with a
 * left-slide animation. Only the on-screen back button also logs analytics events.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.fragments.DriverEarningsFragment;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.FlurryEventLogger;

import production.moto.driver.R;

public class EarningsActivity extends BaseFragmentActivity {

	RelativeLayout rootLayout;

	View backButton;
	TextView titleText;


	public void closeScreen(){
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_earnings);

		rootLayout = (RelativeLayout) findViewById(R.id.relative);
		new ASSL(EarningsActivity.this, rootLayout, 1134, 720, false);

		backButton = findViewById(R.id.backBtn);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.earnings_caps);

		// Adding the fragment on recreation would stack a second copy on top of the one the
		// FragmentManager restores.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.rlContainer, new DriverEarningsFragment(),
							DriverEarningsFragment.class.getName())
					.addToBackStack(DriverEarningsFragment.class.getName()).commit();
		}

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the back action to both Flurry and the application's own event logger
                // before closing.
                FlurryEventLogger.event("earnings back");
                MyApplication.getInstance().logEvent("earning_back", null);
                closeScreen();
            }
        });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ASSL.releaseViews(rootLayout);
		System.gc();
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
