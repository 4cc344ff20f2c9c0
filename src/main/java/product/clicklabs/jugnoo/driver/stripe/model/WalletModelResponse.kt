/*
 * Wallet state parsed by Gson: balance, debt, currency, saved Stripe cards and preset top-up
 * amounts. The balance and the debt are combined into one spendable figure.
 */
package product.clicklabs.jugnoo.driver.stripe.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

class WalletModelResponse : FeedCommonResponseKotlin() {

    @Expose
    @SerializedName("wallet_balance")
    private var walletBalance = 0.0

    @Expose
    @SerializedName("user_debt")
    private var userDebt = 0.0

    @Expose
    @SerializedName("currency")
    private var currency: String? = null

    @Expose
    @SerializedName("stripe_cards")
    private var stripeCards: List<StripeCardData>? = null

    @Expose
    @SerializedName("quick_add_amounts")
    private var quickAddAmounts: List<Double>? = null


    fun getAvailableBalance(): Double {
        // Wallet 50.0 with debt 12.5 gives 37.5. The result is negative when debt exceeds balance.
        // A missing key leaves that field at 0.0.
        return walletBalance - userDebt
    }

    fun getCurrency(): String? {
        return currency
    }

    fun getQuickAddAmounts(): List<Double>? {
        return quickAddAmounts
    }

    fun getStripeCards(): List<StripeCardData>? {
        return stripeCards
    }

    fun getWalletBalance(): Double {
        return walletBalance
    }
}
