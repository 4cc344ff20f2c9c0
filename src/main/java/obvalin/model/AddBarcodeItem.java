/*
 * Models one barcode entry on a task: the code text, task id, local date and time strings,
 * coordinates and sync flags. An item is built fresh for a new scan, taking the current location
 * and clock, or rebuilt from a TaskHistory. toTaskHistory turns an item back into a barcode_added
 * history with a UTC creation time. Items also travel through Parcels via CREATOR and
 * writeToParcel.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import obvalin.location.LocationUtils;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class AddBarcodeItem implements Parcelable {

    private String barcode;
    private String taskId;
    private String date;
    private String time;
    private double latitude;
    private double longitude;
    private boolean pending;
    private String status;
    /**
     * Shared DateUtils instance used for all parsing and formatting; it is never written to the
     * Parcel.
     */
    private DateUtils dateHelper = DateUtils.getInstance();
    private boolean uploaded;
    private boolean synced;

    /**
     * The barcode becomes the history id and the task id its description. Date and time are
     * rejoined with a space and reparsed with 'yyyy-MM-dd hh:mm aa', so both must be in that
     * shape. The result is reformatted to the ISO-style pattern before DateUtils converts it to
     * UTC.
     */
    public TaskHistory toTaskHistory() {
        TaskHistory history = new TaskHistory();
        history.setId(barcode);
        history.setLatitude(String.valueOf(latitude));
        history.setLongitude(String.valueOf(longitude));
        history.setDescription(taskId);
        String s = dateHelper.convertDateFormat(date + " " + time,
                "yyyy-MM-dd hh:mm aa",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        history.setCreationDateTime(dateHelper.convertToUtc(s));
        history.setType("barcode_added");
        Log.logDebug("history created", history.getCreationDateTime() + "");
        return history;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. pending is not parceled, so it
     * is false after unparceling.
     */
    private AddBarcodeItem(Parcel in) {
        barcode = in.readString();
        taskId = in.readString();
        date = in.readString();
        time = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        status = in.readString();
        uploaded = in.readByte() == 1;
        synced = in.readByte() == 1;
    }

    public static final Creator<AddBarcodeItem> CREATOR = new Creator<AddBarcodeItem>() {
        @Override
        public AddBarcodeItem createFromParcel(Parcel in) {
            return new AddBarcodeItem(in);
        }

        @Override
        public AddBarcodeItem[] newArray(int size) {
            return new AddBarcodeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        dest.writeString(taskId);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(status);
        // Booleans are stored as bytes 1 or 0, and the reader treats only 1 as true.
        dest.writeByte((byte) (uploaded ? 1 : 0));
        dest.writeByte((byte) (synced ? 1 : 0));
    }

    /**
     * Splits the current date-time text on spaces and needs at least three parts; fewer throw
     * ArrayIndexOutOfBoundsException. The third part, the AM/PM marker, is lowercased, so '05:30
     * PM' gives time '05:30 pm'.
     */
    public AddBarcodeItem(String taskId) {
        this.taskId = taskId;
        latitude = LocationUtils.latitude;
        longitude = LocationUtils.longitude;
        pending = true;
        String dateTime = dateHelper.getCurrentDateTime();
        String[] s = dateTime.split(" ");
        date = s[0];
        time = s[1] + " " + s[2].toLowerCase();
        uploaded = false;
        synced = false;
        status = "Uploading...";
    }

    /**
     * Rebuilds an item from history and marks it synced. The creation time is converted to local
     * time and formatted as 'dd MMM, yyyy'T'hh:mm aa'; splitting on the literal T gives the date
     * and the time. Status is left null.
     */
    public AddBarcodeItem(TaskHistory history, Context context) {
        barcode = history.getId();
        latitude = Utils.parseDoubleSafe(history.getLatitude());
        longitude = Utils.parseDoubleSafe(history.getLongitude());
        taskId = Utils.nullToEmpty(history.getDescription());
        String timeStamp = dateHelper.convertDateFormat(dateHelper.convertToLocal(history.getCreationDateTime()), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM, yyyy'T'hh:mm aa");
        String[] date = timeStamp.split("T");
        this.date = date[0];
        time = date[1];
        uploaded = false;
        synced = true;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
