/*
 * Shows the images attached to one custom field in a horizontal list, each with a rounded
 * thumbnail loaded by Picasso, an upload progress overlay and a delete button. As with the
 * document list, the listener must be an Activity implementing CustomViewListener and supplies the
 * current task. Tapping a thumbnail opens AddImagesDialog with every image of the adapter,
 * starting at the one tapped. A confirmed delete is reported through the top-level callbacks, or
 * through the child-item callbacks when the constructor found the field nested in a child item.
 */
package obvalin.adapter;

import android.app.Activity;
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

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Class used to show the images in horizontal scroll
 */

public final class CustomFieldImageAdapter extends RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder> {
    private String tag = CustomFieldImageAdapter.class.getName();
    private ArrayList<ImageListItem> images;
    private CustomViewListener listener;
    private Activity activity;
    private Task task;
    private final CustomField customField;
    private boolean isEditTask = false;
    /**
     * selectedPosition stays -1 unless findFieldPosition finds the field inside a child item;
     * fieldIndex and childIndex matter only when it is not -1.
     */
    private int fieldIndex, childIndex, selectedPosition = -1;

    public CustomFieldImageAdapter(CustomViewListener listener, ArrayList<ImageListItem> images, CustomField customField, boolean isCustomRequirement) {
        this.images = images;
        this.listener = listener;
        // The listener is cast to Activity, so it must be one.
        this.activity = (Activity) listener;
        this.task = listener.getCurrentTask();
        this.customField = customField;
        if (listener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The nested position is resolved once; later changes to the task's fields are not
        // reflected.
        if (isCustomRequirement) {
            selectedPosition = findFieldPosition();
        }
    }

    /**
     * Shows the dialog(of verification) in which the delete is verified(confirmed).
     */
    private void confirmDelete(final int position) {
        ImageListItem imageItem = images.get(position);
        // A busy item cannot be deleted. The snackbar text is built from the event's message with
        // "..." removed, so a message such as "Uploading..." becomes "Please wait: Uploading is in
        // progress...".
        if (!imageItem.getActionEvent().isIdle()) {
            String message = "Please wait: " + imageItem.getActionEvent().getMessage(activity).replace("...", "") + " is in progress...";
            Utils.showSnackbarOn(activity, message, activity.getWindow().getDecorView(), 2);
            return;
        }
        switch (imageItem.getActionEvent()) {
            case NONE:
                break;
        }

        new OptionsDialog.Builder(activity).setMessage(R.string.delete_this_image_text).setListener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int code, Bundle data) {
                // For a top-level field, onItemRemoved gets the field's index in the task's custom
                // fields and onItemSelected gets the image position. For a nested field,
                // onChildItemChanged gets the three indexes, then onChildItemLongClicked also gets
                // the image position.
                if (selectedPosition == -1) {
                    int fieldPosition = task.getFields().getCustomFields().indexOf(customField);
                    listener.onItemRemoved(fieldPosition);
                    listener.onItemSelected(position);
                } else {
                    listener.onChildItemChanged(fieldIndex, childIndex, selectedPosition);
                    listener.onChildItemLongClicked(fieldIndex, childIndex, selectedPosition, position);
                }
                Log.logDebug(tag, "Position :: " + position);
            }

            @Override
            public void performNegativeAction(int code, Bundle data) {

            }
        }).build().show();

    }

    /**
     * Uses the same matching as the document list: the parent's label must equal the subtitle and
     * the child's name must equal the help text, ignoring case; the last match wins and the result
     * is -1 when nothing matches.
     */
    private int findFieldPosition() {
        int index = -1;
        for (int i = 0; i < task.getFields().getCustomFields().size(); i++) {
            CustomField customField = task.getFields().getCustomFields().get(i);
            if (Utils.isNotEmpty(customField.getChildItems())) {
                if (this.customField.getSubtitle() != null && customField.getLabel().equalsIgnoreCase(this.customField.getSubtitle())) {
                    fieldIndex = i;
                    for (int j = 0; j < customField.getChildItems().size(); j++) {
                        if (!Utils.isEmptyOrNull(this.customField.getHelpText()) && customField.getChildItems().get(j).getName().equalsIgnoreCase(this.customField.getHelpText())) {
                            childIndex = j;
                            index = customField.getChildItems().get(j).getCustomFields().indexOf(this.customField);
                        }
                    }
                }
            }
        }
        return index;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tkn_horizontal_scroll_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ImageListItem imageItem = images.get(position);
        String imagePath = Utils.valueOrFallback(imageItem.getPath(), imageItem.getName());
        holder.progressLayout.setVisibility(imageItem.getActionEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        if (imagePath.startsWith("https://") || imagePath.startsWith("http://"))
            Picasso.get()
                    .load(imagePath)
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder)
                    .into(holder.snapshotImage);
        else
            Picasso.get()
                    .load(new File(imagePath))
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.tkn_image_placeholder)
                    .into(holder.snapshotImage);
        // Opens the gallery dialog at this image's bind-time position.
        holder.snapshotImage.setOnClickListener(view -> onImageClick(position, view));
        // Delete is wired only when the field is visible for the current edit mode, and the button
        // is hidden otherwise.
        if (task.isFieldVisible(customField, isEditTask)) {
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(position);
                }
            });
        }
        holder.deleteLayout.setVisibility(task.isFieldVisible(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    private void onImageClick(int position, View view) {
        showImagesDialog(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Caches the thumbnail, progress overlay and delete views of one inflated item.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView snapshotImage;
        private RelativeLayout progressLayout;
        private LinearLayout deleteLayout;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            snapshotImage = this.itemView.findViewById(R.id.imgSnapshot);
            progressLayout = this.itemView.findViewById(R.id.rlProgress);
            deleteLayout = this.itemView.findViewById(R.id.llDeleteImage);
        }
    }

    /**
     * Used for showing the AddImagesDialog for the images of this adapter.
     *
     * @param selectedPosition the position of the image to show first
     */
    private void showImagesDialog(int selectedPosition) {
        // Builds two parallel lists in adapter order, the source value used for binding and
        // getUploadedUrlSafe, so index i in both refers to image i. The parameter is the tapped
        // image position, not the field's selectedPosition.
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> uploadedUrls = new ArrayList<>();

        for (ImageListItem imageItem : images) {
            paths.add(Utils.valueOrFallback(imageItem.getPath(), imageItem.getName()));
            uploadedUrls.add(imageItem.getUploadedUrlSafe());
        }

        new AddImagesDialog.Builder(activity)
                .setImagePaths(paths)
                .setUploadedUrls(uploadedUrls)
                .setTitle("Images")
                .setSelectedPosition(selectedPosition)
                .build()
                .show();
    }
}
