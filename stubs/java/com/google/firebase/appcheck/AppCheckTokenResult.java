/*
 * Stand-in for Firebase's com.google.firebase.appcheck.AppCheckTokenResult (the App Check
 * artifacts are not served): a published App Check token.
 */
package com.google.firebase.appcheck;

public abstract class AppCheckTokenResult {
    public abstract String getToken();
}
