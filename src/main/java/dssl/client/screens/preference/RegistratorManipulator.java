/*
 * Gives server-editing settings pages the app's ServerRepository, read from the app component on
 * each call.
 */
package dssl.client.screens.preference;

import dssl.client.TrassirApp;
import dssl.client.data.ServerRepository;
import dssl.client.screens.NestedPreferenceScreen;

/**
 * A settings page that edits added servers.
 */
public abstract class RegistratorManipulator extends NestedPreferenceScreen {
    protected ServerRepository getServerRepository() {
        return TrassirApp.getInstance().appComponent.getServerRepository();
    }
}
