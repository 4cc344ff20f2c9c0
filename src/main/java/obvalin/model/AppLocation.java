/*
 * Holds one location fix plus device state flags and a battery level, built from an Android
 * Location or restored from a Parcel. The three flags are stored as bytes and exposed as booleans
 * through paired setters and is-getters. All fields cross Parcels in the fixed order that
 * writeToParcel defines.
 */
package obvalin.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public final class AppLocation implements Parcelable
{
    private long timestamp;
    private double latitude;
    private double longitude;
    /**
     * transient has no effect on Parcel writing: writeToParcel still writes speed explicitly, so
     * the value survives parceling.
     */
    private transient float speed;
    private float accuracy;
    private double altitude;
    /**
     * Each flag byte holds 1 for true and 0 otherwise, and the getters compare with 1.
     */
    private byte mocked;
    private byte moving;
    private byte background;
    private int batteryLevel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(speed);
        dest.writeFloat(accuracy);
        dest.writeDouble(altitude);
        dest.writeByte(this.mocked);
        dest.writeByte(this.moving);
        dest.writeByte(this.background);
        dest.writeInt(this.batteryLevel);
    }

    /**
     * Reads in the exact order writeToParcel writes; changing one side alone would misread every
     * later field.
     */
    private AppLocation(Parcel in) {
        timestamp = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        speed = in.readFloat();
        accuracy = in.readFloat();
        altitude = in.readDouble();
        mocked = in.readByte();
        moving = in.readByte();
        background = in.readByte();
        batteryLevel = in.readInt();
    }

    /**
     * The timestamp is the device clock at construction, not the fix time from the Location. The
     * flags and battery level stay at 0 until set, so the flags read false.
     */
    public AppLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy  = location.getAccuracy();
        this.altitude  = location.getAltitude();
        this.timestamp = System.currentTimeMillis();
        this.speed   = location.getSpeed();
    }

    /**
     * Leaves every field at zero, so all three flags read false.
     */
    public AppLocation() {}

    public static final Parcelable.Creator<AppLocation> CREATOR = new Creator<AppLocation>() {
        @Override
        public AppLocation createFromParcel(Parcel in) {
            return new AppLocation(in);
        }

        @Override
        public AppLocation[] newArray(int size) {
            return new AppLocation[size];
        }
    };

    public float getAccuracy() {
        return accuracy;
    }


    public double getAltitude() {
        return altitude;
    }


    public double getLongitude() {
        return longitude;
    }

    public double getLatitude()
    {
        return latitude;

    }

    public float getSpeed() {
        return speed;
    }

    public boolean isMoving() {
        return (this.moving == 1);
    }

    public boolean isBackground() {
        return (this.background == 1);
    }

    public boolean isMocked() {
        return (this.mocked == 1);
    }

    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setBatteryLevel(int level) {
        this.batteryLevel = level;
    }

    public void setMoving(boolean moving)
    {
        this.moving = (byte) (moving ? 1 : 0);
    }

    public void setBackground(boolean background)
    {
        this.background = (byte) (background ? 1 : 0);
    }

    public void setMocked(boolean mocked)
    {
        this.mocked = (byte) (mocked ? 1 : 0);
    }

}
