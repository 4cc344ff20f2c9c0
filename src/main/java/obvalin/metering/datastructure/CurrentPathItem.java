package obvalin.metering.datastructure;

import com.google.android.gms.maps.model.LatLng;

/**
 * One row of the recorded path: a stretch from startLatLng to endLatLng of disp metres, with the
 * fix's details. parentId is -1 for a top-level item; 1 flags (googlePath, acknowledged, mock,
 * gps, net) mean yes.
 */
public class CurrentPathItem {

    public long id;
    public long parentId;
    public LatLng startLatLng;
    public LatLng endLatLng;
    public double disp;
    public int sectionIncomplete;
    public int googlePath;
    public int acknowledged;
    public long timestamp;
    public int mock;
    public double accuracy;
    public int gps;
    public int speed;
    public double altitude;
    public int net;
    public int batteryLevel;
    public float bearing;

    public CurrentPathItem(long id, long parentId, double slat, double slng, double dlat, double dlng, double disp,
                           int sectionIncomplete, int googlePath, int acknowledged, long timestamp, int mock,
                           double accuracy, int gps, int speed, double altitude, int net, int batteryLevel,
                           float bearing) {
        this.id = id;
        this.parentId = parentId;
        this.startLatLng = new LatLng(slat, slng);
        this.endLatLng = new LatLng(dlat, dlng);
        this.disp = disp;
        this.sectionIncomplete = sectionIncomplete;
        this.googlePath = googlePath;
        this.acknowledged = acknowledged;
        this.timestamp = timestamp;
        this.mock = mock;
        this.accuracy = accuracy;
        this.gps = gps;
        this.speed = speed;
        this.altitude = altitude;
        this.net = net;
        this.batteryLevel = batteryLevel;
        this.bearing = bearing;
    }
}
