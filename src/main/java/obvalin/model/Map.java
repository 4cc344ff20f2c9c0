package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one map entry with an id, title, image URL and description. Instances are
 * built from a Parcel through CREATOR.
 */
public final class Map implements Parcelable {


	private String imageUrl;

    private String title;

    private int mapId;

    private String description;

    public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getMapId() {
		return mapId;
	}


	public String getDescription() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in the order mapId, title, imageUrl, description. The Parcel constructor
	 * reads them in that same order, so a change to one needs the same change to the other.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mapId);
		dest.writeString(this.title);
		dest.writeString(this.imageUrl);
		dest.writeString(this.description);
	}

	protected Map(Parcel in) {
		this.mapId = in.readInt();
		this.title = in.readString();
		this.imageUrl = in.readString();
		this.description = in.readString();
	}

	public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
		@Override
		public Map createFromParcel(Parcel source) {
			return new Map(source);
		}

		@Override
		public Map[] newArray(int size) {
			return new Map[size];
		}
	};

    /** The Google Maps API key (kept as the title). */
    public String getApiKey() {
        return getTitle();
    }

    public String getKey() {
        return getApiKey();
    }

    public String getMapKey() {
        return getApiKey();
    }

    /** 1 authenticates with the API key, 2 with a client id and signed URLs (kept as the id). */
    public int getAuthType() {
        return getMapId();
    }

    /** The client id for signed requests (kept as the image URL). */
    public String getClientId() {
        return getImageUrl();
    }

    /** The secret signed requests are signed with (kept as the description). */
    public String getSigningSecret() {
        return getDescription();
    }
}
