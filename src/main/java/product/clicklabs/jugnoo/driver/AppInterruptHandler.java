/*
 * Defines the callbacks a screen implements so other components can drive its UI: alerts, toasts,
 * dialogs, progress, map camera, route and path drawing, ride state, fare, counts and online
 * status. The interface holds no state and sets no call order; each method acts only on whatever
 * implementation the caller holds.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.datastructure.CurrentPathItem;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;

public interface AppInterruptHandler {

	void showAlertNotification(int requestCode, String title, String message, int iconResId);
	
	/**
	 * The callback is handed over so the implementation can report the driver's choice back to the
	 * caller.
	 */
	void showRejectDialog(CustomerInfo customerInfo, final RequestActivity.RejectRequestCallback callback);
	
	void resetMap();
    void clearRideState();
    void hideRoute();
    void hideNavigation();
    void stopLocationTracking();
	
	void showToast(String message);
	
	void showMessageWithFlag(String resultMsg, boolean success, String status);
	
	/**
	 * Receives the previous and the next location together, so both ends of a movement step arrive
	 * in one call.
	 */
	void updateLocationPair(Location lastLoc, Location nextLoc);

	void showInfoMessage(String message);

    void updateDestination(double latitude, double longitude);

    void showErrorMessage(String message);

	void showRequestAlert(String customerEngagementId, LatLng requestRaisedLatLng, String notificationFlag, String context);

    void showProgressDialog();

	void hideProgressDialog();

    void startLocationTracking(Context context);

    void animateCameraTo(LatLng location, int zoom);

    /**
     * Takes the full route point list and a separate list of distinct points.
     */
    void drawRoutePaths(List<LatLng> latLngs, List<LatLng> distinctLatLng);

    void fitCameraBounds(LatLng sourceLatLng, LatLng destinationLatLng);

    void drawPolyline(PolylineOptions polylineOptions);

    void setElapsedTime(long lastWorkingMillisToSave);

    void drawCurrentPath(ArrayList<CurrentPathItem> locationList);

    void updateStatusText(String ongoing, String text);

    void updateFare(int totalDistance, int totalTime, double fareFactorParsed);

    void setTitleText(String roundedDistance);

    /**
     * Reports three separate counts in one call.
     */
    void updateRideCounts(int size, int totalSize, int newSize);

    /**
     * Carries a boolean online flag together with an int ordinal.
     */
    void setOnlineState(boolean online, int ordinal);

}
