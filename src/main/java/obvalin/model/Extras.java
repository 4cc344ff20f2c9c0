/*
 * Gson reads url, html and value from JSON. The Parcelable members write them in a fixed order:
 * url, html, then value as one byte.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Extras of a task: the invoice page (its URL and HTML) and whether the task may be edited.
 */
public class Extras implements Parcelable {

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("html")
    private String html;

    @Expose
    @SerializedName("value")
    private boolean value;

    protected Extras(Parcel in) {
        url = in.readString();
        html = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        value = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the parcel constructor; a new field goes in the same place in
        // both.
        dest.writeString(url);
        dest.writeString(html);
        dest.writeByte((byte) (value ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Extras> CREATOR = new Creator<Extras>() {
        @Override
        public Extras createFromParcel(Parcel in) {
            return new Extras(in);
        }

        @Override
        public Extras[] newArray(int size) {
            return new Extras[size];
        }
    };

    public String getUrl() {
        return url;
    }

    /**
     * Only url can be changed after creation; html and value come from JSON or a parcel.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public boolean getValue() {
        return value;
    }
}
