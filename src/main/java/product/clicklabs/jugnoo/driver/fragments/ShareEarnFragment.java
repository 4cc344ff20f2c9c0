package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.ReferInfo;
import product.clicklabs.jugnoo.driver.retrofit.model.ReferralsInfoResponse;
import product.clicklabs.jugnoo.driver.utils.Utils;
import product.clicklabs.jugnoo.driver.utils.UtilsKtKt;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Share and earn: the driver's referral code with a share button, and the drivers referred so far
 * from /fetch_driver_referral_info (rides taken, money earned). Highlighted, the fifth row is
 * selected and scrolled to.
 */
public class ShareEarnFragment extends BaseFragment {

	private static final String ARG_HIGHLIGHT_FIFTH = "highlight_fifth";

	private ListView listView;

	public static ShareEarnFragment newInstance(boolean highlightFifth) {
		ShareEarnFragment fragment = new ShareEarnFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_HIGHLIGHT_FIFTH, highlightFifth);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getTitle() {
		return getString(R.string.share_and_earn);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		final String referralCode = Data.userData.referralCode == null ? "" : Data.userData.referralCode;
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(getString(R.string.referral_code_format, referralCode));
		listView = rootView.findViewById(R.id.listViewItems);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Button shareButton = rootView.findViewById(R.id.buttonListAction);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setText(R.string.share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilsKtKt.shareViaChooser(requireActivity(), getString(R.string.referral_share_text, referralCode),
						getString(R.string.share_and_earn));
			}
		});
		fetchReferrals();
		return rootView;
	}

	private void fetchReferrals() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchDriverReferralInfo(params, new Callback<ReferralsInfoResponse>() {
			@Override
			public void success(ReferralsInfoResponse referralsInfoResponse, Response response) {
				if (getActivity() == null) {
					return;
				}
				ArrayList<String> rows = new ArrayList<>();
				if (referralsInfoResponse.getData() != null) {
					for (ReferInfo referInfo : referralsInfoResponse.getData()) {
						rows.add(getString(R.string.referral_row_format, referInfo.getName(), referInfo.getUserNumRides(),
								referInfo.getTotalMoney()));
					}
				}
				listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_choice, rows));
				if (getArguments() != null && getArguments().getBoolean(ARG_HIGHLIGHT_FIFTH) && rows.size() >= 5) {
					listView.setItemChecked(4, true);
					listView.setSelection(4);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (getActivity() != null) {
					Utils.showToast(getActivity(), getString(R.string.connection_lost_message));
				}
			}
		});
	}
}
