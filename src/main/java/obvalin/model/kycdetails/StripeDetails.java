/*
 * Holds a country, a currency and an int status filled by Gson, and can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor write and read the three
 * fields in the same order. The String overload of setAccountStatus reduces a Stripe verification
 * status to 1 or 0 through Constants.StripeAccountStatus.
 */
package obvalin.model.kycdetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import obvalin.appdata.Constants;

/**
 * The fleet's Stripe settings for the agent: country, currency and the account status (1 once
 * the account is verified).
 */
public class StripeDetails implements Parcelable {

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("status")
    private int status;

    /**
     * Reads in the order writeToParcel writes: country, currency, status. Changing either side
     * alone shifts every later value.
     */
    protected StripeDetails(Parcel in) {
        country = in.readString();
        currency = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(currency);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<StripeDetails> CREATOR = new Creator<StripeDetails>() {
        @Override
        public StripeDetails createFromParcel(Parcel in) {
            return new StripeDetails(in);
        }

        @Override
        public StripeDetails[] newArray(int size) {
            return new StripeDetails[size];
        }
    };

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public int getStatus() {
        return status;
    }

    public void setAccountStatus(int status) {
        this.status = status;
    }

    /** From Stripe's verification status: verified is 1, anything else 0. */
    public void setAccountStatus(String verificationStatus) {
        // The text is looked up with getStripeFieldByValue and compared with VERIFIED. For
        // example, "pending", or any value the lookup does not map to VERIFIED, stores 0.
        setAccountStatus(Constants.StripeAccountStatus.getStripeFieldByValue(verificationStatus) == Constants.StripeAccountStatus.VERIFIED ? 1 : 0);
    }
}
