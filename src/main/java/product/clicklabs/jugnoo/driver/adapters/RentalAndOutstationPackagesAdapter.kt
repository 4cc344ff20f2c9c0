/*
 * Shows a list of rental and outstation fare packages, one row per package, built from a list of
 * Packages and a currency code. setDetails stores the list and currency and refreshes the list,
 * after which onBindViewHolder builds each row. Each row has one of two looks, chosen by the
 * package's rideType. The two ride type codes get a one-line summary of duration, distance limit
 * and fixed fare. Every other type gets a full breakdown of base fare, per-distance, per-minute,
 * differential and pickup charges.
 */
package product.clicklabs.jugnoo.driver.adapters

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.datastructure.UserData
import product.clicklabs.jugnoo.driver.retrofit.model.Packages
import product.clicklabs.jugnoo.driver.utils.Fonts
import product.clicklabs.jugnoo.driver.utils.Utils
import production.moto.driver.R

/**
 * Until setDetails is called, packages is null and the adapter reports zero rows.
 */
class RentalAndOutstationPackagesAdapter : RecyclerView.Adapter<RentalAndOutstationPackagesAdapter.FareDetailViewHolder>() {

    /**
     * Set only by setDetails, and read by every bind; the code never copies it, so it stays the
     * caller's list.
     */
    private var packages: ArrayList<Packages>? = null
    /**
     * Passed unchanged to every Utils currency formatting call in the row.
     */
    private var currency: String? = null

    /**
     * Together with distanceTypeCode, this is the only rideType value that selects the summary
     * look; any other value, or a null rideType, gets the full breakdown.
     */
    private val hourlyTypeCode = 6
    private val distanceTypeCode = 7


    /**
     * Holds the row's views, looked up once when a row is inflated and reused whenever that row is
     * bound again.
     */
    inner class FareDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tripsText: TextView = view.findViewById(R.id.textViewTripsText)
        val baseFare: TextView = view.findViewById(R.id.tvBaseFare)
        val farePerMinute: TextView = view.findViewById(R.id.tvFarePerMinute)
        val farePerMile: TextView = view.findViewById(R.id.tvFarePerMile)
        val pKm: TextView = view.findViewById(R.id.textViewPKm)
        val baseFareValue: TextView = view.findViewById(R.id.textViewBaseFareValue)
        val distancePKmValue: TextView = view.findViewById(R.id.textViewDistancePKmValue)
        val timePKmValue: TextView = view.findViewById(R.id.textViewTimePKmValue)
        val differentialPricingEnable: TextView = view.findViewById(R.id.textViewDifferentialPricingEnable)
        val pickupChargesPerKm: TextView = view.findViewById(R.id.textViewPickupChargesperkm)
        val pickupChargesCond: TextView = view.findViewById(R.id.textViewPickupChargesCond)
        val pickupChargesCondStar: TextView = view.findViewById(R.id.textViewPickupChargesCondStar)
        val pickupChargesValues: TextView = view.findViewById(R.id.textViewPickupChargesValues)
        val packageName: TextView = view.findViewById(R.id.tvPackageName)
        val inRideLayout: LinearLayout = view.findViewById(R.id.llInRide)
        val beforeRideLayout: LinearLayout = view.findViewById(R.id.llBeforeRide)
        val separator: ImageView = view.findViewById(R.id.ivSeparator)
        val separatorUpper: ImageView = view.findViewById(R.id.ivSeparatorUpper)
    }


    /**
     * Inflates without attaching to the parent, because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareDetailViewHolder = FareDetailViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_rental_outstation_packages, parent, false))

    /**
     * The list is cast to ArrayList and stored as is, so the caller must pass an ArrayList or the
     * cast throws ClassCastException; every row is then redrawn.
     */
    fun setDetails(details: List<Packages>, currency : String?) {
        this.packages = details as ArrayList<Packages>
        this.currency = currency
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = packages?.size ?: 0

    /**
     * Gives the package name the title font and the trips line the summary font, and the rest the
     * default font; it runs on every bind.
     */
    private fun applyTypefaces(holder: FareDetailViewHolder, context: Context) {
        holder.pickupChargesValues.typeface = Fonts.defaultTypeface(context)
        holder.tripsText.typeface = Fonts.summaryTypeface(context)
        holder.baseFare.typeface = Fonts.defaultTypeface(context)
        holder.farePerMinute.typeface = Fonts.defaultTypeface(context)
        holder.farePerMile.typeface = Fonts.defaultTypeface(context)
        holder.pKm.typeface = Fonts.defaultTypeface(context)
        holder.baseFareValue.typeface = Fonts.defaultTypeface(context)
        holder.distancePKmValue.typeface = Fonts.defaultTypeface(context)
        holder.differentialPricingEnable.typeface = Fonts.defaultTypeface(context)
        holder.pickupChargesPerKm.typeface = Fonts.defaultTypeface(context)
        holder.pickupChargesCond.typeface = Fonts.defaultTypeface(context)
        holder.pickupChargesCondStar.typeface = Fonts.defaultTypeface(context)
        holder.pickupChargesValues.typeface = Fonts.defaultTypeface(context)
        holder.pickupChargesValues.typeface = Fonts.defaultTypeface(context)
        holder.packageName.typeface = Fonts.titleTypeface(context)
    }

    override fun onBindViewHolder(holder: FareDetailViewHolder, position: Int) {
        val context = holder.tripsText.context
        applyTypefaces(holder, context)
        holder.pKm.typeface=Fonts.defaultTypeface(context)
        // Hides the bottom separator only on the last row; for example, with 3 packages the row at
        // position 2 has none.
        if ( holder.adapterPosition == packages?.size!!-1)
            holder.separator.visibility = View.GONE
        else
            holder.separator.visibility = View.VISIBLE
        // Summary line: duration, distance limit and fixed fare of the package
        var time = ""
        // Each apply block runs only when its field is non-null, and the inner check also skips a
        // zero. So a missing or zero value drops that piece from the summary.
        packages?.get(position)?.fareThresholdTime?.apply {
            if (packages?.get(position)?.fareThresholdTime != 0.0) {
                val value: Double = packages?.get(position)?.fareThresholdTime!!
                // Durations are in minutes; 60 or more is split into hours and remaining minutes.
                // For example, 90 gives hour 1 and mins 30.0, which reads as 1, the singular hour
                // string, 30, the plural minute string, and then " | ".
                if (value >= 60) {
                    val hour = (value / 60).toInt()
                    val mins = value % 60

                    var minString = context.getString(R.string.rental_mins)
                    if (mins <= 1)
                        minString = context.getString(R.string.rental_min)
                    minString += " "

                    var hourString = context.getString(R.string.rental_hours)
                    if (hour <= 1)
                        hourString = context.getString(R.string.rental_hour)
                    hourString += " "
                    time += Utils.getDecimalFormat().format(hour) + " " + hourString + Utils.getDecimalFormat().format(mins) + " " + minString + " | "
                } else {
                    // Below 60 the raw Double is printed, so 45 becomes "45.0 " followed by the
                    // plural minute string and " | ".
                    var newtime = value.toString() + " "
                    if (value <= 1) {
                        newtime += context.getString(R.string.rental_min) + " | "
                    } else {
                        newtime += context.getString(R.string.rental_mins) + " | "
                    }
                    time += newtime
                }
            }
        }

        packages?.get(position)?.fareThresholdDistance?.apply {
            if (packages?.get(position)?.fareThresholdDistance != 0.0) {
                // Adds the max-distance string, the raw distance value and the user's distance
                // unit, ending in " | ".
                time += context.getString(R.string.rental_max) + " " + (packages?.get(position)?.fareThresholdDistance.toString() + " " + UserData.getDistanceUnit(context) + " | ")
            }
        }

        packages?.get(position)?.fareFixed?.apply {
            if (packages?.get(position)?.fareFixed != 0.0) {
                // The fixed fare ends the summary with no trailing separator, so the parts read as
                // time | distance | fare.
                time += (Utils.formatCurrency(currency, packages?.get(position)?.fareFixed.toString()))
            }
        }

        // These two ride types show the summary line, all others the full fare breakdown
        if ((packages?.get(position)?.rideType == hourlyTypeCode || packages?.get(position)?.rideType == distanceTypeCode)) {
            // Every visibility is set in both branches, because a recycled row may still show the
            // other look.
            holder.tripsText.text = time
            // Filled but hidden; only the trips text, package name and the two additional-rate
            // lines are shown here.
            holder.baseFare.text = context.getString(R.string.package_rate_format, " " + packages!![position].fareFixed?.toString())
            holder.baseFare.visibility = View.GONE
            holder.farePerMinute.text = context.getString(R.string.additional_per_min) + ": " + Utils.formatCurrencyAmount(currency, packages!![position].farePerMin, false)
            holder.farePerMile.text = context.getString(R.string.additional_per_km_fare, Utils.formatDistanceUnit(UserData.getDistanceUnit(context))) + ": " + Utils.formatCurrencyAmount(currency, packages!![position].farePerKmAfterThreshold, false)
            // Numbers rows from 1, so position 0 is shown as "1. " followed by the package name.
            holder.packageName.text = ((position + 1).toString() + ". " + packages?.get(position)?.packageName)
            holder.inRideLayout.visibility = View.GONE
            holder.beforeRideLayout.visibility = View.GONE
            holder.tripsText.visibility = View.VISIBLE
            holder.separatorUpper.visibility = View.VISIBLE
            holder.packageName.visibility = View.VISIBLE
            holder.farePerMinute.visibility = View.VISIBLE
            holder.farePerMile.visibility = View.VISIBLE
        } else {
            // The full breakdown uses !! on fareFixed, fareThresholdDistance, farePerKm,
            // farePerMin, farePerKmThresholdDistance, acceptSubsidyThresholdDistance and
            // acceptSubsidyAfterThreshold. Each must be non-null for these ride types, or binding
            // throws.
            holder.beforeRideLayout.visibility = View.VISIBLE
            holder.pKm.text = context.getString(R.string.per_format,Utils.formatDistanceUnit(UserData.getDistanceUnit(context)))
            // Setting the text first clears any included-distance line that an earlier bind of
            // this recycled view appended.
            holder.baseFareValue.text = Utils.formatCurrencyAmount(currency, packages!![position].fareFixed!!, false)
            if (packages!![position].fareThresholdDistance!! > 0) {
                // The leading newline puts the included distance on its own line under the base
                // fare. Both spans cover the whole appended text, making it 0.8 times the size and
                // in the light text colour.
                val spannableString = "\n" + packages!![position].fareThresholdDistance.toString() + " " + Utils.formatDistanceUnit(UserData.getDistanceUnit(context)) + " " + context.getString(R.string.included)
                val builder = SpannableStringBuilder(spannableString)
                builder.setSpan(RelativeSizeSpan(0.8f), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val foregroundColorSpan = ContextCompat.getColor(context, R.color.textColorLight)
                builder.setSpan(ForegroundColorSpan(foregroundColorSpan), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                holder.baseFareValue.append(builder)


            }
            holder.distancePKmValue.text = Utils.formatCurrencyAmount(currency, packages!![position].farePerKm!!, false)
            holder.timePKmValue.text = Utils.formatCurrencyAmount(currency, packages!![position].farePerMin!!, false)
            holder.pickupChargesPerKm.text = context.getString(R.string.per_format, Utils.formatDistanceUnit(UserData.getDistanceUnit(context)))
            // Shown only when a threshold distance is set; the text gives that distance and the
            // per-unit rate that applies after it.
            if (packages!![position].farePerKmThresholdDistance!! > 0) {
                holder.differentialPricingEnable.visibility = View.VISIBLE
                holder.differentialPricingEnable.text = context.getString(R.string.diffrential_pricing_rate, "${packages!![position].farePerKmThresholdDistance!!} ${Utils.formatDistanceUnit(UserData.getDistanceUnit(context))}", "${Utils.formatCurrencyAmount(currency, packages!![position].farePerKmAfterThreshold!!, false)}/${Utils.formatDistanceUnit(UserData.getDistanceUnit(context))}")
            } else {
                holder.differentialPricingEnable.visibility = View.GONE
            }

            // A positive subsidy threshold adds an "applicable after" note with a star next to the
            // pickup charge; otherwise both views are hidden.
            if (packages!![position].acceptSubsidyThresholdDistance!! > 0) {
                holder.pickupChargesCond.text = context.getString(R.string.applicable_after, "${packages!![position].acceptSubsidyThresholdDistance} ${Utils.formatDistanceUnit(UserData.getDistanceUnit(context))}")
                holder.pickupChargesCondStar.text = "*"
                holder.pickupChargesCond.visibility=View.VISIBLE
                holder.pickupChargesCondStar.visibility=View.VISIBLE
            }else {
                holder.pickupChargesCond.visibility=View.GONE
                holder.pickupChargesCondStar.visibility=View.GONE
            }

            holder.pickupChargesValues.text = Utils.formatCurrencyAmount(currency, packages!![position].acceptSubsidyAfterThreshold!!, false)
            // Filled but hidden, as are the per-minute and per-distance lines below; this look
            // shows the before-ride and in-ride layouts instead.
            holder.baseFare.text = context.getString(R.string.package_rate_format, " " + packages!![position].fareFixed)
            holder.baseFare.visibility = View.GONE
            holder.farePerMinute.text = context.getString(R.string.additional_per_min) + ": " + Utils.formatCurrencyAmount(currency, packages!![position].farePerMin, false)
            holder.farePerMile.text = context.getString(R.string.additional_per_km_fare, Utils.formatDistanceUnit(UserData.getDistanceUnit(context))) + ": " + Utils.formatCurrencyAmount(currency, packages!![position].farePerKmAfterThreshold, false)
            holder.inRideLayout.visibility = View.VISIBLE
            holder.tripsText.visibility = View.GONE
            holder.packageName.visibility = View.GONE
            holder.farePerMinute.visibility = View.GONE
            holder.farePerMile.visibility = View.GONE
            holder.separatorUpper.visibility = View.GONE
        }

    }
}
