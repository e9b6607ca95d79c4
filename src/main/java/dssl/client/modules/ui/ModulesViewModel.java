/*
 * Gathers the modules of every added recorder on a background thread and publishes the combined
 * list through LiveData.
 */
package dssl.client.modules.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dssl.client.modules.repository.ModuleEntity;
import dssl.client.modules.repository.ModulesRepository;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;

/** The modules of the added recorders, fetched in the background. */
public class ModulesViewModel extends ViewModel {
    private final Settings settings;
    private final ModulesRepository repository;
    private final MutableLiveData<List<ModuleEntity>> modules = new MutableLiveData<>();

    @Inject
    public ModulesViewModel(Settings settings, ModulesRepository repository) {
        this.settings = settings;
        this.repository = repository;
    }

    /** The recorder's address for its modules and their pages. */
    static String serverUrl(Registrator registrator) {
        return "https://" + registrator.address + ":" + registrator.getSdkPort();
    }

    public LiveData<List<ModuleEntity>> getModules() {
        // A load starts whenever no list has been posted yet, so calls made before the first
        // result each start one.
        if (modules.getValue() == null) refresh();
        return modules;
    }

    public void refresh() {
        // Each call starts its own thread, because the repository blocks on the network and the
        // database.
        new Thread(() -> {
            List<ModuleEntity> all = new ArrayList<>();
            for (Server server : settings.getAddedServers()) {
                // Servers that are not Registrator instances are skipped.
                if (server instanceof Registrator) {
                    all.addAll(repository.getModules(server.localId, serverUrl((Registrator) server)));
                }
            }
            // postValue hands the list to the main thread; if two lists are posted before it runs,
            // only the later one is delivered.
            modules.postValue(all);
        }, "Modules").start();
    }
}
