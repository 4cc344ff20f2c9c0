/*
 * A key and value pair for a menu entry; getTitle reads the key and getUrl reads the value. The
 * getters turn null into "", while equals compares the raw strings. writeToParcel writes the key
 * and then the value, and the private constructor reads them in the same order.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DynamicMenuOptions implements Parcelable {
    private String key;
    private String value;

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when both key and value match, whatever their identity.
        return obj instanceof obvalin.model.DynamicMenuOptions
                && key.equals(((obvalin.model.DynamicMenuOptions) obj).key)
                && value.equals(((obvalin.model.DynamicMenuOptions) obj).value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    private DynamicMenuOptions(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static Parcelable.Creator<obvalin.model.DynamicMenuOptions> CREATOR =
            new Parcelable.Creator<obvalin.model.DynamicMenuOptions>() {
                @Override
                public obvalin.model.DynamicMenuOptions createFromParcel(Parcel source) {
                    return new obvalin.model.DynamicMenuOptions(source);
                }

                @Override
                public obvalin.model.DynamicMenuOptions[] newArray(int size) {
                    return new obvalin.model.DynamicMenuOptions[size];
                }
            };

    public String getKey() {
        return key == null ? "" : key;
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public String getTitle() {
        return getKey();
    }

    public String getUrl() {
        return getValue();
    }
}
