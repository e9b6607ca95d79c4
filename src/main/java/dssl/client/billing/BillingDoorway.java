package dssl.client.billing;

import android.app.Activity;

import javax.inject.Inject;

/** The way out of the billing activity, back to the window that opened it. */
public class BillingDoorway {

    @Inject
    public BillingDoorway() {
    }

    public void leave(Activity activity) {
        activity.finish();
    }
}
