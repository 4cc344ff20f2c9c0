package obvalin.utility.apis;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the maps server: a status, a message and a data object that callers read as the
 * class they expect.
 */
public class BaseModel {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Object data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Round-trips data through JSON, so the map Gson parsed can be read as classOfT.
     */
    public <T> T getDataAs(Class<T> classOfT) {
        return new Gson().fromJson(new Gson().toJson(data), classOfT);
    }
}
