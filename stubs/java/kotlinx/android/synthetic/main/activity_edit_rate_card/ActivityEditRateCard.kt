/*
 * Stand-in for the kotlin-android-extensions synthetic view properties of layout activity_edit_rate_card:
 * each property finds its view by id, typed as the code uses it.
 */
package kotlinx.android.synthetic.main.activity_edit_rate_card

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import production.moto.driver.R

val Activity.bSave: Button
    get() = findViewById(R.id.bSave)

val Activity.ivEdit: ImageView
    get() = findViewById(R.id.ivEdit)

val Activity.etBaseFare: EditText
    get() = findViewById(R.id.etBaseFare)

val Activity.etDistanceFare: EditText
    get() = findViewById(R.id.etDistanceFare)

val Activity.etTimeFare: EditText
    get() = findViewById(R.id.etTimeFare)

val Activity.tvDistanceFare: TextView
    get() = findViewById(R.id.tvDistanceFare)
