/*
 * Shows an agent's wallet and credit balances and that day's transactions, fetched from the
 * server, with a drop-down month calendar for choosing the day and a filter panel for wallet type,
 * transaction type and a reference keyword. chosenDate is the day being fetched. selectedDate
 * holds a pending calendar pick reported through onTasksLoaded, and it becomes chosenDate only on
 * the view-transactions button. Filter ticks in the panel are working state; applyFilter copies
 * them into the applied filter fields and refetches. Stale replies are dropped: transactions by a
 * request counter, calendar task counts by comparing the month and year they were asked for.
 */
package obvalin.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import obvalin.adapter.CalendarAdapter;
import obvalin.adapter.TransactionAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.listener.CalenderListener;
import obvalin.model.DateInfo;
import obvalin.model.DateItem;
import obvalin.model.DateTasks;
import obvalin.model.FleetInfo;
import obvalin.model.Transaction;
import obvalin.model.Wallet;
import obvalin.model.WalletData;
import obvalin.plugin.MyGridView;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Handles every click itself and acts as the calendar adapter's listener: it answers which cell
 * matches chosenDate and receives the tasks of a tapped day.
 */
public final class AgentWalletActivity extends BaseActivity implements View.OnClickListener, CalenderListener {
    /**
     * Tag for debug logging of calendar load errors.
     */
    private final String className2 = AgentWalletActivity.class.getName();
    // Layout
    private LinearLayout filterIconLayout, transactionDataLayout, noDataLayout, closeFiltersLayout;
    private RecyclerView transactionList;
    private RelativeLayout clearKeywordLayout, filterPanel, walletTypeArrow, clearWalletTypeLayout, transactionTypeArrow, clearTransactionTypeLayout, walletCreditFilter, walletWalletFilter, transactionCreditFilter,
            transactionDebitFilter;
    private ShimmerFrameLayout shimmerContainer;
    private View calendarView,walletTypeOptions,transactionTypeOptions;
    private TextView dateText, monthYearText, todayDateText, allClearText, noTaskMessageText,walletBalanceValue,creditBalanceValue,walletBalanceLabel,creditBalanceLabel,
            walletCreditLabel,walletWalletLabel,transactionCreditLabel,transactionDebitLabel,transactionLabel;
    private Button applyFilterButton, travelSummaryButton, viewTasksButton;
    private ImageView sunFaceImage, filterIconImage, calendarOverlay, transactionDebitTick, transactionCreditTick, walletCreditTick, walletWalletTick;
    private EditText searchEditText;
    private ProgressBar calendarProgress;
    /**
     * True from the start of a transaction request until hideLoading runs on its reply; only swipe
     * refreshes look at it.
     */
    private boolean fetchInProgress = false;
    /**
     * Incremented once per transaction request; each callback compares its captured copy with this
     * to detect that a newer request has started.
     */
    private int fetchRequestId;
    /**
     * searchKeyword is the applied keyword, not the live field text, and starts empty so no
     * reference filter is sent. chosenDate is the date part of a date-time string, used as both
     * start and end of the fetch range. selectedDate stays null until a calendar day reports its
     * tasks.
     */
    private String searchKeyword = "", chosenDate, selectedDate;

    /**
     * Marks the calendar cell for chosenDate by parsing it at midnight and comparing day,
     * zero-based month and year with the cell, so a pending pick in selectedDate is never the
     * marked cell.
     */
    @Override
    public boolean isDateSelectable(DateItem date) {
        Date chosen = DateUtils.getInstance().parseDate(chosenDate + " 00:00:00", this);
        Calendar cal = Calendar.getInstance();
        cal.setTime(chosen);

        return date.getDay() == cal.get(Calendar.DAY_OF_MONTH) && date.getMonth() == cal.get(Calendar.MONTH) && date.getYear() == cal.get(Calendar.YEAR);
    }

    @Override
    public void onBackPressed() {
        // Back closes the calendar first, then the filter panel, and leaves only when neither is
        // open.
        if (calendarView.getVisibility() == View.VISIBLE) toggleCalendar(true);
        else if (filterPanel.getVisibility() == View.VISIBLE) toggleFilterPanel(false);
        else {
            // Returns the last pending calendar pick as "selected_date", which is null if no day
            // has reported its tasks.
            Bundle data = new Bundle();
            data.putString("selected_date", this.selectedDate);
            setResult(RESULT_OK, new Intent().putExtras(data));
            Transition.exit(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llBack) {
            onBackPressed();
        } else if (id == R.id.llDate) {
            // Opening the calendar starts a server load of the month's tasks, so without a
            // connection it only shows a snackbar and stays closed.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Utils.showSnackbar(this, Restring.getTranslatedString(this, R.string.not_connected_to_internet_text), 0);
                return;
            }
            toggleCalendar(false);
        } else if (id == R.id.llFilterIcon) {
            // Repeated taps are dropped when Utils.isClickAllowed refuses, so the panel animation
            // is not started twice.
            if (!Utils.isClickAllowed()) {
                return;
            }
            toggleFilterPanel(true);
            // Re-ticks the options from the applied filter codes, discarding any ticks changed but
            // not applied the last time the panel was open.
            restoreWalletFilter(walletTypeFilter);
            restoreTransactionFilter(transactionTypeFilter);
            // Must follow toggleFilterPanel(true): that call sets the search text, the text
            // watcher then shows the apply button, and this hides it until the user changes
            // something.
            applyFilterButton.setVisibility(View.GONE);

        } else if (id == R.id.ivCalendarOverlay || id == R.id.llCloseCalender || id == R.id.btnTravelSummary)
        {
            // Closing the calendar without viewing keeps selectedDate, but when it differs from
            // chosenDate the grid is redrawn so its marked cell is asked again through
            // isDateSelectable.
            String s = this.selectedDate;
            if (s != null && !chosenDate.equals(selectedDate)) {
                calendarAdapter.notifyDataSetChanged();
            }
            toggleCalendar(true);
        } else if (id == R.id.ll_agent_wallet_filter || id == R.id.llCloseFilters) closeFilterAndHideKeyboard();
        else if (id == R.id.llWalletBar) toggleWalletBar();
        else if (id == R.id.llTransactionBar) toggleTransactionBar();
        else if (id == R.id.tvMonthYear) syncMonth();
        else if (id == R.id.btnPrevious) previousMonth();
        else if (id == R.id.btnNext) nextMonth();
        else if (id == R.id.rl_filter_wallet_credit) {
            // The two wallet options exclude each other: the other tick is cleared, then this one
            // flips, so a second tap on a ticked option leaves no wallet type at all.
            walletWalletTick.setVisibility(View.INVISIBLE);
            setFilterTick(false, walletWalletTick, walletWalletLabel);

            setFilterTick(walletCreditTick.getVisibility() != View.VISIBLE, walletCreditTick, walletCreditLabel);
            refreshClearButtons();
            showApplyButton();
        } else if (id == R.id.rl_filter_wallet_wallet) {
            walletCreditTick.setVisibility(View.INVISIBLE);
            setFilterTick(false, walletCreditTick, walletCreditLabel);
            setFilterTick(walletWalletTick.getVisibility() != View.VISIBLE, walletWalletTick, walletWalletLabel);
            refreshClearButtons();
            showApplyButton();
        } else if (id == R.id.rl_filter_transaction_credit) {
            transactionDebitTick.setVisibility(View.INVISIBLE);
            setFilterTick(false, transactionDebitTick, transactionDebitLabel);
            setFilterTick(transactionCreditTick.getVisibility() != View.VISIBLE, transactionCreditTick, transactionCreditLabel);
            refreshClearButtons();
            showApplyButton();
        } else if (id == R.id.rl_filter_transaction_debit) {
            transactionCreditTick.setVisibility(View.INVISIBLE);
            setFilterTick(false, transactionCreditTick, transactionCreditLabel);
            setFilterTick(transactionDebitTick.getVisibility() != View.VISIBLE, transactionDebitTick, transactionDebitLabel);
            refreshClearButtons();
            showApplyButton();
        } else if (id == R.id.rl_clear_wallet_type) {
            // Clearing only unticks the options; walletTypeFilter keeps its applied value until
            // apply is pressed.
            clearWalletTypeLayout.setVisibility(View.GONE);
            restoreWalletFilter(0);
            showApplyButton();

        } else if (id == R.id.rl_clear_transaction_type) {
            // As with the wallet group, the applied transactionTypeFilter stays unchanged until
            // apply.
            clearTransactionTypeLayout.setVisibility(View.GONE);
            restoreTransactionFilter(0);
            showApplyButton();

        } else if (id == R.id.btnApplyFilter) {
            // The panel only starts a 600 ms close animation here, so applyFilter updates the
            // applied fields before the animation end calls updateEmptyState, which then reflects
            // the new filters.
            closeFilterAndHideKeyboard();
            applyFilter();
        } else if (id == R.id.btnViewTasks) {
            // This commits the pending calendar pick, if any, as the date whose transactions are shown.
            if (selectedDate != null) chosenDate = selectedDate;
            // With no pending pick, chosenDate is unchanged and the same day is fetched again.
            toggleCalendar(true);
            fetchTransactions(false);
        } else if (id == R.id.rlClearKeyword) {
            searchEditText.setText("");
            showApplyButton();
        }else if (id == R.id.llToday) {
            // Jumps to today by taking the part before the first space of the current date-time
            // string; selectedDate is left as it was.
            chosenDate = DateUtils.getInstance().getCurrentDateTime().split(" ")[0];
            toggleCalendar(true);
            fetchTransactions(false);
            // Redraws the grid so the marked cell moves to today.
            calendarAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        // Order matters: views are bound before listeners are attached and the calendar is built,
        // setupDefaults sets chosenDate and fleetInfo before the first fetch reads them, and
        // applyStrings reads fleetInfo too.
        setContentView(R.layout.activtiy_tkn_agent_wallet);
        bindViews();
        setupListeners();
        // Builds the grid and starts the first month load, before setupDefaults runs.
        initCalendar();
        setupDefaults();
        fetchTransactions(false);
        applyStrings();
    }

    /**
     * Replaced on every grid rebuild; notifyDataSetChanged calls go to whichever adapter is
     * current.
     */
    private CalendarAdapter calendarAdapter;

    /**
     * selectedMonth is zero-based (0 is January), as the wrapping in nextMonth and the month + 1
     * sent to the server show. The two filter fields hold applied codes: 0 means no filter. For
     * transactions, 1 is debit and 2 is credit; for wallets, 1 is wallet and 2 is credit.
     */
    private int selectedMonth, selectedYear, transactionTypeFilter, walletTypeFilter;
    private MyGridView calendarGrid;
    private DateUtils dateUtils;
    /**
     * Always 42 cells once built (6 rows of 7), with flagged cells for days spilling in from the
     * previous and next months.
     */
    private ArrayList<DateInfo> calendarDays;
    private ArrayList<Transaction> transactions;
    private ArrayList<Wallet> wallets;
    private WalletData walletData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TransactionAdapter transactionAdapter;
    private FleetInfo fleetInfo;

    private boolean isTickVisible(ImageView tick) {
        return tick.getVisibility() == View.VISIBLE;
    }

    /**
     * A group's clear button shows while either of its two ticks is visible, so tick visibility is
     * the state read here.
     */
    private void refreshClearButtons() {
        boolean transactionFilterActive = isTickVisible(transactionCreditTick) || isTickVisible(transactionDebitTick);
        boolean walletFilterActive = isTickVisible(walletCreditTick) || isTickVisible(walletWalletTick);

        clearWalletTypeLayout.setVisibility(walletFilterActive ? View.VISIBLE : View.GONE);
        clearTransactionTypeLayout.setVisibility(transactionFilterActive ? View.VISIBLE : View.GONE);
    }

    /**
     * The days are rebuilt before the load starts, because the load's reply writes task data into
     * the current calendarDays list.
     */
    private void refreshCalendar() {
        updateMonthTitle();
        buildCalendarDays();
        loadMonthTasks();
    }


    /**
     * Month and year are captured at call time so a reply that arrives after the user has paged to
     * another month can be recognised.
     */
    private void loadMonthTasks() {
        final int requestMonth = selectedMonth;
        final int requestYear = selectedYear;

        calendarProgress.setVisibility(View.VISIBLE);

        // The server takes one-based months, so selectedMonth 0 is sent as month 1.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("month", requestMonth + 1)
                .add("year", requestYear)
                .add("version", "v2")
                .build();
        RestClient.getApiInterface(this).viewTasksForMonth(params.getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void onError(APIError error) {
                // A failed load hides the spinner and closes the calendar, leaving the transaction
                // list as it was.
                Log.logDebug(className2, "viewTasksForMonth -> error: " + error.getMessage());
                calendarProgress.setVisibility(View.GONE);
                toggleCalendar(true);
            }

            @Override
            public void onSuccess(CommonResponse response) {
                // Ignore if month already changed
                if (selectedMonth != requestMonth || selectedYear != requestYear) return;

                // Expected to hold one entry per day of the month, in day order.
                DateTasks[] tasksArray = response.parseData(DateTasks[].class);
                // Update data

                int index = 0;
                // Entries are matched to the cells that are not flagged, in order: if the month
                // starts after two flagged cells, cell 2 gets tasksArray[0], cell 3 gets
                // tasksArray[1], and so on.
                for (DateInfo calDate : calendarDays) {
                    if (calDate.getFlag()) continue;
                    calDate.setTasks(tasksArray[index]);

                    index++;
                }

                calendarProgress.setVisibility(View.GONE);
                calendarAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * calendarGrid must be found before syncMonth, since building the days sets the adapter on it.
     */
    private void initCalendar() {
        dateUtils = DateUtils.getInstance();
        monthYearText = findViewById(R.id.tvMonthYear);
        todayDateText = findViewById(R.id.tvTodayDate);
        calendarProgress = findViewById(R.id.pbLoadingCalendar);
        calendarGrid = findViewById(R.id.gvCalendar);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        monthYearText.setOnClickListener(this);
        LinearLayout llWeekDays = findViewById(R.id.llWeekDays);
        // selectedMonth and selectedYear are still 0 here, so the year check fails and the current
        // month is built and loaded.
        syncMonth();
    }

    private void bindViews() {
        filterIconLayout = findViewById(R.id.llFilterIcon);
        dateText = findViewById(R.id.tvDate);
        swipeRefreshLayout = findViewById(R.id.srlRefreshTransaction);
        transactionList = findViewById(R.id.rvTransactionList);
        calendarOverlay = findViewById(R.id.ivCalendarOverlay);
        calendarView = findViewById(R.id.layout_calendar_view);
        monthYearText = findViewById(R.id.tvMonthYear);
        filterPanel = findViewById(R.id.ll_agent_wallet_filter);
        applyFilterButton = findViewById(R.id.btnApplyFilter);
        closeFiltersLayout = findViewById(R.id.llCloseFilters);
        searchEditText = findViewById(R.id.etSearch);
        clearKeywordLayout = findViewById(R.id.rlClearKeyword);
        walletTypeArrow = findViewById(R.id.rl_wallet_type_arrow);
        clearWalletTypeLayout = findViewById(R.id.rl_clear_wallet_type);
        walletTypeOptions = findViewById(R.id.vWallet);
        walletCreditTick = findViewById(R.id.img_tick_wallet_credit);
        walletWalletTick = findViewById(R.id.img_tick_wallet_wallet);
        transactionDebitTick = findViewById(R.id.img_tick_transaction_debit);
        transactionCreditTick = findViewById(R.id.img_tick_transaction_credit);
        transactionTypeArrow = findViewById(R.id.rl_transaction_type_arrow);
        clearTransactionTypeLayout = findViewById(R.id.rl_clear_transaction_type);
        transactionTypeOptions = findViewById(R.id.vTransaction);
        walletCreditLabel = findViewById(R.id.tv_filter_wallet_credit);
        walletWalletLabel = findViewById(R.id.tv_filter_wallet_wallet);
        transactionCreditLabel = findViewById(R.id.tv_filter_transaction_credit);
        transactionDebitLabel = findViewById(R.id.tv_filter_transaction_debit);
        walletCreditFilter = findViewById(R.id.rl_filter_wallet_credit);
        walletWalletFilter = findViewById(R.id.rl_filter_wallet_wallet);
        transactionCreditFilter = findViewById(R.id.rl_filter_transaction_credit);
        transactionDebitFilter = findViewById(R.id.rl_filter_transaction_debit);
        travelSummaryButton = findViewById(R.id.btnTravelSummary);
        viewTasksButton = findViewById(R.id.btnViewTasks);
        creditBalanceValue = findViewById(R.id.tvCreditBalanceValue);
        walletBalanceValue = findViewById(R.id.tvWalletBalanceValue);
        transactionLabel = findViewById(R.id.tvTransactionLabel);
        creditBalanceLabel = findViewById(R.id.tvCreditBalanceLabel);
        walletBalanceLabel = findViewById(R.id.tvWalletBalanceLabel);
        noDataLayout = findViewById(R.id.llNoDataFound);
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        filterIconImage = findViewById(R.id.imgFilterIcon);
        noTaskMessageText = findViewById(R.id.tvNoTaskMessage);

        sunFaceImage = findViewById(R.id.imgSunFace);
        transactionDataLayout = findViewById(R.id.llTransactionData);
        allClearText = findViewById(R.id.tvAllClear);

        // The shimmer does not start by itself; fetchTransactions starts it and hideLoading stops
        // it. It cycles every 1000 ms with no pause, repeating indefinitely.
        shimmerContainer.setShimmer(new Shimmer.AlphaHighlightBuilder().setAutoStart(false)
                .setDuration(1000)
                .setRepeatCount(ValueAnimator.INFINITE)
                .setRepeatDelay(0)
                .setRepeatMode(ValueAnimator.RESTART)
                .setBaseAlpha(0.1F).build());
    }


    /**
     * A new adapter is needed because buildCalendarDays creates a fresh list each time.
     */
    private void setCalendarAdapter() {
        calendarAdapter = new CalendarAdapter(this, calendarDays);
        calendarGrid.setAdapter(calendarAdapter);
    }

    /**
     * showProgress false means a full reload: the shimmer replaces both the list and the empty
     * view. True comes only from swipe-to-refresh, which keeps the current content visible under
     * the refresh spinner.
     */
    private void fetchTransactions(boolean showProgress) {
        if (!showProgress){
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
            transactionDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
        // A refresh does not repeat the running request. Any other fetch supersedes it, and the
        // older reply is then ignored. hideLoading clears this flag on both outcomes.
        if (fetchInProgress && showProgress) return;
        fetchInProgress = true;
        // For example, when an apply fetch (id 4) starts while id 3 is still running, the reply to
        // 3 is discarded when it arrives, and only 4 updates the screen.
        final int requestId = ++fetchRequestId;

        // The header follows the day being fetched, even before the reply arrives.
        setHeaderDate(chosenDate);
        // Both range ends are chosenDate, so exactly one day is requested; the timezone is sent as
        // the negated offset, so an offset of 330 minutes is sent as -330.
        CommonParams.Builder params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", fleetInfo.getName())
                .add("starting_date", chosenDate)
                .add("ending_date", chosenDate)
                .add("timezone", -Dependencies.getTimezoneOffsetMinutes())
                .add("limit", 999999999);

        // Filters with code 0 are left out of the request entirely rather than sent as 0.
        if (walletTypeFilter != 0) params.add("wallet_type", walletTypeFilter);
        if (transactionTypeFilter != 0)
            params.add("transaction_type", transactionTypeFilter);
        // Only the applied keyword is sent, not unapplied text in the search field.
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            params.add("reference_id", searchKeyword);
        }

        RestClient.getApiInterface(AgentWalletActivity.this).getAgentWalletData(params.build().getParams()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {

            @Override
            public void onError(APIError error) {
                // Stale errors are ignored so they do not hide the shimmer of the newer request
                // that is still running.
                if (requestId != fetchRequestId) return;
                hideLoading();
                // A failed fetch shows the empty view, with whatever message updateEmptyState last
                // set.
                noDataLayout.setVisibility(View.VISIBLE);
                transactionDataLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(CommonResponse successResponse) {
                // The current request's reply stops the loading state first, then fills the
                // balances and the list.
                if (requestId != fetchRequestId) return;
                final WalletData response = successResponse.parseData(WalletData.class);
                hideLoading();
                bindWalletData(response);
            }
        });

    }

    /**
     * To show/hide calendar
     *
     * @param hideCalendar whether to hide calendar or show
     */
    private void toggleCalendar(final boolean hideCalendar) {
        // To open, the month is rebuilt and its load started first, so the grid fills while the
        // bounce animation plays.
        if (!hideCalendar) {
            refreshCalendar();
            YoYo.with(Techniques.BounceInDown)
                    .duration(500)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // The calendar and overlay are GONE while closed, so they must become
                            // visible at animation start or nothing would be seen.
                            calendarView.setVisibility(View.VISIBLE);
                            calendarOverlay.setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(550).playOn(calendarOverlay);

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            AppManager.getInstance().logAnalyticsEvent("open_calendar");
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    }).playOn(calendarView);
        } else {
            // Closing slides up for 300 ms while the overlay fades out over 350 ms.
            YoYo.with(Techniques.SlideOutUp)
                    .duration(300)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            YoYo.with(Techniques.FadeOut).duration(350).playOn(calendarOverlay);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Views are hidden only at the end so that the slide-out stays
                            // visible.
                            calendarView.setVisibility(View.GONE);
                            calendarOverlay.setVisibility(View.GONE);
                            AppManager.getInstance().logAnalyticsEvent("close_calendar");
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    })
                    .playOn(calendarView);

        }
    }

    /**
     * Turns the tick images into applied codes; if both ticks in a group were visible, the first
     * check wins, though the click handlers keep at most one ticked.
     */
    private void applyFilter() {
        // Debit tick gives 1, credit tick gives 2, and neither gives 0.
        if (transactionDebitTick.getVisibility() == View.VISIBLE) transactionTypeFilter = 1;
        else if (transactionCreditTick.getVisibility() == View.VISIBLE) transactionTypeFilter = 2;
        else transactionTypeFilter = 0;

        // Wallet tick gives 1, credit tick gives 2, and neither gives 0, matching
        // restoreWalletFilter.
        if (walletWalletTick.getVisibility() == View.VISIBLE) walletTypeFilter = 1;
        else if (walletCreditTick.getVisibility() == View.VISIBLE) walletTypeFilter = 2;
        else walletTypeFilter = 0;

        // The keyword is trimmed, so text made only of spaces counts as no keyword in
        // hasActiveFilter and in the request.
        searchKeyword = Utils.getTrimmedText(searchEditText);
        fetchTransactions(false);
    }

    /**
     * Close filter panel and hide keyboard
     */
    private void closeFilterAndHideKeyboard() {
        // Uses the same click throttle as opening the panel, so a tap it refuses leaves the panel
        // open.
        if (!Utils.isClickAllowed()) return;
        toggleFilterPanel(false);
        Utils.hideKeyboardForViews(this, searchEditText);
    }

    /**
     * The local name is true when the options are currently shown; they are then hidden with the
     * arrow at 180 degrees, otherwise shown with the arrow at 0.
     */
    private void toggleTransactionBar() {
        boolean isFirstOptionsHidden = transactionTypeOptions.getVisibility() == View.VISIBLE;
        transactionTypeOptions.setVisibility(isFirstOptionsHidden ? View.GONE : View.VISIBLE);
        transactionTypeArrow.setRotation(isFirstOptionsHidden ? 180 : 0);
        Utils.hideKeyboard(this);
    }

    /**
     * Used for both outcomes of the current request, so a later swipe refresh is no longer
     * blocked.
     */
    private void hideLoading() {
        // Also ends a swipe spinner left running when a refresh was skipped because a request was
        // already in progress.
        swipeRefreshLayout.setRefreshing(false);
        fetchInProgress = false;
        shimmerContainer.setVisibility(View.GONE);
        shimmerContainer.stopShimmer();
    }

    /**
     * Same collapse rule as toggleTransactionBar: the arrow at 180 degrees means collapsed.
     */
    private void toggleWalletBar() {
        boolean isFirstOptionsHidden = walletTypeOptions.getVisibility() == View.VISIBLE;
        walletTypeOptions.setVisibility(isFirstOptionsHidden ? View.GONE : View.VISIBLE);
        walletTypeArrow.setRotation(isFirstOptionsHidden ? 180 : 0);
        Utils.hideKeyboard(this);
    }

    /**
     * Jumps to the current month; if it is already shown, nothing is rebuilt or reloaded.
     */
    private void syncMonth() {
        int currentMonth = dateUtils.getCurrentMonth();
        int currentYear = dateUtils.getCurrentYear();
        if (selectedMonth == currentMonth && selectedYear == currentYear) return;
        selectedMonth = currentMonth;
        selectedYear = currentYear;
        refreshCalendar();
    }

    /**
     * Lays out the month as 42 cells: leading days from the previous month, then the month's own
     * days, then trailing days, with every spill-over cell flagged.
     */
    private void buildCalendarDays() {
        calendarDays = new ArrayList<>();
        ArrayList<DateItem> days = dateUtils.getDaysOfMonth(selectedMonth, selectedYear);

        // The first returned day is used as the first of the month to find its weekday position.
        DateItem date = days.get(0);

        GregorianCalendar firstCal = new GregorianCalendar(date.getYear(), date.getMonth(), date.getDay());
        // firstDay - 1 leading cells are added, so a position of 1 means the month starts in the
        // first column.
        int firstDay = dateUtils.getDayOfWeekPosition(firstCal, 7);

        // January takes its leading days from December of the previous year.
        int daysInPrevMonth = selectedMonth == 0
                ? dateUtils.getDaysInMonth(11, selectedYear - 1)
                : dateUtils.getDaysInMonth(selectedMonth - 1, selectedYear);

        for (DateItem date2 : days) {
            DateInfo calendarDate = new DateInfo();
            calendarDate.setDate(date2);
            calendarDays.add(calendarDate);
        }

        // Leading days from the previous month
        for (int i = 0; i < firstDay - 1; i++) {
            // Leading cells count down from the last day of the previous month.
            DateItem d = DateItem.ofDay(daysInPrevMonth - i);
            DateInfo calendarDate = new DateInfo();
            calendarDate.setDate(d);
            calendarDate.setFlag(true);
            // Each leading cell is inserted at the front, so the countdown ends up in ascending
            // order: with a 31-day previous month and two cells, 31 goes in first, then 30 goes in
            // before it, giving 30, 31.
            calendarDays.add(0, calendarDate);
        }

        // Trailing days from the next month to fill a 6x7 grid
        int spaceLeft = 42 - calendarDays.size();
        // Trailing cells are numbered from 1: a 30-day month after two leading cells fills 32
        // cells, so 10 trailing cells, numbered 1 to 10, complete the grid.
        for (int i = 1; i <= spaceLeft; i++) {
            DateInfo calendarDate = new DateInfo();
            DateItem date1 = DateItem.ofDay(i);
            calendarDate.setDate(date1);
            calendarDate.setFlag(true);
            calendarDays.add(calendarDate);
            days.add(DateItem.ofDay(i));

        }

        // The grid gets its new adapter before loadMonthTasks writes tasks into these cells.
        setCalendarAdapter();
    }


    private void nextMonth() {
        AppManager.getInstance().logAnalyticsEvent("task_calendar_view_change_month");
        // December wraps to January of the next year, so month 11 of year Y becomes month 0 of Y +
        // 1.
        if (selectedMonth == 11) {
            selectedMonth = 0;
            selectedYear++;
        } else selectedMonth++;
        refreshCalendar();
    }

    /**
     * January wraps back to December of the previous year.
     */
    private void previousMonth() {
        AppManager.getInstance().logAnalyticsEvent("task_calendar_view_change_month");
        if (selectedMonth == 0) {
            selectedMonth = 11;
            selectedYear--;
        } else selectedMonth--;
        refreshCalendar();
    }

    /**
     * The title is built from the first day of the selected month and uses the device default
     * locale, while the header date uses the app locale.
     */
    private void updateMonthTitle() {
        GregorianCalendar jc = new GregorianCalendar(selectedYear, selectedMonth, 1);
        Date date = jc.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        String monthYear;
        monthYear = sdf.format(date);
        monthYearText.setText(monthYear);
    }

    /**
     * chosenDate starts as today. fleetInfo is read here because fetchTransactions uses its name
     * as fleet_id and applyStrings uses its agent label.
     */
    private void setupDefaults() {
        chosenDate = DateUtils.getInstance().getCurrentDateTime().split(" ")[0];
        setHeaderDate(chosenDate);
        fleetInfo = Dependencies.getCurrentFleet(this);

        // The calendar's task details area is hidden, and its travel-summary button is relabelled
        // as cancel, which onClick treats as closing the calendar.
        findViewById(R.id.llTaskDetails).setVisibility(View.GONE);
        travelSummaryButton.setText(Restring.getTranslatedString(this, R.string.cancel));
        travelSummaryButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_btn_background_white));
        travelSummaryButton.setTextColor(ContextCompat.getColor(this, R.color.app_text_color));
        viewTasksButton.setText(Restring.getTranslatedString(this, R.string.view_transactions));

        transactionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        updateEmptyState();
        // Shows zero balances and default labels until the first reply arrives.
        showWalletBalances(null);
    }

    /**
     * The date is parsed at midnight and shown as month name and day in the app locale.
     */
    private void setHeaderDate(String startDate) {
        String date = DateUtils.getInstance().formatDate(startDate + " 00:00:00", "MMMM dd", Dependencies.getLocale(this), this);
        dateText.setText(date);
    }

    /**
     * INVISIBLE rather than GONE keeps the row layout steady. This visibility is the tick state
     * read later by applyFilter, refreshClearButtons and the click handlers.
     */
    private void setFilterTick(boolean show, ImageView filterOptionTick, TextView filterText) {
        filterOptionTick.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        filterText.setTextAppearance(this, show ? R.style.CustomTextAppearance_SemiBold : R.style.CustomTextAppearance_Light);
    }

    private void setupListeners() {
        Utils.setOnClickListeners(
                this,
                findViewById(R.id.llBack),
                findViewById(R.id.llDate),
                filterIconLayout,
                calendarOverlay,
                findViewById(R.id.llCloseCalender),
                applyFilterButton,
                closeFiltersLayout,
                findViewById(R.id.llWalletBar),
                findViewById(R.id.llTransactionBar),
                walletCreditFilter, walletWalletFilter, transactionCreditFilter, transactionDebitFilter,
                clearTransactionTypeLayout, clearWalletTypeLayout, travelSummaryButton, viewTasksButton,
                findViewById(R.id.ll_agent_wallet_filter), clearKeywordLayout,findViewById(R.id.llToday)
        );
        // A swipe asks for a refresh fetch, which is skipped while another request is running.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTransactions(true);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear-keyword button shows only while the field has text.
                clearKeywordLayout.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                // Both branches show the apply button, so any edit, including emptying the field,
                // offers to apply.
                if (editable.length() > 0) applyFilterButton.setVisibility(View.VISIBLE);
                else showApplyButton();

            }
        });
    }

    /**
     * The header reads as the fleet's agent label followed by the wallet word when a fleet is
     * known, and falls back to a fixed agent-wallet title otherwise.
     */
    private void applyStrings() {
        ((TextView) findViewById(R.id.tvWalletHeader)).setText(fleetInfo != null ? fleetInfo.getAgentLabel(this) + " " + Restring.getTranslatedString(this, R.string.wallet) : Restring.getTranslatedString(this, R.string.agent_wallet));
        ((TextView) findViewById(R.id.tv_wallet_type)).setText(Restring.getTranslatedString(this, R.string.wallet_type));
        ((TextView) findViewById(R.id.tv_transaction_type)).setText(Restring.getTranslatedString(this, R.string.transaction_type));
        ((TextView) findViewById(R.id.tv_clear_transaction_type)).setText(Restring.getTranslatedString(this, R.string.clear_text));
        ((TextView) findViewById(R.id.tv_clear_wallet_type)).setText(Restring.getTranslatedString(this, R.string.clear_text));
        ((TextView) findViewById(R.id.tv_filter_wallet_credit)).setText(Restring.getTranslatedString(this, R.string.credit));
        ((TextView) findViewById(R.id.tv_filter_wallet_wallet)).setText(Restring.getTranslatedString(this, R.string.wallet));
        ((TextView) findViewById(R.id.tv_filter_transaction_credit)).setText(Restring.getTranslatedString(this, R.string.credit));
        ((TextView) findViewById(R.id.tv_filter_transaction_debit)).setText(Restring.getTranslatedString(this, R.string.debit));
        transactionLabel.setText(Restring.getTranslatedString(this, R.string.transactions));
        applyFilterButton.setText(Restring.getTranslatedString(this, R.string.apply));
        searchEditText.setHint(Restring.getTranslatedString(this, R.string.search));
        // The Today button shows the current day of the month as two digits.
        todayDateText.setText(DateUtils.getInstance().formatCurrentDate("dd", Dependencies.getLocale(this)));
    }

    /**
     * A null or empty list shows the empty view; otherwise a new adapter replaces the old one on
     * each reply.
     */
    private void showTransactions(ArrayList<Transaction> transactions) {
        if (transactions == null || transactions.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
            transactionDataLayout.setVisibility(View.GONE);

        } else {
            transactionAdapter = new TransactionAdapter(this, transactions);
            transactionList.setAdapter(transactionAdapter);
            transactionDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Both helpers are passed the lists as they came back, since each handles a null or empty list
     * itself.
     */
    private void bindWalletData(WalletData response) {

        walletData = response;
        transactions = walletData.getTransactionHistory();
        wallets = walletData.getWallets();
        showTransactions(transactions);
        showWalletBalances(wallets);


    }

    /**
     * Codes match applyFilter: 1 ticks debit, 2 ticks credit, and any code other than 0, 1 or 2
     * changes nothing.
     */
    private void restoreTransactionFilter(int transactionFilterType) {
        switch (transactionFilterType) {
            // Code 0 clears both ticks. Codes 1 and 2 set their own tick and clear the other.
            case 0:
                setFilterTick(false, transactionCreditTick, transactionCreditLabel);
                setFilterTick(false, transactionDebitTick, transactionDebitLabel);
                clearTransactionTypeLayout.setVisibility(View.GONE);
                break;
            case 1:
                clearTransactionTypeLayout.setVisibility(View.VISIBLE);
                setFilterTick(false, transactionCreditTick, transactionCreditLabel);
                setFilterTick(true, transactionDebitTick, transactionDebitLabel);
                break;
            case 2:
                clearTransactionTypeLayout.setVisibility(View.VISIBLE);
                setFilterTick(false, transactionDebitTick, transactionDebitLabel);
                setFilterTick(true, transactionCreditTick, transactionCreditLabel);
                break;

            default:
                break;
        }
    }

    /**
     * Both values are reset to 0.00 first, so a wallet type missing from the reply shows zero
     * instead of an older balance.
     */
    private void showWalletBalances(ArrayList<Wallet> wallets) {
        walletBalanceValue.setText("0.00");
        creditBalanceValue.setText("0.00");
        if (wallets != null && wallets.size() > 0) {

            // Type 1 fills the wallet row and type 2 fills the credit row with the server's name
            // and a two-decimal balance; other types are ignored, and when a type appears twice
            // the later entry wins.
            for (Wallet wallet : wallets) {
                if (wallet.getWalletType() == 1) {
                    walletBalanceLabel.setText(wallet.getWalletName());
                    walletBalanceValue.setText(Utils.formatTwoDecimals(wallet.getWalletBalance(), Dependencies.getLocale(this)));
                }
                if (wallet.getWalletType() == 2) {
                    creditBalanceLabel.setText(wallet.getWalletName());
                    creditBalanceValue.setText(Utils.formatTwoDecimals(wallet.getWalletBalance(), Dependencies.getLocale(this)));
                }
            }
        } else {
            // With no wallets, the labels fall back to the translated words in upper case, using
            // the app locale.
            walletBalanceLabel.setText(Restring.getTranslatedString(this, R.string.wallet).toUpperCase(Dependencies.getLocale(this)));
            creditBalanceLabel.setText(Restring.getTranslatedString(this, R.string.credit).toUpperCase(Dependencies.getLocale(this)));
        }
    }

    /**
     * Codes match applyFilter: 0 clears both ticks, 1 ticks wallet, 2 ticks credit, and any other
     * code changes nothing.
     */
    private void restoreWalletFilter(int walletFilterType) {
        switch (walletFilterType) {
            case 0:
                setFilterTick(false, walletCreditTick, walletCreditLabel);
                setFilterTick(false, walletWalletTick, walletWalletLabel);
                clearWalletTypeLayout.setVisibility(View.GONE);
                break;
            case 1:
                clearWalletTypeLayout.setVisibility(View.VISIBLE);
                setFilterTick(false, walletCreditTick, walletCreditLabel);
                setFilterTick(true, walletWalletTick, walletWalletLabel);
                clearWalletTypeLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                setFilterTick(false, walletWalletTick, walletWalletLabel);
                setFilterTick(true, walletCreditTick, walletCreditLabel);
                clearWalletTypeLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * To show/Hide filter panel
     */
    private void toggleFilterPanel(final boolean show) {
        // When opening, both option lists are collapsed with their arrows at 180 degrees, and the
        // field is reset to the applied keyword, so unapplied text from last time is dropped.
        if (show){
            walletTypeOptions.setVisibility(View.GONE);
            walletTypeArrow.setRotation(180);
            transactionTypeOptions.setVisibility(View.GONE);
            transactionTypeArrow.setRotation(180);
            searchEditText.setText(searchKeyword);
        }
        // Both directions take 600 ms; the panel animates in or out from the top.
        YoYo.with(show ? Techniques.BounceInDown : Techniques.SlideOutUp)
                .duration(show ? 600 : 600)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The panel is GONE while closed, so it is made visible at the start of
                        // the show animation.
                        if (show) {
                            filterPanel.setVisibility(View.VISIBLE);
                        }
                        // At the start of either animation, the search field takes focus and the
                        // keyboard is requested.
                        searchEditText.requestFocus();
                        Utils.showKeyboard(AgentWalletActivity.this, searchEditText);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Closing hides the panel and the keyboard only after the slide-out, then
                        // refreshes the empty-state texts from the applied filters.
                        if (!show) {
                            AppManager.getInstance().logAnalyticsEvent("close_filter");
                            filterPanel.setVisibility(View.GONE);
                            searchEditText.clearFocus();
                            updateEmptyState();
                            Utils.hideKeyboardForViews(AgentWalletActivity.this, searchEditText);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).playOn(filterPanel);
    }

    /**
     * Reads only the applied fields, not the ticks or the live search text, so unapplied choices
     * do not change the icon or messages.
     */
    private boolean hasActiveFilter() {
        if (transactionTypeFilter != 0 || walletTypeFilter != 0)
            return true;
        if (searchKeyword != null && !searchKeyword.isEmpty())
            return true;
        return false;
    }

    /**
     * With an applied filter, the filter icon shows its applied state and the empty view explains
     * that nothing matched the filter; otherwise it shows the no-transactions-for-this-day
     * message.
     */
    private void updateEmptyState() {
        boolean hasFilter = hasActiveFilter();
        filterIconImage.setImageResource(hasFilter ? R.drawable.filter_applied_white : R.drawable.ic_combined_shape);
        sunFaceImage.setBackgroundResource(hasFilter ? R.drawable.ic_sad_face : R.drawable.ic_sun);
        noTaskMessageText.setText(Restring.getTranslatedString(this, hasFilter ? R.string.no_transaction_found_for_the_filter_applied : R.string.no_transaction_found_for_this_day));
        allClearText.setText(Restring.getTranslatedString(this, hasFilter ? R.string.no_result_found : R.string.all_clear));
    }

    private void showApplyButton() {
        applyFilterButton.setVisibility(View.VISIBLE);
    }


    // Calendar day selection callback
    @Override
    public void onDateSelected(String chosenDate) {

    }

    @Override
    public void onTasksLoaded(DateTasks tasks) {
        // A null result keeps the earlier pick. The title is later copied into chosenDate by the
        // view-transactions button, so it must be a date string in the same form as chosenDate.
        if (tasks != null) this.selectedDate = tasks.getTitle();
    }
}
