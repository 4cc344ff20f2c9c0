/*
 * Holds one postal address as five strings that Gson reads from and writes to JSON under the
 * serialized names, such as postal_code for postalCode. The getters and setters read and replace
 * each field without checks, so any field the JSON leaves out stays null.
 */
package obvalin.model.kycdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An address of the Stripe account holder.
 */
public class Address {

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("line1")
    private String line1;

    @Expose
    @SerializedName("line2")
    private String line2;

    /**
     * The Java name and the JSON key differ here, so renaming the field is safe as long as the
     * SerializedName value is kept.
     */
    @Expose
    @SerializedName("postal_code")
    private String postalCode;

    @Expose
    @SerializedName("state")
    private String state;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
