/*
 * Stores one offline status change as a Realm row: job id, int status, reason, coordinates and
 * timestamp, all strings except the status. Each new instance gets its own random primary key.
 */
package obvalin.model.offlinedatabase;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A status change made offline, with where and when it was made; sent on the next sync.
 */
public class PendingActions extends RealmObject {

    /**
     * A fresh UUID for every new instance, so saving two actions for the same job and status
     * creates two rows instead of overwriting one.
     */
    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    /**
     * Has a setter but no getter in this class.
     */
    private String jobId;
    private int status;
    private String reason;
    /**
     * Latitude, longitude and timestamp are kept as text, in whatever format the caller passes;
     * nothing here parses or checks them.
     */
    private String latitude;
    private String longitude;
    private String timestamp;

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
