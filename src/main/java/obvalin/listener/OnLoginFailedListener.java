package obvalin.listener;

/**
 * Implemented by the screen that handles a failed login with its error code and message.
 */
public interface OnLoginFailedListener {
    void onLoginFailed(int errorCode, String errorMessage);
}
