/*
 * Adds registration reply fields to the common response: an access token, an email, a phone
 * number, a missed-call number and the OTP length.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin;

public class RegisterScreenResponse extends FeedCommonResponseKotlin {
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("user_email")
    private String userEmail;
    @Expose
    @SerializedName("phone_no")
    private String phoneNo;
    @Expose
    @SerializedName("knowlarity_missed_call_number")
    private String knowlarityMissedCallNumber;
    /**
     * Boxed, so getOtpLength returns null when otp_length is absent, and unboxing that result
     * would throw.
     */
    @Expose
    @SerializedName("otp_length")
    private Integer otpLength;

    public String getAccessToken() {
        return accessToken;
    }

    public String getKnowlarityMissedCallNumber() {
        return knowlarityMissedCallNumber;
    }

    public Integer getOtpLength() {
        return otpLength;
    }

    public String getPhoneNo() {
        return phoneNo;
    }
}
