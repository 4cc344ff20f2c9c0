/*
 * Shows one image per ViewPager page, loading each path either as a URL or as a local file through
 * Picasso, with an optional caption that a tap on the image shows or hides. instantiateItem
 * inflates a new page view, adds it to the container and returns that same view as the page key.
 * isViewFromObject and destroyItem rely on that key.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.plugin.TouchImageView;

/**
 * Pager adapter showing added images (local files or URLs) with optional captions
 */

public final class ViewAddedImagesAdapter extends PagerAdapter {

    /**
     * The page count comes from this list; an entry may be null, an http(s) URL or a file path.
     */
    private ArrayList<String> imagePaths;
    /**
     * Read by position alongside imagePaths; a null list means no page gets a caption.
     */
    private final ArrayList<String> captions;
    private final LayoutInflater inflater;
    private Activity activity;

    public ViewAddedImagesAdapter(final Activity activity, final ArrayList<String> imagePaths, final ArrayList<String> captions) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.captions = captions;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return (object == view);
    }

    @Override
    public Object instantiateItem(ViewGroup group, int position) {

        // attachToRoot is false because the view is added to the group explicitly before
        // returning.
        View itemView = inflater.inflate(R.layout.list_item_tkn_custom_field_image, group, false);
        final String imagePath = imagePaths.get(position);
        TouchImageView imgDisplay = itemView.findViewById(R.id.imgSnapshot);
        final TextView infoText = itemView.findViewById(R.id.tvInformation);
        final TextView captionView = itemView.findViewById(R.id.tvCaptions);
        // A caption shows only for a non-null list and a non-empty entry; the tap toggles it
        // between VISIBLE and GONE.
        if (captions != null && !captions.get(position).isEmpty()) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(captions.get(position));
            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    captionView.setVisibility(captionView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });

        }
        // The loading text is set first and replaced by the "could not load" text for a null path
        // or by the connectivity text when Picasso fails; on success it stays unchanged.
        infoText.setText(Restring.getTranslatedString(activity, R.string.loading_text));
        if (imagePath == null) {
            infoText.setText(Restring.getTranslatedString(activity, R.string.could_not_load_image));
        } else {
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(final Exception e) {
                    infoText.setText(Restring.getTranslatedString(activity, R.string.internet_connectivity_issue_text));
                }
            };
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                Picasso.get().load(imagePath).into(imgDisplay, callback);
            } else {
                Picasso.get().load(new File(imagePath)).into(imgDisplay, callback);
            }

        }
        // The pager expects instantiateItem to attach the page to the container itself.
        group.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Causes adapter to recreate all pages when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }
}
