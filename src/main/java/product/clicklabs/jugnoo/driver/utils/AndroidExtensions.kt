/*
 * Extension helpers for Android activities and views: a connectivity gate that runs one of two
 * callbacks, lazy view lookup, visibility toggles, layout inflation and dp-to-pixel conversion.
 */
package product.clicklabs.jugnoo.driver.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import production.moto.driver.R

/**
 * When no network is reported, the optional dialog is shown before notConnected runs.
 */
fun Activity.runIfConnected(block: () -> Unit, showDialog: Boolean, notConnected: () -> Unit) {
    if (AppStatus.getInstance(this).isNetworkAvailable(this)) {
        block()
    } else {
        if (showDialog) {
            DialogPopup.showMessage(this, "", resources.getString(R.string.check_internet_message))
        }
        notConnected.invoke()
    }
}

/**
 * The view is looked up on first access, so reading it before the layout is set fails the cast;
 * NONE skips synchronization.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.bindView(id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as T }

fun View.setGone(){
    visibility = View.GONE
}

fun ViewGroup.inflateLayout(layoutId: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

fun View.isGone() = visibility == View.GONE

/**
 * toInt truncates; for example, 10 dp at density 1.5 gives 15 px.
 */
fun Int.applyDimension(context: Context, type: Int = TypedValue.COMPLEX_UNIT_DIP) =
        TypedValue.applyDimension(type, this.toFloat(), context.resources.displayMetrics).toInt()

fun View.setVisible(){
    visibility = View.VISIBLE
}

fun View.gone() = setGone()

fun View.visible() = setVisible()

/**
 * Without JvmName, this would clash with the extension, which compiles to the same static
 * setGone(View).
 */
@JvmName("setGoneOf")
fun setGone(view: View) = view.setGone()

@JvmName("setVisibleOf")
fun setVisible(view: View) = view.setVisible()

/**
 * For example, 4 bitwiseOr 1 gives 5.
 */
infix fun Int.bitwiseOr(x: Int) = or(x)
