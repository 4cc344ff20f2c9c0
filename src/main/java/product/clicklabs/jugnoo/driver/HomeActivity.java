/*
 * Runs the driver's home screen on state shared through static fields. onCreate builds a menu
 * whose header holds the server's info tiles and the ride card. It also makes this instance the
 * app-wide interrupt handler, handles the launch intent and starts location tracking. The card
 * follows Data.getEngagementState().getCurrentEngagement(): updateRideCard reads it again on
 * resume, after back-stack changes and after a ride ends or is cleared, and also sets the
 * database's metering state. The end button hands the current ride and location to
 * EndRidePathCorrector on a new thread. The tutorial state lives in Prefs behind the static
 * helpers, and the interrupt callbacks that would touch a map do nothing.
 */
package product.clicklabs.jugnoo.driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.driver.acceptpoints.AcceptLatLngCoroutine;
import product.clicklabs.jugnoo.driver.adapters.RideInfoTilesAdapter;
import product.clicklabs.jugnoo.driver.adapters.RingtoneModel;
import product.clicklabs.jugnoo.driver.adapters.RingtoneSelectionAdapter;
import product.clicklabs.jugnoo.driver.apis.ApiEmergencyDisable;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.datastructure.CurrentPathItem;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.CustomerRideDataGlobal;
import product.clicklabs.jugnoo.driver.datastructure.EndStopResponse;
import product.clicklabs.jugnoo.driver.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfo;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryStatus;
import product.clicklabs.jugnoo.driver.dodo.fragments.DeliveryInfosListFragment;
import product.clicklabs.jugnoo.driver.emergency.EmergencyActivity;
import product.clicklabs.jugnoo.driver.emergency.EmergencyDialog;
import product.clicklabs.jugnoo.driver.emergency.EmergencyDisableDialog;
import product.clicklabs.jugnoo.driver.fragments.CustomerSignatureFragment;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.InfoTileResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.Tile;
import product.clicklabs.jugnoo.driver.room.model.AcceptLatLng;
import product.clicklabs.jugnoo.driver.stripe.wallet.StripeCardsActivity;
import product.clicklabs.jugnoo.driver.tutorial.TourResponseModel;
import product.clicklabs.jugnoo.driver.ui.DriverSplashActivity;
import product.clicklabs.jugnoo.driver.ui.LogoutCallback;
import product.clicklabs.jugnoo.driver.ui.ManualRideActivity;
import product.clicklabs.jugnoo.driver.ui.api.APICommonCallback;
import product.clicklabs.jugnoo.driver.ui.api.ApiCommon;
import product.clicklabs.jugnoo.driver.ui.api.ApiName;
import product.clicklabs.jugnoo.driver.utils.AGPSRefresh;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.MapUtils;
import product.clicklabs.jugnoo.driver.utils.PermissionCommon;
import product.clicklabs.jugnoo.driver.utils.Prefs;
import product.clicklabs.jugnoo.driver.utils.Utils;
import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The driver app's home: the server's info tiles, a menu that opens each driver screen, and the
 * card of the ride in progress (toll, deliveries, emergency, end ride). The other screens reach it
 * through its static members.
 */
public class HomeActivity extends BaseFragmentActivity implements AppInterruptHandler, CustomerSignatureFragment.Callback {

	/** Extra of a manual engagement push: the engagement the home acknowledges to the server. */
	public static final String KEY_MANUAL_ENGAGEMENT_ID = "manual_engagement_id";

	/**
	 * Set in onCreate and again in onResume. onDestroy clears it only while it still points at
	 * this instance, so an older home that is destroyed late does not clear a newer one.
	 */
	public static Activity activity;
	/**
	 * Set only in onCreate and cleared under the same check as activity.
	 */
	public static HomeActivity instance;
	/** The home while it is open: it handles the other screens' interrupts; null while none is. */
	public static AppInterruptHandler appInterruptHandler;
	/**
	 * Passed to EmergencyDialog.showDialog. The disable callback below sets it back to 0 once the
	 * server confirms.
	 */
	public static int emergencyModeEnabled = 0;
	/**
	 * Static, so it outlives the activity. updateLocationPair sets it on each fix, onResume seeds
	 * it from the database while it is null, and the accept point and the end ride read it.
	 */
	public static Location myLocation;

	/** The tutorial ride the server started, null when none runs. */
	public TourResponseModel tourResponse;

	/**
	 * Changed through setDeliveryPosition, which also refreshes the listed deliveries.
	 */
	private int currentDeliveryPosition = 0;
	/** Each shown ride's accept time (its AcceptLatLng's timeStamp, kept through a reopen). */
	private final HashMap<Integer, Long> acceptTimes = new HashMap<>();
	/**
	 * Starts at 0 and is what getWaitTime returns for any ride; endRide sends it divided by 1000.
	 */
	private long waitTime = 0;
	/**
	 * Must be set before acknowledgeManualEngagement runs, because that method reads the field
	 * rather than a parameter; handleIntent keeps that order.
	 */
	private String manualEngagementId;

	/**
	 * Found in the menu's header view, so they exist only after onCreate has inflated it.
	 */
	private LinearLayout rideCard;
	private TextView rideText, rideCustomerText, tollText;
	private Button tollButton, endRideButton, emergencyButton, switchCustomerButton;
	private LinearLayout tiles;

	/**
	 * Parallel lists: index i of one belongs to index i of the other. A null intent marks an item
	 * the click listener handles by its label, or else as logout.
	 */
	private final ArrayList<Integer> menuLabels = new ArrayList<>();
	private final ArrayList<Intent> menuIntents = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_home);
		// Setting these before handleIntent lets a push's posted runnable and the other screens
		// reach this home at once.
		activity = this;
		instance = this;
		appInterruptHandler = this;

		TextView title = (TextView) findViewById(R.id.driverHomeTitle);
		// With no signed-in driver, the greeting gets an empty name instead of failing.
		title.setText(getString(R.string.driver_home_hello, Data.userData == null ? "" : Data.userData.name));

		// the ride card and the tiles scroll with the menu, as the head of its list
		ListView menu = (ListView) findViewById(R.id.driverHomeMenu);
		View head = getLayoutInflater().inflate(R.layout.item_driver_home_head, menu, false);
		// The header is added as not selectable, so taps on it are not passed to the item
		// listener, but it still counts in the list's positions.
		menu.addHeaderView(head, null, false);
		tiles = (LinearLayout) head.findViewById(R.id.driverHomeTiles);
		rideCard = (LinearLayout) head.findViewById(R.id.driverHomeRideCard);
		rideText = (TextView) head.findViewById(R.id.driverHomeRideText);
		rideCustomerText = (TextView) head.findViewById(R.id.driverHomeRideCustomer);
		tollText = (TextView) head.findViewById(R.id.driverHomeTollText);
		tollButton = (Button) head.findViewById(R.id.driverHomeTollButton);
		endRideButton = (Button) head.findViewById(R.id.driverHomeEndRide);
		emergencyButton = (Button) head.findViewById(R.id.driverHomeEmergency);
		switchCustomerButton = (Button) head.findViewById(R.id.driverHomeSwitchCustomer);

		// The order of these calls is the order of the menu, and it keeps the label and intent
		// indexes in step.
		addMenuItem(R.string.earnings, new Intent(this, EarningsActivity.class));
		addMenuItem(R.string.income_details, new Intent(this, IncomeDetailsActivity.class));
		addMenuItem(R.string.history, new Intent(this, DriverHistoryActivity.class));
		addMenuItem(R.string.notifications_text, new Intent(this, DriverTabsActivity.class));
		addMenuItem(R.string.title_credits_activity, DriverCreditsActivity.newIntent(this, 0));
		addMenuItem(R.string.driver_home_leaderboard, new Intent(this, DriverLeaderboardActivity.class));
		addMenuItem(R.string.incentive, new Intent(this, IncentiveActivity.class));
		addMenuItem(R.string.rate_card, new Intent(this, EditRateCardActivity.class));
		// The same tabs screen as notifications, opened with the rate-card extra.
		addMenuItem(R.string.driver_home_rates, new Intent(this, DriverTabsActivity.class).putExtra(DriverTabsActivity.KEY_RATE_CARD, true));
		addMenuItem(R.string.driver_home_subscription, new Intent(this, JugnooSubscriptionActivity.class));
		addMenuItem(R.string.driver_home_regions, new Intent(this, TriCitySupplyActivity.class));
		addMenuItem(R.string.driver_home_destination_rides, new Intent(this, DestinationRideActivity.class));
		addMenuItem(R.string.vehicles, new Intent(this, VehicleDetailsActivity.class));
		addMenuItem(R.string.driver_home_documents, new Intent(this, DriverDocumentsActivity.class));
		// Items with a null intent are self audit, ringtone, get call and logout; the first three
		// are caught by label in the listener.
		addMenuItem(R.string.driver_home_self_audit, null);
		addMenuItem(R.string.menu_label_manual_ride, new Intent(this, ManualRideActivity.class));
		addMenuItem(R.string.driver_home_wallet, new Intent(this, StripeCardsActivity.class));
		addMenuItem(R.string.select_language, new Intent(this, LanguagePrefrencesActivity.class));
		addMenuItem(R.string.driver_home_ringtone, null);
		addMenuItem(R.string.driver_home_help, new Intent(this, HelpActivity.class));
		addMenuItem(R.string.driver_home_tickets, new Intent(this, DriverTicketsActivity.class));
		addMenuItem(R.string.get_call, null);
		addMenuItem(R.string.driver_home_fare_details, new Intent(this, HelpParticularActivity.class));
		addMenuItem(R.string.logout, null);

		ArrayList<String> labels = new ArrayList<>();
		for (int label : menuLabels) {
			labels.add(getString(label));
		}
		// Labels are turned into strings once, so a later change of language shows only after the
		// home is created again.
		menu.setAdapter(new ArrayAdapter<>(this, R.layout.item_driver_home_menu, labels));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows come first in ListView positions. With the one header, a tap on the
				// first menu row gives position 1, and 1 − 1 = 0 is earnings.
				position -= menu.getHeaderViewsCount();
				int label = menuLabels.get(position);
				if (label == R.string.driver_home_self_audit) {
					// the audit's photos need the camera
					new PermissionCommon(HomeActivity.this).requestPermission(0, Manifest.permission.CAMERA);
					// The audit goes into driverHomeContainer, which onBackPressed checks to
					// remove it.
					new TransactionUtils().showSelectAudit(HomeActivity.this, findViewById(R.id.driverHomeContainer));
				} else if (label == R.string.driver_home_ringtone) {
					showRingtones();
				} else if (label == R.string.get_call) {
					HomeUtil.showScheduleCallDialog(HomeActivity.this);
				} else if (menuIntents.get(position) == null) {
					logoutDriver();
				} else {
					startActivity(menuIntents.get(position));
				}
			}
		});

		endRideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerInfo customerInfo = Data.getEngagementState().getCurrentEngagement();
				// Without a current ride the button does nothing.
				if (customerInfo == null) {
					return;
				}
				Location location = getMyLocation();
				// Without any fix the drop point sent is (0, 0).
				LatLng latLng = location == null ? new LatLng(0, 0) : new LatLng(location.getLatitude(), location.getLongitude());
				DialogPopup.showLoadingDialog(HomeActivity.this, getString(R.string.loading));
				// The path work runs on a plain new thread, so it does not block the UI while the
				// loading dialog shows.
				new Thread(new EndRidePathCorrector(HomeActivity.this, latLng.latitude, latLng.longitude,
						HomeActivity.this, customerInfo, latLng)).start();
			}
		});
		head.findViewById(R.id.driverHomeCancelRide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerInfo customerInfo = Data.getEngagementState().getCurrentEngagement();
				if (customerInfo != null) {
					// The engagement id goes to the cancel screen as a string extra.
					startActivity(new Intent(HomeActivity.this, RideCancellationActivity.class)
							.putExtra("engagement_id", String.valueOf(customerInfo.getEngagementId())));
				}
			}
		});
		emergencyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerInfo customerInfo = Data.getEngagementState().getCurrentEngagement();
				if (customerInfo != null) {
					// Both ids are passed as strings to the dialog and on to its emergency
					// screens.
					showEmergencyDialog(String.valueOf(customerInfo.getEngagementId()), String.valueOf(customerInfo.getUserId()));
				}
			}
		});
		// with more than one ride, the driver picks the one the card shows
		switchCustomerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TransactionUtils().showSwitchCustomer(HomeActivity.this, findViewById(android.R.id.content));
			}
		});
		// Popping a fragment such as the signature or the deliveries list refreshes the card, so a
		// change made there shows once it closes.
		getSupportFragmentManager().addOnBackStackChangedListener(this::updateRideCard);
		// A later intent to a running home arrives through onNewIntent instead.
		handleIntent(getIntent());
		// Each onCreate marks the service as running, refreshes GPS aiding data if it is due and
		// starts the location service.
		startLocationTracking(this);
		showTiles();
	}

	/**
	 * The emergency options of the ride: each opens its emergency screen, or turns the mode off.
	 */
	private void showEmergencyDialog(final String engagementId, final String customerId) {
		// The dialog gets the current emergency flag, and each callback acts on the engagement it
		// was opened for.
		new EmergencyDialog(this, engagementId, new EmergencyDialog.CallBack() {
			@Override
			public void onEnableEmergencyModeClick(View viewClicked) {
				startActivity(EmergencyActivity.newIntent(HomeActivity.this, EmergencyActivity.MODE_EMERGENCY_ACTIVATE, engagementId, customerId));
			}

			@Override
			public void onSendRideStatusClick(View viewClicked) {
				startActivity(EmergencyActivity.newIntent(HomeActivity.this, EmergencyActivity.MODE_SEND_RIDE_STATUS, engagementId, customerId));
			}

			@Override
			public void onCallSupportClick(View viewClicked) {
				Utils.openCallIntent(HomeActivity.this, Data.userData.supportNumber);
			}

			@Override
			public void onDisableEmergencyMode(String engagementId) {
				new ApiEmergencyDisable(HomeActivity.this, new ApiEmergencyDisable.Callback() {
					@Override
					public void onSuccess() {
						// Resetting the flag means the next dialog is shown with 0.
						emergencyModeEnabled = 0;
						new EmergencyDisableDialog(HomeActivity.this).show();
					}

					@Override
					public void onFailure() {
					}

					@Override
					public void onRetry(View view) {
						// A retry builds a fresh ApiEmergencyDisable for the same engagement,
						// through the outer callback.
						onDisableEmergencyMode(engagementId);
					}

					@Override
					public void onNoRetry(View view) {
					}
				}).disableEmergencyMode(engagementId);
			}

			@Override
			public void onChatSupportClick(View viewClicked) {
			}

			@Override
			public void onCancelClick(View viewClicked) {
			}

			@Override
			public void onDialogDismissed() {
			}
		}).showDialog(emergencyModeEnabled);
	}

	/**
	 * The ring of ride requests: the phone's default ringtone, notification or alarm sound
	 * (RingtoneManager's types), kept under GCMIntentService.KEY_RING_TYPE.
	 */
	private void showRingtones() {
		// Parallel arrays: types[i] is labelled by names[i].
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		int[] names = {R.string.ringtone_ringtone, R.string.ringtone_notification, R.string.ringtone_alarm};
		// The default TYPE_RINGTONE matches the default GCMIntentService.ring uses, so an unset
		// pref shows the sound that actually rings.
		int selected = Prefs.with(this).getInt(GCMIntentService.KEY_RING_TYPE, RingtoneManager.TYPE_RINGTONE);
		ArrayList<RingtoneModel> ringtones = new ArrayList<>();
		for (int i = 0; i < types.length; i++) {
			// A stored type matching none of the three leaves every row unchecked.
			ringtones.add(new RingtoneModel(types[i], getString(names[i]), types[i] == selected));
		}
		RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		RingtoneSelectionAdapter adapter = new RingtoneSelectionAdapter(this, list, new RingtoneSelectionAdapter.Callback() {
			@Override
			public void onRingtoneSelected(int pos, RingtoneModel ringtone) {
				// Saved on each tap, with no confirm step; the next request's ring reads it.
				Prefs.with(HomeActivity.this).save(GCMIntentService.KEY_RING_TYPE, ringtone.getRingType());
			}
		});
		adapter.setRingtones(ringtones);
		list.setAdapter(adapter);
		new AlertDialog.Builder(this).setTitle(R.string.driver_home_ringtone).setView(list).show();
	}

	/** Back leaves the self audit shown over the menu before it leaves the home. */
	@Override
	public void onBackPressed() {
		// The container is filled only while the audit is shown, so an empty one means normal back
		// handling.
		Fragment audit = getSupportFragmentManager().findFragmentById(R.id.driverHomeContainer);
		if (audit == null) {
			super.onBackPressed();
		} else {
			// The audit is removed directly rather than popped, and committing with state loss
			// allowed avoids an exception if state was already saved.
			getSupportFragmentManager().beginTransaction().remove(audit).commitAllowingStateLoss();
		}
	}

	private void addMenuItem(int label, Intent intent) {
		menuLabels.add(label);
		menuIntents.add(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the intent makes getIntent return the newest one from now on.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// A manual-engagement push opens the home with this extra, and the engagement is
		// acknowledged at once.
		if (intent != null && intent.hasExtra(KEY_MANUAL_ENGAGEMENT_ID)) {
			manualEngagementId = intent.getStringExtra(KEY_MANUAL_ENGAGEMENT_ID);
			acknowledgeManualEngagement(this);
		}
		// a request push's notification opens its request
		CustomerInfo request = intent == null ? null : Data.getCustomerInfo(String.valueOf(intent.getIntExtra("engagement_id", -1)));
		if (request != null && request.getStatus() == EngagementStatus.REQUESTED.getOrdinal()) {
			// No location or flag is passed; showRequestAlert here reads only the id.
			showRequestAlert(String.valueOf(request.getEngagementId()), null, "", "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resumed home takes the static activity back from any other home that set it.
		activity = this;
		if (myLocation == null) {
			// Before any fix in this process, the database's last stored location is used.
			myLocation = Database2.getInstance(this).getDriverCurrentLocation();
		}
		updateRideCard();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		if (activity == this) {
			activity = null;
		}
		if (appInterruptHandler == this) {
			appInterruptHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows the ride in progress, if any: its customer and pickup, its toll button, and the switch
	 * to another ride when more than one is accepted.
	 */
	private void updateRideCard() {
		CustomerInfo customerInfo = Data.getEngagementState().getCurrentEngagement();
		// The metering state is written on every refresh: "on" while a current ride exists and
		// "off" otherwise.
		Database2.getInstance(this).updateMetringState(customerInfo == null ? "off" : "on");
		if (customerInfo == null) {
			rideCard.setVisibility(View.GONE);
			return;
		}
		rideCard.setVisibility(View.VISIBLE);
		// a ride the server held at sign-in, with no accept point here, counts from now
		int engagementId = customerInfo.getEngagementId();
		// Without a fix, the fallback accept point is (0, 0).
		LatLng latLng = myLocation == null ? new LatLng(0, 0) : new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
		// The stored accept point wins over the fallback built here from the current time. Until
		// the callback stores its time, acceptTimes has no entry and getRideTime returns 0.
		AcceptLatLngCoroutine.INSTANCE.getAcceptLatLng(engagementId, new AcceptLatLng(engagementId, latLng.latitude,
				latLng.longitude, System.currentTimeMillis()), accepted -> acceptTimes.put(engagementId, accepted.getTimeStamp()));
		rideText.setText(getString(R.string.driver_home_ride, customerInfo.getEngagementId()));
		rideCustomerText.setText(getString(R.string.driver_home_ride_customer, customerInfo.getName(), customerInfo.getPickupAddress()));
		// For example, two accepted rides show the switch and one hides it.
		switchCustomerButton.setVisibility(Data.getCustomerInfosByStatus(EngagementStatus.ACCEPTED.getOrdinal()).size() > 1 ? View.VISIBLE : View.GONE);
		// A new listener each refresh binds the toll button to the ride the card now shows.
		tollButton.setOnClickListener(new TollButtonClickListener(this, customerInfo, tollText, tollButton));
		// a ride with deliveries lists those still to make over the home
		View deliveries = rideCard.findViewById(R.id.driverHomeDeliveries);
		// The deliveries entry shows only for a ride with delivery infos.
		deliveries.setVisibility(customerInfo.getDeliveryInfos().isEmpty() ? View.GONE : View.VISIBLE);
		// Tapping it lists this engagement's deliveries filtered to PENDING.
		deliveries.setOnClickListener(v -> new TransactionUtils().showDeliveryInfosList(this,
				findViewById(android.R.id.content), customerInfo.getEngagementId(), DeliveryStatus.PENDING));
	}

	/**
	 * The server's info tiles at the head of the menu; a ride tile lists its fare rows.
	 */
	private void showTiles() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().showTiles(params, new Callback<InfoTileResponse>() {
			@Override
			public void success(InfoTileResponse infoTileResponse, Response response) {
				// Clearing first lets a repeated call replace the tiles instead of adding to them.
				tiles.removeAllViews();
				for (Tile tile : infoTileResponse.getTiles()) {
					View view = getLayoutInflater().inflate(R.layout.item_driver_home_tile, tiles, false);
					((TextView) view.findViewById(R.id.driverHomeTileText)).setText((tileLine(tile.getTitle(), tile.getValue())
							+ tileLine(tile.getTextView1(), tile.getTextValue1()) + tileLine(tile.getTextView2(), tile.getTextValue2())
							+ tileLine(tile.getTextViewSub(), null)).trim());
					// Only a tile whose extras carry ride params gets its row list filled.
					if (tile.getExtras() != null && tile.getExtras().getRideParam() != null) {
						RecyclerView rows = (RecyclerView) view.findViewById(R.id.driverHomeTileRows);
						// the list's head gets the screen's height as a hint only: all the rows lay out, past it too
						rows.setLayoutManager(new LinearLayoutManager(HomeActivity.this) {
							@Override
							protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
								// Index 1 is the end side. Half of Integer.MAX_VALUE leaves room
								// to add the visible height without int overflow.
								extraLayoutSpace[1] = Integer.MAX_VALUE / 2;
							}
						});
						// The adapter gets its own copy of the tile's rows.
						rows.setAdapter(new RideInfoTilesAdapter(HomeActivity.this, new ArrayList<>(tile.getExtras().getRideParam())));
					}
					tiles.addView(view);
				}
			}

			// On failure the tiles stay as they were, empty on first load.
			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	private static String tileLine(String label, String value) {
		// A null label gives "" with no newline; a null value gives the label alone. For example,
		// ("Rides", "5") gives "Rides: 5\n", and the caller's trim drops the last newline.
		return label == null ? "" : (value == null ? label : label + ": " + value) + "\n";
	}

	/**
	 * Brings the home back to the front and closes the calling screen.
	 */
	public static void openFrom(Activity activity) {
		Intent intent = new Intent(activity, HomeActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, a home already in the task is brought forward with
		// onNewIntent instead of a new one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Forgets the driver's session and opens the sign-in screen, unless the callback holds it back.
	 */
	public static void logoutUser(Activity activity, LogoutCallback logoutCallback) {
		// A callback that says it cannot log out stops everything, and nothing is cleared.
		if (logoutCallback != null && !logoutCallback.canLogout()) {
			return;
		}
		// The stored token and the in-memory user are cleared before leaving, so a later start
		// finds no session.
		Prefs.with(activity).save(JSONParser.SP_ACCESS_TOKEN_KEY, "");
		Data.userData = null;
		// Location tracking stops before the task is cleared.
		stopLocationTracking(activity);
		Intent intent = new Intent(activity, DriverSplashActivity.class);
		// CLEAR_TASK removes every screen of the task, so back cannot return to a signed-in
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Tells the server the driver signs out, then forgets the session whatever it answers.
	 */
	private void logoutDriver() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
		RestClient.getApiService().logoutDriver(params, new Callback<RegisterScreenResponse>() {
			@Override
			public void success(RegisterScreenResponse registerScreenResponse, Response response) {
				// Both outcomes end in the same local logout; the server's answer changes nothing
				// here.
				DialogPopup.dismissProgressDialog();
				logoutUser(HomeActivity.this, null);
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissProgressDialog();
				logoutUser(HomeActivity.this, null);
			}
		});
	}

	/**
	 * The server's end-ride flag for the ride: -1 for a ride the driver drove, 1 for a tutorial
	 * ride (its path is not corrected).
	 */
	public static int getEndRideFlag(HomeActivity homeActivity, CustomerInfo customerInfo) {
		// Decided by the "tour_flag" pref alone.
		return isTourFlag(homeActivity) ? 1 : -1;
	}

	/** True when the driver turned path correction off (pref "skip_path_correction" = 1). */
	public static boolean isPathCorrectionSkipped(Activity activity) {
		return Prefs.with(activity).getInt("skip_path_correction", 0) == 1;
	}

	public static boolean isTourFlag(HomeActivity homeActivity) {
		// Defaults to false while no tour was started.
		return Prefs.with(homeActivity).getBoolean("tour_flag", false);
	}

	public static void setTourState(HomeActivity homeActivity, boolean tourFlag, String tourStatus) {
		// Both prefs are written together.
		Prefs.with(homeActivity).save("tour_flag", tourFlag);
		Prefs.with(homeActivity).save("tour_status", tourStatus);
	}

	public static void setTutorialStep(HomeActivity homeActivity, int step) {
		Prefs.with(homeActivity).save("tutorial_step", step);
	}

	/** During a tutorial ride its second step shows no toll value. */
	public static boolean tutorialButtonTwo(HomeActivity homeActivity) {
		// For example, "tour_flag" true with "tutorial_step" 2 gives true; either one alone gives
		// false.
		return isTourFlag(homeActivity) && Prefs.with(homeActivity).getInt("tutorial_step", 0) == 2;
	}

	/**
	 * Sends the tutorial ride's new status; TourStatusUpdateCallback handles the answer.
	 */
	public static void updateTourStatus(HomeActivity homeActivity, String tourStatus, String title, int action) {
		HashMap<String, String> params = new HashMap<>();
		// Needs a signed-in driver; Data.userData is read without a null check.
		params.put("access_token", Data.userData.accessToken);
		params.put("tour_status", tourStatus);
		HomeUtil.addCommonParams(params);
		DialogPopup.showLoadingDialog(homeActivity, homeActivity.getString(R.string.loading));
		RestClient.getApiService().updateSimulationStatus(params, new TourStatusUpdateCallback(homeActivity, action, tourStatus, title));
	}

	/**
	 * Acknowledges the manual engagement this home was opened for; ManualEngagementAckCallback retries on a
	 * network failure.
	 */
	public void acknowledgeManualEngagement(Activity activity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", manualEngagementId);
		HomeUtil.addCommonParams(params);
		// The activity passed in goes to the callback together with this home.
		RestClient.getApiService().acknowledgeManualEngagement(params, new ManualEngagementAckCallback(this, activity));
	}

	/**
	 * Ends the ride at the given drop point; EndRidePathCorrector calls it once the path is checked.
	 */
	public void endRide(final Activity activity, LatLng latLng, double dropLatitude, double dropLongitude,
						int flag, final CustomerInfo customerInfo) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(customerInfo.getEngagementId()));
		params.put("customer_id", String.valueOf(customerInfo.getUserId()));
		params.put("latitude", String.valueOf(dropLatitude));
		params.put("longitude", String.valueOf(dropLongitude));
		// Distance comes from the ride's own total. Ride and wait times are sent in whole seconds
		// by integer division; for example, 95,400 ms sends 95.
		params.put("distance", String.valueOf(getTotalDistance(customerInfo)));
		params.put("ride_time", String.valueOf(getRideTime(customerInfo) / 1000));
		params.put("wait_time", String.valueOf(getWaitTime(customerInfo) / 1000));
		params.put("flag", String.valueOf(flag));
		HomeUtil.addCommonParams(params);
		// The loading dialog is shown on the given activity and dismissed in both callbacks.
		DialogPopup.showLoadingDialog(activity, getString(R.string.loading));
		RestClient.getApiService().endRide(params, new Callback<RegisterScreenResponse>() {
			@Override
			public void success(RegisterScreenResponse registerScreenResponse, Response response) {
				DialogPopup.dismissProgressDialog();
				try {
					JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
					// An answer without "flag" counts as ACTION_COMPLETE.
					int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
					// When handleCommonErrors reports it handled the flag, the ride stays as it
					// is.
					if (!SplashNewActivity.handleCommonErrors(activity, jObj, flag, null)) {
						// The ride leaves the local engagements and its stored accept point is
						// deleted, so a later ride with the same id starts from a fresh accept
						// time.
						Data.removeCustomerInfo(customerInfo);
						AcceptLatLngCoroutine.INSTANCE.deleteAcceptLatLng(customerInfo.getEngagementId());
						updateRideCard();
						DialogPopup.showMessage(activity, "", JSONParser.getServerMessage(jObj));
					}
				} catch (Exception e) {
					// A body that fails to parse leaves the ride current, after the dialog is
					// already gone.
					e.printStackTrace();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				DialogPopup.dismissProgressDialog();
				// On a network failure the ride stays current, so the driver can press end again.
				DialogPopup.showMessage(activity, "", getString(R.string.check_internet_message));
			}
		});
	}

	/**
	 * Ends the tutorial ride on this device: it leaves the engagements.
	 */
	public void endTourRide(String engagementId, String message) {
		CustomerInfo customerInfo = Data.getCustomerInfo(engagementId);
		// An unknown id changes nothing, but the card is still refreshed.
		if (customerInfo != null) {
			Data.removeCustomerInfo(customerInfo);
		}
		updateRideCard();
	}

	public int getCurrentDeliveryPosition() {
		return currentDeliveryPosition;
	}

	public void setDeliveryPosition(int position) {
		currentDeliveryPosition = position;
		// The new position is shown at once in the open deliveries list.
		refreshDeliveries();
	}

	/** The deliveries listed over the home, if they are, show their change. */
	private void refreshDeliveries() {
		// The list is found by its class name as tag, so only an instance added under that tag is
		// refreshed.
		Fragment deliveries = getSupportFragmentManager().findFragmentByTag(DeliveryInfosListFragment.class.getName());
		if (deliveries != null) {
			((DeliveryInfosListFragment) deliveries).refresh();
		}
	}

	/**
	 * The customer signed for the delivery: the signature screen closes and the stop ends
	 * (/end_stop), which delivers it.
	 */
	@Override
	public void onSignatureUploaded(int engagementId, int deliveryId, String recipientName) {
		// The signature screen is popped before the request is sent.
		onBackRequested();
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", String.valueOf(engagementId));
		params.put("delivery_id", String.valueOf(deliveryId));
		new ApiCommon<EndStopResponse>(this).request(params, ApiName.END_STOP, new APICommonCallback<EndStopResponse>() {
			@Override
			public void onSuccess(EndStopResponse endStopResponse, String message, int flag) {
				CustomerInfo customerInfo = Data.getCustomerInfo(String.valueOf(engagementId));
				// The delivery is found with indexOf on a DeliveryInfo built from the id alone, so
				// the match depends on DeliveryInfo's equality. With no match indexOf gives -1,
				// and get throws.
				DeliveryInfo deliveryInfo = customerInfo.getDeliveryInfos().get(customerInfo.getDeliveryInfos().indexOf(new DeliveryInfo(deliveryId)));
				deliveryInfo.setStatus(DeliveryStatus.COMPLETED.getOrdinal());
				refreshDeliveries();
			}

			@Override
			public boolean onOtherFlag(EndStopResponse endStopResponse, String message, int flag) {
				return false;
			}
		});
	}

	@Override
	public void onBackRequested() {
		// Pops back to and including the entry named after CustomerSignatureFragment, so the
		// fragment must have been added under that back-stack name.
		getSupportFragmentManager().popBackStack(CustomerSignatureFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/** The last known location, null until one arrives. */
	public Location getMyLocation() {
		return myLocation;
	}

	/** Metres driven in the ride. */
	public double getTotalDistance(CustomerInfo customerInfo) {
		return customerInfo.getTotalDistance(this, true);
	}

	/** Milliseconds since the ride was accepted. */
	public long getRideTime(CustomerInfo customerInfo) {
		Long accepted = acceptTimes.get(customerInfo.getEngagementId());
		// For example, accepted at t and ended at t + 600,000 gives 600,000 ms. With no accept
		// time stored yet, it gives 0.
		return accepted == null ? 0 : System.currentTimeMillis() - accepted;
	}

	public long getWaitTime(CustomerInfo customerInfo) {
		return waitTime;
	}

	/**
	 * A delivery's answer changed the ride: the card and its deliveries are shown again.
	 */
	public void processDeliveryResponse(JSONObject jObj, CustomerInfo customerInfo) {
		// Both the card and any open deliveries list are refreshed from the current Data.
		updateRideCard();
		refreshDeliveries();
	}

	// ---- AppInterruptHandler: what the other screens ask of the home. It has no map, so the
	// map and route calls leave it as it is. ----

	@Override
	public void showAlertNotification(int requestCode, String title, String message, int iconResId) {
		// The request code and icon have no effect on this home's plain message dialog.
		DialogPopup.showMessage(this, title, message);
	}

	/**
	 * Asks before rejecting a ride request, then tells the server and drops the request here; the
	 * request screen refreshes its pages.
	 */
	@Override
	public void showRejectDialog(final CustomerInfo customerInfo, final RequestActivity.RejectRequestCallback callback) {
		DialogPopup.showTwoButtonDialog(this, "", getString(R.string.driver_home_reject_request),
				getString(R.string.driver_home_reject), getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> params = new HashMap<>();
						params.put("access_token", Data.userData.accessToken);
						params.put("engagement_id", String.valueOf(customerInfo.getEngagementId()));
						HomeUtil.addCommonParams(params);
						RestClient.getApiService().rejectRequest(params, new Callback<RegisterScreenResponse>() {
							@Override
							public void success(RegisterScreenResponse registerScreenResponse, Response response) {
								// The request is dropped here only after the server accepts the
								// rejection; on failure it stays and a toast shows.
								Data.getCustomerInfos().remove(customerInfo);
								// The same broadcast action GCMIntentService sends, so the request
								// screen refreshes its pages in the same way.
								LocalBroadcastManager.getInstance(HomeActivity.this)
										.sendBroadcast(new Intent("INTENT_ACTION_REFRESH_BIDS"));
							}

							@Override
							public void failure(RetrofitError error) {
								showToast(getString(R.string.connection_lost_message));
							}
						});
					}
				}, null, false, false);
	}

	@Override
	public void resetMap() {
	}

	@Override
	public void clearRideState() {
		// With no current engagement, updateRideCard hides the card and writes the metering state
		// "off".
		Data.getEngagementState().setCurrentEngagement(null);
		updateRideCard();
	}

	@Override
	public void hideRoute() {
	}

	@Override
	public void hideNavigation() {
	}

	@Override
	public void stopLocationTracking() {
		// The interface call uses the same static shutdown that logout uses.
		stopLocationTracking(this);
	}

	/** The driver goes offline: the location service and the ride's metering stop. */
	private static void stopLocationTracking(Context context) {
		// The database flags are written before the service is stopped.
		Database2.getInstance(context).updateDriverServiceRun("no");
		Database2.getInstance(context).updateMetringState("off");
		context.stopService(new Intent(context, DriverLocationUpdateService.class));
	}

	@Override
	public void showToast(String message) {
		Utils.showToast(this, message);
	}

	@Override
	public void showMessageWithFlag(String resultMsg, boolean success, String status) {
		DialogPopup.showMessage(this, "", resultMsg);
	}

	/** A fix during a ride adds the way from the last one to the ride's path and distance. */
	@Override
	public void updateLocationPair(Location lastLoc, Location nextLoc) {
		// The location is kept for every fix, even outside a ride.
		myLocation = nextLoc;
		// A segment needs both a previous fix and a current ride.
		if (lastLoc != null && Data.getEngagementState().getCurrentEngagement() != null) {
			LatLng last = new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude());
			LatLng next = new LatLng(nextLoc.getLatitude(), nextLoc.getLongitude());
			Database2.getInstance(this).insertCurrentPathItem(-1, last.latitude, last.longitude, next.latitude, next.longitude, 0, 0);
			// The distance stored for the ride grows by each segment. For example, 1200 stored
			// plus a segment of 35 gives 1235.
			CustomerRideDataGlobal.setDistance(this, CustomerRideDataGlobal.getDistance(this) + MapUtils.distance(last, next));
		}
	}

	@Override
	public void showInfoMessage(String message) {
		DialogPopup.showMessage(this, "", message);
	}

	@Override
	public void updateDestination(double latitude, double longitude) {
	}

	@Override
	public void showErrorMessage(String message) {
		DialogPopup.showMessage(this, "", message);
	}

	/** Opens the request screen on the engagement. */
	@Override
	public void showRequestAlert(String customerEngagementId, LatLng requestRaisedLatLng, String notificationFlag, String context) {
		// The id must be a decimal integer string; parseInt throws on any other.
		startActivity(new Intent(this, RequestActivity.class).putExtra("engagement_id", Integer.parseInt(customerEngagementId)));
	}

	@Override
	public void showProgressDialog() {
		DialogPopup.showLoadingDialog(this, getString(R.string.loading));
	}

	@Override
	public void hideProgressDialog() {
		DialogPopup.dismissProgressDialog();
	}

	/**
	 * The signed-in driver is online: the location service runs (also after a reboot), on GPS aiding
	 * data refreshed once a day.
	 */
	@Override
	public void startLocationTracking(Context context) {
		// The run flag is written before the service starts.
		Database2.getInstance(context).updateDriverServiceRun("yes");
		AGPSRefresh.refreshGpsIfDue(context);
		Utils.startService(context, DriverLocationUpdateService.class);
	}

	@Override
	public void animateCameraTo(LatLng location, int zoom) {
	}

	@Override
	public void drawRoutePaths(List<LatLng> latLngs, List<LatLng> distinctLatLng) {
	}

	@Override
	public void fitCameraBounds(LatLng sourceLatLng, LatLng destinationLatLng) {
	}

	@Override
	public void drawPolyline(PolylineOptions polylineOptions) {
	}

	@Override
	public void setElapsedTime(long lastWorkingMillisToSave) {
	}

	@Override
	public void drawCurrentPath(ArrayList<CurrentPathItem> locationList) {
	}

	/** Shows the ride's new status on the ride card. */
	@Override
	public void updateStatusText(String engagementId, String text) {
		// The text goes on the card whichever engagement it names.
		rideText.setText(text);
	}

	@Override
	public void updateFare(int totalDistance, int totalTime, double fareFactorParsed) {
	}

	@Override
	public void setTitleText(String roundedDistance) {
	}

	@Override
	public void updateRideCounts(int size, int totalSize, int newSize) {
	}

	@Override
	public void setOnlineState(boolean online, int ordinal) {
	}
}
