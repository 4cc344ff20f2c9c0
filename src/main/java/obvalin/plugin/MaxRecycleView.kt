/*
 * List view whose height follows its content but never exceeds a fixed dp ceiling. The ceiling is
 * converted to pixels through Utils.dpToPx on every measure pass.
 */
package obvalin.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import obvalin.utility.Utils

class MaxRecycleView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    /**
     * Holds the constructor's context so that onMeasure can convert dp to px.
     */
    private lateinit var mContext: Context

    init {
        mContext = context
    }

    /**
     * The heightSpec passed in by the parent is discarded, so even an exact height from the layout
     * becomes an AT_MOST cap. The width spec is passed through unchanged.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Limits the list height to at most 240dp
        super.onMeasure(
            widthSpec,
            View.MeasureSpec.makeMeasureSpec(Utils.dpToPx(mContext, 240f), View.MeasureSpec.AT_MOST)
        )
    }
}
