/*
 * Holds one pickup, delivery, taxi, workforce or appointment task, mostly as raw strings and int
 * flags, and works out everything the screens need from them on each call instead of caching
 * results. The status flow comes from the numeric status, the taxi flag and optional fields looked
 * up by key in fields, where a hint that parses to 1 turns a behaviour on. The custom-field checks
 * decide, per data type, whether the driver still has to fill a field, preferring fleet data over
 * the field's own data. Dates are reformatted through DateUtils with patterns from Dependencies.
 * The object crosses component boundaries as a Parcel, and the constructor must read fields in the
 * same order writeToParcel writes them.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obvalin.activities.RelatedTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.model.verifybarcode.Datum;
import obvalin.structure.ResponsiveList;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public final class Task implements Parcelable {

    /**
     * Also the fallback for getDeliveryNote and the first field compared in equals.
     */
    private String orderId;
    private String deliveryAddress;
    /**
     * Returned by getCustomerName when the name for the task's side is missing. It travels late in
     * the parcel, after isTemplate, not where it is declared.
     */
    private String fallbackName;
    private String deliveryCustomerName;
    private String deliveryTitle;
    /**
     * Date-time text as the server sends it. getDatePart and getTaskDate take everything before
     * the first space as the date part.
     */
    private String deliveryDateTime;
    private String description;
    private long jobNumber;
    private String deliveryLatitude;
    private String deliveryLongitude;
    /**
     * Like isFlagged, isTemplate, isReturnTask and otpRequired, this is an int flag whose getter
     * treats only 1 as true, so 0, 2 or -1 all read as false.
     */
    private int isPrimary;
    private String pickupTitle;
    private String pickupDateTime;
    private String pickupLatitude;
    private String pickupLongitude;
    private String pickupCustomerName;
    private String pickupAddress;
    /**
     * Numeric status kept as text. getTaskStatus parses and maps it on every call, so one
     * setStatusValue changes every derived answer (next step, negative action, markers, labels) at
     * once.
     */
    private String statusValue;
    private String referenceNumber;
    /**
     * Mapped by getTaskType. PICK_UP selects the pickup side for coordinates, address, title and
     * customer name, and most other types use the delivery side.
     */
    private int typeValue;
    private String extraInfo;
    private long createdTime;
    private long updatedTime;
    private String label;
    private String extraFieldOne;
    private String extraFieldTwo;
    private String extraFieldThree;
    /**
     * Decimal text. getCost turns null into 0, but a non-numeric value makes Double.parseDouble
     * throw NumberFormatException.
     */
    private String cost;
    /**
     * Seconds as decimal text, which getRideTime converts to milliseconds.
     */
    private String durationSeconds;
    /**
     * Parsed by getTaxiStatus. A value of 1 switches the status flow, negative actions,
     * in-progress check and type label to their taxi branches.
     */
    private String taxiStatus;
    private int priorityLevel;
    private int relatedTaskType;
    private int isReturnTask;
    private int accessLevel;

    private ArrayList<AppointmentDetails> appointmentDetailList;
    private ArrayList<Integer> selectedIds;
    private ArrayList<AcknowledgedImage> acknowledgedImages;
    /**
     * Supplies the optional fields (key plus hint) and custom fields that most feature checks
     * read. While it is null, every optional flag reads as absent.
     */
    private Fields fields;
    /**
     * Never handed out as null: getTaskHistory substitutes an empty list.
     */
    private ResponsiveList<TaskHistory> history;
    private boolean isSynced, isDeleted;
    private String comments;
    private String pickupNote;
    private float rating = 0;
    private int orderIndex;
    private String taskCode;
    private String locationLabel;
    private String locationTag;
    private int isTemplate;
    private ArrayList<String> tagList;
    private String deliveryNote;
    private int isFlagged;
    private int ratingCount;
    private int paymentMode;
    private String taskKey;
    private String taskTitle;
    private String phone;
    private int sourceType;
    private double totalDistance;
    private int otpRequired;
    private ArrayList<FormulaField> earnings;

    /**
     * Rebuilds a task through the Parcel constructor, so it is only correct while that constructor
     * mirrors writeToParcel.
     */
    public static Creator<Task> CREATOR = new Creator<Task>() {
        public Task createFromParcel(Parcel parcel) {
            return new Task(parcel);
        }

        public Task[] newArray(int i2) {
            return new Task[i2];
        }
    };

    /**
     * Parcel carries no field names. Values are read back purely by position, in writeToParcel's
     * order, so adding, removing or moving a read without the matching write shifts every later
     * value into the wrong field.
     */
    public Task(Parcel parcel) {
        this.orderId = parcel.readString();
        this.deliveryAddress = parcel.readString();
        this.deliveryCustomerName = parcel.readString();
        this.deliveryTitle = parcel.readString();
        this.deliveryDateTime = parcel.readString();
        this.description = parcel.readString();
        this.jobNumber = parcel.readLong();
        this.deliveryLatitude = parcel.readString();
        this.deliveryLongitude = parcel.readString();
        this.isPrimary = parcel.readInt();
        this.pickupTitle = parcel.readString();
        this.pickupDateTime = parcel.readString();
        this.pickupLatitude = parcel.readString();
        this.pickupLongitude = parcel.readString();
        this.pickupCustomerName = parcel.readString();
        this.pickupAddress = parcel.readString();
        this.statusValue = parcel.readString();
        this.referenceNumber = parcel.readString();
        this.typeValue = parcel.readInt();
        this.extraInfo = parcel.readString();
        this.createdTime = parcel.readLong();
        this.updatedTime = parcel.readLong();
        this.label = parcel.readString();
        this.extraFieldOne = parcel.readString();
        this.extraFieldTwo = parcel.readString();
        this.extraFieldThree = parcel.readString();
        this.cost = parcel.readString();
        this.durationSeconds = parcel.readString();
        this.taxiStatus = parcel.readString();
        this.priorityLevel = parcel.readInt();
        this.relatedTaskType = parcel.readInt();
        this.isReturnTask = parcel.readInt();
        this.accessLevel = parcel.readInt();
        // Typed lists are read into freshly created empty lists, so the list holds exactly the
        // parcelled elements.
        this.appointmentDetailList = new ArrayList<>();
        parcel.readTypedList(appointmentDetailList, AppointmentDetails.CREATOR);

        // Written with writeList, so it is read back with readArrayList and a class loader that
        // can load Integer.
        this.selectedIds = parcel.readArrayList(Integer.class.getClassLoader());

        this.acknowledgedImages = new ArrayList<>();
        parcel.readTypedList(acknowledgedImages, AcknowledgedImage.CREATOR);

        this.fields = parcel.readParcelable(Fields.class.getClassLoader());
        // Filled into a ResponsiveList, so the rebuilt task keeps the same list type the field
        // declares.
        this.history = new ResponsiveList<>();
        parcel.readTypedList(this.history, TaskHistory.CREATOR);

        // Each boolean travels as one byte, 1 for true and 0 for false, matching the writes in
        // writeToParcel.
        this.isSynced = parcel.readByte() == 1;
        this.isDeleted = parcel.readByte() == 1;
        this.comments = parcel.readString();
        this.pickupNote = parcel.readString();
        this.rating = parcel.readFloat();
        this.orderIndex = parcel.readInt();
        this.taskCode = parcel.readString();
        this.locationLabel = parcel.readString();
        this.locationTag = parcel.readString();
        this.isTemplate = parcel.readInt();
        this.fallbackName = parcel.readString();
        this.deliveryNote = parcel.readString();
        this.isFlagged = parcel.readInt();
        this.taskKey = parcel.readString();
        this.taskTitle = parcel.readString();
        this.ratingCount = parcel.readInt();
        this.paymentMode = parcel.readInt();
        this.phone = parcel.readString();
        this.sourceType = parcel.readInt();
        this.totalDistance = parcel.readDouble();
        this.otpRequired = parcel.readInt();
        // createTypedArrayList builds a new list from what writeTypedList wrote. This is the last
        // entry in both directions, so new fields belong after it on both sides.
        this.earnings = parcel.createTypedArrayList(FormulaField.CREATOR);

    }

    /**
     * Leaves every field at its Java default: strings and lists null, numbers 0. getTaskHistory
     * then returns an empty list, and every optional-field check is false until fields is set.
     */
    public Task() {
    }

    /**
     * Uses the pickup coordinates for PICK_UP tasks and the delivery coordinates for all other
     * types. A point at exactly 0,0 is treated as no location and returned as null, so callers
     * must handle null; for example, a pickup task with pickupLatitude "0" and pickupLongitude "0"
     * gives null.
     */
    public LatLng getLatLng() {
        LatLng latLng = null;
        switch (getTaskType()) {
            case PICK_UP:
                latLng = new LatLng(Utils.toDouble(pickupLatitude), Utils.toDouble(pickupLongitude));
                break;
            default:
                latLng = new LatLng(Utils.toDouble(deliveryLatitude), Utils.toDouble(deliveryLongitude));
                break;
        }
        if (latLng != null)
            if (latLng.latitude == 0 && latLng.longitude == 0)
                latLng = null;
        return latLng;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    /**
     * Both marker ids come from the status enum, so they follow statusValue without any other
     * bookkeeping.
     */
    public int getMarkerResourceId() {
        return getTaskStatus().markerResourceId;
    }

    public int getSelectedMarkerResourceId() {
        return getTaskStatus().selectedMarkerResourceId;
    }

    public boolean hasNotes() {
        return hasOptionalFlag("notes");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasBarcode() {
        return hasOptionalFlag("barcode");
    }

    /**
     * Same test as hasOptionalFlag("slider"): only a hint that parses to 1 turns the slider on.
     * isSliderDisabled is its negation.
     */
    public boolean hasSlider() {
        AppOptionalField optionalField = findOptionalField("slider");
        if (optionalField != null) {
            return Utils.toInt(optionalField.getHint()) == 1;
        }
        return false;
    }

    /**
     * isFieldIncomplete and isFieldVisible stop asking for input once the status is in this set of
     * five end states.
     */
    public boolean isFinished() {
        Constants.TaskStatus status = getTaskStatus();
        return status == Constants.TaskStatus.SUCCESSFUL ||
                status == Constants.TaskStatus.FAILED ||
                status == Constants.TaskStatus.PARTIAL ||
                status == Constants.TaskStatus.DECLINED ||
                status == Constants.TaskStatus.CANCELED;
    }

    public boolean hasImages() {
        return hasOptionalFlag("images");
    }

    /**
     * True when the next step would move the task into STARTED, not when it is already there.
     * Examples: a non-taxi task in ACKNOWLEDGED or ACCEPTED, a non-taxi ASSIGNED task whose accept
     * hint is neither 0 nor 1, or a taxi task in ARRIVED.
     */
    public boolean isStarted() {
        return getNextStatus() == Constants.TaskStatus.STARTED;
    }

    /**
     * True when getNegativeStatus offers an alternative outcome besides getNextStatus.
     */
    public boolean hasNegativeAction() {
        return getNegativeStatus() != Constants.TaskStatus.NONE;
    }

    /**
     * Needs editing allowed by AppManager plus an extras entry whose value is true. The null check
     * on fields short-circuits before any call is made on it.
     */
    public boolean canShowExtras(Context context) {
        return AppManager.getInstance().isEditingAllowed(context) && fields != null && fields.hasExtras() && fields.getExtras().getValue();
    }

    public boolean isPrimaryTask() {
        return isPrimary == 1;
    }

    public boolean isTaxi() {
        return getTaxiStatus() == 1;
    }

    public boolean isFlaggedTask() {
        return isFlagged == 1;
    }

    /**
     * Covers four in-flight statuses. This is a different set from isInProgress, which counts only
     * STARTED and ARRIVED.
     */
    public boolean isActiveStatus() {
        Constants.TaskStatus status = getTaskStatus();
        return status == Constants.TaskStatus.ACCEPTED || status == Constants.TaskStatus.STARTED
                || status == Constants.TaskStatus.ARRIVED || status == Constants.TaskStatus.ACKNOWLEDGED;
    }

    /**
     * Raw "accept" hint, read as an int. Absent means 0. It steers both getNextStatus and
     * getNegativeStatus from ASSIGNED.
     */
    public int getAcceptValue() {
        AppOptionalField field = findOptionalField("accept");
        return field == null ? 0 : Utils.toInt(field.getHint());
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public int getRelatedTaskType() {
        return relatedTaskType;
    }

    public int getRelatedTaskTitleRes() {
        Constants.RelatedTaskType type = Constants.RelatedTaskType.RelatedTaskType(relatedTaskType);
        return type.resourceId;
    }

    public boolean isSuccessful() {
        Constants.TaskStatus status = getTaskStatus();
        return status == Constants.TaskStatus.SUCCESSFUL;
    }

    /**
     * For PICK_UP, Utils.orDefault falls back to deliveryAddress when it rejects pickupAddress.
     * Every other type returns deliveryAddress through Utils.orEmpty.
     */
    public String getAddressText() {
        String startAddress = deliveryAddress;
        Constants.TaskType taskType = getTaskType();
        if (taskType == Constants.TaskType.PICK_UP) {
            startAddress = pickupAddress;
            startAddress = Utils.orDefault(startAddress, deliveryAddress);
        } else {
            startAddress = Utils.orEmpty(startAddress);
        }
        return startAddress;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The long is concatenated into text before Utils.orEmpty sees it, so the result is always its
     * decimal form; for example, 42 gives "42".
     */
    public String getUpdatedTime() {
        return Utils.orEmpty("" + updatedTime);
    }

    /**
     * Both branches first turn ASSIGNED into one of three targets by the accept hint: 0 gives
     * ACKNOWLEDGED, 1 gives ACCEPTED, and any other value jumps ahead. Statuses not listed,
     * including every finished status, give NONE.
     */
    public Constants.TaskStatus getNextStatus() {
        if (isTaxi()) {
            switch (getTaskStatus()) {
                // Taxi path: ACCEPTED leads to ARRIVED, then STARTED, then SUCCESSFUL. A taxi task
                // in ACKNOWLEDGED falls to the default and gets NONE.
                case ASSIGNED:
                    int status = getAcceptValue();
                    if (status == 0) return Constants.TaskStatus.ACKNOWLEDGED;
                    else if (status == 1) return Constants.TaskStatus.ACCEPTED;
                    else return Constants.TaskStatus.ARRIVED;
                case ACCEPTED:
                    return Constants.TaskStatus.ARRIVED;
                case ARRIVED:
                    return Constants.TaskStatus.STARTED;
                case STARTED:
                    return Constants.TaskStatus.SUCCESSFUL;
                default:
                    return Constants.TaskStatus.NONE;
            }
        } else {
            // Non-taxi path: ASSIGNED with an accept hint other than 0 or 1 goes straight to
            // STARTED, and both ACKNOWLEDGED and ACCEPTED lead to STARTED.
            switch (getTaskStatus()) {
                case ASSIGNED:
                    int status = getAcceptValue();
                    if (status == 0)
                        return Constants.TaskStatus.ACKNOWLEDGED;
                    else if (status == 1)
                        return Constants.TaskStatus.ACCEPTED;
                    else
                        return Constants.TaskStatus.STARTED;
                case ACKNOWLEDGED:
                case ACCEPTED:
                    return Constants.TaskStatus.STARTED;
                case STARTED:
                    // The "arrived" option, not the status, decides whether a started task passes
                    // through ARRIVED. With hint 1 the order is STARTED, ARRIVED, SUCCESSFUL;
                    // without it, STARTED goes directly to SUCCESSFUL.
                    return isArrived() ? Constants.TaskStatus.ARRIVED : Constants.TaskStatus.SUCCESSFUL;
                case ARRIVED:
                    return Constants.TaskStatus.SUCCESSFUL;
                default:
                    return Constants.TaskStatus.NONE;
            }
        }
    }

    /**
     * Tasks whose isTemplate is 1 are treated as read-only.
     */
    public boolean isReadOnly() {
        return isTemplate == 1;
    }

    public void setTemplate(int isTemplate) {
        this.isTemplate = isTemplate;
    }

    /**
     * Always reads pickupDateTime, whatever the task type. A missing value is replaced via
     * Utils.orDefault with "N/A" before DateUtils.formatDate applies the user's date-time pattern.
     */
    public String getFormattedWhen(Context context) {
        DateUtils dateUtils = DateUtils.getInstance();
        String rawWhen = Utils.orDefault(pickupDateTime, "N/A");
        String from = Dependencies.getDateTimeFormat(context);
        return dateUtils.formatDate(rawWhen, from, context);
    }

    /**
     * Returns 0 when the option is absent, unlike getAutoArrivalDistance, which returns -1.
     */
    public int getSuccessfulRadius() {
        int successfulRadius = 0;
        AppOptionalField field = findOptionalField("successful_radius");
        if (field != null)
            successfulRadius = Utils.toInt(field.getHint());
        return successfulRadius;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    /**
     * Picks the raw text by type and converts it from the server pattern to the display pattern.
     * Inside RelatedTaskActivity the display pattern is the fixed compact "dd MMM, hh:mm aa".
     * Workforce and appointment tasks skip this conversion and go through getFormattedWhen
     * instead. A type not named in the switch keeps raw as "", which then goes through
     * Utils.orDefault with "N/A".
     */
    public String getDisplayTime(Context context) {
        String raw = "";
        switch (getTaskType()) {
            case PICK_UP:
                raw = pickupDateTime;
                break;
            case DELIVERY:
                raw = deliveryDateTime;
                break;
            case MOBILE_WORKFORCE:
                return getFormattedWhen(context);
            case APPOINTMENT:
                return getFormattedWhen(context);
        }
        DateUtils dateUtils = DateUtils.getInstance();
        raw = Utils.orDefault(raw, "N/A");
        String output = context instanceof RelatedTaskActivity ?
                "dd MMM, hh:mm aa" :
                Dependencies.getDateTimeFormat(context);
        String input = Dependencies.getServerDateTimeFormat(context);
        return dateUtils.convertDate(raw, output, input, context);
    }

    /**
     * The chosen date-time must be non-null, because split is called on it directly. Only the text
     * before the first space is parsed; for example, "D T" passes "D".
     */
    public Date getTaskDate(Context context) {
        switch (getTaskType()) {
            case DELIVERY:
                return DateUtils.getInstance().parseDate(deliveryDateTime.split(" ")[0], context);
            default:
                return DateUtils.getInstance().parseDate(pickupDateTime.split(" ")[0], context);
        }
    }

    public double getCost() {
        return cost == null ? 0 : Double.parseDouble(cost);
    }

    public boolean isDeliveryDisabled() {
        AppOptionalField field = findOptionalField("is_delivery_disabled");
        return field != null && Utils.toInt(field.getHint()) == 1;
    }

    /**
     * -1 marks an absent option, so callers can tell it apart from a configured distance of 0.
     */
    public int getAutoArrivalDistance() {
        int dist = -1;
        AppOptionalField field = findOptionalField("auto_arrival_distance");
        if (field != null) {
            dist = Utils.toInt(field.getHint());
        }
        return dist;
    }

    /**
     * Reads the "arrived" option hint, not the status. The flag reroutes STARTED in getNextStatus,
     * getNegativeStatus, isInProgress and the field checks.
     */
    public boolean isArrived() {
        int arrived = 0;
        AppOptionalField field = findOptionalField("arrived");
        if (field != null)
            arrived = Utils.toInt(field.getHint());
        return arrived == 1;
    }

    /**
     * Returns false for the customer view, finished tasks, optional or read-only fields, and any
     * time outside the active window. Otherwise it decides by data type, and in most branches
     * fleet data, when present, is judged instead of the field's own data.
     */
    public boolean isFieldIncomplete(CustomField customField, boolean isCustomer) {
        boolean response = false;
        if (!isCustomer && !isFinished() && customField.isRequired()) {
            if (!customField.isReadOnly()) {
                // Conditional fields are active only before the start, when isStarted is true. All
                // other fields are active while the task is STARTED without the arrived flag, or
                // ARRIVED, which is the non-taxi isInProgress window.
                boolean isActiveStatus = customField.isConditional() ? isStarted() :
                        (getTaskStatus() == Constants.TaskStatus.STARTED && !isArrived()) ||
                                getTaskStatus() == Constants.TaskStatus.ARRIVED;
                if (isActiveStatus) {
                    String dataStringTemp = null;
                    boolean fieldCheckComplete = true;
                    switch (customField.getDataType()) {
                        // Fleet data wins whenever it is non-empty, even if it fails the JSON
                        // check; in that case the list stays empty and the data string is never
                        // consulted. The field is incomplete only if some item has status 0, so an
                        // empty or unparsable list counts as complete and returns false.
                        case "BarcodeVerification":
                            ArrayList<Datum> barcodeVerificationList = new ArrayList<Datum>();
                            Gson barcodeVerificationGson = new Gson();
                            Type barcodeVerificationType = new TypeToken<List<Datum>>() {
                            }.getType();
                            if (!Utils.isEmpty(customField.getFleetDataString())) {
                                if (Utils.isValidJson(customField.getFleetDataString()))
                                    barcodeVerificationList = barcodeVerificationGson.fromJson(customField.getFleetDataString(), barcodeVerificationType);
                            } else {
                                if (!Utils.isEmpty(customField.getDataString())) {
                                    if (Utils.isValidJson(customField.getDataString()))
                                        barcodeVerificationList = barcodeVerificationGson.fromJson(customField.getDataString(), barcodeVerificationType);
                                }
                            }
                            for (Datum barcodeVerifyItem : barcodeVerificationList) {
                                //if item is not verified
                                if (barcodeVerifyItem.getStatus() == 0) {
                                    fieldCheckComplete = false;
                                    break;
                                }
                            }
                            if (fieldCheckComplete)
                                return false;
                            else
                                return true;
                        // Complete as soon as any one item is checked. For example, [unchecked,
                        // checked] completes and returns false, while an empty list, a list with
                        // nothing checked, or any exception during parsing or looping returns
                        // true.
                        case "Checklist":
                            fieldCheckComplete = false;
                            try {
                                ArrayList<CustomFieldCheckListItem> dataString = new ArrayList<CustomFieldCheckListItem>();
                                Gson oGson = new Gson();
                                if (!Utils.isEmpty(customField.getFleetDataString())) {
                                    dataString = oGson.fromJson(customField.getFleetDataString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                                    }.getType());
                                } else {
                                    // A null data string is parsed as "". If parsing yields no
                                    // list, the for loop throws NullPointerException into the
                                    // catch, and the field stays incomplete.
                                    dataString = oGson.fromJson(customField.getDataString() != null ? customField.getDataString() : "", new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                                    }.getType());
                                }
                                for (CustomFieldCheckListItem customFieldCheckListItem : dataString) {
                                    fieldCheckComplete = customFieldCheckListItem.isChecked();
                                    if (fieldCheckComplete)
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fieldCheckComplete)
                                return false;
                            else
                                return true;
                        // The value comes through Utils.orDefault, preferring fleet data, and is
                        // judged by the isEmpty check after the switch. The position of default
                        // among the cases is harmless, because every case ends in break or return.
                        case "Dropdown":
                        default:
                            dataStringTemp = Utils.orDefault(customField.getFleetDataString(), customField.getDataString());
                            break;
                        // Incomplete when the value is empty or is exactly "[]" (ignoring case),
                        // the text of an empty JSON array. Any other text counts as filled.
                        case "Image":
                        case "Document":
                        case "DocumentWithExpiry":
                            dataStringTemp = Utils.orDefault(customField.getFleetDataString(), customField.getDataString());
                            if (Utils.isEmpty(dataStringTemp))
                                return true;
                            else if (dataStringTemp.equalsIgnoreCase("[]"))
                                return true;
                            else
                                return false;
                        // fieldCheckComplete is still true here. A parse failure, a null table or
                        // an out-of-range cell throws into the catch, which marks the field
                        // incomplete.
                        case "Table":

                            try {
                                TableData tableData = null;
                                if (!Utils.isEmpty(customField.getFleetDataString()))
                                    tableData = new Gson().fromJson(customField.getFleetDataString(), TableData.class);
                                else
                                    tableData = new Gson().fromJson(customField.getDataString(), TableData.class);

                                boolean validateTableCharacter = true;
                                int openHeadIndex = 0;

                                // Heads and row cells are matched by position: openHeadIndex is
                                // the column of the current head. The first failing cell ends both
                                // loops. Example: heads name (required, editable) and status (type
                                // 1, key "status"), with rows ["A","1"] and ["B","0"]: column 0
                                // passes, column 1 fails on the second row, and the method returns
                                // true.
                                for (Head head : tableData.getHeads()) {
                                    // Recomputed for each head. Because the status-column test is
                                    // checked first, a status column is judged only by its
                                    // 0-or-empty rule and never by the required rule.
                                    validateTableCharacter = head.isRequired() && head.isEditable();


                                    //Iterate each body
                                    for (List<Body> bodyList : tableData.getBody()) {

                                        // A status column must not be left unset or at "0"
                                        if (Utils.toInt(head.getType()) == 1 && head.getKey().equalsIgnoreCase("status")) {
                                            if (bodyList.get(openHeadIndex).getValue("").equalsIgnoreCase("0") || bodyList.get(openHeadIndex).getValue("").equalsIgnoreCase("")) {
                                                fieldCheckComplete = false;
                                                break;
                                            }
                                        }
                                        // Required editable columns must not be empty
                                        else if (validateTableCharacter && bodyList.get(openHeadIndex).getValue("").isEmpty()) {
                                            fieldCheckComplete = false;
                                            break;
                                        }

                                    }
                                    if (!fieldCheckComplete) {
                                        break;
                                    }
                                    openHeadIndex++;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                fieldCheckComplete = false;
                            }

                            if (fieldCheckComplete)
                                return false;
                            else
                                return true;
                        // Only fleet data equal to "true" (ignoring case) counts as filled.
                        // "false", empty fleet data or a value only in the data string leave
                        // dataStringTemp null, so the field is incomplete.
                        case "Conditional-Checkbox":
                            if (Utils.isNotEmpty(customField.getFleetDataString())) {
                                if (customField.getFleetDataString().equalsIgnoreCase("true"))
                                    dataStringTemp = customField.getFleetDataString();
                            }
                            break;
                        // Only fleet data is considered here; the field's own data string is
                        // ignored.
                        case "Conditional-Dropdown":
                            dataStringTemp = Utils.orEmpty(customField.getFleetDataString());
                            break;
                    }
                    // Reached by the types that set dataStringTemp and break. An empty or null
                    // result means the field still needs input.
                    return Utils.isEmpty(dataStringTemp);
                }
            }


        }
        // Every path that skips the checks ends here and returns false.
        return response;
    }

    /**
     * True only when fields reports a count of exactly 1 and AppManager's current task exists and
     * is finished. It reads shared app state, not this task's own status.
     */
    public boolean isCurrentTaskActive() {
        return fields != null && fields.getCount() == 1 && AppManager.getInstance().getCurrentTask() != null && AppManager.getInstance().getCurrentTask().isFinished();
    }

    /**
     * For customers, barcode, media, table, document and conditional types are hidden and every
     * other type is shown, whatever the status. For the driver, nothing shows on a finished task;
     * otherwise a field shows only inside the same active window as isFieldIncomplete and only if
     * it is not read-only.
     */
    public boolean isFieldVisible(CustomField customField, boolean isCustomer) {
        boolean response = false;
        if (isCustomer) {
            switch (customField.getDataType()) {
                case "BarcodeVerification":
                case "Conditional-Dropdown":
                case "Audio":
                case "Image":
                case "Table":
                case "Document":
                case "Conditional-Checkbox":
                case "DocumentWithExpiry":
                    break;
                default:
                    response = true;
                    break;
            }
        } else {

            if (isFinished()) {
                return false;
            } else {
                boolean isActiveStatus = customField.isConditional() ? isStarted() :
                        (getTaskStatus() == Constants.TaskStatus.STARTED && !isArrived()) ||
                                getTaskStatus() == Constants.TaskStatus.ARRIVED;
                if (isActiveStatus) {
                    response = customField.isReadOnly() ? false : true;
                }
            }

        }
        return response;
    }

    /**
     * Reads pickupDateTime with the date-only pattern. getDeliveryDateShort applies the same
     * pattern to deliveryDateTime.
     */
    public String getDeliveryDate(Context context) {
        DateUtils dateUtils = DateUtils.getInstance();
        String rawDate = Utils.orDefault(pickupDateTime, "N/A");
        String fromFormat = Dependencies.getDateFormat(context);
        return dateUtils.formatDate(rawDate, fromFormat, context);
    }

    public String getDeliveryDateShort(Context context) {
        DateUtils dateUtils = DateUtils.getInstance();
        String rawDate = Utils.orDefault(deliveryDateTime, "N/A");
        String fromFormat = Dependencies.getDateFormat(context);
        return dateUtils.formatDate(rawDate, fromFormat, context);
    }

    /**
     * Same as getDeliveryDateShort, but uses the date-time pattern, so the time of day is kept.
     */
    public String getDeliveryDateText(Context context) {
        DateUtils dateUtils = DateUtils.getInstance();
        String rawDate = Utils.orDefault(deliveryDateTime, "N/A");
        String fromFormat = Dependencies.getDateTimeFormat(context);
        return dateUtils.formatDate(rawDate, fromFormat, context);
    }

    /**
     * Only DELIVERY tasks use deliveryDateTime; every other type formats pickupDateTime.
     */
    public String getDeliveryDateLabel(Context context) {
        DateUtils dateUtils = DateUtils.getInstance();
        Constants.TaskType taskType = getTaskType();
        String rawDate = taskType == Constants.TaskType.DELIVERY ?
                deliveryDateTime :
                pickupDateTime;
        String rawDateText = Utils.orDefault(rawDate, "N/A");
        String fromFormat = Dependencies.getDateFormat(context);
        return dateUtils.formatDate(rawDateText, fromFormat, context);
    }

    /**
     * A null string reads as 0, which makes the task non-taxi.
     */
    public int getTaxiStatus() {
        int res = 0;
        if (taxiStatus != null) {
            res = Utils.toInt(taxiStatus);
        }
        return res;
    }

    /**
     * Parsed on every call, so a statusValue change is seen immediately with nothing cached.
     */
    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(statusValue));
    }


    /**
     * Starts at NONE; only ASSIGNED, ACCEPTED, ARRIVED and STARTED can change it. cancel_btn and
     * failed_btn are read through isCancelable and isFailable, and CANCELED or FAILED is returned
     * only when the matching option is not 1.
     */
    public Constants.TaskStatus getNegativeStatus() {
        Constants.TaskStatus status = Constants.TaskStatus.NONE;
        switch (getTaskStatus()) {
            // An accept hint of 1 gives DECLINED. A hint of 2 gives CANCELED unless cancel_btn is
            // 1. Any other hint leaves NONE. For example, hint 2 with no cancel_btn option gives
            // CANCELED.
            case ASSIGNED:
                int acceptValue = getAcceptValue();
                if (acceptValue == 1)
                    status = Constants.TaskStatus.DECLINED;
                else if (acceptValue == 2) {
                    if (!isCancelable())
                        status = Constants.TaskStatus.CANCELED;
                }
                break;
            case ACCEPTED:
                if (!isCancelable())
                    status = Constants.TaskStatus.CANCELED;
                else
                    status = Constants.TaskStatus.NONE;
                break;
            // Taxi tasks in ARRIVED get CANCELED unless cancel_btn is 1. Non-taxi tasks get FAILED
            // unless failed_btn is 1.
            case ARRIVED:
                if (isTaxi()) {
                    if (!isCancelable())
                        status = Constants.TaskStatus.CANCELED;
                    else
                        status = Constants.TaskStatus.NONE;
                } else {
                    if (isFailable()) {
                        status = Constants.TaskStatus.NONE;
                    }
                    else {
                        status = Constants.TaskStatus.FAILED;
                    }
                }
                break;
            // The taxi test comes first, so the arrived flag is ignored for taxi tasks, which get
            // FAILED unless failed_btn is 1. Non-taxi tasks with the arrived flag get CANCELED
            // unless cancel_btn is 1, and the rest get FAILED unless failed_btn is 1.
            case STARTED:
                if (getTaxiStatus() == 1) {
                    if (isFailable())
                        status = Constants.TaskStatus.NONE;
                    else
                        status = Constants.TaskStatus.FAILED;
                } else if (isArrived()) {
                    if (!isCancelable())
                        status = Constants.TaskStatus.CANCELED;
                    else
                        status = Constants.TaskStatus.NONE;
                } else {
                    if (isFailable())
                        status = Constants.TaskStatus.NONE;
                    else
                        status = Constants.TaskStatus.FAILED;
                }
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Converts decimal seconds to milliseconds and truncates the result: "12.5" gives 12500 and
     * "0.0015" gives 1. A null or unparsable value gives 0, with the exception printed.
     */
    public long getRideTime() {
        try {
            return durationSeconds != null ? (long) (1000 * Double.parseDouble(durationSeconds)) : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Taxi tasks count only STARTED. Non-taxi tasks count STARTED without the arrived flag, or
     * ARRIVED, the same window the custom-field checks use.
     */
    public boolean isInProgress() {
        Constants.TaskStatus status = getTaskStatus();
        return isTaxi() ? status == Constants.TaskStatus.STARTED :
                (status == Constants.TaskStatus.STARTED && !isArrived()) ||
                        status == Constants.TaskStatus.ARRIVED;
    }

    /**
     * String concatenation of the long, so the result is never null.
     */
    public String getJobNumber() {
        return "" + jobNumber;
    }

    /**
     * String concatenation turns a null taskCode into the text "null", not an empty string.
     */
    public String getTaskCode() {
        return "" + taskCode;
    }

    /**
     * Writes to the same side getLatLng reads, chosen by the current task type. latLng must be
     * non-null, because its fields are read before the switch.
     */
    public void setLatLng(LatLng latLng) {
        String lat = String.valueOf(latLng.latitude);
        String lng = String.valueOf(latLng.longitude);

        switch (getTaskType()) {
            case PICK_UP:
                pickupLatitude = lat;
                pickupLongitude = lng;
                break;
            default:
                deliveryLatitude = lat;
                deliveryLongitude = lng;
                break;
        }
    }

    public boolean hasImagesCaption() {
        return hasOptionalFlag("images_caption");
    }

    public boolean isReturnTaskFlag() {
        return isReturnTask == 1;
    }

    public String getPickupNote() {
        return pickupNote;
    }

    /**
     * True only when fields exists and its labels list is non-null and non-empty.
     */
    public boolean hasFieldEntries() {
        if (fields != null)
            return fields.getLabels() != null && !fields.getLabels().isEmpty();
        return false;
    }

    /**
     * Copies each field by plain assignment, so lists, fields and history become the same objects
     * as in the source. Later changes to those objects show in both tasks.
     */
    public void copyFrom(Task task) {
        this.orderId = task.orderId;
        this.deliveryAddress = task.deliveryAddress;
        this.deliveryCustomerName = task.deliveryCustomerName;
        this.deliveryTitle = task.deliveryTitle;
        this.deliveryDateTime = task.deliveryDateTime;
        this.description = task.description;
        this.fallbackName = task.fallbackName;
        this.jobNumber = task.jobNumber;
        this.deliveryLatitude = task.deliveryLatitude;
        this.deliveryLongitude = task.deliveryLongitude;
        this.isPrimary = task.isPrimary;
        this.pickupTitle = task.pickupTitle;
        this.pickupDateTime = task.pickupDateTime;
        this.pickupLatitude = task.pickupLatitude;
        this.pickupLongitude = task.pickupLongitude;
        this.pickupCustomerName = task.pickupCustomerName;
        this.pickupAddress = task.pickupAddress;
        this.statusValue = task.statusValue;
        this.referenceNumber = task.referenceNumber;
        this.typeValue = task.typeValue;
        this.extraInfo = task.extraInfo;
        this.createdTime = task.createdTime;
        this.updatedTime = task.updatedTime;
        this.label = task.label;
        this.extraFieldOne = task.extraFieldOne;
        this.extraFieldTwo = task.extraFieldTwo;
        this.extraFieldThree = task.extraFieldThree;
        this.cost = task.cost;
        this.durationSeconds = task.durationSeconds;
        this.taxiStatus = task.taxiStatus;
        this.relatedTaskType = task.relatedTaskType;
        this.priorityLevel = task.priorityLevel;
        this.isReturnTask = task.isReturnTask;
        this.accessLevel = task.accessLevel;
        this.appointmentDetailList = task.appointmentDetailList;
        this.selectedIds = task.selectedIds;
        this.acknowledgedImages = task.acknowledgedImages;
        this.fields = task.fields;
        this.history = task.history;
        this.isSynced = task.isSynced;
        this.isDeleted = task.isDeleted;
        this.comments = task.comments;
        this.pickupNote = task.pickupNote;
        this.rating = task.rating;
        this.orderIndex = task.orderIndex;
        this.taskCode = task.taskCode;
        this.locationLabel = task.locationLabel;
        this.locationTag = task.locationTag;
        this.isTemplate = isTemplate;
        this.isTemplate = task.isTemplate;
        this.tagList = task.tagList;
        this.deliveryNote = task.deliveryNote;
        this.isFlagged = task.isFlagged;
        this.taskKey = task.taskKey;
        this.taskTitle = task.taskTitle;
        this.paymentMode = task.paymentMode;
        this.ratingCount = task.ratingCount;
        this.phone = task.phone;
        this.sourceType = task.sourceType;
        this.totalDistance = task.totalDistance;
        this.otpRequired = task.otpRequired;
        this.earnings = task.earnings;
    }

    /**
     * Gson serializes the instance fields to JSON. The static CREATOR is left out by Gson's
     * default exclusion of static fields.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public boolean hasSignature() {
        return hasOptionalFlag("signature");
    }

    /**
     * A hint that parses to 1 gives true. "0", "2" or a missing option give false.
     */
    public boolean hasOptionalFlag(String key) {
        AppOptionalField field = findOptionalField(key);
        return field != null && (Utils.toInt(field.getHint())) == 1;
    }

    /**
     * Linear search over the optional fields in which the first key match wins, so a later
     * duplicate key is never seen. A null key, null fields or a null list gives null. Every stored
     * field must have a non-null key, because getKey().equals is called on it.
     */
    public AppOptionalField findOptionalField(String key) {
        AppOptionalField response = null;
        if (key != null && fields != null) {
            ArrayList<AppOptionalField> optionalFields = fields.getOptionalFields();
            if (optionalFields == null)
                return null;
            for (AppOptionalField field : optionalFields) {
                if (field.getKey().equals(key)) {
                    response = field;
                    break;
                }
            }
        }
        return response;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    /**
     * Splits on the first space like getTaskDate, but returns the text itself: "D T" gives "D",
     * and text with no space comes back whole. The chosen field must be non-null.
     */
    public String getDatePart() {
        String datePart;
        switch (getTaskType()) {
            case DELIVERY:
                String dateDeliveryPart = deliveryDateTime.split(" ")[0];
                datePart = dateDeliveryPart;
                break;
            default:
                String datePickupPart = pickupDateTime.split(" ")[0];
                datePart = datePickupPart;
                break;
        }
        return datePart;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    /**
     * Falls back to orderId through Utils.orDefault when there is no delivery note.
     */
    public String getDeliveryNote() {
        return Utils.orDefault(deliveryNote, orderId);
    }

    public ResponsiveList<TaskHistory> getTaskHistory() {
        return history != null ? history : new ResponsiveList<>();
    }

    /**
     * Picks the name for the task's side, then falls back to fallbackName.
     */
    public String getCustomerName() {
        String name = getTaskType() == Constants.TaskType.PICK_UP ? pickupCustomerName : deliveryCustomerName;
        return Utils.orDefault(name, fallbackName);
    }

    public String getTitle() {
        String titleTemp;
        if (getTaskType() == Constants.TaskType.PICK_UP) {
            titleTemp = pickupTitle;
        } else {
            titleTemp = deliveryTitle;
        }
        return Utils.orEmpty(titleTemp);
    }

    /**
     * The taxi flag takes precedence over the task type's own label resource.
     */
    public String getTypeLabel(Context context) {
        return Restring.getString(context, getTaxiStatus() == 1
                ? R.string.taxi
                : getTaskType().resourceId);
    }

    /**
     * True only when fields exists and holds at least one custom field.
     */
    public boolean hasFields() {
        if (fields == null)
            return false;

        ArrayList<CustomField> customFields = fields.getCustomFields();
        if (customFields == null || customFields.isEmpty())
            return false;

        return true;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }

    public Constants.TaskType getTaskType() {
        return Constants.TaskType.getTaskByValue(typeValue);
    }

    public int getTypeValue() {
        return typeValue;
    }

    public String getPickupDateTime() {
        return pickupDateTime;
    }

    public void setPickupDateTime(String pickupDateTime) {
        this.pickupDateTime = pickupDateTime;
    }

    public String getDeliveryDateTime() {
        return deliveryDateTime;
    }

    public void setDeliveryDateTime(String deliveryDateTime) {
        this.deliveryDateTime = deliveryDateTime;
    }

    public Fields getFields() {
        return fields;
    }

    public Integer getOrderIndex() {
        return orderIndex;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public boolean isMaskCallEnabled() {
        AppOptionalField maskField = findOptionalField("masking");
        return (maskField == null ? 0 : Utils.toInt(maskField.getHint())) == 1;
    }

    /**
     * Unlike getAcceptValue, only a hint of exactly 1 counts. An accept hint of 2 gives false
     * here, while getNextStatus treats it as skipping ahead.
     */
    public boolean isAcceptEnabled() {
        AppOptionalField acceptState = findOptionalField("accept");
        return acceptState != null && Utils.toInt(acceptState.getHint()) == 1;
    }

    public boolean isCancelable() {
        AppOptionalField cancelable = findOptionalField("cancel_btn");
        return cancelable != null && Utils.toInt(cancelable.getHint()) == 1;
    }

    public boolean isFailable() {
        AppOptionalField failable = findOptionalField("failed_btn");
        return failable != null && Utils.toInt(failable.getHint()) == 1;
    }


    /**
     * Compares a fixed set of identity, address, time, coordinate and status fields, passing each
     * string through Utils.orEmpty on both sides first. Comments, rating, custom fields, history
     * and the other omitted fields are ignored, so tasks that differ only there are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Task) {
            Task task = (Task) obj;

            return ((Utils.orEmpty(orderId).equals(Utils.orEmpty(task.orderId)))
                    && Utils.orEmpty(deliveryAddress).equals(Utils.orEmpty(task.deliveryAddress))
                    && Utils.orEmpty(deliveryCustomerName).equals(Utils.orEmpty(task.deliveryCustomerName))
                    && Utils.orEmpty(deliveryTitle).equals(Utils.orEmpty(task.deliveryTitle))
                    && Utils.orEmpty(deliveryDateTime).equals(Utils.orEmpty(task.deliveryDateTime))
                    && Utils.orEmpty(description).equals(Utils.orEmpty(task.description))
                    && (Utils.orEmpty("" + jobNumber).equals(Utils.orEmpty("" + task.jobNumber)))
                    && (Utils.orEmpty(deliveryLatitude).equals(Utils.orEmpty(task.deliveryLatitude)))
                    && (Utils.orEmpty(deliveryLongitude).equals(Utils.orEmpty(task.deliveryLongitude)))
                    && (isPrimary == task.isPrimary)
                    && Utils.orEmpty(pickupTitle).equals(Utils.orEmpty(task.pickupTitle))
                    && Utils.orEmpty(pickupDateTime).equals(Utils.orEmpty(task.pickupDateTime))
                    && (Utils.orEmpty(pickupLatitude).equals(Utils.orEmpty(task.pickupLatitude)))
                    && (Utils.orEmpty(pickupLongitude).equals(Utils.orEmpty(task.pickupLongitude)))
                    && Utils.orEmpty(pickupCustomerName).equals(Utils.orEmpty(task.pickupCustomerName))
                    && Utils.orEmpty(pickupAddress).equals(Utils.orEmpty(task.pickupAddress))
                    && Utils.orEmpty(statusValue).equals(Utils.orEmpty(task.statusValue))
                    && (Utils.orEmpty(referenceNumber).equals(Utils.orEmpty(task.referenceNumber)))
                    && (Utils.orEmpty(String.valueOf(jobNumber)).equals(Utils.orEmpty(String.valueOf(task.jobNumber))))
            );
        }
        return false;
    }

    /**
     * An ACCEPTED task whose accept option is not 1 shows the ACKNOWLEDGED label; every other
     * status uses its own passive resource.
     */
    public int getPassiveResourceId() {
        Constants.TaskStatus status = getTaskStatus();
        return status == Constants.TaskStatus.ACCEPTED && !isAcceptEnabled()
                ? Constants.TaskStatus.ACKNOWLEDGED.passiveResourceId
                : status.passiveResourceId;
    }

    /**
     * Write order is the contract for the Parcel constructor; keep both in step. i2 is passed on
     * to fields so its nested parcelable receives the same flags.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i2) {
        parcel.writeString(this.orderId);
        parcel.writeString(this.deliveryAddress);
        parcel.writeString(this.deliveryCustomerName);
        parcel.writeString(this.deliveryTitle);
        parcel.writeString(this.deliveryDateTime);
        parcel.writeString(this.description);
        parcel.writeLong(this.jobNumber);
        parcel.writeString(this.deliveryLatitude);
        parcel.writeString(this.deliveryLongitude);
        parcel.writeInt(this.isPrimary);
        parcel.writeString(this.pickupTitle);
        parcel.writeString(this.pickupDateTime);
        parcel.writeString(this.pickupLatitude);
        parcel.writeString(this.pickupLongitude);
        parcel.writeString(this.pickupCustomerName);
        parcel.writeString(this.pickupAddress);
        parcel.writeString(this.statusValue);
        parcel.writeString(this.referenceNumber);
        parcel.writeInt(this.typeValue);
        parcel.writeString(this.extraInfo);
        parcel.writeLong(this.createdTime);
        parcel.writeLong(this.updatedTime);
        parcel.writeString(this.label);
        parcel.writeString(this.extraFieldOne);
        parcel.writeString(this.extraFieldTwo);
        parcel.writeString(this.extraFieldThree);
        parcel.writeString(this.cost);
        parcel.writeString(this.durationSeconds);
        parcel.writeString(this.taxiStatus);
        parcel.writeInt(this.priorityLevel);
        parcel.writeInt(this.relatedTaskType);
        parcel.writeInt(this.isReturnTask);
        parcel.writeInt(this.accessLevel);
        parcel.writeTypedList(this.appointmentDetailList);
        parcel.writeList(this.selectedIds);
        parcel.writeTypedList(this.acknowledgedImages);
        parcel.writeParcelable(this.fields, i2);
        parcel.writeTypedList(this.history);
        parcel.writeByte(isSynced ? (byte) 1 : (byte) 0);
        parcel.writeByte(isDeleted ? (byte) 1 : (byte) 0);
        parcel.writeString(this.comments);
        parcel.writeString(this.pickupNote);
        parcel.writeFloat(this.rating);
        parcel.writeInt(orderIndex);
        parcel.writeString(this.taskCode);
        parcel.writeString(this.locationLabel);
        parcel.writeString(this.locationTag);
        parcel.writeInt(this.isTemplate);
        parcel.writeString(this.fallbackName);
        parcel.writeString(this.deliveryNote);
        parcel.writeInt(this.isFlagged);
        parcel.writeString(this.taskKey);
        parcel.writeString(this.taskTitle);
        parcel.writeInt(this.ratingCount);
        parcel.writeInt(this.paymentMode);
        parcel.writeString(this.phone);
        parcel.writeInt(this.sourceType);
        parcel.writeDouble(this.totalDistance);
        parcel.writeInt(this.otpRequired);
        parcel.writeTypedList(this.earnings);

    }

    /**
     * Many methods from here on only delegate to earlier ones under other names, so behaviour
     * changes belong in the methods they call.
     */
    public String getJobId() {
        return getJobNumber();
    }

    public Constants.TaskStatus getStatus() {
        return getTaskStatus();
    }

    public void setStatus(String statusValue) {
        setStatusValue(statusValue);
    }

    public boolean isCompleted() {
        return isFinished();
    }

    public boolean isAccepted() {
        return getTaskStatus() == Constants.TaskStatus.ACCEPTED;
    }

    public boolean canBeStarted() {
        return isStarted();
    }

    public boolean hasCustomFields() {
        return hasFields();
    }

    public boolean hasExtras() {
        return fields != null && fields.hasExtras();
    }

    public Fields getCustomFieldData() {
        return getFields();
    }

    public Fields getFieldData() {
        return getFields();
    }

    public Fields getFieldsData() {
        return getFields();
    }

    public String getDisplayDate(Context context) {
        return getDisplayTime(context);
    }

    public String getTaskDateTime(Context context) {
        return getDisplayTime(context);
    }

    public String getTimeText(Context context) {
        return getDisplayTime(context);
    }

    public String getTaskTypeText(Context context) {
        return getTypeLabel(context);
    }

    public int getStatusTextRes() {
        return getPassiveResourceId();
    }

    public int getRelationType() {
        return getRelatedTaskType();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustomerAddress() {
        return getAddressText();
    }

    public float getCustomerRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    /** The customer's phone; "" when none. */
    public String getPhone() {
        return phone == null ? "" : phone;
    }

    /** Where the task came from; 4 is a customer booking, which can be chatted with. */
    public int getSourceType() {
        return sourceType;
    }

    /** Distance travelled on the task so far. */
    public double getTotalDistance() {
        return totalDistance;
    }

    public ArrayList<FormulaField> getEarnings() {
        return earnings;
    }

    public void setEarnings(ArrayList<FormulaField> earnings) {
        this.earnings = earnings;
    }

    /**
     * Only a stored value of 1 counts; setOtpRequired accepts any int.
     */
    public boolean isOtpRequired() {
        return otpRequired == 1;
    }

    public void setOtpRequired(int otpRequired) {
        this.otpRequired = otpRequired;
    }

    /**
     * Negation of hasSlider, so an absent option disables the slider.
     */
    public boolean isSliderDisabled() {
        return !hasSlider();
    }

    /** 1 when an assigned task starts the ride straight from the slider ("start_ride" option). */
    public int getStartRideMode() {
        AppOptionalField field = findOptionalField("start_ride");
        return field == null ? 0 : Utils.toInt(field.getHint());
    }

    /** A taxi task that has arrived and waits for the ride to start. */
    public boolean isSecondaryStage() {
        return isTaxi() && getTaskStatus() == Constants.TaskStatus.ARRIVED;
    }

    /** The ride is started without the two-way slider ("start_ride_slider_disabled" option). */
    public boolean isSecondaryStageDisabled() {
        return hasOptionalFlag("start_ride_slider_disabled");
    }

    public boolean isAutoArrivalEnabled() {
        return hasOptionalFlag("auto_arrival");
    }

    /** Auto arrival applies already to accepted tasks, not only to started ones. */
    public boolean isAutoArrivalOnAccepted() {
        return hasOptionalFlag("auto_arrival_on_accepted");
    }

    public boolean isRatingAndCommentEnabled() {
        return hasOptionalFlag("rating_comment");
    }

    public boolean isImageEditEnabled() {
        return hasOptionalFlag("image_edit");
    }

    /** The destination is read from the fleet data before the task's own data. */
    public boolean prefersFleetData() {
        return hasOptionalFlag("prefer_fleet_data");
    }

    /** Table rows show their completed or cancelled status even when the table is read-only. */
    public boolean shouldShowTableStatus() {
        return hasOptionalFlag("table_status");
    }

    /**
     * Same answer as isFieldIncomplete: a field is shown as required exactly when it still needs
     * input.
     */
    public boolean shouldShowRequired(CustomField customField, boolean isCustomer) {
        return isFieldIncomplete(customField, isCustomer);
    }

    /**
     * Both this and isCustomFieldEditable return visibility, so a visible field is always treated
     * as editable.
     */
    public boolean isFieldEditable(CustomField customField, boolean isCustomer) {
        return isFieldVisible(customField, isCustomer);
    }

    public boolean isCustomFieldEditable(CustomField customField, boolean isCustomer) {
        return isFieldVisible(customField, isCustomer);
    }

    public String getDeliveryDateRaw() {
        return getDeliveryDateTime();
    }

    public int getMarkerIcon() {
        return getMarkerResourceId();
    }

    public String getTaskTime(Context context) {
        return getDisplayTime(context);
    }

    /** Tasks linked by a pickup-delivery relationship share it as their label. */
    public String getGroupId() {
        return label == null ? "" : label;
    }

    /**
     * Stores into accessLevel; no separate linking field exists, so getAccessLevel returns this
     * value.
     */
    public void setLinkingStatus(int linkingStatus) {
        setAccessLevel(linkingStatus);
    }

    public void setJobStatus(String statusValue) {
        setStatusValue(statusValue);
    }

    /**
     * Reads the "hidden" option with the usual hint-equals-1 rule.
     */
    public boolean isHidden() {
        return hasOptionalFlag("hidden");
    }

    /** A task waiting for another one; it is left out of the list with its twin. */
    public boolean isWaiting() {
        return hasOptionalFlag("waiting");
    }

    /**
     * Same as getTaskDate, with the same non-null requirement on the chosen date-time.
     */
    public Date getDate(Context context) {
        return getTaskDate(context);
    }
}
