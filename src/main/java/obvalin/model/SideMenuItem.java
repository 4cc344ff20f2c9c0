/*
 * Describes a side menu entry by icon, name, type and a Functionalize value, and carries the three
 * strings through Android parcels.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class SideMenuItem implements Parcelable {

    private String icon;

    private String name;

    private String type;

    private Functionalize functionalize;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only icon, name and type are written, and functionalize is not. A copy rebuilt by CREATOR
     * therefore has functionalize set to null, and toString then prints "null" for it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.type);
    }

    private SideMenuItem(Parcel in) {
        this.icon = in.readString();
        this.name = in.readString();
        this.type = in.readString();
    }

    public static final Creator<SideMenuItem> CREATOR = new Creator<SideMenuItem>() {
        @Override
        public SideMenuItem createFromParcel(Parcel source) {
            return new SideMenuItem(source);
        }

        @Override
        public SideMenuItem[] newArray(int size) {
            return new SideMenuItem[size];
        }
    };

    @Override
    public String toString() {
        return "ClassPojo [icon = " + icon + ", name = " + name + ", type = " + type + ", " +
                "functionalize = " + functionalize + "]";
    }
}
