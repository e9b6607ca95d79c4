/*
 * Declares the app's Room database. The seven entity classes fix its tables, and each abstract
 * accessor returns a DAO that Room implements. The schema is at version 1 and is not exported.
 * Several DAOs read more than their own table: ChannelsDao queries template_channels, so templates
 * and channels must stay in this one database.
 */
package dssl.client.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.CloudServerOfflineCapabilitiesDao;
import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.dao.LicensesDao;
import dssl.client.modules.repository.ModuleEntity;
import dssl.client.modules.repository.ModulesDao;
import dssl.client.db.dao.PurchaseDao;
import dssl.client.db.dao.ServersDao;
import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateDao;
import dssl.client.db.entity.CameraPlaceholderEntity;
import dssl.client.db.entity.ChannelEntity;
import dssl.client.db.entity.CloudUserEntity;
import dssl.client.db.entity.ServerEntity;
import dssl.client.db.entity.TemplateChannelEntity;
import dssl.client.db.entity.TemplateEntity;

/** The app's database: servers, channels, templates, cloud users, camera placeholders and recorders' modules. */
@Database(entities = {ServerEntity.class, ChannelEntity.class, TemplateEntity.class,
        TemplateChannelEntity.class, CloudUserEntity.class, CameraPlaceholderEntity.class, ModuleEntity.class},
        version = 1, exportSchema = false)
public abstract class MainDatabase extends RoomDatabase {
    public abstract ServersDao serversDao();

    public abstract ChannelsDao channelsDao();

    public abstract TemplateDao templateDao();

    // TemplateRepository pairs this DAO with templateDao; both must come from the same database
    // instance.
    public abstract TemplateChannelsDao templateChannelsDao();

    public abstract CloudUsersDao cloudUsersDao();

    public abstract CameraPlaceholdersDao cameraPlaceholdersDao();

    public abstract ChannelStatisticsDao channelStatisticsDao();

    public abstract CloudServerOfflineCapabilitiesDao cloudServerOfflineCapabilitiesDao();

    public abstract PurchaseDao purchaseDao();

    public abstract LicensesDao licensesDao();

    // ModuleEntity, from the modules package, is listed among the entities above, so its table
    // lives here too.
    public abstract ModulesDao modulesDao();
}
