/*
 * Screen where a driver picks destination regions and submits them. onCreate binds the views,
 * hands the shared regions list to the list adapter, stores itself in the static currentInstance
 * and then calls fetchDestinations. A successful fetch appends the returned regions to that list
 * and notifies the adapter. The OK button gathers the ids of regions whose isSelected is 1 and
 * passes them to submitRegions, which posts them and closes the screen on a complete flag or on a
 * network failure. Both calls parse the raw response body as JSON again to read the flag, and
 * handleCommonFlags gets the first say on it.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.adapters.DestinationOptionsListAdapter;
import product.clicklabs.jugnoo.driver.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.DestinationDataResponse;
import product.clicklabs.jugnoo.driver.retrofit.model.RegisterScreenResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.AppStatus;
import product.clicklabs.jugnoo.driver.utils.BaseActivity;
import product.clicklabs.jugnoo.driver.utils.DialogPopup;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.NonScrollListView;

import production.moto.driver.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class TriCitySupplyActivity extends BaseActivity implements ActivityCloser {
    ScrollView scrollView;
    LinearLayout rootLayout, mainLayout;
    ImageView backButton;
    TextView titleView;
    NonScrollListView destinationListView;
    DestinationOptionsListAdapter adapter;
    Button okButton;
    /**
     * Static handle through which other code can close the live screen via ActivityCloser; it is
     * set in onCreate and cleared in onDestroy.
     */
    public static ActivityCloser currentInstance;
    DestinationDataResponse destinationData;
    /**
     * Created here and not reassigned in this class, so the adapter and the OK handler always work
     * on the same list object; the OK handler reads each region's isSelected from it.
     */
    ArrayList<DestinationDataResponse.Region> regions = new ArrayList<>();

    private void addRegionsAndRefresh(DestinationDataResponse destinationDataResponse) {
        try {
          // This is the same list instance given to the adapter in onCreate, so it is appended to
          // in place rather than replaced. A second fetch would add duplicates. Any exception,
          // including a null region list, shows a connection message and leaves the list unrefreshed.
          regions.addAll(destinationDataResponse.getRegions());
            refreshRegionList();
        } catch (Exception e) {
            e.printStackTrace();
            DialogPopup.showMessage(this, "", getResources().getString(R.string.connection_lost_message));
        }
    }

    /**
     * Notifying the adapter makes the list view redraw from regions; if the notification throws,
     * the screen closes.
     */
    private void refreshRegionList() {
        try {
            if (regions != null) {
                adapter.notifyDataSetChanged();
            } else {
                closeScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeScreen();
        }
    }

    // submit selected regions
    public void submitRegions(final Activity activity,ArrayList<Integer> selectedRegionIds) {
        // Without a network connection only a message is shown and nothing is sent; with one, a
        // loading dialog stays up until either callback dismisses it.
        if (AppStatus.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {
            DialogPopup.showLoadingDialog(activity, getResources().getString(R.string.loading));
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            // The id list is sent as its toString form, so ids 3 and 7 become the string "[3, 7]"
            // with brackets and a space.
            params.put("region_ids", String.valueOf(selectedRegionIds));
            HomeUtil.addCommonParams(params);
            RestClient.getApiService().updateDriverRegions(params, new Callback<RegisterScreenResponse>() {
                @Override
                public void success(RegisterScreenResponse registerScreenResponse, Response response) {
                    DialogPopup.dismissProgressDialog();
                    String result = null;
                    try {
                        // The typed response object is ignored; the raw body bytes are decoded and
                        // parsed again as JSON to read the flag and message. A body that is not a
                        // TypedByteArray or not valid JSON falls into the catch and shows the
                        // connection message.
                        result = new String(((TypedByteArray) response.getBody()).getBytes());
                        JSONObject jObj = new JSONObject(result);

                        String message = JSONParser.getServerMessage(jObj);
                        // A missing flag counts as ACTION_COMPLETE, so a body without one is
                        // treated as a success and closes the screen.
                        int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
                        // Only when handleCommonFlags returns false is the complete case handled
                        // here; any other flag leaves the screen open with no message.
                        if (!SplashNewActivity.handleCommonFlags(activity, jObj, flag, null)) {
                            if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                DialogPopup.showMessage(activity, "", message);
                                closeScreen();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogPopup.showMessage(activity, "", getResources().getString(R.string.connection_lost_message));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.dismissProgressDialog();
                    // A network or server error closes the screen without any message, and the
                    // driver's selection is dropped.
                    closeScreen();
                }
            });
        } else {
            DialogPopup.showMessage(activity, "", getResources().getString(R.string.check_internet_message));
        }
    }

    // fetch destinations
    public void fetchDestinations(final Activity activity) {
        // There is no network check and no loading dialog. A failed call shows a connection
        // message; a non-complete flag leaves the list empty. The server message is read but never shown.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Data.userData.accessToken);
            HomeUtil.addCommonParams(params);
            RestClient.getApiService().fetchDestinationData(params, new Callback<DestinationDataResponse>() {
                @Override
                public void success(DestinationDataResponse destinationDataResponse, Response response) {
                    String result = null;
                    try {
                        result = new String(((TypedByteArray) response.getBody()).getBytes());
                        JSONObject jObj = new JSONObject(result);

                        JSONParser.getServerMessage(jObj);
                        // As in submitRegions, a missing flag defaults to complete, so the regions
                        // in the typed response are loaded.
                        int flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal());
                        if (!SplashNewActivity.handleCommonFlags(activity, jObj, flag, null)) {
                            if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                destinationData = destinationDataResponse;
                                addRegionsAndRefresh(destinationData);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    DialogPopup.showMessage(activity, "", getResources().getString(R.string.connection_lost_message));
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the params or starting the call are only logged,
            // and the list stays empty.
            e.printStackTrace();
        }
    }

    /**
     * The left_in/left_out animations replace the default exit transition. The back button, the
     * Back key, a successful submit and a failed submit all close the screen through here.
     */
    public void closeScreen() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tricity_supply);

        rootLayout = (LinearLayout) findViewById(R.id.relative);
        // ASSL is built with the root layout and the numbers 1134 and 720; onDestroy releases the
        // same root through ASSL.releaseViews.
        new ASSL(this, rootLayout, 1134, 720, false);

        backButton = (ImageView) findViewById(R.id.backBtn);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(Fonts.defaultFont(this), Typeface.BOLD);
        titleView.setText(R.string.destination);

        destinationListView = (NonScrollListView) findViewById(R.id.listViewDestinationOptions);
        // The adapter receives the regions list itself, which starts empty; rows appear only after
        // addRegionsAndRefresh appends to it and notifies.
        adapter = new DestinationOptionsListAdapter(this, regions);
        destinationListView.setAdapter(adapter);

        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setTypeface(Fonts.defaultFont(this));

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mainLayout = (LinearLayout) findViewById(R.id.linearLayoutMain);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each region with isSelected equal to 1 adds its id, in list order. intValue is
                // called on getIsSelected, so every region needs a non-null value there.
                if (regions != null) {
                    ArrayList<Integer> regionIds = new ArrayList<>();
                    for (int i = 0; i < regions.size(); i++) {
                        if (regions.get(i).getIsSelected().intValue() == 1) {
                            regionIds.add(regions.get(i).getRegionId());
                        }
                    }
                    // With nothing selected, the driver is asked to choose a destination and no
                    // request is made.
                    if (regionIds.size() == 0) {
                        DialogPopup.showMessage(TriCitySupplyActivity.this, "", getResources().getString(R.string.select_destination));
                    } else {
                        submitRegions(TriCitySupplyActivity.this,regionIds);
                    }
                }
            }
        });

        // Registered before the fetch starts, so other code can already close the screen through
        // currentInstance while the request is in flight.
        currentInstance = this;
        fetchDestinations(this);
    }

    @Override
    public void onDestroy() {
        // Cleared only if it still points at this instance, so a newer screen that registered
        // itself in the meantime keeps its entry.
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
        // Views are released after super.onDestroy, using the rootLayout found in onCreate.
        ASSL.releaseViews(rootLayout);
        System.gc();
    }

}
