/*
 * Shows the documents attached to one custom field as a horizontal list, each item with a
 * thumbnail or file-type icon, a file name, an upload progress overlay and a delete button. The
 * listener must be an Activity that implements CustomViewListener; it supplies the current task
 * and receives the callbacks after a delete is confirmed. When the field is nested inside a parent
 * field's child item, the constructor records the parent field index, the child index and the
 * field's own position, and deletion then reports through the child-item callbacks instead of the
 * top-level ones. Tapping a thumbnail opens the file in an external viewer.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class CustomFieldDocumentAdapter extends RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder> {
    private String tag = CustomFieldDocumentAdapter.class.getName();
    private ArrayList<ImageListItem> documents;
    private Activity activity;
    private CustomViewListener listener;
    private Task task;
    private final CustomField customField;
    private boolean isEditTask = false;
    /**
     * selectedPosition stays -1 unless the constructor finds the field nested in a child item, and
     * -1 selects the top-level delete path; fieldIndex and childIndex are written by
     * findFieldPosition and read only when selectedPosition is not -1.
     */
    private int fieldIndex, childIndex, selectedPosition = -1;

    public CustomFieldDocumentAdapter(CustomViewListener listener, ArrayList<ImageListItem> images, CustomField customField, boolean isCustomRequirement) {
        this.documents = images;
        // The listener is cast to Activity, so passing a listener that is not an Activity throws
        // ClassCastException here.
        this.activity = (Activity) listener;
        this.listener = listener;
        this.task = listener.getCurrentTask();
        this.customField = customField;
        // The edit mode is later passed to isFieldVisible, which decides whether the delete button
        // is shown and wired.
        if (listener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The lookup runs only once, here, so the stored indexes are not updated if the task's
        // fields change afterwards.
        if (isCustomRequirement) {
            selectedPosition = findFieldPosition();
        }
    }

    /**
     * Shows the dialog(of verification) in which the delete is verified(confirmed).
     */
    private void confirmDelete(final int position) {
        ImageListItem documentsListItem = documents.get(position);
        // An item whose action event is not idle, such as one still uploading, cannot be deleted:
        // a snackbar asks the user to wait and no dialog opens.
        if (!documentsListItem.getActionEvent().isIdle()) {
            String message = documentsListItem.getActionEvent().getMessage(activity).replace("...", "");
            message = Restring.getTranslatedString(activity, R.string.please_wait_while_uploading_document_text);
            Utils.showSnackbarOn(activity, message, activity.getWindow().getDecorView(), 2);
            return;
        }

        switch (documentsListItem.getActionEvent()) {
            case NONE:
                break;
        }

        // Only the positive action of the confirmation dialog does anything; the negative action
        // just closes it.
        new OptionsDialog.Builder(activity).setMessage(R.string.delete_this_document_text).setListener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int code, Bundle data) {
                // For a top-level field, the field's index in the task's custom fields goes to
                // onItemRemoved (found with indexOf, so it is -1 if absent) and the document
                // position goes to onItemExpanded. For a nested field, onChildItemChanged gets the
                // three indexes and onChildItemClicked also gets the document position. This
                // adapter does not remove the item from its own list.
                if (selectedPosition == -1) {
                    int fieldPosition = task.getFields().getCustomFields().indexOf(customField);
                    listener.onItemRemoved(fieldPosition);
                    listener.onItemExpanded(position);
                } else {
                    listener.onChildItemChanged(fieldIndex, childIndex, selectedPosition);
                    listener.onChildItemClicked(fieldIndex, childIndex, selectedPosition, position);
                }
                Log.logDebug(tag, "Position :: " + position);
            }

            @Override
            public void performNegativeAction(int code, Bundle data) {

            }
        }).build().show();

    }

    /**
     * Scans the top-level custom fields that have child items. A parent matches when its label
     * equals this field's subtitle, ignoring case, and a child item inside it matches when its
     * name equals this field's help text. The method returns this field's index within that child
     * item's fields, or -1. Later matches overwrite earlier ones. Example: subtitle "Vehicle" and
     * help text "Photos", with a parent at index 3 whose child "photos" is at index 1 and holds
     * the field at 0, give fieldIndex 3, childIndex 1 and a result of 0.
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

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tkn_horizontal_scroll_document_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ImageListItem documentListItem = documents.get(position);
        final String imagePath = documentListItem.getPath();
        // The progress overlay is visible only while the item is uploading, and the name below is
        // shown only when the overlay is hidden.
        holder.progressLayout.setVisibility(documentListItem.getActionEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        String name = "";
        String type = "";
        // uploaded value is "path&&name&&mime type"
        if (documentListItem.getUploadedUrl() != null && !documentListItem.getUploadedUrl().isEmpty()) {
            // The uploaded value must have at least three "&&"-separated parts. For example,
            // "/files/a.pdf&&a.pdf&&application/pdf" gives name "a.pdf" and type
            // "application/pdf".
            String values[] = documentListItem.getUploadedUrl().split("&&");
            name = values[1];
            type = values[2];
        } else {
            if (documentListItem.getPath() != null && !documentListItem.getPath().isEmpty()) {
                // An item that has not been uploaded gets its type from the extension of its local
                // path. getMimeTypeFromExtension returns null for an unknown extension, and that
                // case falls to the placeholder below.
                String extension = Utils.getFileExtension(documentListItem.getPath());
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        Log.logDebug(tag, name);
        // Cleared first so that a recycled row never shows a previous item's name, including while
        // the overlay hides it.
        holder.nameText.setText("");
        if (holder.progressLayout.getVisibility() != View.VISIBLE) {
            if (!name.isEmpty()) {
                holder.nameText.setText(name);
            } else {
                // Without an uploaded name, the text after the last "/" is shown, e.g.
                // "/storage/docs/report.txt" shows "report.txt". A path with no slash leaves the
                // name blank.
                String path = documentListItem.getPath();
                if (path != null && !path.isEmpty() && path.contains("/")) {
                    if (path.lastIndexOf("/") > -1) {
                        path = path.substring(path.lastIndexOf("/") + 1);
                        holder.nameText.setText(path);
                    }
                }
            }
        }

        // Cancels any Picasso load still pending for this recycled view, so an earlier row's image
        // cannot arrive late, and then clears the drawable.
        Picasso.get().cancelRequest(holder.snapshotImage);
        holder.snapshotImage.setImageDrawable(null);
        if (type != null) {
            switch (type) {
                case "image/jpeg":
                case "image/png":
                case "image/pjpeg":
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
                    break;
                case "text/plain":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_txt);
                    break;
                case "application/pdf":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_pdf);
                    break;
                case "application/msword":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_doc);
                    break;
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_docx);
                    break;
                case "application/vnd.ms-powerpoint":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_ppt);
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_pptx);
                    break;
                case "text/csv":
                case "text/comma-separated-values":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_csv);
                    break;
                case "application/vnd.ms-excel":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_xls);
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    holder.snapshotImage.setBackgroundResource(R.drawable.ic_doc_xlsx);
                    break;
                default:
                    holder.snapshotImage.setBackgroundResource(R.mipmap.tkn_image_placeholder);
                    break;
            }
        } else {
            holder.snapshotImage.setBackgroundResource(R.mipmap.tkn_image_placeholder);
        }
        // position is captured at bind time, so the list must be rebound after any change or the
        // tap will read a different item.
        holder.snapshotImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String pathToOpen;
                    // The path to open is the first "&&" part of the uploaded value when that
                    // value is non-null, otherwise the local path.
                    if (documents.get(position).getUploadedUrl() != null) {
                        pathToOpen = documents.get(position).getUploadedUrl().split("&&")[0];
                    } else
                        pathToOpen = documents.get(position).getPath();

                    File file = new File(pathToOpen);
                    if (file.exists()) {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        String mimeType = myMime.getMimeTypeFromExtension(Utils.getFileExtension(pathToOpen));
                        try {
                            if (Build.VERSION.SDK_INT >= 24) {
                                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                newIntent.setDataAndType(FileProvider.getUriForFile(activity, Dependencies.getAgentData(activity).getFileProviderAuthority(), file), mimeType);
                            } else {
                                newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                            }
                            activity.startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // When no such file exists, the path to open is parsed as a URL and opened
                        // with any app that handles it. A malformed URL or any other failure is
                        // only printed.
                        URL url = new URL(pathToOpen);
                        Uri uri = Uri.parse(url.toURI().toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The delete listener is attached only when the field is visible in the current mode, and
        // the delete layout is hidden otherwise.
        if (task.isFieldVisible(customField, isEditTask)) {
            holder.deleteLayout.setOnClickListener(view -> onDeleteClick(position, view));
        }
        holder.deleteLayout.setVisibility(task.isFieldVisible(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    private void onDeleteClick(int position, View view) {
        confirmDelete(position);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Caches the item's child views once per inflated item.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView snapshotImage;
        private RelativeLayout progressLayout;
        private LinearLayout deleteLayout;
        private TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            snapshotImage = this.itemView.findViewById(R.id.imgSnapshot);
            progressLayout = this.itemView.findViewById(R.id.rlProgress);
            deleteLayout = this.itemView.findViewById(R.id.llDeleteImage);
            nameText = this.itemView.findViewById(R.id.tvName);
        }
    }
}
