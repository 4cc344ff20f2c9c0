/*
 * Pushes the emergency-contacts fragments into a given container view and onto the activity's back
 * stack. Each push uses the fragment's class name as both its tag and its back-stack name. Because
 * of that, the fragment on top can be found by taking the latest back-stack entry's name and
 * looking it up as a tag, and then hidden under the new one. That lookup needs at least one
 * back-stack entry whose name matches an added fragment's tag. With an empty stack,
 * getBackStackEntryAt(-1) throws, and an unmatched name throws on !!.
 */
package product.clicklabs.jugnoo.driver.emergency

import android.view.View

import androidx.fragment.app.FragmentActivity

import product.clicklabs.jugnoo.driver.emergency.adapters.ContactsListAdapter
import product.clicklabs.jugnoo.driver.emergency.fragments.AddEmergencyContactsFragment
import product.clicklabs.jugnoo.driver.emergency.fragments.EmergencyContactOperationsFragment

import production.moto.driver.R

class FragTransUtils {
    fun showAddContacts(activity: FragmentActivity, viewContainer:View){
        // The name is read before this transaction commits, so it refers to the fragment already
        // on top, which is hidden while the new one slides in. Back navigation pops this entry and
        // reverses both steps with the pop animations. Because commit() is used, this throws if it
        // is called after the activity has saved its state.
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right)
            .add(viewContainer.id,
                AddEmergencyContactsFragment.newInstance(),
                AddEmergencyContactsFragment::class.java.name)
            .addToBackStack(AddEmergencyContactsFragment::class.java.name)
            .hide(activity.supportFragmentManager
                .findFragmentByTag(activity.supportFragmentManager.getBackStackEntryAt(activity.supportFragmentManager.backStackEntryCount - 1).name)!!)
            .commit()
    }

    /**
     * Only SEND_RIDE_STATUS and CALL_CONTACTS are handled, and any other listMode leaves the
     * fragment stack untouched.
     */
    fun showContactOperations(activity: FragmentActivity,viewContainer:View,engagementId:String,listMode:ContactsListAdapter.ListMode){
        // In this mode the fragment is added with no animation and nothing is hidden, so the
        // previous fragment stays visible underneath. It also means the back stack does not have
        // to be non-empty here.
        if(ContactsListAdapter.ListMode.SEND_RIDE_STATUS==listMode){
            activity.supportFragmentManager.beginTransaction()
                .add(viewContainer.id,
                    EmergencyContactOperationsFragment.newInstance(engagementId,listMode),
                    EmergencyContactOperationsFragment::class.java.name)
                .addToBackStack(EmergencyContactOperationsFragment::class.java.name)
                .commitAllowingStateLoss()
        }
        else if(ContactsListAdapter.ListMode.CALL_CONTACTS==listMode) {
            // In this mode the fragment slides in and the current top fragment is hidden, as in
            // showAddContacts. commitAllowingStateLoss lets this run after the state is saved, but
            // the change may then be lost if the activity is recreated.
            activity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                .add(
                    viewContainer.id,
                    EmergencyContactOperationsFragment.newInstance(engagementId, listMode),
                    EmergencyContactOperationsFragment::class.java.name
                )
                .addToBackStack(EmergencyContactOperationsFragment::class.java.name)
                .hide(activity.supportFragmentManager
                    .findFragmentByTag(
                        activity.supportFragmentManager.getBackStackEntryAt(
                            activity.supportFragmentManager.backStackEntryCount - 1
                        ).name
                    )!!
                )
                .commitAllowingStateLoss()
        }
    }
}
