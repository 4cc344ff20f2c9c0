/*
 * Gson-mapped part of a ride details response, on top of the CurrencyModel fields it extends: a
 * list of delivery entries with name and address, plus one pickup entry with contact, cash to
 * collect and a loading flag.
 */
package product.clicklabs.jugnoo.driver.dodo.datastructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import product.clicklabs.jugnoo.driver.retrofit.CurrencyModel;

public class DeliveryInfoInRideDetails extends CurrencyModel {

    @SerializedName("delivery_data")
    @Expose
    private List<DeliveryDatum> deliveryData = null;

    @Expose
    @SerializedName("pickup_data")
    private PickupData pickupData = new PickupData();

    public List<DeliveryDatum> getDeliveryData() {
        return deliveryData;
    }

    public PickupData getPickupData() {
        return pickupData;
    }

    public void setDeliveryData(List<DeliveryDatum> deliveryData) {
        this.deliveryData = deliveryData;
    }

    public void setPickupData(PickupData pickupData) {
        this.pickupData = pickupData;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing DeliveryInfoInRideDetails.
     */
    public class PickupData {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("phone")
        @Expose
        private String phone;
        @SerializedName("cash_to_collect")
        @Expose
        private Double cashToCollect;
        @SerializedName("is_loading")
        @Expose
        private int loading;

        public Double getCashToCollect() {
            return cashToCollect;
        }

        public int getLoading() {
            return loading;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public void setCashToCollect(Double cashToCollect) {
            this.cashToCollect = cashToCollect;
        }

        public void setLoading(int loading) {
            this.loading = loading;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

    }
    /**
     * Static nested class, so it can be created without an enclosing response object.
     */
    public static class DeliveryDatum {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
