/*
 * Holds a url, a thumbnailUrl and a previewUrl, carries them through a Parcel in that order, and
 * exposes each through a plain getter.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CheckerDocumentUrl implements Parcelable {

    private String url;
    private String thumbnailUrl;
    private String previewUrl;

    /**
     * Package-private, so only code in obvalin.model, CREATOR included, can build one from a
     * Parcel; the reads must follow writeToParcel's order.
     */
    CheckerDocumentUrl(final Parcel in) {
        url = in.readString();
        thumbnailUrl = in.readString();
        previewUrl = in.readString();
    }

    public static final Creator<CheckerDocumentUrl> CREATOR = new Creator<CheckerDocumentUrl>() {
        public CheckerDocumentUrl createFromParcel(final Parcel in) {
            return new CheckerDocumentUrl(in);
        }

        public CheckerDocumentUrl[] newArray(final int size) {
            return new CheckerDocumentUrl[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(previewUrl);
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
