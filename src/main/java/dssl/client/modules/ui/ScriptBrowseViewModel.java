package dssl.client.modules.ui;

import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;

/** A module's page on its recorder. */
public class ScriptBrowseViewModel extends ViewModel {
    private final Settings settings;
    private final int serverId;
    private final String url;

    @Inject
    public ScriptBrowseViewModel(Settings settings, Integer serverId, String url) {
        this.settings = settings;
        this.serverId = serverId;
        this.url = url;
    }

    /** The page's full address, or null when the recorder is no longer added. */
    public String getPageUrl() {
        Server server = settings.getServer(serverId);
        if (!(server instanceof Registrator)) return null;
        return ModulesViewModel.serverUrl((Registrator) server) + url;
    }
}
