/*
 * Carries a popup's title, message, button text, link and type between Android components as a
 * parcel.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Popup implements Parcelable {

    private String title;
    private String message;
    private String buttonText;
    private String link;
    private String type;

    public static Creator<Popup> CREATOR = new Creator<Popup>() {
        @Override
        public Popup createFromParcel(Parcel source) {
            return new Popup(source);
        }

        @Override
        public Popup[] newArray(int size) {
            return new Popup[size];
        }
    };

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five strings in the order the Parcel constructor reads them; a change to one
     * needs the same change in the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.buttonText);
        dest.writeString(this.link);
        dest.writeString(this.type);

    }

    public Popup(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.buttonText = in.readString();
        this.link = in.readString();
        this.type = in.readString();
    }

    public String getText() {
        return message;
    }

    /**
     * getData and getText both return message.
     */
    public String getData() {
        return getText();
    }
}
