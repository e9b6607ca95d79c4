/*
 * Cell rows are keyed by templateId and cell, so insert with REPLACE overwrites the same cell of
 * the same template.
 */
package dssl.client.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import dssl.client.db.entity.TemplateChannelEntity;

@Dao
public interface TemplateChannelsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<TemplateChannelEntity> channels);

    @Query("SELECT * FROM template_channels WHERE templateId = :templateId")
    List<TemplateChannelEntity> getForTemplate(int templateId);

    @Query("DELETE FROM template_channels WHERE templateId = :templateId")
    void deleteForTemplate(int templateId);

    /**
     * Matches channelKey, so the cells go from every template at once. Room expands the list into
     * IN placeholders.
     */
    @Query("DELETE FROM template_channels WHERE channelKey IN (:channelKeys)")
    void deleteChannels(List<String> channelKeys);

}
