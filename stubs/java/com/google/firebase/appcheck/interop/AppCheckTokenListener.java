/*
 * Stand-in for Firebase's com.google.firebase.appcheck.interop.AppCheckTokenListener (the App
 * Check interop artifact is not served): told each time a new App Check token is published.
 */
package com.google.firebase.appcheck.interop;

import com.google.firebase.appcheck.AppCheckTokenResult;

public interface AppCheckTokenListener {
    void onAppCheckTokenChanged(AppCheckTokenResult tokenResult);
}
