/*
 * Shows the wallet balance and a list of recharge options. onCreate reads the balance and the
 * options JSON from the intent, parses the options with Gson and hands them to a
 * WalletTypeAdapter. The adapter's callbacks come back here: a row tap shows that option's
 * addresses in a dialog, and the recharge action reads the typed amount from the rows on screen
 * and posts it through addMoney. A successful answer redraws the balance through showBalance, and
 * every answer's message is shown.
 */
package product.clicklabs.jugnoo.driver;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.adapters.WalletTypeAdapter;
import product.clicklabs.jugnoo.driver.databinding.LayoutItemRechargeTypeBinding;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.DriverEarningsResponse;
import product.clicklabs.jugnoo.driver.stripe.model.WalletModelResponse;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The wallet balance (the "amount" extra) and the ways to recharge it (the "data" extra, JSON
 * of the recharge options). An option lists the places that take recharges; the manual option
 * takes an amount and sends it to /driver/add_money_via_stripe.
 */
public class WalletActivity extends BaseFragmentActivity {

	private TextView balanceText;
	private RecyclerView recyclerView;
	/**
	 * Parsed once in onCreate; the item-click callback reads an option from it by position.
	 */
	private ArrayList<DriverEarningsResponse.RechargeOption> rechargeOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.wallet);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.listViewItems).setVisibility(View.GONE);
		// The list's title view is reused to show the balance.
		balanceText = findViewById(R.id.textViewListTitle);
		// A missing "amount" extra shows a balance of 0.
		showBalance(getIntent().getDoubleExtra("amount", 0d));

		String data = getIntent().getStringExtra("data");
		// When there is no "data" extra, the option list is empty.
		rechargeOptions = data == null ? new ArrayList<DriverEarningsResponse.RechargeOption>()
				: new Gson().<ArrayList<DriverEarningsResponse.RechargeOption>>fromJson(data,
				new TypeToken<ArrayList<DriverEarningsResponse.RechargeOption>>() {}.getType());
		recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The options take the place of the screen's plain list, below the balance.
		((LinearLayout) findViewById(R.id.layoutList)).addView(recyclerView, 1,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		recyclerView.setAdapter(new WalletTypeAdapter(rechargeOptions, new WalletTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				showAddresses(rechargeOptions.get(position));
			}

			@Override
			public void onRechargeClick() {
				// A null or empty amount does nothing, so no request is sent.
				String amount = typedAmount();
				if (!TextUtils.isEmpty(amount)) {
					addMoney(amount);
				}
			}
		}));
	}

	private void showBalance(double balance) {
		// The currency comes from the saved "currency" preference and is empty when that
		// preference is unset.
		balanceText.setText(getString(R.string.wallet_balance) + ": "
				+ Utils.formatCurrencyValue(Prefs.with(this).getString("currency", ""), balance));
	}

	private void showAddresses(DriverEarningsResponse.RechargeOption option) {
		StringBuilder message = new StringBuilder();
		// A null address list is handled like an empty one and shows the nothing_to_show message.
		if (option.getAddresses() != null) {
			for (DriverEarningsResponse.Address address : option.getAddresses()) {
				// Each address adds its name, a newline, the address and a blank line, so two
				// addresses give name, address, blank, name, address, blank; trim then drops the
				// last blank line.
				message.append(address.getName()).append('\n').append(address.getAddress()).append("\n\n");
			}
		}
		new AlertDialog.Builder(this).setTitle(option.getName())
				.setMessage(message.length() == 0 ? getString(R.string.nothing_to_show) : message.toString().trim())
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * The amount typed in the manual-amount row, or null.
	 */
	private String typedAmount() {
		// Only the row views currently attached to the RecyclerView are scanned, and findBinding
		// returns null for views that have no data binding. The first row whose manual-amount
		// layout is visible and holds text wins.
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			LayoutItemRechargeTypeBinding binding = DataBindingUtil.findBinding(recyclerView.getChildAt(i));
			if (binding != null && binding.layoutManualAmount.getVisibility() == View.VISIBLE
					&& !TextUtils.isEmpty(binding.etAmount.getText())) {
				// Whitespace-only text passes the emptiness check above but trims to "", which
				// onRechargeClick then ignores.
				return binding.etAmount.getText().toString().trim();
			}
		}
		return null;
	}

	private void addMoney(String amount) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("amount", amount);
		HomeUtil.addCommonParams(params);
		// Both callbacks dismiss this loading dialog before doing anything else.
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().addMoneyViaStripe(params, new Callback<WalletModelResponse>() {
			@Override
			public void success(WalletModelResponse walletModelResponse, Response response) {
				DialogPopup.dismissLoadingDialog();
				// The balance is redrawn only on ACTION_COMPLETE, while the server message is
				// shown whatever the flag is.
				if (walletModelResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
					showBalance(walletModelResponse.getAvailableBalance());
				}
				DialogPopup.showMessage(WalletActivity.this, "", walletModelResponse.getMessage());
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				DialogPopup.showMessage(WalletActivity.this, "", getString(R.string.connection_lost_message));
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
