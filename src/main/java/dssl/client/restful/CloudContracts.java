package dssl.client.restful;

/**
 * What the navigation asks of the cloud account.
 */
public interface CloudContracts {
    boolean isUserSignedIn();
}
