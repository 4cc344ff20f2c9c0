package obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Newly offered tasks, in groups of linked tasks. Screens read the groups as tasks, task lists
 * or new tasks: all three names are the one list.
 */
public class NewTaskData {

    @Expose
    @SerializedName("new_tasks")
    private List<List<NewTask>> tasks;

    public List<List<NewTask>> getTasks() {
        return tasks;
    }

    public void setTasks(List<List<NewTask>> tasks) {
        this.tasks = tasks;
    }

    public List<List<NewTask>> getTaskLists() {
        return tasks;
    }

    public void setTaskLists(List<List<NewTask>> tasks) {
        this.tasks = tasks;
    }

    public List<List<NewTask>> getNewTasks() {
        return tasks;
    }

    public void setNewTasks(List<List<NewTask>> tasks) {
        this.tasks = tasks;
    }
}
