package product.clicklabs.jugnoo.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

/**
 * Shared helpers of the driver screens: amounts, distances, calls, keyboard, device facts and
 * images.
 */
public class Utils {

	private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.ENGLISH);

	// ---- numbers and amounts ----

	public static int compareDouble(double a, double b) {
		return Double.compare(a, b);
	}

	/** Up to two decimals, e.g. 12.5 → "12.5", 12.0 → "12". */
	public static DecimalFormat getDecimalFormat() {
		return new DecimalFormat("#0.##", SYMBOLS);
	}

	/** Always two decimals, e.g. 12.5 → "12.50". */
	public static DecimalFormat getAmountFormat() {
		return new DecimalFormat("#0.00", SYMBOLS);
	}

	public static DecimalFormat getRateFormat() {
		return getDecimalFormat();
	}

	public static String formatDecimal(double value) {
		return getDecimalFormat().format(value);
	}

	/**
	 * The symbol of a currency code (e.g. "INR" → "₹"); text that is no code is taken as the
	 * symbol itself; "" for none.
	 */
	private static String currencySymbol(String currency) {
		if (TextUtils.isEmpty(currency)) {
			return "";
		}
		try {
			return Currency.getInstance(currency.trim().toUpperCase(Locale.ENGLISH)).getSymbol(Locale.getDefault());
		} catch (Exception e) {
			return currency.trim();
		}
	}

	/**
	 * The amount with the currency's symbol in front: with two decimals, or with alwaysDecimals
	 * false with as many as it needs (up to two). A null amount gives "".
	 */
	public static String formatCurrencyValue(String currency, Double amount, boolean alwaysDecimals) {
		if (amount == null) {
			return "";
		}
		String symbol = currencySymbol(currency);
		String sign = amount < 0 ? "-" : "";
		String value = (alwaysDecimals ? getAmountFormat() : getDecimalFormat()).format(Math.abs(amount));
		return sign + symbol + (symbol.length() > 1 ? " " : "") + value;
	}

	public static String formatCurrencyValue(String currency, Double amount) {
		return formatCurrencyValue(currency, amount, true);
	}

	/**
	 * An amount given as text; text that is no number is shown after the symbol as it is.
	 */
	public static String formatCurrencyValue(String currency, String amount) {
		try {
			return formatCurrencyValue(currency, Double.parseDouble(amount), true);
		} catch (Exception e) {
			String symbol = currencySymbol(currency);
			return amount == null ? "" : symbol + (symbol.length() > 1 ? " " : "") + amount;
		}
	}

	public static String formatCurrency(String currency, Double amount) {
		return formatCurrencyValue(currency, amount, true);
	}

	public static String formatCurrency(String currency, Double amount, boolean alwaysDecimals) {
		return formatCurrencyValue(currency, amount, alwaysDecimals);
	}

	public static String formatCurrency(String currency, String amount) {
		return formatCurrencyValue(currency, amount);
	}

	public static String formatCurrencyAmount(String currency, Double amount) {
		return formatCurrencyValue(currency, amount, true);
	}

	public static String formatCurrencyAmount(String currency, Double amount, boolean alwaysDecimals) {
		return formatCurrencyValue(currency, amount, alwaysDecimals);
	}

	/**
	 * Uses fallbackCurrency when the amount comes without one.
	 */
	public static String formatCurrencyAmount(String currency, Double amount, String fallbackCurrency) {
		return formatCurrencyValue(TextUtils.isEmpty(currency) ? fallbackCurrency : currency, amount, true);
	}

	public static String formatCurrencyString(String currency, String amount) {
		return formatCurrencyValue(currency, amount);
	}

	public static String formatCurrencyText(String currency, String amount) {
		return formatCurrencyValue(currency, amount);
	}

	/**
	 * A fare in the currency of the model it belongs to.
	 */
	public static String formatFareWithCurrency(CurrencyModel model, Double fare) {
		return formatCurrencyValue(model.getCurrencyUnit(), fare, true);
	}

	// ---- distances ----

	/** The unit's label; "km" when none is given. */
	public static String formatDistanceUnit(String distanceUnit) {
		return TextUtils.isEmpty(distanceUnit) ? "km" : distanceUnit;
	}

	public static String getDistanceUnitText(String distanceUnit) {
		return formatDistanceUnit(distanceUnit);
	}

	public static String getDistanceUnitLabel(String distanceUnit) {
		return formatDistanceUnit(distanceUnit);
	}

	public static String formatDistance(Double distance, Activity activity, String distanceUnit) {
		if (distance == null) {
			return "";
		}
		return getDecimalFormat().format(distance) + " " + formatDistanceUnit(distanceUnit);
	}

	// ---- phone ----

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void openCallIntent(Activity activity, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		activity.startActivity(intent);
	}

	public static void callNumber(Activity activity, String phoneNumber) {
		openCallIntent(activity, phoneNumber);
	}

	public static void callPhoneNumber(Activity activity, String phoneNumber) {
		openCallIntent(activity, phoneNumber);
	}

	/**
	 * 7 to 15 digits, optionally after a "+".
	 */
	public static boolean isValidPhoneNumber(String phoneNumber) {
		return phoneNumber != null && phoneNumber.matches("\\+?[0-9]{7,15}");
	}

	/**
	 * The number's digits without the country code in front, at most its last ten.
	 */
	public static String retrievePhoneNumberTenChars(String countryCode, String phoneNumber) {
		String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");
		String codeDigits = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
		if (codeDigits.length() > 0 && digits.startsWith(codeDigits) && digits.length() > 10) {
			digits = digits.substring(codeDigits.length());
		}
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	/**
	 * The dialling code of the SIM's (else the device locale's) country, e.g. "+91".
	 */
	public static String getCountryCode(Context context) {
		String iso = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			iso = telephonyManager.getSimCountryIso();
		}
		if (TextUtils.isEmpty(iso)) {
			iso = Locale.getDefault().getCountry();
		}
		try {
			int code = io.michaelrocks.libphonenumber.android.PhoneNumberUtil.createInstance(context)
					.getCountryCodeForRegion(iso.toUpperCase(Locale.ENGLISH));
			return code > 0 ? "+" + code : "";
		} catch (Exception e) {
			return "";
		}
	}

	// ---- keyboard and toast ----

	public static void hideSoftKeyboard(Activity activity, View view) {
		if (activity == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(Activity activity, View view) {
		hideSoftKeyboard(activity, view);
	}

	public static void showSoftKeyboard(Activity activity, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The text without the blank lines and spaces at its end (as Html.fromHtml leaves them).
	 */
	public static CharSequence trimSpanned(Spanned spanned) {
		int end = spanned.length();
		while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
			end--;
		}
		return spanned.subSequence(0, end);
	}

	// ---- device ----

	public static boolean isAppInstalled(Activity activity, String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The app's version code, 0 when it cannot be read.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The battery's charge in percent, 100 when it cannot be read.
	 */
	public static int getBatteryPercentage(Context context) {
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryStatus == null) {
			return 100;
		}
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		return level < 0 || scale <= 0 ? 100 : (int) (level * 100f / scale);
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		return model != null && manufacturer != null && model.startsWith(manufacturer) ? model : manufacturer + " " + model;
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void startService(Context context, Class<?> serviceClass) {
		context.startService(new Intent(context, serviceClass));
	}

	// ---- images ----

	/**
	 * The degrees by which the photo at path must turn to stand upright (from its EXIF data).
	 */
	public static float getImageRotation(Context context, Uri uri, String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90f;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180f;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270f;
				default:
					return 0f;
			}
		} catch (IOException e) {
			return 0f;
		}
	}

	public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * Writes the bitmap to a new file in the app's cache; null when it cannot be written.
	 */
	public static File saveBitmapToFile(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		String extension = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
		File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + extension);
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			bitmap.compress(format, quality, outputStream);
			return file;
		} catch (IOException e) {
			return null;
		}
	}
}
