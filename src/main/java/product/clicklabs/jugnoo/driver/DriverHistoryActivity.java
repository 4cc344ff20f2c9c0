/*
 * Shows a driver's history as two swipeable pages in a ViewPager fed by the inner
 * DriverHistoryTabsAdapter: completed rides on page 0 and missed rides on page 1. Tapping a tab
 * header and swiping both end in highlightTab, so the header icons follow whichever page is
 * selected. The adapter creates each page's fragment once, keeps it, and hands the rides fragment
 * the activity's driverEarnings object every time that fragment is requested. On destroy the
 * adapter empties the fragment manager's list before the scaled views are released.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import product.clicklabs.jugnoo.driver.datastructure.UpdateDriverEarnings;
import product.clicklabs.jugnoo.driver.utils.ASSL;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.Fonts;

import production.moto.driver.R;

public class DriverHistoryActivity extends BaseFragmentActivity {

    LinearLayout rootLayout;

    View backButton;
    RelativeLayout ridesLayout, missedLayout, referralMoneyLayout;
    TextView ridesLabel, missedLabel;
    TextView dailyText, dailyValue, monthlyText, monthlyValue, referralMoneyText, referralMoneyValue;
    ImageView ridesIcon, missedIcon;

    ViewPager viewPager;
    DriverHistoryTabsAdapter tabsAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_history);

        rootLayout = (LinearLayout) findViewById(R.id.relative);
        new ASSL(DriverHistoryActivity.this, rootLayout, 1134, 720, false);

        backButton = findViewById(R.id.backBtn);

        ridesLayout = (RelativeLayout) findViewById(R.id.relativeLayoutRides);
        missedLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMissed);
        referralMoneyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutReferralMoney);
        // The referral-money row is hidden on every creation, but its text views are still styled
        // and filled below.
        referralMoneyLayout.setVisibility(View.GONE);

        ridesLabel = (TextView) findViewById(R.id.textViewRides);
        ridesLabel.setTypeface(Fonts.defaultTypeface(getApplicationContext()));

        missedLabel = (TextView) findViewById(R.id.textViewMissed);
        missedLabel.setTypeface(Fonts.defaultTypeface(getApplicationContext()));

        dailyText = (TextView) findViewById(R.id.textViewDailyText);
        dailyText.setTypeface(Fonts.defaultTypeface(getApplicationContext()), Typeface.BOLD);
        dailyValue = (TextView) findViewById(R.id.textViewDailyValue);
        dailyValue.setTypeface(Fonts.defaultTypeface(getApplicationContext()), Typeface.BOLD);
        monthlyText = (TextView) findViewById(R.id.textViewMonthlyText);
        monthlyText.setTypeface(Fonts.defaultTypeface(getApplicationContext()), Typeface.BOLD);
        monthlyValue = (TextView) findViewById(R.id.textViewMonthlyValue);
        monthlyValue.setTypeface(Fonts.defaultTypeface(getApplicationContext()), Typeface.BOLD);
        referralMoneyText = (TextView) findViewById(R.id.textViewReferralMoneyText);
        referralMoneyText.setTypeface(Fonts.defaultTypeface(getApplicationContext()), Typeface.BOLD);
        referralMoneyValue = (TextView) findViewById(R.id.textViewReferralMoneyValue);
        referralMoneyValue.setTypeface(Fonts.defaultTypeface(getApplicationContext()), Typeface.BOLD);

        ridesIcon = (ImageView) findViewById(R.id.imageViewRides);
        missedIcon = (ImageView) findViewById(R.id.imageViewMissed);

        dailyValue.setText("");
        monthlyValue.setText("");
        referralMoneyValue.setText("");

        viewPager = (ViewPager) findViewById(R.id.viewPagerDriverHistory);
        // The pager gets the support fragment manager, and the adapter keeps that same manager so
        // clearFragments can empty it later.
        tabsAdapter = new DriverHistoryTabsAdapter(getSupportFragmentManager(), DriverHistoryActivity.this);
        viewPager.setAdapter(tabsAdapter);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition runs right after finish so the exit uses the
                // left-in/left-out animations instead of the default.
                DriverHistoryActivity.this.finish();
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });


        ridesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smooth-scrolls to the rides page, and the page-change listener then calls
                // highlightTab, so the click handler needs no highlight call of its own.
                viewPager.setCurrentItem(0, true);
            }
        });

        missedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager already sits on page 0 here, so this call need not fire onPageSelected. The
        // explicit highlightTab(0) sets the starting highlight either way.
        viewPager.setCurrentItem(0, true);
        highlightTab(0);



    }

    @Override
    protected void onDestroy() {
        // Empties the fragment manager's list, then releases the views scaled by ASSL in onCreate,
        // all before super.onDestroy runs.
        tabsAdapter.clearFragments();
        ASSL.releaseViews(rootLayout);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        super.onBackPressed();
    }


    /**
     * Gives the selected tab's icon the pressed background and the other icon the selector
     * background. For example, highlightTab(1) presses the missed icon and resets the rides icon.
     * Positions other than 0 and 1 leave both icons unchanged.
     */
    public void highlightTab(int position) {
        switch (position) {
            case 0:
                ridesIcon.setBackgroundResource(R.drawable.bg_tab_grey_pressed);
                missedIcon.setBackgroundResource(R.drawable.bg_tab_grey_selector);
                break;
            case 1:
                ridesIcon.setBackgroundResource(R.drawable.bg_tab_grey_selector);
                missedIcon.setBackgroundResource(R.drawable.bg_tab_grey_pressed);
                break;
        }
    }


    /**
     * An anonymous instance with no overrides, which getRidesFragment assigns to the rides
     * fragment each time that fragment is requested.
     */
    UpdateDriverEarnings driverEarnings = new UpdateDriverEarnings() {
    };





    /**
     * Serves exactly two pages. A FragmentPagerAdapter asks getItem only when the manager holds no
     * fragment for that page, and the cached fields make repeated requests return the same
     * instance.
     */
    class DriverHistoryTabsAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;
        Context context;
        DriverRidesFragment ridesFragment;
        DriverMissedRidesFragment missedFragment;


        public DriverHistoryTabsAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.fragmentManager = fm;
            this.context = context;
        }

        /**
         * Clears the manager's own fragment list when one is returned. It does not reset the
         * cached ridesFragment and missedFragment fields.
         */
        public void clearFragments() {
            if(fragmentManager.getFragments() != null) {
                fragmentManager.getFragments().clear();
            }
        }

        public DriverMissedRidesFragment getMissedRidesFragment() {
            if(missedFragment == null){
                missedFragment = new DriverMissedRidesFragment();
            }
            return missedFragment;
        }

        /**
         * Created lazily like the missed page, but the earnings object is reassigned on every
         * call, not only at creation.
         */
        public DriverRidesFragment getRidesFragment() {
            if(ridesFragment == null){
                ridesFragment = new DriverRidesFragment();
            }
            ridesFragment.updateDriverEarnings = driverEarnings;
            return ridesFragment;
        }



        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return getRidesFragment();
                case 1:
                    return getMissedRidesFragment();
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


}
