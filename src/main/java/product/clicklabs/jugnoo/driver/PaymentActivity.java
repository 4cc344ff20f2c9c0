/*
 * Builds the payments screen from one ViewPager of fragments supplied by PaymentFragmentAdapter,
 * with the TabLayout bound to it and the title set to the Invoices string. The back button and the
 * system back both go through onBackPressed, so each one closes with the same animation.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import product.clicklabs.jugnoo.driver.adapters.PaymentFragmentAdapter;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import production.moto.driver.R;

/**
 * The driver's payments: earnings, rides and invoices, one tab each.
 */
public class PaymentActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		((TextView) findViewById(R.id.title)).setText(R.string.Invoices);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ViewPager viewPager = findViewById(R.id.viewPager);
		// The tabs are created from this adapter's pages and page titles.
		viewPager.setAdapter(new PaymentFragmentAdapter(this, getSupportFragmentManager()));
		((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish, so the left-in/left-out animation replaces the default closing
		// transition.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
