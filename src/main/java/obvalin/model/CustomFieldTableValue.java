package obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The value of a location cell of a table custom field: the address and its coordinates (text
 * or number, as they came).
 */
public class CustomFieldTableValue {

    @Expose
    @SerializedName("add")
    private String add;

    @Expose
    @SerializedName("lat")
    private Object lat;

    @Expose
    @SerializedName("lng")
    private Object lng;

    public CustomFieldTableValue(String add, Object lat, Object lng) {
        this.add = add;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAdd() {
        return add;
    }

    public Object getLat() {
        return lat;
    }

    public Object getLng() {
        return lng;
    }
}
