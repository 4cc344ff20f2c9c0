/*
 * Shows the driver's wallet balance and a single card row, and hands navigation to the host
 * activity. The host is taken as a StripeWalletInteractor in onAttach to handle taps. When balance
 * data arrives, the host is also used as a StripeCardsStateListener and receives the fetched
 * cards. Through setCardData, the host then sets the card that the row shows and opens. The
 * balance is fetched when the view is built and again each time the fragment is unhidden.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.databinding.FragmentWalletBinding;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.stripe.StripeCardsStateListener;
import product.clicklabs.jugnoo.driver.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The driver's wallet: the available balance from /driver/fetch_wallet_balance, the saved card
 * (a tap opens it, or the add-card screen when there is none) and the way to the transactions.
 * The saved cards are handed to the host, which gives back the card to show.
 */
public class StripeWalletFragment extends Fragment {

	/**
	 * Null before onCreateView; setCardData and the fetch callback check it before touching views.
	 */
	private FragmentWalletBinding binding;
	/**
	 * Null when the host does not implement the interface, in which case the taps do nothing.
	 */
	private StripeWalletInteractor interactor;
	/**
	 * The card the row opens; null makes the row offer adding a card instead.
	 */
	private StripeCardData cardData;

	/**
	 * Implemented by the host activity to open the card detail, add-card and transaction screens.
	 */
	public interface StripeWalletInteractor {
		void openCardDetail(StripeCardData stripeCardData);

		void openAddCard();

		void openTransactions();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof StripeWalletInteractor) {
			interactor = (StripeWalletInteractor) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet, container, false);
		binding.transactionsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (interactor != null) {
					interactor.openTransactions();
				}
			}
		});
		binding.howToRechargeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (interactor == null) {
					return;
				}
				if (cardData != null) {
					interactor.openCardDetail(cardData);
				} else {
					interactor.openAddCard();
				}
			}
		});
		// Starts with no card, so the row reads as add card until the host supplies one.
		setCardData(null);
		fetchWalletBalance();
		return binding.getRoot();
	}

	/**
	 * Fetched again whenever the wallet shows again, e.g. after a card was added.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			fetchWalletBalance();
		}
	}

	/**
	 * Keeps the card even before the view exists; the row text changes only once binding is set.
	 */
	public void setCardData(StripeCardData stripeCardData) {
		cardData = stripeCardData;
		if (binding == null) {
			return;
		}
		if (stripeCardData != null) {
			binding.howToRechargeText.setText(getString(R.string.card_row_format, stripeCardData.getBrand(), stripeCardData.getLast4()));
		} else {
			binding.howToRechargeText.setText(R.string.add_card);
		}
	}

	private void fetchWalletBalance() {
		// With no logged-in driver there is no token, so nothing is fetched.
		if (Data.userData == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchWalletBalance(params, new Callback<WalletModelResponse>() {
			@Override
			public void success(WalletModelResponse walletModelResponse, Response response) {
				// A response that arrives after the fragment has lost its activity, or before any
				// view exists, is ignored.
				if (getActivity() == null || binding == null) {
					return;
				}
				binding.balanceView.setText(Utils.formatCurrencyValue(walletModelResponse.getCurrency(),
						walletModelResponse.getAvailableBalance()));
				if (getActivity() instanceof StripeCardsStateListener) {
					// The cards go out as a new list, or as null when the response carries none.
					ArrayList<StripeCardData> cards = walletModelResponse.getStripeCards() == null ? null
							: new ArrayList<>(walletModelResponse.getStripeCards());
					((StripeCardsStateListener) getActivity()).onCards(cards);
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
