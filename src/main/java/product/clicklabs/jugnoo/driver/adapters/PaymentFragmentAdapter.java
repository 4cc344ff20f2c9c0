/*
 * Pager for the payments screen with three fixed tabs: earnings, rides and invoices. getItem and
 * getPageTitle use the same position order, so each title lines up with its fragment.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import product.clicklabs.jugnoo.driver.DriverRidesFragment;
import product.clicklabs.jugnoo.driver.fragments.EarningsFragment;
import product.clicklabs.jugnoo.driver.fragments.InvoiceHistoryFragment;

import production.moto.driver.R;

public class PaymentFragmentAdapter extends FragmentPagerAdapter {
    Context context;

    public PaymentFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // Any position other than 0–2 gives null; getCount keeps the pager inside that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new EarningsFragment();
                break;
            case 1:
                fragment = new DriverRidesFragment();
                break;
            case 2:
                fragment = new InvoiceHistoryFragment();
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from string resources, so they follow the device language.
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.Earnings);
            case 1:
                return context.getResources().getString(R.string.Transactions);
            case 2:
                return context.getResources().getString(R.string.Invoices);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at three; adding a tab means adding a case in both getItem and getPageTitle.
        return 3;
    }

}
