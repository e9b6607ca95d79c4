/*
 * Refreshes one recorder's stored modules from the network, then always answers from the database.
 */
package dssl.client.modules.repository;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import dssl.client.modules.api.ModulesApi;
import timber.log.Timber;

public class ModulesRepositoryImpl implements ModulesRepository {
    private final ModulesDao modulesDao;
    private final ModulesApi.Factory apiFactory;

    @Inject
    public ModulesRepositoryImpl(ModulesDao modulesDao, ModulesApi.Factory apiFactory) {
        this.modulesDao = modulesDao;
        this.apiFactory = apiFactory;
    }

    @Override
    public List<ModuleEntity> getModules(int serverId, String serverUrl) {
        try {
            // Rows are replaced only once the whole list has been read, so a failure mid-read
            // keeps the old rows.
            modulesDao.replaceModules(serverId, apiFactory.create(serverUrl).fetchModules(serverId));
        } catch (IOException e) {
            // After a failed fetch, the last stored list is returned; a recorder never fetched
            // successfully gives an empty list.
            Timber.w(e, "Modules of server %d not fetched", serverId);
        }
        return modulesDao.getModules(serverId);
    }
}
