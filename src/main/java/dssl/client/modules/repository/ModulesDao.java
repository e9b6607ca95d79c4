/*
 * Room access to the modules table: it reads one server's modules sorted by name, and replaces
 * them by deleting all of that server's rows before inserting the new list.
 */
package dssl.client.modules.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class ModulesDao {
    @Query("SELECT * FROM modules WHERE serverId = :serverId ORDER BY name")
    public abstract List<ModuleEntity> getModules(int serverId);

    @Query("DELETE FROM modules WHERE serverId = :serverId")
    abstract void deleteModules(int serverId);

    /**
     * Room aborts on conflict by default, so two entries with the same url for one server make the
     * insert throw.
     */
    @Insert
    abstract void insertModules(List<ModuleEntity> modules);

    public void replaceModules(int serverId, List<ModuleEntity> modules) {
        deleteModules(serverId);
        insertModules(modules);
    }
}
