/*
 * Hosts the driver credits screens as a stack of fragments in one container, with a shared title
 * bar whose text follows the fragment on top. Each show method adds a fragment, tags it and its
 * back stack entry with its class name, and hides the fragment currently on top. The back stack
 * listener uses that shared name to find the top fragment and read its title. The launching
 * intent's banner index picks the first screen, and pressing back on the last remaining entry
 * closes the activity.
 */
package product.clicklabs.jugnoo.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import product.clicklabs.jugnoo.driver.adapters.DriverTasksAdapter;
import product.clicklabs.jugnoo.driver.fragments.BaseFragment;
import product.clicklabs.jugnoo.driver.fragments.CreditsHomeFragment;
import product.clicklabs.jugnoo.driver.fragments.EarnCreditsFragment;
import product.clicklabs.jugnoo.driver.fragments.GetCreditsFragment;
import product.clicklabs.jugnoo.driver.fragments.SendCreditsFragment;
import product.clicklabs.jugnoo.driver.fragments.ShareEarnFragment;
import product.clicklabs.jugnoo.driver.listeners.DriverCreditsListener;
import product.clicklabs.jugnoo.driver.retrofit.model.drivertaks.Tasks;
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity;
import product.clicklabs.jugnoo.driver.utils.Fonts;

import production.moto.driver.R;

public class DriverCreditsActivity extends BaseFragmentActivity implements DriverCreditsListener, DriverTasksAdapter.DriverTasksListener {
    /**
     * Intent extra key; when absent it reads as 0, which opens the home screen.
     */
    private static final String EXTRA_BANNER_INDEX = "banner_index";
    private TextView titleTxt;

    /**
     * A bannerIndex of 0 opens the home screen, 1 opens share-and-earn highlighted, and any other
     * positive value opens it plain.
     */
    public static Intent newIntent(Context context, int bannerIndex) {
        Intent intent = new Intent(context, DriverCreditsActivity.class);
        intent.putExtra(EXTRA_BANNER_INDEX, bannerIndex);
        return intent;
    }

    public void showShareEarn(boolean highlightFifth) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The four animations are enter and exit for the push, then pop-enter and pop-exit for
        // when back reverses it.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.container, ShareEarnFragment.newInstance(highlightFifth), ShareEarnFragment.class.getName())
                .addToBackStack(ShareEarnFragment.class.getName());

        // The count is read before this transaction commits, so it counts the screens already
        // stacked. It is 0 when onCreate calls this as the first screen, and then there is nothing
        // to hide.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager()
                    .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
            if (f != null) {
                ft.hide(f);
            }
        }
        ft.commit();
    }

    @Override
    public void showEarnCredits() {
        // Unlike showShareEarn there is no guard here, so a back stack entry must already exist,
        // which holds once onCreate has added the first screen. The same applies to the other two
        // show methods.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.container, EarnCreditsFragment.newInstance(), EarnCreditsFragment.class.getName())
                .addToBackStack(EarnCreditsFragment.class.getName())
                .hide(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()))
                .commit();
    }

    @Override
    public void showSendCredits() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.container, SendCreditsFragment.newInstance(), SendCreditsFragment.class.getName())
                .addToBackStack(SendCreditsFragment.class.getName())
                .hide(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()))
                .commit();
    }

    @Override
    public void showGetCredits() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .add(R.id.container, GetCreditsFragment.newInstance(), GetCreditsFragment.class.getName())
                .addToBackStack(GetCreditsFragment.class.getName())
                .hide(getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()))
                .commit();
    }

    @Override
    public void onBackPressed() {
        // With one entry only the first screen is left, so the activity finishes instead of
        // popping to an empty container. For example, home then send credits gives 2 entries: back
        // pops to home, and back again finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_credits);

        titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText(getString(R.string.title_credits_activity));
        titleTxt.setTypeface(Fonts.getTitleTypeface(getApplicationContext()));

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This runs after every push and pop, so the title always matches the fragment the user
        // now sees.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                // After the last entry is popped there is no top fragment to take a title from.
                if (fragmentManager.getBackStackEntryCount() <= 0) {
                    return;
                }
                FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                // The lookup works because every add here uses the same class name for the
                // fragment tag and the back stack entry.
                Fragment currentFrag = fragmentManager.findFragmentByTag(backStackEntry.getName());
                // Only BaseFragment subclasses provide a title, so other fragments leave the
                // current text unchanged.
                if (currentFrag instanceof BaseFragment) {
                    updateTitleFromFragment(DriverCreditsActivity.this, ((BaseFragment) currentFrag).getTitle());
                }
            }
        });

        int bannerIndex = getIntent().getIntExtra(EXTRA_BANNER_INDEX, 0);
        // When the activity is recreated the fragment manager restores the stack itself, so adding
        // a first screen again would stack a duplicate.
        if (savedInstanceState == null && bannerIndex > 0) {
            // For example, bannerIndex 1 gives a highlighted share-and-earn screen, and 2 gives a
            // plain one.
            showShareEarn(bannerIndex == 1);
        } else if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .add(R.id.container, CreditsHomeFragment.newInstance(), CreditsHomeFragment.class.getName())
                    .addToBackStack(CreditsHomeFragment.class.getName()).commit();
        }
    }

    /**
     * Static helper that lets the anonymous back stack listener reach the private setter through
     * the activity reference.
     */
    static void updateTitleFromFragment(DriverCreditsActivity activity, String title) {
        activity.setTitleText(title);
    }

    private void setTitleText(String title) {
        // titleTxt is set in onCreate, so this must not run before that.
        titleTxt.setText(title);
    }

    @Override
    public void openShareEarnPlain() {
        showShareEarn(false);
    }

    @Override
    public void openShareEarnHighlighted() {
        showShareEarn(true);
    }

    @Override
    public void openHome() {
        HomeActivity.openFrom(this);
    }

    /**
     * A task tapped in the earn credits list. Nothing names a screen that a picked task opens, so
     * the tap ends here.
     */
    @Override
    public void onTaskSelected(Tasks task) {
    }
}
