package obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponse<T> {

  @Expose
  @SerializedName("app_id")
  private String appId;

  @Expose
  @SerializedName("data")
  private T data;

  @Expose
  @SerializedName("message")
  private String message;

  @Expose
  @SerializedName("status")
  private int status;

  @Expose
  @SerializedName("polylines")
  private T polylines;

  /**
   * Returns an empty string when app_id is missing or empty, never null.
   */
  public String getAppId() {
    if (appId != null && !appId.isEmpty()) {
      return appId;
    }
    return "";
  }

  /**
   * Throws NullPointerException when the response has no data field.
   */
  public String getDataAsString() {
    return data.toString();
  }

  public T getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Round-trips data through JSON, so a generic map parsed by Gson can be read as classOfT.
   */
  public <T> T parseData(Class<T> classOfT) {
    return new Gson().fromJson((new Gson().toJson(data)),
        classOfT);
  }

  @Override
  public String toString() {
    return status + " " + message + "\n" + data;
  }
}
