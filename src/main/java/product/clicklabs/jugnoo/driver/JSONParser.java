package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import product.clicklabs.jugnoo.driver.datastructure.CancelOption;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.EngagementStatus;
import product.clicklabs.jugnoo.driver.datastructure.SearchResultNew;
import product.clicklabs.jugnoo.driver.datastructure.UserData;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryInfo;
import product.clicklabs.jugnoo.driver.dodo.datastructure.DeliveryReturnOption;
import product.clicklabs.jugnoo.driver.utils.Prefs;

/**
 * Reads the common parts of the server's JSON answers and the stored session.
 */
public class JSONParser {

	/** Prefs key of the access token kept between launches. */
	public static final String SP_ACCESS_TOKEN_KEY = "access_token";

	/**
	 * The answer's "message", or its "error" when it has no message; "" when it has neither.
	 */
	public static String getServerMessage(JSONObject jObj) {
		String message = jObj.optString("message", "");
		if (message.length() == 0) {
			message = jObj.optString("error", "");
		}
		return message;
	}

	/**
	 * The stored access token (first, "" when none) and the login type it was issued for (second).
	 */
	public static Pair<String, Integer> getAccessTokenPair(Context context) {
		return new Pair<>(Prefs.with(context).getString(SP_ACCESS_TOKEN_KEY, ""), 1);
	}

	/**
	 * The driver of a sign-in answer: its "user_data" with the session's access token. The
	 * currency and distance unit it names are kept for the screens that read them from prefs.
	 */
	public static UserData parseUserData(Context context, String accessToken, JSONObject userData) {
		UserData data = new UserData(userData.optString("user_id"), userData.optString("user_name"),
				userData.optString("user_email"), userData.optString("phone_no"), userData.optString("address"),
				userData.optInt("vehicle_id"), userData.optInt("city_id"), userData.optInt("trip_count"),
				userData.optInt("status"), userData.optInt("rank"), userData.optInt("level"), userData.optInt("zone_id"),
				userData.optString("user_image"), 0, 0, userData.optString("country_code"),
				userData.optDouble("latitude", 0), userData.optDouble("longitude", 0), userData.optString("fleet_name"),
				userData.optString("vehicle_type"), userData.optString("referral_code"), 0L, "", 0, 0, 0L,
				userData.optString("user_image"), "", "", userData.optInt("vehicle_year"),
				userData.optInt("rides_count"), null, 0, userData.optString("payment_mode"), accessToken,
				userData.optString("license_number"), userData.optString("vehicle_color"), null, null,
				userData.optString("region"), userData.optString("city_name"), 0, null, null, 0, "",
				userData.optInt("rating"), 0, 0, userData.optInt("gender"), userData.optString("vehicle_model"), null,
				null, userData.has("wallet_balance") ? userData.optDouble("wallet_balance") : null, 1d);
		data.supportNumber = userData.optString("support_number");
		// The reasons a driver can give when cancelling a ride or returning a delivery.
		JSONArray cancelOptions = userData.optJSONArray("cancel_options");
		JSONArray returnOptions = userData.optJSONArray("delivery_return_options");
		Data.cancelOptions.clear();
		Data.deliveryReturnOptions.clear();
		for (int i = 0; cancelOptions != null && i < cancelOptions.length(); i++) {
			Data.cancelOptions.add(new CancelOption(cancelOptions.optString(i)));
		}
		for (int i = 0; returnOptions != null && i < returnOptions.length(); i++) {
			Data.deliveryReturnOptions.add(new DeliveryReturnOption(returnOptions.optString(i)));
		}
		data.deliveryEnabled = userData.optInt("delivery_enabled");
		if (userData.has("currency_unit")) {
			Prefs.with(context).save("currency", userData.optString("currency_unit"));
		}
		if (userData.has("distance_unit")) {
			Prefs.with(context).save("distance_unit", userData.optString("distance_unit"));
		}
		// The wallet's cards, the leaderboard's title, destination rides and the inbox's tips tab read these.
		Prefs.with(context).save("stripe_cards_enabled", userData.optInt("stripe_cards_enabled"));
		Prefs.with(context).save("vehicle_type", userData.optInt("vehicle_type"));
		Prefs.with(context).save("show_notification_tips", userData.optInt("show_notification_tips"));
		JSONArray addresses = userData.optJSONArray("addresses");
		for (int i = 0; addresses != null && i < addresses.length(); i++) {
			JSONObject address = addresses.optJSONObject(i);
			data.getSearchResults().add(new SearchResultNew(address.optString("type"), address.optString("addr"),
					"" + address.optInt("id"), address.optDouble("lat"), address.optDouble("lng")));
		}
		return data;
	}

	/**
	 * An engagement as the server sends it, in a request push or among the rides of the sign-in.
	 */
	public static CustomerInfo parseCustomerInfo(JSONObject jObj, int status) {
		CustomerInfo customerInfo = new CustomerInfo(jObj.optInt("engagement_id"), jObj.optInt("user_id"), jObj.optInt("reference_id"),
				status, jObj.optString("currency_unit"), jObj.optDouble("estimated_fare", 0), jObj.optInt("is_bidding") == 1);
		customerInfo.setName(jObj.optString("customer_name"));
		customerInfo.setPickupAddress(jObj.optString("pickup_address"));
		// the stops of a delivery ride, with their DeliveryStatus
		JSONArray deliveries = jObj.optJSONArray("deliveries");
		for (int i = 0; deliveries != null && i < deliveries.length(); i++) {
			JSONObject d = deliveries.optJSONObject(i);
			customerInfo.getDeliveryInfos().add(new DeliveryInfo(d.optInt("delivery_id"),
					new LatLng(d.optDouble("latitude", 0), d.optDouble("longitude", 0)), d.optString("customer_name"),
					d.optString("address"), d.optString("phone_no"), d.optDouble("cash_to_collect", 0), d.optInt("status"),
					0, 0, 0, "", i, false, i, 1, d.optString("instructions")));
		}
		return customerInfo;
	}

	/**
	 * The rest of the sign-in's "user_data": the rules that DriverTimeoutCheck counts ignored
	 * requests by (kept under their own names), and the requests and the ride in progress that the
	 * server holds for the driver ("engagements", each with its EngagementStatus as "status").
	 */
	public static void parseEngagements(Context context, JSONObject userData) {
		for (String key : new String[]{"driverTimeoutFlag", "maxIgnoreRideRequestCount", "driverTimeoutFactor", "driverTimeoutFactorHigh"}) {
			Prefs.with(context).putInt(key, userData.optInt(key));
		}
		for (String key : new String[]{"driverTimeoutTtl", "bufferTimeoutPeriod"}) {
			Prefs.with(context).putLong(key, userData.optLong(key));
		}
		Data.getCustomerInfos().clear();
		Data.getEngagementState().setCurrentEngagement(null);
		JSONArray engagements = userData.optJSONArray("engagements");
		for (int i = 0; engagements != null && i < engagements.length(); i++) {
			JSONObject engagement = engagements.optJSONObject(i);
			CustomerInfo customerInfo = parseCustomerInfo(engagement, engagement.optInt("status"));
			Data.getCustomerInfos().add(customerInfo);
			if (customerInfo.getStatus() == EngagementStatus.ACCEPTED.getOrdinal()) {
				Data.getEngagementState().setCurrentEngagement(customerInfo);
			}
		}
	}

	/**
	 * True when the server turned the feature on (stored as 1 under its key).
	 */
	public static boolean isFeatureEnabled(Context context, String feature) {
		return Prefs.with(context).getInt(feature, 0) == 1;
	}
}
