package dssl.client.modules.repository;

import java.util.List;

public interface ModulesRepository {
    /** The recorder's modules: fetched from it, else as last listed. */
    List<ModuleEntity> getModules(int serverId, String serverUrl);
}
