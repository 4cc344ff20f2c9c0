/*
 * Lists the notifications stored in the local database, newest first, with swipe-to-refresh and a
 * confirmed clear-all. Each reload builds a new adapter from NotificationOperations and then
 * updates the empty-state texts from the notifications field that createAdapter fills, so
 * createAdapter has to run before updateEmptyState. A bottom navigation bar closes this screen
 * with a result bundle that tells the caller whether to show home or history. That bundle also
 * carries back the selected date, and for history the fleet info, taken from the launching intent.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import obvalin.adapter.NotificationsAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.database.NotificationOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.AppNotification;
import obvalin.model.FleetInfo;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Class representing the functionality of notification page.
 */
public class NotificationsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TaskNotificationDialog.Listener {

    /**
     * Key for the saved instance state.
     */
    private final String _NOTIFICATION_KEY = "app_notifications_list";

    /**
     * View ids that onClick compares to route the clear-all and close buttons.
     */
    private final int CLEAR_ALL = R.id.tvClearNotifications;
    private final int CLOSE_MENU = R.id.llCloseMenu;

    /**
     * Notification operation instance for intracting with local database.
     */
    private NotificationOperations notificationOperations;
    /**
     * For refreshing the layout.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * List of the notifications.
     */
    private RecyclerView notificationsList;

    private TextView messageText;

    private TextView tvClearNotifications;

    /**
     * ArrayList for storing the notifications.
     */
    private ArrayList<AppNotification> notifications;
    private AppManager appManager;

    /*----------------------------Bottom Nav Variables-------------------------*/
    private boolean openedFromHomeMenu;
    /**
     * Read from the launch extras and returned unchanged by openHistory.
     */
    private FleetInfo fleetInfo;
    /**
     * Date from the launch extras, passed back by both bottom-nav targets.
     */
    private String selectedDate;

    /*-----------------------------------------variable ends here---------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_notifications);
        if (savedInstanceState != null) {
            notifications = savedInstanceState.getParcelableArrayList(_NOTIFICATION_KEY);
        }

        // The launch extras are optional; without them the navigation fields stay at their
        // defaults.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            openedFromHomeMenu = bundle.getBoolean("opened_from_home_side_menu");
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
            selectedDate =  bundle.getString("selected_date");
        }
        initViews();
        setupBottomNav();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current list under _NOTIFICATION_KEY before the superclass saves its own
        // state.
        outState.putParcelableArrayList(_NOTIFICATION_KEY, notifications);
        super.onSaveInstanceState(outState);
    }


    /**
     * Shows dialog which prompts the user to confirm the clearing of all notifications.
     */
    private void showClearDialog() {
        new OptionsDialog.Builder(NotificationsActivity.this)
                .setMessage(R.string.clear_all_notifications_text)
                .setPositiveButton(R.string.clear_text)
                .setNegativeButton(R.string.cancel_text).setListener(new OptionsDialog.Listener() {
            @Override
            public void onNegativeClick(int which, Bundle data) {
            }

            // Deletes every stored notification and reloads, so the empty-state message appears.
            // The negative button does nothing.
            @Override
            public void onPositiveClick(int which, Bundle data) {
                getNotificationOperations().deleteAll();
                onRefresh();
            }
        }).build().show();
    }

    /**
     * Creates the adapter which will be associated with the {@code RecyclerView} object for displaying the notifications.
     */
    private RecyclerView.Adapter createAdapter() {
        // Copies the database list in reverse order, so [a, b, c] becomes [c, b, a] and the last
        // stored entry is shown first. It also replaces the notifications field that
        // updateEmptyState reads.
        ArrayList<AppNotification> list = getNotificationOperations().getNotifications();
        notifications = new ArrayList<>();
        int size = list.size();

        for (int i = (size - 1); i >= 0; i--)
            notifications.add(list.get(i));
        return new NotificationsAdapter(NotificationsActivity.this, notifications);
    }

    /**
     * To get the instance of {@link NotificationOperations} object.
     */
    private NotificationOperations getNotificationOperations() {
        // Created on first use and then reused.
        if (notificationOperations == null)
            notificationOperations = new NotificationOperations(NotificationsActivity.this);
        return notificationOperations;
    }

    /**
     * To initialize all the views.
     */
    private void initViews() {
        appManager = getAppManager();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srlRefreshNotification);
        tvClearNotifications = (TextView) findViewById(CLEAR_ALL);
        tvClearNotifications.setOnClickListener(this);
        messageText = (TextView) findViewById(R.id.tvMessage);
        notificationsList = (RecyclerView) findViewById(R.id.rvNotificationsList);
        /*-------------------For vertical list--------------*/
        notificationsList.setLayoutManager(new LinearLayoutManager(NotificationsActivity.this));
        // The adapter is created before updateEmptyState, which reads the notifications field that
        // createAdapter fills.
        notificationsList.setAdapter(createAdapter());
        swipeRefresh.setOnRefreshListener(this);

        LinearLayout llCloseMenu = (LinearLayout) findViewById(R.id.llCloseMenu);
        llCloseMenu.setOnClickListener(this);

        // updateLabels runs afterwards and sets the clear-all text whether or not the list is
        // empty.
        updateEmptyState();
        updateLabels();
    }

    /**
     * Listens to all the click events of this activity's views.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == CLEAR_ALL) {
            showClearDialog();
        } else if(id == CLOSE_MENU) {
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        /*-----------------Reloading list with latest notifications----------*/
        reloadNotifications();
    }


    /**
     * Reloads the list with a new adapter.
     */
    private void reloadNotifications() {
        // The field is cleared and rebuilt by createAdapter. The swipe indicator is stopped only
        // after the new adapter is in place.
        notifications = null;
        notificationsList.setAdapter(createAdapter());
        swipeRefresh.setRefreshing(false);
        updateEmptyState();
    }

    /**
     * To set the message about no notifications received yet if notifications list is empty.
     */
    private void updateEmptyState() {
        // An empty list shows the no-notifications message and blanks the clear-all label. A
        // non-empty list blanks the message and shows clear-all.
        messageText.setText(Restring.getTranslatedString(this, notifications.isEmpty() ? R.string.no_notifications_for_now : R.string.empty));
        tvClearNotifications.setText(Restring.getTranslatedString(this, notifications.isEmpty() ? R.string.empty : R.string.clear_all_text));
    }

    /**
     * To set the labels of this activity in the current translated language.
     */
    private void updateLabels() {
        tvClearNotifications.setText(Restring.getTranslatedString(this, R.string.clear_all_text));

        final TextView notificationText = (TextView) findViewById(R.id.tvNotificationText);
        notificationText.setText(Restring.getTranslatedString(this, R.string.notifications_text));
    }

    /**
     * Callback from {@link TaskNotificationDialog}.
     */
    @Override
    public void onResult(final int which, final Bundle bundle) {
        // Any dialog result reloads the list from the database.
        reloadNotifications();
    }

    /*------------------------------------BottomNav methods------------------------------------------*/

    private void setupBottomNav() {
        LinearLayout llHome = findViewById(R.id.nv_homeLL);
        ImageView ivHome = findViewById(R.id.nv_homeIV);
        TextView tvHome = findViewById(R.id.nv_homeTV);

        LinearLayout llHistory = findViewById(R.id.nv_historyLL);
        ImageView ivHistory = findViewById(R.id.nv_historyIV);
        TextView tvHistory = findViewById(R.id.nv_historyTV);

        LinearLayout llNotification = findViewById(R.id.nv_notificationLL);
        ImageView ivNotification = findViewById(R.id.nv_notificationIV);
        TextView tvNotification = findViewById(R.id.nv_notificationTV);

        // Starts with the notifications item highlighted and the home and history items grayed.
        ivHome.setImageResource(R.drawable.ic_home_gray);
        tvHome.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

        ivHistory.setImageResource(R.drawable.ic_home_gray);
        tvHistory.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

        ivNotification.setImageResource(R.drawable.ic_notifications_theme_dark);
        tvNotification.setTextColor(ContextCompat.getColor(this, R.color.accent));

        // One listener serves all three items. A click on the notifications item matches neither
        // branch of onBottomNavClick and does nothing.
        Utils.setOnClickListeners(view -> {
            onBottomNavClick(ivHome, tvHome, ivHistory, tvHistory, ivNotification, tvNotification, view);
        }, llHome, llHistory, llNotification);
    }

    private void onBottomNavClick(ImageView ivHome, TextView tvHome, ImageView ivHistory, TextView tvHistory, ImageView ivNotification, TextView tvNotification, View view) {
        int id = view.getId();
        if(id == R.id.nv_homeLL) {
            // The result is set and the exit is started before the icons are recolored.
            openHome();
            ivHome.setImageResource(R.drawable.ic_home_theme_color);
            tvHome.setTextColor(ContextCompat.getColor(this, R.color.accent));

            ivHistory.setImageResource(R.drawable.ic_home_gray);
            tvHistory.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

            ivNotification.setImageResource(R.drawable.ic_home_gray);
            tvNotification.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

        } else if(id == R.id.nv_historyLL) {
            openHistory();
            ivHome.setImageResource(R.drawable.ic_home_gray);
            tvHome.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

            ivHistory.setImageResource(R.drawable.ic_home_theme_color);
            tvHistory.setTextColor(ContextCompat.getColor(this, R.color.accent));

            ivNotification.setImageResource(R.drawable.ic_home_gray);
            tvNotification.setTextColor(ContextCompat.getColor(this, R.color.reset_button_normal_color));

        }
    }

    private void openHistory() {
        Intent resultIntent = new Intent();
        Bundle bundle =  new Bundle();
        // History result: the flag is true, and the bundle carries the date and fleet info from
        // the launch intent.
        bundle.putBoolean("opened_from_home_side_menu", true);
        bundle.putString("selected_date", selectedDate);
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        Transition.exit(this);
    }

    private void openHome() {
        Intent resultIntent = new Intent();
        Bundle bundle =  new Bundle();
        // Home result: the flag is false and should_api_hit is true; no fleet info is included.
        bundle.putBoolean("opened_from_home_side_menu", false);
        bundle.putString("selected_date", selectedDate);
        bundle.putBoolean("should_api_hit", true);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        Transition.exit(this);
    }

    private void closeActivity() {
        // Closing with an empty intent still reports RESULT_OK, and uses the slide-down exit
        // animation.
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.tkn_stay, R.anim.tkn_slide_out_down);
    }
}
