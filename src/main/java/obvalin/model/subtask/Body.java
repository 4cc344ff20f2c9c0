package obvalin.model.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A cell of a table custom field. Its value comes as text, a number or, for a location, an
 * object of address, lat and lng; getData gives it as text (an object as its JSON). Edits are
 * kept apart as the edited value until the row is saved.
 */
public class Body implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("head")
    private String head;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("val")
    private Object value;

    @Expose
    @SerializedName("loc")
    private Object loc;

    @Expose
    @SerializedName("hidden")
    private boolean hidden;

    private transient boolean editable;
    private transient int row;
    private transient String editedValue;
    private transient String displayValue;

    protected Body(Parcel in) {
        id = in.readString();
        head = in.readString();
        type = in.readString();
        value = new Gson().fromJson(in.readString(), Object.class);
        loc = new Gson().fromJson(in.readString(), Object.class);
        hidden = in.readByte() != 0;
        editable = in.readByte() != 0;
        row = in.readInt();
        editedValue = in.readString();
        displayValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(head);
        dest.writeString(type);
        dest.writeString(new Gson().toJson(value));
        dest.writeString(new Gson().toJson(loc));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeInt(row);
        dest.writeString(editedValue);
        dest.writeString(displayValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Body> CREATOR = new Creator<Body>() {
        @Override
        public Body createFromParcel(Parcel in) {
            return new Body(in);
        }

        @Override
        public Body[] newArray(int size) {
            return new Body[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getHead() {
        return head;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public Object getLoc() {
        return loc;
    }

    /** The value as it came (text, number or map). */
    public Object getValue() {
        return value;
    }

    public Object getRawData() {
        return value;
    }

    /**
     * The value as text, or the default when there is none. A whole number reads without
     * decimals ("1", not "1.0").
     */
    public String getData(String defaultValue) {
        if (value == null) return defaultValue;
        if (value instanceof String) return ((String) value).isEmpty() ? defaultValue : (String) value;
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
        }
        return new Gson().toJson(value);
    }

    public String getData() {
        return getData("");
    }

    /** The value as text, for a column of the given type; a location is its JSON. */
    public String getValue(String columnType) {
        return getData("");
    }

    public void setData(String data) {
        this.value = data;
    }

    public String getEditedValue() {
        return editedValue;
    }

    public void setEditedValue(String editedValue) {
        this.editedValue = editedValue;
    }

    public void setText(String text) {
        setEditedValue(text);
    }

    public void setValue(String text) {
        setEditedValue(text);
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /** The row of the cell, as the table list last drew it. */
    public int getPosition() {
        return row;
    }
}
