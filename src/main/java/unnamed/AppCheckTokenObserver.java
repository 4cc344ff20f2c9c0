package unnamed;

import com.google.firebase.appcheck.AppCheckTokenResult;
import com.google.firebase.appcheck.interop.AppCheckTokenListener;

/** Receiver for App Check token publications from the Firebase App Check interop SDK. */
public final class AppCheckTokenObserver implements AppCheckTokenListener {
  private volatile String token;

  /** Keeps the newest token. */
  @Override
  public void onAppCheckTokenChanged(AppCheckTokenResult tokenResult) {
    token = tokenResult.getToken();
  }

  public String getToken() {
    return token;
  }
}
