/*
 * Sets up the list screen and its tap handler, then requests the tickets. On success the tickets
 * are added to the field and each one becomes a "#id issue (status)" row. A tap uses the row
 * position to pick the ticket, turns it into JSON with Gson and passes it to DriverTicketDetails.
 * A failed request shows a toast and leaves the list as it was.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.TicketResponse;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The driver's support tickets from /fetch_driver_tickets; a tap opens DriverTicketDetails with
 * the ticket's JSON in "extras".
 */
public class DriverTicketsActivity extends BaseFragmentActivity {

	/**
	 * The click listener reads this by row position, so it must hold the same tickets in the same
	 * order as the rows.
	 */
	private final List<TicketResponse.TicketDatum> tickets = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.driver_home_tickets);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ListView listView = findViewById(R.id.listViewItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Gson turns the whole ticket into one JSON string under "extras". For example,
				// tapping position 0 sends the first ticket in the list.
				startActivity(new Intent(DriverTicketsActivity.this, DriverTicketDetails.class)
						.putExtra("extras", new Gson().toJson(tickets.get(position))));
			}
		});
		HashMap<String, String> params = new HashMap<>();
		// Data.userData is read without a check, so it must be set before this screen opens.
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().fetchDriverTickets(params, new Callback<TicketResponse>() {
			@Override
			public void success(TicketResponse ticketResponse, Response response) {
				ArrayList<String> rows = new ArrayList<>();
				if (ticketResponse.getTicketData() != null) {
					// addAll appends rather than replaces, and rows are then built from the whole
					// list, so rows and tickets keep the same length.
					tickets.addAll(ticketResponse.getTicketData());
				}
				for (TicketResponse.TicketDatum ticket : tickets) {
					// For example, ticket id 12 with issue "Payment" and status "Open" gives "#12
					// Payment (Open)".
					rows.add("#" + ticket.getTicketId() + " " + ticket.getIssueType() + " (" + ticket.getStatus() + ")");
				}
				listView.setAdapter(new ArrayAdapter<>(DriverTicketsActivity.this, R.layout.list_item_driver_text, rows));
				// The empty label shows only when no tickets came back.
				findViewById(R.id.textViewListEmpty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void failure(RetrofitError error) {
				Utils.showToast(DriverTicketsActivity.this, getString(R.string.connection_lost_message));
			}
		});
	}
}
