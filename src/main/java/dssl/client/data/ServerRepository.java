/*
 * Converts servers (Registrator) and channels to their database entities and back. Loads are Maybe
 * values, deferred by fromCallable and subscribed on DB. Writes go through write(), which queues
 * the action on the same thread and returns at once. Because the thread is single, a load
 * subscribed after a write call sees that write. isServerUsedInTemplates blocks until its query
 * has run behind any queued writes.
 */
package dssl.client.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.CloudServerOfflineCapabilitiesDao;
import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.dao.ServersDao;
import dssl.client.db.entity.ChannelEntity;
import dssl.client.db.entity.ServerEntity;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.CloudTrassir;
import dssl.client.restful.CloudTrassirModel;
import dssl.client.restful.DeviceFactory;
import dssl.client.restful.LostChannel;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Stored servers and their channels. Writes are fire-and-forget: each call queues its write, and
 * all database work of the repositories runs in call order on one background thread, so a load
 * sees every write asked for before it.
 */
public class ServerRepository {
    /**
     * One daemon thread named main-db runs every task in submission order, so writes never
     * overlap. Being a daemon, it does not keep the process alive. The field is package-private so
     * CameraRepository and CloudUserRepository share the same queue.
     */
    static final Scheduler DB = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "main-db");
        thread.setDaemon(true);
        return thread;
    }));

    private final CloudUsersDao cloudUsersDao;
    private final ServersDao serversDao;
    private final ChannelsDao channelsDao;
    private final CloudServerOfflineCapabilitiesDao offlineCapabilitiesDao;
    private final DeviceFactory deviceFactory;

    @Inject
    public ServerRepository(CloudUsersDao cloudUsersDao, ServersDao serversDao, ChannelsDao channelsDao,
                            CloudServerOfflineCapabilitiesDao offlineCapabilitiesDao, DeviceFactory deviceFactory) {
        this.cloudUsersDao = cloudUsersDao;
        this.serversDao = serversDao;
        this.channelsDao = channelsDao;
        this.offlineCapabilitiesDao = offlineCapabilitiesDao;
        this.deviceFactory = deviceFactory;
    }

    /**
     * Subscribes at once on DB and never reports back: completion is ignored and an error is only
     * logged.
     */
    static void write(Action action) {
        Completable.fromAction(action).subscribeOn(DB)
                .subscribe(() -> { }, e -> Timber.e(e, "database write failed"));
    }

    public Maybe<List<Registrator>> loadAddedServers() {
        // Each stored added server becomes a Registrator through deviceFactory. The query runs
        // only when the Maybe is subscribed.
        return Maybe.fromCallable(() -> {
            List<Registrator> result = new ArrayList<>();
            for (ServerEntity entity : serversDao.getAdded()) {
                result.add(deviceFactory.createRegistrator(entity));
            }
            return result;
        }).subscribeOn(DB);
    }

    /** Live and lost channels; those that came with the cloud only while it is signed in as cloudUser. */
    public Maybe<List<Channel>> loadAllChannels(boolean cloudEnabled, String cloudUser) {
        return Maybe.fromCallable(() -> {
            List<Channel> result = new ArrayList<>();
            // A null user is passed to the DAO as "".
            for (ChannelEntity entity : channelsDao.getAll(cloudEnabled, cloudUser == null ? "" : cloudUser)) {
                result.add(toChannel(entity));
            }
            return result;
        }).subscribeOn(DB);
    }

    public Maybe<ServerEntity> getCloudServer(String guid) {
        // If the DAO returns null, Maybe.fromCallable completes empty instead of emitting.
        return Maybe.fromCallable(() -> serversDao.getCloudServer(guid)).subscribeOn(DB);
    }

    /** The added server at this address and SDK port, if any. */
    public Maybe<ServerEntity> getLocalServer(String address, int port) {
        // As with getCloudServer, a null result completes the Maybe empty.
        return Maybe.fromCallable(() -> serversDao.getLocalServer(address, port)).subscribeOn(DB);
    }

    public void saveServer(Registrator registrator) {
        // The entity is built on the caller's thread, so later changes to the registrator do not
        // reach the queued insert.
        ServerEntity entity = toEntity(registrator);
        write(() -> serversDao.insert(entity));
    }

    /** A server that the cloud account lists; its trails and fingerprint are kept. */
    public void saveServer(CloudTrassirModel model, String user) {
        // The lookup and the insert run in one queued action, so no other write can fall between
        // them. An existing row keeps every field not set here, while a new row is created as a
        // cloud server with the model's guid.
        write(() -> {
            ServerEntity entity = serversDao.getCloudServer(model.getGuid());
            if (entity == null) {
                entity = new ServerEntity();
                entity.type = ServerEntity.TYPE_CLOUD;
                entity.guid = model.getGuid();
            }
            entity.name = model.getName();
            entity.nodeKey = model.getNodeKey();
            entity.hub = model.getHub();
            entity.connectionKey = model.getConnectionKey();
            entity.cloudUser = user;
            serversDao.insert(entity);
        });
    }

    public void saveAllServers(List<Server> servers) {
        // Only Registrator instances are saved, each as its own queued write; other servers are
        // skipped.
        for (Server server : servers) {
            if (server instanceof Registrator) saveServer((Registrator) server);
        }
    }

    public void saveChannels(List<Channel> channels) {
        List<ChannelEntity> entities = new ArrayList<>();
        for (Channel channel : channels) entities.add(toEntity(channel));
        // The whole list goes in as a single queued write.
        write(() -> channelsDao.insert(entities));
    }

    /** The server's channels that templates show stay, as lost ones; its other channels go. */
    public void preserveTemplateChannels(String id) {
        // Both steps run in one queued action in this order, so no other write falls between the
        // marking and the delete.
        write(() -> {
            channelsDao.markTemplateChannelsLost(id);
            channelsDao.deleteLiveForServer(id);
        });
    }

    /** The server leaves the user's list, its record stays. */
    public void removeFromAdded(Registrator registrator) {
        // localId is read now, so the queued write uses the id as of this call. removeServer and
        // updateServerGuid do the same.
        int localId = registrator.localId;
        write(() -> serversDao.removeFromAdded(localId));
    }

    public void removeServer(Registrator registrator) {
        int localId = registrator.localId;
        write(() -> serversDao.delete(localId));
    }

    public void deleteChannelsForServer(String id) {
        write(() -> channelsDao.deleteForServer(id));
    }

    public void deleteCloudTrassirChannels() {
        write(channelsDao::deleteCloudTrassirChannels);
    }

    public void updateServerGuid(Registrator registrator, String newId) {
        int localId = registrator.localId;
        write(() -> serversDao.updateGuid(localId, newId));
    }

    public void updateSerializedTrails(String user, String guid, String trailsJson) {
        write(() -> serversDao.updateTrails(user, guid, trailsJson));
    }

    public void updateFingerprint(String guid, String fingerprint) {
        write(() -> serversDao.updateFingerprint(guid, fingerprint));
    }

    /** Whether a template shows a channel of this server; waits for the queued writes. */
    public boolean isServerUsedInTemplates(String id) {
        // The query queues behind every earlier write and the caller waits for its result. Calling
        // this from a task on DB would wait on its own thread and never return.
        return Maybe.fromCallable(() -> channelsDao.countTemplateChannels(id) > 0).subscribeOn(DB).blockingGet(false);
    }

    static ServerEntity toEntity(Registrator registrator) {
        ServerEntity entity = new ServerEntity();
        entity.id = registrator.localId;
        entity.guid = registrator.id == null ? "" : registrator.id;
        // CloudTrassir servers are typed as cloud and all others as local. Every entity made here
        // is marked added, and a null id is stored as "".
        entity.type = registrator instanceof CloudTrassir ? ServerEntity.TYPE_CLOUD : ServerEntity.TYPE_LOCAL;
        entity.added = true;
        entity.name = registrator.name;
        entity.address = registrator.address;
        entity.sdkPort = registrator.getSdkPort();
        entity.videoPort = registrator.getVideoPort();
        entity.user = registrator.user;
        entity.password = registrator.password;
        entity.enable = registrator.enable;
        entity.showNetworkChannels = registrator.showNetworkChannels;
        entity.useCloudLogin = registrator.useCloudLogin;
        return entity;
    }

    static ChannelEntity toEntity(Channel channel) {
        ChannelEntity entity = new ChannelEntity();
        entity.serverGuid = channel.id.server;
        entity.channelGuid = channel.id.channel;
        entity.name = channel.name;
        entity.remoteGuid = channel.remote_guid;
        entity.tariff = channel.tariff;
        entity.activeService = channel.isActiveService;
        entity.mainStream = channel.mainStream;
        entity.subStream = channel.subStream;
        entity.fromCloudCamera = channel.id.fromCloudCamera;
        entity.fromCloudTrassir = channel.id.fromCloudTrassir;
        entity.merged = channel.id.isMerged;
        // lost is set from the channel's class, and removed can only be true for a LostChannel.
        entity.lost = channel instanceof LostChannel;
        entity.removed = channel instanceof LostChannel && ((LostChannel) channel).isRemoved();
        return entity;
    }

    /**
     * Reverses toEntity(Channel). Null strings come back as "". A lost row is wrapped in
     * LostChannel with its removed flag, so a removed LostChannel stored as lost=true and
     * removed=true comes back as a LostChannel with setRemoved(true).
     */
    static Channel toChannel(ChannelEntity entity) {
        ChannelId id = new ChannelId(entity.channelGuid, entity.serverGuid);
        id.fromCloudCamera = entity.fromCloudCamera;
        id.fromCloudTrassir = entity.fromCloudTrassir;
        id.isMerged = entity.merged;
        Channel channel = new Channel(id);
        channel.name = entity.name == null ? "" : entity.name;
        channel.remote_guid = entity.remoteGuid == null ? "" : entity.remoteGuid;
        channel.tariff = entity.tariff == null ? "" : entity.tariff;
        channel.isActiveService = entity.activeService;
        channel.mainStream = entity.mainStream;
        channel.subStream = entity.subStream;
        if (!entity.lost) return channel;
        LostChannel lost = new LostChannel(channel);
        lost.setRemoved(entity.removed);
        return lost;
    }
}
