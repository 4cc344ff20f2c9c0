/*
 * Holds the lists of pickups, deliveries and appointments read by Gson from a create-task
 * response.
 */
package obvalin.model.taskcreate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import obvalin.model.Task;

/**
 * The tasks a create-task request made, by kind.
 */
public class TaskResult {

    /**
     * There is no initializer, so a list missing from the JSON reads as null, not empty.
     */
    @Expose
    @SerializedName("pickups")
    private List<Task> pickups;

    @Expose
    @SerializedName("deliveries")
    private List<Task> deliveries;

    @Expose
    @SerializedName("appointments")
    private List<Task> appointments;

    public List<Task> getPickups() {
        return pickups;
    }

    public List<Task> getDeliveries() {
        return deliveries;
    }

    public List<Task> getAppointments() {
        return appointments;
    }
}
