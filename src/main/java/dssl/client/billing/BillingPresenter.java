package dssl.client.billing;

import javax.inject.Inject;

import dssl.client.restful.Cloud;

/** Fills the billing activity for the signed-in cloud account; without one the activity is left. */
public class BillingPresenter {
    private final BillingInteractor interactor;
    private final Cloud cloud;
    private final BillingDoorway doorway;

    @Inject
    public BillingPresenter(BillingInteractor interactor, Cloud cloud, BillingDoorway doorway) {
        this.interactor = interactor;
        this.cloud = cloud;
        this.doorway = doorway;
    }

    public void attach(BillingActivity view) {
        if (!cloud.isUserSignedIn()) {
            doorway.leave(view);
            return;
        }
        view.showBalance(interactor.getBalance());
        view.showProducts(interactor.getProducts());
    }
}
