/*
 * Holds the autocomplete response body that PlaceSearchActivity receives: the list of place
 * predictions and the status string it branches on, such as OK or ZERO_RESULTS. It is Parcelable
 * so it can travel in a Parcel.
 */
package obvalin.utility.placeapi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AutoComplete implements Parcelable {

	private ArrayList<Predictions> predictions;
	private String status;

	/**
	 * Reads the fields in the same order writeToParcel writes them; changing one order without the
	 * other corrupts the restored object.
	 */
	protected AutoComplete(Parcel in) {
		predictions = in.createTypedArrayList(Predictions.CREATOR);
		status = in.readString();
	}

	public static final Creator<AutoComplete> CREATOR = new Creator<AutoComplete>() {
		@Override
		public AutoComplete createFromParcel(Parcel in) {
			return new AutoComplete(in);
		}

		@Override
		public AutoComplete[] newArray(int size) {
			return new AutoComplete[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(predictions);
		dest.writeString(status);
	}

	// Getters
	public ArrayList<Predictions> getPredictions() {
		return predictions;
	}

	public String getStatus() {
		return status;
	}
}
