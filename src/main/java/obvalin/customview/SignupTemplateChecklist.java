/*
 * Shows a custom field's checklist as a header row over a collapsible list. bind writes the label,
 * with a red asterisk if required, and registers this object as the field's listener. It then
 * parses the checklist JSON and writes the list back into the field's fleet data. Finally it hands
 * the same list to a SignupTemplateChecklistAdapter in the RecyclerView. Tapping the header slides
 * the list down or up and turns the arrow by 180 degrees.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateChecklistAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateChecklist implements View.OnClickListener, CustomField.Listener {

    //Views
    private final RotateAnimation arrowAnimation;
    private View rootView;
    private VerificationActivity activity;
    private RelativeLayout checkListLayout;
    private TextView labelView;
    private ImageView arrowView;
    private RecyclerView recyclerView;
    private ArrayList<CustomFieldCheckListItem> items;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private CustomField customField;
    public SignupTemplateChecklist(Activity context) {
        activity = (VerificationActivity) context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_signup_template_checklist, null);
        // Turns 0 to 180 degrees around the view's centre, since both pivots are half of the
        // view's own size.
        arrowAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        checkListLayout = rootView.findViewById(R.id.rlCheckList);
        arrowView = rootView.findViewById(R.id.ivChecklist);
        labelView = rootView.findViewById(R.id.tvCustomFieldLabel);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCheckList);
        initAnimations();
        Utils.setOnClickListeners(this, checkListLayout);
    }

    /**
     * Fleet data is used when it is neither null nor empty; otherwise the plain data string is
     * parsed. Gson errors go up to loadItems.
     */
    private ArrayList<CustomFieldCheckListItem> parseItems(CustomField customField) throws Exception {
        Log.logDebug("ContentValues", "CustomField: " + customField.toString());
        Log.logDebug("ContentValues", "CustomField Data: " + customField.getDataString());
        if(customField.getFleetDataString()==null){
            return new Gson().fromJson(customField.getDataString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {}.getType());
        }else if(customField.getFleetDataString().equalsIgnoreCase("")){
            return new Gson().fromJson(customField.getDataString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {}.getType());
        }else {
            return new Gson().fromJson(customField.getFleetDataString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {}.getType());
        }

    }

    /**
     * Re-serializes the parsed list into fleet data. After the first bind, later parses read from
     * fleet data rather than data.
     */
    private void saveItems() {
        String checklistItemJsonString = new Gson().toJson(items, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        customField.setFleetData(checklistItemJsonString);
    }

    private void loadItems() {
        try{
            // When parsing yields null, no adapter is set and fleet data is not written.
            items = parseItems(customField);
            if (items != null) {
                saveItems();
                SignupTemplateChecklistAdapter adapter = new SignupTemplateChecklistAdapter(activity, items, customField);
                recyclerView.setAdapter(adapter);
            }
        }catch (Exception e){
            e.printStackTrace();
            Utils.showSnackbarOn(activity, Restring.getTranslatedString(activity, R.string.parse_problem), checkListLayout, 0);
        }
    }

    private void initAnimations() {
        slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.tkn_slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.tkn_slide_down);
        // Slide-up hides the list only when it ends, so the collapse stays visible. Slide-down
        // needs no listener because onClick makes the list visible before it starts.
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 250 ms at constant speed.
        arrowAnimation.setDuration(250);
        arrowAnimation.setInterpolator(new LinearInterpolator());
        arrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this step the arrow would snap back when the animation ends. Flipping
                // the real rotation keeps the new direction: from 0 the arrow ends at 180, and
                // from 180 it ends at 0, which looks the same as 360.
                if (arrowView.getRotation() == 180f)
                    arrowView.setRotation(0f);
                else arrowView.setRotation(180f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public View bind(CustomField customField) {
        this.customField = customField;
        // As listener it returns null from getStatus, this object from getView, and ignores
        // onFieldChanged.
        this.customField.setListener(this);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(this.customField.getDisplayLabel(activity));
        if (this.customField.isRequired()) {
            int startPosition = builder.length();
            builder.append("*");
            int endPosition = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        labelView.setText(builder);
        // The layout manager has to be set before loadItems attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        loadItems();
        return rootView;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public void onFieldChanged(CustomField customField) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlCheckList) {
            // Taps refused by Utils.isClickAllowed neither toggle the list nor turn the arrow.
            if (!Utils.isClickAllowed())
                return;
            // isShown is true while the list is visible, so a tap collapses it. Otherwise the list
            // is made visible first so that slide-down can be seen.
            if (recyclerView.isShown())
                recyclerView.startAnimation(slideUpAnimation);
            else {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.startAnimation(slideDownAnimation);
            }
            // The arrow turns on each accepted tap, so it stays matched with the open or closed
            // state of the list.
            arrowView.startAnimation(arrowAnimation);
        }
    }
}
