/*
 * Shows the freelance jobs offered for one day, lets the agent accept or decline them, and lets
 * them pick another day from a month grid or sort the list by time or distance. onCreate builds
 * the views, restores the saved sort choice and the calendar, then fetches the day's tasks into
 * allAvailableTaskList. Every change to that list (load, accept, decline, notification, apply
 * filter) goes through applyTaskFilter, which sorts a copy when a sort is stored and hands the
 * result to showTasks. The calendar and the filter panel are overlays whose ticks and visibility
 * double as the pending filter state until it is saved.
 */
package obvalin.activities

import android.animation.Animator
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.maps.model.LatLng

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale

import obvalin.adapter.CalendarAdapter
import obvalin.adapter.FreelancerTaskAdapter
import obvalin.agent.sdk.R
import obvalin.appdata.AppManager
import obvalin.appdata.Constants.TaskSortingFilter
import obvalin.appdata.Constants.TaskStatus
import obvalin.appdata.Dependencies
import obvalin.appdata.Restring
import obvalin.listener.CalenderListener
import obvalin.listener.OnJobStatusChangedListener
import obvalin.location.LocationUtils
import obvalin.model.AppNotification
import obvalin.model.DateInfo
import obvalin.model.DateItem
import obvalin.model.DateTasks
import obvalin.model.Filters
import obvalin.model.FreeLancerTaskModel.Data
import obvalin.model.FreeLancerTaskModel.FreelancerTask
import obvalin.model.NewTask
import obvalin.plugin.MyGridView
import obvalin.retrofit2.APIError
import obvalin.retrofit2.CommonParams
import obvalin.retrofit2.CommonResponse
import obvalin.retrofit2.ResponseResolver
import obvalin.retrofit2.RestClient
import obvalin.structure.BaseActivity
import obvalin.utility.DateUtils
import obvalin.utility.NetworkUtils
import obvalin.utility.Transition
import obvalin.utility.Utils

/**
 * Also serves as click handler for all its buttons, as the calendar grid's selection callback and
 * as the task rows' accept/decline callback, so the adapters receive this activity as their
 * listener.
 */
class FreeLancerTaskActivity : BaseActivity(), View.OnClickListener, CalenderListener, OnJobStatusChangedListener {

    private lateinit var layoutCalender: View
    /**
     * Zero-based month in java.util.Calendar numbering, so JANUARY is 0 and DECEMBER is 11; it and
     * currentYear select the month shown in the grid.
     */
    private var currentMonth = 0
    /**
     * Starts at 0, which no real current year matches, so the first refreshCalendarMonth call
     * always builds the grid.
     */
    private var currentYear = 0
    /**
     * Forty-two cells for the grid, replaced by a new list on every rebuild.
     */
    private var dateInfoList = ArrayList<DateInfo>()
    private var calendarAdapter: CalendarAdapter? = null
    // date of the loaded task list
    private var jobDate: String? = null
    // is for selected date
    private var selectedDate : String? = null
    /**
     * Master list in server order; sorting works on copies, so this order is only changed by
     * removals.
     */
    private var allAvailableTaskList = ArrayList<FreelancerTask>()
    private var freelancerTaskAdapter: FreelancerTaskAdapter? = null
    private lateinit var rvAvailable: RecyclerView
    /**
     * Stored sort choice; null means tasks are shown unsorted and with the plain empty-state
     * texts.
     */
    private var filters: Filters? = null

    /**
     * Posts an ACCEPTED status for the task's job with the device's current coordinates; the
     * second ResponseResolver argument is the same one loadFreelancerTasks passes as showLoader.
     */
    private fun acceptJob(task: NewTask?, position: Int) {
        val mParams = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_status", TaskStatus.ACCEPTED.value)
                .add("job_id", task?.getJobId())
                .add("reason", "")
                .add("custom_fields", "")
                .add("lat", LocationUtils.getLatitude(this))
                .add("version", "v2")
                .add("lng", LocationUtils.getLongitude(this))
                .add("freelancer_task", 1)
                .build()
        val api = RestClient.getApiInterface(this)
        val call = api.changeJobStatus(mParams.params)
        call.enqueue(object : ResponseResolver<CommonResponse<*>>(this, true, true) {
            override fun onSuccess(commonResponse: CommonResponse<*>) {
                // On success the job holding the task is removed locally instead of reloading the
                // day (the position is the shown, maybe sorted, row). On error the list stays.
                allAvailableTaskList.removeAll { task in it.getPickups().orEmpty() + it.getDeliveries().orEmpty() }
                applyTaskFilter(allAvailableTaskList)
            }

            override fun onError(error: APIError<*>) {}
        })
    }

    /**
     * Declines with the job id and its pickup/delivery relationship; only the endpoint and the
     * params differ from acceptJob.
     */
    private fun declineJob(task: NewTask?, position: Int) {
        val mParams = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task?.getJobId())
                .add("pickup_delivery_relationship", task?.getPickupDeliveryRelationship())
                .build()
        val api = RestClient.getApiInterface(this)
        val call = api.declineFreelancerJob(mParams.params)

        call.enqueue(object : ResponseResolver<CommonResponse<*>>(this, true, true) {
            override fun onSuccess(commonResponse: CommonResponse<*>) {
                // Same local removal as acceptJob.
                allAvailableTaskList.removeAll { task in it.getPickups().orEmpty() + it.getDeliveries().orEmpty() }
                applyTaskFilter(allAvailableTaskList)
            }

            override fun onError(error: APIError<*>) {}
        })
    }

    /**
     * Must run after initViews, since restoreSortingState writes to the filter panel views.
     */
    private fun readIntentExtras() {
        val b = intent.extras
        selectedDate = b?.getString("selected_date")
        filters = Dependencies.getFreelanceFilters(this)
        restoreSortingState()
    }

    /**
     * Builds the grid for the current month once the header click listener is set.
     */
    private fun setupCalendarListeners() {
        findViewById<TextView>(R.id.tvMonthYear).setOnClickListener(this)
        refreshCalendarMonth()
    }

    private fun initViews() {
        layoutCalender = findViewById(R.id.layout_calendar_view)
        rvAvailable = findViewById(R.id.rvAvailable)
        rvAvailable.layoutManager =  LinearLayoutManager(this)
        // The calendar's own button row is never shown on this screen.
        findViewById<RelativeLayout>(R.id.rlCalenderButtons).visibility = View.GONE
    }

    /**
     * A new adapter is created on every rebuild because the adapter is given the list object, and
     * buildCalendarDates replaces that object each time.
     */
    private fun bindCalendarAdapter() {
        calendarAdapter = CalendarAdapter(this, dateInfoList)
        val gvCalendar = findViewById<MyGridView>(R.id.gvCalendar)
        gvCalendar.adapter = calendarAdapter
    }

    /**
     * The flag is the current state, not the wanted one: false opens the calendar and true closes
     * it. On open the grid is rebuilt first and the layout and overlay are made visible only when
     * the bounce starts; on close they are hidden only when the slide ends, so the views stay on
     * screen while they animate.
     */
    private fun toggleCalendar(isCalenderVisible: Boolean) {
        if (!isCalenderVisible) {
            resetCalendar()
            YoYo.with(Techniques.BounceInDown).duration(500).withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    layoutCalender.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivCalendarOverlay).visibility = View.VISIBLE
                    YoYo.with(Techniques.FadeIn).duration(550).playOn(findViewById(R.id.ivCalendarOverlay))
                }

                override fun onAnimationEnd(animation: Animator) {
                    AppManager.getInstance().logAnalyticsEvent("open_calendar")
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }).playOn(layoutCalender)
        } else {
            YoYo.with(Techniques.SlideOutUp).duration(300).withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    YoYo.with(Techniques.FadeOut).duration(350).playOn(findViewById(R.id.ivCalendarOverlay))
                }

                override fun onAnimationEnd(animation: Animator) {
                    layoutCalender.visibility = View.GONE
                    findViewById<ImageView>(R.id.ivCalendarOverlay).visibility = View.GONE
                    AppManager.getInstance().logAnalyticsEvent("close_calendar")
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }).playOn(layoutCalender)
        }
    }

    /**
     * Zeroes the pending and total counters and redraws the header and the grid for currentMonth
     * and currentYear; callers change those fields before calling this.
     */
    private fun resetCalendar() {
        updateMonthYearHeader()
        findViewById<TextView>(R.id.tvPendingTasksValue).text = "0"
        findViewById<TextView>(R.id.tvTotalTasksValue).text = "0"
        buildCalendarDates()
    }

    /**
     * Jumps back to the real current month only if the grid shows another month, so reopening on
     * the same month does not rebuild it.
     */
    private fun refreshCalendarMonth() {
        val month = DateUtils.getInstance().getCurrentMonth()
        val year = DateUtils.getInstance().getCurrentYear()
        if (currentMonth == month && currentYear == year) return
        currentMonth = month
        currentYear = year
        resetCalendar()
    }

    /**
     * Fills a six-row by seven-column grid: the month's own dates, then flagged trailing days of
     * the previous month in front, then flagged days 1, 2, ... of the next month at the end until
     * there are 42 cells.
     */
    private fun buildCalendarDates() {
        dateInfoList = ArrayList()
        val currentMonthDateList = DateUtils.getInstance().getDatesOfMonth(currentMonth, currentYear)
        val firstDateItem = currentMonthDateList[0]
        val firstDate = GregorianCalendar(
                firstDateItem.getYear(),
                firstDateItem.getMonth(),
                firstDateItem.getDay())
        // One less than this value is the number of previous-month cells put in front of day 1.
        val prevMonthNumberOfDays = DateUtils.getInstance().getCalendarField(firstDate, 7)
        val lastDateOfPrevMonth = when (currentMonth) {
            Calendar.JANUARY -> DateUtils.getInstance().getDaysInMonth(Calendar.DECEMBER, currentYear - 1) // Jan, 2019 -> Dec, 2018
            else -> DateUtils.getInstance().getDaysInMonth(currentMonth - 1, currentYear) // Mar, 2019 -> Feb, 2019
        }
        for (dateItem in currentMonthDateList) {
            val dateInfo = DateInfo()
            dateInfo.setDate(dateItem)
            dateInfoList.add(dateInfo)
        }
        // Each cell is inserted at index 0, so the days end up ascending: with a value of 4 and a
        // 28-day previous month, i runs 0..2 and the front reads 26, 27, 28.
        for (i in 0 until prevMonthNumberOfDays - 1) {
            val dateItem = DateItem.ofDay(lastDateOfPrevMonth - i)
            val dateInfo = DateInfo()
            dateInfo.setDate(dateItem)
            dateInfo.setFlag(true)
            dateInfoList.add(0, dateInfo)
        }
        // For a 31-day month with 3 leading cells this is 42 - 34 = 8, giving next-month days
        // 1..8; if the count is already 42 or more, 1..n is empty and nothing is added.
        val daysToRemove = 42 - dateInfoList.size
        for (i in 1..daysToRemove) {
            val dateItem = DateItem.ofDay(i)
            val dateInfo = DateInfo()
            dateInfo.setDate(dateItem)
            dateInfo.setFlag(true)
            dateInfoList.add(dateInfo)
            currentMonthDateList.add(DateItem.ofDay(i))
        }
        bindCalendarAdapter()
    }

    /**
     * Rolls December over to January of the next year; the grid is rebuilt but no tasks are
     * loaded.
     */
    private fun showNextMonth() {
        AppManager.getInstance().logAnalyticsEvent("task_calendar_view_change_month")
        if (currentMonth == Calendar.DECEMBER) {
            currentMonth = Calendar.JANUARY
            currentYear += 1
        } else
            currentMonth += 1
        resetCalendar()
    }

    /**
     * Rolls January back to December of the previous year, mirroring showNextMonth.
     */
    private fun showPreviousMonth() {
        AppManager.getInstance().logAnalyticsEvent("task_calendar_view_change_month")
        if (currentMonth == Calendar.JANUARY) {
            currentMonth = Calendar.DECEMBER
            currentYear -= 1
        } else
            currentMonth -= 1
        resetCalendar()
    }

    /**
     * A null or empty list shows the no-task frame instead of the list; the pulse plays only when
     * that frame was not already visible, so repeated empty results do not replay it.
     */
    private fun showTasks(timeSortedTasksList: ArrayList<FreelancerTask>?) {
        if (timeSortedTasksList.isNullOrEmpty()) {
            if (findViewById<FrameLayout>(R.id.frameNoTask).visibility != View.VISIBLE) {
                findViewById<FrameLayout>(R.id.frameNoTask).visibility = View.VISIBLE
                YoYo.with(Techniques.Pulse).duration(300).playOn(findViewById<FrameLayout>(R.id.frameNoTask))
            }
            rvAvailable.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.frameNoTask).visibility = View.GONE
            rvAvailable.visibility = View.VISIBLE
            // The adapter is made once and then given new lists, so the RecyclerView keeps the
            // same adapter.
            if (freelancerTaskAdapter != null) freelancerTaskAdapter!!.updateList(timeSortedTasksList)
            else {
                freelancerTaskAdapter = FreelancerTaskAdapter(this, this, timeSortedTasksList)
                rvAvailable.adapter = freelancerTaskAdapter
            }
        }
    }

    /**
     * Reads the pending choice from the ticks: distance wins if both were visible, and with
     * neither visible the limit keeps whatever value it already had, which rlClearSorting relies
     * on.
     */
    private fun saveSortingFilter() {
        if (filters == null) {
            filters = Filters()
        }
        when {
            isTickVisible(findViewById(R.id.imgTickDistance)) ->
                filters!!.setLimit(TaskSortingFilter.DISTANCE.code)
            isTickVisible(findViewById(R.id.imgSortingTime)) ->
                filters!!.setLimit(TaskSortingFilter.TIME.code)
        }
        Dependencies.saveFreelanceFilters(this, filters)
    }

    /**
     * Only ever hides the apply button, and only when all four clear rows are gone; it never shows
     * it.
     */
    private fun updateApplyButtonVisibility() {
        if ((findViewById<RelativeLayout>(R.id.rlClearKeyword).visibility == View.GONE) &&
                (findViewById<RelativeLayout>(R.id.rlClearStatus).visibility == View.GONE) &&
                (findViewById<RelativeLayout>(R.id.rlClearSorting).visibility == View.GONE) &&
                (findViewById<RelativeLayout>(R.id.rlClearTemplate).visibility == View.GONE)) {
            findViewById<Button>(R.id.btnApplyFilter).visibility = View.GONE
        }
    }

    private fun setDateHeader(date: String?) {
        // The date is padded with a midnight time before being formatted as month name and day in
        // the app's locale.
        val formattedDate = DateUtils.getInstance().formatDateString(date + " 00:00:00", "MMMM dd", Dependencies.getLocale(this), this)
        findViewById<TextView>(R.id.tvDate).text = formattedDate
    }

    /**
     * INVISIBLE rather than GONE keeps the row layout steady, and isTickVisible treats it as
     * unselected. Every call shows the apply button, including calls from restoreSortingState.
     */
    private fun updateSortingOption(isSelect: Boolean, imgTick: ImageView, tvStatus: TextView, tvCount: TextView?) {
        imgTick.visibility = if (isSelect) View.VISIBLE else View.INVISIBLE
        TextViewCompat.setTextAppearance(tvStatus, if (isSelect) R.style.CustomTextAppearance_SemiBold else R.style.CustomTextAppearance_Light)
        if (tvCount != null) TextViewCompat.setTextAppearance(tvCount, if (isSelect) R.style.CustomTextAppearance_SemiBold else R.style.CustomTextAppearance_Light)
        findViewById<Button>(R.id.btnApplyFilter).visibility = View.VISIBLE
    }

    private fun updateMonthYearHeader() {
        val calendar = GregorianCalendar(currentYear, currentMonth, 1)
        val month = calendar.time
        // Uses the device default locale, unlike the task date header, which uses the app's
        // locale.
        val sdf = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        findViewById<TextView>(R.id.tvMonthYear).text = sdf.format(month)
    }

    private fun setupClickListeners() {
        Utils.setOnClickListeners(this,
                findViewById(R.id.llBack),
                findViewById(R.id.llDate),
                findViewById(R.id.llCloseCalender),
                findViewById(R.id.btnNext),
                findViewById(R.id.btnPrevious),
                findViewById(R.id.llFilterIcon),
                findViewById(R.id.llCloseFilters),
                findViewById(R.id.rlSortingTime),
                findViewById(R.id.rlSortingDistance),
                findViewById(R.id.btnApplyFilter),
                findViewById(R.id.rlClearSorting),
                findViewById(R.id.llToday)
        )

        // Both refresh layouts reload the currently shown day without the loader, since the
        // refresh spinner already shows progress.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_freelance).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadFreelancerTasks(selectedDate, false)
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNoTask).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadFreelancerTasks(selectedDate, false)
            }
        })
    }

    /**
     * The clear row is shown while either sort tick is visible.
     */
    private fun updateClearSortingVisibility() {
        val isSortingApplied = isTickVisible(findViewById(R.id.imgTickDistance)) || isTickVisible(findViewById(R.id.imgSortingTime))
        findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = if (isSortingApplied) View.VISIBLE else View.GONE
    }

    /**
     * Mirrors the stored limit onto the two ticks, the clear row and the empty-state texts; TIME
     * and DISTANCE count as a filter being applied, DEFAULT or no filters do not, and an unknown
     * code leaves the views as they are.
     */
    private fun restoreSortingState() {
        if (filters != null) {
            when (TaskSortingFilter.getTaskFilterByCode(filters!!.getLimit())) {
                TaskSortingFilter.TIME -> {
                    updateSortingOption(false, findViewById(R.id.imgTickDistance), findViewById(R.id.tvSortingDistance), null)
                    updateSortingOption(true, findViewById(R.id.imgSortingTime), findViewById(R.id.tvSortingTime), null)
                    findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.VISIBLE
                    updateEmptyState(true)
                }
                TaskSortingFilter.DEFAULT -> {
                    updateSortingOption(false, findViewById(R.id.imgTickDistance), findViewById(R.id.tvSortingDistance), null)
                    updateSortingOption(false, findViewById(R.id.imgSortingTime), findViewById(R.id.tvSortingTime), null)
                    findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.GONE
                    updateEmptyState(false)
                }
                TaskSortingFilter.DISTANCE -> {
                    updateSortingOption(true, findViewById(R.id.imgTickDistance), findViewById(R.id.tvSortingDistance), null)
                    updateSortingOption(false, findViewById(R.id.imgSortingTime), findViewById(R.id.tvSortingTime), null)
                    findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.VISIBLE
                    updateEmptyState(true)
                }
                else -> {
                }
            }
        } else {
            updateSortingOption(false, findViewById(R.id.imgTickDistance), findViewById(R.id.tvSortingDistance), null)
            updateSortingOption(false, findViewById(R.id.imgSortingTime), findViewById(R.id.tvSortingTime), null)
            findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.GONE
            updateEmptyState(false)
        }
    }

    /**
     * A null date loads today: todaysDate is cut at the first space so only the date part is sent.
     * The chosen date becomes both jobDate and selectedDate and is shown in the header before the
     * request goes out.
     */
    private fun loadFreelancerTasks(date: String?, showLoader: Boolean) {
        var jobDate = date
        this.jobDate = jobDate
        if (jobDate == null) this.jobDate = DateUtils.getInstance().todaysDate

        if (jobDate == null) {
            jobDate = DateUtils.getInstance().todaysDate
            val dateData = jobDate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            jobDate = dateData[0]
        }
        this.jobDate = jobDate
        selectedDate = jobDate
        setDateHeader(jobDate)

        val mParams = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_date", selectedDate)
                .build()
        val api = RestClient.getApiInterface(this)
        val call = api.getFreelancerJobForDate(mParams.params)

        call.enqueue(object : ResponseResolver<CommonResponse<*>>(this, showLoader, true) {
            override fun onSuccess(commonResponse: CommonResponse<*>?) {
                // The response list replaces the master list rather than being added to it, so the
                // task counts of two days never mix.
                val response = commonResponse!!.toResponseModel(Data::class.java)
                allAvailableTaskList = ArrayList()
                allAvailableTaskList.addAll(response.getTasks())
                applyTaskFilter(allAvailableTaskList)
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_freelance).isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNoTask).isRefreshing = false
            }

            // A failed load clears the list, so the empty state is shown rather than the previous
            // day's tasks.
            override fun onError(error: APIError<*>?) {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_freelance).isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshNoTask).isRefreshing = false
                allAvailableTaskList = ArrayList()
                applyTaskFilter(allAvailableTaskList)
            }
        })
    }

    private fun isTickVisible(imgTickAssign: ImageView): Boolean {
        return imgTickAssign.visibility == View.VISIBLE
    }

    /**
     * Opening first collapses every section except sorting and turns their arrows, then bounces
     * the panel in; closing only slides it out and hides it at the end, so the sections stay as
     * they were.
     */
    private fun toggleFilterPanel(b: Boolean) {
        if (b) {
            findViewById<LinearLayout>(R.id.llStatusBar).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlStatusArrow).rotation = 180f
            findViewById<View>(R.id.vSorting).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSortingArrow).rotation = 180f
            findViewById<View>(R.id.vStatus).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTemplateParent).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlTemplateArrow).rotation = 180f
            findViewById<LinearLayout>(R.id.llSearchFilter).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llTemplateHeader).visibility = View.GONE
        }
        val techniques = if (b) Techniques.BounceInDown else Techniques.SlideOutUp
        YoYo.with(techniques).duration(600).withListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (b) findViewById<View>(R.id.vFreelancerFilter).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!b) findViewById<View>(R.id.vFreelancerFilter).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        }).playOn(findViewById(R.id.vFreelancerFilter))
    }

    /**
     * The parameter shadows the field, so callers decide which list is shown.
     */
    private fun applyTaskFilter(allAvailableTaskList: ArrayList<FreelancerTask>) {
        if (filters != null) {
            applySortingFilter(allAvailableTaskList)
        } else showTasks(allAvailableTaskList)
    }

    /**
     * TIME and DISTANCE sort a copy, so allAvailableTaskList keeps server order. The copy holds
     * the same task objects, so the labels and locations written while sorting end up on the
     * master list's tasks too. A list of zero or one task is shown without sorting; DEFAULT or an
     * unknown code shows the list as given with the plain empty state.
     */
    private fun applySortingFilter(taskToBeSorted: ArrayList<FreelancerTask>) {
        when (TaskSortingFilter.getTaskFilterByCode(filters!!.getLimit())) {
            TaskSortingFilter.TIME -> {
                if (taskToBeSorted.size > 1) sortByTime(ArrayList(taskToBeSorted))
                else showTasks(ArrayList(taskToBeSorted))
                updateEmptyState(true)
                return
            }

            TaskSortingFilter.DISTANCE -> {
                if (taskToBeSorted.size > 1) sortByDistance(ArrayList(taskToBeSorted))
                else showTasks(ArrayList(taskToBeSorted))
                updateEmptyState(true)
                return
            }
            else -> {
            }
        }
        updateEmptyState(false)
        showTasks(taskToBeSorted)
    }

    /**
     * Each task's position is its first pickup for pickup-only or mixed tasks, its first delivery
     * for delivery-only tasks, and null otherwise.
     */
    private fun sortByDistance(freelanceTask: ArrayList<FreelancerTask>) {
        for(task in freelanceTask){
            val latLng: LatLng? = when {
                task.isPickupOnly() -> (task.getPickups()[0] as NewTask).getLatLng()
                task.isDeliveryOnly() -> (task.getDeliveries()[0] as NewTask).getLatLng()
                task.hasPickupsAndDeliveries() -> (task.getPickups()[0] as NewTask).getLatLng()
                else -> null
            }
            task.setLocation(latLng)
        }

        // Selection by nearest remaining task: each pass scans all remaining tasks against the
        // device position, moves the closest to the result and removes it, so n tasks take n
        // passes over shrinking lists.
        val nearByTasks = ArrayList(freelanceTask)
        val tasksToBeShow = ArrayList<FreelancerTask>()
        val currentLatLng = LocationUtils.getCurrentLocation(this@FreeLancerTaskActivity)
        // the size is re-read inside the loop, so the last remaining task is still picked up
        var total = nearByTasks.size
        while (total > 1) {
            total = nearByTasks.size
            var nearestTaskLatLng: FreelancerTask? = null
            // -1 marks no candidate yet; a real distance of 0 still counts as a nearest match.
            var nearestDistance = -1
            for (i in 0 until total) {
                val taskLatLng = nearByTasks[i]
                // Distance is truncated to an Int before comparing, so tasks less than one unit
                // apart compare equal.
                val latitudeDiff = currentLatLng.distanceTo(LocationUtils.toLocation(taskLatLng.getLocation())).toInt()
                if (nearestDistance == -1) {
                    nearestDistance = latitudeDiff
                    nearestTaskLatLng = taskLatLng
                } else {
                    nearestDistance = when {
                        // With <= a tie goes to the later index, e.g. distances 5, 3, 3 pick index
                        // 2 first.
                        latitudeDiff <= nearestDistance -> {
                            /*
                             * update nearestDistance with latitudeDifference
                             * to get most nearest distance in the remaining tasks
                             **/
                            nearestTaskLatLng = taskLatLng
                            latitudeDiff
                        }
                        else -> {
                            /*
                             * otherwise we remain with
                             * previous nearestDistance
                             * */
                            nearestDistance
                        }
                    }
                }
            }
            if (nearestTaskLatLng != null) {
                tasksToBeShow.add(nearestTaskLatLng)
            }
            nearByTasks.remove(nearestTaskLatLng)
        }
        showTasks(tasksToBeShow)
    }

    /**
     * Sorts in place by the first pickup time, or the first delivery time for delivery-only tasks;
     * mixed tasks use the pickup time.
     */
    private fun sortByTime(freelancerTaskList: ArrayList<FreelancerTask>) {
        for (task in freelancerTaskList) {
            val time = when {
                task.isPickupOnly() -> (task.getPickups()[0] as NewTask).pickupTime
                task.isDeliveryOnly() -> (task.getDeliveries()[0] as NewTask).deliveryTime
                else -> (task.getPickups()[0] as NewTask).pickupTime
            }
            task.setLabel(time)
        }
        // Labels are parsed back with the app's date-time pattern in English, so month names must
        // be in English text for parsing to succeed.
        val displayFormat = SimpleDateFormat(Dependencies.getDateTimeFormat(this), Locale.ENGLISH)
        Collections.sort(freelancerTaskList, object : java.util.Comparator<FreelancerTask> {
            override fun compare(task1: FreelancerTask, task2: FreelancerTask): Int {
                // A label that fails to parse makes the pair compare as equal, and
                // Collections.sort is stable, so such tasks keep their relative order.
                try {
                    val d1 = displayFormat.parse(task1.formatLabel(this@FreeLancerTaskActivity))
                    val d2 = displayFormat.parse(task2.formatLabel(this@FreeLancerTaskActivity))
                    return d1.compareTo(d2)
                } catch (ex: ParseException) {
                    ex.printStackTrace()
                }
                return 0
            }
        })
        showTasks(freelancerTaskList)
    }

    /**
     * Switches the filter icon, face image and empty-state texts between the filter-applied and
     * plain versions. In the default language the message is built from the task term, lowercased
     * with the plural suffix; other languages use one translated string.
     */
    private fun updateEmptyState(isFilterApplied: Boolean) {
        findViewById<ImageView>(R.id.imgFilterIcon).setImageResource(if (isFilterApplied) R.drawable.filter_applied_white else R.drawable.ic_combined_shape)
        findViewById<ImageView>(R.id.imgSunFace).setBackgroundResource(if (isFilterApplied) R.drawable.ic_sad_face else R.drawable.ic_sun)
        findViewById<TextView>(R.id.tvAllClear).text = Restring.getString(this, if (isFilterApplied) R.string.no_result_found else R.string.all_clear)
        findViewById<TextView>(R.id.tvNoTaskMessage).text = if (isFilterApplied) {
            if (appManager.isDefaultLanguage(this))
                // Example shape: the no-results phrase, a space, the task term and plural suffix,
                // a space, then the filters phrase.
                Restring.getString(this, R.string.looks_like_there_are_no) + " " + appManager.getTaskTerm(this).lowercase() + Restring.getString(this, R.string.s_word).lowercase() + " " + Restring.getString(this, R.string.for_the_filters_applied)
            else
                Restring.getString(this, R.string.no_task_after_filter)
        } else {
            if (appManager.isDefaultLanguage(this))
                Restring.getString(this, R.string.looks_like_you_have_no) + " " + appManager.getTaskTerm(this).lowercase() + Restring.getString(this, R.string.s_word).lowercase() + " " + Restring.getString(this, R.string.for_this_day)
            else
                Restring.getString(this, R.string.no_task_message)
        }
    }

    /**
     * Walks the list from the end so that removeAt does not shift indices still to be visited. A
     * task is removed when the notification's first task id, as a string, equals the job id of its
     * first pickup or delivery; mixed tasks check the pickup first, then the delivery.
     */
    private fun removeTaskByNotification(appNotification: AppNotification) {
        var i = allAvailableTaskList.size - 1
        val n = 0
        while (i >= n) {
            if (allAvailableTaskList[i].isPickupOnly()) {
                val pickupTask = allAvailableTaskList[i].getPickups()[0] as NewTask
                if (pickupTask.getJobId() == appNotification.taskIds[0].toString()) {
                    allAvailableTaskList.removeAt(i)
                }
            } else if (allAvailableTaskList[i].isDeliveryOnly()) {
                val deliveryTask = allAvailableTaskList[i].getDeliveries()[0] as NewTask
                if (deliveryTask.getJobId() == appNotification.taskIds[0].toString()) {
                    allAvailableTaskList.removeAt(i)
                }
            } else {
                val pickupTask = allAvailableTaskList[i].getPickups()[0] as NewTask
                if (pickupTask.getJobId() == appNotification.taskIds[0].toString()) {
                    allAvailableTaskList.removeAt(i)
                } else {
                    val deliveryTask = allAvailableTaskList[i].getDeliveries()[0] as NewTask
                    if (deliveryTask.getJobId() == appNotification.taskIds[0].toString()) {
                        allAvailableTaskList.removeAt(i)
                    }
                }
            }
            // The view is refreshed after every index, so with an empty list nothing is redrawn.
            applyTaskFilter(allAvailableTaskList)
            i--
        }
    }

    /**
     * Always reports RESULT_OK to the caller and leaves through the app's exit transition.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        Transition.exit(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.llBack -> onBackPressed()
            // The calendar opens only with a network connection; otherwise a short toast is shown.
            R.id.llDate -> {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Utils.showToast(this, Restring.getString(this, R.string.not_connected_to_internet_text), Toast.LENGTH_SHORT)
                    return
                }
                toggleCalendar(false)
            }
            R.id.llCloseCalender -> {
                // onDateSelected stores selectedDate before clicking here, so a new pick differs
                // from jobDate, which loadFreelancerTasks updates afterwards; the grid is then
                // redrawn so isDateSelectable can move the highlight.
                if (selectedDate != null && jobDate != selectedDate) calendarAdapter?.notifyDataSetChanged()
                toggleCalendar(true)
            }
            R.id.btnNext -> showNextMonth()
            R.id.btnPrevious -> showPreviousMonth()
            R.id.llFilterIcon -> {
                toggleFilterPanel(true)
                findViewById<Button>(R.id.btnApplyFilter).visibility = View.GONE
            }
            R.id.llCloseFilters -> {
                filters = Dependencies.getFreelanceFilters(this)
                restoreSortingState()
                toggleFilterPanel(false)
            }
            // Starts a fresh Filters, hides the distance tick and toggles the time tick. Nothing
            // is stored until apply, and closing the panel discards the change by reloading the
            // saved filters.
            R.id.rlSortingTime -> {
                filters = Filters()
                AppManager.getInstance().logAnalyticsEvent("filter_sorting_time")
                findViewById<ImageView>(R.id.imgTickDistance).visibility = View.INVISIBLE
                updateSortingOption(!isTickVisible(findViewById(R.id.imgSortingTime)), findViewById(R.id.imgSortingTime), findViewById(R.id.tvSortingTime), null)
                updateClearSortingVisibility()
            }
            // Same as the time option with the roles of the two ticks swapped.
            R.id.rlSortingDistance -> {
                filters = Filters()
                AppManager.getInstance().logAnalyticsEvent("filter_sorting_distance")
                findViewById<ImageView>(R.id.imgSortingTime).visibility = View.INVISIBLE
                updateSortingOption(!isTickVisible(findViewById(R.id.imgTickDistance)), findViewById(R.id.imgTickDistance), findViewById(R.id.tvSortingDistance), null)
                updateClearSortingVisibility()
            }
            // Saves the tick state, closes the panel and re-sorts the loaded tasks without
            // fetching them again.
            R.id.btnApplyFilter -> {
                saveSortingFilter()
                toggleFilterPanel(false)
                applyTaskFilter(allAvailableTaskList)
            }
            // DEFAULT is restored before saving: restoreSortingState hides both ticks, so
            // saveSortingFilter finds no tick and leaves the limit at DEFAULT. The shown list is
            // not re-sorted here.
            R.id.rlClearSorting -> {
                findViewById<RelativeLayout>(R.id.rlClearSorting).visibility = View.GONE
                if (filters != null) {
                    filters!!.setLimit(TaskSortingFilter.DEFAULT.code)
                    restoreSortingState()
                    saveSortingFilter()
                }
                updateApplyButtonVisibility()
            }
            // Closes the calendar and loads today with the loader; passing null is what makes
            // loadFreelancerTasks use today.
            R.id.llToday -> {
                toggleCalendar(true)
                loadFreelancerTasks(null, true)
                calendarAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * True only for the cell whose day, zero-based month and year match the loaded jobDate, so the
     * highlight follows the loaded day, not the last tap.
     */
    override fun isDateSelectable(dateItem: DateItem): Boolean {
        val date = DateUtils.getInstance().parseDate(jobDate + " 00:00:00", this)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return dateItem.getDay() == calendar[Calendar.DAY_OF_MONTH] &&
                dateItem.getMonth() == calendar[Calendar.MONTH] &&
                dateItem.getYear() == calendar[Calendar.YEAR]
    }

    /**
     * The picked date is reformatted as yyyy-MM-dd with an English locale, so the value sent as
     * job_date uses ASCII digits whatever the device locale is.
     */
    override fun onDateSelected(date: String) {
        val d = DateUtils.getInstance().parseDate(date, this)
        selectedDate = DateUtils.getInstance().formatDate(d, "yyyy-MM-dd", Locale.ENGLISH)
        findViewById<LinearLayout>(R.id.llCloseCalender).performClick()
        loadFreelancerTasks(selectedDate, true)
    }

    /**
     * initViews must come before readIntentExtras, and setupCalendarListeners builds the grid; the
     * final load uses the intent's date, or today when it has none.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tkn_freelance_task)
        initViews()
        readIntentExtras()
        setHeaderTexts()
        setupClickListeners()
        setupCalendarListeners()
        loadFreelancerTasks(selectedDate, true)
    }

    /**
     * Runs on the UI thread so it may be called from any thread. Flag 25 reloads the day with the
     * loader; other notifications with task ids remove the matching task locally, and those
     * without reload silently.
     */
    fun onNotificationReceived(appNotification: AppNotification) {
        runOnUiThread {
            if(appNotification.getFlag() == 25){
                loadFreelancerTasks(selectedDate, true)
            }else{
                if(appNotification.taskIds != null && appNotification.taskIds.isNotEmpty()) removeTaskByNotification(appNotification) else loadFreelancerTasks(selectedDate, false)
            }
        }

    }

    /**
     * Both paths remove the job from the list only when the server accepts the call.
     */
    override fun onJobStatusChanged(isAccept: Boolean, task: NewTask?, position: Int) {
        if (isAccept) {
            acceptJob(task, position)
        } else {
            declineJob(task, position)
        }
    }
    override fun onTasksLoaded(dateTasks: DateTasks) {}

    /**
     * Fills the title with the capitalized task term, the today button with the day of month in
     * the app's locale, and the filter label with the uppercased task term.
     */
    private fun setHeaderTexts() {
        findViewById<TextView>(R.id.tvFreeLancerHeader).text = "${Restring.getString(this, R.string.available)} ${Utils.capitalizeFirstLetters(appManager.getTaskTerm(this))}"
        findViewById<TextView>(R.id.tvTodayDate).text = DateUtils.getInstance().getCurrentDate("dd", Dependencies.getLocale(this))
        findViewById<TextView>(R.id.tvFilterTaskBy).text = "${Restring.getString(this, R.string.filter_text)} ${appManager.getTaskTerm(this).uppercase()} ${Restring.getString(this, R.string.by_text)}"
    }
}
