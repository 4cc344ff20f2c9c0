package obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A task kept on the device as its JSON, by job id and day; pending ones wait for the next sync.
 */
public class RealmTask extends RealmObject {

    @PrimaryKey
    private String taskId;
    private String data;
    /** The day the task is listed under (queried as "date"). */
    private String date;
    private String label;
    private boolean isPending;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getData() {
        return data;
    }

    public String getTaskJson() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDatePart(String date) {
        this.date = date;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPending(boolean pending) {
        isPending = pending;
    }
}
