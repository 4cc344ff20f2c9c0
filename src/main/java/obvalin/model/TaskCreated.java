package obvalin.model;

import com.google.android.gms.maps.model.LatLng;

import obvalin.appdata.Constants$TaskType;
import obvalin.utility.Utils;

/**
 * Plain holder for a newly created task. It is not Parcelable.
 */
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
    /**
     * Raw code from creation. The default of 0 is not remapped by getTaskType and is looked up as
     * 0.
     */
    private int taskTypeCode;


    public int getPosition() {
        return position;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getJobId() {
        return jobId;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Never null; a missing reference is returned as "".
     */
    public String getReference() {
        return Utils.nullToEmpty(reference);
    }

    /**
     * May be null if setLocation was never called.
     */
    public LatLng getLocation() {
        return location;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    /**
     * Stores the raw code, not a task-type value. The mapping happens in getTaskType.
     */
    public void setTaskTypeCode(int taskType) {
        this.taskTypeCode = taskType;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public Constants$TaskType getTaskType() {
        // Codes 1-4 are translated to task type values; any other code is looked up as is
        int type = taskTypeCode;
        switch (taskTypeCode) {
            case 1:
                type = (Constants$TaskType.APPOINTMENT).value;
                break;
            case 2:
                type = (Constants$TaskType.MOBILE_WORKFORCE).value;
                break;
            case 3:
                type = (Constants$TaskType.PICK_UP).value;
                break;
            case 4:
                type = (Constants$TaskType.DELIVERY).value;
                break;
        }
        return Constants$TaskType.getTaskByValue(type);
    }
}
