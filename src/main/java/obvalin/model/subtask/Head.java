package obvalin.model.subtask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A column of a table custom field. The flags come as 0 or 1: show makes the column visible,
 * app_side lets the agent edit it, required makes it mandatory.
 */
public class Head {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("arth")
    private String arth;

    @Expose
    @SerializedName("show")
    private int show;

    @Expose
    @SerializedName("app_side")
    private int appSide;

    @Expose
    @SerializedName("required")
    private int required;

    public String getId() {
        return id;
    }

    /** The column's id, e.g. "status" for the row status column. */
    public String getKey() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public String getArth() {
        return arth;
    }

    public int getShow() {
        return show;
    }

    public int getAppSide() {
        return appSide;
    }

    public int getRequired() {
        return required;
    }

    public boolean isVisible() {
        return show == 1;
    }

    public boolean isEditable() {
        return appSide == 1;
    }

    public boolean isRequired() {
        return required == 1;
    }

    public boolean isMandatory() {
        return isRequired();
    }
}
