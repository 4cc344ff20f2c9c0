/*
 * Re-sends the manual engagement acknowledgement from the callback's HomeActivity for its
 * activity; the callback posts it after a network failure.
 */
package product.clicklabs.jugnoo.driver;

class ManualEngagementAckRetry implements Runnable {
    final ManualEngagementAckCallback parent;

    ManualEngagementAckRetry(ManualEngagementAckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.homeActivity.acknowledgeManualEngagement(parent.activity);
    }
}
