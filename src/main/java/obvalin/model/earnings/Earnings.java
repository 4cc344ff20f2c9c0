/*
 * Holds an earnings period: a label, an optional week count, a list of weekly reports and nested
 * per-week task lists. The parcel carries the label, the count and the reports. weekTaskGroups
 * starts null and has no setter here, and it is not part of the parcel.
 */
package obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class Earnings implements Parcelable {
    private String periodLabel;
    private Integer weekCount;
    private List<WeekReport> weekReports;
    private List<List<WeekTask>> weekTaskGroups = null;

    protected Earnings(Parcel in) {
        periodLabel = in.readString();
        // A marker byte records whether the count is null: a count of 4 is written as byte 1 then
        // int 4, while null is written as byte 0 alone and no int follows.
        if (in.readByte() == 0) {
            weekCount = null;
        } else {
            weekCount = in.readInt();
        }
        weekReports = in.createTypedArrayList(WeekReport.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(periodLabel);
        // Must stay in step with the constructor's reads: string, marker byte, optional int, then
        // the typed report list.
        if (weekCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(weekCount);
        }
        dest.writeTypedList(weekReports);
    }

    public static final Creator<Earnings> CREATOR = new Creator<Earnings>() {
        @Override
        public Earnings createFromParcel(Parcel in) {
            return new Earnings(in);
        }

        @Override
        public Earnings[] newArray(int size) {
            return new Earnings[size];
        }
    };

    public Integer getWeekCount() {
        return weekCount;
    }

    public List<WeekReport> getWeekReports() {
        return weekReports;
    }

    public List<List<WeekTask>> getWeekTaskGroups() {
        return weekTaskGroups;
    }

    public String getPeriodLabel() {
        return periodLabel;
    }
}
