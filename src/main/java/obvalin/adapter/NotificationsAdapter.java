/*
 * Binds each AppNotification to one card from item_tkn_notification with four text fields; all of
 * them go through setText, so visibility is reset on every bind.
 */
package obvalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.AppNotification;
import obvalin.utility.Utils;

/**
 * Each row shows a received notification's title, message, address and date. Empty parts are
 * hidden.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Held as given, not copied; a null list shows no rows.
     */
    private final ArrayList<AppNotification> notifications;

    public NotificationsAdapter(Activity activity, ArrayList<AppNotification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_tkn_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppNotification notification = notifications.get(holder.getAdapterPosition());
        setText(holder.titleText, notification.getTitle());
        setText(holder.messageText, notification.getMessage());
        setText(holder.addressText, notification.getAddressText());
        setText(holder.dateText, notification.getDate(activity));
    }

    /**
     * Sets both visibility and text each time, since a recycled view may still be GONE or show a
     * previous notification's text; a blank title, for example, hides only the title row.
     */
    private void setText(TextView view, String text) {
        view.setVisibility(Utils.isEmptyOrNull(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    @Override
    public int getItemCount() {
        return notifications == null ? 0 : notifications.size();
    }

    /**
     * Looks up the four text views once per inflated card.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView messageText;
        private final TextView addressText;
        private final TextView dateText;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvTitle);
            messageText = itemView.findViewById(R.id.tvMessage);
            addressText = itemView.findViewById(R.id.tvAddress);
            dateText = itemView.findViewById(R.id.tvDateTime);
        }
    }
}
