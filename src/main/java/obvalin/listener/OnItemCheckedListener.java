package obvalin.listener;

/**
 * Choice made in a single-choice list: the checked position and its text, or a cancel.
 */
public interface OnItemCheckedListener {
    void onItemChecked(int position, String value);

    void onCancel();
}
