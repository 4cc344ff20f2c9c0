/*
 * Shows a field's images as rounded Picasso thumbnails in a horizontal list, with a progress
 * overlay while an item uploads. Tapping a thumbnail opens AddImagesDialog over all the images,
 * starting at the tapped one. Tapping delete asks for confirmation and hands the field index and
 * image position to the VerificationActivity, which does the removal. Read-only fields hide the
 * delete control.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.Utils;

public final class SignupTemplateImageAdapter extends RecyclerView.Adapter<SignupTemplateImageAdapter.ViewHolder> {

    private ArrayList<ImageListItem> items;
    private VerificationActivity activity;
    private final CustomField customField;

    /**
     * The items list stays owned by the caller and is read again on every bind, so changes to it
     * need a matching notify call.
     */
    public SignupTemplateImageAdapter(@NonNull VerificationActivity activity, @NonNull ArrayList<ImageListItem> items, CustomField customField) {
        this.items = items;
        this.activity = activity;
        this.customField = customField;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tkn_horizontal_scroll_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ImageListItem item = items.get(position);
        final String path = Utils.valueOrFallback(item.getPath(), item.getName());
        // The overlay is visible only for UPLOADING. Any other event hides it, which also resets
        // recycled rows.
        holder.progressLayout.setVisibility(item.getActionEvent() ==
                Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        if (path.startsWith("https://") || path.startsWith("http://")) {
            Picasso.get().load(path).transform(new RoundedCornerTransform()).placeholder(R.mipmap.tkn_image_placeholder).into(holder.imageView);
        } else {
            File snapshot = new File(path);
            Picasso.get().load(snapshot).transform(new RoundedCornerTransform()).placeholder(R.mipmap.tkn_image_placeholder).into(holder.imageView);
        }

        // Only the position is captured; the dialog rebuilds the path list from items when the tap
        // happens.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageDialog(position);
            }
        });

        // A null customField counts as editable, so the delete control is shown.
        if (customField != null && customField.isReadOnly()) {
            holder.deleteLayout.setVisibility(View.GONE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
        }

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Collects every item's path, as the thumbnail resolves it, in list order, so the dialog opens
     * on the tapped image.
     */
    private void showImageDialog(final int position) {
        ArrayList<String> list = new ArrayList<>();
        for (ImageListItem imagepath : items) {
            list.add(Utils.valueOrFallback(imagepath.getPath(), imagepath.getName()));
        }
        new AddImagesDialog.Builder(activity)
                .setImages(list)
                .setTitle("Images")
                .setPosition(position)
                .build()
                .show();
    }


    /**
     * Deletion is blocked with a snackbar while the item's action event is not idle. The snackbar
     * puts the event's message, with "..." stripped, between "Please wait: " and " is in
     * progress...". On confirm the activity receives the field's index in its custom field list
     * (-1 if absent) and the image position.
     */
    private void showDeleteDialog(final int position) {
        final ImageListItem item = items.get(position);
        if (!item.getActionEvent().isIdle()) {
            String s = "Please wait: " + item.getActionEvent().getMessage(activity).replace("...", "") + " is in progress...";
            Utils.showSnackbar(activity, s, 2);
            return;
        }
        switch (item.getActionEvent()) {

            case UPLOADING:
            default:
                break;
        }
        new OptionsDialog.Builder(activity).setMessage(R.string.delete_this_image_text).setListener(new OptionsDialog.Listener() {
            @Override
            public void onNegativeClick(int which, Bundle extras) {

            }

            @Override
            public void onPositiveClick(int which, Bundle extras) {
                activity.setFieldPosition(activity.getCustomFields().indexOf(customField));
                activity.setImageSelection(position);
            }
        }).build().show();
    }


    public final class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView imageView;
        private LinearLayout deleteLayout;
        private RelativeLayout progressLayout;

        ViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.imageView = itemView.findViewById(R.id.imgSnapshot);
            this.progressLayout = this.itemView.findViewById(R.id.rlProgress);
            this.deleteLayout = this.itemView.findViewById(R.id.llDeleteImage);
        }
    }
}
