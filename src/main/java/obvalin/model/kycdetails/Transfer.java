package obvalin.model.kycdetails;

/**
 * A payout to the agent's Stripe account; the responses carry them, no screen reads them yet.
 */
public class Transfer {
}
