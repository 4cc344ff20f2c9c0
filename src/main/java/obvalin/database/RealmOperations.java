/*
 * Keeps an agent's tasks, custom-field edits, table cells and status changes in a local Realm
 * database while offline, then pushes them to the server. Each task is stored as a JSON string in
 * a RealmTask row, and an edit marks that row pending. loadTasks rebuilds Task objects, keeps
 * those related to a given task and orders them into linked groups. syncPendingData runs in two
 * phases: it posts each pending task with its statuses, notes, barcodes and table cells, and only
 * once every task reply has been counted does uploadPendingCustomFields send the stored
 * custom-field records, removing each as its reply arrives. Static fields carry the dialog, the
 * progress total and the pending flag between these asynchronous callbacks, and finishSync reports
 * the result to the activity that started the sync.
 */
package obvalin.database;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.activities.HomeActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.DataSyncingDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.model.offlinedatabase.PendingActions;
import obvalin.model.offlinedatabase.RealmCustomFields;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.model.offlinedatabase.RealmTaskStatuses;
import obvalin.model.subtask.RealmSubTasks;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

import unnamed.DataSyncingDialogListener;

/*
 *      Database Handler -
 *      Performs Operations on the Realm Database
 */
public class RealmOperations {

    /**
     * Log tag used by the debug messages of the custom-field upload phase and by UpdateRealm.
     */
    static final String TAG = RealmOperations.class.getName();
    /**
     * Reset to false when a sync starts; only the HomeActivity branch of finishSync sets it again,
     * from whether any task row is still pending.
     */
    public static boolean pendingSync;
    /**
     * The one progress dialog of the current sync. showSyncDialog creates it, and callbacks in
     * both phases update it, so both phases expect it to exist. A new sync replaces it rather than
     * reusing it.
     */
    static DataSyncingDialog syncDialog;
    /**
     * Progress total for the whole sync: stored custom-field records plus pending task rows,
     * counted once at the start. Example: 3 pending tasks and 5 records give 8, so the first task
     * reply shows (1/8)*100, which truncates to 12 percent.
     */
    static int totalCustomFields;

    /**
     * Initializes realm and returns an instance built from a new RealmConfiguration
     *
     * @param context the context in which realm database operations will run
     * @return realm instance
     */
    public static Realm getRealm(Context context) {
        // Realm.init runs on every call, so any entry point works without earlier setup. Because
        // of deleteRealmIfMigrationNeeded, a schema change wipes all stored tasks and unsynced
        // edits instead of raising a migration error.
        Realm.init(context);
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        // Every helper in this class calls getRealm itself rather than sharing one instance, so
        // each gets an instance for the thread it runs on.
        return Realm.getInstance(realmConfiguration);
    }

    /*get a single task from the realm data base by its id*/
    public static Task getTask(Context context, String jobId) {
        // Looks up the row by taskId, which saveTasks and insertTask fill from the task's job
        // number.
        RealmTask realmTask = getRealm(context).where(RealmTask.class).equalTo("taskId", jobId).findFirst();
        if (realmTask == null)
            return null;
        else {
            Gson gson = new Gson();
            // The row holds the whole task as the JSON from Task.toString, so Gson builds a new
            // Task. Changes to that object reach the database only through updateTask or
            // updateTaskRecord.
            return gson.fromJson(realmTask.getData(), Task.class);
        }
    }

    /*
     * This method returns the stored tasks related to the given task,
     * grouped and marked by their linking position
     */
    public static ArrayList<Task> loadTasks(Context context, Task task) {
        Realm realm = getRealm(context);

        // Fleet settings decide two things in linkTasks: whether finished tasks are hidden, and
        // whether each group is sorted by date.
        FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();

        ArrayList<Task> recordsLinkedDataArrayList = null;
        RealmResults<RealmTask> results = realm.where(RealmTask.class).findAll();
        // An empty table gives null here, while filterRelatedTasks gives an empty list for an
        // empty input. Callers must handle both.
        if (results == null || results.size() == 0) {
            return null;
        }
        /*parsing the tasks saved in realm data base */

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // Each stored JSON string is parsed into a JSONObject and collected into one array, so
            // a single Gson pass with a list TypeToken can turn them all into Task objects.
            for (RealmTask realmTask : results) {
                jsonArray.put(new JSONObject(realmTask.getData()));
                android.util.Log.i("realm task", "==" + realmTask.getData());
            }
            jsonObject.put("data", jsonArray);
            Gson gson = new Gson();
            recordsLinkedDataArrayList = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Task>>() {
            }.getType());

            // Filtering runs before linking, so linkTasks only groups and marks tasks that already
            // share the current task's label, or the return flag.
            recordsLinkedDataArrayList = filterRelatedTasks(recordsLinkedDataArrayList, task);
            recordsLinkedDataArrayList = linkTasks(context, fleetInfo, recordsLinkedDataArrayList);
        } catch (Exception e) {
            // A parse or linking failure is only printed. The method then returns null, or the
            // list from the last step that finished, such as the filtered but unlinked list.
            e.printStackTrace();
        }
        return recordsLinkedDataArrayList;
    }

    /**
     * A return task relates to every unfinished return task. Any other task relates to unfinished
     * tasks with the same label, ignoring case; a task without a label relates to none. This never returns null: empty input gives an
     * empty list.
     */
    private static ArrayList<Task> filterRelatedTasks(ArrayList<Task> recordsLinkedDataArrayList, Task currentTask) {

        ArrayList<Task> linkedTasks = new ArrayList<>();
        if (recordsLinkedDataArrayList == null || recordsLinkedDataArrayList.isEmpty()) {
            return linkedTasks;
        }

        // Example: for a return task, stored tasks R1 (unfinished return), R2 (finished return)
        // and T (not a return task) give just R1.
        if (currentTask.isReturnTaskFlag()) {
            for (Task task : recordsLinkedDataArrayList) {
                if (task.isReturnTaskFlag() && !task.isFinished()) {
                    linkedTasks.add(task);
                }
            }
        } else {
            for (Task task : recordsLinkedDataArrayList) {
                // Example: a current label "Route" keeps unfinished tasks labelled "route" or
                // "ROUTE" and drops finished ones with the same label.
                if (currentTask.getLabel() != null && currentTask.getLabel().equalsIgnoreCase(task.getLabel()) && !task.isFinished()) {
                    linkedTasks.add(task);
                }
            }
        }
        return linkedTasks;
    }

    /**
     * Saves Tasks to the Realm Database
     *
     * @param context Context of Activity
     * @param tasks   ArrayList of tasks
     * @param day     date part stored with every task
     */

    public static void saveTasks(Context context, ArrayList<Task> tasks, String day) {

        Realm realm = RealmOperations.getRealm(context);

        try {
            // The whole table is cleared first, so the list passed in replaces every stored task,
            // including rows still flagged pending.
            realm.beginTransaction();
            RealmResults<RealmTask> results = realm.where(RealmTask.class).findAll();
            results.deleteAllFromRealm();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Committing in finally ends the transaction opened above even when the query or
            // delete throws, so the per-task transactions below can begin.
            realm.commitTransaction();
        }
        // A null list leaves the table empty after the clear.
        if (tasks == null)
            return;
        for (Task task : tasks) {
            RealmTask realmTask = new RealmTask();
            // Rows saved here never set the pending flag; only updateTask and insertTask set it,
            // so syncPendingData looks only at tasks edited locally.
            realmTask.setData(task.toString());
            realmTask.setTaskId(task.getJobNumber());
            // Every row gets the caller's date part, while insertTask takes the date part from the
            // task itself.
            realmTask.setDatePart(day);
            realmTask.setLabel(task.getLabel());
            // Each task gets its own transaction. copyToRealmOrUpdate replaces an existing object
            // with the same primary key instead of failing on a duplicate.
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realmTask);
            realm.commitTransaction();
        }
    }

    /**
     * Stores an edited task and marks its row pending so the next syncPendingData sends it. When
     * no row matches the job number, insertTask adds the task as a new pending row.
     */
    public static void updateTask(Context context, Task task) {
        Realm realm = getRealm(context);
        RealmTask realmTask = realm.where(RealmTask.class).equalTo("taskId", task.getJobNumber()).findFirst();
        Log.logInfo("Task", "==" + task.toString());
        if (realmTask != null) {
            realm.beginTransaction();
            realmTask.setData(task.toString());
            // The pending flag set here is what hasPendingTasks and getPendingTasks query.
            realmTask.setPending(true);
            realm.commitTransaction();
        } else
            insertTask(context, task);
    }

    /**
     * Builds a pending row from the task alone. An exception is printed and the task is then not
     * stored.
     */
    private static void insertTask(Context context, Task task) {
        Realm realm = getRealm(context);
        try {
            RealmTask realmTask = new RealmTask();
            realmTask.setData(task.toString());
            realmTask.setPending(true);
            realmTask.setLabel(task.getLabel());
            realmTask.setTaskId(task.getJobNumber());
            realmTask.setDatePart(task.getDatePart());

            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realmTask);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites a stored task's JSON without touching its pending flag, so resetSyncFlags can save
     * cleared field flags without queuing the task again. A null task, or a job number with no
     * row, changes nothing.
     */
    public static void updateTaskRecord(Context context, Task task) {
        if (task == null)
            return;
        Realm realm = getRealm(context);
        RealmTask realmTask = realm.where(RealmTask.class).equalTo("taskId", task.getJobNumber()).findFirst();
        if (realmTask != null) {
            realm.beginTransaction();
            realmTask.setData(task.toString());
            realm.commitTransaction();
        }
    }

    /**
     * Empties task rows, table cells, pending status actions and task statuses in one transaction.
     * Stored RealmCustomFields records are not touched.
     */
    public static void clearAllData(Context context) {
        Realm realm = getRealm(context);
        try {
            realm.beginTransaction();
            RealmResults<RealmTask> results = realm.where(RealmTask.class).findAll();
            results.deleteAllFromRealm();

            RealmResults<RealmSubTasks> resultsSubTasks = realm.where(RealmSubTasks.class).findAll();
            resultsSubTasks.deleteAllFromRealm();

            RealmResults<PendingActions> resultsPendingActions = realm.where(PendingActions.class).findAll();
            resultsPendingActions.deleteAllFromRealm();

            RealmResults<RealmTaskStatuses> results2 = realm.where(RealmTaskStatuses.class).findAll();
            results2.deleteAllFromRealm();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Committing in finally ends the transaction even when one of the deletes throws;
            // deletes that ran before the exception are kept.
            realm.commitTransaction();
        }
    }

    /* removes a synced task together with its sub tasks, pending actions and statuses */
    private static void deleteTaskData(Context context, String jobId) {
        // Each delete is keyed by the id passed in: the task row and statuses by taskId, table
        // cells and pending actions by jobId.
        Realm realm = getRealm(context);
        try {
            realm.beginTransaction();
            // findFirst returns null when no task row matches, and the exception from
            // dereferencing it is caught below. As this is the first step, none of the later
            // deletes run in that case, though the transaction is still committed.
            realm.where(RealmTask.class).equalTo("taskId", jobId).findFirst().deleteFromRealm();
            realm.where(RealmSubTasks.class).equalTo("jobId", jobId).findAll().deleteAllFromRealm();
            realm.where(PendingActions.class).equalTo("jobId", jobId).findAll().deleteAllFromRealm();
            realm.where(RealmTaskStatuses.class).equalTo("taskId", jobId).findAll().deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.commitTransaction();
        }
    }

    /**
     * Reports whether any task row still has its pending flag set. A failure to open or query the
     * database counts as pending, so finishSync does not log out when the state cannot be read.
     */
    public static boolean hasPendingTasks(final Context context) {
        try {
            Realm realm = getRealm(context);
            RealmTask task = realm.where(RealmTask.class).equalTo("isPending", true).findFirst();
            Log.logInfo("Pending", "==" + task);
            return task != null;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    // Other names callers use for the operations here; each hands on to the one that does the work.

    public static boolean hasPendingData(Context context) {
        return hasPendingTasks(context);
    }

    public static boolean hasUnsyncedData(Context context) {
        return hasPendingTasks(context);
    }

    public static void syncData(Activity activity, boolean isForceUpdate, String statusCode) {
        syncPendingData(activity, isForceUpdate, statusCode);
    }

    public static ArrayList<Task> getRelatedTasks(Context context, Task task) {
        return loadTasks(context, task);
    }

    public static void saveTask(Context context, Task task) {
        updateTask(context, task);
    }

    public static void saveTaskOffline(Context context, Task task) {
        updateTask(context, task);
    }

    /**
     * The caption argument is passed on as originalValue, which insertCustomFieldWithValue stores
     * as the record's fleet data.
     */
    public static void addCustomFieldImage(Context context, CustomField customField, String value, String taskId, String data, String serverId, String caption) {
        insertCustomFieldWithValue(context, customField, value, taskId, data, serverId, caption);
    }

    public static void deleteCustomFieldImage(Context context, String data, CustomField customField, String value, String jobId, String serverId) {
        saveOrDeleteCustomField(context, data, customField, value, jobId, serverId);
    }

    public static void saveImageAction(Context context, String data, CustomField customField, String value, String jobId, String serverId) {
        saveOrDeleteCustomField(context, data, customField, value, jobId, serverId);
    }

    /**
     * Queues one custom-field change for uploadPendingCustomFields. Each call sets a new random
     * insertId, so the record has its own id for matching the server's reply. A null taskId is
     * stored as empty text. A null customField leaves the label, subtitle and help text unset.
     */
    public static void insertCustomField(Context context, CustomField customField, String value, final String taskId, String data, String serverId) {
        RealmCustomFields realmCustomFields = new RealmCustomFields();
        realmCustomFields.setJobId(Utils.nullToEmpty(taskId));
        realmCustomFields.setValue(value);
        realmCustomFields.setData(data);
        // deleteByInsertId later finds the record by this insertId or by serverInsertId, whichever
        // one the reply carries.
        realmCustomFields.setInsertId(UUID.randomUUID().toString());
        realmCustomFields.setServerInsertId(serverId);
        if (customField != null) {
            realmCustomFields.setLabel(customField.getLabel());
            realmCustomFields.setSubtitle(customField.getSubtitle());
            realmCustomFields.setHelpText(customField.getHelpText());
        }
        /*insert */
        Realm realm = getRealm(context);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmCustomFields);
        realm.commitTransaction();
    }

    /**
     * Same steps as insertCustomField, and it also stores originalValue as the record's fleet
     * data.
     */
    public static void insertCustomFieldWithValue(Context context, CustomField customField, String value, final String taskId, String data, String serverId, String originalValue) {
        RealmCustomFields realmCustomFields = new RealmCustomFields();
        realmCustomFields.setJobId(Utils.nullToEmpty(taskId));
        realmCustomFields.setValue(value);
        realmCustomFields.setData(data);
        realmCustomFields.setInsertId(UUID.randomUUID().toString());
        realmCustomFields.setServerInsertId(serverId);
        realmCustomFields.setFleetData(originalValue);
        if (customField != null) {
            realmCustomFields.setLabel(customField.getLabel());
            realmCustomFields.setSubtitle(customField.getSubtitle());
            realmCustomFields.setHelpText(customField.getHelpText());
        }
        /*insert */
        Realm realm = getRealm(context);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmCustomFields);
        realm.commitTransaction();
    }

    /**
     * Removes the first record for this job and label, if one exists. It then always inserts a new
     * record whose value is the label itself, with empty fleet data and no customField details.
     */
    public static void deleteCustomField(Context context, String label, final String taskId, String data, String serverId) {
        Realm realm = getRealm(context);
        RealmObject results = realm.where(RealmCustomFields.class).equalTo("jobId", taskId).equalTo("label", label).findFirst();
        if (results != null) {
            realm.beginTransaction();
            results.deleteFromRealm();
            realm.commitTransaction();
        }
        insertCustomFieldWithValue(context, null, label, taskId, data, serverId, "");
    }

    /**
     * Toggles a record keyed by its data string. If a record exists it is deleted, so adding and
     * then removing the same item before a sync leaves nothing to upload. Otherwise a new record
     * is inserted. The other arguments are used only on the insert path.
     */
    public static void saveOrDeleteCustomField(Context context, String data, CustomField customField, String value, final String jobId, String serverId) {
        Realm realm = getRealm(context);
        RealmCustomFields realmCustomFields = realm.where(RealmCustomFields.class).equalTo("data", data).findFirst();
        if (realmCustomFields != null) {
            realm.beginTransaction();
            realmCustomFields.deleteFromRealm();//delete
            realm.commitTransaction();
        } else {
            insertCustomField(context, customField, value, jobId, data, serverId);//insert
        }
    }

    /**
     * Same toggle on the data string, but the insert goes through insertCustomFieldWithValue with
     * empty fleet data.
     */
    public static void saveOrDeleteCustomFieldWithValue(Context context, String data, CustomField customField, String value, final String jobId, String serverId) {
        Realm realm = getRealm(context);
        RealmCustomFields realmCustomFields = realm.where(RealmCustomFields.class).equalTo("data", data).findFirst();
        if (realmCustomFields != null) {
            realm.beginTransaction();
            realmCustomFields.deleteFromRealm();//delete
            realm.commitTransaction();
        } else {
            insertCustomFieldWithValue(context, customField, value, jobId, data, serverId, "");//insert
        }
    }

    /**
     * Records a status change for later sync. The timestamp is taken from the clock, and the
     * location from the static LocationUtils coordinates at call time, turned to text with
     * Double.toString. buildPendingStatusJson later reads these rows by job id.
     */
    public static void insertPendingAction(Context context, String jobId, int status, String reason) {
        PendingActions pendingActions = new PendingActions();
        pendingActions.setJobId(Utils.nullToEmpty(jobId));
        pendingActions.setStatus(status);
        pendingActions.setReason(reason);
        pendingActions.setTimestamp(DateUtils.getInstance().formatTimestamp(System.currentTimeMillis()));
        pendingActions.setLatitude(Double.toString(LocationUtils.latitude));
        pendingActions.setLongitude(Double.toString(LocationUtils.longitude));

        Realm realm = getRealm(context);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(pendingActions);
        realm.commitTransaction();
    }

    /**
     * Replaces the table cell given by job, table label, row and column. Any matching cell is
     * deleted and a new one inserted with a fresh timestamp, so repeated edits of one cell through
     * this method leave one stored value.
     */
    public static void updateSubTask(Context context, String label, String jobId, String data, String row, String col) {

        Realm realm = getRealm(context);
        RealmSubTasks dataSubTasks = realm.where(RealmSubTasks.class)
                .equalTo("jobId", jobId)
                .equalTo("label", label)
                .equalTo("row", row)
                .equalTo("col", col).findFirst();
        if (dataSubTasks != null) {
            realm.beginTransaction();
            dataSubTasks.deleteFromRealm();
            realm.commitTransaction();
        }
        insertSubTask(context, label, jobId, data, row, col);
    }

    /**
     * A null jobId is stored as empty text, as in the other insert helpers.
     */
    private static void insertSubTask(Context context, String label, String jobId, String data, String row, String col) {
        RealmSubTasks realmCustomFields = new RealmSubTasks();
        realmCustomFields.setJobId(Utils.nullToEmpty(jobId));
        realmCustomFields.setLabel(label);
        realmCustomFields.setData(data);
        realmCustomFields.setRow(row);
        realmCustomFields.setCol(col);

        // The timestamp is formatted as year-month-day hours:minutes:seconds and is sent unchanged
        // in the tb_custom_field entries.
        realmCustomFields.setTimestamp(DateUtils.getInstance().formatCurrent("yyyy-MM-dd HH:mm:ss"));
        /*insert */
        Realm realm = getRealm(context);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(realmCustomFields);
        realm.commitTransaction();
    }

    /**
     * Rebuilds Task objects from every pending row, the same way loadTasks does. It returns null
     * when nothing is pending or when any row fails to parse.
     */
    private static ArrayList<Task> getPendingTasks(Activity activity) {
        try {
            Realm realm = getRealm(activity);
            RealmResults<RealmTask> results = realm.where(RealmTask.class).equalTo("isPending", true).findAll();

            if (results != null && results.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                for (RealmTask realmTask : results) {
                    jsonArray.put(new JSONObject(realmTask.getData()));
                    Log.logInfo("realm task", "==" + realmTask.getData());
                }
                jsonObject.put("data", jsonArray);
                Gson gson = new Gson();
                return gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<Task>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the two-phase upload. Every pending task is posted at once, without waiting for
     * earlier replies. Two single-element arrays hold the counters so that every anonymous
     * callback shares them and can change them. Each reply, success or error, adds one to
     * doneCount, and the reply that brings it up to the task count starts the custom-field phase.
     * Example: with 3 tasks, replies may come back in any order, and whichever is counted third
     * triggers uploadPendingCustomFields.
     */
    public static void syncPendingData(final Activity activity, final boolean isForceUpdate, final String statusCode) {

        final ArrayList<Task> tasks = getPendingTasks(activity);
        pendingSync = false;
        final ArrayList<String> pendingDataIds = new ArrayList<>();
        // Counted before any row is deleted, so the total stays fixed for both phases while
        // records disappear.
        totalCustomFields = countPendingItems(activity);

        if (Utils.isNotEmpty(tasks)) {
            // The dialog is shown only when there are tasks to send, and the custom-field phase
            // reuses it.
            showSyncDialog(Restring.getString(activity, R.string.syncing_in_progress_please_wait_for_while), activity);
            final int[] totalCount = {tasks.size()};
            final int[] doneCount = {0};
            for (final Task task : tasks) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The request body bundles everything recorded offline for this job under
                    // fixed keys: status actions, field values, text notes, barcodes and table
                    // cells.
                    JSONArray statusArray = buildPendingStatusJson(activity, task.getJobNumber());
                    jsonObject.put("statuses", statusArray);
                    // buildCustomFieldsJson also writes the values it sends into the Task's
                    // fields, and resetSyncFlags saves them after a successful reply.
                    JSONArray customFieldsArray = buildCustomFieldsJson(task);
                    jsonObject.put("custom_field", customFieldsArray);
                    JSONArray jsonArray = buildTextHistoryJson(task);
                    jsonObject.put("notes", jsonArray);
                    JSONArray barcodeArray = buildBarcodeHistoryJson(task);
                    jsonObject.put("barcode", barcodeArray);
                    JSONArray tableSubTaskArray = buildTableSubTasksJson(activity, task);
                    jsonObject.put("tb_custom_field", tableSubTaskArray);
                    Log.logInfo("pendingData", "==" + jsonObject);
                    CommonParams commonParams = new CommonParams.Builder()
                            .add("access_token", Dependencies.getAccessToken(activity))
                            .add("fleet_id", Dependencies.getFleetId(activity))
                            .add("job_id", task.getJobNumber())
                            .add("data", jsonObject)
                            .build();
                    RestClient.getApiInterface(activity).updateOfflineData(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity) {
                        @Override
                        public void onSuccess(CommonResponse commonResponse) {
                            try {
                                // Field flags are cleared and the task JSON rewritten before the
                                // rows for the returned id are removed.
                                resetSyncFlags(activity, task);
                                UniversalPojo universalPojo = commonResponse.parseData(UniversalPojo.class);
                                // The rows removed are those keyed by the id the server returns,
                                // read from the user id field of the reply.
                                deleteTaskData(activity, universalPojo.getUserId());
                                pendingDataIds.add(universalPojo.getUserId());
                                doneCount[0]++;
                                // Progress is measured against the combined total, so the task
                                // phase alone stops short of 100. Example: 2 of 3 tasks done with
                                // 5 field records gives 2/8, or 25 percent.
                                syncDialog.setProgress((int) ((doneCount[0] * 1.0 / totalCustomFields) * 100));
                                // A task the server reports as deleted still counts as done; the
                                // user sees the server's message in a snackbar.
                                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                                    Utils.showSnackbar(activity, commonResponse.getMessage(), 0);
                                }
                                if (doneCount[0] >= totalCount[0]) {
                                    uploadPendingCustomFields(activity, isForceUpdate, statusCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A reply that cannot be read counts as an error, and the task
                                // stays pending; once every task is counted, the phase has begun.
                                if (doneCount[0] < totalCount[0])
                                    onError(null);
                            }
                        }

                        @Override
                        public void onError(APIError error) {
                            // A failed task keeps its pending row, so a later sync sends it again.
                            // The count still advances so that the phase can end.
                            doneCount[0]++;
                            syncDialog.setProgress((int) ((doneCount[0] * 1.0 / totalCustomFields) * 100));
                            if (doneCount[0] >= totalCount[0]) {
                                uploadPendingCustomFields(activity, isForceUpdate, statusCode);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With no pending tasks the dialog is not shown, and the sync ends here without
            // entering the custom-field phase.
            finishSync(activity, isForceUpdate, statusCode);
        }
    }

    /**
     * Marks every field of a synced task, and each child field of conditional dropdowns and
     * checkboxes, as neither editable nor needing update, so buildCustomFieldsJson will not select
     * them again for an unfinished task. A task without fields is not rewritten.
     */
    private static void resetSyncFlags(Activity activity, Task task) {
        if (task.hasFields()) {
            for (CustomField customField : task.getFields().getItems()) {
                customField.setEditable(false);
                customField.setNeedsUpdate(false);
                if (customField.getDataType().equals("Conditional-Dropdown") || customField.getDataType().equals("Conditional-Checkbox")) {
                    if (Utils.isNotEmpty(customField.getChildItems())) {
                        for (int j = 0; j < customField.getChildItems().size(); j++) {
                            for (CustomField customFieldLocal : customField.getChildItems().get(j).getCustomFields()) {
                                customFieldLocal.setNeedsUpdate(false);
                                customFieldLocal.setEditable(false);
                            }
                        }
                    }
                }
            }
            updateTaskRecord(activity, task);
        }
    }

    /**
     * Collects the task's non-media field values for the custom_field entry. Audio, image and
     * document fields are left out; media changes are sent from stored RealmCustomFields records
     * in uploadPendingCustomFields. A field is included when it is shown in the app and is either
     * still editable or, on a finished task, marked as updated.
     */
    private static JSONArray buildCustomFieldsJson(Task task) {

        JSONArray customFieldArray = new JSONArray();
        try {

            if (task.hasFields()) {
                JSONObject jsonObject;

                ArrayList<CustomField> customFields = task.getFields().getItems();
                for (CustomField customField : customFields) {
                    Log.logInfo("need Sync", customField.isEditable() + "");
                    if (Utils.equalsAny(customField.getDataType(), "Audio", "Image", "Document", "DocumentWithExpiry"))
                        continue;
                    else {
                        if (customField.isAppVisible() && (customField.isEditable() || (task.isFinished() && customField.isUpdated()))) {
                            // The label sent is chosen by valueOrFallback from the subtitle, with
                            // the plain label as the fallback.
                            String title = Utils.valueOrFallback(customField.getSubtitle(), customField.getLabel());
                            // Nested valueOrFallback calls pick the value in this order: the
                            // edited value, then the stored fleet data, then the original data
                            // string.
                            String customFieldData = Utils.valueOrFallback(customField.getUpdatedValue(), Utils.valueOrFallback(customField.getFleetDataString(), customField.getDataString()));
                            jsonObject = new JSONObject();
                            jsonObject.put("custom_field_label", title);
                            jsonObject.put("data", customFieldData);
                            // The field's placeholder is what is sent as the timestamp.
                            jsonObject.put("timestamp", customField.getPlaceholder());
                            // Writing the sent value back as fleet data keeps it in the task JSON
                            // that resetSyncFlags saves after a successful reply.
                            customField.setFleetData(customFieldData);
                            customFieldArray.put(jsonObject);
                        }
                        if (customField.getDataType().equals("Conditional-Dropdown") || customField.getDataType().equals("Conditional-Checkbox")) {
                            // Children are visited only when the parent holds fleet data, checked
                            // after the parent may have been given fleet data just above. Children
                            // pass the same media, visibility and edit tests as parents.
                            if (Utils.isNotBlank(customField.getFleetDataString())) {
                                for (int i = 0; i < customField.getChildItems().size(); i++) {
                                    List<CustomField> customFields1 = customField.getChildItems().get(i).getCustomFields();
                                    for (CustomField customField1 : customFields1) {
                                        if (Utils.equalsAny(customField1.getDataType(), "Audio", "Image", "Document", "DocumentWithExpiry"))
                                            continue;
                                        else {
                                            if (customField1.isAppVisible() && (customField1.isEditable() || (task.isFinished() && customField1.isUpdated()))) {
                                                jsonObject = new JSONObject();
                                                String title = Utils.valueOrFallback(customField1.getSubtitle(), customField1.getLabel());
                                                String customFieldData = Utils.valueOrFallback(customField1.getUpdatedValue(), Utils.valueOrFallback(customField1.getFleetDataString(), customField1.getDataString()));
                                                jsonObject.put("data", customFieldData);
                                                jsonObject.put("custom_field_label", title);
                                                // Child entries add the child's help text as
                                                // child_label and its own label as item_label, and
                                                // carry no timestamp.
                                                jsonObject.put("child_label", customField1.getHelpText());
                                                jsonObject.put("item_label", customField1.getLabel());
                                                customField1.setFleetData(customFieldData);
                                                // Children have needsUpdate cleared while the body
                                                // is built. resetSyncFlags clears it again for all
                                                // fields after a successful reply.
                                                customField1.setNeedsUpdate(false);
                                                customFieldArray.put(jsonObject);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                Log.logInfo("customFieldArray", customFieldArray + "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return customFieldArray;
    }

    /**
     * Turns each stored status action for the job into an entry, skipping rows whose status equals
     * NONE. A row that fails to serialize is skipped, and the remaining rows are still added.
     */
    private static JSONArray buildPendingStatusJson(Context context, String jobId) {
        JSONArray jsonArray = new JSONArray();
        Realm realm = getRealm(context);
        RealmResults<PendingActions> results = realm.where(PendingActions.class).equalTo("jobId", jobId).findAll();
        if (results != null && results.size() > 0) {
            for (PendingActions pendingActions : results) {
                try {
                    if (pendingActions.getStatus() != Constants.TaskStatus.NONE.value) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("job_status", pendingActions.getStatus());
                        jsonObject.put("latitude", pendingActions.getLatitude());
                        jsonObject.put("longitude", pendingActions.getLongitude());
                        jsonObject.put("timestamp", pendingActions.getTimestamp());
                        jsonObject.put("reason", pendingActions.getReason());
                        jsonArray.put(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

    /**
     * Orders related tasks into linked groups and flattens them, marking each task with its
     * position. With approval enabled, finished tasks are dropped first. Return tasks form one
     * group placed first. The rest are grouped by label, ignoring case, in the order each label
     * first appears. Example: labels A, b, a, B give groups [A, a] then [b, B]. The list passed in
     * is emptied in the process.
     */
    private static ArrayList<Task> linkTasks(Context context, FleetInfo fleetInfo, ArrayList<Task> recordsLinkedDataArrayList) {

        boolean isShowFinished = true;
        if (recordsLinkedDataArrayList == null || recordsLinkedDataArrayList.isEmpty()) {
            return recordsLinkedDataArrayList;
        }
        if (fleetInfo != null && fleetInfo.isApprovalEnabled()) {
            isShowFinished = false;
        } else {
            isShowFinished = true;
        }
        if (!isShowFinished) {
            ArrayList<Task> finishedTask = new ArrayList<>();

            for (Task task : recordsLinkedDataArrayList) {
                if (task.isFinished()) {
                    finishedTask.add(task);
                }
            }
            if (!finishedTask.isEmpty()) {
                // removeAll matches through Task.equals and changes the caller's list in place.
                recordsLinkedDataArrayList.removeAll(finishedTask);
            }
        }

        ArrayList<ArrayList<Task>> linkedTasks = new ArrayList<>();
        ArrayList<Task> returnTasks = new ArrayList<>();
        ArrayList<Task> tasks = new ArrayList<>();

        for (Task record : recordsLinkedDataArrayList) {
            if (record.isReturnTaskFlag()) {
                returnTasks.add(record);
            }
        }

        if (!returnTasks.isEmpty() && Utils.isNotEmpty(returnTasks)) {
            for (Task keep : returnTasks) {
                for (int i = 0; i < recordsLinkedDataArrayList.size(); i++) {
                    // Removal goes by job number and takes out only the first match, so each
                    // return task removes one entry.
                    if (keep.getJobNumber().equals(recordsLinkedDataArrayList.get(i).getJobNumber())) {

                        recordsLinkedDataArrayList.remove(i); // remove the first match only
                        break;
                    }
                }
            }
        }

        // Each pass takes the first remaining task's label as the group key. That task matches its
        // own label, so at least one entry is removed every pass and the loop ends.
        while (!recordsLinkedDataArrayList.isEmpty()) {
            String label = recordsLinkedDataArrayList.get(0).getLabel();
            ArrayList<Task> linkedTaskLocal = new ArrayList<>();
            for (Task record : recordsLinkedDataArrayList) {
                if (record.getLabel().equalsIgnoreCase(label)) {
                    linkedTaskLocal.add(record);
                }
            }

            if (!linkedTaskLocal.isEmpty()) {
                linkedTasks.add(linkedTaskLocal);
                if (!linkedTaskLocal.isEmpty()) {
                    for (Task keep : linkedTaskLocal) {
                        for (int i = 0; i < recordsLinkedDataArrayList.size(); i++) {
                            if (keep.getJobNumber().equals(recordsLinkedDataArrayList.get(i).getJobNumber())) {

                                recordsLinkedDataArrayList.remove(i); // remove the first match only
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Sorting only reorders tasks inside each label group. The return group is added
        // afterwards and keeps its stored order.
        if (fleetInfo != null && fleetInfo.isRatingEnabled()) {
            for (int i = 0; i < linkedTasks.size(); i++) {
                ArrayList<Task> list = sortTasks(context, linkedTasks.get(i));
                linkedTasks.set(i, list);
            }
        }

        if (!returnTasks.isEmpty())
            linkedTasks.add(0, returnTasks);
        // Example: a group of three is marked FIRST_TASK, NONE, LAST_TASK, and a group of one is
        // marked ONLY_TASK. The groups are joined into one list, so these marks are what separate
        // one group from the next.
        for (List<Task> tasks1 : linkedTasks) {
            for (int i = 0; i < tasks1.size(); i++) {
                Task task = tasks1.get(i);
                if (tasks1.size() == 1) {
                    task.setAccessLevel(Constants.TASK_LINKING_STATUS.ONLY_TASK.status); // Only Task
                } else if (i == 0) {
                    task.setAccessLevel(Constants.TASK_LINKING_STATUS.FIRST_TASK.status); // First Task
                } else if (i == tasks1.size() - 1) {
                    task.setAccessLevel(Constants.TASK_LINKING_STATUS.LAST_TASK.status); // Last Task
                } else {
                    task.setAccessLevel(Constants.TASK_LINKING_STATUS.NONE.status); // Middle Task
                }
                tasks.add(task);
            }
        }

        return tasks;
    }

    /**
     * Puts non-delivery tasks first, sorted by display date, then delivery tasks sorted the same
     * way. The date pattern comes from Dependencies.getCurrentDateTime and is parsed with English
     * month and day names.
     */
    private static ArrayList<Task> sortTasks(Context context, List<Task> linkedTasksLocal) {
        ArrayList<Task> localList = new ArrayList<>();
        ArrayList<Task> localListDelivery = new ArrayList<>();
        ArrayList<Task> localListSorted = new ArrayList<>();
        for (Task task : linkedTasksLocal) {
            if (task.getTaskType() == Constants.TaskType.DELIVERY) {
                localListDelivery.add(task);
            } else {
                localList.add(task);
            }
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Dependencies.getCurrentDateTime(context), Locale.ENGLISH);
        if (!localList.isEmpty()) {
            Collections.sort(localList, (lhs, rhs) -> compareTaskDates(simpleDateFormat, context, lhs, rhs));
            localListSorted.addAll(localList);
        }

        if (!localListDelivery.isEmpty()) {
            Collections.sort(localListDelivery, (lhs, rhs) -> compareDeliveryDates(simpleDateFormat, context, lhs, rhs));
            localListSorted.addAll(localListDelivery);
        }
        return localListSorted;
    }

    private static int compareTaskDates(SimpleDateFormat simpleDateFormat, Context context, Task lhs, Task rhs) {
        int result = 0;
        try {
            // A date that cannot be parsed sorts after every date that can.
            Date lhsDate = simpleDateFormat.parse(lhs.getDisplayDate(context));
            Date rhsDate = simpleDateFormat.parse(rhs.getDisplayDate(context));
            result = lhsDate.compareTo(rhsDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Example: an unparseable lhs against a parseable rhs gives Boolean.compare(true,
            // false), which is 1. When both are unparseable the result is 0, so their relative
            // order is kept by the stable sort.
            result = Boolean.compare(simpleDateFormat.parse(lhs.getDisplayDate(context), new ParsePosition(0)) == null,
                    simpleDateFormat.parse(rhs.getDisplayDate(context), new ParsePosition(0)) == null);
        }
        return result;
    }

    /**
     * Same rule as compareTaskDates, applied to the delivery list: earlier display dates first,
     * unparseable ones last.
     */
    private static int compareDeliveryDates(SimpleDateFormat simpleDateFormat, Context context, Task lhs, Task rhs) {
        int result = 0;
        try {
            Date lhsDate = simpleDateFormat.parse(lhs.getDisplayDate(context));
            Date rhsDate = simpleDateFormat.parse(rhs.getDisplayDate(context));
            result = lhsDate.compareTo(rhsDate);
        } catch (ParseException e) {
            e.printStackTrace();
            result = Boolean.compare(simpleDateFormat.parse(lhs.getDisplayDate(context), new ParsePosition(0)) == null,
                    simpleDateFormat.parse(rhs.getDisplayDate(context), new ParsePosition(0)) == null);
        }
        return result;
    }

    /**
     * Counts every stored custom-field record plus each pending task row. The sum becomes
     * totalCustomFields, the progress total for both phases.
     */
    private static int countPendingItems(Activity activity) {

        Realm mRealm = RealmOperations.getRealm(activity);
        RealmResults<RealmCustomFields> realmResultsCustomFields = mRealm.where(RealmCustomFields.class).findAll();
        int customFieldsCount = 0;
        int tasksCount = 0;
        if (realmResultsCustomFields != null) {
            customFieldsCount = realmResultsCustomFields.size();
        }
        if (getPendingTasks(activity) != null) {
            tasksCount = getPendingTasks(activity).size();
        }
        return customFieldsCount + tasksCount;
    }

    /**
     * Runs on the UI thread. Any earlier dialog is dismissed first, so syncDialog refers only to
     * the one on screen.
     */
    private static void showSyncDialog(final String message, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (syncDialog != null)
                    syncDialog.dismissDialog();
                syncDialog = new DataSyncingDialog.Builder(activity).setMessage(message).setTitleRes(R.string.ok_text)
                        .setListener(new DataSyncingDialogListener())
                        .build();
                syncDialog.show();
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The dialog closes 300 ms later.
     */
    private static void dismissSyncDialogDelayed() {
        if (syncDialog != null)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncDialog.dismissDialog();
                }
            }, 300);
    }

    /**
     * Ends a sync and informs the activity that started it. HomeActivity recomputes pendingSync: a
     * logout status code logs out only when nothing is pending, and any other code sends the
     * refresh broadcast. TaxiActivity and TaskDetailsActivity are told on their UI thread,
     * together with the current pending state. Any other activity only has the dialog dismissed.
     * statusCode must not be null on the HomeActivity path.
     */
    static void finishSync(final Activity activity, boolean isForceUpdate, String statusCode) {
        dismissSyncDialogDelayed();
        if (activity instanceof HomeActivity) {
            pendingSync = hasPendingTasks(activity);
            if (statusCode.equalsIgnoreCase("logout")) {
                if (!pendingSync)
                    logoutFleet(activity);
            } else {
                AppManager.getInstance().sendRefreshBroadcast(activity, "home_refresh_realm_sync");
            }

        } else if (activity instanceof TaxiActivity) {
            TaxiActivity taxiActivity = (TaxiActivity) activity;
            taxiActivity.runOnUiThread(() -> {
                notifyTaxiSync(taxiActivity, isForceUpdate, statusCode, activity);
            });
        } else if (activity instanceof TaskDetailsActivity) {
            TaskDetailsActivity taskDetailsActivity = (TaskDetailsActivity) activity;
            taskDetailsActivity.runOnUiThread(() -> {
                notifyTaskDetailsSync(taskDetailsActivity, isForceUpdate, statusCode, activity);
            });
        }

    }

    private static void notifyTaxiSync(TaxiActivity taxiActivity, boolean isForceUpdate, String statusCode, Activity activity) {

        // The pending state is read again here, on the UI thread, when the activity is told.
        taxiActivity.requestStatusChange(isForceUpdate, statusCode, RealmOperations.hasPendingTasks(activity));
    }

    private static void notifyTaskDetailsSync(TaskDetailsActivity taskDetailsActivity, boolean isForceUpdate, String statusCode, Activity activity) {
        taskDetailsActivity.onSyncFinished(isForceUpdate, statusCode, hasPendingTasks(activity));
    }

    /**
     * Sends the logout request with the access token and clears the app session only when the
     * request succeeds. On an error the session is left as it is.
     */
    private static void logoutFleet(Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                AppManager.getInstance().logout(activity, false);
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    /**
     * Sends only note history entries made offline: type text_added, text_updated or text_deleted,
     * with an id containing "offline". Added notes send a null id. Updates and deletes send the id
     * with "offline" removed, so "offline42" becomes "42".
     */
    private static JSONArray buildTextHistoryJson(Task task) {
        JSONArray textArray = new JSONArray();

        try {
            if (task.hasNotes()) {
                ArrayList<TaskHistory> list = task.getTaskHistory();
                for (int i = 0; i < list.size(); i++) {
                    TaskHistory taskHistory = list.get(i);
                    if ((taskHistory.getType().equals("text_added") || taskHistory.getType().equals("text_updated") || taskHistory.getType().equals("text_deleted"))
                            && taskHistory.getId().contains("offline")) {
                        String id = taskHistory.getType().equals("text_added") ? null : taskHistory.getId().replaceAll("offline", "");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("latitude", taskHistory.getLatitude());
                        jsonObject.put("longitude", taskHistory.getLongitude());
                        // History timestamps go through DateUtils.formatTimestamp, the same
                        // formatter used for pending status actions.
                        jsonObject.put("timestamp", DateUtils.getInstance().formatTimestamp(taskHistory.getTimestamp()));
                        jsonObject.put("data", taskHistory.getData());
                        jsonObject.put("type", taskHistory.getType());
                        jsonObject.put("id", id);
                        textArray.put(jsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return textArray;
    }

    /**
     * Same selection and id rule as buildTextHistoryJson, applied to barcode_added,
     * barcode_updated and barcode_deleted entries.
     */
    private static JSONArray buildBarcodeHistoryJson(Task task) {
        JSONArray barcodeArray = new JSONArray();
        try {
            if (task.hasNotes()) {
                ArrayList<TaskHistory> list = task.getTaskHistory();
                for (int i = 0; i < list.size(); i++) {
                    TaskHistory taskHistory = list.get(i);
                    if ((taskHistory.getType().equals("barcode_added") || taskHistory.getType().equals("barcode_updated") || taskHistory.getType().equals("barcode_deleted"))
                            && taskHistory.getId().contains("offline")) {
                        String id = taskHistory.getType().equals("barcode_added") ? null : taskHistory.getId().replaceAll("offline", "");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("latitude", taskHistory.getLatitude());
                        jsonObject.put("longitude", taskHistory.getLongitude());
                        jsonObject.put("timestamp", DateUtils.getInstance().formatTimestamp(taskHistory.getTimestamp()));
                        jsonObject.put("data", taskHistory.getData());
                        jsonObject.put("type", taskHistory.getType());
                        jsonObject.put("id", id);
                        barcodeArray.put(jsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return barcodeArray;
    }

    /**
     * For each visible Table field, sends the stored cells that match the job number and the
     * field's label. The cells come from updateSubTask, not from the task JSON.
     */
    private static JSONArray buildTableSubTasksJson(Context activity, Task task) {
        JSONArray tableArray = new JSONArray();
        try {
            if (task.hasFields()) {
                ArrayList<CustomField> customFields = task.getFields().getItems();
                for (CustomField customField : customFields) {
                    if (customField.isAppVisible() && customField.getDataType().equalsIgnoreCase("Table")) {
                        Realm realm = getRealm(activity);
                        RealmResults<RealmSubTasks> results = realm.where(RealmSubTasks.class)
                                .equalTo("jobId", task.getJobNumber())
                                .equalTo("label", customField.getLabel()).findAll();

                        if (results != null) {
                            for (RealmSubTasks subTasks : results) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("row", subTasks.getRow());
                                jsonObject.put("col", subTasks.getCol());
                                jsonObject.put("custom_field_label", subTasks.getLabel());
                                jsonObject.put("data", subTasks.getData());
                                jsonObject.put("timestamp", subTasks.getTimestamp());
                                // A cell stored with an empty column gets flag 1 in its entry.
                                if (subTasks.getCol().equalsIgnoreCase(""))
                                    jsonObject.put("flag", 1);
                                tableArray.put(jsonObject);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableArray;
    }

    /* removes uploaded custom fields from realm and reports the upload progress */
    private static class UpdateRealm {
        final Activity activity;
        /**
         * Shared with the resolver of the custom-field phase. It counts every record handled,
         * whether or not a row was found and deleted.
         */
        final int[] doneCount;
        /**
         * Number of items already counted before this phase, which is the pending task count:
         * totalCustomFields minus this phase's record count.
         */
        final int offset;
        /**
         * Number of records in this phase; reaching it ends the sync.
         */
        final int[] totalCount;
        final boolean isForceUpdate;
        final String statusCode;


        /**
         * Removes one uploaded record and advances progress. The count goes up inside the async
         * transaction before any lookup, so a null or blank id, or an id with no matching row,
         * still counts toward the end. Completion is checked in both the success and error
         * callbacks, so the phase ends when the last call finishes either way.
         */
        void deleteByInsertId(final String insertId) {
            try {
                // The transaction runs on a Realm background thread. Its success and error
                // callbacks are delivered on the calling thread, which therefore needs a Looper.
                getRealm(activity).executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(final Realm realm) {
                        doneCount[0]++;
                        if (Utils.isNotBlank(insertId)) {
                            // Either column may hold the id given, so the query matches insertId
                            // or serverInsertId.
                            RealmObject data1 = realm.where(RealmCustomFields.class).equalTo("insertId", insertId).or().equalTo("serverInsertId", insertId).findFirst();
                            if (data1 != null) {
                                data1.deleteFromRealm();
                                Log.logDebug(TAG, "Delete 1 Realm :: Exit :: " + insertId);
                            } else {
                                Log.logDebug(TAG, "Not Found 1 Realm :: Exit :: " + insertId);
                                // Example: an id given as "17.0" that matches nothing is tried
                                // again as "17".
                                if (insertId.endsWith(".0")) {
                                    String noPointInsert = insertId.substring(0, insertId.length() - 2);
                                    RealmObject data2 = realm.where(RealmCustomFields.class).equalTo("insertId", noPointInsert).or().equalTo("serverInsertId", noPointInsert).findFirst();
                                    if (data2 != null) {
                                        data2.deleteFromRealm();
                                        Log.logDebug(TAG, "Delete 2 Realm :: Exit :: " + noPointInsert);
                                    } else {
                                        Log.logDebug(TAG, "Not Found 2 Realm :: Exit :: " + noPointInsert);
                                    }
                                }
                            }
                        }
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        Log.logDebug(TAG, "Realm Success");
                        // Example: 3 tasks and 5 records give a total of 8 and an offset of 3.
                        // After 2 deletions progress is (3+2)/8, shown as 62 percent.
                        int offsetPassed = offset + doneCount[0];
                        syncDialog.setProgress((int) ((offsetPassed * 1.0 / totalCustomFields) * 100));
                        if (doneCount[0] >= totalCount[0]) {
                            finishSync(activity, isForceUpdate, statusCode);
                        }
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        Log.logDebug(TAG, "Realm Error :: " + error.getMessage());
                        int offsetPassed = offset + doneCount[0];
                        syncDialog.setProgress((int) ((offsetPassed * 1.0 / totalCustomFields) * 100));
                        if (doneCount[0] >= totalCount[0]) {
                            finishSync(activity, isForceUpdate, statusCode);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UpdateRealm(Activity activity, int[] doneCount, int offset, int[] totalCount, boolean isForceUpdate, String statusCode) {
            this.activity = activity;
            this.doneCount = doneCount;
            this.offset = offset;
            this.totalCount = totalCount;
            this.isForceUpdate = isForceUpdate;
            this.statusCode = statusCode;
        }
    }

    /**
     * Second phase: sends each stored custom-field record, with the endpoint chosen by its type,
     * and removes it through UpdateRealm as replies arrive. All requests share one resolver, so a
     * reply is matched back to its record only by the id the server returns, not by which request
     * it answers.
     */
    private static void uploadPendingCustomFields(final Activity activity, final boolean isForceUpdate, final String statusCode) {
        Realm mRealm = getRealm(activity);
        RealmResults<RealmCustomFields> results = mRealm.where(RealmCustomFields.class).findAll();
        if (results != null && results.size() > 0) {

            final int[] totalCount = {results.size()};
            final int[] doneCount = {0};
            Log.logInfo(TAG, "Total Custom Fields :: " + totalCount[0]);
            // Example: with totalCustomFields 8 and 5 records, the offset is 3, the number already
            // counted in the task phase.
            final UpdateRealm updateRealm = new UpdateRealm(activity, doneCount, totalCustomFields - totalCount[0], totalCount, isForceUpdate, statusCode);

            ResponseResolver<CommonResponse> resolver = new ResponseResolver<CommonResponse>(activity) {
                @Override
                public void onSuccess(CommonResponse response) {
                    try {
                        // The id is taken from app_id first, then from the data when it is a plain
                        // string, and last from the tag of the parsed data.
                        String insertId = response.getAppId();
                        if (Utils.isEmptyOrNull(insertId)) {
                            if (response.getData() instanceof String) {
                                insertId = response.getDataAsString();
                            } else {
                                UniversalPojo pojo = response.parseData(UniversalPojo.class);
                                insertId = pojo.getTag();
                            }
                        }
                        Log.logDebug(TAG, "Api Success Insert ID :: " + insertId);
                        updateRealm.deleteByInsertId(insertId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that cannot be read still counts; its record stays for the next
                        // sync.
                        updateRealm.deleteByInsertId(null);
                    }
                }

                @Override
                public void onError(APIError error) {
                    try {
                        UniversalPojo universalPojo = error.parseData(UniversalPojo.class);
                        // On an error the id is read from the error's formatted message, and that
                        // record is removed just as on success.
                        String insertId = error.getFormattedMessage();
                        Log.logDebug(TAG, "Api Failure Insert ID :: " + insertId);
                        updateRealm.deleteByInsertId(insertId);
                        // The error text is shown only when the parsed error data reports itself
                        // as active.
                        if (universalPojo != null && activity != null) {
                            if (universalPojo.isActive()) {
                                Utils.showMessage(activity, error.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateRealm.deleteByInsertId(null);
                    }
                }
            };

            for (RealmCustomFields realmCustomFields : results) {

                final String value = realmCustomFields.getValue();
                final String jobId = realmCustomFields.getJobId();
                final String customLabel = Utils.valueOrFallback(realmCustomFields.getSubtitle(), realmCustomFields.getLabel());
                final String type = realmCustomFields.getType();
                final String caption = realmCustomFields.getCaptions();
                final String childLabel = realmCustomFields.getChildLabel();
                final String itemLabel = realmCustomFields.getLabel();
                Log.logDebug(TAG, type + " Api Inserted ID :: " + realmCustomFields.getId());
                // A one-slot array lets the upload listeners assign the params they build.
                final MultipartParams[] multipartParams = new MultipartParams[1];
                switch (type) {

                    // Audio is first uploaded as a file to the task_audios folder, and the
                    // returned URL is then sent as custom_url. If the file upload fails, the
                    // record is removed and counted without any API call.
                    case "audio_added":
                        AWSUploadListener awsUploadStatusListener = new AWSUploadListener() {
                            @Override
                            public void onSuccess(String url) {
                                multipartParams[0] = new MultipartParams.Builder()
                                        .add("access_token", Dependencies.getAccessToken(activity))
                                        .add("job_id", jobId)
                                        .add("custom_field_label", customLabel)
                                        .add("custom_url", url)
                                        .add("type", type)
                                        .add("app_id", realmCustomFields.getId())
                                        .add("child_label", childLabel)
                                        .add("item_label", itemLabel)
                                        .build();
                                RestClient.getApiInterface(activity).updateCustomFields(multipartParams[0].getParams()).enqueue(resolver);
                            }

                            @Override
                            public void onError(String error) {
                                Log.logDebug(TAG, "On Upload Error ::" + error);
                                updateRealm.deleteByInsertId(realmCustomFields.getId());
                            }
                        };
                        AppManager.getInstance().uploadFile(activity, value, "task_audios", awsUploadStatusListener);
                        break;

                    // Removing an already uploaded image needs only the server id and the current
                    // location; no file is sent.
                    case "image_deleted":
                        CommonParams commonParams = new CommonParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(activity))
                                .add("type", "image_deleted")
                                .add("job_id", jobId)
                                .add("id", realmCustomFields.getServerId())
                                .add("lat", LocationUtils.getLatitude(activity))
                                .add("lng", LocationUtils.getLongitude(activity))
                                .build();
                        RestClient.getApiInterface(activity).deleteTaskDetail(commonParams.getParams()).enqueue(resolver);
                        break;
                    // A delete sends the stored value as data and the record type as status.
                    case "delete":
                        multipartParams[0] = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(activity))
                                .add("custom_field_label", customLabel)
                                .add("data", value)
                                .add("job_id", jobId)
                                .add("status", type)
                                .add("app_id", realmCustomFields.getId())
                                .add("lat", LocationUtils.getLatitude(activity))
                                .add("lng", LocationUtils.getLongitude(activity))
                                .add("child_label", childLabel)
                                .add("item_label", itemLabel)
                                .build();
                        RestClient.getApiInterface(activity).updateCustomFields(multipartParams[0].getParams()).enqueue(resolver);
                        break;

                    // Task images and signatures are uploaded to the acknowledgement_images folder
                    // and then added with the caption as extra_fields.
                    case "image_added":
                    case "signature_image_added":
                        AWSUploadListener awsUploadListener2 = new AWSUploadListener() {
                            @Override
                            public void onSuccess(String url) {
                                multipartParams[0] = new MultipartParams.Builder()
                                        .add("access_token", Dependencies.getAccessToken(activity))
                                        .add("type", type)
                                        .add("job_id", jobId)
                                        .add("extra_fields", caption)
                                        .add("image", url)
                                        .add("app_id", realmCustomFields.getId())
                                        .add("lat", LocationUtils.getLatitude(activity))
                                        .add("lng", LocationUtils.getLongitude(activity))
                                        .build();
                                RestClient.getApiInterface(activity).addTaskDetails(multipartParams[0].getParams()).enqueue(resolver);
                            }

                            @Override
                            public void onError(String error) {
                                Log.logDebug(TAG, "On Upload Error ::" + error);
                                updateRealm.deleteByInsertId(realmCustomFields.getId());
                            }
                        };
                        AppManager.getInstance().uploadFile(activity, value, "acknowledgement_images", awsUploadListener2);
                        break;
                    // An updated signature replaces the server entry named by the record's server
                    // id. On upload failure the record is therefore removed by that server id
                    // rather than by its local id.
                    case "signature_image_updated":
                        AWSUploadListener awsUploadListener3 = new AWSUploadListener() {
                            @Override
                            public void onSuccess(String url) {
                                multipartParams[0] = new MultipartParams.Builder()
                                        .add("access_token", Dependencies.getAccessToken(activity))
                                        .add("type", type)
                                        .add("text", "")
                                        .add("job_id", jobId)
                                        .add("id", realmCustomFields.getServerId())
                                        .add("image", url)
                                        .add("lat", LocationUtils.getLatitude(activity))
                                        .add("lng", LocationUtils.getLongitude(activity))
                                        .build();
                                RestClient.getApiInterface(activity).updateTaskDetail(multipartParams[0].getParams()).enqueue(resolver);
                            }

                            @Override
                            public void onError(String error) {
                                Log.logDebug(TAG, "On Upload Error ::" + error);
                                updateRealm.deleteByInsertId(realmCustomFields.getServerId());
                            }
                        };
                        AppManager.getInstance().uploadFile(activity, value, "acknowledgement_images", awsUploadListener3);
                        break;

                    // Images are uploaded to task_images and documents to task_docs. Documents
                    // also send is_doc 1; otherwise the two requests carry the same fields.
                    case "custom_field_image_added":
                    case "custom_field_doc_added":
                        AWSUploadListener awsUploadStatusListener3 = new AWSUploadListener() {
                            @Override
                            public void onSuccess(String url) {
                                if (type.equals("custom_field_doc_added")) {
                                    multipartParams[0] = new MultipartParams.Builder()
                                            .add("access_token", Dependencies.getAccessToken(activity))
                                            .add("custom_field_label", customLabel)
                                            .add("job_id", jobId)
                                            .add("is_doc", 1)
                                            .add("captions", caption)
                                            .add("app_id", realmCustomFields.getId())
                                            .add("lat", LocationUtils.getLatitude(activity))
                                            .add("lng", LocationUtils.getLongitude(activity))
                                            .add("custom_url", url)
                                            .add("child_label", childLabel)
                                            .add("item_label", itemLabel)
                                            .build();
                                } else {
                                    multipartParams[0] = new MultipartParams.Builder()
                                            .add("access_token", Dependencies.getAccessToken(activity))
                                            .add("custom_field_label", customLabel)
                                            .add("job_id", jobId)
                                            .add("captions", caption)
                                            .add("app_id", realmCustomFields.getId())
                                            .add("lat", LocationUtils.getLatitude(activity))
                                            .add("lng", LocationUtils.getLongitude(activity))
                                            .add("custom_url", url)
                                            .add("child_label", childLabel)
                                            .add("item_label", itemLabel)
                                            .build();
                                }

                                RestClient.getApiInterface(activity).updateCustomFields(multipartParams[0].getParams()).enqueue(resolver);
                            }

                            @Override
                            public void onError(String error) {
                                Log.logDebug(TAG, "On Upload Error ::" + error);
                                updateRealm.deleteByInsertId(realmCustomFields.getId());
                            }
                        };
                        AppManager.getInstance().uploadFile(activity, value, type.equals("custom_field_doc_added") ? "task_docs" : "task_images", awsUploadStatusListener3);
                        break;
                    // Any other type attaches the file at the stored path directly to the request
                    // instead of uploading it first.
                    default:
                        multipartParams[0] = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(activity))
                                .add("custom_field_label", customLabel)
                                .add("job_id", jobId)
                                .addFile("custom_image", new File(value))
                                .add("captions", caption)
                                .add("app_id", realmCustomFields.getId())
                                .add("lat", LocationUtils.getLatitude(activity))
                                .add("lng", LocationUtils.getLongitude(activity))
                                .add("child_label", childLabel)
                                .add("item_label", itemLabel)
                                .build();
                        RestClient.getApiInterface(activity).updateCustomFields(multipartParams[0].getParams()).enqueue(resolver);
                        break;
                }

            }
        } else {
            // With no records left, the dialog jumps to full and the sync ends.
            syncDialog.setProgress(100);
            finishSync(activity, isForceUpdate, statusCode);
        }
    }
}
