package product.clicklabs.jugnoo.driver.stripe;

import java.util.ArrayList;

import product.clicklabs.jugnoo.driver.stripe.model.StripeCardData;

/**
 * The host of the Stripe wallet screens: told the driver's saved cards, and asked whether cards
 * are enabled.
 */
public interface StripeCardsStateListener {

	void onCards(ArrayList<StripeCardData> stripeCardData);

	boolean isCardsEnabled();
}
