package obvalin.utility.placeapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Place details response holding a result and a status. The constructor reads the fields in the
 * order writeToParcel writes them, so change both together.
 */
public class PlaceDetails implements Parcelable {

	private Result result;
	private String status;

	protected PlaceDetails(Parcel in) {
		result = in.readParcelable(Result.class.getClassLoader());
		status = in.readString();
	}

	public static final Creator<PlaceDetails> CREATOR = new Creator<PlaceDetails>() {
		@Override
		public PlaceDetails createFromParcel(Parcel in) {
			return new PlaceDetails(in);
		}

		@Override
		public PlaceDetails[] newArray(int size) {
			return new PlaceDetails[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(result, flags);
		dest.writeString(status);
	}

	public Result getResult() {
		return result;
	}

	public String getStatus() {
		return status;
	}
}
