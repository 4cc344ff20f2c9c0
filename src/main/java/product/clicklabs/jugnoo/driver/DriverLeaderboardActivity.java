/*
 * Shows a driver leaderboard filtered by period (daily, weekly or monthly) and by area (city or
 * overall). onCreate installs ShareLeaderboardFragment into the container layout, and that
 * fragment delivers the fetched board through setLeaderBoard. Each tab tap or area toggle only
 * changes leaderboardMode or areaMode and calls updateList, which rebuilds the list adapter from
 * the stored board. Because of this, taps and data arrival can come in any order. Until a board
 * arrives, the list is empty and the rank is 0.
 */
package product.clicklabs.jugnoo.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.driver.adapters.DriverLeaderboardAdapter;
import product.clicklabs.jugnoo.driver.datastructure.LeaderboardAreaMode;
import product.clicklabs.jugnoo.driver.datastructure.LeaderboardMode;
import product.clicklabs.jugnoo.driver.fragments.ShareLeaderboardFragment;
import product.clicklabs.jugnoo.driver.retrofit.model.Item;
import product.clicklabs.jugnoo.driver.retrofit.model.NewLeaderBoard;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.Fonts;
import product.clicklabs.jugnoo.driver.utils.Prefs;

import production.moto.driver.R;

public class DriverLeaderboardActivity extends BaseFragmentActivity {

    LinearLayout rootLayout;
    LinearLayout containerLayout;

    View backButton;
    TextView title, positionTopText, dailyTab, weeklyTab, monthlyTab, positionBottomText;
    ListView leaderboardList;
    RelativeLayout positionBottomLayout;

    /**
     * These defaults match the initial screen: the daily period, and the city label set on
     * positionBottomText in onCreate.
     */
    LeaderboardMode leaderboardMode = LeaderboardMode.DAILY;
    LeaderboardAreaMode areaMode = LeaderboardAreaMode.LOCAL;


    DriverLeaderboardAdapter leaderboardAdapter;
    /**
     * Null until setLeaderBoard is called, and updateList then shows an empty list with rank 0.
     */
    NewLeaderBoard.DriverLeaderBoard leaderBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_leaderboard);

        rootLayout = (LinearLayout) findViewById(R.id.linearLayoutRoot);
        containerLayout = (LinearLayout) findViewById(R.id.linearLayoutContainer);
        new ASSL(DriverLeaderboardActivity.this, rootLayout, 1134, 720, false);

        backButton = findViewById(R.id.backBtn);

        title = (TextView) findViewById(R.id.title);
        // This title is replaced below only for vehicle type 2, and a missing preference reads as
        // 0.
        title.setTypeface(Fonts.defaultTypeface(this));
        title.setText(R.string.super_driver);
        // vehicle type 2 shows the biker title
        if(Prefs.with(DriverLeaderboardActivity.this).getInt("vehicle_type", 0) == 2){
            title.setText(getResources().getString(R.string.super_biker));
        }
        positionTopText = (TextView) findViewById(R.id.textViewPositionTop);
        positionTopText.setTypeface(Fonts.defaultTypeface(this));
        ((TextView) findViewById(R.id.textViewPositions)).setTypeface(Fonts.defaultTypeface(this));
        ((TextView) findViewById(R.id.textViewNoRides)).setTypeface(Fonts.defaultTypeface(this));
        dailyTab = (TextView) findViewById(R.id.textViewDaily);
        dailyTab.setTypeface(Fonts.defaultTypeface(this));
        weeklyTab = (TextView) findViewById(R.id.textViewWeekly);
        weeklyTab.setTypeface(Fonts.defaultTypeface(this));
        monthlyTab = (TextView) findViewById(R.id.textViewMonthlyValue);
        monthlyTab.setTypeface(Fonts.defaultTypeface(this));

        positionBottomText = (TextView) findViewById(R.id.textViewPositionBottom);
        positionBottomText.setTypeface(Fonts.defaultTypeface(this));
        leaderboardList = (ListView) findViewById(R.id.listViewDriverLB);
        positionBottomLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPositionBottom);

        dailyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each period tab only sets the mode. updateList reads it together with areaMode,
                // so switching period keeps the chosen area.
                leaderboardMode = LeaderboardMode.DAILY;
                updateList();

            }
        });

        weeklyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leaderboardMode = LeaderboardMode.WEEKLY;
                updateList();

            }
        });

        monthlyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                leaderboardMode = LeaderboardMode.MONTHLY;
                updateList();

            }
        });

        positionBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bottom bar flips between the two area modes. For example, the first tap from
                // the LOCAL default switches to OVERALL, and updateList then relabels the bar with
                // leaderboard_overall.
                if(areaMode == LeaderboardAreaMode.LOCAL){

                    areaMode = LeaderboardAreaMode.OVERALL;

                } else{

                    areaMode = LeaderboardAreaMode.LOCAL;

                }
                updateList();

            }
        });



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();

            }
        });

        // Starts with an empty list and rank 0, so the list view has an adapter before any board
        // is delivered.
        leaderboardAdapter = new DriverLeaderboardAdapter(this, new ArrayList<>(), 0);
        leaderboardList.setAdapter(leaderboardAdapter);
        positionBottomText.setText(R.string.leaderboard_city);


        // A failed fragment transaction is only printed, which leaves the screen as set up so far.
        try {
            ShareLeaderboardFragment shareLeaderboardFragment = new ShareLeaderboardFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(containerLayout.getId(), shareLeaderboardFragment, ShareLeaderboardFragment.class.getSimpleName())
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The board that ShareLeaderboardFragment fetched. */
    public void setLeaderBoard(NewLeaderBoard.DriverLeaderBoard leaderBoard) {
        this.leaderBoard = leaderBoard;
        updateList();
    }

    /**
     * Lists the board of the picked area and period, the driver's own rank in bold; the server's
     * board holds days and weeks, so a month lists no one.
     */
    private void updateList() {
        // The label is set before any data check, so it follows areaMode even when nothing can be
        // listed.
        boolean local = areaMode == LeaderboardAreaMode.LOCAL, daily = leaderboardMode == LeaderboardMode.DAILY;
        positionBottomText.setText(local ? R.string.leaderboard_city : R.string.leaderboard_overall);
        List<Item> items = null;
        Integer rank = null;
        if (leaderBoard != null && leaderboardMode != LeaderboardMode.MONTHLY) {
            // The period picks the list and the rank from the same part of the board, and a
            // missing part or rank leaves both null. For example, LOCAL with WEEKLY uses
            // getCityLeaderBoard().getWeekLeaders() and getCityDriverRank().getWeekRank().
            if (local && leaderBoard.getCityLeaderBoard() != null && leaderBoard.getCityDriverRank() != null) {
                items = daily ? leaderBoard.getCityLeaderBoard().getDayLeaders() : leaderBoard.getCityLeaderBoard().getWeekLeaders();
                rank = daily ? leaderBoard.getCityDriverRank().getDayRank() : leaderBoard.getCityDriverRank().getWeekRank();
            } else if (!local && leaderBoard.getOverallLeaderBoard() != null && leaderBoard.getOverallDriverRank() != null) {
                items = daily ? leaderBoard.getOverallLeaderBoard().getDayLeaders() : leaderBoard.getOverallLeaderBoard().getWeekLeaders();
                rank = daily ? leaderBoard.getOverallDriverRank().getDayRank() : leaderBoard.getOverallDriverRank().getWeekRank();
            }
        }
        // Builds a fresh adapter on every call over a copy of the leaders, so the adapter never
        // holds the board's own list. A null list becomes an empty one and a null rank becomes 0.
        leaderboardAdapter = new DriverLeaderboardAdapter(this, items == null ? new ArrayList<>() : new ArrayList<>(items),
                rank == null ? 0 : rank);
        leaderboardList.setAdapter(leaderboardAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the views scaled in onCreate after super.onDestroy has run.
        ASSL.releaseViews(rootLayout);
        System.gc();
    }

    @Override
    public void onBackPressed() {

        // Does not call super.onBackPressed, because closeScreen's finish ends the activity with
        // the left-in/left-out animations.
        closeScreen();
    }

    /**
     * Shared by the back button and the system back key, so both exits finish the activity with
     * the same animation.
     */
    public void closeScreen(){
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
