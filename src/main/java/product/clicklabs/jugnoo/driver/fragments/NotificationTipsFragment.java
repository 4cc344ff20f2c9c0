package product.clicklabs.jugnoo.driver.fragments;

/**
 * The Tips tab of the notification inbox: the tips to earn more sent to the driver, from the same
 * /fetch_pushes_for_user list as the messages.
 */
public class NotificationTipsFragment extends NotificationMessagesFragment {

	@Override
	protected String getNotificationType() {
		return "tip";
	}
}
