package obvalin.listener;

/**
 * A tapped row of a status list, with the value of the status at that row.
 */
public interface OnListItemClickListener {
    void onListItemClick(int position, int statusValue);
}
