/*
 * Converts cloud camera placeholders and cloud camera channels between their model and entity
 * forms. Loads are deferred Maybe values subscribed on ServerRepository.DB. Writes go through
 * ServerRepository.write, so they share one thread and one queue with that repository's work and
 * run in call order. Channel conversion reuses ServerRepository.toEntity and then marks each
 * channel as coming from a cloud camera.
 */
package dssl.client.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.entity.CameraPlaceholderEntity;
import dssl.client.db.entity.ChannelEntity;
import dssl.client.restful.Channel;
import dssl.client.restful.CloudCameraPlaceholder;
import io.reactivex.Maybe;

/** The cloud cameras of the last session and their channels; writes as in ServerRepository. */
public class CameraRepository {
    private final CameraPlaceholdersDao placeholdersDao;
    private final ChannelsDao channelsDao;
    private final ChannelStatisticsDao channelStatisticsDao;

    @Inject
    public CameraRepository(CameraPlaceholdersDao placeholdersDao, ChannelsDao channelsDao,
                            ChannelStatisticsDao channelStatisticsDao) {
        this.placeholdersDao = placeholdersDao;
        this.channelsDao = channelsDao;
        this.channelStatisticsDao = channelStatisticsDao;
    }

    /** None while the cloud is off. */
    public Maybe<List<CloudCameraPlaceholder>> loadCameraPlaceholders(boolean cloudEnabled) {
        // Emits an empty list at once, on the subscriber's thread, without touching the database.
        if (!cloudEnabled) return Maybe.just(Collections.emptyList());
        // The query runs only when the Maybe is subscribed, and then on the DB thread.
        return Maybe.fromCallable(() -> {
            List<CloudCameraPlaceholder> result = new ArrayList<>();
            for (CameraPlaceholderEntity entity : placeholdersDao.getAll()) {
                CloudCameraPlaceholder placeholder = new CloudCameraPlaceholder();
                // Null text fields become "", so callers need no null checks. The remaining fields
                // are copied as they are.
                placeholder.id = entity.guid == null ? "" : entity.guid;
                placeholder.name = entity.name == null ? "" : entity.name;
                placeholder.user = entity.user == null ? "" : entity.user;
                placeholder.nodeKey = entity.nodeKey;
                placeholder.deviceId = entity.deviceId;
                placeholder.isShared = entity.isShared;
                placeholder.enable = entity.enable;
                // The key goes in through the setter and comes back out through connectionKey() in
                // saveCameraPlaceholders.
                placeholder.setConnectionKey(entity.connectionKey);
                result.add(placeholder);
            }
            return result;
        }).subscribeOn(ServerRepository.DB);
    }

    public void saveCameraPlaceholders(Collection<CloudCameraPlaceholder> placeholders) {
        // Entities are built now, on the caller's thread, so the queued insert uses the values as
        // of this call.
        List<CameraPlaceholderEntity> entities = new ArrayList<>();
        for (CloudCameraPlaceholder placeholder : placeholders) {
            CameraPlaceholderEntity entity = new CameraPlaceholderEntity();
            entity.connectionKey = placeholder.connectionKey();
            entity.guid = placeholder.id;
            entity.name = placeholder.name;
            entity.user = placeholder.user;
            entity.nodeKey = placeholder.nodeKey;
            entity.deviceId = placeholder.deviceId;
            entity.isShared = placeholder.isShared;
            entity.enable = placeholder.enable;
            entities.add(entity);
        }
        ServerRepository.write(() -> placeholdersDao.insert(entities));
    }

    public void deleteCameraPlaceholders() {
        ServerRepository.write(placeholdersDao::deleteAll);
    }

    public void saveCloudCameraChannels(List<Channel> channels) {
        List<ChannelEntity> entities = new ArrayList<>();
        for (Channel channel : channels) {
            ChannelEntity entity = ServerRepository.toEntity(channel);
            // Every channel is stored as a cloud camera channel, whatever its id's own
            // fromCloudCamera flag says.
            entity.fromCloudCamera = true;
            entities.add(entity);
        }
        ServerRepository.write(() -> channelsDao.insert(entities));
    }

    public void deleteCloudCameraChannels() {
        ServerRepository.write(channelsDao::deleteCloudCameraChannels);
    }
}
