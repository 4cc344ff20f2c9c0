/*
 * Collects the fields of a task being created (addresses, customer contact, location, times, type
 * and linking status) in a mutable holder with plain setters. Several accessors use names other
 * than their field: getAddress returns deliveryAddress, getDescription returns notes, getName
 * returns customerName, and getPhone and getEmail return the customer's phone and email.
 * getTaskType turns the stored numeric type into a Constants.TaskType on each call.
 */
package obvalin.model;

import com.google.android.gms.maps.model.LatLng;

import obvalin.appdata.Constants;
import obvalin.utility.Utils;

public class TaskCreated {

    private String jobId;
    private String deliveryAddress;
    private LatLng location;
    private String pickupAddress;
    private String notes;
    private String reference;
    private int position;
    private String customerName;
    private String customerPhone;
    private String customerEmail;
    private int taskTypeCode;
    /**
     * startTime, endTime and templateName start as empty strings and not as null.
     */
    private String startTime = "";
    private String endTime = "";
    private String templateName = "";
    private String accessToken;
    private int linkingStatus;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getLinkingStatus() {
        return linkingStatus;
    }

    public void setLinkingStatus(int linkingStatus) {
        this.linkingStatus = linkingStatus;
    }


    public int getPosition() {
        return position;
    }

    public String getPhone() {
        return customerPhone;
    }

    public String getEmail() {
        return customerEmail;
    }

    public String getJobId() {
        return jobId;
    }

    public String getAddress() {
        return deliveryAddress;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDescription() {
        return notes;
    }

    /**
     * A null reference comes back as an empty string through Utils.nullToEmpty.
     */
    public String getReference() {
        return Utils.nullToEmpty(reference);
    }

    /**
     * May be null if setLatLng was never called.
     */
    public LatLng getLatLng() {
        return location;
    }

    public String getName() {
        return customerName;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setDescription(String notes) {
        this.notes = notes;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setLatLng(LatLng location) {
        this.location = location;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setName(String customerName) {
        this.customerName = customerName;
    }

    public void setPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    /**
     * Stores the raw code; getTaskType translates it on each call, so 3 becomes PICK_UP's value
     * while 7 is passed to getTaskByValue unchanged.
     */
    public void setTaskType(int taskType) {
        this.taskTypeCode = taskType;
    }

    public void setEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public Constants.TaskType getTaskType() {
        // Codes 1-4 are translated to task type values; any other code is looked up as is
        int type = taskTypeCode;
        switch (taskTypeCode) {
            case 1:
                type = (Constants.TaskType.APPOINTMENT).value;
                break;
            case 2:
                type = (Constants.TaskType.MOBILE_WORKFORCE).value;
                break;
            case 3:
                type = (Constants.TaskType.PICK_UP).value;
                break;
            case 4:
                type = (Constants.TaskType.DELIVERY).value;
                break;
        }
        return Constants.TaskType.getTaskByValue(type);
    }
}
