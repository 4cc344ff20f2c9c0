/*
 * Builds the rate-card pager from the shared Data.userData, reading it again on each count, item
 * and title request rather than caching it. prepareFragment sets the first tab's fragment, title
 * and isRideTab together; getCount uses isRideTab to add a second tab, and getItem returns a fixed
 * delivery card at position 1.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.DriverRateCard;
import product.clicklabs.jugnoo.driver.FragmentDeliveryRateCard;
import product.clicklabs.jugnoo.driver.datastructure.UserData;

import production.moto.driver.R;

/**
 * Pager of the ride card, with the delivery card as a second tab where it applies; fragment and
 * title are chosen from Data.userData.
 */
public class RateCardFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Set by prepareFragment or getItem and returned by getItem.
     */
    Fragment currentFragment = null;
    Boolean isRideTab = false;
    Context context;
    String title;
    /**
     * Passed on to DriverRateCard.newInstance each time a ride card is built.
     */
    private boolean rateCardType;

    public RateCardFragmentAdapter(Context context, FragmentManager fm, boolean rateCardType) {
        super(fm);
        this.context = context;
        this.rateCardType = rateCardType;
    }

    public void prepareFragment() {
        UserData userData = Data.userData;
        // Both checks must be 1 to get the two-tab layout; when userData is null, the else branch
        // below gives a single ride tab.
        if (userData != null && 1 == userData.cityId && 1 == userData.getVehicleYear()){
            currentFragment = DriverRateCard.newInstance(rateCardType);
            title = context.getResources().getString(R.string.Ride);
            isRideTab = true;
        } else if (Data.userData != null &&  1 == Data.userData.getVehicleYear()) {
            currentFragment = new FragmentDeliveryRateCard();
            title = context.getResources().getString(R.string.delivery);
            isRideTab = false;
        } else {
            currentFragment = DriverRateCard.newInstance(rateCardType);
            title = context.getResources().getString(R.string.Ride);
            isRideTab = false;
        }
    }

    @Override
    public int getCount() {
        if (Data.userData != null) {
            // Rerunning prepareFragment here keeps the tab count in step with any change to
            // Data.userData; with no user data the pager is empty.
            prepareFragment();
            // The ride tab is followed by the delivery tab (position 1).
            return isRideTab ? 2 : 1;
        } else {
            return 0;
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Rebuilds the first-tab fragment from the current user data, so each call returns
                // a new instance.
                prepareFragment();
                break;
            case 1:
                currentFragment = new FragmentDeliveryRateCard();
                break;
        }
        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String deliveryTitle = context.getResources().getString(R.string.delivery);
        switch (position) {
            case 0:
                // Refreshes the title field before returning it; this also builds a new
                // currentFragment, which getItem will replace on its next call.
                prepareFragment();
                return title;
            case 1:
                return deliveryTitle;
        }
        return null;
    }

}
