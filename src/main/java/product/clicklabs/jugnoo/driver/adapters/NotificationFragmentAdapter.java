/*
 * Pager for the notification screen: a messages tab, plus a tips tab when the saved
 * "show_notification_tips" setting is 1. Tab titles are read from saved settings, with built-in
 * defaults when they are missing.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import product.clicklabs.jugnoo.driver.fragments.NotificationMessagesFragment;
import product.clicklabs.jugnoo.driver.fragments.NotificationTipsFragment;
import product.clicklabs.jugnoo.driver.utils.Prefs;

public class NotificationFragmentAdapter extends FragmentPagerAdapter {

    Context context;
    public NotificationFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context=context;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions other than 0 and 1 give null; getCount keeps the pager within those two.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new NotificationMessagesFragment();
                break;
            case 1:
                fragment = new NotificationTipsFragment();
                break;

        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Settings are read again on every call, so saved changes show up the next time titles are
        // requested.
        String Message = Prefs.with(context).getString("notification_msg_text", "Message");
        String Tips = Prefs.with(context).getString("notification_tips_text", "Tips To Earn");

        switch(position){
            case 0:
                return Message;
            case 1:
                return Tips;

        }
        return null;
    }

    @Override
    public int getCount() {

        // A stored 1 gives both tabs; any other value, or no value (default 0), shows messages
        // only.
        if((Prefs.with(context).getInt("show_notification_tips", 0) == 1)){
            return 2;
        }
        else {
            return 1;
        }
    }

}
