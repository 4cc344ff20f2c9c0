package obvalin.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mukesh.countrypicker.Country;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obvalin.activities.DynamicSideMenuWebView;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.dialog.FloatingIconTutorialDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.location.LocationUtils;
import obvalin.plugin.MaterialEditText;
import obvalin.services.GeanieView;

@SuppressWarnings({"TryWithIdenticalCatches", "unused"})
public class Utils {

    /**
     * Show snackbar with custom text color and background color
     *
     * @param activity        whose instance to show the snackbar.<br/>
     * @param message         to be displayed in the snackbar.<br/>
     * @param snackbarMsgType to be shown on error or success, pass 1 if it is success message
     */
    public static void showSnackbar(final Activity activity, final String message, final int snackbarMsgType) {
        try {
            // A null activity throws inside this try and is swallowed, so nothing is shown.
            showSnackbarOn(activity, message, ((activity).getWindow().getDecorView()).findViewById(android.R.id.content), snackbarMsgType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show snackbar with custom text color and background color
     *
     * @param activity        whose instance to show the snackbar.
     * @param message         to be displayed in the snackbar.
     * @param v               view on which snackbar will be attached
     * @param snackbarMsgType to be shown on error or success, pass 1 if it is success message
     */
    public static void showSnackbarOn(final Activity activity, final String message, final View v, final int snackbarMsgType) {
        if (activity == null) {
            return;
        }
        // Posting to the UI thread lets background threads call this; failures are printed, never
        // thrown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
                    snackbar.setDuration(4500);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setMaxLines(3);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    // The text appearance is applied before the colour so the white set next
                    // overrides any colour the style carries.
                    textView.setTextAppearance(activity, R.style.CustomTextAppearance_Light);
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    // Only type 1 gets the success colour; every other value, including the 0 used
                    // by showMessage, gets the error colour.
                    sbView.setBackgroundColor(snackbarMsgType == 1 ?
                            ContextCompat.getColor(activity, R.color.snackbar_bg_color_success) : ContextCompat.getColor(activity, R.color.snackbar_bg_color_error));
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Show snackbar with custom text color and background color
     *
     * @param activity    whose instance to show the snackbar.<br/>
     * @param messageText to be shown in the snackbar.<br/>
     */
    @SuppressWarnings("unused")
    public static void showMessage(Activity activity, String messageText) {
        try {
            showSnackbar(activity, messageText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show snackbar with custom text color and background color
     *
     * @param activity    whose instance to show the snackbar.
     * @param messageText to be shown in the snackbar.
     */
    public static void showMessageRes(Activity activity, int messageText) {
        try {
            showSnackbar(activity, activity.getString(messageText), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets String text from EditText method
     *
     * @param editText Object of EditText to get content from its text.
     * @return The trimmed String present in editText or empty String if editText is null.
     */
    public static String getTrimmedText(EditText editText) {
        if (editText == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    /**
     * Sets the default blank field error on {@code editText}
     *
     * @param editText EditText to set error on
     */
    private static void setRequiredError(EditText editText) {
        setFieldError(editText, "");
    }

    /**
     * Sets the given error on a {@link EditText} field if it is empty.<br/>
     *
     * @param view to be set error
     * @return true if string is null or empty, returns false otherwise
     */
    public static boolean validateNotEmpty(EditText view, String errorToMatch) {
        boolean result = false;
        // true means the field is empty and the error has been set.
        if (getTrimmedText(view).isEmpty()) {
            setFieldError(view, errorToMatch);
            result = true;
        }
        return result;
    }

    /**
     * Sets the default blank field error on a {@link EditText} if it is empty
     *
     * @param view to be set error
     * @return true if string is null or empty, returns false otherwise
     */
    public static boolean validateRequired(EditText view) {
        return validateNotEmpty(view, "");
    }

    /**
     * Sets error on required field name
     *
     * @param editText   editText to show error on
     * @param filedLabel of which error is to be shown
     */
    public static void setFieldError(EditText editText, String filedLabel) {
        // Focus is requested first so the error shows on the focused field. filedLabel must not be
        // null; a blank label shows the translated default message.
        editText.requestFocus();
        if ("".equals(filedLabel.trim())) {
            editText.setError(Restring.getTranslatedString(AppManager.getInstance().getCurrentActivity(), R.string.field_cannot_be_left_blank));
        } else {
            editText.setError(filedLabel);
        }
    }

    /**
     * Add listener to lost focus and clears error
     *
     * @param editTexts which are to be attached to listener for lost focus
     */
    public static void attachErrorClearingAll(EditText... editTexts) {
        for (EditText editText : editTexts) {
            attachErrorClearing(editText);
        }
    }

    /**
     * Add listener to focus change and clears error
     *
     * @param editText to attach listener
     */
    private static void attachErrorClearing(final EditText editText) {
        // The error is cleared on both gaining and losing focus. This replaces any focus listener
        // already set on the field.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.setError(null);
            }
        });
    }

    /**
     * This method opens link in any available browser
     *
     * @param activity instance of activity that needs to open web page, passed to be used as
     *                 intent.
     * @param rawUrl   The URL that needs to be open in browser
     */
    public static void openUrl(final Activity activity, final String rawUrl) {

        if (rawUrl == null) return;
        if (rawUrl.isEmpty()) return;
        if (activity == null) return;
        try {
            String uriString;
            boolean startsWithHttp = rawUrl.startsWith("http://") || rawUrl.startsWith("https://");
            uriString = (startsWithHttp ? "" : "http://") + rawUrl;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uriString));
            activity.startActivity(intent);

            // Runs only after startActivity succeeded, so the animation applies to the browser
            // transition.
            activity.overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);

        } catch (ActivityNotFoundException e) {
            showSnackbar(activity, Restring.getTranslatedString(activity, R.string.no_app_found_to_open_the_link), 0);
            e.printStackTrace();
        }
    }

    /**
     * Opens a mail app chooser with the given mail prefilled
     *
     * @param activity  to start the chooser from
     * @param subject   subject of the mail
     * @param recipient address of the receiver
     * @param body      body of the mail
     */
    public static void sendEmail(Activity activity, String subject, String recipient, String body) {

        try {
            hideKeyboard(activity);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Each part is encoded so characters such as "&" or "?" in the subject or body do not
            // split the mailto query.
            String uriText =
                    "mailto:" + Uri.encode(recipient) +
                            "?subject=" + Uri.encode(subject) +
                            "&body=" + Uri.encode(body);

            Uri uri = Uri.parse(uriText);

            emailIntent.setData(uri);
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
        } catch (Exception e) {
            showMessage(activity, Restring.getTranslatedString(activity, R.string.some_error_occurred));
            e.printStackTrace();
        }
    }

    /**
     * Starts dialer and set the given phoneNumber to dial
     *
     * @param context     whose instance to get current activity and to be used in intent
     * @param phoneNumber The String representation of Phone Number
     */
    public static void dialPhone(Context context, String phoneNumber) {
        // context must be an Activity; the cast is outside the try, so any other Context throws.
        // The keyboard is hidden even for a null or empty number.
        Activity activity = (Activity) context;
        hideKeyboard(activity);
        if (phoneNumber == null) return;
        if (phoneNumber.isEmpty()) return;
        try {
            phoneNumber = sanitizePhone(phoneNumber);
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            showSnackbar(activity, Restring.getTranslatedString(context, R.string.some_error_occurred), 0);
        }
    }

    /**
     * Starts Messaging app and set the given phoneNumber as message receiver
     *
     * @param context     whose instance to get current activity and to be used in intent
     * @param phoneNumber The String representation of Phone Number
     */
    public static void sendSms(Context context, String phoneNumber) {
        Activity activity = (Activity) context;
        hideKeyboard(activity);
        try {
            AppManager.getInstance().logAnalyticsEvent("task_detail_view_message");
            phoneNumber = sanitizePhone(phoneNumber);
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            context.startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
            showSnackbar(activity, Restring.getTranslatedString(context, R.string.some_error_occurred), 0);
        }
    }

    /**
     * @param context   to be used to call navigation app
     * @param latLngObj location to navigate to
     */
    public static void navigateToLocation(final Activity context, final LatLng latLngObj) {
        hideKeyboard(context);
        // When the tutorial is shown, navigation stops here. Its dialog callbacks store the flag
        // and call navigateToLocation again, and that call passes this check.
        if (showFloatingTutorialIfNeeded(context, latLngObj)) {
            return;
        }
        // A missing or unparsable transport type is looked up as -1.
        String transportType = Constants.TransportType.getTransportTypeByCode(
                Utils.parseIntOrDefault(AppManager.getInstance().getFleetInfo().getTransportType(), -1)).navigationMode;
        Bundle analyticsBundle = new Bundle();
        // 1 selects Waze, anything else Google Maps
        if (AppManager.getInstance().getNavigationApp(context) != 1) {
            openGoogleMaps(context, latLngObj, transportType);
            analyticsBundle.putString("navigation_app", "Google Map");
        } else {
            openWaze(context, latLngObj, transportType);
            analyticsBundle.putString("navigation_app", "Waze");
        }
        AppManager.getInstance().logAnalyticsEvent("task_detail_map_navigation_start", analyticsBundle);
    }

    private static boolean showFloatingTutorialIfNeeded(Activity context, LatLng latLng) {
        // The flag is set only from the tutorial dialog's callbacks, so closing the dialog any
        // other way shows it again on the next navigation. Below Android M the tutorial appears
        // whenever the flag is unset, because there is no overlay permission to check.
        boolean isFloatingTutorialShowed = Prefs.with(context).getBoolean("is_floating_tutorial_showed", false);
        if (!isFloatingTutorialShowed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(context)) {
                showFloatingTutorial(context,latLng);
                return true;
            }
        }
        return false;
    }

    /**
     * Open Waze and navigates to {@code latLngObj}
     *
     * @param context   to be used to call navigation app
     * @param latLngObj location to navigate to
     * @param mode      mode of transport i.e. bike,truck etc
     */
    private static void openWaze(final Context context, final LatLng latLngObj, final String mode) {
        hideKeyboard((Activity) context);
        try {
            if (isPackageInstalled(context, "com.waze")) {
                @SuppressLint("DefaultLocale") Uri gmmIntentUri = Uri.parse(String.format("waze://?ll=%s,%s&navigate=yes", latLngObj.latitude, latLngObj.longitude));
                context.startActivity(new Intent(Intent.ACTION_VIEW, gmmIntentUri));
                ((Activity) context).overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
                startGeanieService(context);
            } else {
                showNavigationOptions(context, "Waze " + Restring.getTranslatedString(context, R.string.redirect_to_default_map),latLngObj,mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showNavigationOptions(context, "Waze " + Restring.getTranslatedString(context, R.string.redirect_to_default_map),latLngObj,mode);
        }
    }

    // Cancel only closes the dialog; OK opens Google Maps with the same destination and mode.
    private static void showNavigationOptions(Context context, String navigationAppName, final LatLng latLng, final String mode) {
        new OptionsDialog.Builder((Activity) context)
                .message(navigationAppName)
                .positiveButton(R.string.ok_text)
                .negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performNegativeAction(int tag, Bundle data) {
                    }

                    @Override
                    public void performPositiveAction(int tag, Bundle data) {
                        openGoogleMaps(context, latLng, mode);
                    }
                })
                .build()
                .show();
    }

    /**
     * Open google maps and navigates to {@code latLngObj}
     *
     * @param context   to be used to call navigation app
     * @param latLngObj location to navigate to
     * @param mode      mode of transport i.e. bike,truck etc
     */
    private static void openGoogleMaps(Context context, LatLng latLngObj, String mode) {
        Activity activity = (Activity) context;
        hideKeyboard(activity);
        try {
            if (isGoogleMapsInstalled(context)) {
                // The coordinates are formatted locale-independently as for Waze; mode is inserted
                // as given by the transport type.
                @SuppressLint("DefaultLocale") Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s&mode=%s", latLngObj.latitude, latLngObj.longitude, mode));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage limits the intent to the Google Maps app, so other handlers of the
                // navigation URI are not offered.
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
                ((Activity) context).overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
                // The overlay service starts only after the navigation app was launched without an
                // exception.
                startGeanieService(context);
            } else if (isPackageInstalled(context, "com.waze")) {
                // Reached only when Google Maps is missing and Waze is present; Waze opens only
                // after the user confirms.
                new OptionsDialog.Builder((Activity) context)
                        .message(Restring.getTranslatedString(context, R.string.google_map) + Restring.getTranslatedString(context, R.string.redirect_to_default_map))
                        .positiveButton(R.string.ok_text)
                        .negativeButton(R.string.cancel_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performNegativeAction(int tag, Bundle data) {
                            }

                            @Override
                            public void performPositiveAction(int tag, Bundle data) {
                                openWaze(context, latLngObj, mode);
                            }
                        })
                        .build()
                        .show();
            } else {
                // With neither app available, the browser gets a directions URL that starts from
                // the last location held in LocationUtils.
                openUrl((Activity) context, "http://maps.google.com/maps?saddr=" + LocationUtils.latitude + "," + LocationUtils.longitude + "&daddr=" + latLngObj.latitude + "," + latLngObj.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openUrl(activity, "http://maps.google.com/maps?saddr=" + LocationUtils.latitude + "," + LocationUtils.longitude + "&daddr=" + latLngObj.latitude + "," + latLngObj.longitude);
        }
    }

    /**
     * @param packageName that is to be checked whether is installed or not
     * @return true of given {@code packageName} exists on device, false otherwise
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Only NameNotFoundException means not installed; other exceptions reach the caller.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * To check if Google Map is installed on the device
     *
     * @param context whose instance to get packageManager object that will be used to get list
     *                of all available apps on device
     * @return true is Google Map exists on device otherwise returns false
     */
    private static boolean isGoogleMapsInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.apps.maps");
    }

    private static long mLastClickTime = 0;

    /**
     * Blocks user from performing multiple click events
     *
     * @return true is click action is to be performed false otherwise
     */
    public static boolean isClickAllowed() {
        // The window is 900 ms of elapsedRealtime, so wall-clock changes do not affect it. The
        // timestamp is shared by every caller and moves only on an allowed click: clicks at 1000,
        // 1500 and 1901 ms are allowed, refused and allowed.
        if (SystemClock.elapsedRealtime() - Utils.mLastClickTime < 900) {
            return false;
        }
        Utils.mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Returns an empty string for null, "[]" or "null", the string itself otherwise
     */
    public static String nullToEmpty(String string) {
        // "[]" is matched ignoring case, but "null" only in lower case; "NULL" is returned as is.
        if (string == null || string.equalsIgnoreCase("[]") || string.equals("null")) {
            return "";
        } else {
            return string;
        }
    }

    /**
     * Compares two doubles with a tolerance of 1e-7
     *
     * @param lhs double object
     * @param rhs double object
     * @return 0 if lhs and rhs differ by less than 1e-7, otherwise the comparison of lhs with rhs
     */
    public static int compareDoubles(double lhs, double rhs) {
        if (lhs == rhs || Math.abs(lhs - rhs) < 0.0000001) {
            return 0;
        }
        return Double.compare(lhs, rhs);
    }

    /**
     * Gets Storage directory path to {@code fileType}
     *
     * @param fileType Type of getting file
     * @return The storage directory, created if missing, or null if something went wrong
     */
    public static File getStorageDir(Constants.FileType fileType) {
        try {
            String str = File.separator;
            @SuppressWarnings("UnnecessaryLocalVariable") final String uploadedImagePath =
                    Environment.getExternalStorageDirectory() + str + "Obvalin Agent" + str + fileType.directory;
            File file = new File(uploadedImagePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delete File at {@code path}
     *
     * @param file which is to be deleted
     */
    public static void deleteFile(File file) {
        try {
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats value to 2 decimals
     *
     * @param value  The value to be formatted
     * @param locale The locale according to which format to be applied
     */
    public static String formatTwoDecimals(double value, Locale locale) {
        return formatDecimal(value, locale, 2);
    }

    /**
     * Formats value to given decimal places
     *
     * @param value          The value to be formatted
     * @param locale         The locale according to which format to be applied
     * @param decimalPlaces  Number of points after decimal [@Example=2]
     */
    private static String formatDecimal(double value, Locale locale, int decimalPlaces) {
        // The locale picks the decimal separator: 1234.5 with Locale.GERMANY gives "1234,50". No
        // grouping separators are added.
        return String.format(locale, "%." + decimalPlaces + "f", value);
    }

    /**
     * Formats value to 2 decimals in US locale
     *
     * @param val The value to be formatted
     * @return The String formatted
     */
    @SuppressWarnings("unused")
    private static String formatTwoDecimalsUs(double val) {
        return formatDecimal(val, Locale.US, 2);
    }

    /**
     * Formats a numeric string to 2 decimals in US locale
     *
     * @param valueString The String representation of value to be formatted
     * @return The String formatted
     */
    public static String formatParsedDecimal(String valueString) {
        // Always US format, so "3.14159" gives "3.14"; null or non-numeric input throws.
        return formatTwoDecimalsUs(Double.parseDouble(valueString));
    }

    public static boolean anyFieldEmpty(EditText... fields) {
        // Stops at the first empty field; only that one gets the error and focus.
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                setRequiredError(field);
                return true;
            }
        }
        return false;
    }

    public static int getBatteryPercent(Context context) {
        int result;
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // A null receiver returns the last sticky battery broadcast without registering
            // anything, so nothing has to be unregistered.
            Intent batteryStatus = context.registerReceiver(null, intentFilter);

            if (batteryStatus == null) {
                return -1;
            }
            int level = batteryStatus.getIntExtra("level", -1);
            int scale = batteryStatus.getIntExtra("scale", -1);

            // Example: level 45 on scale 50 gives 90. A missing level or scale extra gives -1.
            result = level >= 0 && scale >= 0 ?
                    (int) ((level / (float) scale) * 100) : -1;
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    public static boolean isValidPhone(CharSequence phone) {
        if (phone == null) {
            return false;
        } else if (phone.length() < 6 || phone.length() > 14) {
            return false;
        } else {
            return android.util.Patterns.PHONE.matcher(phone).matches();
        }
    }

    public static void openDevSettings(Activity context) {
        try {
            context.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 503);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnClickListeners(View.OnClickListener listener, View... views) {
        for (View v : views) {
            v.setOnClickListener(listener);
        }
    }

    private static String sanitizePhone(String phoneNumber) {
        // Only spaces, parentheses and dashes are removed: "(555) 123-4567" becomes "5551234567";
        // "+" and dots remain.
        phoneNumber = phoneNumber.replaceAll(" ", "");
        phoneNumber = phoneNumber.replaceAll("\\(", "");
        phoneNumber = phoneNumber.replace(")", "");
        phoneNumber = phoneNumber.replace("-", "");
        return phoneNumber;
    }

    public static Spanned fromHtml(String text) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY gives the same output as the single-argument call used before
            // N.
            spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(text);
        }
        return spanned;
    }

    private static void showFloatingTutorial(Activity context, LatLng location) {
        final Activity activity = context;
        final LatLng finalLocation = location;
        new FloatingIconTutorialDialog.Builder(context)
                .listener(new FloatingIconTutorialDialog.Listener() {
                    @Override
                    public void performNegativeAction(int tag, Bundle data) {
                        // The flag is stored before navigating again so that the repeated call is
                        // not stopped by the tutorial check.
                        Prefs.with(activity).putBoolean("is_floating_tutorial_showed", true);
                        navigateToLocation(activity, finalLocation);
                        AppManager.getInstance().logAnalyticsEvent("floating_widget_not_now");
                    }

                    @Override
                    public void performPostAlertAction(int tag, Bundle bundle) {
                        Prefs.with(activity).putBoolean("is_floating_tutorial_showed", true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On M and later without overlay permission this opens the overlay
                            // settings with request code 527 and does not start navigation.
                            if (!Settings.canDrawOverlays(activity)) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivityForResult(intent, 527);
                                    activity.overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
                                    AppManager.getInstance().logAnalyticsEvent("floating_widget_i_am_in");
                                } catch (Exception e) {
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                        activity.startActivityForResult(intent, 527);
                                        activity.overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
                                        AppManager.getInstance().logAnalyticsEvent("floating_widget_i_am_in");
                                    } catch (Exception e1) {
                                        showMessage(activity, activity.getString(R.string.this_permission_is_not_avaialble_in_your_phone));
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            navigateToLocation(activity, finalLocation);
                            AppManager.getInstance().logAnalyticsEvent("floating_widget_got_it");
                        }
                    }
                })
                .build()
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        // activity must not be null; with no focused view or no window token nothing happens.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        IBinder iBinder = view.getWindowToken();
        if (iBinder == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(iBinder, 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toggleKeyboard(Activity activity) {
        try {

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboardForViews(Activity activity, View... views) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            for (View view : views) {
                inputMethodManager.hideSoftInputFromWindow
                        (view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void moveCursorToEnd(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setSelection(editText.getText().length());
    }

    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Fractional pixels are truncated: 3 dp at density 1.5 is 4.5 and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static long getFileSizeKb(File file) {
        // Integer division truncates: 1023 bytes give 0, 2048 give 2.
        return file.length() / 1024;
    }

    public static void setVisibilityAll(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static void setSpecialCharFilter(EditText editText) {
        // This replaces every filter already on the field, such as a length limit, with this
        // single filter.
        editText.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> filterSpecialChars(source, start, end, dest, dstart, dend)});

    }

    public static void clearCache(Context context) {
        try {
            File cache = context.getCacheDir();
            if (cache != null) {
                if (cache.isDirectory()) {
                    // The cache directory itself is deleted along with its contents; any exception
                    // is ignored.
                    deleteRecursive(cache);
                }
            }
        } catch (Exception ignored) {
        }

    }

    // Children are deleted before their directory, since a non-empty directory cannot be deleted;
    // the walk stops at the first failure.
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] list = fileOrDirectory.list();
            for (int i = 0; i < list.length; i++) {
                if (!deleteRecursive(new File(fileOrDirectory, list[i]))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public static String getMimeType(String url) {
        String path;
        if (url.contains("."))
            path = url.substring(url.lastIndexOf("."));
        else {
            path = url;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

    private static void startGeanieService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later the service needs overlay permission; earlier versions have no
            // runtime check for it.
            if (Settings.canDrawOverlays(context)) {
                context.startService(new Intent(context, GeanieView.class));
            }
        } else {
            context.startService(new Intent(context, GeanieView.class));
        }
    }


/**
 * Returns file extension
 */
public static String getFileExtension(String url) {
    if (url.contains("?")) {
        url = url.substring(0, url.indexOf("?"));
    }
    if (url.lastIndexOf(".") == -1) {
        return null;
    } else {
        String ext = url.substring(url.lastIndexOf(".") + 1);
        // Cutting at "%" turns "file.pdf%20x" into "pdf".
        if (ext.contains("%")) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        if (ext.contains("/")) {
            ext = ext.substring(0, ext.indexOf("/"));
        }
        return ext.toLowerCase();

    }
}

    public static String formatDate(Locale locale, Date date, String format) {
        String formattedDate = "";
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat(format, locale);
            // An invalid pattern or a null date yields "" instead of an exception.
            formattedDate = dateFormatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public static String getRequiredMarker() {
        return "<font color='#d32f2f'>" +
                "*" +
                "</font>";
    }

    public static double parseDoubleSafe(String doubleString) {
        double result = 0;
        try {
            // null or unparsable text gives 0, indistinguishable from a real zero.
            result = Double.parseDouble(doubleString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getTextViewString(TextView textView) {
        return textView.getText().toString();
    }

    public static boolean isJson(String Json) {
        try {
            // Accepts text that parses as an object or, failing that, as an array.
            new JSONObject(Json);
        } catch (JSONException ex) {
            try {
                new JSONArray(Json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public static String valueOrFallback(String value, String fallback) {
        // A null or empty value gives the fallback, or "" for a null fallback. The literal "null"
        // gives the fallback through nullToEmpty, so only in that case does a fallback of "null"
        // or "[]" become "".
        if (value == null || value.isEmpty()) {

            return fallback == null ? "" : fallback;
        } else if (value.equals("null")) {
            return nullToEmpty(fallback);
        } else {
            return value;
        }
    }

    public static String valueOrFallbackOnMatch(String value, String str, String fallback) {
        if (value == null || value.isEmpty()) {
            return fallback == null ? "" : fallback;
        } else if (value.equals(str)) {
            return nullToEmpty(fallback);
        } else {
            return value;
        }
    }

    public static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmptyOrNull(String string) {
        // Whitespace-only text and the literal "null" count as empty.
        return string == null || string.isEmpty() || string.trim().isEmpty() || string.equals("null");
    }

    public static String getMaterialText(MaterialEditText materialEditText) {
        if (materialEditText == null) {
            return "";
        }
        return materialEditText.getText().toString().trim();
    }

    // Other names callers use for the helpers above; each hands on to the one that does the work.

    public static String getEditTextValue(MaterialEditText editText) {
        return getMaterialText(editText);
    }

    public static String getText(MaterialEditText editText) {
        return getMaterialText(editText);
    }

    public static String getTextViewValue(TextView textView) {
        return getTextViewString(textView);
    }

    public static boolean hasEmptyFields(EditText... fields) {
        return anyFieldEmpty(fields);
    }

    public static boolean isEmptyText(EditText editText) {
        return getTrimmedText(editText).isEmpty();
    }

    public static boolean isEditTextEmpty(EditText editText) {
        return isEmptyText(editText);
    }

    public static void showFieldError(EditText editText, String error) {
        setFieldError(editText, error);
    }

    public static boolean isEmpty(String string) {
        return isEmptyOrNull(string);
    }

    public static boolean isNullOrEmpty(String string) {
        return isEmptyOrNull(string);
    }

    public static boolean isNotEmpty(String string) {
        return !isEmptyOrNull(string);
    }

    public static boolean hasText(String string) {
        return !isEmptyOrNull(string);
    }

    public static String orEmpty(String string) {
        return nullToEmpty(string);
    }

    public static String safeString(String string) {
        return nullToEmpty(string);
    }

    public static String emptyIfNull(String string) {
        return nullToEmpty(string);
    }

    public static String nonNullString(String string) {
        return nullToEmpty(string);
    }

    public static String orDefault(String value, String fallback) {
        return valueOrFallback(value, fallback);
    }

    public static String valueOrDefault(String value, String fallback) {
        return valueOrFallback(value, fallback);
    }

    public static String firstNonEmpty(String value, String fallback) {
        return valueOrFallback(value, fallback);
    }

    public static String valueOrDefault(String value, String str, String fallback) {
        return valueOrFallbackOnMatch(value, str, fallback);
    }

    public static String resolveValue(String value, String str, String fallback) {
        return valueOrFallbackOnMatch(value, str, fallback);
    }

    public static boolean hasItems(List list) {
        return isNotEmpty(list);
    }

    public static boolean isNotEmptyList(List list) {
        return isNotEmpty(list);
    }

    /**
     * Unparsable or missing text gives 0.
     */
    public static int toInt(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static int parseNumber(String s) {
        return parseIntOrMinusOne(s);
    }

    public static double toDouble(String s) {
        return parseDoubleSafe(s);
    }

    public static boolean isValidJson(String json) {
        return isJson(json);
    }

    public static boolean isValidPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    public static int compare(double lhs, double rhs) {
        return compareDoubles(lhs, rhs);
    }

    public static int getBatteryLevel(Context context) {
        return getBatteryPercent(context);
    }

    public static void openLink(Activity activity, String url) {
        openUrl(activity, url);
    }

    public static void openNavigation(Activity activity, LatLng latLng) {
        navigateToLocation(activity, latLng);
    }

    public static void setVisibility(int visibility, View... views) {
        setVisibilityAll(visibility, views);
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        setOnClickListeners(listener, views);
    }

    public static void setClickListener(View.OnClickListener listener, View... views) {
        setOnClickListeners(listener, views);
    }

    public static void hideKeyboardFrom(Activity activity, View view) {
        hideKeyboardForViews(activity, view);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        hideKeyboardForViews(activity, view);
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideKeyboardForViews(activity, view);
    }

    public static void showMessage(Activity activity, String messageText, int snackbarMsgType) {
        showSnackbar(activity, messageText, snackbarMsgType);
    }

    public static void onActivityPaused(Activity activity) {
        hideKeyboard(activity);
    }

    public static void showSnackBar(Activity activity, String message, View view, int snackbarMsgType) {
        showSnackbarOn(activity, message, view, snackbarMsgType);
    }

    public static void showToast(Activity activity, String message) {
        showToast(activity, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Activity activity, String message, int duration) {
        if (activity != null && !isEmptyOrNull(message)) {
            Toast.makeText(activity, message, duration).show();
        }
    }

    /**
     * The id of an uploaded file is the last part of its URL without the extension:
     * ".../task_images/abc123.jpg" gives "abc123". A null URL gives "".
     */
    public static String extractImageId(String url) {
        String name = nullToEmpty(url).substring(nullToEmpty(url).lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Opens the terms page at url in the in-app web view.
     */
    public static void showTermsAndConditions(Activity activity, String url) {
        Intent intent = new Intent(activity, DynamicSideMenuWebView.class);
        intent.putExtra("url_webview", url);
        intent.putExtra("header_webview", Restring.getTranslatedString(activity, R.string.terms_and_conditions));
        activity.startActivity(intent);
    }

    /**
     * A multi-line text field that starts sentences with a capital letter.
     */
    public static void configureEditText(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setSingleLine(false);
    }

    /**
     * Sets the login fields' input types (email address, hidden password) and clears their
     * errors once they lose focus.
     */
    public static void prepareFields(EditText emailField, EditText passwordField) {
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        attachErrorClearingAll(emailField, passwordField);
    }

    /**
     * Tints the given buttons and fields with the app's accent colour; other views are left as
     * they are.
     */
    public static void applyThemeColors(Activity activity, View... views) {
        int accent = ContextCompat.getColor(activity, R.color.accent);
        for (View view : views) {
            if (view instanceof Button || view instanceof EditText
                    || view instanceof com.google.android.material.floatingactionbutton.FloatingActionButton) {
                androidx.core.view.ViewCompat.setBackgroundTintList(view, android.content.res.ColorStateList.valueOf(accent));
            }
        }
    }

    private static CharSequence filterSpecialChars(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Inserted text holding any of "~<>" is rejected. Typing "<", pasting "<>" or pasting
        // "a<b" is dropped. Returning null keeps the input as typed.
        if (source != null) {
            for (int i = start; i < end; i++) {
                if ("~<>".indexOf(source.charAt(i)) >= 0) {
                    return "";
                }
            }
        }
        return null;
    }

    public static List<Country> getCountryList() {
        List<Country> countries = Country.getAllCountries();
        // Only the first entry whose getCode() equals "BM", ignoring case, is changed; the loop stops
        // after it.
        for (Country country : countries) {
            if (country.getCode().equalsIgnoreCase("BM")) {
                country.setDialCode("+1441");
                break;
            }
        }
        return countries;

    }

    public static int parseIntOrMinusOne(String s) {
        return parseIntOrDefault(s, -1);
    }

    public static int parseIntOrDefault(String s, int defaultValue){
        int value = defaultValue;
        try {
            // null skips parsing and returns the default without logging.
            if (s != null) {
                value = Integer.parseInt(s);
            }
        } catch (Exception e) {
            try {
                // A decimal string falls back to Double and is truncated toward zero: "12.9" gives
                // 12, "-3.7" gives -3. Values outside int range saturate, so "1e10" gives
                // Integer.MAX_VALUE. Unparsable text keeps the default.
                value = (int) Double.parseDouble(s);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return value;
    }

    public static long parseLongSafe(String s) {
        long value = 0;
        try {
            // As for doubles, null or unparsable text gives 0.
            value = Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String[] splitFirst(String input, char ch) {
        if (input == null) {
            return new String[]{"", ""};
        }
        // Splits at the first occurrence only: "a:b:c" on ':' gives "a" and "b:c". The result
        // always has two elements; the second is empty when the separator is absent.
        int index = input.indexOf(ch);
        if (index == -1) {
            return new String[]{input, ""};
        }
        String str1 = input.substring(0, index);
        String str2 = input.substring(index + 1, input.length());
        return new String[]{str1, str2};
    }

    @SuppressWarnings("SameParameterValue")
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    public static boolean containsHtmlTag(String str) {
        // The contains checks skip the regex for text lacking either bracket. Quoted attribute
        // values may hold ">", so "<a title='x>y'>" is one tag. "1 < 2" has no tag, while "a < b >
        // c" counts as one.
        return str.contains("<") && str.contains(">") &&
                Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>")
                        .matcher(str)
                        .find();
    }

    public static boolean equalsAny(String s1, String... s2) {
        for (String s : s2) {
            // s1 must not be null; elements of s2 may be null.
            if (s1.equals(s)) return true;
        }
        return false;
    }

    // "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" and not "<"; each
    // entity is decoded only once. The last step turns the two characters backslash and n into a
    // newline.
    public static String unescapeHtml(String str) {
        return str
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("\\n", "\n");
    }

    public static void logRequestBody(Object body) {
        try {
            Gson gson = new Gson();
            // Backslashes are removed only from the logged text.
            Log.debug("Utils", "Request Body :: " + gson.toJson(body).toString().replace("\\", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String capitalizeFirstLetters(String str) {
        if (str == null) return "";
        try {
            // Words are trimmed and empty ones dropped, so runs of spaces collapse: "new  york"
            // becomes "New York". The first character is upper-cased and the rest of the word is
            // kept as it is.
            String[] eachWord = str.split(" ");
            List<String> capWords = new ArrayList<>();
            for (String word : eachWord) {
                word = word.trim();
                if (word.length() > 0) {
                    String str1 = word.charAt(0) + "";
                    String repl = "" + str1.toUpperCase();
                    capWords.add(repl + word.substring(1));
                }
            }
            return TextUtils.join(" ", capWords);
        } catch (Throwable ignored) {
        }
        return str;
    }

    /**
     * Upper-cases the first letter of each word and lower-cases the rest
     */
    public static String toTitleCase(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(str.length());
        // split drops trailing empty strings but keeps inner ones. A space is appended while the
        // builder is shorter than the input, so "hELLO  wORLD" becomes "Hello  World" with both
        // spaces kept.
        for (String word : str.split(" ")) {
            if (!word.isEmpty()) {
                builder.append(word.substring(0, 1).toUpperCase());
                builder.append(word.substring(1).toLowerCase());
            }
            if (builder.length() != str.length()) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    @SuppressWarnings("SameParameterValue")
    public static boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        // "-12.5" matches; "+3", ".5", "5." and "1e3" do not.
        String regex = "-?\\d+(\\.\\d+)?";
        return strNum.matches(regex);
    }

    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        } else {
            return Patterns.WEB_URL.matcher(url).matches();
        }
    }

}
