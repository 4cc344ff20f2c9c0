/*
 * Implements Retrofit's Callback. onResponse and onFailure both dismiss the progress dialog first,
 * then call success or go through fail, which may show a toast before calling failure. The
 * activity is held by a weak reference, so a pending request does not keep a closed screen alive.
 * The no-arg constructor holds no activity, which turns off both the dialog and the toast.
 */
package com.sydedex.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes a reply to success (a 2xx reply with a body) or failure (anything else). Built with an
 * activity, it can show a progress dialog until the reply comes and toast a failure's message.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private boolean showError = false;
    private ProgressDialog progressDialog;

    public ResponseResolver() {
    }

    public ResponseResolver(Activity activity, Boolean showLoading, Boolean showError) {
        this.activityRef = new WeakReference<>(activity);
        this.showError = showError;
        // Both Booleans must be non-null, because they are unboxed here and in the assignment
        // above.
        if (showLoading && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, null, null, true, false);
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissProgress();
        // A 2xx reply with no body, such as 204, still goes to failure with its status code.
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
        } else {
            fail(new APIError(response.code(), response.message()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissProgress();
        // Status 0 marks a call that got no usable reply, such as a network error or a body the
        // converter could not read.
        fail(new APIError(0, t.getMessage()));
    }

    private void fail(APIError error) {
        Activity activity = activityRef.get();
        if (showError && activity != null && !activity.isFinishing() && error.getMessage() != null) {
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        failure(error);
    }

    private void dismissProgress() {
        Activity activity = activityRef.get();
        // The dialog is dismissed only while the activity is still reachable and not finishing.
        if (progressDialog != null && progressDialog.isShowing() && activity != null
                && !activity.isFinishing()) {
            progressDialog.dismiss();
        }
    }
}
