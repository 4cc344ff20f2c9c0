/*
 * Shows a list of attachments as RecyclerView rows, and picks one of four displays for each row: a
 * video thumbnail with an overlay, a fixed document icon, an animated GIF, or a still thumbnail
 * loaded with Glide. onCreateViewHolder inflates each row and caches its three views in a
 * ViewHolder. onBindViewHolder chooses the display from the attachment's document type and URL,
 * then wires a click on the row root. A click goes through ItemListener with the attachment read
 * back from the list at the tagged position, so the list given to the constructor is read at both
 * bind and click time.
 */
package com.sydedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.sydedex.R;
import com.sydedex.model.attachmentData.AttachmentDataList;
import com.sydedex.utils.filepicker.Util;

import java.util.ArrayList;

public class MediaFileItemAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<AttachmentDataList> attachments;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private final ItemListener listener;

    public MediaFileItemAdapter(Context context, ArrayList<AttachmentDataList> filePathList, ItemListener itemListener) {
        this.context = context;
        this.attachments = filePathList;
        this.listener = itemListener;
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder myholder = (ViewHolder) holder;
        // Centre-crop with a placeholder shown while loading and on failure; the video and
        // still-thumbnail branches use it, the GIF branch does not.
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        requestOptions = requestOptions.placeholder(R.drawable.hippo_placeholder).error(R.drawable.hippo_placeholder);

        // Any type containing "video", e.g. "video/mp4", shows the play overlay but loads only the
        // thumbnail URL, not the media itself.
        if (attachments.get(position).getDocument_type() != null && !attachments.get(position).getDocument_type().isEmpty()
                && attachments.get(position).getDocument_type().contains("video")) {
            myholder.videoLayout.setVisibility(View.VISIBLE);

            Glide.with(context).load(attachments.get(position).getThumbnailUrl()).apply(requestOptions).into(myholder.imageView);

        } else if (attachments.get(position).getDocument_type() != null && !attachments.get(position).getDocument_type().isEmpty()
                && !attachments.get(position).getDocument_type().contains("image")) {
            // Clearing first cancels any Glide load still pending on this recycled ImageView,
            // which could otherwise overwrite the document icon when it finished.
            Glide.with(context).clear(myholder.imageView);
            myholder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.doc));
            // The overlay must be hidden explicitly because a recycled holder may last have shown
            // a video row.
            myholder.videoLayout.setVisibility(View.GONE);
        }else{
            myholder.videoLayout.setVisibility(View.GONE);

            String ext = Util.getExtension(attachments.get(position).getThumbnailUrl());

            boolean isGif = false;

            // A row counts as a GIF when its thumbnail URL has a "gif" extension in any case or
            // contains "giphy"; only the thumbnail URL is tested, while the GIF load below uses
            // getImageUrl.
            if (((!TextUtils.isEmpty(ext) && ext.equalsIgnoreCase("gif")) || (!TextUtils.isEmpty(attachments.get(position).getThumbnailUrl()) && attachments.get(position).getThumbnailUrl().contains("giphy")))) {
                isGif = true;
            }
            if (isGif) {
                // Fit-center keeps the whole animation visible instead of cropping it; only an
                // error drawable is set, no placeholder.
                RequestOptions requestOptions1 = new RequestOptions().fitCenter();

                RequestBuilder<?> gifDrawableRequestBuilder =
                        Glide.with(context)
                                .asGif()
                                .apply(requestOptions1)
                                .load(attachments.get(position).getImageUrl())
                                .error(R.drawable.hippo_placeholder);

                gifDrawableRequestBuilder.into(myholder.imageView);
            }else {
                Glide.with(context)
                        .load(attachments.get(position).getThumbnailUrl())
                        .apply(requestOptions)
                        .into(myholder.imageView);
            }
        }


        // The position is refreshed on every bind and read back on click, so a recycled row always
        // reports the item it currently shows.
        myholder.llParent.setTag(position);

        myholder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedPosition = (int) view.getTag();

                if (listener != null) {
                    listener.onItemClick(attachments.get(selectedPosition), view);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View row = LayoutInflater.from(context).inflate(R.layout.media_list_item, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    public interface ItemListener {
        void onItemClick(AttachmentDataList  data, View view);
    }
    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public RelativeLayout llParent;
        public RelativeLayout videoLayout;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            llParent = view.findViewById(R.id.llParent);
            videoLayout = view.findViewById(R.id.videoRL);
        }
    }
}
