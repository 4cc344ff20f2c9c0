/*
 * Shows the driver's transactions page by page from one of two endpoints, chosen by the wallet
 * flag passed to newInstance. True uses getTransactionHistory; false, or no arguments, uses
 * fetchDriverWalletHistory. onCreateView requests the first page with offset 0, and the adapter's
 * show-more callback requests the next one from the number of transactions already held. Each
 * response is appended to the shared transactions list, which is cleared first only for offset 0.
 * The whole list is then handed to the adapter with the server's total count.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.adapters.WalletTransAadapter;
import product.clicklabs.jugnoo.driver.databinding.FragmentWalletTransactionBinding;
import product.clicklabs.jugnoo.driver.datastructure.WalletTransactionResponse;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The driver's transactions, a page at a time ("show more" loads the next one): the wallet's
 * from /get_transaction_history, else the credit history's from /driver/credit_history.
 */
public class WalletTransactionFragment extends Fragment {

	private static final String ARG_WALLET = "wallet";

	private FragmentWalletTransactionBinding binding;
	private WalletTransAadapter adapter;
	/**
	 * All transactions loaded so far, in page order; its size is the offset of the next page.
	 */
	private final ArrayList<WalletTransactionResponse.Transactions> transactions = new ArrayList<>();

	public static WalletTransactionFragment newInstance(boolean wallet) {
		WalletTransactionFragment fragment = new WalletTransactionFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_WALLET, wallet);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet_transaction, container, false);
		adapter = new WalletTransAadapter(getActivity(), new WalletTransAadapter.ShowMore() {
			@Override
			public void onShowMore() {
				// E.g. with 10 held, the request sends start_from=10 and the page that comes back
				// is appended.
				fetchTransactions(transactions.size());
			}
		});
		binding.transactionList.setLayoutManager(new LinearLayoutManager(getActivity()));
		binding.transactionList.setAdapter(adapter);
		fetchTransactions(0);
		return binding.getRoot();
	}

	private void fetchTransactions(final int startFrom) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("start_from", String.valueOf(startFrom));
		HomeUtil.addCommonParams(params);
		Callback<WalletTransactionResponse> callback = new Callback<WalletTransactionResponse>() {
			@Override
			public void success(WalletTransactionResponse transactionResponse, Response response) {
				if (getActivity() == null) {
					return;
				}
				// Only a request from offset 0 starts over; later pages add to what is already
				// held.
				if (startFrom == 0) {
					transactions.clear();
				}
				if (transactionResponse.getTransactions() != null) {
					transactions.addAll(transactionResponse.getTransactions());
				}
				// The adapter gets the whole accumulated list, not just this page, along with the
				// count the server reports.
				adapter.setTransactions(transactionResponse.getTransactionCount(), transactions);
				binding.noItemsText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void failure(RetrofitError error) {
				if (getActivity() != null) {
					Utils.showToast(getActivity(), getString(R.string.connection_lost_message));
				}
			}
		};
		// Missing arguments count as false, so the credit history endpoint is used.
		if (getArguments() != null && getArguments().getBoolean(ARG_WALLET)) {
			RestClient.getApiService().getTransactionHistory(params, callback);
		} else {
			RestClient.getApiService().fetchDriverWalletHistory(params, callback);
		}
	}
}
