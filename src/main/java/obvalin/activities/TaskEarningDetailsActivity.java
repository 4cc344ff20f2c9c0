/*
 * Shows the summary screen after a job is completed: distance, duration, an optional customer
 * rating and links to earning and pricing breakdowns. onCreate reads the earnings report, job id
 * and rating settings from the launching intent. When no report was passed but the fleet has job
 * reports enabled, onCreate fetches one with loadJobEarnings. Both paths end in
 * updateDetailsButtons, which reveals the detail links the report allows. Continue either uploads
 * an edited rating first or finishes directly, and each exit goes through finishWithResult, which
 * returns the bar's rating and whether the caller should load the next task.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.FleetInfo;
import obvalin.model.JobEarningsReport;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class TaskEarningDetailsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * View ids are kept as fields so the listener registration in onCreate and the id comparison
     * in onClick use the same values.
     */
    private final int backButton = R.id.llBack;
    private final int continueButton = R.id.btnContinue;
    private final int showEarningDetailsButton = R.id.tvShowEarningDetails;
    private final int showPricingDetailsButton = R.id.tvShowPricingDetails;
    private boolean ratingEnabled;
    private String jobId;
    private float customerRating;
    private JobEarningsReport earningsReport;
    private RatingBar ratingBar;
    private TextView contactTextView, total_distance, total_duration, earningDetailsButton, pricingDetailsButton, rateCustomerTextView;
    private Button continueButtonView;
    /**
     * Set while a rating upload is in flight, so repeated Continue taps show a wait message
     * instead of sending a second request; it is cleared on success, on failure or on a zero
     * rating.
     */
    private Boolean ratingInProgress = false;
    /**
     * When true, finishing returns to the home screen instead of only closing this screen.
     */
    private boolean taxiTask = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_task_earnigs_details);
        // Without extras, the report, job id and rating flags keep their defaults (null, false,
        // 0), so only the fleet-wide settings decide whether a report is fetched.
        Bundle bundle = getIntent().getExtras();
        FleetInfo fleetInfo;
        if (bundle != null) {
            earningsReport = bundle.getParcelable(JobEarningsReport.class.getName());
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
            taxiTask = bundle.getBoolean("is_taxi_task");
            jobId = bundle.getString("job_id");
            ratingEnabled = bundle.getBoolean("is_rating_and_comment_enable");
            customerRating = bundle.getFloat("customer_rating");

        } else {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        ScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.fullScroll(View.FOCUS_DOWN);
        TextView tasks_completed_text = findViewById(R.id.tvTasksCompleted);

        continueButtonView = findViewById(continueButton);
        ratingBar = findViewById(R.id.rbUserRating);
        total_distance = findViewById(R.id.tvTotalDistance);
        total_duration = findViewById(R.id.tvTotalDuration);
        earningDetailsButton = findViewById(showEarningDetailsButton);
        pricingDetailsButton = findViewById(showPricingDetailsButton);
        rateCustomerTextView = findViewById(R.id.tvRateCustomer);
        contactTextView = findViewById(R.id.tvTaskId);

        String tasks_completed = (getAppManager().isDefaultLanguage(TaskEarningDetailsActivity.this))
                ? (getAppManager().getTaskTerm(this) + " " + Restring.getTranslatedString(this, R.string.completed))
                : Restring.getTranslatedString(this, R.string.task_completed);
        tasks_completed_text.setText(tasks_completed);

        // A report passed in by the caller is shown as is; otherwise one is fetched only when the
        // fleet enables job reports, and the detail links are left as they are when it does not.
        if (earningsReport != null) {
            total_distance.setText(earningsReport.getTotalDistance());
            total_duration.setText(earningsReport.getTotalDuration());
            updateDetailsButtons();
        } else {
            if (fleetInfo != null && fleetInfo.isJobReportEnabled()) {
                loadJobEarnings();
            } else {
                updateDetailsButtons();
            }
        }
        Utils.setOnClickListeners(this, findViewById(backButton), continueButtonView, earningDetailsButton, pricingDetailsButton);

        contactTextView.setText((getAppManager().isDefaultLanguage(TaskEarningDetailsActivity.this))
                ? Restring.getTranslatedString(this, R.string.you_have_completed) + " " + getAppManager().getTaskTerm(this).toLowerCase(new Locale(AppManager.getInstance().getLanguage(this)))
                : Restring.getTranslatedString(this, R.string.you_have_completed_task));
        // The final label joins the completion phrase, the task term and the job id with spaces;
        // in a non-default language the single translated phrase replaces the first two parts.
        contactTextView.setText(((getAppManager().isDefaultLanguage(TaskEarningDetailsActivity.this))
                ? Restring.getTranslatedString(this, R.string.you_have_completed) + " " + getAppManager().getTaskTerm(this)
                : Restring.getTranslatedString(this, R.string.you_have_completed_task))
                + " " + jobId);
        // The bar and its prompt are shown only when rating is enabled, preloaded with the rating
        // passed in.
        if (ratingEnabled) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(customerRating);
            rateCustomerTextView.setVisibility(View.VISIBLE);
        }
        // Editing is allowed only when the caller sets change_rating; otherwise the bar is
        // read-only and the prompt is hidden even if rating is enabled.
        if (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("change_rating")) {
            ratingBar.setIsIndicator(true);
            rateCustomerTextView.setVisibility(View.GONE);
        } else {
            ratingBar.setIsIndicator(false);
        }
        applyLabels();
    }

    /**
     * Only ever makes the links visible, each by its own flag in the report; a null report or
     * cleared flags leave their visibility unchanged.
     */
    private void updateDetailsButtons() {
        if (earningsReport != null) {
            if (earningsReport.isEarningDetailsEnabled()) {
                earningDetailsButton.setVisibility(View.VISIBLE);
            }
            if (earningsReport.isPricingDetailsEnabled()) {
                pricingDetailsButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the access token and job id. On success the parsed report fills the distance and
     * duration fields and drives the links. On failure the report stays null, so
     * updateDetailsButtons changes nothing.
     */
    private void loadJobEarnings() {
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId).build();
        RestClient.getApiInterface(this).fetchJobReport(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                earningsReport = commonResponse.parseData(JobEarningsReport.class);
                total_distance.setText(earningsReport.getTotalDistance());
                total_duration.setText(earningsReport.getTotalDuration());
                updateDetailsButtons();
            }

            @Override
            public void onError(APIError error) {
                updateDetailsButtons();
            }
        });
    }

    /**
     * Handle click events.
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the id fields declared at the top, so a view wired in onCreate is handled
        // only if it has one of these ids.
        int i = v.getId();
        if (i == continueButton) {
            handleContinue();

        } else if (i == backButton) {
            finishWithResult(false);

        } else if (i == showEarningDetailsButton) {
            openEarningDetails();

        } else if (i == showPricingDetailsButton) {
            openPricingDetails();

        }
    }

    /**
     * The rating must be uploaded before leaving only when rating is enabled and the caller
     * allowed changes; in every other case a home refresh broadcast is sent and the screen
     * finishes as accepted.
     */
    private void handleContinue() {
        if (ratingEnabled && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("change_rating")) {
            if (!ratingInProgress) {
                ratingInProgress = true;
                uploadRating();
            } else {
                // A tap while the upload is pending only shows a wait message.
                Utils.showSnackbarOn(this, Restring.getTranslatedString(this, R.string.please_wait_while_updating_data_text), continueButtonView, 0);
            }
        } else {
            getAppManager().sendRefreshBroadcast(this, "home_refresh_task_earning_btn_continue");
            finishWithResult(true);
        }
    }

    /**
     * Passes the report and job id to the details screen with mode "earning" under request code
     * 535; openPricingDetails does the same with "pricing" and 536.
     */
    private void openEarningDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), earningsReport);
        bundle.putString("task_id", jobId);
        bundle.putString("show_details", "earning");
        Transition.transitForResult(this, EarningDetailsActivity.class, 535, bundle);
    }

    private void openPricingDetails() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(JobEarningsReport.class.getName(), earningsReport);
        bundle.putString("task_id", jobId);
        bundle.putString("show_details", "pricing");
        Transition.transitForResult(this, EarningDetailsActivity.class, 536, bundle);
    }

    /**
     * Returns RESULT_OK with the bar's current rating. The next-task flag is true only when the
     * job was accepted and the caller reported a next task: a back press gives false, while
     * Continue with is_next_task_available true gives true.
     */
    private void finishWithResult(boolean jobAccepted) {
        Bundle taskData = new Bundle();
        Intent intent = new Intent();
        boolean loadNextTask = false;
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            loadNextTask = extras.getBoolean("is_next_task_available");
        }

        taskData.putFloat("customer_rating", ratingBar.getRating());
        taskData.putBoolean("is_next_task_available", jobAccepted && loadNextTask);
        intent.putExtras(taskData);
        setResult(RESULT_OK, intent);
        // Non-taxi jobs pass true to finishActivity unless a next task will load; taxi jobs go to
        // HomeActivity instead.
        if (!taxiTask) {
            Transition.finishActivity(this, !(jobAccepted && loadNextTask));
        } else {
            Transition.transit(this, HomeActivity.class, true);
        }
    }

    /**
     * Replaces the layout texts with translated strings from Restring.
     */
    private void applyLabels() {
        ((TextView) findViewById(R.id.tvDistanceLabel)).setText(Restring.getTranslatedString(this, R.string.distance_text));
        ((TextView) findViewById(R.id.tvDurationLabel)).setText(Restring.getTranslatedString(this, R.string.duration));
        ((TextView) findViewById(R.id.tvDistanceLabel)).setText(Restring.getTranslatedString(this, R.string.distance_text));
        rateCustomerTextView.setText(Restring.getTranslatedString(this, R.string.rate_the_customer));
        continueButtonView.setText(Restring.getTranslatedString(this, R.string.continue_text));
        earningDetailsButton.setText(Restring.getTranslatedString(this, R.string.earning_details));
        pricingDetailsButton.setText(Restring.getTranslatedString(this, R.string.pricing_details));
    }

    /**
     * update rating in server
     */
    private void uploadRating() {
        // A zero rating means the user has not rated yet, so the upload is refused and the
        // in-progress flag is cleared to let Continue work again.
        if (ratingBar.getRating() == 0) {
            Utils.showMessageRes(this, R.string.please_rate_to_continue);
            ratingInProgress = false;
            return;
        }
        continueButtonView.setText(Restring.getTranslatedString(this, R.string.please_wait_text));
        // The bar is locked and the button relabelled during the request so the rating being sent
        // cannot change underneath it; onError reverses both.
        ratingBar.setIsIndicator(true);
        // Sends the bar's rating with an empty comment for this job id.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("rating", ratingBar.getRating())
                .add("comment", "")
                .add("job_id", jobId).build();
        RestClient.getApiInterface(this).uploadUserRating(commonParams.getParams()).enqueue(new
                                                                                      ResponseResolver<CommonResponse>(this, false, true) {
                                                                                          @Override
                                                                                          public void onSuccess(CommonResponse commonResponse) {
                                                                                              Log.logDebug("user rating", "success: ");
                                                                                              // On success the screen finishes as accepted,
                                                                                              // returning the uploaded rating.
                                                                                              finishWithResult(true);
                                                                                              ratingInProgress = false;
                                                                                          }

                                                                                          @Override
                                                                                          public void onError(APIError error) {
                                                                                              ratingInProgress = false;
                                                                                              continueButtonView.setText(Restring.getTranslatedString(TaskEarningDetailsActivity.this, R.string.continue_text));
                                                                                              ratingBar.setIsIndicator(false);
                                                                                          }
                                                                                      });
    }

    /**
     * Back returns the current rating without uploading it and never requests the next task.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

}
