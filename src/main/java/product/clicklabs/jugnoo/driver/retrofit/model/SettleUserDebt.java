/*
 * Wraps a settle-debt reply that holds a flag, a message and an error text.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettleUserDebt {

    @Expose
    @SerializedName("flag")
    private Integer flag;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("error")
    private String error;

    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Prefers message and falls back to error when message is null or empty; for message "" and
     * error "Failed" it returns "Failed", and it returns null when both are null.
     */
    public String getDisplayMessage(){
        return !TextUtils.isEmpty(message) ? message : error;
    }

    /**
     * @return The flag
     */
    public Integer getFlag() {
        return flag;
    }




}
