/*
 * Gson fills the inbox reply from its keys: a flag, a total and a list of pushes. Each push
 * carries a title, a message, three time strings, an image URL and two ids. Getters expose the
 * title, the message, the arrival time and the image.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to model data received from server in local push inbox
 */
public class NotificationInboxResponse {

    @Expose
    @SerializedName("flag")
    private Integer flag;
    @Expose
    @SerializedName("total")
    private Integer total;
    @Expose
    @SerializedName("pushes")
    public List<NotificationData> pushes = new ArrayList<>();

    public Integer getFlag() {
        return flag;
    }
    public List<NotificationData> getPushes() {
        return pushes;
    }
    public Integer getTotal() {
        return total;
    }

    public class NotificationData {

        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("message")
        private String message;
        @Expose
        @SerializedName("timeTillDisplay")
        private String timeTillDisplay;
        @Expose
        @SerializedName("timePushArrived")
        private String timePushArrived;
        @Expose
        @SerializedName("timeToDisplay")
        private String timeToDisplay;
        /**
         * Primitive ints, so a missing deepindex or notification_id reads as 0 rather than null.
         */
        @Expose
        @SerializedName("deepindex")
        private int deepIndex;
        @Expose
        @SerializedName("notification_id")
        private int notificationId;
        @Expose
        @SerializedName("image")
        private String image;

        public String getMessage() {
            return message;
        }
        /**
         * Reads the image key; the getter name differs from the field name.
         */
        public String getImageUrl() {
            return image;
        }
        /**
         * Returns timePushArrived, not timeToDisplay or timeTillDisplay; all three arrive as
         * strings and none is parsed here.
         */
        public String getTime() {
            return timePushArrived;
        } public String getTitle() {
            return title;
        }
    }
}
