package obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks of one day, in groups of linked tasks: the agent's own tasks, the other (extra)
 * tasks shown with them, and the newly offered tasks with their count and job ids.
 */
public class FullDayTaskData {

    @Expose
    @SerializedName("tasks")
    private List<List<Task>> taskGroups;

    @Expose
    @SerializedName("other_tasks")
    private List<List<Task>> extraTaskGroups;

    @Expose
    @SerializedName("new_tasks")
    private List<List<NewTask>> newTasks;

    @Expose
    @SerializedName("new_task_count")
    private int newTaskCount;

    @Expose
    @SerializedName("new_task_ids")
    private ArrayList<String> newTaskIds;

    @Expose
    @SerializedName("task_count")
    private int taskCount;

    public List<List<Task>> getTaskGroups() {
        return taskGroups;
    }

    public List<List<Task>> getTaskLists() {
        return taskGroups;
    }

    public List<List<Task>> getExtraTaskGroups() {
        return extraTaskGroups;
    }

    public List<List<Task>> getOtherTaskLists() {
        return extraTaskGroups;
    }

    public List<List<NewTask>> getNewTasks() {
        return newTasks;
    }

    public int getNewTaskCount() {
        return newTaskCount;
    }

    public ArrayList<String> getNewTaskIds() {
        return newTaskIds;
    }

    public int getTaskCount() {
        return taskCount;
    }
}
