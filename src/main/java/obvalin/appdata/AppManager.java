/*
 * Central singleton that ties the app's screens to shared state: the screen shown now, the
 * foreground flag, cached fleet info, new-task data built from push messages, and a pending task.
 * Most settings are thin reads and writes of Prefs keys with defaults taken from Keys.Setting.
 * Screens must report onActivityResumed and onActivityPaused, because analytics without a context,
 * notification handling, auto arrival, task screens and several dialogs act on currentActivity and
 * do nothing, or fail, while it is null. Duty status flows from setOnlineStatus into starting or
 * stopping the fleet tracker. Push messages go through handleNotification into newTaskData and the
 * new-task screen. Logout clears the stored session.
 */
package obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;
import obvalin.activities.NewTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.database.NotificationOperations;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.NotificationDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.fcm.MyFirebaseMessagingService;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.OtpListener;
import obvalin.location.LocationAccess;
import obvalin.location.LocationUtils;
import obvalin.metering.Meter;
import obvalin.metering.MeteringAlarmReceiver;
import obvalin.metering.utils.MapUtils;
import obvalin.model.AppNotification;
import obvalin.model.CustomField;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.model.Translation;
import obvalin.receiver.UserActivityRecognitionReceiver;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.services.GeanieView;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Shared by every caller through getInstance. The mutable fields are plain instance fields, apart
 * from the static arrivalInProgress, so every screen reads and writes the same values.
 */
public class AppManager {

	private static final String TAG = "AppManager";

	/**
	 * Created on the first getInstance call and kept for the life of the process; nothing here
	 * resets it.
	 */
	private static AppManager instance;

	/**
	 * True between onActivityResumed and onActivityPaused. getAppStatus reads it, and snackbars
	 * and the GPS alarm depend on that status.
	 */
	private boolean isResumed;
	/**
	 * Only written by setBusy and read by isBusy; nothing else in this class consults it.
	 */
	private boolean busy = false;

	/**
	 * Set on both resume and pause, so after a pause it still points at the paused screen until
	 * another one resumes.
	 */
	private Activity currentActivity;

	/**
	 * Kept so checkAutoTimeSetting shows at most one prompt and can dismiss it once automatic time
	 * is turned on.
	 */
	private AlertDialog networkTimeDialog;
	/**
	 * Kept so showMockLocationDialog does not stack a second prompt and dismissMockLocationDialog
	 * can close the one shown.
	 */
	private AlertDialog mockLocationDialog;

	/**
	 * Static guard for auto arrival. markTaskArrived sets it before its request, and both
	 * callbacks clear it, so checkAutoArrival starts no second arrival while one is in flight.
	 */
	private static boolean arrivalInProgress;

	/**
	 * Filled lazily by whichever getFirebaseAnalytics overload runs first; both overloads then
	 * return that same instance.
	 */
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * In-memory fleet info. While it is null, the getters fall back to
	 * Dependencies.getCurrentFleet on each call.
	 */
	private FleetInfo fleetInfo;
	/**
	 * Groups of offered tasks built from push messages. handleNotification fills or merges them,
	 * and openNewTaskScreen ages their timers before showing them.
	 */
	private NewTaskData newTaskData;

	/**
	 * One reusable dialog. showNotificationDialog dismisses it and shows it again with the new
	 * content, so only one notification dialog is visible.
	 */
	private NotificationDialog notificationDialog;

	/**
	 * Checked by getTaskById before the database, so a task set here wins over its stored copy
	 * with the same job id.
	 */
	private Task pendingTask;
	/**
	 * Set when a push message arrives.
	 */
	private boolean messageReceived;

	/**
	 * Created lazily by startFleetTracker or stopFleetTracker and reused by both, so stop acts on
	 * the same Meter that start used.
	 */
	private Meter meter;
	/** Tells onStateChanged of GPS and network changes from the first screen shown on. */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registering for connectivity changes delivers the last sticky broadcast at once;
			// skipping it keeps a state that did not change from producing a snackbar.
			if (isInitialStickyBroadcast()) return;
			// Any action other than a location providers change is treated as a network change,
			// matching the two actions registered in onActivityResumed.
			boolean gps = LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction());
			onStateChanged(gps ? Constants.StateChange.GPS_STATE_CHANGED : Constants.StateChange.NETWORK_STATE_CHANGED,
				gps ? LocationUtils.isGpsEnabled(context) : NetworkUtils.isConnected(context));
		}
	};
	/**
	 * Application context the receiver was registered on. onActivityResumed compares against it so
	 * that resuming further screens does not register the receiver again.
	 */
	private Context stateReceiverContext;

	/**
	 * Lazy creation with no locking, so the first caller creates the instance that every later
	 * caller shares.
	 */
	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return this.busy;
	}

	/**
	 * Stored under its own Prefs key and read back by isInVoiceEnabled, which defaults to false.
	 */
	public void setInVoiceEnabled(@NonNull Context context, boolean inVoiceEnabled) {
		Prefs.with(context).putBoolean("is_inVoice_enabled", inVoiceEnabled);
	}

	public boolean isInVoiceEnabled(@NonNull Context context) {
		return Prefs.with(context).getBoolean("is_inVoice_enabled", false);
	}

	/**
	 * Defaults to false when never stored. logout and clearSession rely on this flag, and so does
	 * the gate in the tracker methods.
	 */
	public boolean isLoggedIn(@NonNull Context context) {
		return Prefs.with(context).getBoolean("login_status", false);
	}

	public void setLoginStatus(@NonNull Context context, boolean isLoggedIn) {
		Prefs.with(context).putBoolean("login_status", isLoggedIn);
	}

	/**
	 * Stores any boolean setting under the setting's own key. getBooleanSetting reads it back with
	 * that setting's default.
	 */
	public void setSetting(@NonNull Context context, @NonNull Keys.Setting setting, boolean isEnabled) {
		Prefs.with(context).putBoolean(setting.getKey(), isEnabled);
	}

	/**
	 * Three steps: persist the code, make it the JVM default locale, and push it into this
	 * context's Resources. Other contexts keep their configuration until they are updated, which
	 * is why onActivityResumed calls this on every screen resume.
	 */
	public void setLanguage(@NonNull Context context, @NonNull String language) {
		Prefs.with(context).putString(Keys.Setting.LANGUAGE.getKey(), language);
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		Resources resources = context.getResources();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public String getLanguage(@NonNull Context context) {
		return Prefs.with(context).getString(Keys.Setting.LANGUAGE.getKey(), (String) Keys.Setting.LANGUAGE.getDefaultValue());
	}

	/**
	 * The language is applied before the translations are saved, so the strings are stored after
	 * the locale they belong to is in place.
	 */
	public void applyLanguage(@NonNull Context context, @NonNull Translation translation, @NonNull String language) {
		setLanguage(context, language);
		Restring.saveTranslations(context, translation);
	}

	public void setMapStyle(@NonNull Context context, int style) {
		Prefs.with(context).putInt(Keys.Setting.MAP_STYLE.getKey(), style);
	}

	/**
	 * Stored as a raw int. getLocationMode maps it back through Constants.LocationMode, with 1 as
	 * the default when nothing is stored.
	 */
	public void setLocationMode(@NonNull Context context, int locationMode) {
		Prefs.with(context).putInt("obvalin_location_mode", locationMode);
	}

	public Constants.LocationMode getLocationMode(@NonNull Context context) {
		return Constants.LocationMode.getLocationMode(Prefs.with(context).getInt("obvalin_location_mode", 1));
	}

	public void setNavigationApp(@NonNull Context context, int navigationApp) {
		Prefs.with(context).putInt(Keys.Setting.NAVIGATION_APP.getKey(), navigationApp);
	}

	/**
	 * The cast requires the MAP_STYLE default to be an Integer; any other type there would throw
	 * ClassCastException on the first read.
	 */
	public int getMapStyle(@NonNull Context context) {
		return Prefs.with(context).getInt(Keys.Setting.MAP_STYLE.getKey(), (int) Keys.Setting.MAP_STYLE.getDefaultValue());
	}

	public int getNavigationApp(@NonNull Context context) {
		return Prefs.with(context).getInt(Keys.Setting.NAVIGATION_APP.getKey(), (int) Keys.Setting.NAVIGATION_APP.getDefaultValue());
	}

	/**
	 * Only valid for settings whose default value is a Boolean, because of the cast.
	 */
	public boolean getBooleanSetting(@NonNull Context context, @NonNull Keys.Setting setting) {
		return Prefs.with(context).getBoolean(setting.getKey(), (boolean) setting.getDefaultValue());
	}

	public boolean isCachingEnabled(@NonNull Context context) {
		return Prefs.with(context).getBoolean("is_caching_enabled", false);
	}

	public void setCachingEnabled(@NonNull Context context, boolean cachingEnabled) {
		Prefs.with(context).putBoolean("is_caching_enabled", cachingEnabled);
	}

	/**
	 * True only when caching is on and there is no connection. With caching off this is always
	 * false, even while disconnected.
	 */
	public boolean isOfflineMode(@NonNull Context context) {
		return isCachingEnabled(context) && !NetworkUtils.isConnected(context);
	}

	/**
	 * A failed request counts as a network error only when caching is on and the status code maps
	 * to NETWORK_ERROR; with caching off this is always false.
	 */
	public boolean isNetworkErrorCode(@NonNull Context context, int errorCode) {
		return isCachingEnabled(context)
			&& Codes.StatusCode.get(errorCode) == Codes.StatusCode.NETWORK_ERROR;
	}

	public boolean isUdpEnabled(Context context) {
		return Prefs.with(context).getBoolean("is_udp_enabled", false);
	}

	public void setUdpEnabled(Context context, boolean isEnabled) {
		Prefs.with(context).putBoolean("is_udp_enabled", isEnabled);
	}

	public boolean isRoutingEnabled(Context context) {
		return Prefs.with(context).getBoolean("is_routing_enabled", false);
	}

	public void setRoutingEnabled(Context context, boolean isEnabled) {
		Prefs.with(context).putBoolean("is_routing_enabled", isEnabled);
	}

	/**
	 * No default tone: the result stays null until a tone is stored.
	 */
	public String getNotificationsTone(@NonNull Context context) {
		return Prefs.with(context).getString(Keys.Setting.NOTIFICATIONS_TONE.getKey(), null);
	}

	public void setNotificationsTone(@NonNull Context context, String tone) {
		Prefs.with(context).putString(Keys.Setting.NOTIFICATIONS_TONE.getKey(), tone);
	}

	/**
	 * The default is a translated string whose resource id is held as the setting's default value,
	 * so that default must be an Integer resource id.
	 */
	public String getNotificationsToneName(@NonNull Context context) {
		return Prefs.with(context).getString(Keys.Setting.NOTIFICATIONS_TONE_NAME.getKey(), Restring.getTranslatedString(context, (int) Keys.Setting.NOTIFICATIONS_TONE_NAME.getDefaultValue()));
	}

	public void setNotificationsToneName(@NonNull Context context, String name) {
		Prefs.with(context).putString(Keys.Setting.NOTIFICATIONS_TONE_NAME.getKey(), name);
	}

	public int getNotificationsVibrationLevel(@NonNull Context context) {
		return Prefs.with(context).getInt(Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL.getKey(), (int) Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL.getDefaultValue());
	}

	public void setNotificationsVibrationLevel(@NonNull Context context, int level) {
		Prefs.with(context).putInt(Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL.getKey(), level);
	}

	/**
	 * Uses the fleet's own term when fleet info is available. A null fleet or any exception while
	 * reading it falls back to the same translated word.
	 */
	public String getTaskTerm(@NonNull Context context) {
		//noinspection TryWithIdenticalCatches
		try {
			if (getFleetInfo() != null) {
				return getFleetInfo().getTaskTerm(context);
			}
		} catch (Exception e) {
			return Restring.getTranslatedString(context, R.string.task);
		}
		return Restring.getTranslatedString(context, R.string.task);
	}

	/**
	 * Compares the stored code with the default value object, so a stored code equal to the
	 * default counts as the default language.
	 */
	public boolean isDefaultLanguage(Context context) {
		return getLanguage(context).equals(Keys.Setting.LANGUAGE.getDefaultValue());
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

    /**
     * @return Whether the application is in foreground or background.
     */
	public Constants.AppStatus getAppStatus() {
		// Decided only by the flag set in the resume and pause callbacks, not by asking the
		// system.
		return isResumed ? Constants.AppStatus.IN_FOREGROUND : Constants.AppStatus.IN_BACKGROUND;
	}

    /**
     * Checks whether GPS and network location are enabled as required by the current location mode.
     * Asks the user to enable location when they are not.
     *
     * @param activity Current Activity used to show the location settings prompt.
     * @return true when the location settings are sufficient.
     */
    public boolean checkLocationSettings(@NonNull Activity activity) {
		// Example: the mode does not require GPS, GPS is off and network location is on, so the
		// method returns true without a prompt. With both providers off it always prompts,
		// whatever the mode.
		boolean isGpsEnabled = LocationUtils.isGpsEnabled(activity);
		boolean isNetworkEnabled = LocationUtils.isNetworkEnabled(activity);
		boolean isGpsRequired = getLocationMode(activity).requireGps();
		// A prompt is shown either when GPS is off and the mode needs it, or when both providers
		// are off.
		if ((!isGpsEnabled && isGpsRequired) || (!isNetworkEnabled && !isGpsEnabled)) {
			LocationAccess.showEnableLocationDialog(activity);
			return false;
		}
		return true;
	}

    /**
     * @return The cached fleet information, or the stored one when nothing is cached.
     */
    public FleetInfo getFleetInfoFor(Context context){
        // Same fallback as getFleetInfo, but with a context the caller passes in, so it works
        // before any screen has resumed.
        if(fleetInfo == null){
            return Dependencies.getCurrentFleet(context);
        }
        return fleetInfo;
    }

    /**
     * Set the fleet information to app with fleet data.
     */
    public void setFleetInfo(FleetInfo fleetInfo) {
		this.fleetInfo = fleetInfo;
    }

    /**
     * @return The cached fleet information, or the stored one for the current activity when nothing is cached.
     */
    public FleetInfo getFleetInfo() {
		// The fallback reads the stored fleet with currentActivity as the context, which is null
		// until the first screen resumes.
		if (fleetInfo == null) {
			return Dependencies.getCurrentFleet(getCurrentActivity());
		}
		return fleetInfo;
    }

    /**
     * @return The new task data, or null if none is set.
     */
    public NewTaskData getNewTaskData() {
		return newTaskData;
    }

    /**
     * Set the new task data to app
     */
    public void setNewTaskData(NewTaskData newTaskData) {
		this.newTaskData = newTaskData;
    }

    /**
     * Stores the fleet on duty status and starts or stops the fleet tracker.
     * Falls back to off duty when the location permissions are not granted.
     */
    public void setOnlineStatus(@NonNull Context context, boolean status){
        // Going on duty needs both location permissions. The loop stops at the first one missing,
        // and in that case the context is cast to Activity to show a snackbar, so callers must
        // then pass an Activity.
        if(status) {
			String[] perms = {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION
			};
			boolean granted = true;
			for (String perm : perms) {
				granted = ContextCompat.checkSelfPermission(context, perm) ==
					PackageManager.PERMISSION_GRANTED;
				if (!granted) {
					break;
				}
			}

			if (!granted) {
				Utils.showSnackbar((Activity) context, Restring.getTranslatedString(context, R.string.please_grant_permission_location_text), 0);
				status = false;
			}
		}
		// The value stored is the one after the permission fallback, so a denied permission is
		// saved as off duty and the tracker is stopped.
		Prefs.with(context).putBoolean("obvalin_fleet_online_status", status);
		if (status) {
			startFleetTracker(context);
		} else {
			stopFleetTracker(context);
		}
    }

	/**
	 * Runs only when the location mode is not foreground-only and the user is logged in; otherwise
	 * it stops tracking instead. The start time is recorded in Prefs each time the meter starts.
	 */
	private void startFleetTracker(Context context) {
		Log.logDebug(TAG, "startFleetTracker");
		if (getLocationMode(context) != Constants.LocationMode.FOREGROUND_MODE &&
			isLoggedIn(context)) {
			if (meter == null) {
				meter = new Meter(context);
			}
			meter.start();
			Prefs.with(context).putLong("timestamp_battery_meter_started", System.currentTimeMillis());

			// Activity recognition is requested only when no running service with the metering
			// class name is found.
			if (!isMeteringServiceRunning(context) && isLoggedIn(context)) {
				if (meter == null) {
					meter = new Meter(context);
				}
				meter.start();
				AppManager.getInstance().startActivityRecognition(context);
				Prefs.with(context).putLong("timestamp_battery_meter_started", System.currentTimeMillis());
			}
		} else {
			stopFleetTracker(context);
		}
	}

	/**
	 * Checks whether the metering service is currently running.
	 *
	 * @param context
	 *   will be passed the context to get a Activity Manager.
	 */
	private boolean isMeteringServiceRunning(@NonNull Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			Log.logDebug(TAG, "Running Services:: ");
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				Log.logDebug(TAG, service.service.getClassName());
				if ("obvalin.metering.MeteringService".equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same gate as startFleetTracker, plus the stored duty status. The last known location is sent
	 * whenever the fleet is online, even when permissions are missing and the tracker is not
	 * started.
	 */
	public void restartFleetTracker(Context context) {
		if (getLocationMode(context) != Constants.LocationMode.FOREGROUND_MODE &&
			isLoggedIn(context)) {
			if (isFleetOnline(context)) {
				String[] perms = {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION
				};
				boolean granted = true;
				for (String perm : perms) {
					granted = ContextCompat.checkSelfPermission(context, perm) ==
						PackageManager.PERMISSION_GRANTED;
					if (!granted) {
						break;
					}
				}

				if (granted) {
					startFleetTracker(context);
					Log.logInfo(TAG, "Service restart");
				} else {
					if (currentActivity != null) {
						Utils.showSnackbar(currentActivity, Restring.getTranslatedString(currentActivity, R.string.please_grant_permission_location_text), 0);
					}
				}
				sendFleetLocation(context);
			}
		} else {
			stopFleetTracker(context);
		}
	}

	/**
	 * The meter is always stopped, and one is created first if needed. The alarm is cancelled only
	 * when a screen is known. Activity recognition is removed only when tracking should truly be
	 * off: foreground-only mode, off duty, or logged out.
	 */
	public void stopFleetTracker(Context context) {
		Log.logDebug(TAG, "stopFleetTracker");
		if (meter == null) {
			meter = new Meter(context);
		}
		meter.stop();

		if (currentActivity != null) {
			MeteringAlarmReceiver.cancelAlarm(currentActivity);
		}

		if (getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE ||
			!isFleetOnline(context) ||
			!isLoggedIn(context)) {
			// This PendingIntent is built the same way as in startActivityRecognition (request
			// code 0, same receiver, flags 0), so it matches that registration and removes it.
			ActivityRecognition.getClient(context).removeActivityUpdates(PendingIntent.getBroadcast(context,
				0,
				new Intent(context, UserActivityRecognitionReceiver.class),
				0));
		}
	}

	/**
	 * Posts the last known fleet location with battery level and GPS state, using the fleet id and
	 * access token. Logs out when the access token is rejected.
	 *
	 * @param context
	 *   will be passed the context from mobile screen to get details and method invocation.
	 */
	private void sendFleetLocation(@NonNull Context context) {
		// Sends a single-element array holding the last fix from LocationUtils, the battery level
		// and whether GPS is on. It returns early when either coordinate is exactly 0.0, which
		// covers the case where no fix has been stored yet.
		JSONArray locationDataArr = null;
		try {
			if (LocationUtils.latitude == 0.0 || LocationUtils.longitude == 0.0) {
				return;
			}
			locationDataArr = new JSONArray();
			JSONObject locationData = new JSONObject();
			locationData.put("lat", Double.toString(LocationUtils.latitude));
			locationData.put("lng", Double.toString(LocationUtils.longitude));
			locationData.put("bat_lvl", Utils.getBatteryLevel(context));
			locationData.put("gps", LocationUtils.isGpsEnabled(context) ? 1 : 0);
			locationData.put("d_acc", 1);
			locationDataArr.put(locationData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.logInfo(TAG, "locationDataArr" + locationDataArr.toString());

		CommonParams params = new CommonParams.Builder()
			.add("access_token", Dependencies.getAccessToken(context))
			.add("location", locationDataArr)
			.add("fleet_id", Dependencies.getFleetId(context))
			.build();
		// Only an invalid access token status is acted on, and in this order: tracking stops, then
		// logout with the session-expired dialog if a screen is known. Other statuses and network
		// failures are ignored.
		RestClient.getApiInterface(context).updateFleetLocation(params.getMap()).enqueue(new Callback<CommonResponse>() {
			@Override
			public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
				try {
					if (response.body()
						.getStatus() == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
						AppManager manager = AppManager.getInstance();
						if (manager != null) {
							manager.stopFleetTracker(context);
							Activity currentActivity = manager.getCurrentActivity();
							if (currentActivity != null) {
								manager.logout(currentActivity, true);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<CommonResponse> call, Throwable t) {

			}
		});
	}

    /**
     * @return The fleet online status flag.
     */
    public boolean isFleetOnline(Context context) {
		// Defaults to true, so a device that has never stored a duty status counts as on duty.
		return Prefs.with(context).getBoolean("obvalin_fleet_online_status", true);
	}

    /**
     * Uses currentActivity as the context, so it must not run before a screen has resumed unless
     * the instance already exists.
     */
    private FirebaseAnalytics getFirebaseAnalytics() {
		if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(currentActivity);
		}
		return firebaseAnalytics;
	}

    private FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
		return firebaseAnalytics;
	}

	/**
	 * Events are logged only in production builds, with an empty bundle; any exception from
	 * analytics is printed and not rethrown.
	 */
	public void logAnalyticsEvent(Context context, String action) {
		if (Config.isProduction()) {
			Bundle bundle = new Bundle();
			try {
				getFirebaseAnalytics(context).logEvent(action, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void logAnalyticsEvent(String action) {
		if (Config.isProduction()) {
			Bundle bundle = new Bundle();
			try {
				getFirebaseAnalytics().logEvent(action, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same production-only gate as the other overloads, with the caller's bundle passed through as
	 * is.
	 */
	public void logAnalyticsEvent(String action, Bundle bundle) {
		if (Config.isProduction()) {
			try {
				getFirebaseAnalytics().logEvent(action, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When GPS turns off while the app is in the foreground, the metering alarm is started. The
	 * status snackbar is shown only in the foreground.
	 */
	public void onStateChanged(final @NonNull Constants.StateChange stateChange, final boolean enabled) {
		String stateChangeMsg = null;
		switch (stateChange) {
			case NETWORK_STATE_CHANGED:
				stateChangeMsg = "Internet status: " + (enabled ? "Connected" : "Disconnected");
				break;
			case GPS_STATE_CHANGED:
				stateChangeMsg = "Location settings changed: GPS " + (enabled ? "Enabled" : "Disabled");
				if (!enabled && currentActivity != null) {
					if (getAppStatus() == Constants.AppStatus.IN_FOREGROUND) {
						MeteringAlarmReceiver.startAlarm(currentActivity);
					}
				}
				break;
		}
		if (currentActivity != null && getAppStatus() == Constants.AppStatus.IN_FOREGROUND) {
			Utils.showSnackbar(currentActivity, stateChangeMsg, 2);
		}
	}

    /**
     * Shows a dialog about fake locations that opens the developer options of the device.
     */
    public void showMockLocationDialog() {
		// Not shown on the launcher screen, and not shown again while one is visible. The message
		// picks one of two settings-path strings depending on whether the device runs Android M or
		// later.
		if (currentActivity != null && !(currentActivity instanceof LauncherActivity)) {
			if (mockLocationDialog != null && mockLocationDialog.isShowing()) {
				return;
			}
			String message = Restring.getTranslatedString(currentActivity, R.string.fake_locations_text) + " " +
				Restring.getTranslatedString(currentActivity, R.string.app_name) + ". " +
				Restring.getTranslatedString(currentActivity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.string.mock_locations_setting_path : R.string.mock_locations_setting_path_below_m);
			mockLocationDialog = new AlertDialog.Builder(currentActivity)
				.setMessage(message)
				.setButtonTextRes(R.string.go_to_settings_text)
				.setListener(new AlertDialog.Listener() {
					@Override
					public void performPostAlertAction(int requestCode, Bundle bundle) {
						try {
							// If no activity handles the developer settings intent, the exception
							// message and the settings path are shown in a snackbar instead.
							currentActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
						} catch (Exception e) {
							Utils.showSnackbar(currentActivity, e.getMessage() + " " + Restring.getTranslatedString(currentActivity, R.string.mock_locations_setting_path), 0);
						}
					}
				}).build();
			mockLocationDialog.show();
		}
	}

	public void dismissMockLocationDialog() {
		try {
			if (mockLocationDialog != null && mockLocationDialog.isShowing()) {
				mockLocationDialog.dismissDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean hasPermission(@NonNull Activity activity, @NonNull String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * WRITE_EXTERNAL_STORAGE is put first in the array, so it is checked before the permission the
	 * caller passes.
	 */
	public boolean requestStoragePermission(@NonNull Activity activity, String permission, String message, int requestCode) {
		return requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, permission}, message, requestCode);
	}

	public boolean requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, String message, int requestCode) {
		return getInstance().requestPermission(activity, permissions, message, requestCode, false);
	}

	/**
	 * Returns true only when every permission is already granted. Otherwise it finds the first
	 * missing one. If a rationale should be shown and the request is not compulsory, it only shows
	 * a snackbar. If not, it requests the whole array, granted entries included. False means the
	 * caller must wait for the result with requestCode.
	 */
	public boolean requestPermission(@NonNull Activity activity, @NonNull String[] permissions, String rationaleMessage, int requestCode, boolean requestCompulsorily) {
		String permission = null;
		for (String perm : permissions) {
			if (!hasPermission(activity, perm)) {
				permission = perm;
				break;
			}
		}
		if (permission != null) {
			boolean explanationRequired = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			Log.logDebug(TAG, "askUserToGrantPermission: explanationRequired(" + explanationRequired + "): " + permission);
			// Example: the second of two permissions was denied once before, so
			// shouldShowRequestPermissionRationale is true. Without requestCompulsorily the user
			// sees only the snackbar and no system dialog.
			if (explanationRequired && !requestCompulsorily) {
				Utils.showSnackbar(activity, rationaleMessage == null ? Restring.getTranslatedString(activity, R.string.please_grant_permission) : rationaleMessage, 0);
			} else {
				Log.logDebug(TAG, "Request permissions");
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
			}
			return false;
		}
		return true;
	}

	/**
	 * Fills in the last saved email (empty when none) and moves the cursor to the end, so typing
	 * continues after it.
	 */
	public void fillSavedEmail(Activity activity, EditText editViewText) {
		editViewText.setText(Prefs.with(activity).getString("obvalin_user_email", ""));
		Utils.moveCursorToEnd(editViewText);
	}

	/**
	 * Logout is blocked in offline mode, because it needs the server call below. Each choice is
	 * logged to analytics.
	 */
	public void showLogoutDialog(final Activity activity) {
		getInstance().logAnalyticsEvent("task_list_action_icon_logout");
		if (isOfflineMode(activity)) {
			Utils.showMessage(activity, Restring.getTranslatedString(activity, R.string.not_connected_to_internet_text));
			return;
		}
		new OptionsDialog.Builder(activity).setListener(new OptionsDialog.Listener() {
			@Override
			public void performPositiveAction(int requestCode, Bundle bundle) {
				// Pending offline data is synced first instead of logging out right away
				if (NetworkUtils.isConnected(activity) && RealmOperations.hasPendingData(activity)) {
					RealmOperations.syncData(activity, false, "logout");
					return;
				}
				AppManager.getInstance().logAnalyticsEvent("task_list_action_icon_logout_yes");
				// Local logout runs only after the server accepts it. onError is empty, so a
				// failed call leaves the user logged in on the device.
				CommonParams params = new CommonParams.Builder()
					.add("access_token", Dependencies.getAccessToken(activity))
					.build();
				RestClient.getApiInterface(activity).fleetLogout(params.getMap())
					.enqueue(new ResponseResolver<CommonResponse>(activity, Boolean.TRUE, Boolean.TRUE) {
						@Override
						public void onError(APIError error) {
						}

						@Override
						public void onSuccess(CommonResponse commonResponse) {
							AppManager.getInstance().logout(activity, false);
						}
					});
			}

			@Override
			public void performNegativeAction(int requestCode, Bundle bundle) {
				AppManager.getInstance().logAnalyticsEvent("task_list_action_icon_logout_no");
			}
		}).build().show();
	}

	/**
	 * Sent locally under the action home_refresh_data. The extra is added only for a non-empty
	 * flag, so receivers must handle its absence.
	 */
	public void sendRefreshBroadcast(Context context, String refreshFlag) {
		Intent intent = new Intent("home_refresh_data");
		if (Utils.isNotEmpty(refreshFlag)) {
			intent.putExtra("home_refresh", refreshFlag);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Skipped for a null or destroyed activity. The response is ignored either way.
	 */
	public void updateOnDutyLocation(Activity activity) {
		if (activity != null && !activity.isDestroyed()) {
			LatLng latLng = LocationUtils.getLatLng(activity);
			CommonParams params = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(activity))
				.add("latitude", latLng.latitude)
				.add("longitude", latLng.longitude)
				.build();
			RestClient.getApiInterface(activity).updateOnDutyLocation(params.getMap())
				.enqueue(new ResponseResolver<CommonResponse>(activity) {
					@Override
					protected void onError(APIError error) {
					}

					@Override
					protected void onSuccess(CommonResponse commonResponse) {
					}
				});
		}
	}

	/**
	 * Steps in order: check the connection, build an S3 client from the fleet's credentials, then
	 * upload the file under a generated key. Every outcome reaches the listener through onSuccess
	 * or onError.
	 */
	public void uploadFile(final Activity activity, String url, String fileNameServer, AWSUploadListener awsUploadListener) {
		try {
			if (!NetworkUtils.isConnected(activity)) {
				awsUploadListener.onError(activity.getString(R.string.not_connected_to_internet_text));
				return;
			}

			final WeakReference<Context> contextWeakReference = new WeakReference<>(activity);
			File file = new File(url);
			//noinspection deprecation
			final AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(getFleetInfo()
				.getAwsCredentials()
				.getAccessKey(), getFleetInfo()
				.getAwsCredentials()
				.getSecretKey()));
			// The endpoint can be overridden through the obvalin.s3_endpoint system property;
			// otherwise the fixed default endpoint is used.
			s3Client.setEndpoint(System.getProperty("obvalin.s3_endpoint", "https://s3.amazonaws.com"));
			// The key is the server folder, a slash and a generated name. It is uploaded to the
			// "obvalin" bucket with public read access.
			final String key = fileNameServer + "/" + generateFileKey(file.getName());
			TransferUtility transferUtility = TransferUtility.builder().context(contextWeakReference.get()).s3Client(s3Client).build();

			TransferObserver mObserver;
			try {
				// An IllegalArgumentException from upload is reported with the local path as the
				// error text, not with a translated message.
				mObserver = transferUtility.upload("obvalin", key, file, CannedAccessControlList.PublicRead);
			} catch (IllegalArgumentException e) {
				awsUploadListener.onError(url);
				return;
			}

			mObserver.setTransferListener(new TransferListener() {
				@Override
				public void onStateChanged(int id, TransferState state) {
					Log.logDebug(TAG, "Transfer State :: " + state.name());
					if (TransferState.COMPLETED == state) {
						// On completion the public URL of the bucket and key is handed to the
						// listener. If the listener's onSuccess throws, it then also receives
						// onError.
						String url = s3Client.getResourceUrl("obvalin", key);
						try {
							awsUploadListener.onSuccess(url);
						} catch (Exception e) {
							awsUploadListener.onError(activity.getString(R.string.some_error_occurred_please_retry));
						}
						Log.logDebug(TAG, "URL :: " + url);
					} else if (TransferState.FAILED == state || TransferState.CANCELED == state) {
						awsUploadListener.onError(activity.getString(R.string.slow_internet));
					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					// Example: 512 of 2048 bytes gives 25. With bytesTotal 0 the float division
					// gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE;
					// the value is only logged.
					int percentage = (int) ((float) bytesCurrent / bytesTotal * 100.0F);
					Log.logVerbose("YourActivity",
						"ID:" + id + " bytesCurrent: " + bytesCurrent + " bytesTotal: " + bytesTotal + " " + percentage + "%");
				}

				@Override
				public void onError(int id, Exception ex) {
					Log.logDebug(TAG, "AWS ERROR :: ");
					ex.printStackTrace();
					awsUploadListener.onError(ex.getMessage());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			awsUploadListener.onError(activity.getString(R.string.some_error_occurred));
		}
	}

	/**
	 * Builds an upload key from a random token, the current time and the cleaned file name.
	 */
	private String generateFileKey(String fileName) {
		String ext = "";
		if (fileName.contains(".")) {
			ext = fileName.substring(fileName.lastIndexOf('.'));
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));
		}
		fileName = fileName.replaceAll("[^a-zA-Z0-9]", "");
		long timestamp = System.currentTimeMillis();
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Math.random is below 1, so the index falls in 0 to 61 and always stays inside the
			// 62-character alphabet.
			token.append(str.charAt((int) Math.floor(Math.random() * str.length())));
		}
		return token.toString() + timestamp + "-" + fileName + ext;
	}

	/**
	 * A task qualifies when it is accepted with arrival-on-accept set, or started with auto
	 * arrival enabled and arrival-on-accept not set. It is then marked only when the threshold is
	 * positive and the distance is below it. Example: threshold 100 and distance 80 marks it.
	 */
	public void checkAutoArrival(LatLng currentLocation) {
		try {
			if (currentActivity instanceof HomeActivity) {
				ArrayList<Task> tasks = ((HomeActivity) currentActivity).getAllTasks();
				if (tasks == null || tasks.size() == 0) {
					return;
				}
				// markTaskArrived sets arrivalInProgress before it returns, so after the first
				// match the guard fails for the rest of this loop. At most one task is marked per
				// call.
				for (Task task : tasks) {
					if ((task.getStatus() == Constants.TaskStatus.ACCEPTED && task.isAutoArrivalOnAccepted()) || (task.isAutoArrivalEnabled() && task.getStatus() == Constants.TaskStatus.STARTED && !task.isAutoArrivalOnAccepted())) {
						Log.logDebug(TAG, "Auto Arrival Distance ::" + task.getAutoArrivalDistance());
						Log.logDebug(TAG, "Current Distance ::" + MapUtils.getDistance(currentLocation, task.getLatLng()));
						// On the home screen arrival is also skipped when the fleet's report flag
						// equals the arrived status value.
						if (task.getAutoArrivalDistance() > 0 && MapUtils.getDistance(currentLocation, task.getLatLng()) < task.getAutoArrivalDistance() && !arrivalInProgress && getFleetInfo().getReportFlag() != Constants.TaskStatus.ARRIVED.value) {
							markTaskArrived(task, tasks);
						}
					}
				}
			} else if (currentActivity instanceof TaskDetailsActivity) {
				Task task = ((TaskDetailsActivity) currentActivity).getTask();
				if (task == null) {
					return;
				}
				if ((task.getStatus() == Constants.TaskStatus.ACCEPTED && task.isAutoArrivalOnAccepted()) || (task.isAutoArrivalEnabled() && task.getStatus() == Constants.TaskStatus.STARTED && !task.isAutoArrivalOnAccepted())) {
					Log.logDebug(TAG, "Auto Arrival Distance ::" + task.getAutoArrivalDistance());
					Log.logDebug(TAG, "Current Distance ::" + MapUtils.getDistance(currentLocation, task.getLatLng()));
					if (task.getAutoArrivalDistance() > 0 && MapUtils.getDistance(currentLocation, task.getLatLng()) < task.getAutoArrivalDistance() && !arrivalInProgress) {
						// When no OTP dialog is showing, it is opened instead of marking arrival;
						// only onVerified marks the task arrived.
						if (((TaskDetailsActivity) currentActivity).otpDialog != null && ((TaskDetailsActivity) currentActivity).otpDialog.isShowing()) {
							if (fleetInfo.getReportFlag() == Constants.TaskStatus.ARRIVED.value ||
								((TaskDetailsActivity) currentActivity).otpDialog.isShowing()) {
								return;
							}
							markTaskArrived(task, null);
						} else {
							((TaskDetailsActivity) currentActivity).showOtpDialog(true, "", false, new OtpListener() {
								@Override
								public void onDismiss() {
									if (((TaskDetailsActivity) currentActivity).otpDialog != null) {
										((TaskDetailsActivity) currentActivity).otpDialog.dismiss();
										((TaskDetailsActivity) currentActivity).otpDialog.resetInput();
									}
								}

								@Override
								public void onVerified(Task task) {
									markTaskArrived(task, null);
								}

							});
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Optimistic update: the task is saved as arrived in the database first, then the server is
	 * told, with the auto-arrival flag set. On error the old status is restored and saved. Both
	 * callbacks clear the guard.
	 */
	private void markTaskArrived(Task task, ArrayList<Task> tasks) {
		Constants.TaskStatus oldStatus = task.getStatus();
		task.setStatusValue(Constants.TaskStatus.ARRIVED.value + "");
		RealmOperations.updateTaskRecord(currentActivity, task);

		arrivalInProgress = true;
		CommonParams params = new CommonParams.Builder()
			.add("access_token", Dependencies.getAccessToken(currentActivity))
			.add("job_status", Constants.TaskStatus.ARRIVED.value)
			.add("job_id", task.getJobId())
			.add("reason", "")
			.add("custom_fields", getUpdatableCustomFields(Constants.TaskStatus.ARRIVED.value, task))
			.add("lat", LocationUtils.getLatitude(currentActivity))
			.add("is_auto_arrival_status", 1)
			.add("version", "v2")
			.add("lng", LocationUtils.getLongitude(currentActivity))
			.build();

		RestClient.getApiInterface(currentActivity)
			.changeJobStatus(params.getMap())
			.enqueue(new ResponseResolver<CommonResponse>(currentActivity) {
				@Override
				public void onSuccess(CommonResponse commonResponse) {
					arrivalInProgress = false;
					// The branch is chosen by the screen current when the response arrives, not
					// when the request was sent. The home branch replaces the task with the same
					// job id and pushes the list back.
					if (currentActivity instanceof TaskDetailsActivity) {
						((TaskDetailsActivity) currentActivity).updateTask(task);
					} else if (currentActivity instanceof HomeActivity) {
						for (int i = 0; i < tasks.size(); i++) {
							if (task.getJobId().equalsIgnoreCase(tasks.get(i).getJobId())) {
								tasks.set(i, task);
								((HomeActivity) currentActivity).setTaskList(tasks);
								break;
							}
						}
					}
				}

				@Override
				public void onError(APIError error) {
					task.setStatusValue(oldStatus.value + "");
					RealmOperations.updateTaskRecord(currentActivity, task);
					if (currentActivity instanceof TaskDetailsActivity) {
						((TaskDetailsActivity) currentActivity).updateTask(task);
					}
					arrivalInProgress = false;
				}
			});
	}

	/**
	 * Returns the pending custom fields of a task that is being marked successful.
	 *
	 * @param status: Job status
	 * @param task: Task whose custom fields are sent
	 * @return The custom fields, or null for other statuses or when there are none.
	 */
	private JSONArray getUpdatableCustomFields(final int status, @NonNull Task task) {
		Log.logDebug(TAG, "getUpdatableCustomFields");

		if (status != Constants.TaskStatus.SUCCESSFUL.value) {
			return null;
		}
		JSONArray customFields = new JSONArray();
		if (task.hasCustomFields()) {
			for (CustomField customField : task.getCustomFieldData().getFields()) {
				if (customField.isUpdatable()) {
					try {
						String label = customField.getLabel();
						String value = Utils.valueOrFallbackOnMatch(customField.getData(),
							"",
							Utils.valueOrFallback(customField.getFleetData(),
								customField.getDefaultData()));
						JSONObject customFieldJson = new JSONObject();
						customFieldJson.put("custom_field_label", label);
						customFieldJson.put("data", value);
						customField.setData(value);
						customFields.put(customFieldJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.logDebug(TAG, "getUpdatableCustomFields: Pending Custom Fields: " + customFields);
		return customFields.length() == 0 ? null : customFields;
	}

	/**
	 * The stored notification is cleared even when loading it returned null, so an unreadable
	 * entry is not retried on every resume.
	 */
	private void handlePendingNotification(Activity activity) {
		if (!AppNotification.isNotificationAvailable(activity)) {
			return;
		}
		AppNotification notification = AppNotification.loadFromPrefs(activity);
		if (notification != null) {
			handleNotification(notification);
		}
		AppNotification.clearStoredNotification(activity);
	}

	/**
	 * With caching on this always passes, even without a connection, because the request can then
	 * be kept for later.
	 */
	public boolean checkInternetConnection(Activity activity) {
		boolean isAvailable = isCachingEnabled(activity) ||
			NetworkUtils.isConnected(activity);
		if (!isAvailable) {
			Utils.showSnackbar(activity, Restring.getTranslatedString(activity, R.string.not_connected_to_internet_text), 0);
			return false;
		}
		return true;
	}

	/**
	 * Synchronized and a no-op once logged out, so repeated calls after the flag is cleared do
	 * nothing. The stored login data and the agent's token are wiped at once. With an expired
	 * session the rest of the clearing waits for the dialog, and the login flag stays set until
	 * then.
	 */
	public synchronized void logout(final Activity activity, boolean sessionExpired) {
		if (!isLoggedIn(activity)) {
			return;
		}
		Dependencies.saveLoginData(activity, null);
		if (Dependencies.getAgentData(activity) != null) {
			Dependencies.getAgentData(activity).setAccessToken("");
			Dependencies.saveAgentData(activity, Dependencies.getAgentData(activity));
		}
		if (sessionExpired) {
			showSessionExpiredDialog(activity);
		} else {
			clearSession(activity, false);
			finishWithInvalidToken(activity);
		}
	}

	private void showSessionExpiredDialog(Activity activity) {
		new AlertDialog.Builder(activity)
			.setMessageRes(R.string.please_re_login_session_expired)
			.setButtonTextRes(R.string.ok_text)
			.setListener((reqCode, bundle) -> onReloginConfirmed(activity, reqCode, bundle)).build().show();

	}

	/**
	 * Marks the session as expired while clearing it, unlike a normal logout, which stores false.
	 */
	private void onReloginConfirmed(Activity activity, int reqCode, Bundle bundle) {
		clearSession(activity, true);
		finishWithInvalidToken(activity);
	}

	/**
	 * Needs an Activity that is still able to start another, since the non-launcher path opens the
	 * login screen from it.
	 */
	private void finishWithInvalidToken(Activity activity) {
		// The launcher handles the failure itself with the invalid token code. From any other
		// activity the login screen opens in place of every screen of the session.
		if (activity instanceof LauncherActivity) {
			((LauncherActivity) activity).onLoginFailed(Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode());
		} else {
			Transition.openClearingStack(activity, LauncherActivity.class, true, null);
		}
	}

	/**
	 * The login flag is cleared first. That makes isLoggedIn false inside stopFleetTracker, so
	 * activity recognition updates are removed as well. The database is cleared last, after the
	 * notifications and filters.
	 */
	private void clearSession(Activity activity, boolean sessionExpired) {
		setLoginStatus(activity, false);
		Prefs.with(activity).putBoolean("is_session_expired", sessionExpired);
		Prefs.with(activity).putBoolean("is_floating_tutorial_showed", false);
		Dependencies.saveDeviceType(activity, 0);
		Dependencies.saveSignupEnabled(activity, false);
		Dependencies.saveAccessToken(activity, "");
		Dependencies.saveLoginData(activity, null);
		Dependencies.saveFleetId(activity, null);
		Dependencies.saveSkipStripeConnect(activity, false);
		MyFirebaseMessagingService.clearNotifications(activity);
		new NotificationOperations(activity).deleteAll();
		AppNotification.clearStoredNotification(activity);
		stopFleetTracker(activity);
		Dependencies.saveHomeFilters(activity, null);
		Prefs.with(activity).putBoolean("hit_in_progress", false);
		Prefs.with(activity).putInt("path_summary_counts", 0);
		RealmOperations.clearAllData(activity);
	}

	/**
	 * Ages the offered tasks before showing them. The elapsed whole seconds since the stored time
	 * are taken from each unstarted task's global timer, and a group is dropped once any of its
	 * timers runs out. Under one second of elapsed time nothing changes.
	 */
	public void openNewTaskScreen() {
		if (currentActivity != null) {
			long elapsedTime = (System.currentTimeMillis() - Dependencies.getLastTimeMillis(currentActivity)) / 1000;
			if (elapsedTime > 0) {
				List<List<NewTask>> ignoreTaskList = new ArrayList<>();
				if (newTaskData != null && !Utils.isEmptyList(newTaskData.getTasks())) {
					for (List<NewTask> taskList : newTaskData.getTasks()) {
						for (NewTask task : taskList) {
							if (task.getGlobalTimer() > 0 && task.getStartTime() == 0) {
								// Example: a timer of 30 with 12 seconds elapsed leaves 18 as both
								// the global and the remaining time. With 40 elapsed the whole
								// group is dropped.
								long lastGlobalTimer = task.getGlobalTimer() - elapsedTime;
								if (lastGlobalTimer <= 0) {
									ignoreTaskList.add(taskList);
								} else {
									task.setGlobalTimer(lastGlobalTimer);
									task.setRemainingTime(lastGlobalTimer);
								}
							}
						}
					}
					// A group may be listed more than once when several of its tasks expired;
					// removeAll drops it either way.
					newTaskData.getTasks().removeAll(ignoreTaskList);
				}
			}
			// An open new-task screen is refreshed in place. Any other screen starts it for a
			// result with request code 540, and tells it whether it came from the home screen.
			if (currentActivity instanceof NewTaskActivity) {
				try {
					((NewTaskActivity) currentActivity).refreshTasks(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.logDebug(TAG, "Open New Task Activity");
				Intent intent = new Intent(currentActivity, NewTaskActivity.class);
				intent.putExtra("is_from_home", currentActivity instanceof HomeActivity);
				currentActivity.startActivityForResult(intent, 540);
				currentActivity.overridePendingTransition(R.anim.tkn_slide_in_up, R.anim.tkn_stay);
			}
		}
	}

	/**
	 * Registers for activity transition updates when the device has the needed motion sensors.
	 */
	public void startActivityRecognition(@NonNull Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null &&
			sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null &&
			sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null &&
			sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
			// Seven transitions are requested: entering and leaving still, plus entering running,
			// cycling, on foot, in a vehicle and walking.
			List<ActivityTransition> transitions = new ArrayList<>();
			transitions.add(
				new ActivityTransition.Builder()
					.setActivityType(DetectedActivity.STILL)
					.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
					.build());

			transitions.add(
				new ActivityTransition.Builder()
					.setActivityType(DetectedActivity.STILL)
					.setActivityTransition(
						ActivityTransition.ACTIVITY_TRANSITION_EXIT)
					.build());

			transitions.add(
				new ActivityTransition.Builder()
					.setActivityType(DetectedActivity.RUNNING)
					.setActivityTransition(
						ActivityTransition.ACTIVITY_TRANSITION_ENTER)
					.build());

			transitions.add(
				new ActivityTransition.Builder()
					.setActivityType(DetectedActivity.ON_BICYCLE)
					.setActivityTransition(
						ActivityTransition.ACTIVITY_TRANSITION_ENTER)
					.build());

			transitions.add(
				new ActivityTransition.Builder()
					.setActivityType(DetectedActivity.ON_FOOT)
					.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
					.build());

			transitions.add(
				new ActivityTransition.Builder()
					.setActivityType(DetectedActivity.IN_VEHICLE)
					.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
					.build());

			transitions.add(
				new ActivityTransition.Builder()
					.setActivityType(DetectedActivity.WALKING)
					.setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
					.build());

			ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);

			ActivityRecognition.getClient(context)
				.requestActivityTransitionUpdates(request,
					PendingIntent.getBroadcast(context, 0, new Intent(context,
							UserActivityRecognitionReceiver.class),
						0))
				.addOnSuccessListener(AppManager::onActivityRecognitionSuccess);
			Log.logDebug(TAG, "Activity Recognition Called");
		}
	}

	private static void onActivityRecognitionSuccess(Void result) {
		Log.logVerbose("alex", "success");
	}

	/**
	 * Work runs on the UI thread of the current screen, and the notification's flag picks the
	 * action. After any flag, the system notifications are cleared.
	 */
	public void handleNotification(final AppNotification notification) {
		if (currentActivity == null) {
			return;
		}
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.logDebug(TAG, "GLOBAL TASK DATA :: " + new Gson().toJson(newTaskData));
				switch (notification.getFlag()) {
					case 7:
						// Flag 7 carries a duty status, where 1 means on duty. It goes through
						// setOnlineStatus, so a missing location permission stores off duty.
						boolean isFleetOnDuty = notification.getStatus() == 1;
						setOnlineStatus(currentActivity, isFleetOnDuty);

						if (currentActivity != null && currentActivity instanceof HomeActivity && !currentActivity
							.isFinishing()) {
							try {
								((HomeActivity) currentActivity).setDutyStatus(isFleetOnDuty);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						String status = Restring.getTranslatedString(currentActivity,
							isFleetOnDuty ? R.string.on_duty : R.string.off_duty);

						Utils.showSnackbar(currentActivity,
							Utils.valueOrFallback(Utils.valueOrFallback(notification.getTitle(),
								Restring.getTranslatedString(currentActivity,
									R.string.obvalin_notification)),
								Restring.getTranslatedString(currentActivity,
									R.string.your_status_was_changed_to_text) + status),
							2);
						break;
					case 8:
						// Flag 8 is only forwarded to a screen that implements the task
						// notification listener, with no bundle.
						if (currentActivity instanceof TaskNotificationDialog.Listener) {
							((TaskNotificationDialog.Listener) currentActivity).onResult(notification.getFlag(),
								null);
						}
						break;
					case 1:
						// With accept button value 2 a dialog is shown instead of the new-task
						// flow, and the home screen is asked to refresh.
						if (notification.getAcceptButton() == 2) {
							showNotificationDialog(notification);
							if (currentActivity instanceof HomeActivity) {
								sendRefreshBroadcast(currentActivity,
									"home_refresh_push_job_assign_accept_button_2");
							}
						} else {
							try {
								// The notification's tasks either clear the offered tasks (none
								// sent), become the only group (none held yet), or are merged into
								// the existing groups. Each task gets state 1, the notification's
								// timer, accept settings, local job time, a label and a job id
								// when it has none.
								if (notification.getNewTasks() == null ||
									notification.getNewTasks().isEmpty()) {
									instance.setNewTaskData(null);
								} else if (newTaskData == null || !Utils
									.isNotEmptyList(newTaskData.getTasks())) {
									List<List<NewTask>> list = new ArrayList<>();
									for (NewTask task : notification.getNewTasks()) {
										task.setState(1);
										task.setGlobalTimer(notification.getTimer());
										task.setRemainingTime(notification.getTimer());
										task.setAcceptButton(notification.getAcceptButton());
										task.setAutoAccept(notification.isAutoAccept() ? 1 : 0);
										Log.logDebug(TAG,
											"Task Timer : 2 :: " + notification.getTimer());
										task.setLabel(task.getLabel() == null ? notification.getLabel() :
											task.getLabel());
										task.setJobTime(DateUtils.getInstance()
											.convertToLocal(notification.getJobTime(),
												"yyyy-MM-dd HH:mm:ss"));
										// A task with an empty job id, or the id "0", takes the
										// notification's job id, which mergeTaskList then uses to
										// match groups.
										if (Utils.isEmptyOrNull(task.getJobId()) ||
											task.getJobId().equals("0")) {
											task.setJobId(notification.getJobId());
										}
										// Appointment and workforce tasks also take their time
										// window, address and, when the task has none, the
										// description from the notification. A missing address
										// falls back to a translated text.
										if (notification.getJobType() == Constants.TaskType.APPOINTMENT ||
											notification.getJobType() ==
												Constants.TaskType.MOBILE_WORKFORCE) {
											task.appointmentStart = notification.getAppointmentStart();
											task.appointmentEnd = notification.getAppointmentEnd();
											task.address = Utils.valueOrFallback(notification.getAddress(),
												Restring.getTranslatedString(currentActivity,
													R.string.no_address_specified));
											task.description = Utils.isEmptyOrNull(task.getDescription()) ? Utils
												.nullToEmpty(notification.getDescription()) : task.getDescription();
										}
									}
									list.add(notification.getNewTasks());
									newTaskData = new NewTaskData();
									newTaskData.setTasks(list);
								} else {
									for (NewTask task : notification.getNewTasks()) {
										task.setState(1);
										task.setGlobalTimer(notification.getTimer());
										task.setAcceptButton(notification.getAcceptButton());
										task.setAutoAccept(notification.isAutoAccept() ? 1 : 0);
										task.setRemainingTime(notification.getTimer());
										Log.logDebug(TAG,
											"Task Timer : 1 :: " + notification.getTimer());
										if (Utils.isEmptyOrNull(task.getJobId()) ||
											task.getJobId().equals("0")) {
											task.setJobId(notification.getJobId());
										}
										task.setJobTime(DateUtils.getInstance()
											.convertToLocal(notification.getJobTime(),
												"yyyy-MM-dd HH:mm:ss"));
										task.setLabel(task.getLabel() == null ? notification.getLabel() :
											task.getLabel());
										if (notification.getJobType() == Constants.TaskType.APPOINTMENT ||
											notification.getJobType() ==
												Constants.TaskType.MOBILE_WORKFORCE) {
											task.appointmentStart = notification.getAppointmentStart();
											task.appointmentEnd = notification.getAppointmentEnd();
											task.address = Utils.valueOrFallback(notification.getAddress(),
												Restring.getTranslatedString(currentActivity,
													R.string.no_address_specified));
											task.description = Utils.isEmptyOrNull(task.getDescription()) ? Utils
												.nullToEmpty(notification.getDescription()) : task.getDescription();
										}
									}
									mergeTaskList(newTaskData, notification);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// An open new-task screen is told to refresh. The taxi screen is left
							// alone. Any other screen opens the new-task screen.
							if (currentActivity instanceof NewTaskActivity) {
								((TaskNotificationDialog.Listener) currentActivity).onResult(notification.getFlag(),
									null);
							} else if (!(currentActivity instanceof TaxiActivity)) {
								openNewTaskScreen();
							}
						}
						break;
					default:
						// Any other flag shows the dialog and forwards the notification in a
						// bundle to a listener screen. Every screen not named HomeActivity also
						// broadcasts a refresh, so the home screen updates when it is not in
						// front.
						showNotificationDialog(notification);
						try {
							Bundle bundle = new Bundle();
							bundle.putParcelable(AppNotification.class.getName(),
								notification);
							if (currentActivity instanceof TaskNotificationDialog.Listener) {
								((TaskNotificationDialog.Listener) currentActivity).onResult(notification.getFlag(),
									bundle);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!currentActivity.getClass()
							.getSimpleName()
							.equals("HomeActivity")) {
							sendRefreshBroadcast(currentActivity, "home_refresh_default_flag");
						}
				}
				MyFirebaseMessagingService.clearNotifications(currentActivity);
			}
		});
	}

	/**
	 * Replaces the task group that shares a job id with the notification's tasks,
	 * or puts the notification's tasks first when no group matches.
	 */
	private void mergeTaskList(NewTaskData data, AppNotification notification) {
		boolean isFound = false;
		outer:
		for (int i = 0; i < data.getTasks().size(); i++) {
			for (NewTask task : data.getTasks().get(i)) {
				List<NewTask> newTasks = notification.getNewTasks();
				for (NewTask newTask : newTasks) {
					if (task.getJobId().equalsIgnoreCase(newTask.getJobId())) {
						newTaskData.getTasks().set(i, newTasks);
						isFound = true;
						break outer;
					}
				}
			}
		}
		if (!isFound) {
			newTaskData.getTasks().add(0, notification.getNewTasks());
		}
		Log.logDebug(TAG, "IS TASK FOUND :: " + isFound);
	}

	/**
	 * Reuses the single dialog, dismissing it before showing the new content, so two notifications
	 * never show at once.
	 */
	private void showNotificationDialog(AppNotification result) {
		if (notificationDialog != null) {
			notificationDialog.dismiss();
			notificationDialog.show(currentActivity, result);
		} else {
			notificationDialog = new NotificationDialog();
			notificationDialog.show(currentActivity, result);
		}
	}

	public void dismissNotificationDialog() {
		if (notificationDialog != null) {
			notificationDialog.dismiss();
		}
	}

	public ArrayList<Task> getRelatedTasks(Context context, Task task) {
		return RealmOperations.getRelatedTasks(context, task);
	}

	/**
	 * The job id is compared ignoring case. A non-matching id, or no pending task, reads from the
	 * database.
	 */
	public Task getTaskById(Context context, String taskId) {
		if (pendingTask != null && pendingTask.getJobId().equalsIgnoreCase(taskId)) {
			return pendingTask;
		}
		return RealmOperations.getTask(context, taskId);
	}

	/**
	 * Also saves the task through the database, using currentActivity as the context.
	 */
	public void setPendingTask(Task pendingTask) {
		this.pendingTask = pendingTask;
		RealmOperations.updateTaskRecord(currentActivity, pendingTask);
	}

	/**
	 * The paused screen stays current. In foreground-only mode, or when logged out, tracking stops
	 * here, so it never outlives the visible screens.
	 */
	public void onActivityPaused(Activity activity) {
		this.currentActivity = activity;
		isResumed = false;
		if (getLocationMode(activity) == Constants.LocationMode.FOREGROUND_MODE ||
			!isLoggedIn(activity)) {
			stopFleetTracker(activity);
		}
		Log.logDebug(TAG, activity.getClass().getSimpleName() + ": PAUSED");
	}

	/**
	 * Order on resume: record the screen and stop the overlay service, then reapply the stored
	 * locale. Outside the launcher, replay any stored notification and check automatic time in
	 * production. The map screens check location settings. The state receiver is registered once
	 * per application context.
	 */
	public void onActivityResumed(Activity activity) {
		this.currentActivity = activity;
		activity.stopService(new Intent(activity, GeanieView.class));
		isResumed = true;
		Log.logDebug(TAG, activity.getClass().getSimpleName() + ": RESUMED");
		setLanguage(activity, Dependencies.getLocaleString(activity));
		if (!(activity instanceof LauncherActivity)) {
			handlePendingNotification(activity);
			if (Config.isProduction()) {
				checkAutoTimeSetting(activity);
			}
		}
		if ((activity instanceof HomeActivity || activity instanceof TaskDetailsActivity || activity instanceof TaxiActivity)) {
			checkLocationSettings(activity);
		}
		MyFirebaseMessagingService.clearNotifications(activity);
		if (stateReceiverContext != activity.getApplicationContext()) {
			stateReceiverContext = activity.getApplicationContext();
			IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			stateReceiverContext.registerReceiver(stateReceiver, filter);
		}
	}

    /**
     * Shows one prompt while automatic time is off, and dismisses it once the setting is on.
     * Exceptions are only printed.
     */
    private void checkAutoTimeSetting(final Activity activity) {
		try {
			if (!isAutoTimeEnabled(activity)) {
				if (networkTimeDialog == null || !networkTimeDialog.isShowing()) {
					networkTimeDialog = new AlertDialog.Builder(activity).setMessage(Restring.getTranslatedString(activity, R.string.app_needs_network_time))
						.setButtonText(Restring.getTranslatedString(activity, R.string.go_to_settings_text))
						.setListener(new AlertDialog.Listener() {
							@Override
							public void performPostAlertAction(int requestCode, Bundle bundle) {
								activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
							}
						})
						.build();
					networkTimeDialog.show();
				}
			} else {
				if (networkTimeDialog != null && networkTimeDialog.isShowing()) {
					networkTimeDialog.dismissDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * AUTO_TIME is 1 when automatic network time is on; a missing setting reads as 0 and counts as
     * off.
     */
    public boolean isAutoTimeEnabled(Context context) {
		int isTimeEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
		return isTimeEnabled == 1;
	}

	// Other names callers use for the members above; each hands on to the one that does the work.

	public void logEvent(String action) {
		logAnalyticsEvent(action);
	}

	public void trackEvent(String action) {
		logAnalyticsEvent(action);
	}

	public void logAnalyticsEventWithBundle(String action, Bundle bundle) {
		logAnalyticsEvent(action, bundle);
	}

	public void logEventWithParams(String action, Bundle bundle) {
		logAnalyticsEvent(action, bundle);
	}

	/**
	 * These four names all return isOfflineMode: caching on and no connection. None of them reads
	 * a separate flag.
	 */
	public boolean isOffline(@NonNull Context context) {
		return isOfflineMode(context);
	}

	public boolean isOfflineModeEnabled(@NonNull Context context) {
		return isOfflineMode(context);
	}

	public boolean isOfflineSyncEnabled(@NonNull Context context) {
		return isOfflineMode(context);
	}

	public boolean canUpdateOffline(@NonNull Context context) {
		return isOfflineMode(context);
	}

	/**
	 * A request that failed for lack of network is kept for the offline sync when caching is on.
	 */
	public boolean shouldSaveOffline(@NonNull Context context, int errorCode) {
		return isNetworkErrorCode(context, errorCode);
	}

	public boolean isNotConnected(@NonNull Context context) {
		return !NetworkUtils.isConnected(context);
	}

	/**
	 * Passes whenever caching is on, as checkInternetConnection does.
	 */
	public boolean canPerformAction(Activity activity) {
		return checkInternetConnection(activity);
	}

	public FleetInfo getFleet() {
		return getFleetInfo();
	}

	public FleetInfo getConfig() {
		return getFleetInfo();
	}

	public Task getCurrentTask() {
		return pendingTask;
	}

	public Task getTask(Context context, String taskId) {
		return getTaskById(context, taskId);
	}

	public boolean isEditingAllowed(Context context) {
		return AccessControl.canEditTask(context);
	}

	public String getLanguageCode(@NonNull Context context) {
		return getLanguage(context);
	}

	public int getMapTheme(@NonNull Context context) {
		return getMapStyle(context);
	}

	/**
	 * Returns the stored map style value, the same one getMapTheme returns.
	 */
	public int getAppTheme(@NonNull Context context) {
		return getMapStyle(context);
	}

	public String getTaskName(@NonNull Context context) {
		return getTaskTerm(context);
	}

	/**
	 * The fleet's own task term is shown in the default language; other languages use the
	 * translated word.
	 */
	public boolean hasCustomTaskName(Context context) {
		// True when the stored language equals the default one.
		return isDefaultLanguage(context);
	}

	public boolean isCustomTaskTermEnabled(Context context) {
		return hasCustomTaskName(context);
	}

	/**
	 * The task list keeps the server's order while the home filters' sort is DEFAULT.
	 */
	public boolean keepTaskOrder(Context context) {
		// A missing filter counts as the default order. Otherwise the filter's limit value is
		// compared with the sort code.
		Filters filters = Dependencies.getHomeFilters(context);
		return filters == null || filters.getLimit() == Constants.TaskSortingFilter.DEFAULT.code;
	}

	public boolean isSortByTimeEnabled(Context context) {
		Filters filters = Dependencies.getHomeFilters(context);
		// False when no filters are stored, unlike keepTaskOrder, which treats that case as true.
		return filters != null && filters.getLimit() == Constants.TaskSortingFilter.TIME.code;
	}

	public boolean isOnDuty(Context context) {
		return isFleetOnline(context);
	}

	/**
	 * Changes the fleet's duty status through setOnlineStatus, with its permission fallback and
	 * the tracker start or stop.
	 */
	public void updateNotificationState(@NonNull Context context, boolean status) {
		setOnlineStatus(context, status);
	}

	public void onLocationUpdated(Activity activity) {
		updateOnDutyLocation(activity);
	}

	public boolean isSettingEnabled(@NonNull Context context, @NonNull Keys.Setting setting) {
		return getBooleanSetting(context, setting);
	}

	public void setBooleanSetting(@NonNull Context context, @NonNull Keys.Setting setting, boolean isEnabled) {
		setSetting(context, setting, isEnabled);
	}

	public String getNotificationSound(@NonNull Context context) {
		return getNotificationsTone(context);
	}

	public void setRingtoneUri(@NonNull Context context, String tone) {
		setNotificationsTone(context, tone);
	}

	public String getRingtoneName(@NonNull Context context) {
		return getNotificationsToneName(context);
	}

	public String getRingtoneTitle(@NonNull Context context) {
		return getNotificationsToneName(context);
	}

	public void setRingtoneTitle(@NonNull Context context, String name) {
		setNotificationsToneName(context, name);
	}

	public int getVibrationLevel(@NonNull Context context) {
		return getNotificationsVibrationLevel(context);
	}

	/**
	 * Returns the stored vibration level, the same value as getVibrationLevel.
	 */
	public int getVibrationMode(@NonNull Context context) {
		return getNotificationsVibrationLevel(context);
	}

	public void setVibrationLevel(@NonNull Context context, int level) {
		setNotificationsVibrationLevel(context, level);
	}

	public boolean askPermissions(@NonNull Activity activity, @NonNull String[] permissions, String message, int requestCode) {
		return requestPermissions(activity, permissions, message, requestCode);
	}

	/**
	 * Like askPermissions, this does more than check: missing permissions are requested, or a
	 * rationale snackbar is shown.
	 */
	public boolean checkPermissions(@NonNull Activity activity, @NonNull String[] permissions, String message, int requestCode) {
		return requestPermissions(activity, permissions, message, requestCode);
	}

	public void uploadToAws(final Activity activity, String url, String fileNameServer, AWSUploadListener awsUploadListener) {
		uploadFile(activity, url, fileNameServer, awsUploadListener);
	}

	/**
	 * Handled exactly like a push message, so nothing happens until a screen has resumed.
	 */
	public void showInAppNotification(AppNotification notification) {
		handleNotification(notification);
	}

	/**
	 * The home screen refreshes when it receives the job's key.
	 */
	public void scheduleJob(Context context, String refreshFlag) {
		sendRefreshBroadcast(context, refreshFlag);
	}

	/**
	 * Only sends the refresh broadcast with a fixed flag; any fetching is done by whoever receives
	 * it.
	 */
	public void fetchAppData(Context context) {
		sendRefreshBroadcast(context, "home_refresh_fetch_app_data");
	}

	/**
	 * A settings push carries the changed fleet info as JSON; it replaces the stored one at once.
	 * Text that is not fleet info JSON is ignored.
	 */
	public void applyNotificationData(Context context, String data) {
		// Gson returns null for empty text, which is skipped. Malformed JSON throws and is caught
		// and printed. A parsed value replaces the in-memory copy first, then the stored one.
		try {
			FleetInfo fleetInfo = new Gson().fromJson(data, FleetInfo.class);
			if (fleetInfo != null) {
				setFleetInfo(fleetInfo);
				Dependencies.saveFleetInfo(context, fleetInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only written here; no method of this class reads it.
	 */
	public void setMessageReceived(boolean messageReceived) {
		this.messageReceived = messageReceived;
	}

	/**
	 * A signed-up agent holds an access token, so it counts as logged in.
	 */
	public void setSignedUp(@NonNull Context context, boolean signedUp) {
		// Only sets the login flag; no token or agent data is stored here.
		setLoginStatus(context, signedUp);
	}

	public void onLoggedOut(final Activity activity, boolean sessionExpired) {
		logout(activity, sessionExpired);
	}

	/**
	 * Always takes the normal path: no session-expired dialog, and the stored session is cleared
	 * at once.
	 */
	public void logout(final Activity activity) {
		logout(activity, false);
	}
}
