/*
 * Holds an entry with an int id, a name and a list of CustomField values, and carries them through
 * a Parcel. getLabel returns the same name as getName.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ChildItem implements Parcelable {
    private int childId;
    private String name;
    private ArrayList<CustomField> customFields;

    /**
     * Reads the id, the name, then the custom field list using CustomField.CREATOR, matching
     * writeToParcel. getCustomFields hands out this same list, so changes made through it change
     * the object.
     */
    protected ChildItem(final Parcel in) {
        childId = in.readInt();
        name = in.readString();
        customFields = in.createTypedArrayList(CustomField.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(childId);
        dest.writeString(name);
        dest.writeTypedList(customFields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChildItem> CREATOR = new Creator<ChildItem>() {
        @Override
        public ChildItem createFromParcel(final Parcel in) {
            return new ChildItem(in);
        }

        @Override
        public ChildItem[] newArray(final int size) {
            return new ChildItem[size];
        }
    };

    public int getChildId() {
        return childId;
    }

    public ArrayList<CustomField> getCustomFields() {
        return customFields;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return getName();
    }
}
