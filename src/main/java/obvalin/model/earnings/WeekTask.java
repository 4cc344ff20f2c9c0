/*
 * Holds one task in an earnings week: job id, customer, addresses, completion time, note,
 * signature URL, priority, rating and an int status. The status maps to a Constants.TaskStatus
 * through getTaskStatusByValue, and both icon getters read that status's passiveResourceId. The
 * ten fields are parcelled as seven strings followed by three ints.
 */
package obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;

public final class WeekTask implements Parcelable {

    private String jobId;
    private String customerName;
    private String pickupAddress;
    private String deliveryAddress;
    private String completionTime;
    private String note;
    private String signatureUrl;
    private int priority;
    private int rating;
    private int status;

    /**
     * Reads the seven strings and then priority, rating and status in the same order writeToParcel
     * writes them.
     */
    protected WeekTask(Parcel in) {
        jobId = in.readString();
        customerName = in.readString();
        pickupAddress = in.readString();
        deliveryAddress = in.readString();
        completionTime = in.readString();
        note = in.readString();
        signatureUrl = in.readString();
        priority = in.readInt();
        rating = in.readInt();
        status = in.readInt();
    }

    /**
     * Looks up the TaskStatus again on every call instead of caching it; getPassiveResourceId
     * returns this same value.
     */
    public int getStatusIconResId() {
        return getTaskStatus().passiveResourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobId);
        dest.writeString(customerName);
        dest.writeString(pickupAddress);
        dest.writeString(deliveryAddress);
        dest.writeString(completionTime);
        dest.writeString(note);
        dest.writeString(signatureUrl);
        dest.writeInt(priority);
        dest.writeInt(rating);
        dest.writeInt(status);
    }

    public static final Creator<WeekTask> CREATOR = new Creator<WeekTask>() {
        @Override
        public WeekTask createFromParcel(Parcel in) {
            return new WeekTask(in);
        }

        @Override
        public WeekTask[] newArray(int size) {
            return new WeekTask[size];
        }
    };

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getSignatureUrl() {
        return signatureUrl;
    }

    public String getCompletionTime() {
        return completionTime;
    }

    /**
     * The int field is boxed on return, so this never returns null here; an unset rating comes
     * back as 0.
     */
    public Integer getRating() {
        return rating;
    }

    public String getJobId() {
        return jobId;
    }

    public int getPriority() {
        return priority;
    }

    public String getNote() {
        return note;
    }

    /**
     * Converts the stored int through Constants.TaskStatus.getTaskStatusByValue on each call.
     */
    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(status);
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    /**
     * Priority is the only field with a setter; a new value is included the next time
     * writeToParcel runs.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPassiveResourceId() {
        return getStatusIconResId();
    }
}
