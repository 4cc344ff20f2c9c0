/*
 * Holds one wallet's type, balance and name from the JSON keys wallet_type, wallet_balance and
 * wallet_name, and parcels those three fields. The name getter passes the stored name through
 * Utils.nullToEmpty before returning it.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import obvalin.utility.Utils;

public final class Wallet implements Parcelable {
    @Expose
    @SerializedName("wallet_type")
    private int walletType;

    @Expose
    @SerializedName("wallet_balance")
    private double walletBalance;

    @Expose
    @SerializedName("wallet_name")
    private String walletName;

    /**
     * Reads type, balance and name in the same order writeToParcel writes them; any change to one
     * side must be made on the other.
     */
    private Wallet(Parcel in) {
        walletType = in.readInt();
        walletBalance = in.readDouble();
        walletName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(walletType);
        dest.writeDouble(walletBalance);
        dest.writeString(walletName);
    }

    public static final Creator<Wallet> CREATOR = new Creator<Wallet>() {
        @Override
        public Wallet createFromParcel(Parcel in) {
            return new Wallet(in);
        }

        @Override
        public Wallet[] newArray(int size) {
            return new Wallet[size];
        }
    };

    public double getWalletBalance() {
        return walletBalance;
    }

    /**
     * Hands the raw name to Utils.nullToEmpty rather than returning the field as stored.
     */
    public String getWalletName() {
        return Utils.nullToEmpty(walletName);
    }

    public int getWalletType() {
        return walletType;
    }
}
