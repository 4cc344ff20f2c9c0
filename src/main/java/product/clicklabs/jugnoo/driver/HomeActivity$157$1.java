package product.clicklabs.jugnoo.driver;

class HomeActivity$157$1 implements Runnable {
    final HomeActivity$157 parent;

    HomeActivity$157$1(HomeActivity$157 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.homeActivity.acknowledgeManualEngagement(parent.val$activity);
    }
}
