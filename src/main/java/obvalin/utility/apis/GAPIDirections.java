/*
 * Requests a driving route between two points from the directions endpoint of RestClient's
 * Nominatim interface and hands it back through ApiCallBack. Both public methods go through
 * requestDirections, which builds the request from the fleet's MapConfig and reports each outcome
 * through onSuccess or onFailure. getDirectionPath passes on the first path as it is, while
 * getPolylineOptions decodes that path's encoded polyline into a drawable line. The single shared
 * instance has no fields, so it carries no state between requests.
 */
package obvalin.utility.apis;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.metering.utils.MapUtils;
import obvalin.model.jungleworks.MapConfig;
import obvalin.retrofit2.RestClient;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

public class GAPIDirections {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static GAPIDirections instance;

    public static GAPIDirections getInstance() {
        if (instance == null) {
            instance = new GAPIDirections();
        }
        return instance;
    }

    /**
     * Collects the credential parameters for the configured map type. Type 1 sends app_id and
     * app_code. Type 2 sends client_id and signature when both are non-blank, and api_key
     * otherwise. Type 3 sends access_token. Any other type gives an empty map, so no credentials
     * are added.
     */
    private static HashMap<String, Object> buildAuthParams(MapConfig mapConfig) {
        HashMap<String, Object> authParams = new HashMap<>();
        // The credentials sent depend on the configured map type
        if (mapConfig.getMapType() == 1) {
            authParams.put("app_id", mapConfig.getAppCredentials().getAppId());
            authParams.put("app_code", mapConfig.getAppCredentials().getAppCode());
        } else if (mapConfig.getMapType() == 2) {
            // Both client_id and signature must be non-blank; if either is missing, only api_key
            // is sent rather than a half-filled pair.
            if (Utils.isNotBlank(mapConfig.getClientCredentials().getClientId()) && Utils.isNotBlank(mapConfig.getClientCredentials().getSignature())) {
                authParams.put("client_id", mapConfig.getClientCredentials().getClientId());
                authParams.put("signature", mapConfig.getClientCredentials().getSignature());
            } else {
                authParams.put("api_key", mapConfig.getClientCredentials().getApiKey());
            }
        } else if (mapConfig.getMapType() == 3) {
            authParams.put("access_token", mapConfig.getTokenCredentials().getAccessToken());
        }
        return authParams;
    }

    /**
     * Reports only the first path of the response and ignores any others; errors from
     * requestDirections are forwarded unchanged.
     */
    public void getDirectionPath(Context context, LatLng origin, LatLng destination, ApiCallBack<DirectionData.Path> callBack) {
        requestDirections(context, origin, destination, new ApiCallBack<DirectionData.Data>() {
            @Override
            public void onSuccess(DirectionData.Data data) {
                callBack.onSuccess(data.getPaths().get(0));
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);

            }
        });
    }

    public void getPolylineOptions(final Context context, LatLng origin, LatLng destination, ApiCallBack<PolylineOptions> callBack) {
        requestDirections(context, origin, destination, new ApiCallBack<DirectionData.Data>() {
            @Override
            public void onSuccess(DirectionData.Data data) {
                List<com.google.android.gms.maps.model.LatLng> points = MapUtils.decodePolyline(data.getPaths().get(0).getPolyline());
                PolylineOptions polyLineOptions = new PolylineOptions().width(8f).color(ContextCompat.getColor(context, R.color.accent));
                // Each pass adds points i and i+1, stopping one short of the end so that i+1 stays
                // in range. For three decoded points the passes add (0,1) and then (1,2); a list
                // of zero or one point adds nothing.
                for (int i = 0; i < points.size() - 1; i++) {
                    polyLineOptions.add(new com.google.android.gms.maps.model.LatLng(points.get(i).latitude, points.get(i).longitude),
                            new com.google.android.gms.maps.model.LatLng(points.get(i + 1).latitude, points.get(i + 1).longitude));
                }
                callBack.onSuccess(polyLineOptions);
            }

            @Override
            public void onFailure(String error) {
                callBack.onFailure(error);

            }
        });
    }

    /**
     * Sends the origin and destination as a two-element points array, with each coordinate written
     * as a decimal string, plus fixed car, offering and app-name type parameters.
     */
    private void requestDirections(Context context, LatLng origin, LatLng destination, ApiCallBack<DirectionData.Data> callBack) {
        MapConfig mapConfig = AppManager.getInstance().getFleetInfoFor(context).getMapConfig();
        JSONArray points = new JSONArray();
        try {
            JSONObject originPoint = new JSONObject();
            originPoint.put("lat", String.valueOf(origin.latitude));
            originPoint.put("lng", String.valueOf(origin.longitude));
            points.put(originPoint);
            JSONObject destPoint = new JSONObject();
            destPoint.put("lat", String.valueOf(destination.latitude));
            destPoint.put("lng", String.valueOf(destination.longitude));
            points.put(destPoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("points==", "Point array=="+points);
        HashMap<String, Object> params = new HashMap<>();
        params.put("points", points);
        params.put("driving_mode", "car");
        params.put("offering", 1);
        params.put("type", "android " + context.getString(R.string.app_name));
        // Without a MapConfig the request carries no options and no credentials. Inside the try,
        // options is stored before the credentials are built, so an exception while building them
        // leaves options in place without credentials, and the request is still sent.
        if (mapConfig != null) {
            try {
                params.put("options", mapConfig.getMapType());
                params.putAll(buildAuthParams(mapConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs asynchronously, and both Retrofit callbacks report to the caller's ApiCallBack.
        RestClient.getNominatimInterface().getJungleMapsDirectionApi(params).enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(@NonNull Call<BaseModel> call, @NonNull Response<BaseModel> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses; that case is
                // reported with the no-data message.
                if (response.body() != null) {
                    // If the data cannot be read as DirectionData.Data, the failure carries the
                    // message field from the same response body.
                    try {
                        DirectionData.Data data = response.body().getDataAs(DirectionData.Data.class);
                        callBack.onSuccess(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(response.body().getMessage());
                    }
                } else {
                    callBack.onFailure(context.getString(R.string.no_data_found));
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseModel> call, @NonNull Throwable t) {
                // Tells a failed call with a connection apart from having no connection at all.
                // With a connection it reports the throwable's message, or the generic error text
                // when that message is null; without one it reports the not-connected message.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    callBack.onFailure(Utils.valueOrFallback(t.getMessage(), context.getString(R.string.some_error_occurred)));
                } else {
                    callBack.onFailure(context.getString(R.string.not_connected_to_internet_text));
                }
            }
        });
    }
}
