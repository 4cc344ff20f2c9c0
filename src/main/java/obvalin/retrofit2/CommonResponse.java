/*
 * Gson-mapped reply envelope with a status, message, app id and generic data payload;
 * ResponseResolver reads its status to choose success or error.
 */
package obvalin.retrofit2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponse<T> implements DataParser {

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
   * Null and empty app ids both come back as "".
   */
  public String getAppId() {
    if (appId != null && !appId.isEmpty()) {
      return appId;
    }
    return "";
  }

  /**
   * Requires a non-null data payload.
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

  @Override
  public String toString() {
    // Status 200 with message "OK" prints as "200 OK", followed by the data on the next line.
    return status + " " + message + "\n" + data;
  }
}
