package unnamed;

import com.google.firebase.appcheck.interop.AppCheckTokenListener;

/** Receiver for App Check token publications from the Firebase App Check interop SDK. */
public final class AppCheckTokenObserver implements AppCheckTokenListener {}
