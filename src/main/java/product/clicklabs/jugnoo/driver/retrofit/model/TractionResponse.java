/*
 * Adds a currency string and a list of Ride entries to the common response; the rides list is null
 * when the rides key is missing, and each Ride keeps its own field defaults.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin;

public class TractionResponse extends FeedCommonResponseKotlin {

    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("rides")
    private ArrayList<Ride> rides = null;

    public ArrayList<Ride> getRides() {
        return rides;
    }
}
