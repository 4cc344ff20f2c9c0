/*
 * Lists the driver's saved addresses. onCreate sends a tap to toggleDestination with the chosen
 * address and the action button to toggleDestination(null). A long press passes the address to
 * HomeUtil.saveAddress with true. updateSavedAddresses then fills the list from Data.userData.
 * toggleDestination sends its request under a loading dialog. On ACTION_COMPLETE it shows the
 * server's message and closes the screen once that message is dismissed; on any other answer the
 * screen stays open.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.SearchResultNew;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Destination rides: the driver's saved addresses; a tap sets one as the destination
 * (/toggle_driver_destination), a long press deletes it, and the button turns destination rides
 * off.
 */
public class DestinationRideActivity extends BaseFragmentActivity {

	private ListView listView;
	private TextView emptyText;
	/**
	 * Rebuilt together with the adapter rows in updateSavedAddresses, so a clicked list position
	 * indexes straight into this list.
	 */
	private final ArrayList<SearchResultNew> addresses = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_screen);
		((TextView) findViewById(R.id.title)).setText(R.string.destination);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.textViewListTitle)).setText(R.string.saved_addresses);
		emptyText = findViewById(R.id.textViewListEmpty);
		listView = findViewById(R.id.listViewItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggleDestination(addresses.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no ordinary item click follows it.
				HomeUtil.saveAddress(DestinationRideActivity.this, addresses.get(position), true);
				return true;
			}
		});
		Button stopButton = findViewById(R.id.buttonListAction);
		stopButton.setVisibility(View.VISIBLE);
		stopButton.setText(R.string.stop_destination_ride);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDestination(null);
			}
		});
		updateSavedAddresses();
	}

	/**
	 * Shows the saved addresses held in the user data; HomeUtil.saveAddress calls it after a save
	 * or delete.
	 */
	public void updateSavedAddresses() {
		// Cleared first because this runs again after each save or delete; otherwise entries would
		// repeat.
		addresses.clear();
		ArrayList<String> rows = new ArrayList<>();
		// With no user data or no saved results, both lists stay empty and the empty text is
		// shown.
		if (Data.userData != null && Data.userData.getSearchResults() != null) {
			for (SearchResultNew searchResult : Data.userData.getSearchResults()) {
				addresses.add(searchResult);
				// Each row shows the address type on its first line and the address on the second.
				rows.add(searchResult.getType() + "\n" + searchResult.getAddress());
			}
		}
		listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_driver_text, rows));
		emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A destination turns destination rides on towards it; null turns them off.
	 */
	private void toggleDestination(SearchResultNew destination) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		// "1" sends the address and its coordinates with it. "0" sends only the toggle, so no
		// address fields go out when turning off.
		params.put("toggle", destination == null ? "0" : "1");
		if (destination != null) {
			params.put("address", destination.getAddress());
			params.put("latitude", String.valueOf(destination.getLatitude()));
			params.put("longitude", String.valueOf(destination.getLongitude()));
		}
		HomeUtil.addCommonParams(params);
		// Each callback branch dismisses this dialog before showing anything else.
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().toggleDriverDestination(params, new Callback<Object>() {
			@Override
			public void success(Object o, Response response) {
				DialogPopup.dismissLoadingDialog();
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// Only ACTION_COMPLETE counts as done. Any other flag shows the server's
					// message and leaves the list open for another choice.
					if (jObj.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
						DialogPopup.showMessageWithListener(DestinationRideActivity.this, "", JSONParser.getServerMessage(jObj),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The screen closes only when the driver acts on the
										// message, not as soon as the answer arrives.
										finish();
									}
								});
					} else {
						DialogPopup.showMessage(DestinationRideActivity.this, "", JSONParser.getServerMessage(jObj));
					}
				} catch (Exception e) {
					// A body that cannot be parsed shows nothing more; the loading dialog is
					// already gone.
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissLoadingDialog();
				// On a network failure the screen stays open, so the driver can tap again.
				DialogPopup.showMessage(DestinationRideActivity.this, "", getString(R.string.connection_lost_message));
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
