/*
 * Holds one job notification whose fields mostly arrive as text and are parsed by its getters into
 * numbers, a task type and formatted times. It can be kept in three ways. saveToPrefs,
 * loadFromPrefs and clearStoredNotification keep a single notification in Prefs. The Parcel
 * constructor and writeToParcel carry it between components. save inserts it into the database.
 * The Prefs path stores only a subset of fields, so tasks, title, label, notes and similar fields
 * do not survive a Prefs round trip. Display helpers choose the start or end time and address from
 * the parsed task type.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import obvalin.activities.HomeActivity;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.database.NotificationOperations;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

public final class AppNotification implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel. createFromParcel delegates to the
     * Parcel constructor, which must read in the order writeToParcel writes.
     */
    public static final Creator<AppNotification> CREATOR = new Creator<AppNotification>() {
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification(in);
        }

        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };
    private static final String TAG = AppNotification.class.getSimpleName();
    private String startTime;
    private String flag;
    /**
     * Kept as raw text; getTaskType parses it on every call instead of caching a TaskType.
     */
    private String jobType;
    /**
     * jobId, startAddress and endAddress have initializers that run before every constructor body,
     * including the Parcel one, which then overwrites them.
     */
    private int jobId = 0;
    private String startAddress = "";
    private String acceptButton;
    private String endTime;
    private String endAddress = "";
    private String message;
    private String customerName;
    private String pickName;
    private String isAvailable;
    private String arrivedTimeStamp;
    private String createdTimeStamp;
    private String additionalFields;
    private List<NewTask> tasks = null;
    private String statusCode;
    private int taskCount;
    private String extraData;
    private String notes;
    private int[] taskIds;
    private int version;
    /**
     * Text form of the answer window; getValidityTimer turns it into a number and saveToPrefs
     * stores that number as a long.
     */
    private String validityTimer;
    /**
     * isEnabled and isVisible travel only through the Parcel; Prefs does not store them.
     */
    private boolean isEnabled;

    private boolean isVisible;


    /**
     * Fetched whenever an object is built, by either constructor, so formatDate and formatTime
     * also work on objects rebuilt from a Parcel.
     */
    private DateUtils dateUtils = DateUtils.getInstance();

    /**
     * Stored as text under the Prefs key "vertical" with "0" as the default; isVertical is true
     * only for "1".
     */
    private String vertical;
    private String title;
    private String label;
    private int actionType;
    private boolean autoAccept;


    public AppNotification() {
    }

    /**
     * Overwrites each Prefs key that saveToPrefs writes with an empty or zero value and sets the
     * availability flag to false, so isNotificationAvailable returns false afterwards. A null
     * context does nothing.
     */
    public static void clearStoredNotification(final Context context) {
        if (context == null) {
            return;
        }

        Prefs.with(context).putBoolean("obvalin_notification_available", false);
        Prefs.with(context).putString("obvalin_notification_additional_fields", "");
        // Reset to TaskType.NONE's value rather than 0, the same default loadFromPrefs uses when
        // the key is missing.
        Prefs.with(context).putInt("obvalin_notification_job_type", Constants.TaskType.NONE.value);
        Prefs.with(context).putString("obvalin_notification_start_time", "");
        Prefs.with(context).putInt("obvalin_notification_flag", 0);
        Prefs.with(context).putInt("obvalin_notification_job_id", 0);
        Prefs.with(context).putString("obvalin_notification_start_address", "");
        Prefs.with(context).putInt("obvalin_notification_accept_button", 0);
        Prefs.with(context).putString("obvalin_notification_end_time", "");
        Prefs.with(context).putString("obvalin_notification_end_address", "");
        Prefs.with(context).putString("obvalin_notification_message", "");
        Prefs.with(context).putString("obvalin_customer_name", "");
        Prefs.with(context).putString("obvalin_pick_name", "");
        Prefs.with(context).putString("obvalin_notification_created_time_stamp", "");
        Prefs.with(context).putLong("obvalin_notification_arrived_time_stamp", 0L);
        // Cleared to 0, while loadFromPrefs defaults to 1 when the key was never written, so a
        // cleared store and a never-used one read back with different availability.
        Prefs.with(context).putInt("obvalin_notification_is_available", 0);
        Prefs.with(context).putLong("obvalin_notification_validity_timer", 0L);
        Prefs.with(context).putString("vertical", "0");
        Prefs.with(context).putString("obvalin_notification_additional_fields", "");
    }

    /**
     * Builds a notification from the keys saveToPrefs writes and returns null only for a null
     * context. It does not check the availability flag, so with nothing stored it still returns an
     * object filled with defaults. Check isNotificationAvailable first.
     */
    public static AppNotification loadFromPrefs(final Context context) {
        if (context == null) {
            return null;
        }

        final AppNotification appNotification = new AppNotification();
        // Values stored as int or long are turned back into text with "" + to match the string
        // fields the getters parse. For example, a stored flag of 3 becomes "3", which getFlag
        // parses again.
        appNotification.jobType = "" + Prefs.with(context).getInt("obvalin_notification_job_type",
                Constants.TaskType.NONE.value);
        appNotification.startTime = Prefs.with(context).getString("obvalin_notification_start_time", "");
        appNotification.flag = "" + Prefs.with(context).getInt("obvalin_notification_flag", 0);
        appNotification.jobId = Prefs.with(context).getInt("obvalin_notification_job_id", 0);
        appNotification.startAddress = Prefs.with(context).getString("obvalin_notification_start_address", "");
        appNotification.acceptButton = "" + Prefs.with(context).getInt("obvalin_notification_accept_button", 0);
        appNotification.endTime = Prefs.with(context).getString("obvalin_notification_end_time", "");
        appNotification.endAddress = Prefs.with(context).getString("obvalin_notification_end_address", "");
        appNotification.message = Prefs.with(context).getString("obvalin_notification_message", "");
        appNotification.customerName = Prefs.with(context).getString("obvalin_customer_name", "");
        appNotification.pickName = Prefs.with(context).getString("obvalin_pick_name", "");
        appNotification.createdTimeStamp = Prefs.with(context).getString("obvalin_notification_created_time_stamp", "");
        // The arrived time is stored as a long, so a missing key comes back as "0".
        appNotification.arrivedTimeStamp = "" + Prefs.with(context).getLong("obvalin_notification_arrived_time_stamp", 0L);
        appNotification.isAvailable = "" +
                Prefs.with(context).getInt("obvalin_notification_is_available", 1);
        appNotification.validityTimer = "" +
                Prefs.with(context).getLong("obvalin_notification_validity_timer", 0L);
        appNotification.vertical = Prefs.with(context).getString("vertical", "0");
        appNotification.additionalFields = "" + Prefs.with(context).getString("obvalin_notification_additional_fields", "");
        return appNotification;
    }

    /**
     * Reads the input as yyyy-MM-dd HH:mm:ss and returns it in the pattern dd MMM. Every case of
     * the switch, default included, passes the same two patterns, so the date setting from
     * Dependencies does not change the output.
     */
    private String formatDate(final String date, final Context context) {
        Log.logDebug(TAG, "getDate: " + date);
        // Null input is turned into "" before conversion.
        final String d = Utils.nullToEmpty(date);
        final String formattedDate = Dependencies.getFormattedDate(context);

        switch (formattedDate) {
            case "mm/dd/yyyy":
            case "dd mmm yyyy":
            case "yyyy/mm/dd":
                return dateUtils.convertDateFormat(d, "yyyy-MM-dd HH:mm:ss",
                        "dd MMM");
            default: return dateUtils.convertDateFormat(d, "yyyy-MM-dd HH:mm:ss", "dd MMM");
        }
    }

    /**
     * Uses the same input pattern as formatDate, but the output pattern is the time format read
     * from Dependencies for this context.
     */
    private String formatTime(final String date, final Context context) {
        Log.logDebug(TAG, "getTime: " + date);
        return dateUtils.convertDateFormat(Utils.nullToEmpty(date),
                "yyyy-MM-dd HH:mm:ss", Dependencies.getTimeFormat(context));
    }

    /**
     * Chooses times by task type. Pickup shows the start time, delivery the end time, and
     * appointment or mobile workforce show "start - end". Any other type returns null, so callers
     * must handle null.
     */
    public String buildTitle(final Context context) {
        switch (getTaskType()) {
            case PICK_UP:
                return getFormattedStartTime(context);
            case DELIVERY:
                return getFormattedEndTime(context);
            case APPOINTMENT:
                return getFormattedStartTime(context) + " - " + getFormattedEndTime(context);
            case MOBILE_WORKFORCE:
                return getFormattedStartTime(context) + " - " + getFormattedEndTime(context);
            default:
                return null;
        }

    }

    /**
     * Turns validityTimer into a number by replacing every "-" with "0" and parsing the result as
     * an int. For example, "-30" becomes "030", which parses to 30, and "45" stays 45.
     */
    public long getValidityTimer() {

        int tempValidity = 0;

        // A null timer makes replace throw; since null is not a String, the catch then passes it
        // to Utils.parseLongSafe instead of returning 0.
        try {
            tempValidity = Integer.valueOf(validityTimer.replace("-", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            // A non-null timer that is not a valid int yields 0
            if (validityTimer instanceof String) {
                return 0;
            } else {
                final long validity = Utils.parseLongSafe(validityTimer);
                return validity;
            }
        }
        return tempValidity;
    }

    /**
     * Writes the Prefs subset that loadFromPrefs reads, converting string fields through their
     * getters. Job type is stored as TaskType's value; flag, accept button and availability are
     * stored as parsed ints; arrived time and validity are stored as longs. A null context does
     * nothing.
     */
    public void saveToPrefs(final Context context) {
        if (context == null) {
            return;
        }
        Prefs.with(context).putInt("obvalin_notification_job_type", getTaskType().value);
        Prefs.with(context).putString("obvalin_notification_start_time", startTime);
        Prefs.with(context).putInt("obvalin_notification_flag", getFlag());
        Prefs.with(context).putInt("obvalin_notification_job_id", getJobId());
        Prefs.with(context).putString("obvalin_notification_start_address", startAddress);
        Prefs.with(context).putInt("obvalin_notification_accept_button", getAcceptButton());
        Prefs.with(context).putString("obvalin_notification_end_time", endTime);
        Prefs.with(context).putString("obvalin_notification_end_address", endAddress);
        Prefs.with(context).putString("obvalin_notification_message", message);
        Prefs.with(context).putString("obvalin_customer_name", customerName);
        Prefs.with(context).putString("obvalin_pick_name", pickName);
        Prefs.with(context).putString("obvalin_notification_created_time_stamp", createdTimeStamp);
        Prefs.with(context).putLong("obvalin_notification_arrived_time_stamp", getArrivedTimeStamp());
        Prefs.with(context).putInt("obvalin_notification_is_available", getIsAvailable());
        Prefs.with(context).putLong("obvalin_notification_validity_timer", getValidityTimer());
        Prefs.with(context).putString("vertical", vertical);
        Prefs.with(context).putString("obvalin_notification_additional_fields", getAdditionalFields());
        // The availability flag is set last, after all the fields it announces have been written.
        Prefs.with(context).putBoolean("obvalin_notification_available", true);
    }

    /**
     * Gives the same result as getAdditionalFields: "" for null, otherwise the stored text.
     */
    public String getAdditionalFieldsSafe() {
        return additionalFields == null ? "" : additionalFields;
    }

    /**
     * Pickup notifications show the start address; every other type, unknown ones included, shows
     * the end address. Null becomes "".
     */
    public String getAddressText() {
        switch (getTaskType()) {
            case PICK_UP:
                return Utils.nullToEmpty(startAddress);
            default:
                return Utils.nullToEmpty(endAddress);
        }
    }

    /**
     * Follows the same type rule as getAddressText, choosing the start or end time and formatting
     * it with formatDate.
     */
    public String getDate(final Context context) {
        switch (getTaskType()) {
            case PICK_UP:
                return formatDate(startTime, context);
            default:
                return formatDate(endTime, context);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one. Adding,
     * removing or reordering a field here needs the same change there, or every later field is
     * read from the wrong place. Booleans go as single bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(jobType);
        dest.writeString(startTime);
        dest.writeString(flag);
        dest.writeInt(jobId);
        dest.writeString(startAddress);
        dest.writeString(acceptButton);
        dest.writeString(endTime);
        dest.writeString(endAddress);
        dest.writeString(message);
        dest.writeString(customerName);
        dest.writeString(pickName);
        dest.writeString(createdTimeStamp);
        dest.writeString(arrivedTimeStamp);
        dest.writeString(isAvailable);
        dest.writeString(validityTimer);
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeByte((byte) (isVisible ? 1 : 0));
        dest.writeString(additionalFields);
        dest.writeString(statusCode);
        dest.writeString(vertical);
        dest.writeTypedList(tasks);
        dest.writeInt(taskCount);
        dest.writeString(extraData);
        dest.writeString(notes);
        dest.writeIntArray(taskIds);
        dest.writeInt(version);
        dest.writeString(title);
        dest.writeString(label);
        dest.writeInt(actionType);
        dest.writeByte((byte) (autoAccept ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel writes; a byte other than 0 becomes true.
     */
    protected AppNotification(Parcel in) {
        jobType = in.readString();
        startTime = in.readString();
        flag = in.readString();
        jobId = in.readInt();
        startAddress = in.readString();
        acceptButton = in.readString();
        endTime = in.readString();
        endAddress = in.readString();
        message = in.readString();
        customerName = in.readString();
        pickName = in.readString();
        createdTimeStamp = in.readString();
        arrivedTimeStamp = in.readString();
        isAvailable = in.readString();
        validityTimer = in.readString();
        isEnabled = in.readByte() != 0;
        isVisible = in.readByte() != 0;
        additionalFields = in.readString();
        statusCode = in.readString();
        vertical = in.readString();
        // Rebuilt with NewTask.CREATOR to match writeTypedList in writeToParcel.
        tasks = in.createTypedArrayList(NewTask.CREATOR);
        taskCount = in.readInt();
        extraData = in.readString();
        notes = in.readString();
        taskIds = in.createIntArray();
        version = in.readInt();
        title = in.readString();
        label = in.readString();
        actionType = in.readInt();
        autoAccept = in.readByte() != 0;
    }

    /**
     * Reads the flag that saveToPrefs sets to true and clearStoredNotification sets to false; it
     * is false if nothing was ever saved. Unlike the other static helpers, this one has no
     * null-context check.
     */
    public static boolean isNotificationAvailable(final Context context) {
        return Prefs.with(context).getBoolean("obvalin_notification_available", false);
    }

    private String getFormattedStartTime(final Context context) {
        return formatTime(startTime, context);
    }

    public String getFormattedEndTime(final Context context) {
        return formatTime(endTime, context);
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(final String endAddress) {
        this.endAddress = endAddress;
    }

    public String getEndTime() {
        return Utils.nullToEmpty(endTime);
    }

    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    /**
     * Parses the stored text on every call; saveToPrefs stores this long value.
     */
    public long getArrivedTimeStamp() {
        return Utils.parseLongSafe(arrivedTimeStamp);
    }

    public void setArrivedTimeStamp(final String arrivedTimeStamp) {
        this.arrivedTimeStamp = arrivedTimeStamp;
    }

    public int getFlag() {
        return Utils.parseIntOrMinusOne(flag);
    }

    public void setFlag(final String flag) {
        this.flag = flag;
    }

    public int getIsAvailable() {
        return Utils.parseIntOrMinusOne(isAvailable);
    }

    public void setIsAvailable(final String isAvailable) {
        this.isAvailable = isAvailable;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(final int jobId) {
        this.jobId = jobId;
    }

    public String getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public void setCreatedTimeStamp(final String createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }

    public String getStartAddress() {
        return Utils.nullToEmpty(startAddress);
    }

    public void setStartAddress(final String startAddress) {
        this.startAddress = startAddress;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    /**
     * Parses jobType and maps the number to a TaskType. Every type-based choice here goes through
     * this method: title, address, date and the job type saved to Prefs.
     */
    public Constants.TaskType getTaskType() {
        return Constants.TaskType.getTaskByValue(Utils.parseIntOrMinusOne(jobType));
    }

    public Constants.TaskType getJobType() {
        return getTaskType();
    }

    public void setJobType(final String jobType) {
        this.jobType = jobType;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getAcceptButton() {
        return Utils.parseIntOrMinusOne(acceptButton);
    }

    public void setAcceptButton(final String acceptButton) {
        this.acceptButton = acceptButton;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Passes customerName with "No-Recipient" as the fallback to Utils.valueOrFallback, then runs
     * the result through Utils.capitalizeFirstLetters.
     */
    public String getCustomerName() {
        return Utils.capitalizeFirstLetters(Utils.valueOrFallback(customerName, "No-Recipient"));
    }

    public void setCustomerName(final String customerName) {
        this.customerName = customerName;
    }


    public boolean isVertical() {
        return vertical != null && vertical.equalsIgnoreCase("1");
    }

    public void setAdditionalFields(final String additionalFields) {
        this.additionalFields = additionalFields;
    }

    public int getStatusCode() {
        return Utils.parseIntOrMinusOne(statusCode);
    }

    public void setValidityTimer(final String validityTimer) {
        this.validityTimer = validityTimer;
    }

    public List<NewTask> getTasks() {
        return tasks;
    }

    public List<NewTask> getNewTasks() {
        return getTasks();
    }

    /** 1 when the agent is on duty. */
    public int getStatus() {
        return getIsAvailable();
    }

    public String getAddress() {
        return getAddressText();
    }

    public String getAppointmentStart() {
        return getStartTime();
    }

    public String getAppointmentEnd() {
        return getEndTime();
    }

    /** The task's time as the server sent it (UTC). */
    public String getJobTime() {
        return getStartTime();
    }

    public String getDescription() {
        return notes;
    }

    public String getData() {
        return getExtraData();
    }

    /** Seconds the agent has to answer the offer. */
    public long getTimer() {
        return getValidityTimer();
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    /** 0 acknowledge, 1 accept, 2 ok: the action of the notification's button. */
    public int getActionType() {
        return actionType;
    }

    public boolean isAutoAccept() {
        return autoAccept;
    }

    public void setTimestamp(final String timestamp) {
        setCreatedTimeStamp(timestamp);
    }

    /**
     * Ignores the context and returns the stored timestamp text unchanged.
     */
    public String getCreatedTimeStamp(final Context context) {
        return getCreatedTimeStamp();
    }

    /** Keeps that an unread notification arrived, for the home screen's notification icon. */
    public void markUnread(final Context context) {
        Prefs.with(context).putBoolean("obvalin_unread_notifications", true);
    }

    /** Refreshes the notification count shown on the home screen, when it is open. */
    public static void updateBadgeCount(final Context context) {
        // Checks only the current activity tracked by AppManager; the cast runs only after the
        // instanceof test passes.
        if (AppManager.getInstance().getCurrentActivity() instanceof HomeActivity) {
            ((HomeActivity) AppManager.getInstance().getCurrentActivity()).updateNotificationBadge();
        }
    }

    public int[] getTaskIds() {
        return taskIds;
    }


    public int getTaskCount() {
        return taskCount;
    }

    /**
     * Inserts this object into the database through NotificationOperations. This is separate from
     * the Prefs copy, so it does not change isNotificationAvailable.
     */
    public void save(final Context mContext) {
        new NotificationOperations(mContext).insertNotification(this);
    }

    /**
     * Returns "" for null, so saveToPrefs never writes null to the additional-fields key.
     */
    public String getAdditionalFields() {
        if (additionalFields == null) {
            return "";
        }
        return additionalFields;
    }
}
