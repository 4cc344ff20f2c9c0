/*
 * Shows a full-screen, dimmed image viewer that pages through a list of images, with an "n of
 * total" counter in the title bar. The nested Builder collects the activity, title, images,
 * uploaded URLs and starting position. build fills in a default title and calls setUp, which
 * creates the Dialog, wires the back button and the ViewPager, and returns the finished object.
 * Callers then call show. The back button dismisses the Dialog and drops it, so show does nothing
 * after that.
 */
package obvalin.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import obvalin.adapter.ViewAddedImagesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class AddImagesDialog {

    private static final String TAG = "AddImagesDialog";
    /**
     * Starts as an empty list, so the counter shows a total of 0 when no images are set.
     */
    private ArrayList<String> images = new ArrayList<>();
    private Activity activity;
    private ArrayList<String> imageUrls;
    /**
     * Index of the shown page. The Builder sets it as the starting page, and it is updated on
     * every page change.
     */
    private int position;
    private RelativeLayout actionBar;
    private TextView titleView;
    private Dialog dialog;
    private Listener listener;
    private String title;

    private interface Listener {
    }

    /**
     * Set's up dialog with all the UI elements
     *
     * @return reference to object
     */
    private AddImagesDialog setUp() {
        // Any failure while building the views is logged and swallowed. The object is still
        // returned, and dialog may then be non-null but only partly set up.
        try {
            dialog = new Dialog(activity,
                    android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_tkn_view_images);
            Window window = dialog.getWindow();
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            titleView = dialog.findViewById(R.id.tvTitle);
            // When activity is set, updateTitleCounter below replaces this title at once with the
            // page counter.
            titleView.setText(title);
            actionBar = dialog.findViewById(R.id.rlActionBar);
            dialog.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            // The counter can only be set after titleView has been found, because
            // updateTitleCounter writes into it.
            updateTitleCounter(position);
            ViewPager viewpager = dialog.findViewById(R.id.vpImages);
            viewpager.setAdapter(new ViewAddedImagesAdapter(activity, images, imageUrls));
            // The starting page is selected before the listener is added, so this first selection
            // does not go through onPageSelected.
            viewpager.setCurrentItem(position);
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateTitleCounter(position);
                    // Qualified with AddImagesDialog.this because the parameter shadows the field.
                    AddImagesDialog.this.position = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
            Log.logDebug(TAG, "init(): " + e);
        }

        return this;
    }

    /**
     * Update the counter on title bar
     *
     * @param position adapter position
     */
    @SuppressLint("SetTextI18n")
    private void updateTitleCounter(int position) {
        if (activity != null) {
            // Positions are zero-based, so position 2 in a five-image list shows as "3 of 5", with
            // the word "of" translated.
            String title = (position + 1) + " " + Restring.getTranslatedString(activity, R.string.of_text) + " " + images.size();
            titleView.setText(title);
        }
    }

    /**
     * Shows the dialog on screen
     */
    public void show() {
        if (activity != null && dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismiss the dialog from screen
     */
    private void dismissDialog() {
        // Only a dialog that is showing gets dismissed. Setting dialog to null makes later show
        // calls do nothing.
        if (activity != null && dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builder for creating custom dialog
     */
    public static class Builder {
        private AddImagesDialog dialog = new AddImagesDialog();

        /**
         * Initialise Builder with instance of our activity
         *
         * @param activity instance of our activity
         */
        public Builder(Activity activity) {
            dialog.activity = activity;
            // The activity becomes the listener only when it implements the private Listener
            // interface.
            if (activity instanceof Listener) {
                dialog.listener = (Listener) activity;
            }
        }

        /**
         * Sets the title for dialog
         *
         * @param title to display
         * @return reference to Builder
         */
        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setImages(ArrayList<String> images) {
            dialog.images = images;
            return this;
        }

        public Builder setUploadedUrls(ArrayList<String> images) {
            dialog.imageUrls = images;
            return this;
        }

        public Builder setPosition(int position) {
            dialog.position = position;
            return this;
        }

        /**
         * title, images, setImagePaths, thumbnails, position and setSelectedPosition are aliases
         * that forward to the setters above.
         */
        public Builder title(String title) { return setTitle(title); }

        public Builder images(ArrayList<String> images) { return setImages(images); }

        public Builder setImagePaths(ArrayList<String> images) { return setImages(images); }

        public Builder thumbnails(ArrayList<String> images) { return setUploadedUrls(images); }

        public Builder position(int position) { return setPosition(position); }

        public Builder setSelectedPosition(int position) { return setPosition(position); }

        /**
         * Creates and returns Dialog
         *
         * @return reference to Dialog
         */
        public AddImagesDialog build() {
            // A missing title falls back to the translated view_images_text string. setUp runs
            // last, after every field is in place.
            dialog.title = Utils.valueOrFallback(dialog.title,
                    Restring.getTranslatedString(dialog.activity, R.string.view_images_text));
            return dialog.setUp();
        }
    }
}
