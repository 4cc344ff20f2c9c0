/*
 * Shows categories as radio buttons in a RecyclerView, lets a text query narrow and rank them, and
 * keeps one selected category across the whole list. setCategories stores the full list and copies
 * it into the visible list, which binding and item counts read, while filter rebuilds only the
 * visible list. Row clicks come back through the ItemListener interface into onChildClicked. It
 * updates the selection flags on the HMCategory objects and reports the choice to the Callback.
 */
package product.clicklabs.jugnoo.driver.heremaps.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.adapters.ItemListener
import product.clicklabs.jugnoo.driver.heremaps.model.HMCategory
import production.moto.driver.R

class HereMapsCategoryAdapter(private val activity: Activity, private val recyclerView: RecyclerView, private val callback: Callback) : RecyclerView.Adapter<HereMapsCategoryAdapter.HereMapsCategoryViewHolder>(), ItemListener {

    /**
     * The list given to setCategories itself, not a copy, so selection flags are set on the
     * caller's own HMCategory objects.
     */
    private var allCategories: List<HMCategory> = ArrayList<HMCategory>()
    private var visibleCategories: MutableList<HMCategory> = ArrayList<HMCategory>()

    override fun onBindViewHolder(holder: HereMapsCategoryViewHolder, position: Int) {
        holder.radioButton.isChecked = visibleCategories[position].selected
        holder.radioButton.text = visibleCategories[position].description
    }


    /**
     * The inflated row root is cast to RadioButton, so the layout's root view must be one; its
     * clicks reach the adapter with the same view as both parent and child.
     */
    class HereMapsCategoryViewHolder(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButton = view as RadioButton

        init {
            radioButton.setOnClickListener {
                listener.onChildClicked(view, radioButton)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HereMapsCategoryViewHolder {
        return HereMapsCategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_here_map_category,
                parent, false), this)
    }


    /**
     * Matches come prefix first, then suffix, then anywhere else, each group in source order, all
     * case-insensitive: for "bar", "Bar" precedes "Snack bar", which precedes "Sports bar and
     * grill". Categories matching none are left out.
     */
    fun filter(charText: String, noPlacesView: View) {
        visibleCategories.clear()
        if (charText.isEmpty()) {
            visibleCategories.addAll(allCategories)
        } else {
            val endsWith = ArrayList<HMCategory>()
            val contains = ArrayList<HMCategory>()

            for (h in allCategories) {
                if (h.description.startsWith(charText, ignoreCase = true)) {
                    visibleCategories.add(h)
                } else if (h.description.endsWith(charText, ignoreCase = true)) {
                    endsWith.add(h)
                } else if (h.description.contains(charText, ignoreCase = true)) {
                    contains.add(h)
                }
            }
            visibleCategories.addAll(endsWith)
            visibleCategories.addAll(contains)
        }

        // An empty query over an empty category list also shows noPlacesView.
        noPlacesView.visibility = if (visibleCategories.size == 0) View.VISIBLE else View.GONE


        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return visibleCategories.size
    }

    override fun onChildClicked(parentView: View?, childView: View?) {
        val position: Int = recyclerView.getChildLayoutPosition(parentView!!)
        if (position != RecyclerView.NO_POSITION) {
            when (childView!!.id) {

                R.id.rbCategoryName -> {
                    // This clears every item, visible or not, so that exactly one stays selected.
                    for (category in allCategories) {
                        category.selected = false
                    }
                    // The position indexes the filtered list, so the callback gets a position in
                    // visibleCategories, not in allCategories.
                    visibleCategories[position].selected = true

                    notifyDataSetChanged()
                    callback.onCategorySelected(position, visibleCategories[position])
                }

            }
        }
    }

    fun setCategories(categories: List<HMCategory>) {
        this.allCategories = categories
        this.visibleCategories.clear()
        this.visibleCategories.addAll(categories)
        notifyDataSetChanged()
    }




    interface Callback{
        fun onCategorySelected(pos: Int, categoryy: HMCategory)
    }
}
