/*
 * Holds three strings, internalFunctionality, target and url, and carries them through a Parcel.
 * The private constructor reads them back in the order writeToParcel writes them, so CREATOR is
 * how instances get built.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Functionalize implements Parcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.internalFunctionality);
        dest.writeString(this.target);
        dest.writeString(this.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String internalFunctionality;
    private String target;
    private String url;

    public static final Parcelable.Creator<Functionalize> CREATOR = new Parcelable.Creator<Functionalize>() {
        @Override
        public Functionalize createFromParcel(Parcel source) {
            return new Functionalize(source);
        }

        @Override
        public Functionalize[] newArray(int size) {
            return new Functionalize[size];
        }
    };

    private Functionalize(Parcel in) {
        this.internalFunctionality = in.readString();
        this.target = in.readString();
        this.url = in.readString();
    }

    /**
     * Prints the three fields under the label ClassPojo with snake_case names; a null field prints
     * as null.
     */
    @Override
    public String toString() {
        return "ClassPojo [internal_functionality = " + internalFunctionality + ", target = " + target + ", url = " + url + "]";
    }
}
