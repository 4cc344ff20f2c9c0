/*
 * Lists the driver's invoices. onCreateView inflates the generic list layout, wires the item
 * clicks and starts one request. The success callback rebuilds the invoice list and the text rows
 * in the same loop, so a row's position is also its invoice's index. A tap opens
 * InvoiceDetailsActivity with that invoice's id as an int extra. Responses that arrive after the
 * fragment has lost its activity are dropped, and a failed request only shows a toast.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.InvoiceDetailsActivity;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.InvoiceHistoryResponse;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Invoices tab of the payments screen: the driver's invoices from
 * /get_all_invoices_for_driver; a tap opens the invoice's details.
 */
public class InvoiceHistoryFragment extends Fragment {

	private ListView listView;
	private TextView emptyText;
	/**
	 * Runs parallel to the adapter's rows: index i holds the invoice shown at row i, which the
	 * click handler relies on.
	 */
	private final List<InvoiceHistoryResponse.Datum> invoices = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.Invoices);
		listView = rootView.findViewById(R.id.listViewItems);
		emptyText = rootView.findViewById(R.id.textViewListEmpty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), InvoiceDetailsActivity.class);
				// The position indexes invoices directly because rows and invoices are filled in
				// the same order; the id is turned into an int for the extra.
				intent.putExtra("invoice_id", invoices.get(position).getInvoiceId().intValue());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		fetchInvoices();
		return rootView;
	}

	private void fetchInvoices() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().getAllInvoicesForDriver(params, new Callback<InvoiceHistoryResponse>() {
			@Override
			public void success(InvoiceHistoryResponse invoiceHistoryResponse, Response response) {
				// The response can arrive after the driver has left the screen; without an
				// activity, getString and the new adapter cannot be used, so the result is
				// discarded.
				if (getActivity() == null) {
					return;
				}
				// Cleared before refilling, so a repeated fetch replaces the list instead of
				// appending to it and stays aligned with the new rows.
				invoices.clear();
				ArrayList<String> rows = new ArrayList<>();
				if (invoiceHistoryResponse.getData() != null) {
					for (InvoiceHistoryResponse.Datum invoice : invoiceHistoryResponse.getData()) {
						invoices.add(invoice);
						// Each row is one formatted string: the id, the from and to dates, the
						// status, and the amount formatted with that invoice's currency unit.
						rows.add(getString(R.string.invoice_row_format, invoice.getInvoiceId(), invoice.getFromDate(),
								invoice.getToDate(), invoice.getInvoiceStatus(),
								Utils.formatCurrencyValue(invoice.getCurrencyUnit(), invoice.getAmountToBePaid())));
					}
				}
				// A new adapter replaces whatever was shown before; a null data list gives zero
				// rows, so the empty text is shown.
				listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
				emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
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
