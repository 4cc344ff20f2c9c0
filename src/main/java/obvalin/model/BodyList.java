/*
 * A list of Body items that is itself Parcelable, so it can be put into a Parcel as one value.
 * writeToParcel writes the whole list as a typed list, and the Parcel constructor fills this new,
 * empty list using Body.CREATOR.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import obvalin.model.subtask.Body;

public final class BodyList extends ArrayList<Body> implements Parcelable {
    public BodyList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this);
    }

    protected BodyList(final Parcel in) {
        in.readTypedList(this, Body.CREATOR);
    }

    public static final Creator<BodyList> CREATOR = new Creator<BodyList>() {
        public BodyList createFromParcel(final Parcel in) {
            return new BodyList(in);
        }

        public BodyList[] newArray(final int size) {
            return new BodyList[size];
        }
    };
}
