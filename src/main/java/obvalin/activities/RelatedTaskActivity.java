/*
 * Shows the tasks linked to one job as map markers and route lines, with a scrollable list in a
 * bottom sheet. onCreate reads the job id from the intent and takes the locally held related
 * tasks, or fetches them with loadRelatedTasks; either path ends in setTasks, which may sort the
 * tasks, tags each one's linking status and hands the list to showTasks to draw the map. The map
 * arrives later through onMapReady, so every drawing step checks googleMap for null and onMapReady
 * draws again. The shared state is tasks, the index-aligned markers list, position, and the
 * selectedTask/selectedMarker pair, kept in step by showTaskAt and onMarkerClick.
 */
package obvalin.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.appdata.Restring;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.location.LocationUtils;
import obvalin.model.Task;
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import obvalin.metering.utils.MapUtils;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Shows the tasks related to a job on a map and in a bottom sheet list.
 */
public final class RelatedTaskActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, View.OnClickListener, TaskNotificationDialog.Listener {
    /**
     * Resource ids compared with the clicked view's id in onClick; the arrow, slide and back ids
     * also locate their views in onCreate.
     */
    private final int nextTaskButtonId = R.id.imgNextTask;
    private final int previousTaskButtonId = R.id.imgPreviousTask;
    private final int slideViewId = R.id.rlSlide;
    private final int backButtonId = R.id.llBack;
    /**
     * Index into tasks, the adapter and markers for the shown task; showTaskAt clamps it to the
     * valid range and a collapsed sheet resets it to 0.
     */
    private int position;
    /**
     * Task whose marker shows the selected icon and the target of the navigation button; clearMap
     * resets it to null.
     */
    private Task selectedTask;
    private FloatingActionButton navigationFab;
    private TextView taskIdText;
    /**
     * Built by addMarkers with exactly one entry per task, null for a task without coordinates, so
     * markers.get(i) belongs to tasks.get(i).
     */
    private ArrayList<Marker> markers;
    private ImageView nextButton,previousButton;
    private ImageView backIcon;
    private LinearLayout backLayout;
    private GoogleMap googleMap;
    private BottomSheetBehavior bottomSheet;
    /**
     * Replaced wholesale by setTasks and edited in place by mergeUpdatedTasks.
     */
    private ArrayList<Task> tasks;
    private TasksAsListAdapter adapter;
    private RecyclerView recyclerView;
    private Marker selectedMarker;
    private FrameLayout bottomSheetFrame;
    /**
     * Encoded route strings; drawPolylines draws nothing while this is null or empty.
     */
    private ArrayList<String> routePolylines;
    private AppManager appManager;
    /**
     * Task found from the intent's job_id; its label and job number are the keys of the
     * related-task request.
     */
    private Task jobTask;

    /**
     * Dragging and expanded enlarge the list to 554dp and hide the navigation button and arrows.
     * Collapsed shrinks it to 70dp, returns to the first task and restores them. Settling only
     * hides the button, and hidden changes nothing.
     */
    private void applySheetState(final int newState) {
        ViewGroup.LayoutParams params;
        params = recyclerView.getLayoutParams();
        switch (newState) {
            case BottomSheetBehavior.STATE_SETTLING:
                navigationFab.hide();
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
            case BottomSheetBehavior.STATE_EXPANDED:
                // Dragging shares the expanded branch, so the list grows as soon as a drag starts
                // in either direction.
                params.height = Utils.dpToPx(this, 554);
                recyclerView.setLayoutParams(params);
                navigationFab.hide();

                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                break;
            case BottomSheetBehavior.STATE_HIDDEN:
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                params.height = Utils.dpToPx(this, 70);
                recyclerView.setLayoutParams(params);
                // A collapse always goes back to the first task; showTaskAt(false) moves the
                // selection to that task's marker without the start-camera move.
                position = 0;
                showTaskAt(false);
                navigationFab.show();

                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for coarse and fine location with request code 1; onMapReady turns on the my-location
     * layer only when this returns true.
     */
    private boolean requestLocationPermission() {
        final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        final String rationale = Restring.getString(this, R.string.please_grant_permission_location_text);
        return AppManager.getInstance().askPermissions(this, permissions, rationale, 1);
    }

    /**
     * GoogleMap.clear removes every marker and polyline, so the selection fields are reset too;
     * otherwise onMarkerClick would reset the icon of a marker no longer on the map.
     */
    private void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
        }
        selectedTask = null;
        selectedMarker = null;
    }

    /**
     * Yields null instead of throwing, which compareTaskDates reads as an unparsable date.
     */
    private Date parseTaskDate(final SimpleDateFormat dateFormat, final Task task) {
        try {
            return dateFormat.parse(task.getTaskDateTime(this));
        } catch (final ParseException e) {
            return null;
        }
    }

    /**
     * Unparsable dates sort last. If lhs fails and rhs parses, the result is 1 and lhs goes later;
     * the reverse gives -1. If both fail, the result is 0, and because Collections.sort is stable
     * they keep their input order.
     */
    private int compareTaskDates(final SimpleDateFormat dateFormat, final Task lhs, final Task rhs) {
        final Date dateLhs = parseTaskDate(dateFormat, lhs);
        final Date dateRhs = parseTaskDate(dateFormat, rhs);
        if (dateLhs == null || dateRhs == null) {
            return dateLhs == null ? (dateRhs == null ? 0 : 1) : -1;
        }
        return dateLhs.compareTo(dateRhs);
    }

    /**
     * Non-delivery tasks come first, then delivery tasks, and each group is ordered by parsed
     * date-time. A task whose date fails to parse is placed after the tasks with valid dates.
     */
    private ArrayList<Task> sortTasks(final List<Task> tasks) {
        // Holds every task that is not a delivery; these are sorted and placed before all delivery
        // tasks.
        final ArrayList<Task> ascendingTasks = new ArrayList<>();
        final ArrayList<Task> deliveryTasks = new ArrayList<>();
        final ArrayList<Task> sortedTasks = new ArrayList<>();

        for (final Task task : tasks) {
            if (task.getTaskType() == Constants.TaskType.DELIVERY) {
                deliveryTasks.add(task);
            } else {
                ascendingTasks.add(task);
            }
        }
        // One formatter serves both comparators; the pattern comes from Dependencies and English
        // locale keeps text month or day names parseable on any device language.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(Dependencies.getDateTimeFormat(this), Locale.ENGLISH);

        if (!ascendingTasks.isEmpty()) {
            Collections.sort(ascendingTasks, new Comparator<Task>() {
                @Override
                public int compare(final Task lhs, final Task rhs) {
                    // First tries to parse both dates directly; if either throws, compareTaskDates
                    // parses again and sends the failed one to the end.
                    int result = 0;
                    try {
                        final Date dateLhs = dateFormat.parse(lhs.getTaskDateTime(RelatedTaskActivity.this));
                        final Date dateRhs = dateFormat.parse(rhs.getTaskDateTime(RelatedTaskActivity.this));
                        result = dateLhs.compareTo(dateRhs);
                    } catch (final ParseException e) {
                        e.printStackTrace();
                        result = compareTaskDates(dateFormat, lhs, rhs);
                    }
                    return result;
                }
            });
            // Appended before the delivery group, so with both present the result is all
            // non-deliveries by date, then all deliveries by date.
            sortedTasks.addAll(ascendingTasks);
        }
        if (!deliveryTasks.isEmpty()) {
            Collections.sort(deliveryTasks, new Comparator<Task>() {
                @Override
                public int compare(final Task lhs, final Task rhs) {
                    int result = 0;
                    try {
                        final Date dateLhs = dateFormat.parse(lhs.getTaskDateTime(RelatedTaskActivity.this));
                        final Date dateRhs = dateFormat.parse(rhs.getTaskDateTime(RelatedTaskActivity.this));
                        result = dateLhs.compareTo(dateRhs);
                    } catch (final ParseException e) {
                        e.printStackTrace();
                        result = compareTaskDates(dateFormat, lhs, rhs);
                    }
                    return result;
                }
            });
            sortedTasks.addAll(deliveryTasks);
        }
        return sortedTasks;
    }

    /**
     * Posts the access token, the job's label as pickup_delivery_relationship and its job number
     * as job_id. A parsed Task array goes to setTasks; a parse failure shows a snackbar and, like
     * an API error, calls initContent(null).
     */
    private void loadRelatedTasks() {
        final CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("pickup_delivery_relationship", jobTask.getLabel())
                .add("job_id", jobTask.getJobNumber());
        final CommonParams commonParams = builder.build();
        RestClient.getApiInterface(RelatedTaskActivity.this).getRelatedTask(commonParams.getParams())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void onSuccess(final CommonResponse commonResponse) {
                        try {
                            // Arrays.asList gives a fixed-size list, but setTasks copies it into a
                            // new ArrayList, so the later removeAll and addAll in moveTasksToEnd
                            // act on that copy.
                            final Task[] tasks = (Task[]) commonResponse.parseData(Task[].class);
                            setTasks(Arrays.asList(tasks));
                        } catch (final Exception e) {
                            e.printStackTrace();
                            initContent(null);
                            Utils.showSnackbarOn(RelatedTaskActivity.this, Restring.getString(RelatedTaskActivity.this, R.string.failed_to_parse_response),
                                    getWindow().getDecorView().findViewById(android.R.id.content), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(final APIError error) {
                        initContent(null);
                    }
                }
        );
    }


    /**
     * Animates to the device location held in LocationUtils, not to a task, at zoom 13 and a
     * 41.25-degree tilt, the same view onMapReady opens with.
     */
    private void moveCameraToStart() {
        if (googleMap != null) {
            final LatLng target = new LatLng(LocationUtils.latitude, LocationUtils.longitude);
            final CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(target).zoom(13).tilt(41.25f)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Each marker's title is its task's job number; onMarkerClick uses that title to find the
     * task, so with duplicate job numbers the first matching task wins.
     */
    private void addMarkers() {
        if (googleMap != null && tasks != null) {
            MarkerOptions markerOptions;
            markers = new ArrayList<>();
            for (final Task task : tasks) {
                if (task.getLatLng() != null) {
                    markerOptions = new MarkerOptions();
                    markerOptions.position(task.getLatLng());
                    markerOptions.title(task.getJobNumber());
                    markerOptions.snippet(task.getTitle());
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(task.getMarkerResourceId()));
                    final Marker marker = googleMap.addMarker(markerOptions);
                    markers.add(marker);
                } else {
                    // keeps markers aligned with task positions
                    markers.add(null);
                }
            }
        }
    }

    /**
     * Each non-null string is decoded by MapUtils.decodePolyline and drawn as an 8px geodesic line
     * in the accent color; a string that decodes to null or no points adds nothing.
     */
    private void drawPolylines() {
        if (googleMap == null) {
            return;
        }
        if (routePolylines != null && !routePolylines.isEmpty()) {
            for (final String polyline : routePolylines) {
                if (polyline == null) {
                    continue;
                }
                final List<LatLng> path = MapUtils.decodePolyline(polyline);
                if (path != null && path.size() > 0) {
                    final PolylineOptions rectOptions = new PolylineOptions()
                            .width(8)
                            .color(ContextCompat.getColor(this, R.color.accent))
                            .geodesic(true);
                    for (int index = 0; index < path.size(); index++) {
                        rectOptions.add(path.get(index));
                    }
                    googleMap.addPolyline(rectOptions);
                }
            }
        }
    }

    /**
     * A null list finishes the activity. Otherwise the map is wiped, which also drops the
     * selection, redrawn, and the first task is selected through onMarkerClick. Before the map is
     * ready the map steps do nothing, and onMapReady draws later.
     */
    private void showTasks(final ArrayList<Task> tasks) {
        if (tasks == null) {
            finish();
        } else {
            bottomSheetFrame.setVisibility(View.VISIBLE);
            clearMap();
            addMarkers();
            drawPolylines();
            // The first entry is null when the first task has no coordinates, and then nothing is
            // selected.
            if (this.markers != null && !this.markers.isEmpty() && this.markers.get(0) != null) {
                onMarkerClick(this.markers.get(0));
            }
        }
    }

    /**
     * Clamps position, shows or hides each arrow, scrolls the list there and moves the marker
     * selection to match. moveCamera is true only for arrow clicks.
     */
    private void showTaskAt(final boolean moveCamera) {
        Log.logInfo("Position", "" + position);
        if (adapter == null || tasks == null) {
            return;
        }
        int adapterSize;
        // With 3 tasks: position 0 hides previous; position 2 is at least adapterSize-1 = 2 and
        // hides next; position 1 shows both.
        if (position <= 0) {
            position = 0;
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        adapterSize = adapter.getItemCount();
        if (position >= adapterSize) {
            position = adapterSize - 1;
        }
        adapterSize--;
        if (position >= adapterSize) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        try {
            recyclerView.smoothScrollToPosition(position);
            if (markers == null) {
                return;
            }

            // Index alignment with tasks makes this the marker of the task at position, or null
            // when that task has no coordinates.
            final Marker marker = markers.get(position);
            // For a different marker (compared by title) the work goes to onMarkerClick, which
            // swaps icons and animates to the marker; position already matches its index, so it
            // does not call showTaskAt again.
            if (marker != null && (selectedMarker == null || !selectedMarker.getTitle().equals(marker.getTitle()))) {
                onMarkerClick(marker);
                return;
            }
            if (tasks != null && moveCamera) {
                // With a marker already selected, its icon is reset to its task's normal icon
                // before the new task is taken. moveCamera is true only for the arrow buttons.
                if (selectedMarker != null) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(selectedTask.getMarkerResourceId()));
                    selectedMarker = marker;
                }
                selectedTask = tasks.get(position);
                if (selectedMarker != null) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(selectedTask.getSelectedMarkerResourceId()));
                }
                // The arrows move the camera back to the device location rather than to the chosen
                // task.
                moveCameraToStart();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Theme 0 uses the default map style with black text and a black back icon; any other value
     * loads the raw style resource and switches the job number and back icon to white.
     */
    private void applyMapStyle() {
        if (googleMap == null) {
            return;
        }
        if (appManager.getMapTheme(this) == 0) {
            googleMap.setMapStyle(null);
            taskIdText.setTextColor(ContextCompat.getColor(this, R.color.black));
            backIcon.setImageResource(R.drawable.ic_go_back_black);
        } else {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.tkn_map_style_black));
            taskIdText.setTextColor(ContextCompat.getColor(this, R.color.white));
            backIcon.setImageResource(R.drawable.ic_go_back_white);
        }
    }

    /**
     * Each task is tagged by index after an optional sort: one task gives ONLY_TASK; otherwise the
     * first is FIRST_TASK, the last LAST_TASK and the rest NONE, so 3 tasks become FIRST, NONE,
     * LAST. A new adapter then displays the list.
     */
    private void setTasks(List<Task> xmlTasks) {
        tasks = new ArrayList<>();

        if (AppManager.getInstance().isSortByTimeEnabled(this)) {
            xmlTasks = sortTasks(xmlTasks);
        }

        for (int i = 0; i < xmlTasks.size(); i++) {
            final Task task = xmlTasks.get(i);
            // Size is checked first so a single task gets ONLY_TASK rather than FIRST_TASK.
            if (xmlTasks.size() == 1) {
                task.setAccessLevel(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
            } else if (i == 0) {
                task.setAccessLevel(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
            } else if (i == xmlTasks.size() - 1) {
                task.setAccessLevel(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
            } else {
                task.setAccessLevel(Constants.TASK_LINKING_STATUS.NONE.status);
            }
            tasks.add(task);
        }
        adapter = new TasksAsListAdapter(this, tasks, false);
        recyclerView.setAdapter(adapter);
        showTasks(tasks);
    }

    /**
     * Unless the keep-order setting is on, finished tasks move to the end and each group keeps its
     * relative order: [A done, B, C done, D] becomes [B, D, A, C].
     */
    private void moveTasksToEnd(final ArrayList<Task> data) {
        if (appManager.keepTaskOrder(this)) {
            return;
        }
        final ArrayList<Task> finishedTasks = new ArrayList<>();
        for (final Task task : data) {
            if (task.isFinished()) {
                finishedTasks.add(task);
            }
        }
        data.removeAll(finishedTasks);
        data.addAll(finishedTasks);
    }

    /**
     * Reports a whole-list change after in-place edits; it does nothing before setTasks has
     * created an adapter.
     */
    private void refreshTaskList() {
        Log.logInfo("updateTaskList", "==" + tasks);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each update is copied with copyFrom into the first held task whose job number matches,
     * compared through Utils.nonNullString, so the objects in tasks stay the same. Updates with no
     * match are ignored. After that the list is reordered, refreshed and redrawn.
     */
    private void mergeUpdatedTasks(final ArrayList<Task> updatedTasks) {
        if (updatedTasks == null) {
            return;
        }

        if (tasks == null) {
            return;
        }


        for (final Task updatedTask : updatedTasks) {
            for (int i = 0; i < tasks.size(); i++) {
                final Task updatableTask = tasks.get(i);
                if (Utils.nonNullString(updatedTask.getJobNumber())
                        .equals(Utils.nonNullString(updatableTask.getJobNumber()))) {
                    updatableTask.copyFrom(updatedTask);
                    // Only the first task with a matching job number receives the update.
                    break;
                }
            }
        }
        moveTasksToEnd(tasks);
        refreshTaskList();
        // Redraws the markers so their indices follow the possibly reordered list, and selects the
        // first task again.
        showTasks(tasks);
    }

    /**
     * Returns a new list of the unfinished tasks in current order; tasks itself is not changed.
     */
    public ArrayList<Task> getPendingTasks() {
        final ArrayList<Task> pendingTasks = new ArrayList<>();
        for (final Task task : tasks) {
            if (!task.isFinished()) {
                pendingTasks.add(task);
            }
        }
        return pendingTasks;
    }

    /**
     * Returns RESULT_OK with the editable flag and job id in the result extras, then leaves
     * through Transition.exit.
     */
    public void finishWithResult(final boolean is_task_editable, final String job_id) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("is_task_editable", is_task_editable);
        bundle.putString("job_id", job_id);
        final Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    /**
     * Called back by TaskNotificationDialog; actionId and bundle are ignored, and a progress
     * dialog is shown while the related tasks are fetched again.
     */
    @Override
    public void onResult(final int actionId, final Bundle bundle) {
        ProgressDialog.show(this);
        loadRelatedTasks();
    }

    /**
     * Only OK results from request code 507 are handled. A reload_tasks_list flag starts a new
     * fetch, and any updated tasks in the extras are merged at once either way.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // task detail screen
                case 507:
                    boolean refreshList = false;
                    final Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        refreshList = bundle.getBoolean("reload_tasks_list", false);
                    }
                    if (refreshList) {
                        onResult(0, null);
                    }

                    if (bundle != null) {
                        // The list is stored under the Task class name; mergeUpdatedTasks returns
                        // at once when it is absent.
                        final ArrayList<Task> updatedTasks = bundle.getParcelableArrayList(Task.class.getName());
                        mergeUpdatedTasks(updatedTasks);
                    }
                    break;
            }
        }
    }

    /**
     * Arrows step position by one and let showTaskAt clamp it. The slide bar collapses an expanded
     * sheet and expands it from any other state. Back leaves through Transition.exit.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == nextTaskButtonId) {
            position++;
            showTaskAt(true);
        } else if (id == previousTaskButtonId) {
            position--;
            showTaskAt(true);
        } else if (id == R.id.fabNavigation) {
            if (selectedTask != null && selectedTask.getLatLng() != null) {
                Utils.openNavigation(this, selectedTask.getLatLng());
            } else {
                Utils.showToast(RelatedTaskActivity.this,
                        Restring.getString(RelatedTaskActivity.this, R.string.no_location_found),
                        Toast.LENGTH_SHORT);
            }
        } else if (id == slideViewId) {
            bottomSheet.setState(bottomSheet.getState() ==
                    BottomSheetBehavior.STATE_EXPANDED ? BottomSheetBehavior.STATE_COLLAPSED :
                    BottomSheetBehavior.STATE_EXPANDED);
        } else if (id == backButtonId) {
            Transition.exit(this);
        }
    }

    /**
     * Extras are read first, and any failure there finishes before views are built. The sheet
     * frame is sized to the screen height minus 92dp, the sheet starts expanded and the map loads
     * asynchronously. Finally the cached tasks are used or fetched again.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_related_task);
        boolean loadRelatedTaskBecauseNull = false;
        try {
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                jobTask = AppManager.getInstance().getTask(this, bundle.getString("job_id"));
                tasks = AppManager.getInstance().getRelatedTasks(this, jobTask);
                loadRelatedTaskBecauseNull = bundle.getBoolean("reload_related_task");
            }
        } catch (final Exception e) {
            finish();
            return;
        }
        nextButton = findViewById(nextTaskButtonId);

        previousButton = findViewById(previousTaskButtonId);
        bottomSheetFrame = (FrameLayout) findViewById(R.id.frameBottomSheet);
        final ImageView slideIcon = (ImageView) findViewById(R.id.imgSlide);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setAutoMeasureEnabled(true);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        recyclerView.setLayoutManager(mLayoutManager);
        final View rlSlideView = findViewById(slideViewId);
        // The bottom sheet behavior belongs to the slide view's grandparent, not to the slide view
        // itself.
        final View sheet = (View) rlSlideView.getParent().getParent();
        bottomSheet = BottomSheetBehavior.from(sheet);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, on a 2000px-tall screen where 92dp is 276px, the frame height becomes
        // 1724px.
        final int animationHeight = metrics.heightPixels - Utils.dpToPx(this, 92);
        final ViewGroup.LayoutParams layoutParams = bottomSheetFrame.getLayoutParams();
        layoutParams.height = animationHeight;
        bottomSheetFrame.requestLayout();
        if (bottomSheet != null) {
            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(final View view, final float slideOffset) {
                    // Turns the slide icon from 0 to 180 degrees as the offset goes from 0 to 1,
                    // so it is flipped when the sheet is fully open.
                    slideIcon.setRotationX(180 * slideOffset);
                    Log.logInfo("Offset", slideOffset + "");
                }

                @Override
                public void onStateChanged(final View view, final int newState) {
                    applySheetState(newState);
                }
            });
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        navigationFab = findViewById(R.id.fabNavigation);
        backIcon = findViewById(R.id.ivBack);
        backLayout = findViewById(backButtonId);
        Utils.setOnClickListener(this, nextButton, previousButton,
                navigationFab, findViewById(slideViewId), backLayout);
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(this);
        taskIdText = findViewById(R.id.tvTaskId);
        taskIdText.setText(jobTask.getJobNumber());

        appManager = AppManager.getInstance();
        // A fetch happens when the intent asks for it, the cached list is empty, or its size
        // differs from the job task's priority level; otherwise the cached list is shown directly.
        if (loadRelatedTaskBecauseNull || tasks.size() <= 0 || tasks.size() != jobTask.getPriorityLevel()) {
            loadRelatedTasks();
        } else {
            setTasks(tasks);
        }
    }

    /**
     * The my-location layer is turned on only after permission is confirmed, and a
     * SecurityException is caught. The compass and my-location button are hidden, marker clicks
     * come here, and traffic follows the setting. The camera jumps rather than animates to the
     * device location. Markers and routes are drawn here because showTasks may have run before the
     * map existed.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (googleMap != null) {
            if (requestLocationPermission()) {
                try {
                    this.googleMap.setMyLocationEnabled(true);
                } catch (final SecurityException e) {
                    e.printStackTrace();
                }
            }
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.setOnMarkerClickListener(this);
            this.googleMap.setTrafficEnabled(AppManager.getInstance().isSettingEnabled(this, Keys.Setting.TRAFFIC_ON_MAP));

            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            applyMapStyle();

            final LatLng target = new LatLng(LocationUtils.latitude, LocationUtils.longitude);
            final CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(target)
                    .zoom(13)
                    .tilt(41.25f)
                    .build();
            this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            addMarkers();
            drawPolylines();
        }
    }

    /**
     * Resets the old marker's icon, finds the task whose job number equals the marker title (index
     * 0 if none), marks it selected, syncs the list and animates to the marker. Returning true
     * consumes the click, so the map's default info window and centering do not run.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (selectedMarker != null) {
            selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(selectedTask.getMarkerResourceId()));
        }
        final String marketTitle = marker.getTitle();
        int taskPosition = 0;
        for (int i = 0; i < tasks.size(); i++) {
            final Task task = tasks.get(i);
            if (task.getJobNumber().equals(marketTitle)) {
                selectedTask = task;
                taskPosition = i;
                break;
            }
        }
        selectedMarker = marker;
        marker.setIcon(BitmapDescriptorFactory.fromResource(selectedTask.getSelectedMarkerResourceId()));
        // Here showTaskAt(false) only scrolls the list and sets the arrows; the marker is already
        // selected, so it does not call back into this method.
        if (taskPosition != position) {
            position = taskPosition;
            showTaskAt(false);
        }
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(selectedMarker.getPosition()));
        }
        return true;
    }

    /**
     * Utils is notified before the superclass pause, and appManager after the superclass resume.
     */
    @Override
    protected void onPause() {
        Utils.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appManager.onActivityResumed(this);
    }

    /**
     * System back leaves through the same Transition.exit as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        Transition.exit(this);
    }
}
