/*
 * One ride request as the server lists it: user, pickup and drop details, fare, distance and time,
 * plus flags for accepting the request and for reverse bidding. Each field maps to one JSON key.
 * Only getEngagementId changes a value on the way out.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ride {

    @Expose
    @SerializedName("can_accept_request")
    private Integer canAcceptRequest;
    @Expose
    @SerializedName("user_name")
    private String userName;
    @Expose
    @SerializedName("user_id")
    private Integer userId;
    @Expose
    @SerializedName("request_latitude")
    private Double requestLatitude;
    @Expose
    @SerializedName("request_longitude")
    private Double requestLongitude;
    @Expose
    @SerializedName("request_address")
    private String requestAddress;
    @Expose
    @SerializedName("engagement_id")
    private String engagementId;
    @Expose
    @SerializedName("ride_type")
    private String rideType;
    @Expose
    @SerializedName("reverse_bid")
    private Integer reverseBid;
    @Expose
    @SerializedName("drop_location_address")
    private String dropLocationAddress;
    /**
     * The fare arrives as a string, not a number, and is returned unformatted.
     */
    @Expose
    @SerializedName("fare")
    private String fare;
    /**
     * Primitive double, so distance reads as 0.0 when absent, unlike the boxed coordinates above.
     */
    @Expose
    @SerializedName("distance")
    private double distance;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("user_image")
    private String userImage;

    public Integer getCanAcceptRequest() {
        return canAcceptRequest;
    }

    public double getDistance() {
        return distance;
    }

    public String getDropLocationAddress() {
        return dropLocationAddress;
    }

    /**
     * Maps an empty engagement_id to "0", so "" becomes "0" and "123" stays "123"; the field must
     * not be null, since isEmpty is called on it directly.
     */
    public String getEngagementId() {
        return (engagementId.isEmpty() ? "0" : engagementId);
    }

    public String getFare() {
        return fare;
    }

    public String getRequestAddress() {
        return requestAddress;
    }

    public Integer getReverseBid() {
        return reverseBid;
    }

    public String getTime() {
        return time;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }
}
