/*
 * Task summary for one calendar day, held by DateInfo: a title and three counts. getCountString,
 * getTotalString and their aliases getPickupCount and getTaskCount expose count and total as text;
 * completed appears only in toString and in the parcel. The package-private Parcel constructor
 * reads title and the three ints in the order writeToParcel writes them.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DateTasks implements Parcelable {

    private String title;
    private int count;
    private int completed;
    private int total;

    DateTasks(Parcel in) {
        this.title = in.readString();
        this.count = in.readInt();
        this.completed = in.readInt();
        this.total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.count);
        dest.writeInt(this.completed);
        dest.writeInt(this.total);
    }

    public static final Parcelable.Creator<DateTasks> CREATOR =
            new Parcelable.Creator<DateTasks>() {
                @Override
                public DateTasks createFromParcel(Parcel source) {
                    return new DateTasks(source);
                }

                @Override
                public DateTasks[] newArray(int size) {
                    return new DateTasks[size];
                }
            };

    public DateTasks() {}

    public String getTitle() {
        return title;
    }

    public String getCountString() {
        // Never empty: a count of 0 gives "0".
        return "" + count;
    }

    public String getTotalString() {
        return "" + total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return title + ": " + count + "(" + completed + ")";
    }

    /** The day's pick-ups still to do, as text. */
    public String getPickupCount() {
        return getCountString();
    }

    public String getTaskCount() {
        return getTotalString();
    }
}
