package dssl.client.restful;

/**
 * The balance of a subscription camera, as the cloud reports it.
 */
public class SubscriptionCameraBalance {
}
