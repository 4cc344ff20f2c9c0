/*
 * Builds the pages of a promotional popup shown inside a Dialog, one page per Datum, with a title,
 * a description, an optional image and up to two action buttons. instantiateItem builds each page
 * and adds it to the container; the ViewPager then matches it by identity in isViewFromObject and
 * removes it in destroyItem. A button click goes to onButtonClicked. That method first reports the
 * click to the server, then either passes the button's callback data to the
 * OnPromotionalDialogButtonClick listener or opens its web link, after which the dialog is
 * dismissed. toJsonObject turns callback data into a JSONObject, or null.
 */
package com.sydedex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sydedex.HippoConfig;
import com.sydedex.R;
import com.sydedex.callback.OnPromotionalDialogButtonClick;
import com.sydedex.database.CommonData;
import com.sydedex.model.promotionalPopupData.Button;
import com.sydedex.model.promotionalPopupData.Datum;
import com.sydedex.retrofit.APIError;
import com.sydedex.retrofit.CommonResponse;
import com.sydedex.retrofit.ResponseResolver;
import com.sydedex.retrofit.RestClient;
import com.sydedex.utils.RoundedCornersTransformation;
import com.sydedex.utils.filepicker.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ViewPagerAdapter extends PagerAdapter {


    private Activity activity;
    private ArrayList<Datum> data;
    private OnPromotionalDialogButtonClick clickListener;
    /**
     * Dismissed after a click on either button of any page.
     */
    private Dialog dialog;

    // constructor
    public ViewPagerAdapter(Activity activity, ArrayList<Datum> data,
                            OnPromotionalDialogButtonClick clickListener, Dialog dialog) {
        this.activity = activity;
        this.data = data;
        this.clickListener = clickListener;
        this.dialog=dialog;
    }

    @Override
    public int getCount() {
        // The page count follows the data list, which click handlers also read again later by
        // position.
        return this.data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check against the view returned by instantiateItem; the cast assumes the
        // inflated layout's root is a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    // Parses the value's text as JSON; returns null unless it is a JSON object.
    public static JSONObject toJsonObject(Object object) {
        // Stays null when parsing throws, including for a null argument, because the toString call
        // sits inside the try.
        Object json = null;
        try {
            json = new JSONTokener(object.toString()).nextValue();
        } catch (Exception e) {
            if (HippoConfig.DEBUG)
                e.printStackTrace();
        }

        // Only an object is accepted: "{"a":1}" returns that object, while "[1]", "42" or
        // malformed text give null.
        if (json instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) json;
            return jsonObj;
        } else {
            return null;
        }


    }

    /**
     * Reports the click, then acts on it: action type 2 means an in-app callback, and any other
     * type is treated as a link. Any exception raised while building the report or checking the
     * URL is caught by the outer handler and printed, so a click does not throw out of this
     * method.
     */
    private void onButtonClicked(Button button, String channelId) {
        try {
            JSONArray jsonArray = new JSONArray();


            JSONObject jsonObject = new JSONObject();
            // The single entry records the click time as a string of epoch milliseconds together
            // with the button URL.
            jsonObject.put("time", System.currentTimeMillis() + "");
            jsonObject.put("link", button.getUrl());
            jsonArray.put(jsonObject);

            HashMap<String, Object> jsonParams = new HashMap<>();

            jsonParams.put("channel_id", channelId);
            jsonParams.put("en_user_id", CommonData.getUserDetails().getData().getEn_user_id());
            jsonParams.put("app_secret_key", HippoConfig.getInstance().getAppKey());
            jsonParams.put("is_clicked", 1);
            // Callback buttons open no link, so open_links is sent only for the other action
            // types.
            if (button.getActionType() != 2) {
                jsonParams.put("open_links", jsonArray);
            }

             // The report is sent asynchronously and neither outcome is acted on; the action below
             // runs without waiting for it.
             RestClient.getApiInterface().advanceSpecApi(jsonParams).enqueue(new ResponseResolver<CommonResponse>() {
                @Override
                public void success(CommonResponse commonResponse) {

                }

                @Override
                public void failure(APIError error) {

                }
            });
            if (button.getActionType() == 2) {

                try {
                    // Callback data that is not a JSON object reaches the listener as null.
                    JSONObject jsonObject1 = toJsonObject(button.getCallback_data());
                    if (clickListener != null) clickListener.onButtonClick(jsonObject1);
                } catch (Exception e) {
                    if (HippoConfig.DEBUG)
                        e.printStackTrace();
                }


            } else if (button.getUrl().startsWith("http://") || button.getUrl().startsWith("https://")) {
                try {
                    // Only http and https URLs are opened; a link with any other scheme is
                    // reported but nothing else happens.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getUrl()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app can handle the view intent.
                    Toast.makeText(activity,
                            "No application can handle this request."
                                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();


        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(activity);

        // attachToRoot is false because the page is added to the container at the end of this
        // method.
        View view = layoutInflater.inflate(R.layout.promotion_banner_view, container, false);
        Datum pojo = data.get(position);

        android.widget.Button buttonTwo = (android.widget.Button) view.findViewById(R.id.buttonTwoBT);
        android.widget.Button buttonOne = (android.widget.Button) view.findViewById(R.id.buttonOneBT);
        TextView descriptionTV = (TextView) view.findViewById(R.id.descriptionTV);
        TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
        ImageView imageview = (ImageView) view.findViewById(R.id.promoImageIV);

        titleTV.setText(pojo.getTitle());
        descriptionTV.setText(pojo.getDescription());

        // Both buttons start hidden and are shown by count: one button shows only the first, two
        // show both, and a list of any other size leaves both hidden.
        buttonTwo.setVisibility(View.GONE);
        buttonOne.setVisibility(View.GONE);

        if (pojo.getCustomAttributes() != null && pojo.getCustomAttributes().getButtons() != null
                && pojo.getCustomAttributes().getButtons().size() > 0) {

            if (pojo.getCustomAttributes().getButtons().size() == 1) {

                buttonOne.setVisibility(View.VISIBLE);
                buttonTwo.setVisibility(View.GONE);
                buttonOne.setText(pojo.getCustomAttributes().getButtons().get(0).getLabel());
                buttonOne.setTextColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(0).getTextColor()));
                buttonOne.setBackgroundColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(0).getBackgroundColor()));

                // The rounded drawable replaces the plain colour set just above; mutate gives this
                // button its own drawable state, so recolouring it leaves other views using the
                // same resource unchanged.
                buttonOne.setBackgroundResource(R.drawable.hippo_rounded_corners);
                GradientDrawable gradientDrawable1 = (GradientDrawable) buttonOne.getBackground().mutate();
                gradientDrawable1.setColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(0).getBackgroundColor()));

            } else if (pojo.getCustomAttributes().getButtons().size() == 2) {

                buttonTwo.setText(pojo.getCustomAttributes().getButtons().get(1).getLabel());
                buttonTwo.setTextColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(1).getTextColor()));
                buttonTwo.setBackgroundColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(1).getBackgroundColor()));

                buttonOne.setBackgroundColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(0).getBackgroundColor()));
                buttonOne.setText(pojo.getCustomAttributes().getButtons().get(0).getLabel());
                buttonOne.setTextColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(0).getTextColor()));

                buttonTwo.setBackgroundResource(R.drawable.hippo_rounded_corners);
                buttonOne.setBackgroundResource(R.drawable.hippo_rounded_corners);

                // Each button mutates its own background so the two can carry different colours.
                GradientDrawable button1Background = (GradientDrawable) buttonOne.getBackground().mutate();
                GradientDrawable button2Background = (GradientDrawable) buttonTwo.getBackground().mutate();


                button1Background.setColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(0).getBackgroundColor()));
                button2Background.setColor(Color.parseColor(pojo.getCustomAttributes().getButtons().get(1).getBackgroundColor()));

                buttonOne.setVisibility(View.VISIBLE);
                buttonTwo.setVisibility(View.VISIBLE);
            }

            // The handlers read the page index back from the tag and fetch the button and channel
            // id from data at click time, rather than keeping the Datum bound here.
            buttonOne.setTag(position);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int selectedPosition = (int) view.getTag();
                    onButtonClicked(data.get(selectedPosition).getCustomAttributes().getButtons().get(0), data.get(selectedPosition).getChannelId().toString());
                    // Closes the whole popup after a click, whatever the button's action was.
                    dialog.dismiss();
                }
            });


            buttonTwo.setTag(position);

            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int selectedPosition = (int) view.getTag();
                    onButtonClicked(data.get(selectedPosition).getCustomAttributes().getButtons().get(1), data.get(selectedPosition).getChannelId().toString());
                    dialog.dismiss();
                }
            });

        } else {
            buttonTwo.setVisibility(View.GONE);
            buttonTwo.setVisibility(View.GONE);
        }

        // Without an image object the image view keeps its layout default; with an image object
        // but an empty URL it is hidden.
        if (pojo.getCustomAttributes() != null && pojo.getCustomAttributes().getImage() != null) {
            if (pojo.getCustomAttributes().getImage().getImageUrl() != null && !pojo.getCustomAttributes().getImage().getImageUrl().isEmpty()) {
                imageview.setVisibility(View.VISIBLE);
                String ext = Util.getExtension(pojo.getCustomAttributes().getImage().getImageUrl());

                Display display = activity.getWindowManager().getDefaultDisplay();

                int width = display.getWidth();
                display.getHeight();

                // The image becomes a square as wide as the display, e.g. 1080 by 1080 on a screen
                // 1080 pixels wide, and is then narrowed horizontally by the scale.
                imageview.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                imageview.setScaleX(0.93f);
                imageview.requestLayout();

                boolean isGif = false;

                // Rounded-corner options with a placeholder, an error image, full disk caching and
                // no animation; only the non-GIF branch applies them.
                RequestOptions requestOptions = RequestOptions
                        .bitmapTransform(new RoundedCornersTransformation(activity, 10, 1));
                com.bumptech.glide.request.BaseRequestOptions<?> failoverRequestOptions = requestOptions
                        .placeholder(ContextCompat.getDrawable(activity, R.drawable.hippo_placeholder)).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(ContextCompat.getDrawable(activity, R.drawable.hippo_placeholder));

                // The same GIF rule as elsewhere: a "gif" extension in any case, or "giphy"
                // anywhere in the URL.
                if (((!TextUtils.isEmpty(ext) &&
                        ext.equalsIgnoreCase("gif")) || (!TextUtils.isEmpty(pojo.getCustomAttributes().getImage().getImageUrl()) && pojo.getCustomAttributes().getImage().getImageUrl().contains("giphy")))) {
                    isGif = true;
                }

                if (isGif) {

                    // GIFs load without the placeholder options, using a thumbnail request for the
                    // same URL and fit-center scaling.
                    Glide.with(activity)
                            .load(pojo.getCustomAttributes().getImage().getImageUrl())
                            .thumbnail(Glide.with(activity).load(pojo.getCustomAttributes().getImage().getImageUrl())).fitCenter().into(imageview);
                } else {
                    // Still images apply the options, then the transform call sets center-crop
                    // followed by rounded corners.
                    Glide.with(activity).load(pojo.getCustomAttributes().getImage().getImageUrl())
                            .fitCenter().apply(failoverRequestOptions).transform(
                                    new CenterCrop(), new RoundedCorners(1)).into(imageview);
                }
            } else {
                imageview.setVisibility(View.GONE);
            }
        }




        // PagerAdapter expects the page to be added to the container here, and the same view is
        // returned as the page's key object.
        container.addView(view);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes a page the pager no longer keeps; the cast relies on the same root type as
        // isViewFromObject.
        container.removeView((RelativeLayout) object);

    }
}
