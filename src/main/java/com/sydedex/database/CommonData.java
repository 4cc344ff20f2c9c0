/*
 * Keeps one UserResponse for the whole process, and builds device details as JSON on each call
 * from Build and the app's package info.
 */
package com.sydedex.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sydedex.model.UserResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat user's details, held for the process (an empty user id here), and the device details
 * sent with requests.
 */
public class CommonData {

    /**
     * A single shared instance: every caller gets the same object, so a change made through it is
     * seen by every caller.
     */
    private static final UserResponse userDetails = new UserResponse();

    public static UserResponse getUserDetails() {
        return userDetails;
    }

    public static JSONObject deviceDetails(Context context) {
        JSONObject details = new JSONObject();
        // If the package lookup fails, the error is printed and the JSON still comes back with the
        // first three keys but no app_version.
        try {
            details.put("device_type", "ANDROID");
            details.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
            details.put("os_version", Build.VERSION.RELEASE);
            details.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return details;
    }
}
