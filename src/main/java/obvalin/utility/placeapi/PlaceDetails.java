/*
 * Holds a place-details response: a status string and a Result whose Geometry carries the place's
 * Location. PlaceSearchActivity reads it as getResult().getGeometry().getLocation() when the
 * status is OK. Each of the three classes is Parcelable and writes its single nested object with
 * writeParcelable, so a whole response can be packed into a Parcel and restored from it.
 */
package obvalin.utility.placeapi;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.model.subtask.Location;

public class PlaceDetails implements Parcelable {

	private Result result;
	private String status;

	protected PlaceDetails(Parcel in) {
		// Passing Result's class loader lets the Parcel find Result's CREATOR when it restores the
		// nested object; the reads follow the same order as writeToParcel.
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

	/**
	 * The place itself; only its geometry is requested.
	 */
	public static class Result implements Parcelable {

		private Geometry geometry;

		protected Result(Parcel in) {
			geometry = in.readParcelable(Geometry.class.getClassLoader());
		}

		public static final Creator<Result> CREATOR = new Creator<Result>() {
			@Override
			public Result createFromParcel(Parcel in) {
				return new Result(in);
			}

			@Override
			public Result[] newArray(int size) {
				return new Result[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(geometry, flags);
		}

		public Geometry getGeometry() {
			return geometry;
		}
	}

	/**
	 * The place's coordinates ("location" with "lat" and "lng").
	 */
	public static class Geometry implements Parcelable {

		private Location location;

		protected Geometry(Parcel in) {
			// Uses Location's class loader so that the nested Location can be restored. Because
			// writeParcelable takes a Parcelable, Location must itself implement Parcelable.
			location = in.readParcelable(Location.class.getClassLoader());
		}

		public static final Creator<Geometry> CREATOR = new Creator<Geometry>() {
			@Override
			public Geometry createFromParcel(Parcel in) {
				return new Geometry(in);
			}

			@Override
			public Geometry[] newArray(int size) {
				return new Geometry[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(location, flags);
		}

		public Location getLocation() {
			return location;
		}
	}
}
