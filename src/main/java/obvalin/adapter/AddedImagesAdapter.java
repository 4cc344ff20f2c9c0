/*
 * Shows a task's added images as thumbnails, opens a full viewer on tap and deletes images on
 * request. Each bind loads the item's path through Picasso, shows a progress overlay while that
 * item is uploading, and offers the delete control only for a task that is not read-only. Deletion
 * first runs showDeleteDialog, which refuses while any image is busy or lacks an uploaded URL. It
 * then runs deleteImage, which drops the item and its "image_added" history entry and either
 * records the deletion locally in offline mode or sends it to the server. The item list belongs to
 * the caller and deletions change it in place.
 */
package obvalin.adapter;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.location.LocationUtils;
import obvalin.model.AddImageItem;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class AddedImagesAdapter extends RecyclerView.Adapter<AddedImagesAdapter.ViewHolder> {
    private ArrayList<AddImageItem> items;

    private final static String TAG = AddedImagesAdapter.class.getSimpleName();
    private TaskDetailsActivity activity;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private RelativeLayout progressLayout;
        private LinearLayout deleteLayout;
        private View rootView;

        ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            imageView = rootView.findViewById(R.id.imgSnapshot);
            progressLayout = this.rootView.findViewById(R.id.rlProgress);
            deleteLayout = this.rootView.findViewById(R.id.llDeleteImage);
        }
    }

    public AddedImagesAdapter(TaskDetailsActivity activity, ArrayList<AddImageItem> items) {
        this.items = items;
        this.activity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tkn_horizontal_scroll_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddImageItem item = items.get(position);
        String thumbSnapshot = item.getImagePath();

        // The progress overlay is visible only for the UPLOADING event; every other event hides
        // it, which also clears the state a recycled row had.
        holder.progressLayout.setVisibility(item.getActionEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        if (thumbSnapshot.startsWith("https://") || item.getImagePath().startsWith("http://")) {
            Picasso
                    .get()
                    .load(thumbSnapshot)
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder)
                    .into(holder.imageView);
        } else {
            Picasso
                    .get()
                    .load(new File(thumbSnapshot))
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder)
                    .into(holder.imageView);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than at bind, so after a deletion
                // shifts rows the dialog opens at the row's current index.
                showImagesDialog(holder.getAdapterPosition());
            }
        });
        // Without a task the delete control is neither wired nor hidden here; for a read-only task
        // it is hidden and gets no listener.
        if(activity.getTask() !=null) {
            if (!activity.getTask().isReadOnly()) {
                holder.deleteLayout.setOnClickListener(view -> onDeleteClicked(holder.getAdapterPosition(), view));
            }
            holder.deleteLayout.setVisibility(activity.getTask().isReadOnly() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void showDeleteDialog(final int position) {
        try {
            final AddImageItem item = items.get(position);
            // Deleting is blocked while any image is still busy or not yet uploaded
            for (AddImageItem imageItem : this.items) {

                // An item passes only when its action event is idle and its uploaded URL is
                // non-empty. The first item that fails stops the loop and names its own action in
                // the snackbar, with any "..." stripped from that action's message before it is
                // embedded.
                if (imageItem.getActionEvent().isIdle() && !imageItem.getUploadedUrl().equalsIgnoreCase(""))
                    continue;

                String message = "Please wait: " + imageItem.getActionEvent().getMessage(activity).replace("...", "") + " is in progress...";
                Utils.showSnackbarOn(
                        activity,
                        message,
                        activity.getWindow().getDecorView(),
                        2
                );
                return;
            }

            (new OptionsDialog.Builder(activity))
                    .message(R.string.delete_this_image_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int id, Bundle bundle) {
                            item.setActionEvent(Constants.ActionEvent.DELETING);
                            deleteImage(position);
                        }

                        @Override
                        public void performNegativeAction(int id, Bundle bundle) {
                        }
                    })
                    .build().show();
        } catch (Exception e) {
            // Any exception here, such as an index out of range, ends with the upload please-wait
            // snackbar.
            e.printStackTrace();
            Utils.showSnackbarOn(activity, Restring.getString(activity, R.string.please_wait_while_image_is_uploading) + "...", activity.getWindow().getDecorView(), 2);
        }
    }

    private void onDeleteClicked(final int position, View view) {
        showDeleteDialog(position);
    }

    private void deleteImage(final int position) {
        try {
            final AddImageItem item = items.get(position);
            // The row leaves the list and the view before any save or server call; the network
            // callbacks below only change the removed item's action event and never put it back.
            items.remove(position);
            notifyItemRemoved(position);
            ArrayList<TaskHistory> taskHistoryList = activity.getTask().getTaskHistory();
            // Only the first "image_added" entry whose description equals the uploaded URL is
            // removed; later duplicates stay, and with no match the history is unchanged.
            for (int i = 0; i < taskHistoryList.size(); i++) {
                TaskHistory taskHistory = taskHistoryList.get(i);
                if (taskHistory.getType().equals("image_added")) {
                    if (taskHistory.getDescription().equals(item.getUploadedUrl())) {
                        taskHistoryList.remove(i);
                        break;
                    }
                }
            }
            // Both the offline record and the server request carry an id derived from the uploaded
            // URL, not from the local path.
            String imagePublicId = Utils.extractImageId(item.getUploadedUrl());
            // Offline mode persists the task, whose history already lacks the removed entry. It
            // also stores a pending "image_deleted" action keyed by local path, job id and image
            // id instead of calling the server.
            if (AppManager.getInstance().isOfflineModeEnabled(activity)) {
                RealmOperations.saveTask(activity, activity.getTask());
                Log.debug(TAG,item.getImagePath() + "   " + activity.getTask().getJobId() + " " + imagePublicId);
                RealmOperations.saveImageAction(activity, item.getImagePath(), null, "image_deleted", activity.getTask().getJobId(), imagePublicId);
            } else {
                // Online, the activity adds the "image_deleted" history entry first; the request
                // then carries token, type, job id, image id and the current coordinates.
                activity.updateTaskHistory("image_deleted");
                CommonParams params = (new CommonParams.Builder())
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("type", "image_deleted")
                        .add("job_id", activity.getTask().getJobId())
                        .add("id", imagePublicId)
                        .add("lat", LocationUtils.getLatitude(activity))
                        .add("lng", LocationUtils.getLongitude(activity))
                        .build();
                (RestClient.getApiInterface(activity)).deleteTaskDetail(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {

                    @Override
                    public void failure(APIError error) {
                        // The failure is recorded on the removed item only. The error dialog
                        // appears only when the error body parses as UniversalPojo and that object
                        // asks for the message to be shown.
                        item.setActionEvent(Constants.ActionEvent.FAILED_TO_DELETE);
                        UniversalPojo universalPojo = (UniversalPojo) error.getResponse(UniversalPojo.class);
                        if (universalPojo != null && activity != null && universalPojo.shouldShowMessage()) {
                            activity.showErrorDialog(error.getMessage());
                        }
                    }

                    @Override
                    public void success(CommonResponse commonResponse) {
                        item.setActionEvent(Constants.ActionEvent.SUCCESSFULLY_DELETED);
                    }
                });
            }
        } catch (Exception e) {
            // This is the same fallback as in showDeleteDialog: any exception, including one
            // raised after the row was removed, shows the please-wait snackbar.
            e.printStackTrace();
            Utils.showSnackbarOn(activity, Restring.getString(activity, R.string.please_wait_while_image_is_uploading) + "...", activity.getWindow().getDecorView(), 2);
        }
    }

    /**
     * Both lists are built in adapter order, one path and one thumbnail per item, so
     * currentPosition indexes the tapped image in the dialog.
     */
    private void showImagesDialog(int currentPosition) {
        ArrayList<String> imagesUrl = new ArrayList<>();
        ArrayList<String> thumbnailsUrl = new ArrayList<>();
        for (AddImageItem imageItem : items) {
            imagesUrl.add(imageItem.getImagePath());
            thumbnailsUrl.add(imageItem.getThumbnail());
        }
        AddImagesDialog dialog = new AddImagesDialog.Builder(activity).images(imagesUrl).thumbnails(thumbnailsUrl).title("Images").position(currentPosition).build();
        dialog.show();
    }
}
