/*
 * Shows earnings as a seven-bar chart, one bar per day of a week, above a paged list of tasks
 * fetched from the weekly job report endpoint. Every request goes through loadEarnings, whose
 * success callback appends to the shared tasks list that the adapter reads. For seven-day requests
 * it also fills the bar labels, bar values, chart scale and the week anchor startDate. The
 * previous and next week buttons, and tapping a selected bar again, reset the chart state and
 * request a full week. Selecting a bar requests only that day, shifted from startDate by the bar
 * column's tag. The loading flag, the window's not-touchable flag and the offset returned by each
 * response control when taps and scroll paging may start another request.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obvalin.adapter.EarningAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.earnings.Earnings;
import obvalin.model.earnings.WeekReport;
import obvalin.model.earnings.WeekTask;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Handles clicks on the back row, the week arrows and the seven bar columns through onClick, and
 * finishes with RESULT_OK on both back paths.
 */
public final class EarningsActivity extends BaseActivity implements View.OnClickListener {


    private CoordinatorLayout coordinatorLayout;
    /**
     * Bars are indexed 0 to 6 by position in the week; each bar's tag is its selection flag, 0 for
     * unselected and 1 for selected.
     */
    private View barView0, barView1, barView2, barView6, barView5, barView4,
            barView3;
    private TextView barValue0, barValue1, barValue2, barValue3, barValue4,
            barValue5, barValue6;
    private TextView barDate0, barDate1, barDate2, barDate3, barDate4,
            barDate5, barDate6, barRange1, barRange2, barRange3, barRange4, currentMonthLabel,
            currentWeekLabel, totalEarningsLabel;
    private ImageView preWeekButton, nextWeekButton;
    private RecyclerView recyclerView;
    private EarningAdapter adapter;
    private AppBarLayout appBar;
    private LinearLayout llBar0, llBar1, llBar2, llBar3, llBar4, llBar5, llBar6;
    private ArrayList<WeekTask> tasks = new ArrayList<>();
    private ArrayList<TextView> barDateLabels;
    /**
     * Daily totals for the loaded week, indexed like the bars; they are cleared before every
     * full-week reload so that animateAllBars reads indexes 0 to 6 of the new week.
     */
    private ArrayList<Double> barValues;
    private ProgressBar progressBar;
    private FrameLayout noTaskFrame;
    private ShimmerFrameLayout shimmerView, recyclerShimmer;
    /**
     * True while a request is in flight or a load is being started; taps on the arrows and bars
     * and scroll paging are ignored while it is set.
     */
    private boolean loading = false;
    private List<WeekReport> weekReports;
    /**
     * After a full-week load, this holds one quarter of the rounded chart top, so 4 * maxValue is
     * the value that fills the full bar height.
     */
    private double maxValue;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * Paging cursor sent to the server; 0 requests the first page, each response replaces it, and
     * the scroll listener stops paging once it is -1.
     */
    private int offset = 0;
    /**
     * startDate stays empty until the first seven-day response succeeds, then anchors week
     * navigation; shiftedDate holds the last single-day date so paging can continue that day.
     */
    private String startDate = "", shiftedDate = "";
    /**
     * 7 while a whole week is shown, 1 while a single selected day is shown; the scroll listener
     * uses it to choose which date to page.
     */
    private int days = 7;

    /**
     * Zero values hide their number label so empty days show no text. Other values are printed
     * with String.valueOf, which includes the decimal part.
     */
    private void animateBar(final Double value, final View barView, final TextView valueView) {
        if (value == 0) {
            valueView.setVisibility(View.INVISIBLE);
        } else {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(String.valueOf(value));
        }


        // The animation target is capped at 147 dp, the tallest bar height. Every frame writes the
        // animated height into the bar's layout params, so the bar grows from 0 over 500 ms after
        // a 200 ms delay.
        int maxHeight = barHeightFor(value);
        ValueAnimator animator = ValueAnimator.ofInt(0,
                (maxHeight > Utils.dpToPx(EarningsActivity.this, 147) ? Utils.dpToPx(EarningsActivity.this, 147)
                        : maxHeight));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
                layoutParams.height = animatedValue;
                barView.setLayoutParams(layoutParams);
            }
        });
        animator.setStartDelay(200);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Sets every bar to zero height before a reload so that the next animation starts each bar
     * from the baseline.
     */
    private void resetBarHeights() {
        barView0.getLayoutParams().height = 0;
        barView1.getLayoutParams().height = 0;
        barView2.getLayoutParams().height = 0;
        barView3.getLayoutParams().height = 0;
        barView4.getLayoutParams().height = 0;
        barView5.getLayoutParams().height = 0;
        barView6.getLayoutParams().height = 0;
    }

    /**
     * Scales a value against the chart top of 4 * maxValue over 147 dp. Example: with maxValue 75
     * the top is 300, so a value of 150 gives 150 * 100 / 300 = 50 percent, and 50 * 147 / 100 =
     * 73.5 dp before conversion to pixels. Values of zero or less give zero height.
     */
    private int barHeightFor(double value) {
        if (value > 0) {
            return (int) (float) Utils.dpToPx(EarningsActivity.this, (float) ((((value * 100) / (maxValue * 4)) * 147) / 100.0));
        } else {
            return 0;
        }
    }

    /**
     * Adds a signed number of calendar days to a date in the "yyyy-MM-dd hh:mm aa" form. Calendar
     * carries the shift across month and year ends. If parsing fails, the result falls back to the
     * current date time from DateUtils. The result is also stored in shiftedDate so that scroll
     * paging can request the same day again.
     */
    private String shiftDate(String currentData, int daysToBeShifted) {
        SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
        String dateWeFount = DateUtils.getInstance().getCurrentDateTime();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            Date date = simpleDateFormat.parse(currentData);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, daysToBeShifted);
            dateWeFount = curFormat.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        shiftedDate = dateWeFount;
        return dateWeFount;
    }

    /**
     * A reset of 1 re-animates all seven bars after the response. Calls that change only the list
     * or the selected day pass 0 and leave the bar heights as they are.
     */
    private void loadEarnings(String startDate, int numOfDays, final int reset) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("start_date", startDate)
                .add("offset", offset)
                .add("num_of_days", numOfDays)
                .build();
        // The request runs asynchronously, and the callbacks below run later. Callers therefore
        // set loading, the shimmer and the touch flags before calling.
        RestClient.getApiInterface(this).getWeeklyJobReport(commonParams.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void onSuccess(CommonResponse commonResponse) {
                shimmerView.setVisibility(View.GONE);
                Earnings reports = (Earnings) commonResponse.parseData(Earnings.class);
                // Only the first page of a query sets the period total; later pages leave it
                // unchanged.
                if (offset == 0) {
                    totalEarningsLabel.setText(reports.getPeriodLabel());
                }
                // The server's returned count becomes the next page cursor; -1 ends paging in the
                // scroll listener.
                offset = reports.getWeekCount();
                for (List<WeekTask> weekTaskGroup : reports.getWeekTaskGroups()) {
                    // Marks each task's place in its group so that the list can link tasks
                    // visually. A single task gets ONLY_TASK, the first of several gets FIRST_TASK
                    // and the last gets LAST_TASK. Middle tasks keep the priority they already
                    // had.
                    for (int i = 0; i < weekTaskGroup.size(); i++) {
                        if (weekTaskGroup.size() == 1) {
                            weekTaskGroup.get(i).setPriority(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        } else {
                            if (i == 0)
                                weekTaskGroup.get(i).setPriority(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                            else if (i == weekTaskGroup.size() - 1)
                                weekTaskGroup.get(i).setPriority(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                        }
                        tasks.add(weekTaskGroup.get(i));
                    }
                }
                // Only full-week responses update the chart, the labels and startDate. Single-day
                // responses just append tasks.
                if (numOfDays == 7) {
                    // When the week crosses into a new month, both month names are shown, split by
                    // a slash and a line break; otherwise one name is shown.
                    if (!DateUtils.getInstance().getMonthName(startDate).equals(DateUtils.getInstance().getMonthName(DateUtils.getInstance().getNextWeek(startDate))))
                        currentMonthLabel.setText(DateUtils.getInstance().getMonthName(startDate) + "/\n" + DateUtils.getInstance().getMonthName(DateUtils.getInstance().getNextWeek(startDate)));
                    else
                        currentMonthLabel.setText(DateUtils.getInstance().getMonthName(startDate));
                    weekReports = reports.getWeekReports();

                    // Expects at most seven reports, one per bar label. The week label further
                    // down reads indexes 0 and 6, so a full week of seven is required there.
                    for (int i = 0; i < weekReports.size(); i++) {
                        SpannableStringBuilder str = new SpannableStringBuilder(weekReports.get(i).getWeekLabel() + "\n" + weekReports.get(i).getWeekStartDate());
                        // Bolds only the first character, the week label's leading letter, above
                        // the start date on the next line.
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        barDateLabels.get(i).setText(str);
                        barValues.add(weekReports.get(i).getTotal());
                        // Tracks the largest daily total, which sets the chart scale.
                        if (maxValue < barValues.get(i))
                            maxValue = barValues.get(i);
                    }
                    // Rounds the largest total up to the next multiple of 100 and splits it into
                    // four axis steps. Example: 237.4 rounds to 237, climbs to 300, and gives
                    // maxValue 75. A largest total of 0 stays 0, and setRangeLabels then clamps it
                    // to 5.
                    maxValue = Math.round(maxValue);
                    while (maxValue % 100 != 0) {
                        maxValue++;
                    }
                    maxValue = maxValue / 4;
                    setRangeLabels(maxValue);
                    currentWeekLabel.setText(weekReports.get(0).getWeekStartDate() + "-" +
                            weekReports.get(6).getWeekStartDate() + " " +
                            DateUtils.getInstance().getMonthName(DateUtils.getInstance().getNextWeek(startDate)) + " " +
                            DateUtils.getInstance().getYear(DateUtils.getInstance().getNextWeek(startDate)));
                    // An empty task list swaps the list area for the no-task frame.
                    if (tasks.isEmpty()) {
                        noTaskFrame.setVisibility(View.VISIBLE);
                        coordinatorLayout.setVisibility(View.GONE);
                    } else {
                        noTaskFrame.setVisibility(View.GONE);
                        coordinatorLayout.setVisibility(View.VISIBLE);
                    }
                    int today = DateUtils.getInstance().getCurrentDay();
                    for (int i = 0; i < barDateLabels.size(); i++) {
                        // Dropping the first two characters removes a one-character week label and
                        // its newline, leaving the date text compared with today's day number.
                        String stringbar = barDateLabels.get(i).getText().toString().substring(2);
                        // Today's bar is highlighted only when the week shares the current year
                        // and the week is today's week. Otherwise the loop stops
                        // and leaves every label colour as it was.
                        if (DateUtils.getInstance().getYear(startDate).equals(DateUtils.getInstance().getYear(DateUtils.getInstance().getCurrentDateTime())) ||
                                DateUtils.getInstance().getYear(DateUtils.getInstance().getNextWeek(startDate)).equals(DateUtils.getInstance().getYear(DateUtils.getInstance().getCurrentDateTime()))) {
                            // Compares the date part of startDate, before the first space, with
                            // the start of the current week.
                            if (DateUtils.getInstance().getWeekStart(DateUtils.getInstance().getCurrentDateTime()).startsWith(startDate.split(" ")[0])) {
                                if (stringbar.equals(String.valueOf(today)))
                                    barDateLabels.get(i).setTextColor(ContextCompat.getColor(EarningsActivity.this, R.color.black));
                                else
                                    barDateLabels.get(i).setTextColor(ContextCompat.getColor(EarningsActivity.this, R.color.black_50));
                            } else break;
                        } else
                            break;
                    }

                    // Only a full-week load moves the anchor, so selecting a single day keeps
                    // shifting from the same week start.
                    EarningsActivity.this.startDate = startDate;
                }
                if (reset == 1)
                    animateAllBars(barValues);
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Clearing the recycled pool makes every row bind fresh, because task priorities
                // may have changed for rows the adapter already showed.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
                recyclerShimmer.setVisibility(View.GONE);
                // Restores touch input that selectBar, onBarTapped or the week arrows blocked
                // while the request was in flight.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void onError(APIError error) {
                // On failure, the list keeps any tasks already shown; the no-task frame appears
                // only when nothing has loaded.
                loading = false;
                progressBar.setVisibility(View.GONE);
                shimmerView.setVisibility(View.GONE);
                if (tasks.isEmpty()) {
                    noTaskFrame.setVisibility(View.VISIBLE);
                    coordinatorLayout.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    recyclerShimmer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Paints the bars and date labels in placeholder colours and starts an endless one-second
     * alpha shimmer on both the chart and the list containers while data loads.
     */
    private void prepareShimmer() {
        int color = ContextCompat.getColor(this, R.color.status_bar_color);
        int textColor = ContextCompat.getColor(this, R.color.black_50);
        barView0.setBackgroundColor(color);
        barView1.setBackgroundColor(color);
        barView2.setBackgroundColor(color);
        barView3.setBackgroundColor(color);
        barView4.setBackgroundColor(color);
        barView5.setBackgroundColor(color);
        barView6.setBackgroundColor(color);
        barDate0.setTextColor(textColor);
        barDate1.setTextColor(textColor);
        barDate2.setTextColor(textColor);
        barDate3.setTextColor(textColor);
        barDate4.setTextColor(textColor);
        barDate5.setTextColor(textColor);
        barDate6.setTextColor(textColor);


        shimmerView.setShimmer(new Shimmer.AlphaHighlightBuilder().setAutoStart(false)
                .setDuration(1000)
                .setRepeatCount(ValueAnimator.INFINITE)
                .setRepeatDelay(0)
                .setRepeatMode(ValueAnimator.RESTART)
                .setBaseAlpha(0.1f).build());
        shimmerView.startShimmer();

        recyclerShimmer.setShimmer(new Shimmer.AlphaHighlightBuilder().setAutoStart(false)
                .setDuration(1000)
                .setRepeatCount(ValueAnimator.INFINITE)
                .setRepeatDelay(0)
                .setRepeatMode(ValueAnimator.RESTART)
                .setBaseAlpha(0.1f).build());
        recyclerShimmer.startShimmer();
    }

    /**
     * Must run before any other setup, because every later method reads these fields.
     * barDateLabels is filled in bar order so that index i matches bar i.
     */
    private void findViews() {
        recyclerShimmer = findViewById(R.id.shimmer_view_container_recycler);
        barDateLabels = new ArrayList<>();
        barValues = new ArrayList<>();
        coordinatorLayout = findViewById(R.id.coordinator_layout_earnings);
        barView0 = findViewById(R.id.vBar0);
        barView1 = findViewById(R.id.vBar1);
        barView2 = findViewById(R.id.vBar2);
        barView3 = findViewById(R.id.vBar3);
        barView4 = findViewById(R.id.vBar4);
        barView5 = findViewById(R.id.vBar5);
        barView6 = findViewById(R.id.vBar6);
        appBar = findViewById(R.id.app_bar);
        llBar0 = findViewById(R.id.llBar0);
        llBar1 = findViewById(R.id.llBar1);
        llBar2 = findViewById(R.id.llBar2);
        llBar3 = findViewById(R.id.llBar3);
        llBar4 = findViewById(R.id.llBar4);
        llBar5 = findViewById(R.id.llBar5);
        llBar6 = findViewById(R.id.llBar6);
        currentMonthLabel = findViewById(R.id.tvCurrentMonth);
        barDate0 = findViewById(R.id.tvBarDate0);
        barDate1 = findViewById(R.id.tvBarDate1);
        barDate2 = findViewById(R.id.tvBarDate2);
        barDate3 = findViewById(R.id.tvBarDate3);
        barDate4 = findViewById(R.id.tvBarDate4);
        barDate5 = findViewById(R.id.tvBarDate5);
        barDate6 = findViewById(R.id.tvBarDate6);
        barDateLabels.add(barDate0);
        barDateLabels.add(barDate1);
        barDateLabels.add(barDate2);
        barDateLabels.add(barDate3);
        barDateLabels.add(barDate4);
        barDateLabels.add(barDate5);
        barDateLabels.add(barDate6);
        barValue0 = findViewById(R.id.tvBarValue0);
        barValue1 = findViewById(R.id.tvBarValue1);
        barValue2 = findViewById(R.id.tvBarValue2);
        barValue3 = findViewById(R.id.tvBarValue3);
        barValue4 = findViewById(R.id.tvBarValue4);
        barValue5 = findViewById(R.id.tvBarValue5);
        barValue6 = findViewById(R.id.tvBarValue6);
        barRange1 = findViewById(R.id.tvBarRange1);
        barRange2 = findViewById(R.id.tvBarRange2);
        barRange3 = findViewById(R.id.tvBarRange3);
        barRange4 = findViewById(R.id.tvBarRange4);
        preWeekButton = findViewById(R.id.tvPreWeek);
        currentWeekLabel = findViewById(R.id.tvCurrentWeek);
        nextWeekButton = findViewById(R.id.tvNextWeek);
        totalEarningsLabel = findViewById(R.id.tvTotalEarnings);
        progressBar = findViewById(R.id.progressBar);
        shimmerView = findViewById(R.id.shimmer_view_container);
    }

    /**
     * Uses the column's tag, set to 0 to 6 in setBarTags, as the number of days past startDate. It
     * colours the column's third child as the date label. Before the first week has loaded,
     * startDate is empty, so the whole current week is requested instead of one day.
     */
    private void selectBar(View barView) {
        int color = ContextCompat.getColor(this, R.color.action_bar_color);
        barView.setBackgroundColor(color);
        LinearLayout linearLayout = (LinearLayout) barView.getParent();
        TextView label = (TextView) linearLayout.getChildAt(2);
        label.setTextColor(color);
        // Resets paging and clears the list, because a single-day view starts from its first page.
        offset = 0;
        recyclerShimmer.setVisibility(View.VISIBLE);
        // Blocks all touches until the response callback clears the flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        tasks.clear();
        if (!startDate.isEmpty()) {
            days = 1;
            loadEarnings(shiftDate(startDate, (Integer) linearLayout.getTag()), days, 0);
        } else {
            days = 7;
            loadEarnings(DateUtils.getInstance().getWeekStart(DateUtils.getInstance().getCurrentDateTime()), days, 0);
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        Transition.exit(this);
    }

    /**
     * Paints every bar and label in the unselected colours before selectBar highlights the tapped
     * bar, so only one bar stays highlighted.
     */
    private void showBarSelection(View barView) {
        loading = true;
        int color = ContextCompat.getColor(this, R.color.bar_graph_unselected_color);
        int textColor = ContextCompat.getColor(this, R.color.black_50);
        barView0.setBackgroundColor(color);
        barView1.setBackgroundColor(color);
        barView2.setBackgroundColor(color);
        barView3.setBackgroundColor(color);
        barView4.setBackgroundColor(color);
        barView5.setBackgroundColor(color);
        barView6.setBackgroundColor(color);
        barDate0.setTextColor(textColor);
        barDate1.setTextColor(textColor);
        barDate2.setTextColor(textColor);
        barDate3.setTextColor(textColor);
        barDate4.setTextColor(textColor);
        barDate5.setTextColor(textColor);
        barDate6.setTextColor(textColor);
        selectBar(barView);
    }

    /**
     * Values below 5 are raised to 5, and intValue truncates any fraction. The four axis labels
     * are 1, 2, 3 and 4 steps. Example: a max of 75 gives 75, 150, 225 and 300.
     */
    private void setRangeLabels(double max) {
        if (max < 5) max = 5;
        Double round = max;
        int val = round.intValue();

        barRange1.setText(String.valueOf(val));
        barRange2.setText(String.valueOf(2 * val));
        barRange3.setText(String.valueOf(3 * val));
        barRange4.setText(String.valueOf(4 * val));
    }

    /**
     * Replaces the title, payout and all-clear captions with Restring translations.
     */
    private void applyTranslations() {
        TextView text = findViewById(R.id.tvTitle);
        text.setText(Restring.getTranslatedString(EarningsActivity.this, R.string.earnings));
        text = findViewById(R.id.tvTotalPayout);
        text.setText(Restring.getTranslatedString(EarningsActivity.this, R.string.total_payout));
        text = findViewById(R.id.tvAllClear);
        text.setText(Restring.getTranslatedString(EarningsActivity.this, R.string.all_clear));
    }

    /**
     * Reads indexes 0 to 6, so valueArray must hold at least seven daily totals.
     */
    private void animateAllBars(ArrayList<Double> valueArray) {
        int val = 0;
        animateBar(valueArray.get(val), barView0, barValue0);
        val = 1;
        animateBar(valueArray.get(val), barView1, barValue1);
        val = 2;
        animateBar(valueArray.get(val), barView2, barValue2);
        val = 3;
        animateBar(valueArray.get(val), barView3, barValue3);
        val = 4;
        animateBar(valueArray.get(val), barView4, barValue4);
        val = 5;
        animateBar(valueArray.get(val), barView5, barValue5);
        val = 6;
        animateBar(valueArray.get(val), barView6, barValue6);
    }

    /**
     * Puts every bar's selection flag back to 0 and gives each column its day index, 0 to 6, which
     * selectBar reads as the day shift.
     */
    private void setBarTags() {
        barView0.setTag(0);
        barView1.setTag(0);
        barView2.setTag(0);
        barView3.setTag(0);
        barView3.setTag(0);
        barView4.setTag(0);
        barView5.setTag(0);
        barView6.setTag(0);
        barView2.setTag(0);
        llBar0.setTag(0);
        llBar1.setTag(1);
        llBar2.setTag(2);
        llBar3.setTag(3);
        llBar4.setTag(4);
        llBar5.setTag(5);
        llBar6.setTag(6);
    }

    /**
     * Toggles a bar by its tag. An unselected bar is highlighted and loads its single day;
     * setBarTags clears the other bars' flags before this one is set to 1. A selected bar is
     * cleared and reloads the whole week with bar animation, anchored at startDate or at the
     * current week's start.
     */
    private void onBarTapped(View view) {
        if (!loading) {
            loading = true;
            if ((Integer) view.getTag() == 0) {
                showBarSelection(view);
                setBarTags();
                view.setTag(1);
            } else {
                offset = 0;
                loading = true;
                barValues.clear();
                maxValue = 0;
                resetBarHeights();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                view.setTag(0);
                days = 7;
                prepareShimmer();
                tasks.clear();
                if (!startDate.isEmpty())
                    loadEarnings(startDate, days, 1);
                else
                    loadEarnings(DateUtils.getInstance().getWeekStart(DateUtils.getInstance().getCurrentDateTime()), days, 1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == backButtonId) {
            finishWithResult();
        } else if (viewID == R.id.tvPreWeek && !loading) {
            loading = true;
            offset = 0;
            setBarTags();
            barValues.clear();
            maxValue = 0;
            resetBarHeights();
            days = 7;
            prepareShimmer();
            appBar.setExpanded(true);
            tasks.clear();
            coordinatorLayout.setVisibility(View.GONE);
            noTaskFrame.setVisibility(View.GONE);
            shimmerView.setVisibility(View.VISIBLE);
            if (!startDate.isEmpty())
                loadEarnings(DateUtils.getInstance().getPreviousWeek(startDate), days, 1);
            else
                loadEarnings(DateUtils.getInstance().getPreviousWeek(DateUtils.getInstance().getWeekStart(DateUtils.getInstance().getCurrentDateTime())), days, 1);
        } else if (viewID == R.id.tvNextWeek && !loading) {
            offset = 0;
            setBarTags();
            days = 7;
            loading = true;
            barValues.clear();
            maxValue = 0;
            appBar.setExpanded(true);
            prepareShimmer();
            resetBarHeights();
            tasks.clear();
            noTaskFrame.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.GONE);
            shimmerView.setVisibility(View.VISIBLE);
            if (!startDate.isEmpty())
                loadEarnings(DateUtils.getInstance().getNextWeek(startDate), days, 1);
            else
                loadEarnings(DateUtils.getInstance().getNextWeek(DateUtils.getInstance().getWeekStart(DateUtils.getInstance().getCurrentDateTime())), days, 1);
        } else if (viewID == R.id.llBar0) {
            onBarTapped(barView0);
        } else if (viewID == R.id.llBar1) {
            onBarTapped(barView1);
        } else if (viewID == R.id.llBar2) {
            onBarTapped(barView2);
        } else if (viewID == R.id.llBar3) {
            onBarTapped(barView3);
        } else if (viewID == R.id.llBar4) {
            onBarTapped(barView4);
        } else if (viewID == R.id.llBar5) {
            onBarTapped(barView5);
        } else if (viewID == R.id.llBar6) {
            onBarTapped(barView6);
        }
    }

    /**
     * Resource id of the back row, shared by onCreate and onClick.
     */
    private final int backButtonId = R.id.llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before prepareShimmer and setBarTags, which use the views it assigns.
        setContentView(R.layout.activity_tkn_earnings);
        LinearLayout backButton = findViewById(backButtonId);
        findViews();
        prepareShimmer();
        setBarTags();
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the same tasks list that loadEarnings appends to. The list is only
        // cleared and refilled, never replaced, so notifyDataSetChanged shows new pages.
        adapter = new EarningAdapter(this, tasks);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.logWarning("...", "Last Item Wow !");
                // Pages only on downward scrolls. Example: 10 items with 4 visible from position 6
                // gives 4 + 6 = 10, which is at least 10, so the next page loads.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Load the next page once the end of the list is reached
                    if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount && offset != -1) {
                        loading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // While a single day is selected, paging continues that day; otherwise it
                        // continues the anchored week.
                        if (days == 1 && !shiftedDate.isEmpty())
                            loadEarnings(shiftedDate, days, 0);
                        else
                            loadEarnings(startDate, days, 0);
                    }
                }
            }
        });
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.logDebug("onOffsetChanged: ", "" + Math.abs(verticalOffset));
                // When the app bar is fully collapsed and there are no tasks, it expands again so
                // that the chart stays visible.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    if (tasks != null && tasks.isEmpty()) {
                        appBarLayout.setExpanded(true);
                    }
                }
            }
        });
        // noTaskFrame must be assigned before the first loadEarnings, because both response
        // callbacks change its visibility.
        noTaskFrame = findViewById(R.id.frameNoTask);
        TextView noTaskMessage = findViewById(R.id.tvNoTaskMessage);
        noTaskMessage.setText(Restring.getTranslatedString(EarningsActivity.this, R.string.no_earnings_message));
        shimmerView.setVisibility(View.VISIBLE);
        coordinatorLayout.setVisibility(View.GONE);
        resetBarHeights();
        days = 7;
        // Set before the first request so that taps and scroll paging wait until the initial week
        // has loaded.
        loading = true;
        loadEarnings(DateUtils.getInstance().getWeekStart(DateUtils.getInstance().getCurrentDateTime()), days, 1);
        applyTranslations();
        // Listeners are attached last, after every view they reference has been found and the
        // first load has started.
        Utils.setOnClickListeners(this, backButton, preWeekButton, nextWeekButton, llBar0, llBar1, llBar2
        , llBar3, llBar4, llBar5, llBar6);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
