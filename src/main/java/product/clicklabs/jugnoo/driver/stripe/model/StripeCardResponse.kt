package product.clicklabs.jugnoo.driver.stripe.model

import product.clicklabs.jugnoo.driver.ui.models.FeedCommonResponseKotlin

/**
 * The answer to adding a Stripe card.
 */
class StripeCardResponse : FeedCommonResponseKotlin()
