/*
 * Holds one availability time slot: a timing string read from the JSON key slot_timming, spelled
 * exactly as the JSON sends it, and an int status that the setter can change after decoding.
 */
package obvalin.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pojo Class for Availability Slot
 */
public final class Slot implements Serializable {

    @Expose
    @SerializedName("slot_timming")
    private String slotTiming;

    @Expose
    @SerializedName("available_status")
    private int availableStatus;

    public int getAvailableStatus() {
        return availableStatus;
    }

    public String getSlotTiming() {
        return slotTiming;
    }

    public void setAvailableStatus(int availableStatus) {
        this.availableStatus = availableStatus;
    }
}
