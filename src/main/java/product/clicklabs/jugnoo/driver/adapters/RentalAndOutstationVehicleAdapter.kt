/*
 * Shows a list of vehicles, each row being the vehicle's region name above a nested list of its
 * fare packages. setDetails stores the vehicles and currency, and each bind builds a new
 * RentalAndOutstationPackagesAdapter for the row's fares with the same currency.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.retrofit.model.RentalVehicle
import product.clicklabs.jugnoo.driver.utils.Fonts
import production.moto.driver.R

class RentalAndOutstationVehicleAdapter : RecyclerView.Adapter<RentalAndOutstationVehicleAdapter.FareDetailViewHolder>() {

    private var vehicles: ArrayList<RentalVehicle>? = null
    private var currency:String?=null


    inner class FareDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val packagesTitle : TextView = view.findViewById(R.id.tvPackages)
        val packagesList : RecyclerView = view.findViewById(R.id.rvPackages)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareDetailViewHolder = FareDetailViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_rental_outstation_vehicle, parent, false))

    /**
     * A null list gives zero rows; the list is kept by reference, not copied.
     */
    fun setDetails(details: ArrayList<RentalVehicle>?, currency : String?) {
        this.vehicles = details;
        this.currency = currency
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = vehicles?.size ?: 0

    override fun onBindViewHolder(holder: FareDetailViewHolder, position: Int) {
        holder.packagesTitle.text = vehicles!![position].regionName
        holder.packagesTitle.typeface = Fonts.defaultTypeface(holder.packagesTitle.context)
        // A new layout manager and inner adapter are made on each bind, so a recycled row never
        // shows the previous vehicle's packages.
        holder.packagesList.layoutManager = LinearLayoutManager(holder.packagesList.context)
        // Turned off so the inner list does not scroll apart from the outer list it is nested in.
        holder.packagesList.isNestedScrollingEnabled = false
        val rentalAndOutstationPackagesAdapter = RentalAndOutstationPackagesAdapter()
        // fares must be non-null, and because the packages adapter casts it to ArrayList, it must
        // also be an ArrayList.
        rentalAndOutstationPackagesAdapter.setDetails(vehicles!![position].fares!!, currency)
        holder.packagesList.adapter = rentalAndOutstationPackagesAdapter
    }
}
