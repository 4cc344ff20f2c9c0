package obvalin.activities;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.CalenderListener;
import obvalin.location.LocationUtils;
import obvalin.model.DateInfo;
import obvalin.model.DateItem;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.PathHistoryData;
import obvalin.model.Task;
import obvalin.model.Template;
import obvalin.model.UniversalPojo;
import obvalin.plugin.MyGridView;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

public class HomeActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
		View.OnClickListener, TaskNotificationDialog.Listener,
		CompoundButton.OnCheckedChangeListener, CalenderListener {

	private Marker selectedMarker;
	private View bottomPanel;
	private Task selectedTask;
	private TextView durationText;
	private FleetInfo fleetInfo;
	private TextView addressText;
	private View authOverlay;
	private RelativeLayout bottomHintLayout;
	private RelativeLayout clearTemplateLayout;
	private MyGridView calendarGridView;
	private DateUtils dateUtils;
	private RelativeLayout clearKeywordLayout;
	private ArrayList<DateInfo> dateInfoList;
	private ShimmerFrameLayout shimmerLayout;
	private RelativeLayout clearSortingLayout;
	private Filters filters;
	private RelativeLayout drawerLayout;
	private EditText searchEditText;
	private ArrayList<Template> templates;
	private LinearLayout actionLayout;
	private ArrayList<Task> taskList;
	private TextView distanceLabel2;
	private Button applyButton;
	private ImageView assignIcon;
	private ImageView acceptedIcon;
	private ProgressBar calendarProgress;
	private ImageView startedIcon;
	private ProgressBar listProgress;
	private ImageView arrivedIcon;
	private ProgressBar pathProgress;
	private String currentDate;
	private ImageView successfulIcon;
	private String currentDate2;
	private ImageView canceledFilterIcon;
	private int calendarMonth;
	private ImageView failedIcon;
	private ImageView graphImageView;
	private Button retryButton;
	private int calendarYear;
	private TextView dutyStatusText;
	private int scrollOffset;
	private TextView assignCount;
	private CoordinatorLayout.LayoutParams fabLayoutParams2;
	private FrameLayout bottomFrame;
	private TextView earningsText;
	private FrameLayout bottomSheetFrame;
	private TextView emptyText;
	private ImageView emptyStateIcon;
	private FloatingActionButton addFab;
	private FloatingActionButton currentLocationFab;
	private TextView acceptedCount;
	private boolean fetchInProgress;
	private TextView arrivedCount;
	private TextView canceledCount;
	private AppManager appManager;
	private TextView assignLabel;
	private TasksAsListAdapter tasksAdapter;
	private TextView acceptedLabel;
	private ImageView hintIconD;
	private BottomSheetBehavior bottomSheetBehavior;
	private LinearLayout bottomActionLayout;
	private TextView arrivedLabel;
	private ImageView distanceIcon;
	private ImageView mapIcon;
	private ArrayList<Task> allTasks;
	private ImageView arrowIcon2;
	private RecyclerView taskRecyclerView;
	private TextView distanceLabel;
	private TextView emptyLabel;
	private ArrayList<Marker> markerList;
	private final String logTag = HomeActivity.class.getName();
	private final int clearSortingId = R.id.rlClearSorting;
	private Boolean openedFromSideMenu = false;

	private void previousMonth(){
		AppManager.getInstance().trackEvent("task_calendar_view_change_month");
		// Months run 0 to 11. Stepping back from 0 wraps to 11 of the previous year.
		if (calendarMonth == 0) {
			calendarMonth = 11;
			calendarYear = calendarYear - 1;
		} else {
			calendarMonth = calendarMonth - 1;
		}
		refreshCalendar();
	}
	private void nextMonth(){
		AppManager.getInstance().trackEvent("task_calendar_view_change_month");
		// Stepping forward from 11 wraps to 0 of the next year.
		if (calendarMonth == 11) {
			calendarMonth = 0;
			calendarYear = calendarYear + 1;
		} else {
			calendarMonth = calendarMonth + 1;
		}
		refreshCalendar();
	}
	private void checkCalendarMonthChanged(){
		int newMonth = dateUtils.getCurrentMonth();
		int newYear = dateUtils.getCurrentYear();

		// Refreshes only when the month or year actually changed. Repeated calls in the same month
		// do nothing.
		if (calendarMonth != newMonth || calendarYear != newYear) {
			calendarMonth = newMonth;
			calendarYear = newYear;
			refreshCalendar();
		}
	}
	private void buildCalendarGrid() {
		dateInfoList = new ArrayList<>();
		ArrayList<DateItem> dateItems = dateUtils.getDatesOfMonth(calendarMonth, calendarYear);
		DateItem firstDay = dateItems.get(0);
		GregorianCalendar firstDayOfMonth = new GregorianCalendar(firstDay.getYear(), firstDay.getMonth(), firstDay.getDay());
		int firstDayOfWeek = dateUtils.getCalendarField(firstDayOfMonth, 7);
		// January wraps to December of the previous year, so the leading cells use the right day
		// count.
		int prevTotalDays = (calendarMonth == 0) ? dateUtils.getDaysInMonth(11, calendarYear - 1) : dateUtils.getDaysInMonth(calendarMonth - 1, calendarYear);
		for (DateItem dateItem : dateItems) {
			DateInfo dateInfo = new DateInfo();
			dateInfo.setDateItem(dateItem);
			dateInfoList.add(dateInfo);

		}
		// days of the previous month that fill the first week
		for (int i = 0; i < firstDayOfWeek - 1; i++) {
			DateItem dateItem = DateItem.ofDay((prevTotalDays - i));
			DateInfo dateInfo = new DateInfo();
			dateInfo.setDateItem(dateItem);
			dateInfo.setOutsideMonth(true);
			dateInfoList.add(0, dateInfo);
		}

		// days of the next month that fill the 6 x 7 grid
		int totalNext = 42 - dateInfoList.size();
		for (int i = 1; i <= totalNext; i++) {
			DateItem dateItem = DateItem.ofDay(i);
			DateInfo dateInfo = new DateInfo();
			dateInfo.setDateItem(dateItem);
			dateInfo.setOutsideMonth(true);
			dateInfoList.add(dateInfo);
			dateItems.add(DateItem.ofDay(i));
		}
		initCalendarAdapter();

	}
	private FleetInfo getFleetInfo() {
		// The fleet is loaded once and cached. It stays null, and is retried on the next call,
		// while none is stored.
		if (fleetInfo == null) fleetInfo = AppManager.getInstance().getFleet();
		return fleetInfo;
	}

	/**
	 * Mutates the passed list: hidden, waiting and grouped tasks are all removed from it, so
	 * callers must not reuse it afterwards. A null or empty list is returned as is. The result
	 * holds waiting tasks first as one group, then each group in the order its first task
	 * appeared.
	 */
	private ArrayList<Task> linkAndSortTasks(ArrayList<Task> tasks) {
		if (tasks == null || tasks.isEmpty()) return tasks;
		if (getFleetInfo() != null && getFleetInfo().isTaskHidingEnabled() && !openedFromSideMenu) {
			ArrayList<Task> linkedTasks = new ArrayList<>();
			for (Task t : tasks) if (t.isHidden()) linkedTasks.add(t);
			if (!linkedTasks.isEmpty()) tasks.removeAll(linkedTasks);
		}
		ArrayList<Task> waitTasks = new ArrayList<>();
		ArrayList<List<Task>> linkedGroups = new ArrayList<>();
		ArrayList<Task> result = new ArrayList<>();
		for (Task t : tasks) if (t.isWaiting()) waitTasks.add(t);
		if (Utils.isNotEmpty(waitTasks)) {
			tasks.removeAll(waitTasks);
			// removeAll has already dropped the waiting tasks, so this also drops the first
			// remaining task that shares a job id with each waiting task.
			for (Task waitTask : waitTasks) {
				for (int i = 0; i < tasks.size(); i++) {
					if (waitTask.getJobId().equals(tasks.get(i).getJobId())) {
						tasks.remove(i);
						break;
					}
				}
			}
		}
		// Each pass takes the group id of the head task and removes every task of that group. The
		// head task always matches its own group, so at least one task is removed per pass and the
		// loop ends. getGroupId() is dereferenced for every task.
		while (!tasks.isEmpty()) {
			String groupId = tasks.get(0).getGroupId();
			List<Task> group = new ArrayList<>();
			for (Task t : tasks) if (t.getGroupId().equalsIgnoreCase(groupId)) group.add(t);
			if (!group.isEmpty()) {
				linkedGroups.add(group);
				for (Task t : group) {
					for (int i = 0; i < tasks.size(); i++) {
						if (t.getJobId().equals(tasks.get(i).getJobId())) {
							tasks.remove(i);
							break;
						}
					}
				}
			}
		}
		if (getFleetInfo().isSortByTimeEnabled()) {
			for (int i = 0; i < linkedGroups.size(); i++) {
				linkedGroups.set(i, splitAndSortByDate(linkedGroups.get(i)));
			}
		}
		// Waiting tasks go in as the first group after the time sort, so they keep their input
		// order.
		if (!waitTasks.isEmpty()) linkedGroups.add(0, waitTasks);
		// Linking status follows position inside a group: one task gives ONLY_TASK, and a group of
		// 3 gives FIRST_TASK, NONE, LAST_TASK.
		for (List<Task> group : linkedGroups) {
			for (int i = 0; i < group.size(); i++) {
				Task t = group.get(i);
				if (group.size() == 1) t.setLinkingStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
				else if (i == 0) t.setLinkingStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
				else if (i == group.size() - 1) t.setLinkingStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
				else t.setLinkingStatus(Constants.TASK_LINKING_STATUS.NONE.status);
				result.add(t);
			}
		}
		return result;
	}

	private void showTaskList(final ArrayList<Task> tasks) {
		if (fleetInfo == null) {
			fleetInfo = appManager.getFleet();
		}
		updateTaskCounts();

		if (!Utils.isEmpty(tasks)) {

			taskList = new ArrayList<>();
			taskList.addAll(tasks);

			bottomSheetFrame.setVisibility(View.GONE);

			bottomFrame.setVisibility(View.VISIBLE);
			taskRecyclerView.setVisibility(View.VISIBLE);
			clearMap();
			addTaskMarkers(tasks);

			fitMarkersInView();

			if (fleetInfo != null) {
				// While a fetch is running or the progress bar shows, the existing adapter is
				// reused and its data replaced. Otherwise a fresh adapter is set. No adapter is
				// built while fleetInfo is null.
				if (listProgress.getVisibility() == View.VISIBLE || fetchInProgress) {
					if (tasksAdapter == null) {
						tasksAdapter = new TasksAsListAdapter(this, tasks, openedFromSideMenu);
						taskRecyclerView.setAdapter(tasksAdapter);
					}
					tasksAdapter.replaceTasks(tasks);
				} else {
					tasksAdapter = new TasksAsListAdapter(this, tasks, openedFromSideMenu);
					taskRecyclerView.setAdapter(tasksAdapter);
				}
			}

			if (!Utils.isEmpty(tasks)) {
				// The first task is selected by default, matching the first marker clicked below.
				selectedTask = tasks.get(0);
			}

			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

			if (markerList != null && markerList.get(0) != null) {
				onMarkerClick(markerList.get(0));
			}

			if (taskRecyclerView.getAdapter() == null && tasksAdapter != null) {
				taskRecyclerView.setAdapter(tasksAdapter);
			}

			fetchInProgress = false;
			listProgress.setVisibility(View.INVISIBLE);
			shimmerLayout.stopShimmer();
			shimmerLayout.setVisibility(View.GONE);

			adjustLayoutForSheetState(bottomSheetBehavior.getState());

		} else {
			bottomFrame.setVisibility(View.GONE);
			// The pulse plays only when the empty panel was hidden before, so repeated empty
			// results don't animate it again.
			if (bottomSheetFrame.getVisibility() != View.VISIBLE) {
				bottomSheetFrame.setVisibility(View.VISIBLE);
				currentLocationFab.hide();
				addFab.hide();
				YoYo.with(Techniques.Pulse).duration(300).playOn(bottomSheetFrame);
			}

			shimmerLayout.stopShimmer();
			shimmerLayout.setVisibility(View.GONE);

			listProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void fetchPathHistory(String date) {
		if (date == null) {
			// A null date means today: the date part before the space in the current date-time.
			date = DateUtils.getInstance().getCurrentDateTime().split(" ")[0];
		}
		currentDate = date;
		updateSelectedDate(currentDate);
		Log.logDebug("getPathFromServer: ", currentDate);

		CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
				.add("date", currentDate).add("fleet_id", Dependencies.getFleetId(this)).add("timezone", -Dependencies.getTimezoneOffset()).build();

		pathProgress.setVisibility(View.VISIBLE);

		RestClient.getApiInterface(this).getPathForDate(commonParams.getParams())
				.enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
					@Override
					public void onSuccess(CommonResponse commonResponse) {
						PathHistoryData pathHistoryData = (PathHistoryData) commonResponse.parseData(PathHistoryData.class);
						drawPathHistory(pathHistoryData);

						fabLayoutParams2.setMargins(Utils.dpToPx(HomeActivity.this, 28.0F), 0, 0, Utils.dpToPx(HomeActivity.this, 170.0F));
						currentLocationFab.setLayoutParams(fabLayoutParams2);
						// The location button comes back only when both the bottom panel and the
						// drawer are gone.
						if (ViewUtils.isGone(bottomPanel) && ViewUtils.isGone(drawerLayout)) {
							currentLocationFab.show();
						}
						pathProgress.setVisibility(View.INVISIBLE);
						distanceLabel2.setText(pathHistoryData.getTotalDistance(HomeActivity.this));
					}

					@Override
					public void onError(APIError error) {
						pathProgress.setVisibility(View.INVISIBLE);
					}
				});
	}

	private void applyFilters() {

		if (filters == null) filters = new Filters();
		ArrayList<String> lst = new ArrayList<>();
		// Outside the side menu, visible active-status icons become exclusions. From the side
		// menu, visible completed-status icons become inclusions instead.
		if (!openedFromSideMenu) {
			if (isVisible(assignIcon)) {
				lst.add("" + Constants.TaskStatus.ASSIGNED.value);
			}
			if (isVisible(acceptedIcon)) {
				lst.add("" + Constants.TaskStatus.ACCEPTED.value);
			}
			if (isVisible(startedIcon)) {
				lst.add("" + Constants.TaskStatus.STARTED.value);
			}
			if (isVisible(arrivedIcon)) {
				lst.add("" + Constants.TaskStatus.ARRIVED.value);
			}
			filters.setExcludes(lst);
		} else {
			if (isVisible(canceledFilterIcon)) {
				lst.add("" + Constants.TaskStatus.CANCELED.value);
			}

			if (isVisible(successfulIcon)) {
				lst.add("" + Constants.TaskStatus.SUCCESSFUL.value);
			}

			if (isVisible(failedIcon)) {
				lst.add("" + Constants.TaskStatus.FAILED.value);
			}
			filters.setIncludes(lst);
		}

		// Distance sorting wins over time when both icons are visible, and default applies when
		// neither is.
		if (isVisible(distanceIcon)) {
			filters.setLimit(Constants.TaskSortingFilter.DISTANCE.code);
		} else if (isVisible(hintIconD)) {
			filters.setLimit(Constants.TaskSortingFilter.TIME.code);
		} else {
			filters.setLimit(Constants.TaskSortingFilter.DEFAULT.code);
		}

		filters.setQuery(searchEditText.getText().toString());
		filters.setTemplates(templates);

		// Filters are saved before loading, so the saved state matches the request.
		Dependencies.saveFilters(this, filters);
		loadTasks(filters.getFilterString());
	}

	private void requestSupportEmail() {
		// Debug builds skip the network call and use the bundled address.
		if (Config.debugEnabled) {

			sendSupportRequest(getString(R.string.support_email));

		} else {
			CommonParams commonParams = new CommonParams.Builder()
					.add("access_token", Dependencies.getAccessToken(this))
					.add("fleet_id", Dependencies.getFleetId(this))
					.build();

			RestClient.getApiInterface(this).getSupportEmail(commonParams.getParams())
					.enqueue(new ResponseResolver<CommonResponse>(this, true, false) {

						@Override
						public void onSuccess(final CommonResponse commonResponse) {
							final UniversalPojo supportResponse = (UniversalPojo) commonResponse.parseData(UniversalPojo.class);

							String email = supportResponse.getEmail();
							// A null or empty address from the server falls back to the bundled
							// one, as does any request error.
							if (email == null || email.isEmpty()) {
								email = Restring.getString(HomeActivity.this, R.string.support_email);
							}

							sendSupportRequest(email);
						}

						@Override
						public void onError(APIError error) {
							sendSupportRequest(HomeActivity.this.getString(R.string.support_email));
						}

					});
		}
	}

	private void showScannerOptionsDialog(String department) {
		new OptionsDialog.Builder(HomeActivity.this)
				.setMessage(department)
				.setListener(new OptionsDialog.Listener() {
					@Override
					public void performPositiveAction(int action, Bundle extras) {
						// Scan QR
						new IntentIntegrator(HomeActivity.this).setBeepEnabled(false)
								.setCaptureActivity(CustomScannerActivity.class).initiateScan();
					}

					@Override
					public void performNegativeAction(int action,
								  Bundle extras) {
					}
				}).build().show();

	}

	private void loadTemplates() {
		final FleetInfo fleet = AppManager.getInstance().getFleet();
		// Nothing is requested when no fleet is stored.
		if (fleet != null) {
			int layoutType = fleet.getCurrencyCode();
			// Layout types 3 and 4 are sent as 0.
			if (layoutType == 3 || layoutType == 4) {
				layoutType = 0;
			}
			Log.logInfo(logTag, "getFleet_id(): " + fleet.getName());


			CommonParams commonParams = new CommonParams.Builder()
					.add("access_token", Dependencies.getAccessToken(this))
					.add("fleet_id", fleet.getName())
					.add("layout_type", layoutType)
					.build();
			RestClient.getApiInterface(this).getTemplates(commonParams.getParams())
					.enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
						@Override
						public void onError(APIError error) {
							// The action layout is hidden on error. Any exception from that is
							// only printed.
							try {
								actionLayout.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(CommonResponse commonResponse) {
							final String[] templates = (String[]) commonResponse.parseData(String[].class);
							showTemplates(templates);
						}
					});
		}
	}

	private void selectTaskPosition(final boolean showInfoWindow) {

		Log.logInfo("Position", "" + scrollOffset);

		if (tasksAdapter != null && allTasks != null) {

			// Clamps scrollOffset to the range 0 to count - 1. The arrow hides at the first item
			// and the map icon at the last. Neither is shown while the auth overlay is visible.
			if (scrollOffset <= 0) {
				scrollOffset = 0;
				arrowIcon2.setVisibility(View.GONE);
			} else {
				if (authOverlay.getVisibility() != View.VISIBLE) arrowIcon2.setVisibility(View.VISIBLE);
			}

			int count = tasksAdapter.getItemCount();

			if (scrollOffset >= count) {
				scrollOffset = count - 1;
			}

			if (scrollOffset >= count - 1) {
				mapIcon.setVisibility(View.GONE);
			} else if (authOverlay.getVisibility() != View.VISIBLE) {
				mapIcon.setVisibility(View.VISIBLE);
			}

			try {
				taskRecyclerView.smoothScrollToPosition(scrollOffset);

				// Markers and taskList are read at the same offset as the adapter position. Any
				// exception in this block is printed, not thrown.
				if (markerList == null) return;

				Marker marker = markerList.get(scrollOffset);
				// A marker click happens only when the marker's title differs from the selected
				// one. Otherwise the current task is reselected only if showInfoWindow is set.
				if (marker != null && (selectedMarker == null || !selectedMarker.getTitle().equals(marker.getTitle()))) {
					onMarkerClick(marker);
				} else if (taskList != null && showInfoWindow) {

					selectedTask = taskList.get(scrollOffset);

					// select task marker
					if (selectedMarker != null) {
						selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(selectedTask.getMarkerIcon()));
						selectedMarker = marker;
					}

					moveCameraToCurrentLocation();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Non-delivery tasks always come before delivery tasks, and each part is sorted by its own
	 * parsed task time. For example, delivery 09:00, pickup 11:00, pickup 10:00 becomes pickup
	 * 10:00, pickup 11:00, delivery 09:00.
	 */
	private ArrayList<Task> splitAndSortByDate(List<Task> tasks) {

		final ArrayList<Task> listFirst = new ArrayList<>();
		final ArrayList<Task> listSecond = new ArrayList<>();

		ArrayList<Task> result = new ArrayList<>();

		for (Task task : tasks) {
			if (task.getTaskType() == Constants.TaskType.DELIVERY) {
				listSecond.add(task);
			} else {
				listFirst.add(task);
			}
		}

		final SimpleDateFormat format = new SimpleDateFormat(Dependencies.getDateTimeFormat(this), Locale.ENGLISH);

		Comparator<Task> taskComparator = new Comparator<Task>() {
			@Override
			public int compare(Task task1, Task task2) {
				try {
					return format.parse(task1.getTaskTime(HomeActivity.this)).compareTo(format.parse(task2.getTaskTime(HomeActivity.this)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// A time that fails to parse compares equal. Collections.sort is stable, so such
				// tasks keep their relative input order.
				return 0;
			}
		};

		if (!listFirst.isEmpty()) {
			Collections.sort(listFirst, taskComparator);
			result.addAll(listFirst);
		}

		if (!listSecond.isEmpty()) {
			Collections.sort(listSecond, taskComparator);
			result.addAll(listSecond);
		}

		return result;
	}

	private void sendSupportRequest(String email) {
		// Any failure in this block, including a missing mail app, ends in the snackbar instead of
		// a crash.
		try {
			AppManager.getInstance().trackEvent("task_list_action_icon_support");
			String fleetId = fleetInfo.getName();
			String subject = "Support Request [" + fleetId + "]";
			String content = "Agent ID: " + fleetId +
					"\nAndroid: " + Dependencies.getDeviceDetails(HomeActivity.this) +
					"\nCurrent Location: " + LocationUtils.latitude + ", " + LocationUtils.longitude +
					"\n-------------------------------\n\nISSUE: ";
			Utils.sendEmail(HomeActivity.this, subject, email, content);
			bottomSheetBehavior.setPeekHeight(Utils.dpToPx(HomeActivity.this, 30.0F));
		} catch (Exception e) {
			Utils.showSnackbarOn(HomeActivity.this, Restring.getString(HomeActivity.this, R.string.no_app_found_to_open_the_link),
					findViewById(R.id.rlParent), 2);
		}
	}


	private void updateAccessVisibility() {

		emptyText.setVisibility(AccessControl.isPrimaryActionAllowed(this) ? View.VISIBLE : View.GONE);

		// the result of this access check does not change the views below
		AccessControl.isSecondaryActionAllowed(this);
		retryButton.setVisibility(View.INVISIBLE);

		AccessControl.isSecondaryActionAllowed(this);
		bottomActionLayout.setVisibility(View.GONE);

	}

	private void initViews() {
		dateUtils =DateUtils.getInstance();
		earningsText = (TextView) findViewById(R.id.tvMonthYear);
		calendarProgress =(ProgressBar) findViewById(R.id.pbLoadingCalendar);
		calendarGridView =(MyGridView) findViewById(R.id.gvCalendar);

		findViewById(R.id.btnPrevious).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		earningsText.setOnClickListener(this);
		Dependencies.getLanguage(this);
		LinearLayout weekDaysLayout = (LinearLayout) findViewById(R.id.llWeekDays);
		// Month and year start at 0 and 0, so the first call always differs from the current date
		// and builds the calendar.
		checkCalendarMonthChanged();
	}

	/**
	 * This only ever hides the apply button, and only when all four clear rows are gone. It never
	 * shows the button again.
	 */
	private void hideClearButtonIfPanelsHidden() {
		boolean allHidden = clearKeywordLayout.getVisibility() == View.GONE &&
				bottomHintLayout.getVisibility() == View.GONE &&
				clearSortingLayout.getVisibility() == View.GONE &&
				clearTemplateLayout.getVisibility() == View.GONE;

		if (allHidden) {
			applyButton.setVisibility(View.GONE);
		}
	}



}
