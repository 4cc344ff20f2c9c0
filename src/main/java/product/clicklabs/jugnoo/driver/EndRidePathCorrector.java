/*
 * Runs at ride end to fix the recorded distance when it looks wrong. It compares the stored path
 * distance and the last recorded path point with the drop location. If the gap is large, it
 * fetches a directions path from that point to the drop, stores the path's segments locally,
 * starts a ride data upload and adds the path length to the global ride distance. If the route
 * cannot be used, it adds the straight-line displacement instead. Every branch ends by posting
 * EndRideAfterPathCorrection to the UI thread, and the directions call is synchronous, so run
 * blocks its thread until the route returns.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import product.clicklabs.jugnoo.driver.datastructure.CurrentPathItem;
import product.clicklabs.jugnoo.driver.datastructure.CustomerInfo;
import product.clicklabs.jugnoo.driver.datastructure.CustomerRideDataGlobal;
import product.clicklabs.jugnoo.driver.directions.JungleApisImpl;
import product.clicklabs.jugnoo.driver.utils.Log;
import product.clicklabs.jugnoo.driver.utils.MapUtils;
import product.clicklabs.jugnoo.driver.utils.Utils;

/**
 * Holds the ride and drop data that run needs, all fixed at construction.
 */
class EndRidePathCorrector implements Runnable {
    final HomeActivity homeActivity;
    final CustomerInfo customerInfo;
    final double dropLatitude;
    final double dropLongitude;
    final Activity context;
    final LatLng latLng;

    EndRidePathCorrector(HomeActivity homeActivity, double dropLatitude, double dropLongitude, Activity context, CustomerInfo customerInfo, LatLng latLng) {
        this.homeActivity = homeActivity;
        this.dropLatitude = dropLatitude;
        this.dropLongitude = dropLongitude;
        this.context = context;
        this.customerInfo = customerInfo;
        this.latLng = latLng;
    }

    @Override
    public void run() {
        // first is a Double distance that is compared with the customer's total distance; second
        // is a CurrentPathItem whose dLatLng is the last recorded point; a null pair skips
        // correction and logging.
        Pair currentPathItemPair = Database2.getInstance(homeActivity).getCurrentPathItemPair();
        LatLng dropLatLng = new LatLng(dropLatitude, dropLongitude);
        // correct the path only when the recorded distance or the last point is far off from the drop
        if ((!HomeActivity.isPathCorrectionSkipped(context))
                && (HomeActivity.getEndRideFlag(homeActivity, customerInfo) == -1)
                && ((currentPathItemPair != null)) &&
                ((Math.abs(customerInfo.getTotalDistance(context, true) - ((Double) currentPathItemPair.first)
                        .doubleValue()) > 500.0D)
                        || (MapUtils.distance(((CurrentPathItem) currentPathItemPair.second).dLatLng, dropLatLng) > 500.0D))) {
            // Straight-line distance from the last point to the drop, kept as the fallback amount
            // added in the catch block.
            double displacement = MapUtils.distance(((CurrentPathItem) currentPathItemPair.second).dLatLng, dropLatLng);

            try {
                JungleApisImpl.DirectionsResult directionsResult = JungleApisImpl.INSTANCE.getDirectionsPathSync(customerInfo.getEngagementId(), ((CurrentPathItem) currentPathItemPair.second).dLatLng, dropLatLng, "end_safety", true);
                double distanceOfPath =  directionsResult.getDistance().getValue();
                // a route much longer than the straight line falls back to the displacement
                if (Utils.compareDouble(distanceOfPath, 1.6D * displacement) > 0) {
                    // Jumps to the catch block so the displacement is used; e.g. with a
                    // displacement of 1000 and a route of 1700, 1700 > 1600, so 1000 is added
                    // instead.
                    throw new Exception();
                }
                // Parent row spanning last point to drop, flagged 1, 1; a returned id of -1 means
                // no segment rows are written under it.
                long pathId = Database2.getInstance(context).insertCurrentPathItem(-1, ((CurrentPathItem) currentPathItemPair.second).dLatLng.latitude, ((CurrentPathItem) currentPathItemPair.second).dLatLng.longitude, dropLatitude, dropLongitude, 1, 1);
                List<LatLng> points = directionsResult.getLatLngList();
                // Each consecutive pair of points becomes one child segment, so n points give n-1
                // rows; fewer than two points write none.
                for(int j=0; j<points.size()-1; j++){
                    LatLng src = points.get(j);
                    LatLng dest = points.get(j+1);
                    if(pathId != -1) {
                        Database2.getInstance(context).insertCurrentPathItem(pathId, src.latitude, src.longitude, dest.latitude, dest.longitude, 0, 0);
                    }
                }

                // Status is reset to 0 only after all child segments are inserted.
                if(pathId != -1) {
                    Database2.getInstance(context).updateCurrentPathItemStatus(pathId, 0);
                }
                GpsDistanceRideDataUpload.INSTANCE.uploadRideData(context, null);

                // Adds the routed length, not the displacement, to the running global distance.
                CustomerRideDataGlobal.setDistance(homeActivity, CustomerRideDataGlobal.getDistance(homeActivity) + distanceOfPath);
                Log.i(homeActivity,
                        customerInfo
                                .getEngagementId()
                                + "m",
                        "GAPI 2 distanceOfPath=" + distanceOfPath + " and totalDistance=" + CustomerRideDataGlobal.getDistance(homeActivity));

            } catch (Exception e){
                e.printStackTrace();
                // Any failure, including the thrown over-long route or a failed directions call,
                // adds the straight-line displacement instead.
                CustomerRideDataGlobal.setDistance(homeActivity, CustomerRideDataGlobal.getDistance(homeActivity) + displacement);
                Log.i(homeActivity,
                        customerInfo
                                .getEngagementId()
                                + "m",
                        "GAPI 2 excep displacement=" + displacement + " and totalDistance=" + CustomerRideDataGlobal.getDistance(homeActivity));
            }

        } else if (currentPathItemPair != null) {
            Log.i(homeActivity, customerInfo.getEngagementId()+ "m", "GAPI 2 else currentPathItemPair.second.dLatLng=" + ((CurrentPathItem) currentPathItemPair.second).dLatLng + " and drop=" + new LatLng(dropLatitude, dropLongitude));
            Log.i(homeActivity, customerInfo.getEngagementId()+ "m", "GAPI 2 else currentPathItemPair.first=" + currentPathItemPair.first + " and global dist=" + CustomerRideDataGlobal.getDistance(homeActivity));
        }
        // Runs on every path, even when the pair was null, so ending the ride never depends on
        // correction succeeding.
        homeActivity.runOnUiThread(new EndRideAfterPathCorrection(this));
    }
}
