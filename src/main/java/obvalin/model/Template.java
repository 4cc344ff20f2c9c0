/*
 * Holds a task template's name, id and selection flag, read by Gson under the names in its
 * annotations and passed through Android parcels.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import obvalin.utility.Utils;

public final class Template implements Parcelable {

    // The home's template filter writes its templates under these names.
    @SerializedName("templateName")
    private String title;
    /**
     * The id is kept as text: getTemplateId parses it and setTemplateId formats it.
     */
    private String templateId;
    /** 1 when the template is chosen in the task filter. */
    @SerializedName("isSelected")
    private int selected;

    /**
     * null gives 0, and any other text goes through Utils.parseIntOrMinusOne, so "12" gives 12.
     */
    public Integer getTemplateId() {
        return templateId == null ? 0 : Utils.parseIntOrMinusOne(templateId);
    }

    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel source) {
            return new Template(source);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    public String getTitle() {
        return title;
    }

    /**
     * String.valueOf turns a null argument into the text "null". The field is then not null, so
     * getTemplateId parses that text instead of returning 0.
     */
    public void setTemplateId(Integer templateId) {
        this.templateId = String.valueOf(templateId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.templateId);
        dest.writeInt(this.selected);
    }


    private Template(Parcel in) {
        this.title = in.readString();
        this.templateId = in.readString();
        this.selected = in.readInt();
    }

    public String getName() {
        return getTitle();
    }

    public String getTemplateName() {
        return getTitle();
    }

    /**
     * getSelected and getIsSelected return the same flag.
     */
    public int getSelected() {
        return selected;
    }

    public int getIsSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
