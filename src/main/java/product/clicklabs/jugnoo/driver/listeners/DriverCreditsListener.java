package product.clicklabs.jugnoo.driver.listeners;

/**
 * The credits screens ask their host to show another credits screen or the home.
 */
public interface DriverCreditsListener {

	void showEarnCredits();

	void showSendCredits();

	void showGetCredits();

	void openShareEarnPlain();

	void openShareEarnHighlighted();

	void openHome();
}
