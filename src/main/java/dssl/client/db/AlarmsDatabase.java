package dssl.client.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dssl.client.db.dao.alarms.AlarmsDao;
import dssl.client.db.entity.alarms.AlarmCategoryEntity;
import dssl.client.db.entity.alarms.AlarmChannelEntity;
import dssl.client.db.entity.alarms.AlarmEntity;

/** The alarms of the signed-in cloud account, as last read from the cloud. */
@Database(entities = {AlarmCategoryEntity.class, AlarmEntity.class, AlarmChannelEntity.class}, version = 1, exportSchema = false)
public abstract class AlarmsDatabase extends RoomDatabase {
    public abstract AlarmsDao alarmsDao();
}
