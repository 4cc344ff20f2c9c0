/*
 * Turns encoded polylines into coordinate lists, measures distances between coordinates in metres,
 * kilometres and miles, and looks up a readable address for a coordinate. getAddress builds a
 * geocode request URL from the fleet's map account with buildGeocodeUrl, which signs it through
 * signUrl for one auth type. It fetches the reply with HttpRequester and assembles the address
 * from the JSON. The distance helpers all go through distanceMeters and return 0 instead of
 * throwing, and getAddress returns an empty string on failure.
 */
package obvalin.metering.utils;

import android.content.Context;
import android.location.Location;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.model.Map;
import obvalin.utility.Log;

/**
 * The class {@link MapUtils} holds map helpers: polyline decoding, distances
 * between locations and reverse geocoding.
 * 
 * 
 */
public class MapUtils {

	private static final String TAG = MapUtils.class.getName();

	/**
	 * This method decodes the polylines to lat-lng points.
	 * 
	 * @param source encoded polylines
	 * @return List of decoded lat lng points
	 */
	public static List<LatLng> decodePolyline(String source) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = source.length();
		// Latitude and longitude are kept as running integer sums because each encoded value is a
		// delta from the previous point.
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 gives a 5-bit chunk, least significant first. A chunk of
				// 0x20 or more has the continuation bit set, so reading goes on, and a string that
				// ends mid-value makes charAt throw.
				b = source.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit carries the sign: 'A' gives 2, which is even, so the delta is 1,
			// while '@' gives 1, which is odd, so the delta is ~0 = -1.
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;
			shift = 0;
			result = 0;
			do {
				b = source.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;
			// Sums are scaled by 1E5, so a running sum of 1 becomes 0.00001 degrees.
			LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
			poly.add(p);
		}
		return poly;
	}

	public static double distanceKm(LatLng src, LatLng desc) {
		try {
			// For example, 1500 metres gives 1.5 km.
			return (distanceMeters(src, desc) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static double distanceMeters(LatLng src, LatLng desc) {
		try {
			Location startPoint = new Location("locationA");
			startPoint.setLatitude(src.latitude);
			startPoint.setLongitude(src.longitude);

			Location endPoint = new Location("locationA");
			endPoint.setLatitude(desc.latitude);
			endPoint.setLongitude(desc.longitude);
			// distanceTo returns metres as a float. Any exception falls through to 0, which
			// callers can't tell apart from two equal points.
			return startPoint.distanceTo(endPoint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns distanceMeters unchanged, in metres, as does computeDistance below.
	 */
	public static double getDistance(LatLng src, LatLng desc) {
		return distanceMeters(src, desc);
	}

	public static double computeDistance(LatLng src, LatLng desc) {
		return distanceMeters(src, desc);
	}

	public static double distanceMiles(LatLng src, LatLng desc) {
		try {
			// The factor converts kilometres to miles, so 10 km gives 6.21371 miles.
			double distance = 0.621371;
			return distanceKm(src, desc) * distance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static String signUrl(String path, String urlSigningSecret) throws NoSuchAlgorithmException, InvalidKeyException {
		String signedEncodedUrl = "";
		// The secret arrives in the URL-safe Base64 alphabet and is mapped back to the standard
		// one so Base64.decode accepts it.
		urlSigningSecret = urlSigningSecret.replace('-', '+');
		urlSigningSecret = urlSigningSecret.replace('_', '/');
		byte[] binaryKey = Base64.decode(urlSigningSecret, Base64.DEFAULT);
		SecretKeySpec signingKey = new SecretKeySpec(binaryKey, "HmacSHA1");
		// Get an HMAC-SHA1 signing key from the raw key bytes
		Mac mac = Mac.getInstance("HmacSHA1");
		// The HMAC covers only the path and query passed in, encoded in the platform default
		// charset. The caller therefore signs exactly the text it later appends after the base
		// URL.
		mac.init(signingKey);

		// compute the binary signature for the request
		byte[] signatureBytes = mac.doFinal(path.getBytes());
		// base64-encode the binary signature
		String signature = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);

		// The signature is mapped back to the URL-safe alphabet so it can sit in a query string
		// unescaped.
		signature = signature.replace('+', '-');
		signature = signature.replace('/', '_');

		signedEncodedUrl = signature;
		return signedEncodedUrl;
	}

	/**
	 * This method gets the human readable address for the coordinates.
	 * 
	 * @param context the context
	 * @param latlng the latlng of the location
	 * @return Human readable address of the coordinates.
	 */
	public static String getAddress(Context context, LatLng latlng) {
		StringBuilder addressString = new StringBuilder();
		try {
			// An empty URL makes fetch return an empty string, and parsing that throws, so the
			// method then returns an empty address.
			String url = buildGeocodeUrl(context, latlng);
			Log.logDebug(TAG, "URL :: " + url);
			String data = new HttpRequester().fetch(url);
			JSONObject jsonObj = new JSONObject(data);
			Log.logDebug(TAG, "json object=" + jsonObj + "\n Url :: " + url);
			String status = jsonObj.getString("status");
			if (status.equalsIgnoreCase("OK")) {
				// Only the first result is used.
				JSONObject object = jsonObj.getJSONArray("results").getJSONObject(0);
				if (object.has("address_components")) {
					try {
						List<String> addressFormatList = new ArrayList<String>();
						JSONArray arrAddress = object.getJSONArray("address_components");

						String street_number = "";
						String route = "";
						String sublocality2 = "";
						String sublocality1 = "";
						String locality = "";
						String administrative_area_level_2 = "";
						String administrative_area_level_1 = "";
						String country = "";
						String postal_code = "";

						// Each type slot keeps the first name found for it, and later components
						// of that type are ignored. Names join the list in the order their
						// components appear in the array.
						for (int i = 0; i < arrAddress.length(); i++) {
							JSONObject address = arrAddress.getJSONObject(i);
							JSONArray arrType = address.getJSONArray("types");
							List<String> matcher = new ArrayList<String>();
							for (int j = 0; j < arrType.length(); j++) {
								matcher.add(arrType.getString(j));
							}
							if ("".equalsIgnoreCase(street_number) && matcher.contains("street_number")) {
								street_number = address.getString("long_name");
								// The duplicate test looks for the name as a substring of the
								// list's printed form. A name contained in an earlier entry, such
								// as "York" after "New York", is therefore skipped.
								if (!"".equalsIgnoreCase(street_number) && !addressFormatList.toString().contains(street_number)) {
									addressFormatList.add(street_number);
								}
							}

							if ("".equalsIgnoreCase(route) && matcher.contains("route")) {
								route = address.getString("long_name");
								if (!"".equalsIgnoreCase(route) && !addressFormatList.toString().contains(route)) {
									addressFormatList.add(route);
								}
							}

							if ("".equalsIgnoreCase(sublocality2) && matcher.contains("sublocality_level_2")) {
								sublocality2 = address.getString("long_name");
								if (!"".equalsIgnoreCase(sublocality2) && !addressFormatList.toString().contains(sublocality2)) {
									addressFormatList.add(sublocality2);
								}
							}

							if ("".equalsIgnoreCase(sublocality1) && matcher.contains("sublocality_level_1")) {
								sublocality1 = address.getString("long_name");
								if (!"".equalsIgnoreCase(sublocality1) && !addressFormatList.toString().contains(sublocality1)) {
									addressFormatList.add(sublocality1);
								}
							}

							if ("".equalsIgnoreCase(locality) && matcher.contains("locality")) {
								locality = address.getString("long_name");
								if (!"".equalsIgnoreCase(locality) && !addressFormatList.toString().contains(locality)) {
									addressFormatList.add(locality);
								}
							}

							if ("".equalsIgnoreCase(administrative_area_level_2) && matcher.contains("administrative_area_level_2")) {
								administrative_area_level_2 = address.getString("long_name");
								if (!"".equalsIgnoreCase(administrative_area_level_2) && !addressFormatList.toString().contains(administrative_area_level_2)) {
									addressFormatList.add(administrative_area_level_2);
								}
							}

							if ("".equalsIgnoreCase(administrative_area_level_1) && matcher.contains("administrative_area_level_1")) {
								administrative_area_level_1 = address.getString("long_name");
								if (!"".equalsIgnoreCase(administrative_area_level_1) && !addressFormatList.toString().contains(administrative_area_level_1)) {
									addressFormatList.add(administrative_area_level_1);
								}
							}

							if ("".equalsIgnoreCase(country) && matcher.contains("country")) {
								country = address.getString("long_name");
								if (!"".equalsIgnoreCase(country) && !addressFormatList.toString().contains(country)) {
									addressFormatList.add(country);
								}
							}

							if ("".equalsIgnoreCase(postal_code) && matcher.contains("postal_code")) {
								postal_code = address.getString("long_name");
								if (!"".equalsIgnoreCase(postal_code) && !addressFormatList.toString().contains(postal_code)) {
									addressFormatList.add(postal_code);
								}
							}
						}

						// For example, ["12", "Main St", "Springfield"] becomes "12, Main St,
						// Springfield". An empty list falls back to formatted_address.
						if (addressFormatList.size() > 0) {
							for (int i = 0; i < addressFormatList.size(); i++) {
								if (i < addressFormatList.size() - 1) {
									addressString.append(addressFormatList.get(i)).append(", ");
								} else {
									addressString.append(addressFormatList.get(i));
								}
							}
						} else {
							addressString.append(object.getString("formatted_address"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error among the components discards the partial text and uses
						// formatted_address instead.
						addressString = new StringBuilder(object.getString("formatted_address"));
					}
				} else {
					addressString.append(object.getString("formatted_address"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressString.toString();
	}

	private static String buildGeocodeUrl(Context context, LatLng latlng) {
		// With no map account the URL is empty, and so the address is empty too.
		Map account = AppManager.getInstance().getFleetInfoFor(context).getMap();
		if (account == null) {
			return "";
		}
		// type 1 authenticates with an api key, type 2 with a client id and a signed url
		if (account.getAuthType() == 1) {
			// A system property can override the base URL, and the default ends with a slash.
			return System.getProperty("obvalin.maps_base_url", "https://maps.googleapis.com/") + "maps/api/geocode/json?latlng=" + latlng.latitude + "," + latlng.longitude + "&sensor=true&key=" + account.getApiKey() + "&channel=" + Dependencies.getAppVersionLabel(context);
		} else if (account.getAuthType() == 2) {
			// The path keeps its leading slash because that text is what gets signed. substring(1)
			// drops the slash when the path is appended to a base that already ends in one.
			String latlngStr = "/maps/api/geocode/json?latlng=" + latlng.latitude + "," + latlng.longitude + "&sensor=true&client=" + account.getClientId() + "&channel=" + Dependencies.getAppVersionLabel(context);
			String urlString = latlngStr;
			try {
				// If signing throws, the bare relative path is returned, which fetch cannot open,
				// so the address comes back empty.
				String signature = signUrl(latlngStr, account.getSigningSecret());
				urlString = System.getProperty("obvalin.maps_base_url", "https://maps.googleapis.com/") + latlngStr.substring(1) + "&signature=" + signature;
			} catch (Exception ignored) {
			}
			Log.logDebug(TAG, urlString);
			return urlString;
		}
		// Any auth type other than 1 or 2 yields an empty URL.
		return "";
	}

}
