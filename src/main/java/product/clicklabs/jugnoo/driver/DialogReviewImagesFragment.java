/*
 * A dialog that pages through images given as a list of URL strings, opening at a chosen index.
 * newInstance stores the index and list in the arguments; onCreateView reads them, hides the close
 * button, sizes the pager, sets its adapter and makes the dialog dim and non-cancelable. Tapping
 * an image page, or swiping up or down on the root or an image, dismisses it. ImagePagerAdapter
 * loads each page with Glide through the activity captured in onCreateView and hides the page's
 * progress bar on success or failure.
 */
package product.clicklabs.jugnoo.driver;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.listeners.DirectionsGestureListener;
import product.clicklabs.jugnoo.driver.utils.FeedUtils;

import production.moto.driver.R;

public class DialogReviewImagesFragment extends DialogFragment {
    private View rootView;
    private ViewPager imagePager;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private Activity activity;

    /**
     * Construct the dialog through this method: onCreateView reads "position" and "list_images"
     * from the arguments, so a dialog created without them fails when it reads getArguments.
     */
    public static DialogReviewImagesFragment newInstance(int position, ArrayList<String> list) {
        DialogReviewImagesFragment dialog = new DialogReviewImagesFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putStringArrayList("list_images", list);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTrans);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_review_images, container, false);
        // position defaults to 0. list stays null when "list_images" is absent, and the adapter
        // then reports zero pages.
        int position = getArguments().getInt("position", 0);
        List<String> list = null;
        if(getArguments().containsKey("list_images")){
            list = (ArrayList<String>) getArguments().getSerializable("list_images");
        }
        this.activity = getActivity();
        closeButton = rootView.findViewById(R.id.ivClose);
        closeButton.setVisibility(View.GONE);
        imagePager = rootView.findViewById(R.id.vpImages);
        try {
            // The height is first set from 270 dp and then overwritten, so the pager ends up as
            // MATCH_PARENT.
            RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) imagePager.getLayoutParams();
            margin.height = FeedUtils.dpToPx(270);
            margin.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imagePager.setLayoutParams(margin);
            ImagePagerAdapter adapter = new ImagePagerAdapter(activity, list);
            imagePager.setAdapter(adapter);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            // The window dims behind at 0.6, and neither back nor outside taps cancel the dialog.
            // Because the close button is hidden, it is dismissed only by a page tap or a vertical
            // swipe.
            getDialog().getWindow().getAttributes().dimAmount = 0.6f;
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            // Set after the adapter is attached, so the index refers to the list just loaded.
            imagePager.setCurrentItem(position);
        } catch(Exception e){
            e.printStackTrace();
        }
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.rlRoot);
        // Touches on the root layout go to the shared gestureDetector, so a vertical swipe outside
        // the images also dismisses.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        return rootView;
    }

    /**
     * Created when the fragment is constructed and shared by the root layout and every page's
     * ImageView. Swipes up and down dismiss the dialog; left and right swipes do nothing here.
     */
    final GestureDetector gestureDetector = new GestureDetector(getActivity(),
            new DirectionsGestureListener(new DirectionsGestureListener.Callback() {
                @Override
                public void onSwipeUp() {
                    getDialog().dismiss();
                }

                @Override
                public void onSwipeDown() {
                    getDialog().dismiss();
                }

                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onSwipeRight() {

                }
            }));


    /**
     * One page per URL in images. The page object is the inflated layout itself, which destroyItem
     * removes and isViewFromObject matches by identity.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private List<String> images;
        private LayoutInflater inflater;
        private Context context;

        public ImagePagerAdapter(Context context, List<String> list) {
            this.context = context;
            this.images = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                container.removeView((View) object);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup view, int position) {
            // Inflated without attaching, then added to the container once at the end of this
            // method.
            RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_item_review_image_pager, view, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.ivReviewImage);
            final View progressBar =  imageLayout.findViewById(R.id.pbar);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });

            // SIZE_ORIGINAL loads the image at its full size, and the placeholder drawable is
            // shown if the load fails.
            RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).error(R.drawable.ic_fresh_item_placeholder);
            // Both branches build the same request. In each, the listeners return false so Glide
            // still puts the image or the error drawable into imageView after the progress bar is
            // hidden.
            if(images != null && images.size() == 1) {
                Glide.with(getHostActivity(DialogReviewImagesFragment.this)).load(images.get(position))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                // The white background is set only once an image has loaded, not
                                // on failure.
                                imageView.setBackgroundColor(ContextCompat.getColor(getHostActivity(DialogReviewImagesFragment.this), R.color.white));
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).apply(requestOptions).into(imageView);
            } else {
                Glide.with(getHostActivity(DialogReviewImagesFragment.this))
                        .load(images.get(position))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                imageView.setBackgroundColor(ContextCompat.getColor(getHostActivity(DialogReviewImagesFragment.this), R.color.white));
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).apply(requestOptions).into(imageView);

            }

            view.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the pager shows no pages instead of throwing.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Returns the activity captured in onCreateView, which is null before that method runs.
     */
    static Activity getHostActivity(DialogReviewImagesFragment fragment) {
        return fragment.activity;
    }
}
