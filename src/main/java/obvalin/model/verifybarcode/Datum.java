package obvalin.model.verifybarcode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A barcode of a task to be verified by scanning; verified is 1 once the scanned value matched.
 * Callers read the verified flag as status, count and verified count too.
 */
public class Datum {

    @Expose
    @SerializedName("barcode")
    private String barcode;

    @Expose
    @SerializedName("verified")
    private int verified;

    @Expose
    @SerializedName("scanned_value")
    private String scannedValue;

    public String getBarcode() {
        return barcode;
    }

    public String getName() {
        return barcode;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public int getStatus() {
        return verified;
    }

    public int getCount() {
        return verified;
    }

    public int getVerifiedCount() {
        return verified;
    }

    public void setScannedValue(String scannedValue) {
        this.scannedValue = scannedValue;
    }
}
