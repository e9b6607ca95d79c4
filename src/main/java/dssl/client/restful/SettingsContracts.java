package dssl.client.restful;

/** What the navigation asks of the settings store. */
public interface SettingsContracts {
    boolean hasServers();
}
