/*
 * Describes one display tile: a title, labelled texts and values, a deep index and an optional
 * Extras block with ride, earnings, ticket and slot details. Gson fills the tile and its nested
 * Extras, DropCoordinate and SessionAddnInfo objects straight from the reply keys, and every
 * getter returns its field unchanged. Extras extends CurrencyModel, so the parent's fields arrive
 * with it. Boxed fields read as null when their key is absent, while distance, the only primitive,
 * reads as 0.0.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.datastructure.FareStructureInfo;
import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

public class Tile {

    @Expose
    @SerializedName("title")
    private String title;
    /**
     * text_view_1, text_view_2 and text_view_sub are keys distinct from text_value_1 and
     * text_value_2 further down, and each maps to its own field.
     */
    @Expose
    @SerializedName("text_view_1")
    private String textView1;
    @Expose
    @SerializedName("text_view_2")
    private String textView2;
    @Expose
    @SerializedName("text_view_sub")
    private String textViewSub;
    /**
     * Boxed, so getDeepIndex returns null for a tile without deep_index, and unboxing that result
     * would throw.
     */
    @Expose
    @SerializedName("deep_index")
    private Integer deepIndex;
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("text_value_1")
    private String textValue1;
    @Expose
    @SerializedName("text_value_2")
    private String textValue2;
    /**
     * Null for any tile whose reply has no extras key, so callers must check it before using the
     * nested getters.
     */
    @Expose
    @SerializedName("extras")
    private Extras extras;

    public Integer getDeepIndex() {
        return deepIndex;
    }

    public Extras getExtras() {
        return extras;
    }

    public String getTextValue1() {
        return textValue1;
    }

    public String getTextValue2() {
        return textValue2;
    }

    public String getTextView1() {
        return textView1;
    }

    public String getTextView2() {
        return textView2;
    }

    public String getTextViewSub() {
        return textViewSub;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * Detail block where any field may be absent; which ones are set depends entirely on the
     * reply.
     */
    public class Extras extends CurrencyModel {

        @Expose
        @SerializedName("engagement_id")
        private Integer engagementId;
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("date")
        private String date;
        /**
         * from is a single string, while to is a list of strings.
         */
        @Expose
        @SerializedName("from")
        private String from;
        @Expose
        @SerializedName("to")
        private List<String> to;
        @Expose
        @SerializedName("pickup_latitude")
        private Double pickupLatitude;
        @Expose
        @SerializedName("pickup_longitude")
        private Double pickupLongitude;
        @Expose
        @SerializedName("status")
        private String status;
        @Expose
        @SerializedName("time")
        private String time;
        /**
         * Each entry is a FareStructureInfo; the list is null when ride_param is absent.
         */
        @Expose
        @SerializedName("ride_param")
        private List<FareStructureInfo> rideParam;
        @Expose
        @SerializedName("earning")
        private Double earning;
        @Expose
        @SerializedName("ride_fare")
        private Double rideFare;
        /**
         * Amounts are kept as given; nothing here checks them against rideFare or earning.
         */
        @Expose
        @SerializedName("paid_using_cash")
        private Double paidUsingCash;
        @Expose
        @SerializedName("account")
        private Double account;
        /**
         * Integers passed through with no unit conversion.
         */
        @Expose
        @SerializedName("ride_time")
        private Integer rideTime;
        @Expose
        @SerializedName("wait_time")
        private Integer waitTime;
        /**
         * The only primitive in Extras, so it reads as 0.0 when distance is absent, and a missing
         * value cannot be told apart from a zero distance.
         */
        @Expose
        @SerializedName("distance")
        private double distance;
        /**
         * Each drop point is a DropCoordinate holding a boxed latitude and longitude.
         */
        @Expose
        @SerializedName("drop_coordinates")
        private List<DropCoordinate> dropCoordinates;
        @Expose
        @SerializedName("redirect_url")
        private String redirectUrl;
        @Expose
        @SerializedName("ticket_status")
        private Integer ticketStatus;
        @Expose
        @SerializedName("ticket_date")
        private String ticketDate;
        /**
         * SessionAddnInfo is declared as an inner class of Tile, not of Extras, yet it is
         * referenced from here.
         */
        @Expose
        @SerializedName("session_addn_info")
        private SessionAddnInfo sessionAddnInfo;
        @Expose
        @SerializedName("collect_cash")
        private Double collectCash;
        /**
         * Each slot is a CaptiveSlots, held in an ArrayList while the other collections here are
         * typed as List.
         */
        @Expose
        @SerializedName("slots")
        private ArrayList<CaptiveSlots> slots;

        public Double getAccount() {
            return account;
        }

        public Double getCollectCash() {
            return collectCash;
        }

        public String getDate() {
            return date;
        }

        public double getDistance() {
            return distance;
        }

        public List<DropCoordinate> getDropCoordinates() {
            return dropCoordinates;
        }

        public Double getEarning() {
            return earning;
        }

        public String getFrom() {
            return from;
        }

        public Integer getEngagementId() {
            return engagementId;
        }

        public Double getPaidUsingCash() {
            return paidUsingCash;
        }

        public Double getPickupLatitude() {
            return pickupLatitude;
        }

        public Double getPickupLongitude() {
            return pickupLongitude;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public List<FareStructureInfo> getRideParam() {
            return rideParam;
        }

        public Integer getRideTime() {
            return rideTime;
        }

        public String getTicketDate() {
            return ticketDate;
        }

        public Integer getTicketStatus() {
            return ticketStatus;
        }

        public String getTime() {
            return time;
        }

        public List<String> getTo() {
            return to;
        }

        public Integer getWaitTime() {
            return waitTime;
        }

        /**
         * Inner class of Extras; both coordinates are Double, so either one can be null.
         */
        public class DropCoordinate {

            @Expose
            @SerializedName("latitude")
            private Double latitude;
            @Expose
            @SerializedName("longitude")
            private Double longitude;

            public Double getLatitude() {
                return latitude;
            }

            public Double getLongitude() {
                return longitude;
            }
        }
    }

    /**
     * Holds two Integer ids parsed from session_addn_info: order_id and product_type.
     */
    public class SessionAddnInfo {

        @Expose
        @SerializedName("order_id")
        private Integer orderId;
        @Expose
        @SerializedName("product_type")
        private Integer productType;
    }
}
