package obvalin.model.kycdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A country Stripe accounts can be opened in, with its currencies (comma-separated codes).
 */
public class StripeCountry {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("currencies")
    private String currencies;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getCurrencies() {
        return currencies;
    }
}
