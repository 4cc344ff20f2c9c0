/*
 * Holds one autocomplete suggestion: its place ID, which the details request sends, and the main
 * and secondary texts that a row shows and that are joined into the returned address. It is
 * Parcelable, so it can be written to a Parcel and read back in the same field order.
 */
package obvalin.utility.placeapi;

import android.os.Parcel;
import android.os.Parcelable;

public class Predictions implements Parcelable {

	private StructuredFormatting structuredFormatting;
	private String placeId;

	protected Predictions(Parcel in) {
		structuredFormatting = in.readParcelable(StructuredFormatting.class.getClassLoader());
		placeId = in.readString();
	}

	public static final Creator<Predictions> CREATOR = new Creator<Predictions>() {
		@Override
		public Predictions createFromParcel(Parcel in) {
			return new Predictions(in);
		}

		@Override
		public Predictions[] newArray(int size) {
			return new Predictions[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(structuredFormatting, flags);
		dest.writeString(placeId);
	}

	// Getters
	public String getPlaceId() {
		return placeId;
	}

	public StructuredFormatting getStructuredFormatting() {
		return structuredFormatting;
	}
}
