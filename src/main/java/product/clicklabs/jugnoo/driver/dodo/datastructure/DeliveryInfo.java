/*
 * Holds one delivery stop of a multi-stop ride: contact, location, cash to collect, status
 * ordinal, timing metrics and pickup/delivery/return indices. The full constructor takes times in
 * seconds and stores milliseconds, while updateMetrics and the setters store values exactly as
 * passed. Identity is the delivery id alone, so an instance built from only an id works as a
 * lookup key in lists through equals and hashCode. getAddress trims the stored address to its
 * first line in place, which also changes what getDisplayAddress returns afterwards.
 */
package product.clicklabs.jugnoo.driver.dodo.datastructure;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.driver.MyApplication;
import product.clicklabs.jugnoo.driver.utils.Prefs;

public class DeliveryInfo {
    private int deliveryId;
    private LatLng location;
    private String contactName;
    private String address;
    private String contactPhone;
    private double cashToCollect;
    /**
     * An int ordinal rather than an enum; the return dialog sets it from
     * DeliveryStatus.CANCELLED.getOrdinal().
     */
    private int status;

    private double distance = 0;
    /**
     * Kept in milliseconds: the full constructor multiplies its seconds argument, so 90 becomes
     * 90000, while the id-only constructor stores the current clock time.
     */
    private long startTime;
    private long endTime;

    private String cancelReason;
    private int position;
    private boolean active;

    private int sortOrder;
    private int quantity;

    /**
     * Set together by setIndices and 0 until that call.
     */
    private int pickupIndex;
    private int deliveryIndex;
    private int returnIndex;

    private String instructions;

    private boolean returned;
    private String returnNote;

    /**
     * Builds a stop from server values; returned always starts false and returnNote null, whatever
     * the other arguments are.
     */
    public DeliveryInfo(int id, LatLng location, String contactName, String address, String contactPhone,
                        double cashToCollect, int status, double distance, long startTime, long endTime,
                        String cancelReason, int position, boolean active, int sortOrder, int quantity,
                        String deliveryInstructions) {
        long currentTime = System.currentTimeMillis();
        this.deliveryId = id;
        this.location = location;
        this.contactName = contactName;
        this.address = address;
        this.contactPhone = contactPhone;
        this.cashToCollect = cashToCollect;
        this.status = status;

        this.distance = distance;
        // times arrive in seconds and are kept in milliseconds
        this.startTime = 1000*startTime;
        this.endTime = 1000*endTime;
        this.cancelReason = cancelReason;
        this.position = position;

        this.active = active;
        this.sortOrder = sortOrder;
        this.quantity = quantity;
        this.instructions = deliveryInstructions;
        this.returned = false;
        this.returnNote = null;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            DeliveryInfo deliveryInfo1 = (DeliveryInfo) obj;
            return deliveryInfo1.getDeliveryId() == this.getDeliveryId();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int hashCode() {
        return deliveryId;
    }

    // keeps only the first line of a multi-line address
    public String getAddress() {
        if(address.contains("\n")){
            // A trailing newline alone splits into one piece, so "12 Main St\n" is left unchanged
            // while "12 Main St\nGate 2" becomes "12 Main St".
            if(address.split("\n").length > 1) {
                // Overwrites the field, so the trim is permanent and later getDisplayAddress calls
                // see the shortened text.
                address = address.split("\n")[0];
            }
        }
        return address;
    }

    /**
     * Stores the values unscaled, unlike the full constructor's seconds-to-milliseconds step; the
     * return dialog passes here the same ride and wait times it divides by 1000 for its request.
     */
    public void updateMetrics(double distance, long startTime, long endTime) {
        this.setDistance(distance);
        this.setStartTime(startTime);
        this.setEndTime(endTime);
    }

    public void setIndices(int pickupIndex, int deliveryIndex, int returnIndex) {
        this.pickupIndex = pickupIndex;
        this.deliveryIndex = deliveryIndex;
        this.returnIndex = returnIndex;
    }

    /**
     * Id-only instance used as the equals key for indexOf lookups; every other field keeps its
     * default.
     */
    public DeliveryInfo(int id) {
        this.startTime = System.currentTimeMillis();
        this.endTime = 0;
        this.active = false;
        this.deliveryId = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getCashToCollect() {
        return cashToCollect;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public int getReturnIndex() {
        return returnIndex;
    }

    public int getDeliveryIndex() {
        return deliveryIndex;
    }

    public String getDisplayAddress() {
        // Appends the stored "ief" preference string on a second line, or an empty string when it
        // is unset, after the address field as it currently stands.
        return address + "\n" + Prefs.with(MyApplication.getInstance().appContext).getString("ief", "");
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public int getPosition() {
        return position;
    }

    public LatLng getLocation() {
        return location;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getReturnNote() {
        return returnNote;
    }

    public int getStatus() {
        return status;
    }

    public int getPickupIndex() {
        return pickupIndex;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isReturned() {
        return returned;
    }

    public boolean isActive() {
        return active;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setReturnNote(String returnNote) {
        this.returnNote = returnNote;
    }

    public void setReturned(boolean returned) {
        this.returned = returned;
    }
}
