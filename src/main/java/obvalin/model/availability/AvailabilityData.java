/*
 * Holds a user's availability calendar: the user name, a list of days and an edit status from
 * JSON, plus a rule value with no JSON key. It is Serializable, so its Day and Slot objects are
 * too.
 */
package obvalin.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AvailabilityData implements Serializable {
    @Expose
    @SerializedName("username")
    private String userName;

    @Expose
    @SerializedName("days")
    private List<Day> days = new ArrayList<>();

    /**
     * Only 1 makes isEditable true; any other number, including the default 0 when the key is
     * absent, reads as not editable.
     */
    @Expose
    @SerializedName("fleet_calendar__edit_status")
    private int calendarEditStatus;
    /**
     * Unlike isEditable, this is a boxed Boolean with no annotation or setter in this class, so
     * getRuleValue can return null and callers must check before unboxing.
     */
    private Boolean ruleValue;


    public List<Day> getDays() {
        return days;
    }

    public boolean isEditable() {
        return calendarEditStatus == 1;
    }

    public void setCalendarEditStatus(int calendarEditStatus) {
        this.calendarEditStatus = calendarEditStatus;
    }

    /** Whether the schedule may be changed here (the rule's value). */
    public Boolean getRuleValue() {
        return ruleValue;
    }
}
