/*
 * Shows the driver's notification inbox in a RecyclerView, with a "show more" footer row after the
 * loaded items while the server reports more than have been loaded. The owner builds it with the
 * first page and a total count, then calls updateNotifications to replace the list or add to it;
 * each call redraws the whole list. Item count and view type both come from comparing the list
 * size with totalCount, and onCreateViewHolder turns that view type into a notification row or a
 * footer holder. A tap on the footer is passed to the Callback, which decides what to load next.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.retrofit.model.NotificationInboxResponse;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.DateOperations;
import product.clicklabs.jugnoo.driver.utils.Fonts;

import production.moto.driver.R;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Layout inflated for ordinary notification rows; the footer always uses list_item_show_more.
     */
    private  int layoutResId;
    private Activity activity;
    /**
     * Holds the same list object passed to the constructor, so clear() and addAll() in
     * updateNotifications also change the caller's list.
     */
    private ArrayList<NotificationInboxResponse.NotificationData> notifications = new ArrayList<>();
    /**
     * Total number of notifications on the server; this decides whether the footer row exists, not
     * how many rows are bound.
     */
    private int totalCount;
    private Callback callback;

    public NotificationAdapter(ArrayList<NotificationInboxResponse.NotificationData> data, Activity activity, int layoutResId, int count, Callback callback) {
        this.notifications = data;
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.totalCount = count;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index notifications.size(), just past the last item; that index only
        // exists when getItemCount added one.
        if (isFooterPosition(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {

        // With no loaded items, no footer is shown either, even if totalCount is above zero.
        if (this.notifications == null || (this.notifications.size() == 0)) {
            return 0;
        }
        // Example: 10 loaded and totalCount 25 gives 11 rows, and row 10 is the footer; with 25 of
        // 25 loaded the footer goes away.
        if (totalCount > notifications.size()) {
            return notifications.size() + 1;
        } else {
            return notifications.size();
        }

    }

    /**
     * isClear true replaces the loaded page, for example on a refresh; false adds the new page
     * after the old ones. totalCount is updated first, so the footer check uses the new total.
     */
    public void updateNotifications(int totalCount, ArrayList<NotificationInboxResponse.NotificationData> notifications, boolean isClear) {
        this.totalCount = totalCount;
        if (isClear) {
            this.notifications.clear();
        }
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
    }



    public class ViewFooterHolder extends RecyclerView.ViewHolder {
        public RelativeLayout showMoreLayout;
        public TextView showMoreText;
        
        public ViewFooterHolder(View itemView, Activity activity) {
            super(itemView);
            showMoreLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutShowMore);
            showMoreText = (TextView) itemView.findViewById(R.id.textViewShowMore);
            showMoreText.setTypeface(Fonts.regular(activity));
            showMoreText.setText(activity.getResources().getString(R.string.show_more));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 2 gives ViewFooterHolder, so only type 1 rows reach this branch and index the
        // list directly.
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final NotificationInboxResponse.NotificationData data = notifications.get(position);
            viewHolder.titleView.setText(data.getTitle());
            viewHolder.descriptionView.setText(data.getMessage());
            viewHolder.timeView.setText(DateOperations.formatDisplayTime(DateOperations.convertToLocalTime(data.getTime())));
            // The position is stored on the view so the click listener reads the row it was last
            // bound to, not a captured value.
            viewHolder.rootLayout.setTag(position);
            viewHolder.textLayout.setTag(position);

            try {
                // An empty or missing URL hides the image area.
                if (data.getImageUrl() == null || data.getImageUrl().equalsIgnoreCase("")) {
                    viewHolder.imageLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.imageLayout.setVisibility(View.VISIBLE);
                    Picasso.get().
                            load(data.getImageUrl()).
                            placeholder(R.drawable.ic_notification_placeholder_drawable).
                            error(R.drawable.ic_notification_placeholder_drawable).
                            into(viewHolder.notificationImage);
                }
                // The holder constructor makes these lines single-line; every bind turns them back
                // to multi-line, so bound rows show full text.
                viewHolder.titleView.setSingleLine(false);
                viewHolder.descriptionView.setSingleLine(false);

            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rebinds just the tapped row through onBindViewHolder, using the tag set
                        // during binding.
                        int position = (int) v.getTag();
                        notifyItemChanged(position);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

        } else if (holder instanceof  ViewFooterHolder){
            ViewFooterHolder footerHolder = (ViewFooterHolder)holder;
            footerHolder.showMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only signals the owner; new data reaches the list only when
                    // updateNotifications is called.
                    callback.onShowMoreClicked();
                }
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Title and description begin as single-line and are changed when a row is bound.
         */
        public TextView titleView, descriptionView, timeView;
        public ImageView notificationImage;
        public LinearLayout rootLayout, textLayout, imageLayout;

        public ViewHolder(View view, Activity activity) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.linearRoot);
            textLayout = (LinearLayout) view.findViewById(R.id.linearLayoutText);
            imageLayout = (LinearLayout) view.findViewById(R.id.linearLayoutNotificationImage);
            notificationImage = (ImageView) view.findViewById(R.id.imageViewNotification);
            titleView = (TextView) view.findViewById(R.id.textViewTitle);
            titleView.setTypeface(Fonts.regular(activity), Typeface.BOLD);
            titleView.setSingleLine(true);
            timeView = (TextView) view.findViewById(R.id.textViewTime);
            timeView.setTypeface(Fonts.regular(activity));
            descriptionView = (TextView) view.findViewById(R.id.textViewDescription);
            descriptionView.setTypeface(Fonts.regular(activity));
            descriptionView.setSingleLine(true);
        }
    }

    private  boolean isFooterPosition(int position) {
        return position == notifications.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_show_more, parent, false);
            // Both branches give the row a fixed 720 width and then pass the view to
            // ASSL.scaleView before building the holder.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(720, RecyclerView.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
            ASSL.scaleView(v);
            ViewFooterHolder viewHolder = new ViewFooterHolder(v, activity);
            return viewHolder;
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(720, RecyclerView.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
            ASSL.scaleView(v);
            ViewHolder viewHolder = new ViewHolder(v, activity);
            return viewHolder;
        }
    }

    public interface Callback {
        void onShowMoreClicked();
    }
    /**
     * Counts loaded notifications only; unlike getItemCount it never includes the footer.
     */
    public  int getDataSize() {
            return  this.notifications.size();
    }


}
