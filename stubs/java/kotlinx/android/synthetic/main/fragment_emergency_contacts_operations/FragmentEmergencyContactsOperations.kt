/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout fragment_emergency_contacts_operations:
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.fragment_emergency_contacts_operations

import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import production.moto.driver.R

val Fragment.progressWheelLoadContacts: ProgressBar
    get() = requireView().findViewById(R.id.progressWheelLoadContacts)
