/*
 * Shows a search screen that turns typed text into place suggestions and returns the chosen place
 * to the calling activity. Typing schedules a search that runs after 800 ms with no further
 * changes; the search calls the autocomplete endpoint, and PlaceSearchAdapter shows the
 * predictions. Tapping a prediction calls onPlaceSelected, which asks the place-details endpoint
 * for that place's geometry. The activity then finishes with RESULT_OK, a Location and an address
 * string. The text watcher, the search and showPredictions all share lastQuery, which stops an
 * unchanged query from being searched twice.
 */
package obvalin.utility.placeapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.model.Map;
import obvalin.model.subtask.Location;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class PlaceSearchActivity extends BaseActivity implements PlaceSearchAdapter.OnItemListener, TextWatcher, View.OnClickListener {

    private RecyclerView recyclerView;
    private PlaceSearchAdapter adapter;
    /**
     * Current suggestion list; it is replaced on every showPredictions call and is null after the
     * suggestions are cleared.
     */
    private ArrayList<Predictions> predictions;
    private AppCompatEditText searchInput;
    private AppCompatImageButton clearButton;
    private LinearLayout loadingLayout;
    private RelativeLayout noResultsLayout;
    private TextView noResultsText;

    private Handler handler;
    /**
     * The one pending debounced search, posted on handler; removing it cancels a search that has
     * not started yet.
     */
    private Runnable searchRunnable;
    private View separatorView;
    private LinearLayout addressListLayout;
    /**
     * Trimmed text of the last search sent; it is reset to empty whenever the suggestions are
     * cleared, so the same text can be searched again.
     */
    private String lastQuery = "";

    /**
     * Fetches only the geometry of the chosen prediction and, when the status is OK, returns it as
     * the activity result.
     */
    private void fetchPlaceDetails(final Predictions pred) {
        if (validateRequest()) {
            return;
        }
        // Hides the keyboard after a 200 ms delay on the thread that made this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideKeyboardForViews(PlaceSearchActivity.this, searchInput);
            }
        }, 200);

        // The key parameter is the title of the fleet's Map settings.
        CommonParams commonParams = new CommonParams.Builder()
                .add("placeid", pred.getPlaceId())
                .add("fields", "geometry")
                .add("key", AppManager.getInstance().getFleetInfoFor(PlaceSearchActivity.this).getMap().getTitle())
                .add("channel", Dependencies.getAppVersionLabel(PlaceSearchActivity.this)).build();
        loadingLayout.setVisibility(View.VISIBLE);
        RestClient.getMapsInterface(this).getPlaceDetailsFromPlaceID(commonParams.getParams()).enqueue(new Callback<PlaceDetails>() {
            @Override
            public void onResponse(@NonNull Call<PlaceDetails> call, @NonNull Response<PlaceDetails> response) {
                loadingLayout.setVisibility(View.INVISIBLE);
                try {
                    /*Success*/
                    if (response.body() != null) {
                        PlaceDetails placeDetails = response.body();
                        // Any status other than OK is shown to the user as it is, and the screen
                        // stays open.
                        if (placeDetails.getStatus().equals("OK")) {
                            Location location = placeDetails.getResult().getGeometry().getLocation();
                            Bundle bundle = new Bundle();
                            // Builds the address from the secondary text, putting the main text in
                            // front unless the secondary text already contains it. Main "Cafe
                            // Roma" with secondary "Via Appia, Rome" gives "Cafe Roma, Via Appia,
                            // Rome", while a secondary "Cafe Roma, Via Appia" is kept unchanged. A
                            // null or empty secondary text is kept as it is.
                            String mAddress = pred.getStructuredFormatting().getSecondaryText();
                            if (mAddress != null && !mAddress.isEmpty() && !mAddress.contains(pred.getStructuredFormatting().getMainText())) {
                                mAddress = pred.getStructuredFormatting().getMainText() + ", " + mAddress;
                            }
                            // The caller reads the location under Location's class name and the
                            // text under "address".
                            bundle.putParcelable(Location.class.getName(), location);
                            bundle.putString("address", mAddress);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            Transition.exit(PlaceSearchActivity.this);
                        } else {
                            Utils.showMessage(PlaceSearchActivity.this, placeDetails.getStatus());
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a missing result or
                    // geometry, is only printed. The loading view is already hidden, so the screen
                    // stays as it is.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<PlaceDetails> call, @NonNull Throwable t) {
                loadingLayout.setVisibility(View.INVISIBLE);
                // On a transport failure the suggestions are cleared, which also resets lastQuery.
                showPredictions(null);
            }
        });
    }

    /**
     * Validation before making a service request
     *
     * @return boolean <br> true, if the request is invalid <br> false, if the request is valid
     */
    private boolean validateRequest() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Utils.showMessage(this, getString(R.string.not_connected_to_internet_text));
            return true;
        }
        // Both requests send a map title as their key parameter, so a missing Map or an empty
        // title stops the request here with a message.
        Map mapConfig = AppManager.getInstance().getFleetInfo().getMap();
        if (mapConfig == null || Utils.isEmptyOrNull(mapConfig.getTitle())) {
            Utils.showMessage(this, getString(R.string.google_map_key_is_empty));
            return true;
        }
        return false;
    }

    /**
     * Records the trimmed text as lastQuery before sending it, so a later edit that trims to the
     * same value is not searched again.
     */
    private void searchCurrentText() {
        fetchAutocomplete(lastQuery = Utils.getTrimmedText(searchInput));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit first cancels any pending search, so only the last edit within 800 ms starts
        // one. Typing "par" and then "pari" 300 ms later sends a single search, for "pari".
        handler.removeCallbacks(searchRunnable);
        // The length check counts the text before trimming, and only text longer than two
        // characters is searched. One or two characters only cancel the pending search and leave
        // the current suggestions on screen.
        if (s.toString().length() > 2) {
            // Skips scheduling when the trimmed text equals the last query ignoring case, so
            // adding a trailing space or changing the case does not search again.
            if (!lastQuery.equalsIgnoreCase(Utils.getTrimmedText(searchInput)) && handler != null && searchRunnable != null) {
                handler.postDelayed(searchRunnable, 800);
            }
        } else if (s.toString().isEmpty()) {
            showPredictions(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED, so the caller gets no Location when the user leaves without
        // choosing.
        this.setResult(Activity.RESULT_CANCELED);
        Transition.exit(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_place_search);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending search so it cannot run after the activity is destroyed.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    private void clearSearch() {
        separatorView.setVisibility(View.GONE);
        // Setting empty text also fires afterTextChanged, which clears the suggestions; the
        // explicit call after it clears them again.
        searchInput.setText("");
        showPredictions(null);
    }

    @Override
    public void onPlaceSelected(final Predictions pred) {
        fetchPlaceDetails(pred);
    }

    /**
     * Stores the new list and matches the separator and the clear button to it: both show only for
     * a non-empty list. The clear button becomes INVISIBLE rather than GONE, so it keeps its place
     * in the layout. A null list also resets lastQuery.
     */
    private void showPredictions(ArrayList<Predictions> predictions) {
        this.predictions = predictions;
        if (predictions == null) lastQuery = "";
        separatorView.setVisibility(predictions == null || predictions.isEmpty() ? View.GONE : View.VISIBLE);
        clearButton.setVisibility(predictions == null || predictions.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        // initViews normally creates the adapter, so this branch usually updates it; the adapter
        // is created here only while it is still null.
        if (adapter == null) {
            adapter = new PlaceSearchAdapter(this, predictions);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updatePredictions(predictions);
        }
    }

    /**
     * Searches around the latitude and longitude stored in LocationUtils, with a radius parameter
     * of 25000.
     */
    private void fetchAutocomplete(final String input) {
        if (validateRequest()) {
            return;
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("input", input)
                .add("location", LocationUtils.latitude + "," + LocationUtils.longitude)
                .add("key", AppManager.getInstance().getFleetInfo().getMap().getTitle())
                .add("radius", 25000)
                .add("channel", Dependencies.getAppVersionLabel(this)).build();
        // Before the call, the loading view and the list are shown and the no-results panel and
        // separator are hidden, so an earlier no-results state goes away while the search runs.
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        addressListLayout.setVisibility(View.VISIBLE);
        noResultsLayout.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        RestClient.getMapsInterface(this).getAddressFromGooglePlaceApi(commonParams.getParams()).enqueue(new Callback<AutoComplete>() {
            @Override
            public void onResponse(@NonNull Call<AutoComplete> call, @NonNull Response<AutoComplete> response) {
                loadingLayout.setVisibility(View.INVISIBLE);
                try {
                    /*Success*/
                    if (response.body() != null) {
                        AutoComplete autoComplete = response.body();
                        // An OK status with a null or empty list leaves the current suggestions
                        // unchanged.
                        if (autoComplete.getStatus().equalsIgnoreCase("OK")) {
                            if (autoComplete.getPredictions() != null && !autoComplete.getPredictions().isEmpty()) {
                                showPredictions(autoComplete.getPredictions());
                            }
                        } else if (autoComplete.getStatus().equalsIgnoreCase("ZERO_RESULTS")) {
                            recyclerView.setVisibility(View.GONE);
                            addressListLayout.setVisibility(View.GONE);
                            noResultsLayout.setVisibility(View.VISIBLE);
                            noResultsText.setText(getString(R.string.no_results_for) + " " + input);
                            showPredictions(null);
                        } else if (autoComplete.getStatus().equalsIgnoreCase("REQUEST_DENIED")) {
                            Utils.showMessage(PlaceSearchActivity.this, getString(R.string.invalid_google_map_key));
                        } else {
                            Utils.showMessage(PlaceSearchActivity.this, autoComplete.getStatus());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AutoComplete> call, @NonNull Throwable t) {
                // A transport failure hides the list, shows the throwable's message and clears the
                // suggestions.
                loadingLayout.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.GONE);
                Utils.showMessage(PlaceSearchActivity.this, t.getMessage());
                showPredictions(null);
            }
        });
    }

    /**
     * Binds the views, sets their starting visibility and hands the adapter an empty list. The
     * debounce runnable and handler are created here too, so afterTextChanged relies on initViews
     * having run.
     */
    private void initViews() {
        predictions = new ArrayList<>();
        recyclerView = findViewById(R.id.rvSearchList);
        searchInput = findViewById(R.id.etSearch);
        clearButton = findViewById(R.id.ivDelete);
        loadingLayout = findViewById(R.id.llSearch);
        noResultsLayout = findViewById(R.id.rlNoSearchResult);
        noResultsText = findViewById(R.id.tvNoSearchResults);
        separatorView = findViewById(R.id.vLogoSeperator);
        addressListLayout = findViewById(R.id.llAddressListParent);
        separatorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        noResultsLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.INVISIBLE);
        searchInput.addTextChangedListener(this);
        Utils.setOnClickListeners(this, clearButton, findViewById(R.id.llBack));
        adapter = new PlaceSearchAdapter(this, predictions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The runnable reads the field when it runs, not when it is posted, so it searches the
        // text as it stands after the delay.
        searchRunnable = () -> searchCurrentText();

        // A Handler created here, on the main thread, runs posted searches on that same thread,
        // where the views can be changed.
        handler = new Handler();
        searchInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ivDelete) {
            clearSearch();
        } else if (vId == R.id.llBack) {
            onBackPressed();
        }
    }

}
