/*
 * Describes one optional field by a key, a hint and a visibility value, all kept as text and read
 * as flags by parsing them as ints. It travels through a Parcel in the order key, hint,
 * visibility.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.utility.Utils;

public final class AppOptionalField implements Parcelable {
    /**
     * Not written to the Parcel, so a field rebuilt by CREATOR always has order 1 from this
     * initializer.
     */
    private int order = 1;
    private String key;
    private String hint;
    private String visibility;

    public boolean isVisible() {
        return Utils.parseIntOrMinusOne(visibility) == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(key);
        dest.writeString(hint);
        dest.writeString(visibility);
    }

    private AppOptionalField(final Parcel in) {
        key = in.readString();
        hint = in.readString();
        visibility = in.readString();
    }

    public static final Creator<AppOptionalField> CREATOR = new Creator<AppOptionalField>() {
        public AppOptionalField createFromParcel(final Parcel in) {
            return new AppOptionalField(in);
        }

        public AppOptionalField[] newArray(final int size) {
            return new AppOptionalField[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getHint() {
        return hint;
    }

    /**
     * @return true if mandatory field otherwise false
     */
    public boolean isRequired() {
        // isRequired and isEnabled both test whether hint parses to 1, so they always return the
        // same value.
        return Utils.parseIntOrMinusOne(hint) == 1;
    }

    /** On when the option's value (hint) is 1. */
    public boolean isEnabled() {
        return Utils.parseIntOrMinusOne(hint) == 1;
    }
}
