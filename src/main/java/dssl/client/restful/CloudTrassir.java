package dssl.client.restful;

import dssl.client.events.SubscriptionWindow;

/** A server the cloud account lists, reached with the cloud's login. */
public class CloudTrassir extends Registrator {
    public CloudTrassir() {
        useCloudLogin = true;
    }

    public void unsubscribe() {
        SubscriptionWindow.getCloudSubscription().unsubscribe(this);
    }
}
