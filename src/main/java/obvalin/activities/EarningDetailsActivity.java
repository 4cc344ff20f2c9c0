/*
 * Shows a job's earning or pricing line items in a list, with the data source chosen by the
 * launching screen. When EarningsActivity starts it for a result, it reads a WeekTask from the
 * extras, fills the job summary rows, and fetches the report from the server by job id. From any
 * other caller, or when started without expecting a result, it reads a ready JobEarningsReport
 * from the extras and hides the bottom summary. It then shows either the report's deductions, when
 * show_details is pricing, or its earnings. The shimmer runs until the list or the empty message
 * replaces it.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import obvalin.adapter.JobEarningReportAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.JobEarningsReport;
import obvalin.model.earnings.WeekTask;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

/**
 * Activity to display the earning details
 */
public final class EarningDetailsActivity extends BaseActivity implements View.OnClickListener {
    private final int backButtonId = R.id.llBack;
    private RecyclerView recyclerView;
    private JobEarningReportAdapter adapter;
    private ShimmerFrameLayout shimmerLayout;
    private String taskId;
    private TextView emptyView;

    /**
     * Sends the access token and taskId as job_id, so taskId must already be set from the WeekTask
     * before this runs.
     */
    private void fetchJobReport2() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", taskId)
                .build();
        RestClient.getApiInterface(this).fetchJobReport(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {

            @Override
            public void onSuccess(CommonResponse response) {
                // Fetched reports show only their earnings fields; the empty view appears when the
                // report has no earnings, and the adapter is installed either way.
                JobEarningsReport jobReportReason = response.parseData(JobEarningsReport.class);
                adapter = new JobEarningReportAdapter(EarningDetailsActivity.this, jobReportReason.getEarningsFields());
                recyclerView.setAdapter(adapter);
                shimmerLayout.setVisibility(View.GONE);
                emptyView.setVisibility(jobReportReason.hasEarnings() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(APIError error) {
                // On an API error the list is hidden and the empty view is shown with its layout
                // text, because onCreate sets custom empty text only in the extras-based branch.
                shimmerLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            }

        });

    }

    private Spannable createColoredText(String text, int color) {
        // The span runs from index 0 to the full length, so the whole label takes the color; for a
        // 9-character label the span is 0 to 9.
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void finishWithAnimation() {
        // Finishes while honouring any shared-element return transition, then replaces the exit
        // animation with the left-in, right-out pair.
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.tkn_left_in, R.anim.tkn_right_out);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == backButtonId) {
            finishWithAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_earning_details);
        TextView tvTaskId = (TextView) findViewById(R.id.tvTaskId);
        TextView tvTitle = (TextView) findViewById(R.id.tvDetails);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        emptyView = (TextView) findViewById(R.id.tvNoTaskDetails);
        emptyView.setVisibility(View.GONE);
        shimmerLayout.setShimmer(new Shimmer.AlphaHighlightBuilder().setAutoStart(false)
                .setDuration(1000)
                .setRepeatCount(-1)
                .setRepeatDelay(0)
                .setRepeatMode(ValueAnimator.RESTART)
                .setBaseAlpha(0.1f).build());
        shimmerLayout.startShimmer();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);

        // getCallingActivity is non-null only when this screen was started for a result, so the
        // fetch path needs EarningsActivity to launch it that way; plain starts fall into the else
        // branch.
        if (getCallingActivity() != null && getCallingActivity().getClassName().equalsIgnoreCase(EarningsActivity.class.getName())) {
            WeekTask weekTask = getIntent().getExtras().getParcelable(WeekTask.class.getName());
            TextView tvTimeAndTypeOrName = (TextView) findViewById(R.id.tvTimeAndType);
            TextView tvShowTaskId = (TextView) findViewById(R.id.tvShowTaskId);
            TextView tvShowTaskOrderId = (TextView) findViewById(R.id.tvShowOrderId);
            TextView tvtaskDistance = (TextView) findViewById(R.id.tvtaskDistanceTime);
            TextView tvMoneyEarned = (TextView) findViewById(R.id.tvMoneyEarned);
            if (null != weekTask) {
                tvTimeAndTypeOrName.setText(weekTask.getCustomerName() + " - " + weekTask.getJobId());
                tvTimeAndTypeOrName.append("  ");
                tvTimeAndTypeOrName.append(createColoredText(Restring.getTranslatedString(this, weekTask.getPassiveResourceId()), ContextCompat.getColor(this, weekTask.getTaskStatus().colorResourceId)));
                tvMoneyEarned.setText(weekTask.getDeliveryAddress());
                tvtaskDistance.setText(weekTask.getSignatureUrl() + " - " + weekTask.getCompletionTime());
                // taskId is built from the WeekTask's getRating value turned into a string, and
                // fetchJobReport2 sends this same value as job_id.
                taskId = weekTask.getRating() + "";
                tvShowTaskId.setText(Restring.getTranslatedString(this, R.string.id) + " " + taskId);
                // The order id row is shown only when the note has text; otherwise the row is
                // collapsed.
                if (!Utils.isEmptyOrNull(weekTask.getNote())) {
                    tvShowTaskOrderId.setVisibility(View.VISIBLE);
                    tvShowTaskOrderId.setText(Restring.getTranslatedString(this, R.string.order_ID) + ": " + weekTask.getNote());
                } else {
                    tvShowTaskOrderId.setVisibility(View.GONE);
                }
            }
            tvTaskId.setText("" + taskId);
            tvTitle.setText(Restring.getTranslatedString(this, R.string.earning_details));
            fetchJobReport2();

        } else {
            LinearLayout bottom = (LinearLayout) findViewById(R.id.llBottom);
            bottom.setVisibility(View.GONE);
            JobEarningsReport jobReportReason = getIntent().getExtras().getParcelable(JobEarningsReport.class.getName());
            taskId = getIntent().getExtras().getString("task_id");
            String showDetails = getIntent().getExtras().getString("show_details");
            // Any show_details value other than pricing, including a missing one, selects the
            // earnings view.
            if (null != showDetails && showDetails.equals("pricing")) {
                // Each sub-branch either installs an adapter and hides the empty view, or sets the
                // matching not-found text and shows it; the shimmer is hidden in both.
                if (null != jobReportReason && jobReportReason.hasDeductions()) {
                    adapter = new JobEarningReportAdapter(this, jobReportReason.getDeductionFields());
                    recyclerView.setAdapter(adapter);
                    shimmerLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    tvTitle.setText(Restring.getTranslatedString(this, R.string.pricing_details));
                } else {
                    emptyView.setText(Restring.getTranslatedString(this, R.string.no_pricing_details_found));
                    tvTitle.setText(Restring.getTranslatedString(this, R.string.pricing_details));
                    shimmerLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != jobReportReason && jobReportReason.hasEarnings()) {
                    adapter = new JobEarningReportAdapter(this, jobReportReason.getEarningsFields());
                    recyclerView.setAdapter(adapter);
                    shimmerLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    tvTitle.setText(Restring.getTranslatedString(this, R.string.earning_details));
                } else {
                    emptyView.setText(Restring.getTranslatedString(this, R.string.no_earning_details_found));
                    shimmerLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    tvTitle.setText(Restring.getTranslatedString(this, R.string.earning_details));
                }
            }
        }

        // Runs after both branches and replaces the text set earlier in the fetch branch, so the
        // final label is taskId as it stands.
        tvTaskId.setText(taskId);
        Utils.setOnClickListeners(this, findViewById(backButtonId));
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }
}
