/*
 * Reads and writes the alarm tables of the alarms database. LiveData queries re-emit whenever
 * their tables change; every other call runs synchronously on the caller's thread. No foreign keys
 * link the tables, so removing a category or replacing an alarm leaves its alarms or channel rows
 * untouched.
 */
package dssl.client.db.dao.alarms;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import dssl.client.db.entity.alarms.AlarmCategoryEntity;
import dssl.client.db.entity.alarms.AlarmChannelEntity;
import dssl.client.db.entity.alarms.AlarmEntity;

@Dao
public abstract class AlarmsDao {

    @Query("SELECT * FROM alarm_categories ORDER BY id")
    public abstract LiveData<List<AlarmCategoryEntity>> observeCategories();

    /**
     * Emits null while no category has this id.
     */
    @Query("SELECT name FROM alarm_categories WHERE id = :categoryId")
    public abstract LiveData<String> observeCategoryName(long categoryId);

    /**
     * COALESCE turns the NULL that SUM gives on an empty table into 0.
     */
    @Query("SELECT COALESCE(SUM(unprocessedCount), 0) FROM alarm_categories")
    public abstract int getTotalUnprocessedCount();

    /** The alarms of a category, newest first. */
    @Query("SELECT * FROM alarms WHERE categoryId = :categoryId ORDER BY time DESC, id DESC LIMIT :limit OFFSET :offset")
    public abstract List<AlarmEntity> getAlarms(long categoryId, int limit, int offset);

    /**
     * Null when no alarm has this id.
     */
    @Query("SELECT * FROM alarms WHERE id = :alarmId")
    public abstract AlarmEntity getAlarm(long alarmId);

    /** In the order they were stored, the cloud's. */
    @Query("SELECT * FROM alarm_channels WHERE alarmId IN (:alarmIds) ORDER BY rowid")
    public abstract List<AlarmChannelEntity> getChannels(List<Long> alarmIds);

    /**
     * Lists the alarms of a category whose status string differs from status.
     */
    @Query("SELECT id FROM alarms WHERE categoryId = :categoryId AND status != :status")
    public abstract List<Long> getAlarmIdsNotInStatus(long categoryId, String status);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertCategories(List<AlarmCategoryEntity> categories);

    /**
     * REPLACE deletes and reinserts a row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAlarms(List<AlarmEntity> alarms);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertChannels(List<AlarmChannelEntity> channels);

    /**
     * With an empty keptIds list, NOT IN () is true for every row, so all categories are deleted.
     */
    @Query("DELETE FROM alarm_categories WHERE id NOT IN (:keptIds)")
    public abstract void deleteCategoriesExcept(List<Long> keptIds);

    /**
     * status is stored as an AlarmStatus name.
     */
    @Query("UPDATE alarms SET status = :status WHERE id = :alarmId")
    public abstract void setStatus(long alarmId, String status);

    @Query("UPDATE alarms SET status = :status WHERE categoryId = :categoryId")
    public abstract void setStatusInCategory(long categoryId, String status);

    /**
     * The count is stored as given; it is not computed from the alarms table.
     */
    @Query("UPDATE alarm_categories SET unprocessedCount = :count WHERE id = :categoryId")
    public abstract void setUnprocessedCount(long categoryId, int count);

    @Query("UPDATE alarm_categories SET isMuted = :muted WHERE id = :categoryId")
    public abstract void setMuted(long categoryId, boolean muted);
}
