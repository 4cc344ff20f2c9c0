package product.clicklabs.jugnoo.driver.stripe.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One of the driver's saved Stripe cards.
 */
class StripeCardData(
    @Expose @SerializedName("card_id") val cardId: String? = null,
    @Expose @SerializedName("brand") val brand: String? = null,
    @Expose @SerializedName("last_4") val last4: String? = null,
    @Expose @SerializedName("exp_month") val expMonth: Int = 0,
    @Expose @SerializedName("exp_year") val expYear: Int = 0
)
