/*
 * Shows one BidRequestFragment per engagement whose status is REQUESTED. The pages come from a
 * copy of Data's list that is refreshed only by updateRequests.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.driver.fragments.BidRequestFragment;

/**
 * One page per ride request (engagement in REQUESTED status).
 */
public class RequestPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Changes to Data do not appear here until updateRequests replaces this list.
	 */
	public ArrayList<CustomerInfo> requestList = new ArrayList<>();

	public RequestPagerAdapter(FragmentManager fragmentManager, Context context) {
		// Only the page on screen is resumed; the neighbouring pages are created but held at the
		// started state.
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	/**
	 * Reads the requests again from Data and redraws the pages.
	 */
	public void updateRequests() {
		requestList = new ArrayList<>(Data.getCustomerInfosByStatus(EngagementStatus.REQUESTED.getOrdinal()));
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Each fragment is given only the engagement id.
		return BidRequestFragment.newInstance(requestList.get(position).getEngagementId());
	}

	@Override
	public int getCount() {
		return requestList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page. For example, if
		// one of three requests is accepted, the remaining two pages are recreated instead of
		// keeping a stale fragment.
		return POSITION_NONE;
	}
}
