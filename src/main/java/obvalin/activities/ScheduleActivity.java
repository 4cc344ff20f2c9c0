/*
 * Shows an availability grid with one column per day for dayCount days starting today and 24
 * hourly rows, where each cell holds four quarter-hour statuses, beside a row of date labels and a
 * column of hour labels. Data comes from intent extras or saved state, or else from the
 * week-availability API. Either way a background task builds the date and cell lists in
 * populateAvailability and then hands them to the adapters on the UI thread. Four scroll listeners
 * pair the views, so the grid's vertical scroll mirrors the hour column and its horizontal scroll
 * mirrors the date row. The screen returns its result through finishWithResult with an
 * is_view_scheduled flag.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import obvalin.adapter.AvailabilityAdapter;
import obvalin.adapter.DateViewAdapter;
import obvalin.adapter.HourViewAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.HorizontalScrollViewForCalander;
import obvalin.customview.HorizontalScrollViewForDateView;
import obvalin.customview.ScrollViewForCalander;
import obvalin.customview.ScrollViewForHoursView;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.model.FleetInfo;
import obvalin.model.availability.AvailabilityCustomData;
import obvalin.model.availability.AvailabilityData;
import obvalin.model.availability.DateData;
import obvalin.model.availability.Day;
import obvalin.model.availability.Slot;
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

public final class ScheduleActivity extends BaseActivity implements View.OnClickListener {
    private ScrollViewForCalander calendarScrollView;
    private HorizontalScrollViewForCalander horizontalCalendarScrollView;
    private FleetInfo fleetInfo;
    /**
     * Number of day columns, taken from fleetInfo.getDefaultPriority() in onCreate. It sets the
     * grid span, the date row width and how many days populateAvailability fills, so it must be
     * set before init runs.
     */
    public int dayCount;
    private ShimmerFrameLayout shimmerView;
    private ScrollViewForHoursView hoursScrollView;
    private HorizontalScrollViewForDateView datesScrollView;
    private RecyclerView dateRecyclerView;
    private AvailabilityData availabilityData;
    private AvailabilityAdapter availabilityAdapter;
    /**
     * Copies the grid's vertical scroll to the hour column so each hour label stays beside its
     * row. It reads hoursScrollView, which setScrollListeners assigns before registering this
     * listener.
     */
    private ScrollViewForCalander.OnScrollChangedListener calendarScrollListener = new ScrollViewForCalander.OnScrollChangedListener() {
        @Override
        public void onScrollPositionChanged(final ScrollViewForCalander view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            hoursScrollView.scrollTo(scrollX, scrollY);
        }
    };
    /**
     * Reverse direction: scrolling the hour column moves the grid to the same offset.
     */
    private ScrollViewForHoursView.OnScrollChangedListener hoursScrollListener = new ScrollViewForHoursView.OnScrollChangedListener() {
        @Override
        public void onScrollPositionChanged(final ScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            calendarScrollView.scrollTo(scrollX, scrollY);

        }
    };
    /**
     * Copies the grid's horizontal scroll to the date row so each date stays over its column.
     */
    private HorizontalScrollViewForCalander.OnScrollChangedListener horizontalCalendarScrollListener = new HorizontalScrollViewForCalander.OnScrollChangedListener() {
        @Override
        public void onScrollPositionChanged(final HorizontalScrollViewForCalander view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            datesScrollView.scrollTo(scrollX, scrollY);
        }
    };
    /**
     * Scrolling the date row moves the grid horizontally to match.
     */
    private HorizontalScrollViewForDateView.OnScrollChangedListener datesScrollListener = new HorizontalScrollViewForDateView.OnScrollChangedListener() {
        @Override
        public void onScrollPositionChanged(final HorizontalScrollViewForDateView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            horizontalCalendarScrollView.scrollTo(scrollX, scrollY);
        }
    };
    /**
     * The list the grid adapter was created with. populateAvailability replaces its contents on
     * the UI thread instead of replacing the list object.
     */
    private ArrayList<AvailabilityCustomData> availabilityItems = new ArrayList<>();
    private final int backButtonId =R.id.llBack;


    /**
     * Runs off the UI thread from CreateAvailabilityArrayList. Only the finally block touches
     * views, and it does so through runOnUiThread.
     */
    private void populateAvailability(AvailabilityData availabilityData) {
        ArrayList<DateData> dateList = new ArrayList<>();
        ArrayList<AvailabilityCustomData> cells = new ArrayList<>();
        try {
            List<Day> days = availabilityData.getDays();
            // This local count is the size of the server's day list and only decides between real
            // and empty data. The loops below run this.dayCount times, using the field set in
            // onCreate.
            int dayCount = days.size();
            String day;
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(new Date());

            boolean isBlocked;
            for (int i = 0; i < this.dayCount; i++) {
                // With an empty day list, every date is shown as not blocked.
                isBlocked = dayCount > 0 ? days.get(i).isDayBlocked() : false;
                // Each label is the day of month over the abbreviated weekday. The first label is
                // today, and the calendar moves forward one day per pass.
                day = (String) DateFormat.format("dd\nEEE", mCalendar.getTime());
                dateList.add(new DateData(day, isBlocked));
                mCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }


            if (dayCount > 0) {
                cells.clear();
                // Cells are added row by row, with hour i outer and day j inner, so they line up
                // with the GridLayoutManager spanning dayCount columns. With 7 days, index 8 is i
                // = 1, j = 1: row 1 of the second day.
                for (int i = 0; i < 24; i++) {
                    for (int j = 0; j < this.dayCount; j++) {
                        Day mDay = days.get(j);
                        List<Slot> hours = mDay.getSlots();
                        ArrayList<AvailabilityCustomData> customData = new ArrayList<>();
                        // each hour holds four quarter-hour slots
                        for (int k = i * 4; k < i * 4 + 4; k++) {
                            // Hour i reads slots 4i through 4i+3, so hour 9 uses slots 36 to 39.
                            // Each day's slot list therefore needs 96 entries to fill all 24 rows.
                            Slot slot = hours.get(k);
                            customData.add(new AvailabilityCustomData(slot.getAvailableStatus()));
                        }
                        // One grid cell wraps the four quarter statuses for that hour and day.
                        cells.add(new AvailabilityCustomData(customData));
                    }
                }
            } else {
                // With no days from the server, dayCount × 24 placeholder cells are built, each
                // with four status-0 quarters; 7 days gives 168 cells.
                for (int i = 0; i < (this.dayCount * 24); i++) {
                    ArrayList<AvailabilityCustomData> customData = new ArrayList<>();
                    for (int k = 0; k < 4; k++) {
                        customData.add(new AvailabilityCustomData(0));
                    }
                    cells.add(new AvailabilityCustomData(customData));
                }
            }

        } catch (Exception e) {
            Utils.showToast(this, Restring.getTranslatedString(this, R.string.some_error_occurred), 0);
            e.printStackTrace();
        } finally {
            // Also runs after an exception, so the shimmer is hidden and the views get the lists
            // as built so far. Views are changed only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    shimmerView.setVisibility(View.GONE);
                    // A new date adapter is set on each rebuild, while the grid adapter is reused
                    // and refreshed through updateList.
                    final DateViewAdapter dateViewAdapter = new DateViewAdapter(ScheduleActivity.this, dateList);
                    dateRecyclerView.setAdapter(dateViewAdapter);
                    availabilityItems.clear();
                    availabilityItems.addAll(cells);
                    availabilityAdapter.updateList(availabilityItems);

                }
            });
        }
    }

    /**
     * Requests availability for the coming days, sending the access token, the local date time and
     * blank_array_check set to 1.
     */
    private void fetchAvailability() {

        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("local_date_time", DateUtils.getInstance().getLocalDateTime())
                .add("blank_array_check", 1)
                .build();
        RestClient.getApiInterface(this).getWeekAvailability(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void onSuccess(final CommonResponse commonResponse) {
                // A status-changed response shows its message, and dismissing that dialog closes
                // the screen with is_view_scheduled false. Any other status is parsed as
                // AvailabilityData and rebuilt in the background.
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    try {
                        new AlertDialog.Builder(ScheduleActivity.this).setMessage(commonResponse.getMessage()).setListener(
                                this::onStatusDismissed
                        ).build().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ScheduleActivity.this.availabilityData = commonResponse.parseData(AvailabilityData.class);
                    new CreateAvailabilityArrayList().execute();
                }
            }

            // Dismiss listener for the status-changed alert; tag and data are ignored.
            private void onStatusDismissed(int tag, Bundle data) {
                finishWithResult(false);
            }

            @Override
            public void onError(APIError error) {
                showRetryDialog(error.getMessage());
            }
        });

    }


    /**
     * Always reports RESULT_OK, so the caller tells outcomes apart by is_view_scheduled. It is
     * true after back or cancel, and false after a status change or an unmodified selected day.
     */
    private void finishWithResult(boolean viewSchedule) {
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_view_scheduled", viewSchedule);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        Transition.exit(ScheduleActivity.this);
    }

    /**
     * Legend labels come from Restring instead of the layout's own text.
     */
    private void setLabels() {
        ((TextView) findViewById(R.id.tvBusyLabel)).setText(Restring.getTranslatedString(this, R.string.busy));
        ((TextView) findViewById(R.id.tvAvailableLabel)).setText(Restring.getTranslatedString(this, R.string.available));
        ((TextView) findViewById(R.id.tvUnavailableLabel)).setText(Restring.getTranslatedString(this, R.string.unavailable));
    }

    /**
     * Assigns the four scroll view fields that the listeners above read, and registers each
     * listener only after its field is set.
     */
    private void setScrollListeners() {
        calendarScrollView = (ScrollViewForCalander) findViewById(R.id.scrollViewForCalander);
        calendarScrollView.setOnScrollChangedListener(calendarScrollListener);
        horizontalCalendarScrollView = (HorizontalScrollViewForCalander) findViewById(R.id.horizontalScrollViewForCalander);
        horizontalCalendarScrollView.setOnScrollChangedListener(horizontalCalendarScrollListener);
        datesScrollView = (HorizontalScrollViewForDateView) findViewById(R.id.datesScrollView);
        datesScrollView.setOnScrollChangedListener(datesScrollListener);
        hoursScrollView = (ScrollViewForHoursView) findViewById(R.id.hoursScrollView);
        hoursScrollView.setOnScrollChangedListener(hoursScrollListener);
    }

    /**
     * Offers a retry, which calls fetchAvailability again, or a cancel, which closes the screen
     * with is_view_scheduled true.
     */
    private void showRetryDialog(String message) {
        new OptionsDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.retry_text)
                .setNegativeButton(R.string.cancel_text)
                .setListener(new OptionsDialog.Listener() {
                    @Override
                    public void performNegativeAction(int tag, Bundle data) {
                        finishWithResult(true);
                    }

                    @Override
                    public void performPositiveAction(int tag, Bundle data) {
                        fetchAvailability();
                    }
                }).build().show();
    }

    /**
     * Background task that calls populateAvailability with the current availabilityData. The UI
     * update happens inside that method, not in onPostExecute.
     */
    private class CreateAvailabilityArrayList extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            populateAvailability(availabilityData);
            return null;
        }
    }

    /**
     * Sets up the shimmer placeholder and the three lists, then either builds the grid from data
     * already held or fetches it. It reads dayCount, so onCreate sets that first.
     */
    private void init() {
        super.setContentLayout(R.layout.activity_tkn_schedule);

        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        // The shimmer loops until populateAvailability hides its container.
        shimmerView.setShimmer(new Shimmer.AlphaHighlightBuilder().setAutoStart(false)
                .setDuration(1000)
                .setRepeatCount(ValueAnimator.INFINITE)
                .setRepeatDelay(0)
                .setRepeatMode(ValueAnimator.RESTART)
                .setBaseAlpha(0.1f).build());
        shimmerView.startShimmer();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.availability_recycler_view);
        // Height is 60 dp per hour for 24 hours, 1440 dp, the same as the hour column below so
        // their rows line up.
        recyclerView.getLayoutParams().height = Utils.dpToPx(this, 60 * 24);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // The span equals dayCount, so each grid row holds one hour across all days.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), dayCount);
        recyclerView.setLayoutManager(mLayoutManager);
        availabilityAdapter = new AvailabilityAdapter(this, availabilityItems);
        recyclerView.setAdapter(availabilityAdapter);

        dateRecyclerView = (RecyclerView) findViewById(R.id.date_recycler_view);
        // Width is 60 dp per day, so 7 days gives 420 dp.
        dateRecyclerView.getLayoutParams().width = Utils.dpToPx(this, dayCount * 60);
        dateRecyclerView.setHasFixedSize(true);
        dateRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        dateRecyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView recyclerView1 = (RecyclerView) findViewById(R.id.hour_recycler_view);
        recyclerView1.getLayoutParams().height = Utils.dpToPx(this, 60 * 24);
        recyclerView1.setHasFixedSize(true);
        recyclerView1.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView1.setLayoutManager(mLayoutManager1);
        HourViewAdapter hrAdapter = new HourViewAdapter(this);
        recyclerView1.setAdapter(hrAdapter);


        final View llBack = findViewById(backButtonId);
        Utils.setOnClickListeners(this, llBack);
        setScrollListeners();
        // Data from extras or saved state is shown without a network call.
        if (availabilityData != null) {
            new CreateAvailabilityArrayList().execute();
        } else {
            fetchAvailability();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.logInfo("requestCode", "==" + requestCode);
        // Only request code 528 with RESULT_OK is handled. A reload_availability value of true
        // refetches everything; otherwise the returned Day is merged into the held data.
        if (resultCode == RESULT_OK && requestCode == 528) {
            if (data.getBooleanExtra("reload_availability", false)) {
                fetchAvailability();
            } else {
                // The returned Day is matched to a held day by dateTime, ignoring case, and only
                // the first match is changed.
                final Day newDay = (Day) data.getSerializableExtra(Day.class.getName());
                List<Day> days = availabilityData.getDays();
                for (Day day : days) {
                    if (day.getDateTime().equalsIgnoreCase(newDay.getDateTime())) {
                        // For a selected day, a modification sets the calendar edit status to 1 if
                        // available, else 0. An unmodified selected day closes the screen with
                        // false and skips the rebuild.
                        if (newDay.isSelected()) {
                            if (newDay.isModified()) {
                                availabilityData.setCalendarEditStatus(newDay.isAvailable() ? 1 : 0);
                            } else {
                                finishWithResult(false);
                                return;
                            }
                        } else {
                            // An unselected day copies its slots and blocked flag into the held
                            // day.
                            day.setSlots(newDay.getSlots());
                            day.setDayBlocked(newDay.isDayBlocked() ? 1 : 0);
                        }
                        break;
                    }
                }
                // The grid is rebuilt even when no day matched.
                new CreateAvailabilityArrayList().execute();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The back button and system back both close with is_view_scheduled true.
        if (view.getId() == backButtonId) {
            finishWithResult(true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over intent extras. With neither, fleet info comes from
        // AppManager and availabilityData stays null, so init fetches it.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            fleetInfo = savedInstanceState.getParcelable(FleetInfo.class.getName());
            availabilityData = (AvailabilityData) savedInstanceState.getSerializable(AvailabilityData.class.getName());
        } else {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }

        dayCount = fleetInfo.getDefaultPriority();

        init();
        setLabels();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same class-name keys that onCreate reads, so a recreated screen skips
        // the fetch once data has loaded.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        outState.putSerializable(AvailabilityData.class.getName(), availabilityData);
        super.onSaveInstanceState(outState);
    }

    public AvailabilityData getAvailabilityData() {
        return availabilityData;
    }

    @Override
    public void onBackPressed() {
        finishWithResult(true);
    }
}
