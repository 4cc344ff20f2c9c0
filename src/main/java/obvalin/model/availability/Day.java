/*
 * Holds one availability day: its date string, blocked flag and time slots from JSON, plus the
 * flags selected, available and modified, which have no JSON key and live only on the object.
 * clone is the shallow copy from Object.clone, so a cloned Day shares the same slots list and Slot
 * objects as the original.
 */
package obvalin.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pojo Class for Availability Day
 */
public final class Day implements Serializable, Cloneable {

    @Expose
    @SerializedName("date_time")
    private String dateTime;

    /**
     * Stored as the raw int from is_day_blocked; isDayBlocked treats only 1 as blocked.
     */
    @Expose
    @SerializedName("is_day_blocked")
    private int dayBlocked;

    @Expose
    @SerializedName("slots")
    private ArrayList<Slot> slots = new ArrayList<>();

    /**
     * Like available and modified below, this has no JSON key, so it starts false on every decoded
     * day.
     */
    private boolean selected;

    private boolean available;

    private boolean modified;

    /**
     * Because the copy is shallow, setSlots on a clone replaces only the clone's reference, but
     * setAvailableStatus on a shared Slot shows through both days.
     */
    @Override
    public Day clone() throws CloneNotSupportedException {
        return (Day) super.clone();
    }

    public String getDateTime() {
        return dateTime;
    }

    public boolean isDayBlocked() {
        return dayBlocked == 1;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isModified() {
        return modified;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDayBlocked(int dayBlocked) {
        this.dayBlocked = dayBlocked;
    }

    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Prints only the slots, not the date or flags.
     */
    @Override
    public String toString() {
        return "Day{" +
                "slots=" + slots +
                '}';
    }
}
