/*
 * Carries a failed call's status code, message and optional payload to error callbacks,
 * substituting defaults for fields left empty.
 */
package obvalin.retrofit2;

import obvalin.utility.Utils;

public class APIError<T> implements DataParser {
  private int statusCode;
  private int errorCode;
  private String message;

  private String detailMessage;
  private String errorMessage;
  private String rawMessage;

  private T data;

  /**
   * Tries message, then detailMessage, then errorMessage, then a fixed generic text, so the result
   * is never null.
   */
  public String getMessage() {
    if (message == null) {
      if (detailMessage != null)
        return detailMessage;
      if (errorMessage != null)
        return errorMessage;

      return "Something went wrong. Please try again later";
    }
    return message;
  }

  public APIError(int statusCode, String message, T data) {
    this.message = message;
    this.statusCode = statusCode;
    this.data = data;
  }

  /**
   * Zero falls back to a non-zero errorCode; otherwise 900 is stored and returned, so new
   * APIError(0, "x") reports 900.
   */
  public int getStatusCode() {
    if (statusCode == 0) {
      if (errorCode != 0)
        return errorCode;
      statusCode = 900;
    }
    return statusCode;
  }

  public APIError(int statusCode, String message) {
    this.message = message;
    this.statusCode = statusCode;
  }

  public String getFormattedMessage() {
    return Utils.nullToEmpty(rawMessage);
  }

  public T getData() {
    return data;
  }
}
