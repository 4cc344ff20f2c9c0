/*
 * Shows a field's attached documents in a horizontal list. Image files get a rounded Picasso
 * thumbnail, other known extensions get a matching icon, and each row shows the file name after
 * the last slash. Tapping a thumbnail opens the file in another app: through a FileProvider
 * content URI for an existing local file, or as a web URL otherwise. Deleting goes through a
 * confirmation dialog and is handed back to the VerificationActivity by field index and item
 * position; the adapter removes nothing itself. Rows whose item is uploading show a progress
 * overlay.
 */
package obvalin.adapter;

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
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.dialog.OptionsDialog;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.plugin.RoundedCornerTransform;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class SignupTemplateDocumentAdapter extends RecyclerView.Adapter<SignupTemplateDocumentAdapter.ViewHolder> {

    private final String className = SignupTemplateDocumentAdapter.class.getName();
    private ArrayList<ImageListItem> items;
    private VerificationActivity activity;
    private final CustomField customField;

    public SignupTemplateDocumentAdapter(@NonNull VerificationActivity activity, @NonNull ArrayList<ImageListItem> items, CustomField customField) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tkn_horizontal_scroll_document_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ImageListItem item = items.get(position);
        // The shown and opened path is whatever Utils.valueOrFallback picks from the item's path
        // and name. Every later check works on this one string.
        final String path = Utils.valueOrFallback(item.getPath(), item.getName());
        holder.progressLayout.setVisibility(item.getActionEvent() ==
                Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        // A recycled holder may still have a pending Picasso load for its previous row. Cancelling
        // it and clearing the drawable keeps the old image from landing on this row.
        Picasso.get().cancelRequest(holder.thumbnail);
        holder.thumbnail.setImageDrawable(null);
        // Extension checks are case-sensitive suffix matches, so "scan.JPG" falls through to the
        // placeholder. Because ".docx" does not end in ".doc", each extension reaches its own
        // branch.
        if (path.endsWith(".jpeg") || path.endsWith(".jpg") || path.endsWith(".png")) {
            // Remote images load by URL and everything else loads as a local File. Both use the
            // rounded-corner transform and show the placeholder while loading.
            if (path.startsWith("https://") || path.startsWith("http://")) {
                Picasso.get().load(path).transform(new RoundedCornerTransform()).placeholder(R.mipmap.tkn_image_placeholder).into(holder.thumbnail);
            } else {
                File snapshot = new File(path);
                Picasso.get().load(snapshot).transform(new RoundedCornerTransform()).placeholder(R.mipmap.tkn_image_placeholder).into(holder.thumbnail);
            }
        } else if (path.endsWith(".pdf")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_pdf);
        } else if (path.endsWith(".csv")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_csv);
        } else if (path.endsWith(".doc")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_doc);
        } else if (path.endsWith(".docx")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_docx);
        } else if (path.endsWith(".ppt")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_ppt);
        } else if (path.endsWith(".pptx")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_pptx);
        } else if (path.endsWith(".xls")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_xls);
        } else if (path.endsWith(".xlsx")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_xlsx);
        } else if (path.endsWith(".txt")) {
            holder.thumbnail.setBackgroundResource(R.drawable.ic_doc_txt);
        } else {
            holder.thumbnail.setBackgroundResource(R.mipmap.tkn_image_placeholder);
        }

        // For "/storage/docs/report.pdf" the label is "report.pdf". A path with no slash, such as
        // a bare name, is shown as it is.
        if (!path.isEmpty() && path.contains("/")) {
            String name = path.substring(path.lastIndexOf("/") + 1);
            Log.logDebug(className, name);
            holder.nameText.setText(name);
        } else {
            holder.nameText.setText(path);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    File file = new File(path);
                    // An existing local file opens with the MIME type looked up from its
                    // extension. If the lookup finds none, the intent's type is null.
                    if (file.exists()) {
                        MimeTypeMap mt = MimeTypeMap.getSingleton();
                        Intent open = new Intent(Intent.ACTION_VIEW);
                        String ext = mt.getMimeTypeFromExtension(Utils.getFileExtension(path));
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                open.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri photoUri = FileProvider.getUriForFile(activity, Dependencies.getAgentData(activity).getFileProviderAuthority(), file);
                                open.setDataAndType(photoUri, ext);
                            } else {
                                open.setDataAndType(Uri.fromFile(file), ext);
                            }
                            // An ActivityNotFoundException thrown here is caught by the inner
                            // handler and shown as a toast. The outer catch covers the same case
                            // for the URL branch.
                            activity.startActivity(open);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(activity,
                                    "No application to view this type of file.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // When no local file exists, the path is treated as a URL. A malformed one
                        // lands in the MalformedURLException or URISyntaxException catch, which
                        // only prints a stack trace.
                        URL urlString = new URL(path);
                        URI uri = urlString.toURI();
                        Uri uri1 = Uri.parse(uri.toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri1.toString()));
                        activity.startActivity(intent);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity,
                            "No application to view this type of file.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Read-only fields hide the delete control; a null customField counts as editable.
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
     * Refuses deletion while the item's action event is not idle, showing a snackbar with the
     * event's message minus its "..." ellipsis. Otherwise it asks for confirmation. On confirm it
     * records the field's index in the activity's field list and the document position, and leaves
     * the removal to the activity. indexOf yields -1 if customField is not in that list.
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
        new OptionsDialog.Builder(activity).setMessage(R.string.delete_this_document_text).setListener(new OptionsDialog.Listener() {
            @Override
            public void onNegativeClick(int which, Bundle extras) {

            }

            @Override
            public void onPositiveClick(int which, Bundle extras) {
                activity.setFieldPosition(activity.getCustomFields().indexOf(customField));
                activity.setDocumentSelection(position);
            }
        }).build().show();
    }


    public final class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView thumbnail;
        private LinearLayout deleteLayout;
        private RelativeLayout progressLayout;
        private TextView nameText;

        ViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.thumbnail = itemView.findViewById(R.id.imgSnapshot);
            this.progressLayout = this.itemView.findViewById(R.id.rlProgress);
            this.deleteLayout = this.itemView.findViewById(R.id.llDeleteImage);
            this.nameText = this.itemView.findViewById(R.id.tvName);
        }
    }
}
