package product.clicklabs.jugnoo.driver.retrofit.model;

/**
 * One time slot of a captive driver's plan.
 */
public class CaptiveSlots {
}
