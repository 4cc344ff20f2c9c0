/*
 * Lets the user choose a location on a map and returns its coordinates and address to the caller.
 * onCreate centres on coordinates from the intent, or on the current device location when both are
 * zero, and reverse-geocodes them with SetAddress if no address was passed. Dragging the map
 * clears the address; when the map settles, the camera target becomes selectedLatLng and is
 * geocoded again. Tapping the address opens place search, whose result moves the camera, while
 * ignoreMapMove skips the geocode on settles caused by programmatic camera moves. The pick button
 * appears only while an address is shown and returns selected_latlng, selected_address and
 * position.
 */
package obvalin.activities.addNewTask;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.location.LocationUtils;
import obvalin.mapfiles.LocationDialogs;
import obvalin.mapfiles.MapStateListener;
import obvalin.mapfiles.TouchableMapFragment;
import obvalin.metering.utils.MapUtils;
import obvalin.model.Map;
import obvalin.model.subtask.Location;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.placeapi.PlaceSearchActivity;

public final class GetAddress extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    private Button pickLocationButton;
    private TextView addressText;
    private GoogleMap googleMap;
    /**
     * Static, so its value outlives this instance; each path that sets it (intent, search result,
     * map settle) also feeds what SetAddress geocodes and what the pick button returns.
     */
    public static LatLng selectedLatLng;
    /**
     * Starts true so the settle after the initial camera placement in onMapReady does not geocode
     * over an address passed in by the caller.
     */
    private boolean ignoreMapMove = true;
    private String logTag = GetAddress.class.getName();
    /**
     * The edit position is echoed back unchanged in the result and stays 0 unless is_edit_task is
     * set.
     */
    int listPosition;

    /**
     * Asks for coarse and fine location with request code 1; the returned value decides whether
     * onMapReady turns on the my-location layer.
     */
    private boolean checkLocationPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        return AppManager.getInstance().requestPermissions(this, permissions, Restring.getTranslatedString(this, R.string.please_grant_permission_location_text), 1);
    }

    /**
     * Check Google Play Service on Device
     */

    private void checkGooglePlayServices() {
        // A non-success status shows a Play services error dialog; otherwise location services are
        // checked instead.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            Log.logDebug("Google Play Service", "=" + status);
            LocationDialogs dialogs = new LocationDialogs();
            dialogs.showPlayServicesError(this);
        } else {
            LocationDialogs dialogs = new LocationDialogs();
            dialogs.checkLocationServices(this);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tkn_content_main);
        pickLocationButton = findViewById(R.id.btnPickThisLocation);
        pickLocationButton.setOnClickListener(this);
        addressText = findViewById(R.id.tvAddress);
        addressText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPlaceSearch();

            }
        });
        LinearLayout backButton = findViewById(R.id.llBack);
        backButton.setOnClickListener(this);
        TextView titleTextView = findViewById(R.id.title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String address_type = bundle.getString("address_type");
            if (bundle.getBoolean ("is_edit_task")){
                listPosition = bundle.getInt("position");
            }
            if (!Utils.isEmptyOrNull(address_type)) {
                switch (address_type) {
                    case "pickup":
                        titleTextView.setText(Restring.getTranslatedString(this, R.string.pickup_address));
                        break;
                    case "delivery":
                        titleTextView.setText(Restring.getTranslatedString(this, R.string.delivery_address));
                        break;
                    default:
                        titleTextView.setText(Restring.getTranslatedString(this, R.string.address));
                        break;
                }
            }

            // getDouble returns 0.0 for missing keys, so absent coordinates and an explicit 0,0
            // both fall back to the last known device location in LocationUtils.
            if (bundle.getDouble("obvalin_latitude") == 0.0 && bundle.getDouble("obvalin_longitude") == 0.0) {

//                    Current Location
                selectedLatLng = new LatLng(LocationUtils.latitude, LocationUtils.longitude);
            } else {

//                    New Lat Lng selected
                selectedLatLng = new LatLng(bundle.getDouble("obvalin_latitude"), bundle.getDouble("obvalin_longitude"));
            }
            // An empty address triggers reverse geocoding when online, while a given address shows
            // the pick button right away.
            addressText.setText(Utils.nullToEmpty(bundle.getString("address")));
            if (addressText.getText().toString().isEmpty()) {
                if (NetworkUtils.isConnected(GetAddress.this)) {
                    new SetAddress().execute();
                } else {
                    Utils.showMessageRes(GetAddress.this, R.string.not_connected_to_internet_text);
                }
            } else {
                updateButtonVisibility();
            }
        }
        // These run even without extras, so the map then centres on whatever selectedLatLng
        // already holds.
        checkGooglePlayServices();
        initMap();
        setPickButtonLabel();

    }

    /**
     * Place search needs a map key from the fleet's map data; without one a message is shown and
     * no search opens.
     */
    public void openPlaceSearch() {
        Map map = AppManager.getInstance().getFleetInfo().getMapData();
        if (map == null || Utils.isEmptyOrNull(map.getMapKey())) {
            Utils.showMessage(this, getString(R.string.google_map_key_is_empty));
        } else {
            Transition.transitForResult(this, PlaceSearchActivity.class, 550, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pick button is hidden as soon as a search result arrives and comes back only through
        // moveMapTo when both a location and a non-empty address were returned.
        if (requestCode == 550) {
            if (resultCode == RESULT_OK) {
                pickLocationButton.setVisibility(View.GONE);
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String address = bundle.getString("address");
                    Location location = bundle.getParcelable(Location.class.getName());
                    if (location != null && !Utils.isEmptyOrNull(address)) {
                        selectedLatLng = location.getLatLng();
                        moveMapTo(selectedLatLng, address);
                        Log.logDebug(logTag, "address :: " + address);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles click events.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Returns the current coordinates, the visible address text and the list position with
        // RESULT_OK.
        if (i == R.id.btnPickThisLocation) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("selected_latlng", selectedLatLng);
            bundle.putString("selected_address", addressText.getText().toString());
            bundle.putInt("position", listPosition);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);

        } else if (i == R.id.llBack) {
            cancelAndFinish();
        }
    }


    /**
     * Asynchronous: onMapReady runs once the map exists, so googleMap is null until then.
     */
    private void initMap() {
        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // The map fragment must be a TouchableMapFragment, because it is cast and handed to
        // MapStateListener for touch tracking.
        TouchableMapFragment mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        if (this.googleMap != null) {
            // Zoom and tilt are disabled so only panning changes the point; the camera starts at
            // selectedLatLng at zoom 17.
            this.googleMap.getUiSettings().setZoomGesturesEnabled(false);
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            if (checkLocationPermission()) {
                try {
                    this.googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 17));

            this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    Log.logDebug("arg0", "=" + arg0);
                }
            });
            // Returning true consumes marker taps, so the map's default marker behaviour does not
            // run.
            this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });

            new MapStateListener(this.googleMap, mapFragment, GetAddress.this) {
                @Override
                public void onMapTouched() {
                    // Clearing the text hides the pick button until the new point is geocoded, and
                    // clearing the flag makes the next settle geocode.
                    addressText.setText("");
                    ignoreMapMove = false;
                    Log.logDebug(logTag, "On Map Touched");
                    updateButtonVisibility();

                }

                @Override
                public void onMapReleased() {
                    Log.logDebug("Map released", "===");
                }

                @Override
                public void onMapUnsettled() {
                    Log.logDebug("Map unsettled", "===");

                }

                @Override
                public void onMapSettled() {
                    // A settle after a programmatic move only resets the flag, so later user drags
                    // geocode again.
                    if (!ignoreMapMove) {
                        selectedLatLng = GetAddress.this.googleMap.getCameraPosition().target;
                        if (NetworkUtils.isConnected(GetAddress.this)) {
                            new SetAddress().execute();
                        } else {
                            Utils.showMessageRes(GetAddress.this, R.string.not_connected_to_internet_text);
                        }
                    } else {
                        ignoreMapMove = false;
                    }
                }
            };
        }

    }

    /**
     * Runs MapUtils.getAddress off the main thread on the current selectedLatLng, then shows the
     * result on the main thread and updates the pick button.
     */
    private class SetAddress extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.logInfo("doInBackground", "doInBackground");
            return MapUtils.getAddress(GetAddress.this, selectedLatLng);

        }

        @Override
        protected void onPostExecute(String result) {
            addressText.setText(result);
            updateButtonVisibility();
        }
    }

    /**
     * The pick button is visible only while the address view holds non-empty text.
     */
    private void updateButtonVisibility() {
        if (addressText.getText() != null && !addressText.getText().equals("")) {
            pickLocationButton.setVisibility(View.VISIBLE);
        } else {
            pickLocationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels with an empty extras bundle, so the caller receives no selection.
     */
    private void cancelAndFinish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        Transition.exit(this);
    }

    private void moveMapTo(final LatLng latLng, final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (latLng != null) {
                    // A non-empty address is shown immediately and the flag is set, so the settle
                    // from this animation keeps the address instead of geocoding; an empty one
                    // lets that settle geocode.
                    ignoreMapMove = !Utils.isEmptyOrNull(address);
                    if (ignoreMapMove) {
                        addressText.setText(address);
                        updateButtonVisibility();
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude, latLng.longitude)));
                }
            }
        });
    }

    private void setPickButtonLabel() {
        pickLocationButton.setText(Restring.getTranslatedString(this, R.string.pick_this_location));
    }

    /**
     * Back cancels the same way as the on-screen back control.
     */
    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }
}
