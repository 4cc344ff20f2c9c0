/*
 * Gson fills tasks from the JSON key "tasks"; when that key is absent, the list stays empty rather
 * than null.
 */
package obvalin.model.FreeLancerTaskModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The freelancer tasks offered for a date.
 */
public class Data {

    @Expose
    @SerializedName("tasks")
    private ArrayList<FreelancerTask> tasks = new ArrayList<>();

    public ArrayList<FreelancerTask> getTasks() {
        return tasks;
    }
}
