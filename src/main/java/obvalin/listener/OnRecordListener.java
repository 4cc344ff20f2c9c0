package obvalin.listener;

/**
 * Events of RecordView: a recording starts, is cancelled by sliding, finishes with its length in
 * milliseconds, or is released too soon to count.
 */
public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onTooShort();
}
