/*
 * Builds one ViewPager page per PagerInfo entry. Each page inflates an item layout, stretches it
 * to the container's height, optionally loads an image with Picasso, and hides the title or
 * message when it is empty. instantiateItem adds the inflated view to the container and returns
 * that same view as the page key. destroyItem removes it again, and isViewFromObject matches by
 * identity. The ConstraintLayout casts assume that type is the item layout's root.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import product.clicklabs.jugnoo.driver.datastructure.PagerInfo
import production.moto.driver.R

class InfoPagerAdapter(
    mContext: Context,
    private val infoList: List<PagerInfo>?
) : PagerAdapter() {
    private val mContext: Context = mContext
    /**
     * The inflater is fetched once from the context's system service and reused for every page.
     */
    private val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        val itemView = inflater.inflate(R.layout.info_pager_item, container, false)
        // Inflating with attachToRoot false still gives params generated by the container; only
        // their height is overridden to fill the pager.
        val layoutParams = itemView.layoutParams
        layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        itemView.layoutParams = layoutParams

        // infoList must be non-null here and in getCount, since both dereference it with !!.
        val pagerInfo = infoList!![position]

        val imageView = itemView.findViewById<ImageView>(R.id.iv)
        val titleView = itemView.findViewById<TextView>(R.id.tvTitle)
        val detailView = itemView.findViewById<TextView>(R.id.tvMessage)
        // With a null or empty imageUrl no load starts, and the ImageView keeps what the layout
        // defines. Otherwise the placeholder shows while loading and also on failure.
        if (!TextUtils.isEmpty(pagerInfo.imageUrl)) {
            Picasso.get()
                .load(pagerInfo.imageUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(imageView)
        }
        titleView.text = pagerInfo.title
        detailView.text = pagerInfo.message
        // TextUtils.isEmpty treats null and "" alike, so either hides the view completely.
        titleView.visibility =
            if (TextUtils.isEmpty(pagerInfo.title)) View.GONE else View.VISIBLE
        detailView.visibility =
            if (TextUtils.isEmpty(pagerInfo.message)) View.GONE else View.VISIBLE
        // The PagerAdapter contract requires instantiateItem to add its page to the container
        // itself.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        `object`: Any
    ) {
        container.removeView(`object` as ConstraintLayout)
    }

    override fun getCount(): Int {
        return infoList!!.size
    }

    override fun isViewFromObject(
        view: View,
        `object`: Any
    ): Boolean {
        return view === `object` as ConstraintLayout
    }
}
