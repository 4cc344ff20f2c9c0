/*
 * Hosts the Stripe wallet screen. The frag_wallet fragment shows the wallet, and this activity
 * answers its requests by opening card detail, add-card or transaction fragments in the container.
 * Each request adds the new fragment with slide animations, hides the wallet fragment, and records
 * a back-stack entry, so Back removes it and shows the wallet again. cardsEnabled, read from Prefs
 * in onCreate, gates the two card actions; openTransactions has no such check. Card lists arrive
 * through onCards and are forwarded to the wallet fragment.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet

import android.os.Bundle
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_stripe_cards.*

import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.fragments.WalletTransactionFragment
import product.clicklabs.jugnoo.driver.stripe.StripeCardsStateListener
import product.clicklabs.jugnoo.driver.stripe.model.StripeCardData
import product.clicklabs.jugnoo.driver.utils.BaseFragmentActivity
import product.clicklabs.jugnoo.driver.utils.Prefs

import production.moto.driver.R as AppR

class StripeCardsActivity : BaseFragmentActivity(), StripeCardsStateListener,
    StripeWalletFragment.StripeWalletInteractor {


    /**
     * this variable decides whether cards and payment methods are enabled or not
     */
    private var cardsEnabled: Boolean = false

    /**
     * Finds the fragment at frag_wallet, then looks it up again by its tag. Both !! throw if the
     * layout has no fragment there. Only the first card is passed on, and a null or empty list
     * sends null.
     */
    override fun onCards(stripeCardData: ArrayList<StripeCardData>?) {
        //set card data to fragment
        val frag: StripeWalletFragment = supportFragmentManager
            .findFragmentByTag(supportFragmentManager.findFragmentById(R.id.frag_wallet)!!.tag) as StripeWalletFragment
        frag.setCardData(if (stripeCardData != null && stripeCardData.size > 0) stripeCardData[0] else null)
    }

    override fun openCardDetail(stripeCardData: StripeCardData) {
        // With cards disabled, a long toast is shown and no fragment is opened.
        if(!cardsEnabled){
            Toast.makeText(this, getString(AppR.string.no_payment_methods_available), Toast.LENGTH_LONG).show()
            return
        }
        // Hiding rather than replacing keeps the wallet fragment's view and state. Popping the
        // back-stack entry reverses both the add and the hide.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                AppR.anim.slide_in_right,
                AppR.anim.slide_out_left,
                AppR.anim.slide_in_left,
                AppR.anim.slide_out_right
            )
            .add(
                container.id,
                StripeViewCardFragment.newInstance(stripeCardData),
                StripeViewCardFragment::class.simpleName
            )
            .addToBackStack(StripeViewCardFragment::class.simpleName)
            .hide(
                supportFragmentManager.findFragmentByTag(
                    supportFragmentManager
                        .findFragmentById(R.id.frag_wallet)!!.tag
                )!!
            ).commit()
    }

    override fun openAddCard() {
        if(!cardsEnabled){
            Toast.makeText(this, getString(AppR.string.no_payment_methods_available), Toast.LENGTH_LONG).show()
            return
        }
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                AppR.anim.slide_in_right,
                AppR.anim.slide_out_left,
                AppR.anim.slide_in_left,
                AppR.anim.slide_out_right
            )
            .add(
                container.id,
                StripeAddCardFragment(),
                StripeAddCardFragment::class.simpleName
            )
            .addToBackStack(StripeAddCardFragment::class.simpleName)
            .hide(
                supportFragmentManager.findFragmentByTag(
                    supportFragmentManager
                        .findFragmentById(R.id.frag_wallet)!!.tag
                )!!
            ).commit()
    }

    override fun onBackPressed() {
        // Default handling pops the top back-stack entry if there is one, and otherwise finishes
        // the activity.
        super.onBackPressed()
        if (supportFragmentManager.fragments == null && supportFragmentManager.fragments.size == 0) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any stored value other than 1 leaves cards disabled, including a missing key, which
        // defaults to 0.
        cardsEnabled = Prefs.with(this).getInt("stripe_cards_enabled", 0) == 1
        setContentView(AppR.layout.activity_stripe_cards)
    }

    override fun openTransactions() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                AppR.anim.slide_in_right,
                AppR.anim.slide_out_left,
                AppR.anim.slide_in_left,
                AppR.anim.slide_out_right
            )
            .add(
                container.id,
                WalletTransactionFragment.newInstance(true),
                WalletTransactionFragment::class.simpleName
            )
            .addToBackStack(WalletTransactionFragment::class.simpleName)
            .hide(
                supportFragmentManager.findFragmentByTag(
                    supportFragmentManager
                        .findFragmentById(R.id.frag_wallet)!!.tag
                )!!
            ).commit()
    }

    /**
     * Lets the wallet fragment read the flag set in onCreate.
     */
    override fun isCardsEnabled(): Boolean {
        return cardsEnabled
    }

}
