/*
 * Pairs a label with a text and carries them through a Parcel, label first. getImageUrl and
 * getCaption return the same values as getLabel and getText.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Caption implements Parcelable {

    private String label;
    private String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(label);
        dest.writeString(text);
    }

    /**
     * Must read label and then text, the order writeToParcel uses.
     */
    private Caption(final Parcel in) {
        label = in.readString();
        text = in.readString();
    }

    public static final Creator<Caption> CREATOR = new Creator<Caption>() {
        public Caption createFromParcel(final Parcel in) {
            return new Caption(in);
        }

        public Caption[] newArray(final int size) {
            return new Caption[size];
        }
    };

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    /** The URL of the image the caption belongs to (its label). */
    public String getImageUrl() {
        return getLabel();
    }

    public String getCaption() {
        return getText();
    }
}
