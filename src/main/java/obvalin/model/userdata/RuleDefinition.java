/*
 * Holds one permission rule, an int key with seven yes-or-no rights read by Gson from can_view
 * through can_export, and passes it between Android components as a Parcelable. The rights travel
 * as one boolean array whose order the writer and the reader share.
 */
package obvalin.model.userdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What the agent may do in one area of the app (the rule's key): view, add, update, edit,
 * delete, access or export.
 */
public class RuleDefinition implements Parcelable {

    @Expose
    @SerializedName("key")
    private int key;

    /**
     * Primitive booleans, so any right missing from the JSON reads as false and is treated as not
     * granted.
     */
    @Expose
    @SerializedName("can_view")
    private boolean view;

    @Expose
    @SerializedName("can_add")
    private boolean add;

    @Expose
    @SerializedName("can_update")
    private boolean update;

    @Expose
    @SerializedName("can_edit")
    private boolean edit;

    @Expose
    @SerializedName("can_delete")
    private boolean delete;

    @Expose
    @SerializedName("can_access")
    private boolean access;

    @Expose
    @SerializedName("can_export")
    private boolean export;

    protected RuleDefinition(Parcel in) {
        key = in.readInt();
        // Android's readBooleanArray throws if the written array length differs from this one, so
        // the 7 must match the writer.
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        view = flags[0];
        add = flags[1];
        update = flags[2];
        edit = flags[3];
        delete = flags[4];
        access = flags[5];
        export = flags[6];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        // The order is view, add, update, edit, delete, access, export, matching the indexes 0 to
        // 6 read back in the constructor. Adding a right means changing this array, the size 7 and
        // the index mapping together.
        dest.writeBooleanArray(new boolean[]{view, add, update, edit, delete, access, export});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<RuleDefinition> CREATOR = new Creator<RuleDefinition>() {
        @Override
        public RuleDefinition createFromParcel(Parcel in) {
            return new RuleDefinition(in);
        }

        @Override
        public RuleDefinition[] newArray(int size) {
            return new RuleDefinition[size];
        }
    };

    public int getKey() {
        return key;
    }

    public boolean canView() {
        return view;
    }

    public boolean canAdd() {
        return add;
    }

    public boolean canUpdate() {
        return update;
    }

    public boolean canEdit() {
        return edit;
    }

    public boolean canDelete() {
        return delete;
    }

    public boolean canAccess() {
        return access;
    }

    public boolean canExport() {
        return export;
    }
}
