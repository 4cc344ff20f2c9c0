/*
 * Fetches a road route through a list of points on a background thread and turns it into a
 * polyline for the caller to draw. The constructor splits the points into origin, destination and
 * intermediate waypoints; doInBackground asks JungleApisImpl for a route with or without
 * waypoints, and onPostExecute builds the polyline only if the caller still wants it.
 * Callback.onStart runs before the fetch and onFinish runs after it, whether or not a route
 * arrived.
 */
package product.clicklabs.jugnoo.driver.apis;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.directions.JungleApisImpl;
import product.clicklabs.jugnoo.driver.utils.ASSL;

public class ApiGoogleDirectionWaypoints extends AsyncTask<String, Integer, List<LatLng>> {

    private long engagementId;
    private ArrayList<LatLng> waypoints;

    private LatLng origin, destination;

    private String mode;
    private int color;

    private Callback callback;

    public ApiGoogleDirectionWaypoints(long engagementId, ArrayList<LatLng> waypoints, int color, String mode, Callback callback){

        this.engagementId = engagementId;
        this.mode = mode;

        // First point is the origin, last the destination, the rest are intermediate waypoints
        this.waypoints = new ArrayList<>();
        // Four points p0..p3 give origin p0, destination p3 and waypoints [p1, p2]; two points
        // give no waypoints; with one point destination stays null, and with none both stay null.
        for(int i=0; i<waypoints.size(); i++){
            if(i == 0){
                origin = waypoints.get(i);
            } else if(i == waypoints.size()-1){
                destination = waypoints.get(i);
            } else{
                this.waypoints.add(waypoints.get(i));
            }
        }

        this.color = color;
        this.callback = callback;
    }

    public interface Callback{
        void onStart();
        void onPolylineReady(PolylineOptions polylineOptions);
        void onFinish();
        boolean shouldDraw();
    }

    @Override
    protected List<LatLng> doInBackground(String... params) {
        List<LatLng> latLngs = null;
        try {
            // An empty waypoint list uses the plain directions call; any exception leaves latLngs
            // null, so no polyline is built.
            latLngs = (waypoints.size() > 0
                    ? JungleApisImpl.INSTANCE.getDirectionsWithWaypoints(engagementId, origin, destination, waypoints, mode, false)
                    : JungleApisImpl.INSTANCE.getDirections(engagementId, origin, destination, mode, false)).getLatLngList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latLngs;
    }

    @Override
    protected void onPostExecute(List<LatLng> latLngs) {
        super.onPostExecute(latLngs);
        try {
            // shouldDraw is asked only when the route arrives, so a caller that no longer needs it
            // can refuse; line width scales with the screen factor.
            if(latLngs != null && callback.shouldDraw()) {
                PolylineOptions polyOptions = new PolylineOptions();
                polyOptions.width(ASSL.getScaleFactor() * 4f).color(color).geodesic(true);
                for (int i = 0; i < latLngs.size(); i++) {
                    polyOptions.add(latLngs.get(i));
                }
                callback.onPolylineReady(polyOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onFinish runs whether or not a polyline was built, and also when building it threw.
        callback.onFinish();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }
}
