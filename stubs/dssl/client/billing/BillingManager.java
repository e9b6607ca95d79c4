package dssl.client.billing;

import android.content.Context;

import androidx.work.WorkManager;

import java.util.Collections;
import java.util.List;

import dssl.client.restful.Cloud;

/**
 * STAND-IN for the store's billing service (in-app purchases), which is not rebuilt. It binds to no
 * service and answers "unpaid": no product is offered, no purchase is held, so nothing can be bought.
 */
public class BillingManager {

    public BillingManager(Cloud cloud, WorkManager workManager) {
    }

    /** There is no store service to bind to. */
    public void bindToService(Context context) {
    }

    public void close() {
    }

    /** The products the store offers for sale: none. */
    public List<String> getProducts() {
        return Collections.emptyList();
    }
}
