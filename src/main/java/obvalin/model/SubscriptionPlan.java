/*
 * Holds a subscription plan's name, description, duration, currency, price, dates and task count,
 * and passes them through Android parcels. Callers read the values through plain getters.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class SubscriptionPlan implements Parcelable {

    String planName;
    String planDescription;
    /**
     * durationDays and taskCount are Integer, so they can be null. The fields are package-private,
     * so classes in this package can set them directly.
     */
    Integer durationDays;
    String currency;
    String price;
    String startDate;
    String endDate;
    Integer taskCount;


    /**
     * Reads in the order writeToParcel writes: two strings, an Integer, four strings, then an
     * Integer.
     */
    protected SubscriptionPlan(Parcel in) {
        this.planName = in.readString();
        this.planDescription = in.readString();
        // readValue pairs with writeValue, which tags each value with its type, so a null Integer
        // comes back as null and not as 0.
        this.durationDays = (Integer) in.readValue(Integer.class.getClassLoader());
        this.currency = in.readString();
        this.price = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.taskCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<SubscriptionPlan> CREATOR = new Creator<SubscriptionPlan>() {
        @Override
        public SubscriptionPlan createFromParcel(Parcel in) {
            return new SubscriptionPlan(in);
        }

        @Override
        public SubscriptionPlan[] newArray(int size) {
            return new SubscriptionPlan[size];
        }
    };

    public String getDescription() {
        return planDescription;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.planName);
        dest.writeString(this.planDescription);
        dest.writeValue(this.durationDays);
        dest.writeString(this.currency);
        dest.writeString(this.price);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeValue(this.taskCount);
    }


    public String getPlanName() {
        return planName;
    }

    public Integer getDurationDays() {
        return durationDays;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /** Tasks the plan allows; -1 for no limit. */
    public Integer getTaskCount() {
        return taskCount;
    }
}
