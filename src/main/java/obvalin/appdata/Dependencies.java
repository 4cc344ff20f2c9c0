package obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import obvalin.agent.sdk.R;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.sdk.ObvalinConfigAttributes;
import obvalin.utility.Log;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * Dependencies is storage access module for entire app data
 */
@SuppressWarnings({"Convert2Lambda"})
public class Dependencies {

    private static Bundle savedState;

    // This is a read-modify-write of the stored login data (new login data for an agent who signed
    // up and has none yet), and its fleet list is replaced by this single entry.
    public static void saveFleetInfo(Context context, FleetInfo fleetInfo) {

        LoginData loginData = getLoginData(context);
        if (loginData == null) {
            loginData = new LoginData();
        }
        ArrayList<FleetInfo> arrayList = new ArrayList<>();
        arrayList.add(fleetInfo);
        loginData.setFleetInfos(arrayList);
        saveLoginData(context, loginData);
    }

    /**
     * Reads the package version code but always returns the fixed SDK version code
     *
     * @param activity Activity required
     * @return 101
     */
    public static long getAppVersionCode(final Activity activity) {
        try {
            int verCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 101;
    }

    /**
     * Returns app-label generalized for ease of reading on logs and crash reports
     *
     * @param context Context required
     * @return AppName_Android:App-Version with spaces and dots replaced by underscores
     */
    public static String getAppVersionLabel(Context context) {
        // Agent data must already be saved. For example, an app name "My App" and agent app name
        // "2.1.0" give "My_App_Android:2_1_0", and the colon is kept.
        String value = context.getString(R.string.app_name) + " Android" + ":" + getAgentData(context).getAppName();
        value = value.replace(' ', '_');
        value = value.replace('.', '_');
        return value;
    }

    /**
     * Returns date format as Provided By server in FleetInfo
     *
     * @param context Context required
     * @return dateFormat
     */
    public static String getFormattedDate(Context context) {
        // Upper-case 'D' and 'Y' mean day-in-year and week-year in SimpleDateFormat, so they are
        // lowered. For example, "DD-MMM-YYYY" becomes "dd-MMM-yyyy", and the fallback is
        // "dd-MMM-yy".
        String dateFormat = Utils.valueOrFallback(AppManager.getInstance().getFleetInfoFor(context).getTimeZoneName(), "dd-MMM-yy").replace('D', 'd');
        dateFormat = dateFormat.replace('Y', 'y');
        return dateFormat;
    }

    /**
     * @param activity Activity required
     * @return Device IMEI number, or Android ID if it is empty
     */
    public static String getDeviceImei(final Activity activity) {

        // Callers get this literal text, not null, both here and when any exception occurs below.
        if (!AppManager.getInstance().hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            return "Permission not granted";
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId;
            // getImei exists from API 26. Older versions use getDeviceId, and a null or empty
            // result falls back to ANDROID_ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = telephonyManager.getImei();
            } else {
                deviceId = telephonyManager.getDeviceId();
            }
            Log.logDebug("imei", "=" + deviceId);
            if ((deviceId == null) || (deviceId.isEmpty()))
                deviceId = Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return "Permission not granted";
        }
    }

    /**
     * Gets current Fleet
     *
     * @param context Context required
     * @return Fleet
     */
    public static FleetInfo getCurrentFleet(final Context context) {
        // This reads the login data from preferences twice. get(0) throws when the stored fleet
        // list is null or empty.
        if (context != null) {
            if (getLoginData(context) != null) {
                return getLoginData(context).getFleetInfos().get(0);
            }
        }
        return null;
    }

    /**
     * @return Timezone offset (in minutes)
     */
    public static long getTimezoneOffsetMinutes() {
        final TimeZone timeZone = TimeZone.getDefault();
        // getOffset includes daylight saving at the current instant. For example, UTC+5:30 gives
        // 19800000 ms, which is 330 minutes.
        long timezoneOffsetInMinute = timeZone.getOffset(Calendar.getInstance(timeZone).getTimeInMillis()) / 60000;
        return timezoneOffsetInMinute;
    }

    public static boolean isSignupEnabled(Context context) {
        return Prefs.with(context).getBoolean("signup_enable", false);
    }

    public static boolean isStripeSkipped(Context context) {
        return Prefs.with(context).getBoolean("skip_stripe_connect", false);
    }

    /**
     * Saves Auth-Token (access token) of current logged in Provider
     *
     * @param context     Context required
     * @param accessToken Auth-Token (access token)
     */
    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).putString("obvalin_access_token", accessToken);
    }

    /**
     * Saves the action-type rules
     *
     * @param context       Context required
     * @param actionDefinas Action-type rules
     */
    public static void saveActionType(Context context, RuleDefinationLocal actionDefinas) {
        Prefs.with(context).putObject("action_type", actionDefinas);
    }

    /**
     * Saves user active status
     *
     * @param context      Context required
     * @param userIsActive User active status
     */
    public static void saveUserActivityStatus(Context context, boolean userIsActive) {
        Prefs.with(context).putBoolean("user_activity_status", userIsActive);
    }

    /**
     * Saves push device token
     *
     * @param context       Context required
     * @param deviceToken   Device token
     */
    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).putString("obvalin_device_token", deviceToken);
    }



    public static void saveDeviceType(Context context, int deviceType) {
        Prefs.with(context).putInt("device_type", deviceType);
    }

    /**
     * Saves filters selected Filters
     *
     * @param context Context required
     * @param filters Filters selected
     */
    public static void saveHomeFilters(Context context, Filters filters) {
        Prefs.with(context).putObject("filters_home", filters);
    }

    /**
     * Saves fleet ID
     *
     * @param context Context required
     * @param fleetId Fleet ID
     */
    public static void saveFleetId(Context context, String fleetId) {
        Prefs.with(context).putString("fleet_id", fleetId);
    }

    /**
     * Saves filters selected on freelance task list
     *
     * @param context Context required
     * @param filters Filters selected
     */
    public static void saveFreelanceFilters(Context context, Filters filters) {
        Prefs.with(context).putObject("filters_freelance", filters);
    }

    /**
     * Saves time in millis
     *
     * @param context       Context required
     * @param currentTimeInMillis Time in millis
     */
    public static void saveLastTimeMillis(Context context, long currentTimeInMillis) {
        Prefs.with(context).putLong("last_time_in_millis", currentTimeInMillis);
    }

    /**
     * Saves login data of current logged in Provider
     *
     * @param context   Context required
     * @param loginData Login data
     */
    public static void saveLoginData(Context context, LoginData loginData) {
        Prefs.with(context).putObject("login_data", loginData);
    }

    public static void saveAgentData(Context context, ObvalinConfigAttributes obvalinConfigAttributes) {
        Prefs.with(context).putObject("sdk_agent_data", obvalinConfigAttributes);
    }


    public static void setSavedState(Bundle savedState) {
        Dependencies.savedState = savedState;
    }

    public static void saveSignupEnabled(Context context, boolean enabled) {
        Prefs.with(context).putBoolean("signup_enable", enabled);
    }

    public static void saveSkipStripeConnect(Context context, boolean skip) {
        Prefs.with(context).putBoolean("skip_stripe_connect", skip);
    }

    /**
     * @param context Context required
     * @return Auth-Token (access token) of logged in user
     */
    public static String getAccessToken(Context context) {
        // This returns an empty string, not null, when no token is saved.
        String value = Prefs.with(context).getString("obvalin_access_token", "");
        return value;
    }

    /**
     * @param context Context required
     * @return  actionType Local
     */
    // Other names callers use for the helpers above; each hands on to the one that does the work.

    public static String getDateFormat(Context context) {
        return getFormattedDate(context);
    }

    public static String getDateTimeFormat(Context context) {
        return getCurrentDateTime(context);
    }

    /**
     * The pattern of the date-times the server sends and expects.
     */
    public static String getServerDateTimeFormat(Context context) {
        return "yyyy-MM-dd HH:mm:ss";
    }

    public static long getTimezoneOffset() {
        return getTimezoneOffsetMinutes();
    }

    public static String getVersionName(Context context) {
        return getAppVersion(context);
    }

    public static String getLanguage(Context context) {
        return AppManager.getInstance().getLanguage(context);
    }

    public static String getDeviceDetails(Context context) {
        return getOsVersion() + ", " + getDeviceModel();
    }

    public static ObvalinConfigAttributes getAppConfig(Context context) {
        return getAgentData(context);
    }

    public static void setAccessToken(Context context, String accessToken) {
        saveAccessToken(context, accessToken);
    }

    public static void setDeviceType(Context context, int deviceType) {
        saveDeviceType(context, deviceType);
    }

    public static void setSignupEnabled(Context context, boolean enabled) {
        saveSignupEnabled(context, enabled);
    }

    public static void saveFilters(Context context, Filters filters) {
        saveHomeFilters(context, filters);
    }

    public static void saveRuleDefinitions(Context context, RuleDefinationLocal ruleDefinitions) {
        saveActionType(context, ruleDefinitions);
    }

    /**
     * Stamps the time fresh login data was stored; shouldSkipRefresh reads it.
     */
    public static void onLoginDataSaved(Context context) {
        saveLastTimeMillis(context, System.currentTimeMillis());
    }

    /**
     * A refresh pushed within 10 seconds of storing fresh login data is skipped: the data is
     * already current.
     */
    public static boolean shouldSkipRefresh(Context context) {
        return System.currentTimeMillis() - getLastTimeMillis(context) < 10000;
    }

    static RuleDefinationLocal getActionType(Context context) {
        return Prefs.with(context).getObject("action_type", RuleDefinationLocal.class);
    }

    /**
     * @param context Context required
     * @return user active status
     */
    public static boolean isUserActive(Context context) {
        return Prefs.with(context).getBoolean("user_activity_status", false);
    }

    /**
     * @param context Context required
     * @return App versionName
     */
    public static String getAppVersion(Context context) {
        return "1.0.1";
    }

    /**
     * @param context Context required
     * @return Date and time format
     */
    public static String getCurrentDateTime(Context context) {

        String formattedDate = getFormattedDate(context);
        // The date and time formats are joined with a space. For example, "dd-MMM-yy" and "hh:mm
        // aa" give "dd-MMM-yy hh:mm aa".
        String fullDateTimeFormat = formattedDate + " " + getTimeFormat(context);
        String format = Utils.valueOrFallback(fullDateTimeFormat, "dd MMM, yyyy'T'hh:mm aa");
        return format;
    }

    /**
     * @return Device manufacturer and model
     */
    public static String getDeviceModel() {
        // The "" concatenation passes a String even if MANUFACTURER is null.
        return Utils.capitalizeFirstLetters("" + Build.MANUFACTURER) + " " + Build.MODEL;
    }

    /**
     * @return Android version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @param context Context required
     * @return Push device token
     */
    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("obvalin_device_token", "");
    }

    public static int getDeviceType(Context context) {
        // This is 0 when no device type has been saved.
        return Prefs.with(context).getInt("device_type", 0);
    }

    public static Filters getHomeFilters(Context context) {
        Filters Filters = Prefs.with(context).getObject("filters_home", Filters.class);
        return Filters;
    }

    /**
     * @param context Context required
     * @return Fleet ID
     */
    public static String getFleetId(Context context) {
        // This is null until saveFleetId runs. The login flow stores the fleet's name under this
        // key.
        return Prefs.with(context).getString("fleet_id", null);
    }

    /**
     * @param context Context required
     * @return FreelanceTasks Filters
     */
    @SuppressWarnings("SameReturnValue")
    public static Filters getFreelanceFilters(Context context) {
        Filters Filters = Prefs.with(context).getObject("filters_freelance", Filters.class);
        return Filters;
    }

    /**
     * @param context Context required
     * @return Time in millis
     */
    public static long getLastRestartTime(Context context) {
        // This is 0 when no restart time has been saved.
        long value = Prefs.with(context).getLong("last_restart_time", 0L);
        return value;
    }

    /**
     * @param context Context required
     * @return Time in millis
     */
    public static long getLastTimeMillis(Context context) {
        long value = Prefs.with(context).getLong("last_time_in_millis", 0L);
        return value;
    }

    /**
     * @param context Context required
     * @return Current locale object
     */
    public static Locale getLocale(Context context) {
        // The Locale is built from the language code alone, with no country part.
        return new Locale(AppManager.getInstance().getLanguage(context));
    }

    /**
     * @param context Context required
     * @return Current locale as string
     */
    @SuppressWarnings("unused")
    public static String getLocaleString(final Context context) {
        return String.valueOf(new Locale(AppManager.getInstance().getLanguage(context)));
    }

    /**
     * Gets time format provided by server
     *
     * @param context Context required
     * @return Time format
     */
    public static String getTimeFormat(Context context) {
        // The time pattern comes from the fleet's time format, with "hh:mm aa" as the fallback.
        String timeFormat = Utils.valueOrFallback(AppManager.getInstance().getFleetInfoFor(context).getTimeFormat(), "hh:mm aa");
        return timeFormat;
    }

    /**
     * Checks if 24-hour format or not
     *
     * @param context Context required
     * @return true if 24-hour, else false
     */
    public static boolean is24HourFormat(Context context) {
        // Any 'H' in the pattern counts as 24-hour. For example, "HH:mm" is true and "hh:mm aa" is
        // false.
        return getTimeFormat(context).contains("H");
    }

    public static LoginData getLoginData(Context context) {
        return Prefs.with(context).getObject("login_data", LoginData.class);
    }

    public static ObvalinConfigAttributes getAgentData(Context context) {
        return Prefs.with(context).getObject("sdk_agent_data", ObvalinConfigAttributes.class);
    }

}
