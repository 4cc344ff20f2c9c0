package obvalin.listener;

import obvalin.model.Task;

/**
 * Outcome of the task OTP prompt.
 */
public interface OtpListener {
    void onDismiss();

    void onVerified(Task task);
}
