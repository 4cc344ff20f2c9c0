/*
 * Holds an appointment's title, description, address, start and end times and notes, plus
 * confirmed and cancelled flags, and carries all of them through a Parcel. The private Parcel
 * constructor is its only constructor.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppointmentDetails implements Parcelable {
    private String title;
    private String description;
    private String address;
    private String startTime;
    private String endTime;
    private String notes;
    /**
     * transient keeps these flags out of Java serialization only; writeToParcel still writes them
     * as bytes.
     */
    private transient boolean isConfirmed;
    private transient boolean isCancelled;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(notes);
        dest.writeByte((byte) (isConfirmed ? 1 : 0));
        dest.writeByte((byte) (isCancelled ? 1 : 0));
    }

    private AppointmentDetails(final Parcel in) {
        title = in.readString();
        description = in.readString();
        address = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        notes = in.readString();
        // True only for byte 1, which matches writeToParcel writing 1 or 0; the order must stay
        // the same as the writes.
        isConfirmed = in.readByte() == 1;
        isCancelled = in.readByte() == 1;
    }

    public static Creator<AppointmentDetails> CREATOR = new Creator<AppointmentDetails>() {
        public AppointmentDetails createFromParcel(final Parcel in) {
            return new AppointmentDetails(in);
        }

        public AppointmentDetails[] newArray(final int size) {
            return new AppointmentDetails[size];
        }
    };

}
