/*
 * Holds a level and a name and passes them through Android parcels, writing the int before the
 * string and reading them back in that order.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Rights implements Parcelable {

    private int level;
    private String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(level);
        dest.writeString(name);
    }


    private Rights(Parcel in) {
        level = in.readInt();
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public static final Creator<Rights> CREATOR = new Creator<Rights>() {
        @Override
        public Rights createFromParcel(Parcel source) {
            return new Rights(source);
        }

        @Override
        public Rights[] newArray(int size) {
            return new Rights[size];
        }
    };

    /**
     * getId returns level and getTitle returns name, as aliases of getLevel and getName.
     */
    public int getId() {
        return getLevel();
    }

    public String getTitle() {
        return getName();
    }
}
