package obvalin.model;

/**
 * A reason offered when a task is cancelled or failed, and whether it is the chosen one.
 */
public class CancelReason {

    private String reason;
    private boolean checked;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
