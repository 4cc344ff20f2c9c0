/*
 * Holds one task's data for display and passes it between Android components. getTaskType decodes
 * taskTypeCode once and caches the result, and the type then decides whether the type-dependent
 * getters (name, address, coordinates, schedule) read the pickup or the delivery fields.
 * writeToParcel and the private Parcel constructor must handle the same values in the same order,
 * and toString renders the object with Gson. equals and hashCode rest on the same twenty name,
 * address, contact, time, coordinate and note values. Transient fields hold timer, header, linking
 * and cached type state that is carried by neither Gson nor the parcel.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.structure.ResponsiveList;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

@SuppressWarnings("UnusedDeclaration")
public final class NewTask implements Parcelable {

    private String taskId;
    private String customerName;
    private String deliveryAddress;
    private String deliveryLatitude;
    private String deliveryLongitude;
    /**
     * deliveryTime and deliveryName are public, so they can change without a setter; both take
     * part in equals and hashCode, so changing them on a task kept in a hashed collection leaves
     * it filed under its old hash.
     */
    public String deliveryTime;
    public String deliveryName;
    private String deliveryEmail;
    private String deliveryPhone;
    private String customerEmail;

    /**
     * Compared in equals as its decimal text and hashed as a Long; getCreationTimeText returns
     * that same text unformatted.
     */
    private long creationTime;
    private String note;
    private int status;
    private String pickupLatitude;
    private String pickupLongitude;
    private String pickupName;
    private String pickupAddress;
    private String pickupPhone;
    public String pickupTime;
    public String agentName;
    private boolean autoAssigned;
    private String trackingUrl;
    private int sequence;
    private long startTime;
    private int priority;
    private String taskTypeCode;
    /**
     * Transient, so Gson leaves it out and the parcel does not carry it; a parcelled copy has 0
     * here.
     */
    private transient int position;
    private int sortOrder;
    private String jobNotes;
    private String reference;
    private long lastModified;
    private String jobHash;
    private String customField1;
    private String customField2;
    private String customField3;
    private String customField4;
    private int templateId;
    private int serviceType;
    private long duration;
    private boolean enabled;
    private long endTime;
    private boolean recurring;
    private boolean tracked;
    private long startTimeMillis;
    /**
     * Held as text. setStatusCode stores an int's decimal form, and getStatusCodeValue parses it
     * back, with null read as 0. A value of 1 marks a taxi task.
     */
    private String statusCode;
    /**
     * These two lists and history are written as typed lists and rebuilt with each item type's
     * CREATOR.
     */
    private ArrayList<AppointmentDetails> appointmentDetails;
    private ArrayList<AcknowledgedImage> acknowledgedImages;

    private Fields customFields;
    private ResponsiveList<TaskHistory> history;
    public String address;
    public String description;
    public String appointmentStart;
    public String appointmentEnd;
    private String label;
    private String jobTime;
    /** Seconds the agent has to answer the offer, from when it was pushed. */
    private long timer;
    /**
     * Parcelled along with timer and pushTime; setRemainingTime is another name for setTimeLeft.
     */
    private long timeLeft;
    /** When the offer was pushed, in milliseconds. */
    private long pushTime;
    /**
     * Returned by getJobStatus, which reports this value and not status.
     */
    private int acceptButton;
    private int autoAccept;
    private int state;
    private String extrasString;
    private String pickupDeliveryRelationship;
    private int taskCount;
    private boolean timeHidden;
    /**
     * This field and the transient fields after it hold timer, header, linking and cached type
     * state. Gson's toString omits them and the parcel does not carry them, so every copy starts
     * them at 0, false or null.
     */
    private transient long timerValue;
    private transient boolean timerExpired;
    private transient boolean header;
    private transient int headerType;
    private transient int linkingStatus;
    private transient int parentIndex;
    private transient int previousStatus;
    /**
     * Cache for getTaskType, filled from taskTypeCode on first use.
     */
    private transient Constants.TaskType taskType;

    /**
     * Maps the date format setting, compared ignoring case, to a short day-and-month pattern with
     * no year. "mm/dd/yyyy" and "yyyy/mm/dd" both become "MM/dd"; "dd mmm yyyy" and any other
     * value become "dd MMM". getScheduleText appends the time format to the result.
     */
    private String getDatePattern(Context context){
        String mFormattedDate =  Dependencies.getFormattedDate(context);
        if (mFormattedDate.equalsIgnoreCase("dd mmm yyyy")){
            return "dd MMM";
        }else  if (mFormattedDate.equalsIgnoreCase("mm/dd/yyyy")){
            return "MM/dd";
        }else if (mFormattedDate.equalsIgnoreCase("yyyy/mm/dd")){
            return "MM/dd";
        }else {
            return "dd MMM";
        }
    }


    /**
     * The private Parcel constructor is reached from outside only through this creator.
     */
    public static Creator<NewTask> CREATOR = new Creator<NewTask>() {
        @Override
        public NewTask createFromParcel(Parcel source) {
            return new NewTask(source);
        }

        @Override
        public NewTask[] newArray(int size) {
            return new NewTask[size];
        }
    };

    public void setStatus(int status) {
        this.status = status;
    }

    public NewTask() {
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAutoAssigned(boolean autoAssigned) {
        this.autoAssigned = autoAssigned;
    }

    /**
     * Stores the code as text: 1 becomes "1", which isTaxi and getTypeLabel then read as a taxi
     * task.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode + "";
    }

    /**
     * Chooses the text by task type. Pickup tasks give pickupAddress and NONE gives agentName;
     * every other type gives deliveryAddress. Each falls back to agentName and then to an empty
     * string, so a delivery task with an empty deliveryAddress returns agentName.
     */
    public String getAssigneeName() {
        String address = "";
        switch (getTaskType()) {
            case PICK_UP:
                address = Utils.isEmptyOrNull(pickupAddress) ? Utils.isEmptyOrNull(agentName) ? "" : agentName : pickupAddress;
                break;
            case NONE:
                address = Utils.isEmptyOrNull(agentName) ? "" : agentName;
                break;
            default:
                address = Utils.isEmptyOrNull(deliveryAddress) ? Utils.isEmptyOrNull(agentName) ? "" : agentName : deliveryAddress;
                break;
        }
        return address;
    }


    public int getStatus() {
        return status;
    }


    public boolean isTracked() {
        return tracked;
    }


    /**
     * True only when the status code text parses to 1; a null code counts as 0 and so is never a
     * taxi.
     */
    public boolean isTaxi() {
        return getStatusCodeValue() == 1;
    }

    public boolean isAutoAssigned() {
        return autoAssigned;
    }

    /**
     * Serializes with a new Gson instance on each call; Gson omits transient fields by default.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares twenty values, each string passed through Utils.nullToEmpty first. status,
     * statusCode, the timers, the custom fields and the lists take no part, so two copies of a
     * task that differ only in those values count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof NewTask) {
            NewTask newTask = (NewTask) o;
            // creationTime is compared as decimal text; a string built as "" plus a long is never
            // null, so equal longs give equal strings.
            boolean result = Utils.nullToEmpty(taskId).equals(Utils.nullToEmpty(newTask.taskId)) &&
                    Utils.nullToEmpty(customerName).equals(Utils.nullToEmpty(newTask.customerName)) &&
                    Utils.nullToEmpty(deliveryAddress).equals(Utils.nullToEmpty(newTask.deliveryAddress)) &&
                    Utils.nullToEmpty(deliveryName).equals(Utils.nullToEmpty(newTask.deliveryName)) &&
                    Utils.nullToEmpty(deliveryTime).equals(Utils.nullToEmpty(newTask.deliveryTime)) &&
                    Utils.nullToEmpty(customerEmail).equals(Utils.nullToEmpty(newTask.customerEmail)) &&
                    Utils.nullToEmpty("" + creationTime).equals(Utils.nullToEmpty("" + newTask.creationTime)) &&
                    Utils.nullToEmpty(deliveryLatitude).equals(Utils.nullToEmpty(newTask.deliveryLatitude)) &&
                    Utils.nullToEmpty(deliveryLongitude).equals(Utils.nullToEmpty(newTask.deliveryLongitude)) &&
                    Utils.nullToEmpty(deliveryEmail).equals(Utils.nullToEmpty(newTask.deliveryEmail)) &&
                    Utils.nullToEmpty(pickupName).equals(Utils.nullToEmpty(newTask.pickupName)) &&
                    Utils.nullToEmpty(pickupTime).equals(Utils.nullToEmpty(newTask.pickupTime)) &&
                    Utils.nullToEmpty(pickupLatitude).equals(Utils.nullToEmpty(newTask.pickupLatitude)) &&
                    Utils.nullToEmpty(pickupLongitude).equals(Utils.nullToEmpty(newTask.pickupLongitude)) &&
                    Utils.nullToEmpty(pickupAddress).equals(Utils.nullToEmpty(newTask.pickupAddress)) &&
                    Utils.nullToEmpty(pickupPhone).equals(Utils.nullToEmpty(newTask.pickupPhone)) &&
                    Utils.nullToEmpty(deliveryPhone).equals(Utils.nullToEmpty(newTask.deliveryPhone)) &&
                    Utils.nullToEmpty(jobNotes).equals(Utils.nullToEmpty(newTask.jobNotes)) &&
                    Utils.nullToEmpty(taskTypeCode).equals(Utils.nullToEmpty(newTask.taskTypeCode)) &&
                    Utils.nullToEmpty(note).equals(Utils.nullToEmpty(newTask.note));
            return result;
        } else {
            return false;
        }
    }

    /**
     * Hashes the same twenty values that equals compares, in the same null-to-empty form, so equal
     * tasks get equal hash codes. creationTime is boxed as a Long here instead of being turned
     * into text, which still gives equal hashes for equal times.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                Utils.nullToEmpty(taskId), Utils.nullToEmpty(customerName),
                Utils.nullToEmpty(deliveryAddress), Utils.nullToEmpty(deliveryName),
                Utils.nullToEmpty(deliveryTime), Utils.nullToEmpty(customerEmail), creationTime,
                Utils.nullToEmpty(deliveryLatitude), Utils.nullToEmpty(deliveryLongitude),
                Utils.nullToEmpty(deliveryEmail), Utils.nullToEmpty(pickupName),
                Utils.nullToEmpty(pickupTime), Utils.nullToEmpty(pickupLatitude),
                Utils.nullToEmpty(pickupLongitude), Utils.nullToEmpty(pickupAddress),
                Utils.nullToEmpty(pickupPhone), Utils.nullToEmpty(deliveryPhone),
                Utils.nullToEmpty(jobNotes), Utils.nullToEmpty(taskTypeCode),
                Utils.nullToEmpty(note)});
    }

    /**
     * Writes values in a fixed order that the private Parcel constructor reads back one for one;
     * adding, removing or reordering a write without the matching read shifts every later value.
     * startTime, priority, lastModified and autoAssigned are not written, so a parcelled copy has
     * them at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        dest.writeString(this.customerName);
        dest.writeString(this.deliveryAddress);
        dest.writeString(this.deliveryName);
        dest.writeString(this.deliveryTime);
        dest.writeString(this.customerEmail);
        dest.writeString(this.note);
        dest.writeLong(this.creationTime);
        dest.writeString(this.deliveryLatitude);
        dest.writeString(this.deliveryLongitude);
        dest.writeString(this.deliveryEmail);
        dest.writeString(this.pickupName);
        dest.writeString(this.pickupTime);
        dest.writeString(this.pickupLatitude);
        dest.writeString(this.pickupLongitude);
        dest.writeString(this.pickupAddress);
        dest.writeString(this.pickupPhone);
        dest.writeString(this.deliveryPhone);
        dest.writeString(this.jobNotes);
        dest.writeString(this.taskTypeCode);
        dest.writeString(this.reference);
        dest.writeLong(this.startTimeMillis);
        dest.writeLong(this.endTime);
        dest.writeString(this.trackingUrl);
        dest.writeString(this.jobHash);
        dest.writeString(this.customField1);
        dest.writeString(this.customField2);
        dest.writeString(this.customField3);
        dest.writeString(this.customField4);
        dest.writeString(this.statusCode);
        dest.writeInt(this.templateId);
        dest.writeInt(this.serviceType);
        dest.writeLong(this.duration);
        dest.writeInt(this.sequence);
        dest.writeInt(this.status);
        dest.writeTypedList(this.appointmentDetails);
        dest.writeTypedList(this.acknowledgedImages);
        // writeParcelable also records the class, so readParcelable can rebuild the object with
        // the Fields class loader; a null value comes back as null.
        dest.writeParcelable(this.customFields, flags);
        dest.writeTypedList(this.history);
        // Each boolean travels as one byte, 1 for true and 0 for false, and is read back as true
        // only for 1.
        dest.writeByte(recurring ? (byte) 1 : (byte) 0);
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(tracked ? (byte) 1 : (byte) 0);
        dest.writeString(this.agentName);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.address);
        dest.writeString(this.description);
        dest.writeString(this.appointmentStart);
        dest.writeString(this.appointmentEnd);
        dest.writeString(this.label);
        dest.writeString(this.jobTime);
        dest.writeLong(this.timer);
        dest.writeLong(this.timeLeft);
        dest.writeLong(this.pushTime);
        dest.writeInt(this.acceptButton);
        dest.writeInt(this.autoAccept);
        dest.writeInt(this.state);
        dest.writeString(this.extrasString);
        dest.writeString(this.pickupDeliveryRelationship);
        dest.writeInt(this.taskCount);
        dest.writeByte(timeHidden ? (byte) 1 : (byte) 0);
    }


    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Status code 1 overrides the task type and gives the translated taxi text. Any other code
     * uses the translated string for the task type's resourceId.
     */
    public String getTypeLabel(Context context) {
        int id;
        if (getStatusCodeValue() == 1) {
            id = R.string.taxi;
        } else {
            id = getTaskType().resourceId;
        }
        return Restring.getTranslatedString(context, id);
    }

    /**
     * Plain decimal text of creationTime, with no date formatting.
     */
    public String getCreationTimeText() {
        return String.valueOf(creationTime);
    }

    public int getSequence() {
        return sequence;
    }

    public int getPosition() {
        return position;
    }




    /**
     * Builds the pattern from getDatePattern and the time format, for example "MM/dd, " followed
     * by that format. APPOINTMENT and MOBILE_WORKFORCE tasks return a range: the pickup text, the
     * translated "to" word and the dropoff text. PICK_UP formats pickupTime, DELIVERY formats
     * deliveryTime, and NONE leaves time empty.
     */
    public String getScheduleText(Context context) {
        String pattern = getDatePattern(context) + ", " + Dependencies.getTimeFormat(context);
        String time = "";
        switch (getTaskType()) {
            case NONE:
                break;
            // The range branches format through formatDate with no locale, whereas a single time
            // below goes through formatDateWithLocale with Dependencies.getLocale.
            case APPOINTMENT:
                return getPickupText(context, pattern) +
                        " " + Restring.getTranslatedString(context, R.string.to_text) + " " +
                        getDropoffText(context, pattern);
            case PICK_UP:
                time = pickupTime;
                break;
            case DELIVERY:
                time = deliveryTime;
                break;
            case MOBILE_WORKFORCE:
                return getPickupText(context, pattern) +
                        " " + Restring.getTranslatedString(context, R.string.to_text) + " " +
                        getDropoffText(context, pattern);

        }

        // time goes through Utils.valueOrFallback with "N/A" as the fallback; this covers NONE,
        // where time is still empty.
        time = Utils.valueOrFallback(time, "N/A");

        return DateUtils.getInstance().formatDateWithLocale(time,
                pattern,
                Dependencies.getLocale(context),
                context);
    }

    /**
     * Formats deliveryTime, with "N/A" as the fallback, using the given pattern; it forms the end
     * of a range.
     */
    private String getDropoffText(Context context,String pattern) {
        return DateUtils.getInstance().formatDate(Utils.valueOrFallback(deliveryTime, "N/A"),
                pattern, context);
    }

    /**
     * Formats pickupTime the same way; it forms the start of a range.
     */
    private String getPickupText(Context context,String pattern) {
        return DateUtils.getInstance().formatDate(Utils.valueOrFallback(pickupTime, "N/A"),
                pattern, context);
    }

    /**
     * null gives 0, and any other text goes through Utils.parseIntOrMinusOne. isTaxi and
     * getTypeLabel both compare the result with 1.
     */
    private int getStatusCodeValue() {
        return statusCode == null ? 0 : Utils.parseIntOrMinusOne(statusCode);
    }

    /**
     * Pickup tasks use pickupName and all other types use deliveryName, with null turned into an
     * empty string. The local variable shadows the field, which is why the field is reached as
     * this.pickupName.
     */
    public String getTaskName() {
        String pickupName = "";
        switch (getTaskType()) {
            case PICK_UP:
                pickupName = this.pickupName == null ? "" : this.pickupName;
                break;
            default:
                pickupName = deliveryName == null ? "" : deliveryName;
                break;
        }

        return pickupName;
    }

    /**
     * Takes the pickup coordinates for PICK_UP tasks and the delivery coordinates for any other
     * type, and parses each with Utils.parseDoubleSafe.
     */
    public LatLng getLatLng() {
        LatLng latLng;
        String strLatitude, strLongitude;
        switch (getTaskType()) {
            case PICK_UP:
                strLatitude = pickupLatitude;
                strLongitude = pickupLongitude;
                break;
            default:
                strLatitude = deliveryLatitude;
                strLongitude = deliveryLongitude;
                break;
        }

        double lat = Utils.parseDoubleSafe(strLatitude);
        double lng = Utils.parseDoubleSafe(strLongitude);
        // Both values at 0 count as no location and give null, as for "0" and "0". A single zero,
        // as in 12.5 and 0, still yields a LatLng, so callers must be ready for null only in the
        // double-zero case.
        if (lat == 0 && lng == 0) {
            latLng = null;
        } else {
            latLng = new LatLng(lat, lng);
        }
        return latLng;
    }

    /**
     * The Double round trip returns the same int. 0 maps to NONE, 1 to DECLINED, 2 to CANCELED and
     * any other value to NONE; the catch branch returns DECLINED.
     */
    public int getMappedStatus() {
        try {
            switch (Double.valueOf(getStatus()).intValue()) {
                case 0:
                    return Constants.TaskStatus.NONE.value;
                case 1:
                    return Constants.TaskStatus.DECLINED.value;
                case 2:
                    return Constants.TaskStatus.CANCELED.value;
                default:
                    return Constants.TaskStatus.NONE.value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Constants.TaskStatus.DECLINED.value;
        }
    }

    /**
     * 2 maps to OK and 0 to ACKNOWLEDGED; every other status, 1 included, maps to ACCEPTED, as
     * does the catch branch.
     */
    public int getCompletionStatus() {
        try {
            if (Double.valueOf(getStatus()).intValue() == 2) {
                return Constants.TaskStatus.OK.value;
            } else if (Double.valueOf(getStatus()).intValue() == 0) {
                return Constants.TaskStatus.ACKNOWLEDGED.value;
            } else {
                return Constants.TaskStatus.ACCEPTED.value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Constants.TaskStatus.ACCEPTED.value;
        }

    }

    /**
     * Reads the values in exactly the order writeToParcel writes them, so the two must always
     * change together.
     */
    private NewTask(Parcel in) {
        this.taskId = in.readString();
        this.customerName = in.readString();
        this.deliveryAddress = in.readString();
        this.deliveryName = in.readString();
        this.deliveryTime = in.readString();
        this.customerEmail = in.readString();
        this.note = in.readString();
        this.creationTime = in.readLong();
        this.deliveryLatitude = in.readString();
        this.deliveryLongitude = in.readString();
        this.deliveryEmail = in.readString();
        this.pickupName = in.readString();
        this.pickupTime = in.readString();
        this.pickupLatitude = in.readString();
        this.pickupLongitude = in.readString();
        this.pickupAddress = in.readString();
        this.pickupPhone = in.readString();
        this.deliveryPhone = in.readString();
        this.jobNotes = in.readString();
        this.taskTypeCode = in.readString();
        this.reference = in.readString();
        this.startTimeMillis = in.readLong();
        this.endTime = in.readLong();
        this.trackingUrl = in.readString();
        this.jobHash = in.readString();
        this.customField1 = in.readString();
        this.customField2 = in.readString();
        this.customField3 = in.readString();
        this.customField4 = in.readString();
        this.statusCode = in.readString();
        this.templateId = in.readInt();
        this.serviceType = in.readInt();
        this.duration = in.readLong();
        this.sequence = in.readInt();
        this.status = in.readInt();
        // A fresh list is created before each readTypedList, which fills the list it is given, so
        // these lists are non-null after unparcelling even when they were null on the writing
        // side.
        this.appointmentDetails = new ArrayList<>();
        in.readTypedList(this.appointmentDetails, AppointmentDetails.CREATOR);
        this.acknowledgedImages = new ArrayList<>();
        in.readTypedList(this.acknowledgedImages, AcknowledgedImage.CREATOR);
        this.customFields = in.readParcelable(Fields.class.getClassLoader());
        this.history = new ResponsiveList<>();
        in.readTypedList(this.history, TaskHistory.CREATOR);
        this.recurring = in.readByte() == 1;
        this.enabled = in.readByte() == 1;
        this.tracked = in.readByte() == 1;
        this.agentName = in.readString();
        this.sortOrder = in.readInt();
        this.address = in.readString();
        this.description = in.readString();
        this.appointmentStart = in.readString();
        this.appointmentEnd = in.readString();
        this.label = in.readString();
        this.jobTime = in.readString();
        this.timer = in.readLong();
        this.timeLeft = in.readLong();
        this.pushTime = in.readLong();
        this.acceptButton = in.readInt();
        this.autoAccept = in.readInt();
        this.state = in.readInt();
        this.extrasString = in.readString();
        this.pickupDeliveryRelationship = in.readString();
        this.taskCount = in.readInt();
        this.timeHidden = in.readByte() == 1;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getNote() {
        return note;
    }

    public long getDuration() {
        return duration;
    }

    public int getPriority() {
        return priority;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    /**
     * Decodes taskTypeCode through Utils.parseIntOrMinusOne and Constants.TaskType.getTaskByValue
     * and caches a non-null result. Once set, the cache is kept even if taskTypeCode changes.
     * Parcelled and Gson-built copies start with an empty cache and decode again.
     */
    public Constants.TaskType getTaskType() {
        if (taskType == null) {
            taskType = Constants.TaskType.getTaskByValue(Utils.parseIntOrMinusOne(taskTypeCode));
        }
        return taskType;
    }

    public String getJobId() {
        return taskId;
    }

    /**
     * Stores the int as text; getTaskId parses it back, while getJobId returns the text itself.
     */
    public void setJobId(int jobId) {
        this.taskId = String.valueOf(jobId);
    }

    /** The job id as a number; -1 when it is not one. */
    public int getTaskId() {
        return Utils.parseIntOrMinusOne(taskId);
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setJobTime(String jobTime) {
        this.jobTime = jobTime;
    }

    /**
     * getGlobalTimer and getParentTimer both return the same timer field.
     */
    public long getGlobalTimer() {
        return timer;
    }

    public void setGlobalTimer(long timer) {
        this.timer = timer;
    }

    public long getParentTimer() {
        return timer;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setRemainingTime(long remainingTime) {
        setTimeLeft(remainingTime);
    }

    public long getPushTime() {
        return pushTime;
    }

    public long getTimerValue() {
        return timerValue;
    }

    public void setTimerValue(long timerValue) {
        this.timerValue = timerValue;
    }

    public boolean isTimerExpired() {
        return timerExpired;
    }

    public void setTimerExpired(boolean timerExpired) {
        this.timerExpired = timerExpired;
    }

    public void setAcceptButton(int acceptButton) {
        this.acceptButton = acceptButton;
    }

    public void setAutoAccept(int autoAccept) {
        this.autoAccept = autoAccept;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** A section header row of the new task list rather than a task. */
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    /** 1 heads the priority tasks, 0 the other tasks. */
    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public void setLinkingStatus(int linkingStatus) {
        this.linkingStatus = linkingStatus;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public void setPreviousStatus(int previousStatus) {
        this.previousStatus = previousStatus;
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Gives the same result as getAssigneeName: the pickup or delivery address by type, with
     * agentName as the fallback.
     */
    public String getJobAddress() {
        return getAssigneeName();
    }

    /**
     * Returns acceptButton and not status.
     */
    public int getJobStatus() {
        return acceptButton;
    }

    /**
     * Alias of getScheduleText, just as getTaskTypeText below is an alias of getTypeLabel.
     */
    public String getTimeText(Context context) {
        return getScheduleText(context);
    }

    public String getTaskTypeText(Context context) {
        return getTypeLabel(context);
    }

    /** Extra key-value pairs of the task as "key|value|key|value". */
    public String getExtrasString() {
        return extrasString;
    }

    public String getPickupDeliveryRelationship() {
        return pickupDeliveryRelationship;
    }

    /** Tasks in the group of linked tasks, this one included. */
    public int getTaskCount() {
        return taskCount;
    }

    public boolean isTimeHidden() {
        return timeHidden;
    }
}
