package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import product.clicklabs.jugnoo.driver.adapters.NotificationFragmentAdapter;
import product.clicklabs.jugnoo.driver.adapters.RateCardFragmentAdapter;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import production.moto.driver.R;

/**
 * A screen of tabs from the home menu: the notification inbox (messages, and tips where the server
 * turned them on), or, with KEY_RATE_CARD, the ride rate card with its packages and the delivery
 * rate card.
 */
public class DriverTabsActivity extends BaseFragmentActivity {

	public static final String KEY_RATE_CARD = "rate_card";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		boolean rateCard = getIntent().getBooleanExtra(KEY_RATE_CARD, false);
		((TextView) findViewById(R.id.title)).setText(rateCard ? R.string.driver_home_rates : R.string.notifications_text);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager viewPager = findViewById(R.id.viewPager);
		viewPager.setAdapter(rateCard ? new RateCardFragmentAdapter(this, getSupportFragmentManager(), false)
				: new NotificationFragmentAdapter(this, getSupportFragmentManager()));
		((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
	}
}
