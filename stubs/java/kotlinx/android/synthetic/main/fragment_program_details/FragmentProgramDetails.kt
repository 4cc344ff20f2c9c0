/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout fragment_program_details:
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.fragment_program_details

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import params.com.stepprogressview.StepProgressView
import production.moto.driver.R

/**
 * In this stub, requireView throws IllegalStateException before the fragment's view exists or
 * after it is destroyed, where the plugin's properties give null.
 */
val Fragment.tvTodayDate: TextView
    get() = requireView().findViewById(R.id.tvTodayDate)

val Fragment.tvCompleted: TextView
    get() = requireView().findViewById(R.id.tvCompleted)

val Fragment.tvCompletedRides: TextView
    get() = requireView().findViewById(R.id.tvCompletedRides)

val Fragment.pbRides: StepProgressView
    get() = requireView().findViewById(R.id.pbRides)

val Fragment.vwBottom: View
    get() = requireView().findViewById(R.id.vwBottom)

val Fragment.tvDates: TextView
    get() = requireView().findViewById(R.id.tvDates)

val Fragment.tvProgramName: TextView
    get() = requireView().findViewById(R.id.tvProgramName)

val Fragment.tvDescription: TextView
    get() = requireView().findViewById(R.id.tvDescription)

val Fragment.rvThresholds: RecyclerView
    get() = requireView().findViewById(R.id.rvThresholds)
