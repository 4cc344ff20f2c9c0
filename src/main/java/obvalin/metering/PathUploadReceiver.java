/*
 * Uploads stored path points to the server, either when the repeating UPLOAD_PATH alarm fires or
 * when upload is called directly. The "hit_in_progress" preference acts as a lock between calls:
 * upload sets it, then a background thread reads rows from DatabaseMM, turns the unacknowledged
 * ones into a JSON array and enqueues a Retrofit request, and the exit paths clear the flag. On
 * status 200 the rows that were sent are marked acknowledged, so later uploads skip them. When the
 * context is a TaskDetailsActivity or a TaxiActivity, the result is passed back to it on the UI
 * thread.
 */
package obvalin.metering;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.metering.datastructure.CurrentPathItem;
import obvalin.metering.utils.MapUtils;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Prefs;

public class PathUploadReceiver extends BroadcastReceiver {
    private static final String logTag = PathUploadReceiver.class.getSimpleName();

    /**
     * Any other context, such as the receiver's own, gets no callback. isRetry is true only when
     * the request failed or building it threw an exception.
     */
    private static void dispatchResult(final Context context, final boolean loading, final String bounds, final boolean isRetry) {
        if (context instanceof TaskDetailsActivity) {
            final TaskDetailsActivity activity = (TaskDetailsActivity) context;
            activity.runOnUiThread(() -> notifyTaskDetails(activity, loading, bounds, isRetry));
        } else if (context instanceof TaxiActivity) {
            final TaxiActivity activity = (TaxiActivity) context;
            activity.runOnUiThread(() -> notifyTaxi(activity, loading, bounds, isRetry));
        }
    }

    private static void uploadLocations(final Context context, final boolean loading, final String bounds) {
        try {
            // The flag must be cleared on each exit below; otherwise upload skips every later call
            // until its 80-second reset.
            Prefs.with(context).putBoolean("hit_in_progress", true);
            final ArrayList<CurrentPathItem> locations = new ArrayList<>();
            // Copied into a local list, so the loop works on the rows as they were read.
            locations.addAll(DatabaseMM.getInstance(context).getCurrentPath());
            JSONArray locationsArray = new JSONArray();
            Log.logDebug(logTag, "Locations" + locations.size());
            // The test is on rows read, not on unacknowledged rows, so if every row is already
            // acknowledged an empty location array is still sent.
            if (locations.size() > 0) {
                final ArrayList<Long> sentIds = new ArrayList<>();
                LatLng p0 = null;
                LatLng p1;
                for (int i = 0; i < locations.size(); i++) {
                    CurrentPathItem item = locations.get(i);
                    // Rows acknowledged by an earlier successful upload are skipped; i still
                    // advances, so the lookahead reads the actual next row.
                    if (1 == item.acknowledged) {
                        continue;
                    }
                    try {
                        p1 = null;
                        if (p0 == null) {
                            p0 = item.startLatLng;
                            p1 = p0;
                        }

                        LatLng next;
                        if (i < locations.size() - 1) {
                            LatLng p2 = item.endLatLng;
                            LatLng p3 = locations.get(i + 1).startLatLng;
                            if (MapUtils.distanceMeters(p2, p3) < 2) {
                                p3 = MapUtils.distanceMeters(p0, item.endLatLng) < 50 ? p1 : item.endLatLng;
                            } else {
                                p3 = locations.get(i + 1).startLatLng;
                            }
                            next = p3;
                        } else {
                            next = item.endLatLng;
                        }

                        JSONObject locationObject = new JSONObject();
                        // Each point is sent with its start coordinates only; end coordinates are
                        // not part of the payload.
                        locationObject.put("lat", item.startLatLng.latitude);
                        locationObject.put("lng", item.startLatLng.longitude);
                        locationObject.put("tm_stmp", item.timestamp);
                        locationObject.put("acc", item.accuracy);
                        locationObject.put("alt", item.altitude);
                        locationObject.put("spd", item.speed);
                        locationObject.put("mock", item.mock);
                        locationObject.put("gps", item.gps);
                        locationObject.put("net", item.net);
                        locationObject.put("bat_lvl", item.batteryLevel);
                        locationObject.put("d_acc", 1);
                        locationObject.put("bearing", item.bearing);
                        locationsArray.put(locationObject);
                        // sentIds lines up one to one with the objects put into locationsArray.
                        sentIds.add(item.id);
                        p0 = next;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.logDebug(logTag, "Locations" + locationsArray);
                // Refreshes the timestamp that upload's stale-lock check measures from, right
                // before the request goes out.
                saveLastUpdateTimestamp(context, System.currentTimeMillis());
                CommonParams commonParams = new CommonParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(context))
                        .add("location", locationsArray)
                        .add("fleet_id", Dependencies.getFleetId(context))
                        .build();

                Call<CommonResponse> responseCall = RestClient.getConfigApiInterface(context).updateFleetLocation(commonParams.getParams());
                // The request runs asynchronously; this thread returns right after logging, and
                // the callbacks below finish the work and release the flag.
                responseCall.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        try {
                            // A null body throws here and is handled by the catch below as a
                            // failure that is not retried.
                            int status = response.body().getStatus();
                            if (status == 200) {
                                ArrayList<Long> ids = new ArrayList<>();
                                // The ids cover only the rows put into this request. Rows stored
                                // after the read, or not converted, stay unacknowledged for the
                                // next upload.
                                ids.addAll(sentIds);

                                DatabaseMM.getInstance(context).updateAcknowledged(ids, 1);
                                dispatchResult(context, loading, bounds, false);
                            } else if (status == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
                                // An invalid token logs the user out from the current activity. No
                                // result is dispatched on this path, but the flag is still cleared
                                // below.
                                AppManager manager = AppManager.getInstance();
                                if (manager != null) {

                                    Activity activity = manager.getCurrentActivity();

                                    if (activity != null) {
                                        manager.logout(activity, true);
                                    }
                                }
                            } else {
                                logStatus("status:" + status);
                                dispatchResult(context, loading, bounds, false);
                            }
                            Prefs.with(context).putBoolean("hit_in_progress", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            logStatus("status:" + e.getMessage());
                            dispatchResult(context, loading, bounds, false);
                            Prefs.with(context).putBoolean("hit_in_progress", false);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // Nothing is acknowledged on failure, so the same rows are sent again on
                        // the next upload; isRetry tells the activity the request did not
                        // complete.
                        dispatchResult(context, loading, bounds, true);
                        logStatus(t.toString());
                        Prefs.with(context).putBoolean("hit_in_progress", false);
                    }
                });

                logLocations(locationsArray);

            } else {
                // Nothing was read, so the caller is told at once and the flag is released.
                dispatchResult(context, loading, bounds, false);
                Prefs.with(context).putBoolean("hit_in_progress", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dispatchResult(context, loading, bounds, true);
            Prefs.with(context).putBoolean("hit_in_progress", false);
        }
    }

    private void prepareUpload(Context context) {
    }

    /**
     * In offline mode nothing is sent and the caller is told at once. Otherwise only one upload
     * runs at a time: while the flag is set, calls are dropped, and if the last recorded attempt
     * is more than 80000 ms old the flag is cleared. For example, an attempt 90 s ago that never
     * finished is unlocked, but this call still sends nothing and the next one proceeds.
     */
    public static void upload(final Context context, final boolean loading, final String bounds) {
        try {
            if (AppManager.getInstance().isOfflineMode(context)) {
                dispatchResult(context, loading, bounds, false);
            } else {
                if (!Prefs.with(context).getBoolean("hit_in_progress", false)) {
                    Prefs.with(context).putBoolean("hit_in_progress", true);
                    saveLastUpdateTimestamp(context, System.currentTimeMillis());
                    // Reading the database and building the JSON happen off the calling thread,
                    // which is the main thread when called from onReceive.
                    new Thread(() -> uploadLocations(context, loading, bounds))
                            .start();
                } else {
                    long previousAPIHitTime = getLastUpdateTimestamp(context);
                    long currentTime = System.currentTimeMillis();
                    //if more than 80 seconds, reset it.
                    if ((currentTime - previousAPIHitTime) > (1000 * 80)) {
                        Prefs.with(context).putBoolean("hit_in_progress", false);
                    }
                }
            }
        } catch (Exception e) {
            Prefs.with(context).putBoolean("hit_in_progress", false);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to
            // release the flag.
            Prefs.with(context).putBoolean("hit_in_progress", false);
            e.fillInStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        prepareUpload(context);
        // Only the alarm's action starts an upload; loading is false and bounds is null because no
        // activity asked for it.
        if ("com.mapmeter.UPLOAD_PATH".equals(intent.getAction())) {
            PathUploadReceiver.upload(context, false, null);
        }
    }

    static void logStatus(String status) {
        logDebug(status);
    }

    private static void logDebug(String status) {
    }

    private static void logLocations(JSONArray locationsArray) {
    }

    private static void saveLastUpdateTimestamp(Context context, long current) {
        // Kept in Prefs rather than a field, so upload's stale-lock check still works after the
        // process restarts.
        Prefs.with(context).putLong("last_location_update_timestamp", current);
    }

    /**
     * Returns 0 when nothing has been saved, which makes a set flag count as stale at once.
     */
    public static long getLastUpdateTimestamp(Context context) {
        return Prefs.with(context).getLong("last_location_update_timestamp", (long) 0);
    }

    /**
     * dispatchResult calls this and notifyTaxi on the UI thread.
     */
    private static void notifyTaskDetails(TaskDetailsActivity activity, boolean loading, String bounds, boolean isRetry) {
        activity.requestStatusChange(loading, bounds, isRetry);
    }

    private static void notifyTaxi(TaxiActivity activity, boolean loading, String bounds, boolean isRetry) {
        activity.requestStatusChange(loading, bounds, isRetry);
    }
}
