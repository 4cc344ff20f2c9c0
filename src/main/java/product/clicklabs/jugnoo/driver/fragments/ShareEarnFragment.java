package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.ReferalsFragment;
import product.clicklabs.jugnoo.driver.utils.UtilsKtKt;
import production.moto.driver.R;

/**
 * Share and earn: the driver's referral code with a share button (WhatsApp where it is installed),
 * and the drivers referred so far, pending and completed, through ReferalsFragment.
 */
public class ShareEarnFragment extends BaseFragment {

	/**
	 * highlightFifth has nothing to mark: the referrals are ReferalsFragment's tabs.
	 */
	public static ShareEarnFragment newInstance(boolean highlightFifth) {
		return new ShareEarnFragment();
	}

	@Override
	public String getTitle() {
		return getString(R.string.share_and_earn);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_share_earn, container, false);
		final String referralCode = Data.userData.referralCode == null ? "" : Data.userData.referralCode;
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(getString(R.string.referral_code_format, referralCode));
		Button shareButton = rootView.findViewById(R.id.buttonListAction);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setText(R.string.share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilsKtKt.shareViaWhatsApp(requireActivity(), getString(R.string.referral_share_text, referralCode),
						getString(R.string.share_and_earn));
			}
		});
		getChildFragmentManager().beginTransaction().replace(R.id.layoutReferrals, new ReferalsFragment()).commit();
		return rootView;
	}
}
