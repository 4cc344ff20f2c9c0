/*
 * Retrofit callback base that turns each reply or transport failure into a call to onSuccess or
 * onError, optionally with a progress dialog and an error snackbar. onResponse passes readable
 * bodies to handleResponse, which accepts only four status codes as success. Everything else goes
 * through handleError, including non-2xx replies and failures that onFailure has mapped to a code
 * and description in handleNetworkError. The activity is held weakly and may be gone by the time a
 * reply arrives.
 */
package obvalin.retrofit2;

import android.app.Activity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.appdata.AppManager;
import obvalin.appdata.Codes.StatusCode;
import obvalin.appdata.Constants.StatusDescription;
import obvalin.dialog.ProgressDialog;
import obvalin.utility.Log;
import obvalin.utility.Toaster;
import obvalin.utility.Utils;

public abstract class ResponseResolver<T extends CommonResponse> implements
    Callback<T> {

  private static final String TAG = ResponseResolver.class.getSimpleName();
  private WeakReference<Activity> activityRef;
  private Boolean showErrors = false;
  private boolean showProgress = false;

  public ResponseResolver(Activity context) {
    this.activityRef = new WeakReference<>(context);
  }

  /**
   * The dialog opens as soon as the resolver is constructed, not when the call starts.
   */
  public ResponseResolver(Activity context, Boolean showProgress) {
    this.activityRef = new WeakReference<>(context);
    this.showProgress = showProgress;
    if (showProgress) {
      ProgressDialog.show(context);
    }
  }

  public ResponseResolver(Activity context, Boolean showProgress, Boolean showErrors) {
    this.activityRef = new WeakReference<>(context);
    this.showErrors = showErrors;
    this.showProgress = showProgress;
    if (showProgress) {
      ProgressDialog.show(context);
    }
  }

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    Log.logDebug(TAG, "success: " + "\t" + response.code() + " ");
    if (showProgress) {
      ProgressDialog.dismiss();
    }
    // Subclass callbacks run inside this try, so an exception thrown by onSuccess or onError is
    // reported through handleError as a parsing error, which calls onError again.
    try {
      handleResponse(call, response);
    } catch (Throwable e) {
      e.printStackTrace();
      Log.logDebug(TAG, "success: " + e.getMessage() + "\t" + response.code());
      handleError(call, new APIError<>(StatusCode.PARSING_ERROR.getStatusCode(),
          StatusDescription.PARSING_ERROR.getMessage(activityRef.get())));
    }
  }

  @Override
  public void onFailure(Call<T> call, Throwable e) {
    Log.logDebug(TAG, "failure: " + "\t" + e.getCause());
    // Dismissed regardless of showProgress.
    ProgressDialog.dismiss();
    handleNetworkError(call, e);
  }

  private void handleResponse(Call<T> call, Response<T> response) {
    if (response.isSuccessful() && response.body() != null) {
      StatusCode responseCode = StatusCode.get(response.body().getStatus());
      APIError<Object> error = new APIError<>(response.body().getStatus(),
          response.body().getMessage(), response.body().getData());
      // Only the four cases below count as success; any other body status, even on an HTTP 2xx,
      // becomes an error that carries the body's status, message and data.
      switch (responseCode) {
        case TASK_DELETED:
        case ACTION_COMPLETE:
        case AVAIBALITY_STATUS_CHANGED:
        case PICK_UP_INCOMPLETE:
          Toaster.showSuccess(call.request().url().toString());
          onSuccess(response.body());
          break;
        case INVALID_ACCESS_TOKEN:
          // onError runs before logout; shouldShowError keeps the snackbar hidden for this status.
          handleError(call, error);
          AppManager.getInstance().logout(activityRef.get(), true);
          break;
        default:
          handleError(call, error);
          break;
      }
    } else {
      // Non-2xx replies and empty bodies report the HTTP code and reason phrase, for example 500
      // with "Internal Server Error".
      handleError(call, new APIError<>(response.code(), response.message()));
    }

  }

  /**
   * Forwards to success(), so a subclass that overrides onSuccess without calling super skips
   * success().
   */
  protected void onSuccess(T response) {
    success(response);
  }

  /** The name some subclasses override instead of onSuccess. */
  protected void success(T response) {
  }

  private void handleError(Call<T> call, APIError error) {
    // Dismissed on every error path, even when no dialog was requested.
    ProgressDialog.dismiss();
    Toaster.showError(call.request().url().toString());
    if (showErrors && activityRef.get() != null && shouldShowError(
        error)) {
      // The snackbar is shown only when showErrors is set and the activity still exists;
      // runOnUiThread runs it at once when already on the UI thread.
      activityRef.get().runOnUiThread(() -> showError(error));
    }
    onError(error);
  }

  private Boolean shouldShowError(APIError error) {
    return (error.getStatusCode() != StatusCode.INVALID_ACCESS_TOKEN.getStatusCode());
  }

  private void handleNetworkError(Call<T> call, Throwable e) {
    StatusCode errorCode = StatusCode.NONE;
    Log.logDebug("resolveNetworkError =", e.toString() + "");
    // Only these three transport failures count as NETWORK_ERROR; IllegalStateException becomes
    // PARSING_ERROR, and anything else keeps StatusCode.NONE. A SocketTimeoutException, for
    // example, gives NETWORK_ERROR with the SOCKET_TIMED_OUT description.
    if ((e instanceof UnknownHostException) || (e instanceof SocketTimeoutException)
        || (e instanceof ConnectException)) {
      errorCode = StatusCode.NETWORK_ERROR;
    } else if (
        e instanceof java.lang.IllegalStateException) {
      errorCode = StatusCode.PARSING_ERROR;
    }
    handleError(call,
        new APIError<>(errorCode.getStatusCode(), getStatusDescription(e).getMessage(activityRef.get())));
  }

  private void showError(APIError error) {
    Utils.showSnackbar(activityRef.get(), error.getMessage(), 0);
  }

  /**
   * Forwards to failure(), following the same pattern as onSuccess.
   */
  protected void onError(APIError error) {
    failure(error);
  }

  /** The name some subclasses override instead of onError. */
  protected void failure(APIError error) {
  }

  private StatusDescription getStatusDescription(Throwable e) {
    //  maps the exception type to a status description (SocketTimeoutException, SSLException etc.)
    if (e instanceof UnknownHostException) {
      return StatusDescription.NO_INTERNET;
    } else if (e instanceof SocketTimeoutException) {
      return StatusDescription.SOCKET_TIMED_OUT;
    } else if (e instanceof ConnectTimeoutException) {
      return StatusDescription.CONNECTION_TIMED_OUT;
    } else if (e instanceof SSLHandshakeException) {
      return StatusDescription.SSL_HANDSHAKE_FAILED;
    } else if (e instanceof ConnectException) {
      return StatusDescription.CONNECTION_REFUSED;
    } else if (e instanceof SSLException) {
      return StatusDescription.CONNECTION_RESET_BY_PEER;
    } else if (e instanceof IOException) {
      return StatusDescription.UNEXPECTED_END_OF_STREAM;
    } else if (e instanceof IllegalStateException) {
      return StatusDescription.PARSING_ERROR;
    }
    Log.logDebug(TAG, "resolveNetworkError: " + e.getMessage());
    Log.logDebug(TAG, "resolveNetworkError: " + e);
    return StatusDescription.UNKNOWN_ERROR_OCCURRED;
  }

}
