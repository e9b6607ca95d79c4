/*
 * Opens the main Room database once per component from the application and hands out its DAOs.
 * Each DAO provider depends on that one MainDatabase, so every DAO injected anywhere belongs to
 * the same database instance and shares its transactions and invalidation. The DAOs are singletons
 * too, so each type is fetched from the database once.
 */
package dssl.client.di.modules;

import android.app.Application;

import androidx.room.Room;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.CloudServerOfflineCapabilitiesDao;
import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.dao.LicensesDao;
import dssl.client.db.dao.PurchaseDao;
import dssl.client.db.dao.ServersDao;
import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateDao;
import dssl.client.modules.repository.ModulesDao;

@Module
public class RepositoryModule {
    /**
     * The file name Room opens; a different name would open a separate, empty database and leave
     * the data in the old file untouched.
     */
    public static final String MAIN_DATABASE_NAME = "main.db";

    @Provides
    @Singleton
    MainDatabase provideMainDatabase(Application application) {
        // Built from the Application, so the singleton database keeps no activity in memory;
        // nothing else is set on the builder.
        return Room.databaseBuilder(application, MainDatabase.class, MAIN_DATABASE_NAME).build();
    }

    @Provides
    @Singleton
    PurchaseDao providePurchaseDao(MainDatabase database) {
        return database.purchaseDao();
    }

    @Provides
    @Singleton
    CloudUsersDao provideCloudUsersDao(MainDatabase database) {
        return database.cloudUsersDao();
    }

    @Provides
    @Singleton
    ServersDao provideServersDao(MainDatabase database) {
        return database.serversDao();
    }

    @Provides
    @Singleton
    ChannelsDao provideChannelsDao(MainDatabase database) {
        return database.channelsDao();
    }

    @Provides
    @Singleton
    CloudServerOfflineCapabilitiesDao provideCloudServerOfflineCapabilitiesDao(MainDatabase database) {
        return database.cloudServerOfflineCapabilitiesDao();
    }

    @Provides
    @Singleton
    CameraPlaceholdersDao provideCameraDao(MainDatabase database) {
        return database.cameraPlaceholdersDao();
    }

    @Provides
    @Singleton
    ChannelStatisticsDao provideChannelStatisticsDao(MainDatabase database) {
        return database.channelStatisticsDao();
    }

    @Provides
    @Singleton
    TemplateDao provideTemplatesDao(MainDatabase database) {
        return database.templateDao();
    }

    @Provides
    @Singleton
    TemplateChannelsDao provideTemplateChannelsDao(MainDatabase database) {
        return database.templateChannelsDao();
    }

    @Provides
    @Singleton
    LicensesDao provideLicensesDao(MainDatabase database) {
        return database.licensesDao();
    }

    @Provides
    @Singleton
    ModulesDao provideModulesDao(MainDatabase database) {
        // ModulesDao lives in another package but is served from the same MainDatabase.
        return database.modulesDao();
    }
}
