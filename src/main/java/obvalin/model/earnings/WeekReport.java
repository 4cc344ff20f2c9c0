/*
 * Holds one week's label, start date string and total amount, and parcels them in that order. The
 * private constructor reads the three fields back in the same order writeToParcel writes them.
 */
package obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

public final class WeekReport implements Parcelable {
    private String weekLabel;
    private String weekStartDate;
    private double total;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(weekLabel);
        dest.writeString(weekStartDate);
        dest.writeDouble(total);
    }

    public static final Creator<WeekReport> CREATOR = new Creator<WeekReport>() {
        @Override
        public WeekReport createFromParcel(Parcel in) {
            return new WeekReport(in);
        }

        @Override
        public WeekReport[] newArray(int size) {
            return new WeekReport[size];
        }
    };

    public String getWeekStartDate() {
        return weekStartDate;
    }

    public String getWeekLabel() {
        return weekLabel;
    }

    /**
     * Private, so instances come only from CREATOR; label, start date, then total must match
     * writeToParcel.
     */
    private WeekReport(Parcel in) {
        weekLabel = in.readString();
        weekStartDate = in.readString();
        total = in.readDouble();
    }

    public double getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
