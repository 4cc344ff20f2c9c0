package product.clicklabs.jugnoo.driver.stripe.model

/**
 * One of the driver's saved Stripe cards.
 */
class StripeCardData
