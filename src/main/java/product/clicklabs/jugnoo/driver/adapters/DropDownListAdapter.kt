/*
 * A Spinner adapter over Gender items that applies the app's default typeface to both the closed
 * view and the drop-down rows. It can also style the first entry as a title. `ArrayAdapter`
 * inflates and binds the text. A text view resource id of 0 means the whole item layout must
 * itself be a TextView. This class only restyles the views that `ArrayAdapter` returns.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import product.clicklabs.jugnoo.driver.datastructure.Gender
import product.clicklabs.jugnoo.driver.utils.Fonts
import production.moto.driver.R

class DropDownListAdapter(
    mContext: Context,
    mResource: Int, dataList: ArrayList<Gender>, isFirstItemTitle: Boolean
) :
    ArrayAdapter<Gender>(mContext, mResource, 0, dataList) {
    private var items: ArrayList<Gender>
    private var firstItemTitle = false
    private var resource: Int? = null

    init {
        // The Gender list is kept as given.
        items = ArrayList()
        items = dataList
        resource = mResource
        firstItemTitle = isFirstItemTitle
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val `view` =
            super.getDropDownView(position, convertView, parent)
        // Views that are not TextViews are returned unchanged.
        if (view is TextView) {
            (view as TextView).setTypeface(Fonts.defaultTypeface(context))
        }
        return view
    }

    @SuppressLint("ResourceAsColor")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        if (view is TextView) {
            (view as TextView).setTypeface(Fonts.defaultTypeface(context))
            // Only the closed view uses the lighter title colour for position 0; drop-down rows
            // keep their default colour. The else branch resets the colour because a recycled view
            // may still carry the title colour.
            if (firstItemTitle && position == 0) {
                (view as TextView).setTextColor(
                    ContextCompat.getColor(
                        parent.context, R.color.textColorLight
                    )
                )
            } else {
                (view as TextView).setTextColor(
                    ContextCompat.getColor(
                        parent.context, R.color.textColor
                    )
                )
            }
        }
        return view
    }
}
