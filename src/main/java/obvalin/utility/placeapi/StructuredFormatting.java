/*
 * Holds the two display texts of a suggestion: the main text shown as a row's title and the
 * secondary text shown beneath it. PlaceSearchActivity joins the two into the returned address.
 */
package obvalin.utility.placeapi;

import android.os.Parcel;
import android.os.Parcelable;

public class StructuredFormatting implements Parcelable {

	private String mainText;
	private String secondaryText;

	/**
	 * Reads the main text and then the secondary text, the same order in which writeToParcel
	 * writes them.
	 */
	protected StructuredFormatting(Parcel in) {
		mainText = in.readString();
		secondaryText = in.readString();
	}

	public static final Creator<StructuredFormatting> CREATOR = new Creator<StructuredFormatting>() {
		@Override
		public StructuredFormatting createFromParcel(Parcel in) {
			return new StructuredFormatting(in);
		}

		@Override
		public StructuredFormatting[] newArray(int size) {
			return new StructuredFormatting[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mainText);
		dest.writeString(secondaryText);
	}

	// Getters
	public String getMainText() {
		return mainText;
	}

	public String getSecondaryText() {
		return secondaryText;
	}
}
