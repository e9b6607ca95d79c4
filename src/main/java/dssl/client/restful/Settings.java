/*
 * Keeps the app's in-memory registry of added servers, their channel lists, lost (zombie)
 * channels, layout templates and server health, with each map guarded by its own ReentrantLock,
 * and mirrors changes into the server, camera and template repositories. At startup, loadCache
 * fills these maps from the database; right after an upgrade from an older build it imports a
 * settings.json file into the database instead. Two producer objects answer registrator and
 * channel enumeration subscriptions by running background requests that walk snapshot copies of
 * the maps and dispatch each item. Lookups such as getStrongServer decide which of several
 * registrators with the same id, a server known to the cloud connection manager, or a cloud camera
 * should serve a channel. Channel changes go to a BehaviorSubject read by getChannels and to a
 * PublishSubject that getChannelAsync waits on. The nested Application class holds user
 * preferences, seeded from resources and stored in SharedPreferences.
 */
package dssl.client.restful;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.util.Predicate;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import dssl.client.BuildConfig;
import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.analytics.LocalRegistratorsCountProperty;
import dssl.client.data.CameraRepository;
import dssl.client.data.ServerRepository;
import dssl.client.data.TemplateRepository;
import dssl.client.db.entity.ServerEntity;
import dssl.client.eventbus.EventDispatcher;
import dssl.client.eventbus.Produce;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.ChangeServerGuidEvent;
import dssl.client.events.ChannelsModified;
import dssl.client.events.EnumerateChannels;
import dssl.client.events.EnumerateRegistrators;
import dssl.client.events.SubscriptionWindow;
import dssl.client.featuretoggle.FeatureToggleRegistry;
import dssl.client.firebase.settings.SettingsEvent;
import dssl.client.network.Connection;
import dssl.client.network.NetworkAvailability;
import dssl.client.network.Response;
import dssl.client.network.handlers.BaseResponseHandler;
import dssl.client.network.request.Request;
import dssl.client.operators.ChainWithOperator;
import dssl.client.util.CloudConnectionManager;
import dssl.client.util.DeviceBehavior;
import dssl.client.util.Utils;
import dssl.client.util.UtilsK;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Singleton scope makes the injector share one instance, so the static Server.channelsById hook
 * and the subscription producers registered in the constructor all refer to the same maps.
 */
@Singleton
public class Settings implements SettingsContracts {

    public Context context;
    public ServerRepository serverRepository;
    public CameraRepository cameraRepository;
    public TemplateRepository templateRepository;
    public CloudConnectionManager ccm;

    /**
     * Also serves as the Server for the id "cloud" and supplies cloud camera lookups, placeholders
     * and cloud camera channels.
     */
    private Cloud cloud;
    private Connection connection;
    public DeviceFactory deviceFactory;
    private FirebaseAnalytics analytics;

    /**
     * The legacy JSON file names are read only by loadSettingsFromFileToDb; the temporary file is
     * used only when the main one is absent.
     */
    private final static String SETTINGS_FILE = "settings.json";
    private final static String SETTINGS_TMP_FILE = "tmp_settings.json";
    private final static String ATTRIBUTE_SERVERS = "servers";
    private final static String ATTRIBUTE_CHANNELS = "channels";
    private final static String ATTRIBUTE_SERVER_ID = "server_id";
    private final static String ATTRIBUTE_SERVER_CHANNELS = "server_channels";
    private final static String ATTRIBUTE_TEMPLATES = "templates";
    private final static String ATTRIBUTE_NEXT_TEMPLATE_NUM = "next_template";
    private final static String ATTRIBUTE_ZOMBIES = "zombies";
    /**
     * The constructor compares the build number stored by the previous launch with this value; a
     * smaller stored number turns on the import of the legacy JSON file into the database.
     */
    private final static int FIRST_SETTINGS_DATABASE_VERSION = 4602;

    /**
     * Called synchronously, on the caller's thread, after a template is added, updated or removed;
     * the constructor registers one listener that persists each change to the template repository.
     */
    public interface TemplatesListener {
        void onAdded(Template t);
        void onUpdate(Template t);
        void onRemoved(Template t);
    }

    public Application app = null;
    /**
     * Read without any lock by addTemplate, updateTemplate and removeTemplate.
     */
    public ArrayList<TemplatesListener> template_listeners = new ArrayList<>();
    /**
     * Keyed by each registrator's localId; several entries may share the same server id, and
     * getStrongAddedServerById chooses among them.
     */
    private SparseArray<Server> servers = new SparseArray<>();
    private final ReentrantLock serversGuard = new ReentrantLock();
    private SparseArray<Template> templates = new SparseArray<>();
    private final ReentrantLock templatesGuard = new ReentrantLock();
    /**
     * Keyed by server connection key, so registrators that share an id but have different keys
     * keep separate health entries.
     */
    private HashMap<String, Health> healths = new HashMap<>();
    private final ReentrantLock healthsGuard = new ReentrantLock();
    /**
     * Keyed by server id; each value maps per-server channel ids to that server's live channels.
     */
    private HashMap<String, Server.Channels> channels = new HashMap<>();
    private final ReentrantLock channelsGuard = new ReentrantLock();

    /**
     * Emits a server's channel map each time it is stored, so getChannelAsync can wait for a
     * channel that is not loaded yet; close() completes it.
     */
    private final PublishSubject<ServerChannels> serverChannelsStream = PublishSubject.create();

    /**
     * Pairs a server id with its channel map for emission on serverChannelsStream.
     */
    private static final class ServerChannels {

        private Server.Channels channels;

        private String serverGuid;

        ServerChannels(String serverGuid, Server.Channels channels) {
            this.serverGuid = serverGuid;
            this.channels = channels;
        }

        String getServerGuid() {
            return serverGuid;
        }

        Server.Channels getChannels() {
            return channels;
        }
    }

    /**
     * Holds the latest flattened list of all live channels; as a BehaviorSubject it replays that
     * list to each new subscriber of getChannels.
     */
    private final BehaviorSubject<Collection<Channel>> channelUpdates =
            BehaviorSubject.create();

    /**
     * Registered in the constructor as the producer for channel subscriptions, so subscribers
     * receive channels through enumerateChannels.
     */
    public class ChannelStorage {
        /**
         * Works in two modes. With a channelId in the params it answers synchronously with that
         * one channel, or with null when a server filter rejects it. Otherwise it queues a
         * background request that dispatches every matching channel later and returns null at
         * once.
         */
        @Produce
        public Channel enumerateChannels(final EventDispatcher dispatcher) {
            final EnumerateChannels.Params params = (EnumerateChannels.Params)dispatcher.params();
            if (params != null && params.channelId != null) {
                // The server is looked up only when at least one server filter is active;
                // getStrongServer(ChannelId) also falls back to cloud cameras by device guid.
                if (!params.allowFromDisabledServers || !params.allowFromOfflineServers) {
                    Server server = getStrongServer(params.channelId);
                    // A missing server counts as both disabled and offline, so either filter
                    // rejects it.
                    if (!params.allowFromDisabledServers && (server == null || !server.enable))
                        return null;

                    if (!params.allowFromOfflineServers && (server == null || !server.isOnline()))
                        return null;
                }

                return getChannel(params.channelId);
            }

            Request request = Connection.makeBackgroundRequest("enumerateChannels");
            request.addHandler(new BaseResponseHandler() {
                // One event instance is shared by the Running, Processed and Finish notifications
                // of this request.
                private EnumerateChannels enumerateChannelEvent = new EnumerateChannels();
                @Override
                public void running(Request request) {
                    SubscriptionWindow.getChannelSubscription()
                            .send(enumerateChannelEvent, Subscribe.Tags.Running);
                }

                @Override
                public void process(Response response) {
                    // Walks the ids of added registrators only; cloud camera channels are added
                    // separately after the loop.
                    for (String server_id: getServerIds()) {
                        Timber.d("processing channels from server id: " + server_id);

                        // With params present and allowFromCcmServers false, only added
                        // registrators qualify; otherwise getStrongServer may also return a server
                        // known to the cloud connection manager.
                        Server server = params != null && !params.allowFromCcmServers ?
                                getStrongAddedServerById(server_id) : getStrongServer(server_id);

                        // When params is null, no server or channel filter applies and every
                        // channel of every listed server is dispatched.
                        if (params != null && (!params.allowFromDisabledServers || !params.allowFromOfflineServers)) {
                            if (!params.allowFromDisabledServers && (server == null || !server.enable)) {
                                Timber.d("processing channels from disable server id: " + server_id);
                                continue;
                            }
                            if (!params.allowFromOfflineServers && (server == null || !server.isOnline())) {
                                Timber.d("processing channels from offline server id: " + server_id);
                                continue;
                            }
                        }

                        // Network channels, which are those with a non-empty remote_guid, are
                        // hidden unless the chosen server has showNetworkChannels set; a null
                        // server hides them too.
                        boolean show_network_channels = server != null && server.showNetworkChannels;
                        Server.Channels camera_channels = getServerChannels(server_id);
                        if (camera_channels != null) {
                            Timber.d("processing channels from good server id: " +
                                    server_id + " found " + camera_channels.size());

                            for (Map.Entry<String, Channel> pair: camera_channels.entrySet()) {
                                Channel channel = pair.getValue();
                                // Example: with allowZombieChannels false, a channel with no live
                                // streams is skipped; under a server that hides network channels,
                                // a channel with a non-empty remote_guid is skipped even when it
                                // has streams.
                                if (params != null &&
                                        (!params.allowZombieChannels && channel.noLiveStreamsAvailable() ||
                                                (!show_network_channels && (channel.remote_guid != null && 0 < channel.remote_guid.length()))))
                                {
                                    continue;
                                }

                                dispatcher.dispatch(channel);
                            }
                        } else {
                            Timber.d("processing channels not found from server id: " + server_id);
                        }
                    }

                    // Add channels from cloud cameras.
                    cloud.enumerateCloudCameraChannels(dispatcher);

                    // Processed is sent only after both server and cloud channels have been
                    // dispatched; Finish follows from reset.
                    SubscriptionWindow.getChannelSubscription()
                            .send(enumerateChannelEvent, Subscribe.Tags.Processed);
                }

                @Override
                public void reset(Response response) {
                    SubscriptionWindow.getChannelSubscription()
                            .send(enumerateChannelEvent, Subscribe.Tags.Finish);
                }
            });

            // The request runs in the background, so the caller gets null and the channels arrive
            // later through the dispatcher.
            request.execute();

            return null;
        }
    }
    /**
     * Lost channels from all servers in one map keyed by ChannelId.getId(); cloneServerZombies
     * filters them per server by id.server.
     */
    private HashMap<String, LostChannel> zombies = new HashMap<>();
    private final ReentrantLock zombiesGuard = new ReentrantLock();

    /**
     * Restored from the legacy file's next_template attribute, defaulting to 1 when that attribute
     * is absent.
     */
    public int next_template_number = 1;

    /**
     * Producer for registrator subscriptions; enumerateRegistrators queues a background request
     * whose process step dispatches every added server and then returns null immediately.
     */
    public class RegistratorStorage {
        @Produce
        public Registrator enumerateRegistrators(final EventDispatcher dispatcher) {
            Request request = Connection.makeBackgroundRequest("enumerateRegistrators");
            request.addHandler(new BaseResponseHandler() {
                @Override
                public void running(Request request) {
                    SubscriptionWindow.getRegistratorSubscription()
                            .send(new EnumerateRegistrators(), Subscribe.Tags.Running);
                }

                @Override
                public void process(Response response) {
                    // Passing false for only_enabled means disabled servers are dispatched as
                    // well.
                    enumerateServers(new Visitor() {
                        @Override
                        public void look(Server server) {
                            dispatcher.dispatch(server);
                        }
                    }, false);
                }

                @Override
                public void reset(Response response) {
                    // A new EnumerateRegistrators event is created for each notification, unlike
                    // the single shared event in the channel producer.
                    SubscriptionWindow.getRegistratorSubscription()
                            .send(new EnumerateRegistrators(), Subscribe.Tags.Finish);
                }
            });

            request.execute();
            return null;
        }
    }

    /**
     * Created at field initialisation so that the constructor can subscribe both producers to
     * their subscription windows.
     */
    public RegistratorStorage registratorsProducer = new RegistratorStorage();
    public ChannelStorage channelsProducer = new ChannelStorage();

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Builds the Application preferences first, then wires the static channel lookup, subscribes
     * both producers and registers the persisting template listener. Finally it sets migrateToDb
     * from the build number stored by the previous launch and overwrites that number with the
     * current version code, so the next launch compares against this build instead.
     */
    @Inject
    public Settings(final Context context,
                    final Cloud cloud,
                    final Connection connection,
                    final CloudConnectionManager ccm,
                    final ServerRepository serverRepository,
                    final CameraRepository cameraRepository,
                    final TemplateRepository templateRepository,
                    final DeviceFactory deviceFactory,
                    final FirebaseAnalytics analytics) {
        this.context = context;
        this.serverRepository = serverRepository;
        this.cameraRepository = cameraRepository;
        this.templateRepository = templateRepository;
        this.ccm = ccm;
        this.cloud = cloud;
        this.connection = connection;
        this.deviceFactory = deviceFactory;
        this.analytics = analytics;

        app = new Application(context);

        // A static hook lets Server code look up channel maps by server id through this instance.
        Server.channelsById = this::getServerChannels;
        SubscriptionWindow.getRegistratorSubscription().subscribe(registratorsProducer);
        SubscriptionWindow.getChannelSubscription().subscribe(channelsProducer);
        // Templates are stored as they change.
        template_listeners.add(new TemplatesListener() {
            @Override
            public void onAdded(Template t) { templateRepository.saveTemplate(t); }

            @Override
            public void onUpdate(Template t) { templateRepository.saveTemplate(t); }

            @Override
            public void onRemoved(Template t) { if (t != null) templateRepository.deleteTemplate(t.getLocalId()); }
        });

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // On a fresh install the key is absent and migrateToDb stays false; for example, a stored
        // value of 4500 is below 4602 and sets it true, while 4602 leaves it false.
        if (sPref.contains(Application.PREFERENCE_KEY_PREVIOUS_BUILD_NUMBER)) {
            int previousBuildNumber = sPref.getInt(Application.PREFERENCE_KEY_PREVIOUS_BUILD_NUMBER, 0);
            migrateToDb = previousBuildNumber < FIRST_SETTINGS_DATABASE_VERSION;
        }

        // Written with apply(), which saves to disk asynchronously, although the in-memory
        // preferences show the new value at once.
        sPref.edit()
                .putInt(Application.PREFERENCE_KEY_PREVIOUS_BUILD_NUMBER, BuildConfig.VERSION_CODE)
                .apply();
    }

    /**
     * Unsubscribes every CloudTrassir registrator and empties the server map under its lock. It
     * then completes serverChannelsStream, which makes pending getChannelAsync singles fail
     * through firstOrError, and disposes the composite. Channels, templates and zombies stay in
     * memory.
     */
    public void close() {
        serversGuard.lock();
        try {
            for (int i = 0; i < servers.size(); ++i) {
                final Server server = servers.valueAt(i);
                if (server instanceof CloudTrassir) {
                    CloudTrassir ct = (CloudTrassir)server;
                    ct.unsubscribe();
                }
            }
            servers.clear();
        } finally {
            serversGuard.unlock();
        }
        serverChannelsStream.onComplete();
        compositeDisposable.dispose();
    }

    /**
     * Matches an app file by its exact name.
     */
    private boolean checkFileExists(final String file_name) {
        // Scans the names that fileList returns for the app's private files directory.
        String[] files = context.fileList();
        for (String s: files) {
            if (s.equals(file_name))
                return true;
        }
        return false;
    }

    /**
     * Set only in the constructor; when true, loadCache imports the legacy file instead of reading
     * the database.
     */
    private boolean migrateToDb = false;

    /**
     * Flips to true when the first loadCache call starts rather than when loading ends, so
     * isLoaded reports that loading has begun.
     */
    private AtomicBoolean isLoadingCache = new AtomicBoolean(false);

    public boolean isLoaded() {
        return isLoadingCache.get();
    }

    /**
     * Only the first call loads; later calls, including those made while the first is still
     * running, run onFinishListener immediately. The migration path runs synchronously on the
     * calling thread. Otherwise servers, cloud camera placeholders, channels and templates load in
     * that order, each result stored by its setter, and onFinishListener runs when the chain ends,
     * whether it succeeded or failed; onErrorComplete swallows the error.
     */
    public void loadCache(@NonNull Runnable onFinishListener) {
        if (!isLoadingCache.compareAndSet(false, true)) {
            onFinishListener.run();
            return;
        }
        if (migrateToDb) {
            loadSettingsFromFileToDb();
            onFinishListener.run();
            return;
        }

        // Cloud state is captured at call time, so placeholders and channels are loaded for the
        // cloud settings in force at that moment.
        final boolean isCloudEnabled = cloud.enable;
        final String cloudUser = cloud.user;
        serverRepository.loadAddedServers()
                .doOnSuccess(this::setRegistrators)
                .lift(new ChainWithOperator<>(cameraRepository.loadCameraPlaceholders(isCloudEnabled)))
                .doOnSuccess(this::setCameraPlaceholders)
                .lift(new ChainWithOperator<>(serverRepository.loadAllChannels(isCloudEnabled, cloudUser)))
                .doOnSuccess(this::setChannels)
                .lift(new ChainWithOperator<>(templateRepository.loadAllTemplates()))
                .doOnSuccess(this::setTemplates)
                .doFinally(onFinishListener::run)
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Imports the legacy JSON in four sections (servers, channels, templates and zombies), filling
     * memory and saving each section to the repositories. Any exception, for example malformed
     * JSON, aborts the remaining sections but keeps whatever was already done. Servers parsed
     * before a failure are still offered a session renewal in the second block.
     */
    private void loadSettingsFromFileToDb() {
        List<Server> serversToConnect = new ArrayList<>();

        try {
            String settings_file_name = SETTINGS_FILE;

            // Returns without touching memory or the repositories when neither file exists, which
            // also skips the renewal block.
            if (!checkFileExists(SETTINGS_FILE) && !checkFileExists(SETTINGS_TMP_FILE)) {
                Timber.e("Can't find settings file");
                return;
            }
            if (!checkFileExists(SETTINGS_FILE)) {
                settings_file_name = SETTINGS_TMP_FILE;
            }

            // Reads the file into a buffer sized by available() with one read call and then parses
            // it as a single JSON object.
            FileInputStream in = TrassirApp.getInstance().getAppComponent().getContext().openFileInput(settings_file_name);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            JSONObject settings = new JSONObject(new String(buffer));

            JSONArray settings_servers = settings.optJSONArray(ATTRIBUTE_SERVERS);
            if (settings_servers != null) {
                for (int i = 0; i < settings_servers.length(); ++i) {
                    JSONObject json = settings_servers.optJSONObject(i);
                    // Entries that are not objects are skipped instead of failing the import.
                    if (json == null) continue;
                    final Registrator registrator = deviceFactory.createRegistrator(json);
                    serversGuard.lock();
                    try {
                        // SparseArray.put replaces an earlier entry with the same localId, so only
                        // the later of two such registrators stays in memory, although both are
                        // saved.
                        servers.put(registrator.localId, registrator);
                    } finally {
                        serversGuard.unlock();
                    }
                    serversToConnect.add(registrator);
                }
                // All parsed servers are saved in one call after the loop.
                serverRepository.saveAllServers(serversToConnect);
            }

            JSONArray settings_channels = settings.optJSONArray(ATTRIBUTE_CHANNELS);
            if (settings_channels != null) {
                ArrayList<Channel> channels = new ArrayList<>();
                for (int i = 0; i != settings_channels.length(); ++i) {
                    JSONObject json = settings_channels.optJSONObject(i);
                    if (json == null) continue;
                    // A group without server_id files its channels under the empty-string server
                    // id.
                    String server_id = json.optString(ATTRIBUTE_SERVER_ID, "");
                    JSONArray server_channels = json.optJSONArray(ATTRIBUTE_SERVER_CHANNELS);
                    if (server_channels == null) continue;
                    Server.Channels cameras = new Server.Channels();
                    for (int j = 0; j != server_channels.length(); ++j) {
                        JSONObject channel_json = server_channels.optJSONObject(j);
                        if (channel_json == null)
                            continue;
                        Channel c = new Channel(channel_json);
                        // The owning server id comes from the group rather than the channel JSON
                        // and overrides whatever the Channel constructor set.
                        c.id.server = server_id;
                        cameras.put(c.id.getChannelId(), c);
                        channels.add(c);
                    }
                    // Each group replaces any earlier group with the same id and is announced to
                    // channel listeners and on serverChannelsStream as soon as it is stored.
                    channelsGuard.lock();
                    try {
                        this.channels.put(server_id, cameras);
                        notifyChannelListChanged();
                        serverChannelsStream.onNext(new ServerChannels(server_id, cameras));
                    } finally {
                        channelsGuard.unlock();
                    }
                }
                serverRepository.saveChannels(channels);
            }

            // optInt falls back to 1 when the attribute is missing or cannot be read as a number.
            next_template_number = settings.optInt(ATTRIBUTE_NEXT_TEMPLATE_NUM, 1);

            JSONArray settings_templates = settings.optJSONArray(ATTRIBUTE_TEMPLATES);
            if (settings_templates != null) {
                List<Template> templates = new ArrayList<>();
                for (int i = 0; i < settings_templates.length(); ++i) {
                    JSONObject json = settings_templates.optJSONObject(i);
                    if (json == null) continue;
                    // Templates keep the local id stored in the file, whereas addTemplate always
                    // generates a new one.
                    Template t = new Template(json);
                    // Templates go straight into the map and are saved in bulk, so
                    // template_listeners are not notified during the import.
                    templatesGuard.lock();
                    try {
                        this.templates.put(t.getLocalId(), t);
                    } finally {
                        templatesGuard.unlock();
                    }
                    templates.add(t);
                }
                templateRepository.saveTemplates(templates);
            }

            JSONArray settings_zombies = settings.optJSONArray(ATTRIBUTE_ZOMBIES);
            if (settings_zombies != null) {
                List<Channel> channels = new ArrayList<>();
                for (int i = 0; i < settings_zombies.length(); ++i) {
                    JSONObject json = settings_zombies.optJSONObject(i);
                    if (json == null) continue;
                    // LostChannel is collected into a Channel list, so lost channels reach the
                    // repository through the same saveChannels call used for live ones, as a
                    // separate batch.
                    LostChannel lc = new LostChannel(json);
                    zombiesGuard.lock();
                    try {
                        zombies.put(lc.id.getId(), lc);
                    } finally {
                        zombiesGuard.unlock();
                    }
                    channels.add(lc);
                }
                serverRepository.saveChannels(channels);
            }
        } catch (Exception e) {
            Timber.e(e, "Can't read settings file");
        }

        // This block runs even after a failed parse, so servers read before the failure can still
        // reconnect.
        try {
            boolean connect_available = connection != null &&
                    NetworkAvailability.isAvailable(context);
            for (Server server: serversToConnect) {
                // CloudTrassir registrators are left out of this renewal; disabled servers and
                // servers not ready for renewal are skipped, as is every server when no connection
                // or network is available.
                if (connect_available && server.enable &&
                        !(server instanceof CloudTrassir) && server.isReadyForRenewSession())
                {
                    server.renewSession(null);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Stores and saves the registrator only when its localId is not -1, and in that case updates
     * the analytics count of LocalTrassir servers. A Create event goes to the registrator's
     * connection-key window in both cases. The localId is returned unchanged, so -1 comes back for
     * an unsaved registrator.
     */
    public int addServer(Registrator registrator) {
        if (registrator.localId != -1) {
            serversGuard.lock();
            try {
                servers.put(registrator.localId, registrator);
                serverRepository.saveServer(registrator);
                // getLocalServersCount locks serversGuard again; because a ReentrantLock lets the
                // owning thread re-enter, this does not block.
                analytics.setUserProperty("local_registrators_count",
                        LocalRegistratorsCountProperty.getValueForCount(getLocalServersCount()));
            } finally {
                serversGuard.unlock();
            }
        }

        SubscriptionWindow window =
                SubscriptionWindow.getRegistratorSubscription(registrator.connectionKey());
        window.send(registrator, Subscribe.Tags.Create);
        return registrator.localId;
    }

    /**
     * Blocks the calling thread on the repository lookup; when the lookup yields null, it returns
     * a new model that carries only the guid.
     */
    public CloudTrassirModel createCloudTrassirModel(String guid) {
        ServerEntity model = serverRepository.getCloudServer(guid).blockingGet();
        if (model != null) {
            return new CloudTrassirModel(model);
        }
        CloudTrassirModel cloudModel = new CloudTrassirModel();
        cloudModel.setGuid(guid);
        return cloudModel;
    }

    public Server getServer(final int server_id) {
        serversGuard.lock();
        try {
            return servers.get(server_id);
        } finally {
            serversGuard.unlock();
        }
    }

    /**
     * Built from a snapshot; registrators that share a connection key appear once in the set.
     */
    public HashSet<String> getServerConnectionKeys() {
        HashSet<String> result = new HashSet<>();
        SparseArray<Server> servers = cloneServers();
        for (int i = 0; i < servers.size(); ++i) {
            Server server = servers.valueAt(i);
            result.add(server.connectionKey());
        }
        return result;
    }

    /**
     * Returns the first registrator in ascending localId order whose connection key equals the
     * argument, or null when none does.
     */
    public Server getServerConnection(String connectionKey) {
        SparseArray<Server> servers = cloneServers();
        for (int i = 0; i < servers.size(); ++i) {
            Server server = servers.valueAt(i);
            if (server.connectionKey().compareTo(connectionKey) == 0)
                return server;
        }
        return null;
    }

    public Server getStrongConnection(final ChannelId channel_id) {
        return getStrongConnection(channel_id, true);
    }

    /**
     * For a channel on a CloudCamera, switches to the camera's vtrassir server when the channel
     * has a non-empty tariff and either relay is not allowed or the cloud service is active.
     * Example: with a tariff set, allowRelay true and isActiveService false, the camera itself is
     * returned; the same channel with allowRelay false gives vtrassir. Channels without a tariff
     * always stay on the camera.
     */
    public Server getStrongConnection(final ChannelId channelId, final boolean allowRelay) {
        if (channelId == null) {
            return null;
        }

        Server strongServer = getStrongServer(channelId);

        if (strongServer instanceof CloudCamera) {
            CloudCamera cloudCamera = (CloudCamera) strongServer;
            Channel cameraChannel = strongServer.getChannel(channelId.channel);

            boolean isCloudChannel = cameraChannel != null
                    && cameraChannel.tariff != null
                    && cameraChannel.tariff.length() > 0;

            boolean useRelay = isCloudChannel && !allowRelay;

            boolean isServiceActive = cameraChannel != null
                    && cameraChannel.tariff != null
                    && cameraChannel.tariff.length() > 0
                    && cameraChannel.isActiveService;

            if (useRelay || isServiceActive) {
                return cloudCamera.vtrassir;
            }
        }

        return strongServer;
    }

    /**
     * Falls back to a cloud camera with a matching device guid when no added or cloud-managed
     * server has that id.
     */
    public Server getStrongServer(final ChannelId channel_id) {
        if (channel_id == null)
            return null;
        Server server = getStrongServer(channel_id.server);
        if (server == null)
            server = cloud.getCameraByDeviceGuid(channel_id.server);
        return server;
    }

    /**
     * Chooses between the best added registrator and the server the cloud connection manager knows
     * under the same id. An added server with a disabled connection yields to the managed one if
     * there is one; an offline added server yields to an online managed one; otherwise the added
     * server wins. Example: added offline and managed online gives the managed server, both
     * offline gives the added one, and with no added server the managed one, possibly null, is
     * returned.
     */
    public Server getStrongServer(final String server_id) {
        Server strongServerAdded = getStrongAddedServerById(server_id);
        Server server = ccm.getServerById(server_id);

        if (strongServerAdded != null) {
            if (strongServerAdded.isDisabledConnection()) {
                return server != null ? server : strongServerAdded;
            }

            if (!strongServerAdded.isOnline() && server != null && server.isOnline()) {
                return server;
            }

            return strongServerAdded;
        }

        return server;
    }

    /**
     * The id "cloud" maps to the Cloud object itself. Among registrators with this id it takes the
     * first online one with videoport_connected; otherwise it keeps the last server visited, but
     * if that one is offline while some visited server was online, it returns the last online one.
     * The first server is taken even when disabled, and later disabled ones are skipped.
     */
    public Server getStrongAddedServerById(final String server_id) {
        if ("cloud".equals(server_id)) {
            return cloud;
        }

        Server result = null;
        Server offlineServer = null;
        List<Server> servers = getAddedServersById(server_id);

        for (final Server server : servers) {
            if (result != null && !server.enable) {
                continue;
            }

            if (server.isOnline()) {
                if (server.videoport_connected) {
                    result = server;
                    break;
                }

                // offlineServer actually holds the most recent online server whose videoport is
                // not connected.
                offlineServer = server;
            }

            result = server;
        }

        // Example: A offline, B online without a videoport connection, C offline, all enabled; the
        // loop ends with C, which is offline, so B is returned.
        if (result != null && offlineServer != null && !result.isOnline()) {
            return offlineServer;
        }

        return result;
    }

    /**
     * Returns a new list in localId order that callers may change freely; the Server objects
     * themselves are shared.
     */
    public List<Server> getAddedServers() {
        List<Server> servers = new ArrayList<>();
        SparseArray<Server> serversClone = cloneServers();
        for (int i = 0; i < serversClone.size(); ++i) {
            servers.add(serversClone.valueAt(i));
        }
        return servers;
    }

    /**
     * The singleton list for "cloud" cannot be modified; every other result is a new list in
     * localId order.
     */
    public List<Server> getAddedServersById(final String idOrCloud) {
        if ("cloud".equals(idOrCloud)) {
            return Collections.singletonList(cloud);
        }

        List<Server> servers = new ArrayList<>();
        SparseArray<Server> serversClone = cloneServers();
        for (int i = 0; i < serversClone.size(); ++i) {
            Server server = serversClone.valueAt(i);
            if (server.id.equals(idOrCloud)) {
                servers.add(server);
            }
        }

        return servers;
    }

    /**
     * True when any registrator with this id is a CloudTrassir; for "cloud" it tests the Cloud
     * object instead.
     */
    public boolean isCloudTrassirAdded(String server_id) {
        List<Server> servers = getAddedServersById(server_id);

        for (Server server: servers) {
            if (server instanceof CloudTrassir)
                return true;
        }

        return false;
    }

    /**
     * Removes the registrator from memory first, so the later getStrongServer check sees only
     * other registrators or a cloud-managed server with the same id. With isCutAndKeepUpdated,
     * template channels are preserved and the server is only removed from the added list.
     * Otherwise, when nothing else serves the id, its channels are deleted from the repository and
     * from templates. A Delete event and removal of the health entry happen in every case.
     */
    public void removeServer(final int server_id, boolean isCutAndKeepUpdated) {
        Registrator registrator;

        serversGuard.lock();
        try {
            registrator = (Registrator)this.servers.get(server_id);
            this.servers.remove(server_id);
        } finally {
            serversGuard.unlock();
        }

        // An unknown localId leaves nothing to do after the map removal.
        if (registrator == null)
            return;

        registrator.disable();

        if (registrator instanceof CloudTrassir) {
            CloudTrassir ct = (CloudTrassir)registrator;
            ct.unsubscribe();
        }

        Server strongServer = getStrongServer(registrator.id);
        boolean isNotConnectedServer = strongServer == null;

        if (isCutAndKeepUpdated) {
            serverRepository.preserveTemplateChannels(registrator.id);
            serverRepository.removeFromAdded(registrator);
        } else if (strongServer == null) {
            serverRepository.removeServer(registrator);
            serverRepository.deleteChannelsForServer(registrator.id);

            removeServerFromTemplates(registrator);
        } else {
            serverRepository.removeServer(registrator);
        }

        SubscriptionWindow registratorWindow =
                SubscriptionWindow.getRegistratorSubscription(registrator.connectionKey());
        registratorWindow.send(registrator, Subscribe.Tags.Delete);

        // In-memory channels are dropped whenever no other server holds the id, including in the
        // isCutAndKeepUpdated case.
        if (isNotConnectedServer) {
            removeServerChannels(registrator);
        }

        // Health is keyed by connection key, so other registrators with the same id keep their
        // entries when their keys differ.
        removeServerHealths(registrator);
    }

    /**
     * Checks only the registrator map under its lock; the Cloud object and cloud cameras are not
     * counted.
     */
    public boolean hasOnlineServers() {
        serversGuard.lock();
        try {
            for (int i = 0; i < this.servers.size(); ++i) {
                Server server = this.servers.valueAt(i);
                if (server.isOnline())
                    return true;
            }
        } finally {
            serversGuard.unlock();
        }
        return false;
    }

    /**
     * Starts from the cloud status and merges each registrator's status Completable, so the result
     * completes once all of them complete and fails if any fails; the set of servers is fixed at
     * call time. Downstream events are delivered on the computation scheduler.
     */
    public Completable allConnectionsDoneAsync() {
        Completable result = cloud.getConnectionStatusAsync();
        serversGuard.lock();
        try {
            for (int i = 0; i < servers.size(); i++) {
                Server server = servers.valueAt(i);
                Completable statusAsync = server.getConnectionStatusAsync();
                result = result.mergeWith(statusAsync);
            }
        } finally {
            serversGuard.unlock();
        }
        return result.observeOn(Schedulers.computation());
    }

    /**
     * False while any server is still connecting with no error recorded; a connecting server that
     * already has last_error set counts as done, and an empty map gives true.
     */
    public boolean allServersDone() {
        serversGuard.lock();
        try {
            for (int i = 0; i < servers.size(); ++i) {
                final Server server = servers.valueAt(i);
                if (server.isActiveConnectingNow() && server.last_error == null) {
                    return false;
                }
            }
            return true;
        } finally {
            serversGuard.unlock();
        }
    }

    /**
     * True when any registrator has a recorded last_error, whether or not it is still connecting.
     */
    public boolean anyServerGotError() {
        serversGuard.lock();
        try {
            for (int i = 0; i < servers.size(); ++i) {
                final Server server = servers.valueAt(i);
                if (null != server.last_error) {
                    return true;
                }
            }
        } finally {
            serversGuard.unlock();
        }

        return false;
    }

    @Override
    public boolean hasServers() {
        serversGuard.lock();
        try {
            return servers.size() > 0;
        } finally {
            serversGuard.unlock();
        }
    }

    /**
     * Converts the localId to the server id before asking the repository whether any template uses
     * that server; an unknown localId gives false.
     */
    public boolean serverChannelsAreUsage(int serverId) {
        Server server = getServer(serverId);
        return server != null && serverRepository.isServerUsedInTemplates(server.id);
    }

    /**
     * Always assigns a fresh local id, overwriting any the template had, stores the template, then
     * notifies listeners outside the lock; the constructor's listener saves it to the repository.
     */
    public int addTemplate(Template template) {
        int local_id = Utils.generateLocalId();
        template.setLocalId(local_id);
        templatesGuard.lock();
        try {
            templates.put(local_id, template);
        } finally {
            templatesGuard.unlock();
        }
        for (int i = 0; i < template_listeners.size(); ++i)
            template_listeners.get(i).onAdded(template);
        return local_id;
    }

    /**
     * Leaves the in-memory map as it is and only notifies listeners, so the constructor's listener
     * saves the template again.
     */
    public void updateTemplate(int id, Template template){
        for(int i = 0; i < template_listeners.size(); ++i)
            template_listeners.get(i).onUpdate(template);
    }

    public int getTemplateCount() {
        templatesGuard.lock();
        try {
            return templates.size();
        } finally {
            templatesGuard.unlock();
        }
    }

    public Template getTemplate(int template_local_id) {
        templatesGuard.lock();
        try {
            return templates.get(template_local_id);
        } finally {
            templatesGuard.unlock();
        }
    }

    /**
     * A linear scan in ascending key order that returns the first template whose name equals the
     * argument, or null.
     */
    public Template getTemplateByName(String templateName) {
        templatesGuard.lock();
        try {
            for (int i = 0; i < this.templates.size(); ++i) {
                Template template = this.templates.get(this.templates.keyAt(i));
                if (templateName.equals(template.getName()))
                    return template;
            }
            return null;
        } finally {
            templatesGuard.unlock();
        }
    }

    /**
     * Listeners are notified even when no template had this id and then receive null; the
     * persisting listener ignores null.
     */
    public void removeTemplate(final int local_id) {
        Template t = null;
        templatesGuard.lock();
        try {
            t = templates.get(local_id);
            templates.remove(local_id);
        } finally {
            templatesGuard.unlock();
        }
        for(int i = 0; i < template_listeners.size(); i++)
            template_listeners.get(i).onRemoved(t);
    }

    private SparseArray<Server> cloneServers() {
        return cloneServers(null);
    }

    /**
     * Copies under the lock so that callers can iterate without holding it; if the filter throws,
     * the error is logged and the servers copied so far are returned.
     */
    private SparseArray<Server> cloneServers(Predicate<Server> filter) {
        SparseArray<Server> result = new SparseArray<>();

        serversGuard.lock();
        try {
            try {
                for (int i = 0; i < servers.size(); ++i) {
                    Server server = servers.valueAt(i);
                    if (filter == null || filter.test(server))
                        result.put(servers.keyAt(i), server);
                }
            } catch (Exception e) {
                Timber.v(e);
            }
        } finally {
            serversGuard.unlock();
        }

        return result;
    }

    /**
     * The copy is taken under the templates lock so that callers and visitors iterate without
     * holding it.
     */
    private SparseArray<Template> cloneTemplates() {
        SparseArray<Template> result = new SparseArray<>();

        templatesGuard.lock();
        try {
            for (int i = 0; i < templates.size(); ++i)
                result.put(templates.keyAt(i), templates.valueAt(i));
        } finally {
            templatesGuard.unlock();
        }

        return result;
    }

    /**
     * Returns a new set, never null, holding the same LostChannel objects as the map.
     */
    public HashSet<LostChannel> cloneZombies() {
        zombiesGuard.lock();
        try {
            return new HashSet<>(zombies.values());
        } finally {
            zombiesGuard.unlock();
        }
    }

    /**
     * Visits a snapshot, so a visitor may add or remove servers without deadlock or concurrent
     * modification; with only_enabled false, disabled servers are visited too.
     */
    public void enumerateServers(Visitor visitor, boolean only_enabled) {
        SparseArray<Server> serversClone = cloneServers();
        for (int i = 0; i < serversClone.size(); ++i) {
            Server server = serversClone.valueAt(i);
            if (!only_enabled || server.enable)
                visitor.look(server);
        }
    }

    /**
     * Visits a snapshot in local id order; each call resolves to look(Template), so a visitor has
     * to override that overload to see anything.
     */
    public void enumerateTemplates(Visitor visitor) {
        SparseArray<Template> templatesClone = cloneTemplates();
        for (int i = 0; i < templatesClone.size(); ++i) {
            visitor.look(templatesClone.valueAt(i));
        }
    }

    /**
     * With onlyEnabledServers, it returns early when getStrongServer finds no server or a disabled
     * one. Each channel goes to look(Channel), the overload picked at compile time from the map's
     * value type.
     */
    public void enumerateChannels(final String server_id, final Visitor visitor, final boolean onlyEnabledServers) {
        if (onlyEnabledServers) {
            Server server = getStrongServer(server_id);
            if (server == null || !server.enable)
                return;
        }

        Server.Channels cameras = getServerChannels(server_id);
        if (cameras != null) {
            for (Map.Entry<String, Channel> pair : cameras.entrySet())
                visitor.look(pair.getValue());
        }
    }

    /**
     * Covers the ids of added registrators only; channel groups stored under an id with no added
     * registrator are not visited.
     */
    public void enumerateChannels(final Visitor visitor, final boolean onlyEnabledServers) {
        for (final String serverId : getServerIds()) {
            enumerateChannels(serverId, visitor, onlyEnabledServers);
        }
    }

    /**
     * Lost channels come from a filtered copy and are passed to look(LostChannel).
     */
    public void enumerateZombies(final String server_id, final Visitor visitor, final boolean onlyEnabledServers) {
        if (onlyEnabledServers) {
            Server server = getStrongServer(server_id);
            if (server == null || !server.enable)
                return;
        }
        for (Map.Entry<String, LostChannel> pair: cloneServerZombies(server_id).entrySet())
            visitor.look(pair.getValue());
    }

    public void enumerateZombies(final Visitor visitor, final boolean onlyEnabledServers) {
        for (final String serverId : getServerIds())
            enumerateZombies(serverId, visitor, onlyEnabledServers);
    }

    /**
     * A set of distinct ids, so two registrators with one id produce a single entry and callers
     * visit that id once.
     */
    public HashSet<String> getServerIds() {
        HashSet<String> result = new HashSet<>();
        SparseArray<Server> servers = cloneServers();
        for (int i = 0; i < servers.size(); ++i) {
            Server server = servers.valueAt(i);
            result.add(server.id);
        }
        return result;
    }

    /**
     * Persists the new guid while the registrator still carries the old id, sends Delete on the
     * window of the old connection key, then switches the id and renews the key before sending
     * Create on the new window. If no server remains under the old id, its channels are re-pointed
     * to the new id and moved across. Finally a ChangeServerGuidEvent with both ids and both keys
     * goes to the general registrator window.
     */
    public void changeServerId(final Registrator registrator, final String newId) {
        final String oldId = registrator.id;
        serverRepository.updateServerGuid(registrator, newId);
        String oldConnKey = registrator.connectionKey();
        SubscriptionWindow oldWindow =
                SubscriptionWindow.getRegistratorSubscription(oldConnKey);
        oldWindow.send(registrator, Subscribe.Tags.Delete);
        registrator.id = newId;
        registrator.renewConnectionKey();
        String newConnKey = registrator.connectionKey();
        SubscriptionWindow newWindow = SubscriptionWindow.getRegistratorSubscription(newConnKey);
        newWindow.send(registrator, Subscribe.Tags.Create);

        // The lookup runs after the id change, so this registrator no longer matches the old id
        // and only other servers are found.
        Server strongServer = getStrongServer(oldId);
        if (strongServer == null) {
            serverRepository.preserveTemplateChannels(oldId);

            // rename cameras; a server that has not listed its channels yet has none to move
            Server.Channels cam = getServerChannels(oldId);
            if (cam != null) {
                for (Channel cameraChannel: cam.values())
                    cameraChannel.id.server = newId;
                // setServerChannels also clears matching zombie entries and notifies channel
                // listeners.
                setServerChannels(newId, cam);
            }
            // Runs even when there was no channel group, so no entry is left under the old id.
            removeServerChannels(oldId);
        }

        final ChangeServerGuidEvent changeServerGuidEvent = new ChangeServerGuidEvent();
        changeServerGuidEvent.oldServerConnectionKey = oldConnKey;
        changeServerGuidEvent.newServerConnectionKey = newConnKey;
        changeServerGuidEvent.oldServerGuid = oldId;
        changeServerGuidEvent.newServerGuid = newId;
        SubscriptionWindow windowRegistrator = SubscriptionWindow.getRegistratorSubscription();
        windowRegistrator.send(changeServerGuidEvent, Subscribe.Tags.Finish);
    }

    /**
     * Replaces the server's whole channel map and, while holding the lock, announces the full list
     * and the new pair on serverChannelsStream. It then removes zombie entries for channels that
     * are live again and sends ChannelsModified. Example: a channel recorded as lost that
     * reappears in this list is dropped from zombies.
     */
    public void setServerChannels(final String server_id, final Server.Channels list_of_channels) {
        channelsGuard.lock();
        try {
            channels.put(server_id, list_of_channels);
            notifyChannelListChanged();
            serverChannelsStream.onNext(new ServerChannels(server_id, list_of_channels));
        } finally {
            channelsGuard.unlock();
        }

        for (Map.Entry<String, Channel> pair: list_of_channels.entrySet()) {
            Channel channel = pair.getValue();
            removeZombieChannel(channel.id);
        }

        SubscriptionWindow channelWindow = SubscriptionWindow.getChannelSubscription();
        channelWindow.send(new ChannelsModified(), Subscribe.Tags.Create);

    }

    /**
     * Request for {@link Server.Channels}. This method can return null.
     * @param server_id - id of the server whose channels are requested.
     * @return {@code Channels} object if it was found, {@code null} otherwise.
     */
    public Server.Channels getServerChannels(final String server_id) {
        channelsGuard.lock();
        try {
            return channels.get(server_id);
        } finally {
            channelsGuard.unlock();
        }
    }

    /**
     * Sums the sizes of all channel groups, including groups whose server is not in the
     * registrator map.
     */
    public int getOverallNumberOfChannels() {
        channelsGuard.lock();
        int overallNumber = 0;
        try {
            for (Map.Entry<String, Server.Channels> elem : channels.entrySet())
                overallNumber += elem.getValue().entrySet().size();
        } finally {
            channelsGuard.unlock();
        }
        return overallNumber;
    }

    /**
     * Counts channels that have a main or sub stream available, skipping CloudTrassir channels
     * whose server id has no added CloudTrassir registrator.
     */
    public int getLiveNumberOfChannels() {
        channelsGuard.lock();
        int result = 0;

        try {
            for (Map.Entry<String, Server.Channels> elem: channels.entrySet()) {
                for (Channel ch: elem.getValue().values()) {
                    // Example: a CloudTrassir channel of server X counts only when a CloudTrassir
                    // registrator with id X is in the map and the channel has a main or sub
                    // stream.
                    if (ch.id.fromCloudTrassir && !isCloudTrassirAdded(ch.id.server)) {
                        continue;
                    }
                    if (ch.isMainStreamAvailable() || ch.isSubStreamAvailable()) {
                        result++;
                    }
                }
            }
        } finally {
            channelsGuard.unlock();
        }

        return result;
    }

    /**
     * An id with no zombie entry is simply ignored.
     */
    public void removeZombieChannel(ChannelId channel_id) {
        zombiesGuard.lock();
        try {
            zombies.remove(channel_id.getId());
        } finally {
            zombiesGuard.unlock();
        }
    }

    /**
     * Records a live channel as removed in the zombie map. An existing entry is refreshed in place
     * from the source, gets the removed flag and sends no event. Otherwise a LostChannel copy of
     * the source is stored with the flag set and announced with Create on that channel's
     * subscription window.
     */
    public void addRemovedChannel(Channel source) {
        LostChannel lost = getLostChannel(source.id);
        if (lost != null) {
            lost.copyFrom(source);
            lost.setRemoved(true);
            return;
        }

        lost = new LostChannel(source);
        lost.setRemoved(true);

        zombiesGuard.lock();
        try {
            zombies.put(lost.id.getId(), lost);
        } finally {
            zombiesGuard.unlock();
        }

        SubscriptionWindow channelWindow = SubscriptionWindow.getChannelSubscription(lost.id);
        channelWindow.send(lost, Subscribe.Tags.Create);
    }

    /**
     * Works like addRemovedChannel, except that it stores the given LostChannel object itself and
     * leaves its removed flag untouched.
     */
    public void addZombieChannel(LostChannel source) {
        LostChannel lost = getLostChannel(source.id);
        if (lost != null) {
            lost.copyFrom(source);
            return;
        }
        zombiesGuard.lock();
        try {
            zombies.put(source.id.getId(), source);
        } finally {
            zombiesGuard.unlock();
        }

        SubscriptionWindow channelWindow =
                SubscriptionWindow.getChannelSubscription(source.id);
        channelWindow.send(source, Subscribe.Tags.Create);
    }


    /**
     * Builds a map of one server's lost channels from a snapshot, keyed like the zombie map;
     * changing the result does not change the zombies.
     */
    public Server.LostChannels cloneServerZombies(final String server_id) {
        Server.LostChannels result = new Server.LostChannels();

        final HashSet<LostChannel> channels = cloneZombies();
        if (channels == null)
            return result;

        for (LostChannel ch: channels) {
            if (ch.id.server.equals(server_id))
                result.put(ch.id.getId(), ch);
        }
        return result;
    }

    /**
     * Counts registrators sharing this id; "cloud" always counts as 1.
     */
    public int getAddedServersCount(final String server_id) {
        return getAddedServersById(server_id).size();
    }

    /**
     * A null server is ignored.
     */
    public void removeServerHealths(final Server server) {
        if (server != null) {
            healthsGuard.lock();
            try {
                healths.remove(server.connectionKey());
            } finally {
                healthsGuard.unlock();
            }
        }
    }

    /**
     * Drops every lost channel that no template contains, checking against a template snapshot;
     * each removal takes the zombie lock on its own.
     */
    public void removeUnusedZombieChannels() {
        HashSet<LostChannel> channels = cloneZombies();
        if (channels != null) {
            SparseArray<Template> templates = cloneTemplates();
            for (LostChannel ch: channels) {
                boolean found = false;
                for (int i = 0; i < templates.size(); ++i) {
                    if (templates.valueAt(i).containsChannel(ch.id)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    zombiesGuard.lock();
                    try {
                        zombies.remove(ch.id.getId());
                    } finally {
                        zombiesGuard.unlock();
                    }
                }
            }
        }
    }

    /**
     * Treats a server's group as CloudTrassir when its first channel has fromCloudTrassir set and
     * removes that whole group; empty groups are kept. Listeners then receive the new list.
     */
    private void clearCloudTrassirChannelsMemoryCache() {
        try {
            channelsGuard.lock();
            Iterator<Map.Entry<String, Server.Channels>> iterator =
                    channels.entrySet().iterator();
            while (iterator.hasNext()) {
                final Iterator<Channel> ch =
                        iterator.next().getValue().values().iterator();
                if (!ch.hasNext() || !ch.next().id.fromCloudTrassir) {
                    continue;
                }
                iterator.remove();
            }
            notifyChannelListChanged();
        } finally {
            channelsGuard.unlock();
        }
    }

    /**
     * Drops the server's whole group and informs channel listeners; that server's lost channels
     * stay in zombies.
     */
    private void removeServerChannels(final String server_id) {
        channelsGuard.lock();
        try {
            channels.remove(server_id);
            notifyChannelListChanged();
        } finally {
            channelsGuard.unlock();
        }
    }

    public void removeServerChannels(final Server server) {
        if (server != null)
            removeServerChannels(server.id);
    }

    /**
     * Clears memory first, then asks the repository to delete the stored CloudTrassir channels.
     */
    public void removeCloudTrassirChannels() {
        clearCloudTrassirChannelsMemoryCache();
        serverRepository.deleteCloudTrassirChannels();
    }

    /**
     * Strips the server's channels from every template in memory, then deletes all collected
     * channel ids from the stored templates in one call.
     */
    private void removeServerFromTemplates(final Server server) {
        SparseArray<Template> templates = cloneTemplates();
        List<String> allRemovedChannelsIds = new ArrayList<String>();
        for (int i = 0; i < templates.size(); ++i) {
            List<String> removedChannelIds = templates.valueAt(i).removeServerChannels(server.id);
            allRemovedChannelsIds.addAll(removedChannelIds);
        }
        templateRepository.deleteChannelsFromAllTemplates(allRemovedChannelsIds);
    }

    /**
     * A live channel takes priority over a lost entry with the same id.
     */
    public Channel getLiveOrLostChannel(ChannelId channel_id) {
        Channel channel = getChannel(channel_id);
        if (channel == null) {
            return getLostChannel(channel_id);
        }
        return channel;
    }

    /**
     * Answers at once when the channel is live or lost in memory; otherwise it waits for the next
     * serverChannelsStream emission for the channel's server. If that emission lacks the channel,
     * map yields null, which RxJava 2 turns into an error; if the stream completes first,
     * firstOrError fails too. A PublishSubject does not replay, so only groups stored after
     * subscription are seen.
     */
    public Single<Channel> getChannelAsync(ChannelId channel_id) {
        final Channel channel = getLiveOrLostChannel(channel_id);
        if (channel != null) {
            return Single.just(channel);
        }

        return serverChannelsStream
                .filter(serverChannels -> serverChannels.getServerGuid().equals(channel_id.server))
                .map(serverChannels -> serverChannels.getChannels().get(channel_id.getChannelId()))
                .firstOrError();
    }

    /**
     * The BehaviorSubject replays the latest list to each new subscriber, and LATEST keeps only
     * the newest list when the consumer is slow.
     */
    public Flowable<Collection<Channel>> getChannels() {
        return channelUpdates
                .toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * When the id has an empty server, that field is filled in place with whoseChannel's answer,
     * so the caller's ChannelId changes; if no server owns the channel, the field stays empty and
     * the lookup uses the empty id.
     */
    public Channel getChannel(final ChannelId channel_id) {
        if (channel_id == null)
            return null;
        if (channel_id.server.isEmpty())
            channel_id.server = whoseChannel(channel_id.getChannelId());
        Server.Channels cameras = getServerChannels(channel_id.server);
        if (cameras == null)
            return null;
        return cameras.get(channel_id.getChannelId());
    }

    /**
     * Request for list of all enumerated {@link Channel}s.
     * @return A list of all live {@link Channel}s. Empty list if no channels enumerated.
     */
    public List<Channel> getAllChannels() {
        // Builds a new list under the lock through a local ArrayList subclass whose constructor
        // copies every group's values; the Channel objects are shared, and entries of the zombie
        // map are not included.
        channelsGuard.lock();
        try {
            class ChannelList
                    extends ArrayList<Channel> {
                ChannelList() {
                    Iterator<Map.Entry<String, Server.Channels>> cameraChannelsIterator =
                            channels.entrySet().iterator();
                    while (cameraChannelsIterator.hasNext()) {
                        final Map.Entry<String, Server.Channels> cameraChannels =
                                cameraChannelsIterator.next();
                        final Server.Channels channels = cameraChannels.getValue();
                        this.addAll(channels.values());
                    }
                }
            }
            return new ChannelList();
        } finally {
            channelsGuard.unlock();
        }
    }

    /**
     * Returns null for a null id or when no lost entry exists.
     */
    public LostChannel getLostChannel(final ChannelId channel_id) {
        if (channel_id == null)
            return null;
        zombiesGuard.lock();
        try {
            return zombies.get(channel_id.getId());
        } finally {
            zombiesGuard.unlock();
        }
    }

    /**
     * Searches the channel groups of added server ids for a channel with this per-server id and
     * returns the owning server id, or the empty string. HashSet iteration order is unspecified,
     * so when two servers hold the same channel id, either one may be returned.
     */
    public String whoseChannel(final String channel_id) {
        for (String server_id: getServerIds()) {
            Server.Channels channels = getServerChannels(server_id);
            if (channels != null) {
                for (Map.Entry<String, Channel> pair: channels.entrySet()) {
                    Channel channel = pair.getValue();
                    if (channel.id.getChannelId().equals(channel_id))
                        return server_id;
                }
            }
        }
        return "";
    }

    /**
     * Returns null for a connection key with no recorded health.
     */
    public Health getServerHealth(final String server_connection_key) {
        healthsGuard.lock();
        try {
            return healths.get(server_connection_key);
        } finally {
            healthsGuard.unlock();
        }
    }

    /**
     * Replaces any health stored earlier for the same connection key.
     */
    public void setServerHealth(final String server_connection_key, final Health serverHealth) {
        healthsGuard.lock();
        try {
            healths.put(server_connection_key, serverHealth);
        } finally {
            healthsGuard.unlock();
        }
    }

    /**
     * When a registrator disconnects, renews the session of every other enabled, offline
     * registrator with the same id; a null server, or a null or empty id, does nothing.
     */
    public void selectNewStrongServer(Server disconnected_server) {
        if (disconnected_server == null || disconnected_server.id == null || disconnected_server.id.length() == 0)
            return;

        SparseArray<Server> servers = cloneServers();
        for (int i = 0; i < servers.size(); ++i) {
            Server server = servers.valueAt(i);
            if (server.id.equals(disconnected_server.id) &&
                    server.localId != disconnected_server.localId &&
                    server.enable && !server.isOnline())
            {
                server.renewSession(null);
            }
        }
    }

    /**
     * Lists the ids of registrators that have showNetworkChannels off; an id appears once per such
     * registrator, so duplicates are possible.
     */
    public List<String> getServersWithDisabledNetworkChannels() {
        ArrayList<String> result = new ArrayList<>();
        serversGuard.lock();
        try {
            for (int i = 0; i < servers.size(); ++i) {
                Server server = servers.valueAt(i);
                if (!server.showNetworkChannels) {
                    result.add(server.id);
                }
            }
        } finally {
            serversGuard.unlock();
        }
        return result;
    }

    /**
     * Counts LocalTrassir registrators; it locks serversGuard again, which re-enters when the
     * caller already holds it, as addServer and setRegistrators do.
     */
    private int getLocalServersCount() {
        int nLocalServers = 0;

        serversGuard.lock();
        try {
            for (int i = 0; i < servers.size(); ++i) {
                int server_key = servers.keyAt(i);
                if (servers.get(server_key) instanceof LocalTrassir) {
                    nLocalServers++;
                }
            }
        } finally {
            serversGuard.unlock();
        }

        return nLocalServers;
    }

    /**
     * Marks each loaded server as a cold launch before storing it by localId, replacing any entry
     * with the same key, then refreshes the analytics count.
     */
    private void setRegistrators(List<Registrator> loadedServers) {
        serversGuard.lock();
        try {
            for (Server server : loadedServers) {
                server.setLaunchType(Server.LaunchType.COLD);
                servers.put(server.localId, server);
            }
            analytics.setUserProperty("local_registrators_count",
                    LocalRegistratorsCountProperty.getValueForCount(
                            getLocalServersCount()));
        } finally {
            serversGuard.unlock();
        }
    }

    /**
     * Hands each stored placeholder to the Cloud object one by one.
     */
    private void setCameraPlaceholders(List<CloudCameraPlaceholder> loadedCameraPlaceholders) {
        for (CloudCameraPlaceholder placeholder : loadedCameraPlaceholders) {
            cloud.addCameraPlaceholder(placeholder);
        }
    }

    /**
     * Splits the loaded list: LostChannel instances go into the zombie map by getId, and all
     * others are grouped per server id. Groups are merged with putAll, so a loaded group replaces
     * that server's existing group while other servers keep theirs, and each group is then
     * published on serverChannelsStream. Unlike setServerChannels, it neither prunes zombies nor
     * sends ChannelsModified.
     */
    private void setChannels(List<Channel> loadedChannels) {
        Map<String, Server.Channels> createdChannels = new HashMap<>();
        Map<String, LostChannel> createdZombies = new HashMap<>();
        for (Channel channel : loadedChannels) {
            if (channel instanceof LostChannel) {
                createdZombies.put(channel.id.getId(), (LostChannel) channel);
                continue;
            }
            Server.Channels serverChannels = createdChannels.get(channel.id.server);
            if (serverChannels == null) {
                serverChannels = new Server.Channels();
                createdChannels.put(channel.id.server, serverChannels);
            }
            serverChannels.put(channel.id.getChannelId(), channel);
        }

        zombiesGuard.lock();
        try {
            zombies.putAll(createdZombies);
        } finally {
            zombiesGuard.unlock();
        }

        channelsGuard.lock();
        try {
            channels.putAll(createdChannels);
            notifyChannelListChanged();
            for(Map.Entry<String, Server.Channels> pair : createdChannels.entrySet()){
                serverChannelsStream.onNext(new ServerChannels(pair.getKey(), pair.getValue()));
            }
        } finally {
            channelsGuard.unlock();
        }
    }

    /**
     * Stores templates by their own local ids, replacing entries with the same key, without
     * notifying template_listeners.
     */
    private void setTemplates(List<Template> templateList) {
        templatesGuard.lock();
        try {
            for (Template template : templateList) {
                templates.put(template.getLocalId(), template);
            }
        } finally {
            templatesGuard.unlock();
        }
    }

    /**
     * Flattens every group into a new list and pushes it to channelUpdates. Callers often hold
     * channelsGuard already, and the reentrant lock lets the same thread lock it again.
     */
    private void notifyChannelListChanged() {
        List<Channel> channelUpdates = new ArrayList<>();
        channelsGuard.lock();
        for (Server.Channels value : channels.values()) {
            channelUpdates.addAll(value.values());
        }
        channelsGuard.unlock();
        this.channelUpdates.onNext(channelUpdates);
    }

    /**
     * Holds the user's app preferences. The constructor fills defaults from resources and
     * constants, overrides them from the default SharedPreferences, then writes the full set back
     * so that every managed key exists afterwards.
     */
    public static class Application {

        /**
         * Pairs each preference key with a string resource used as its readable name for the
         * settings analytics event.
         */
        public enum PreferenceKey {
            EnablePin("preference_key_previous_enable_pin", R.string.enable_pin),
            EnableFingerprint("preference_key_enable_fingerprint", R.string.enable_fingerprint),
            PinTimeout("preference_key_pin_timeout", R.string.pin_timeout),
            ProfileName("preference_key_profile", R.string.select_profile),
            CustomQuality("preference_key_custom_quality", R.string.custom_profile_quality),
            RequestAudio("preference_key_request_audio", R.string.requesting_audio_from_server),
            CustomFps("preference_key_custom_fps", R.string.select_fps),
            KeepAspectRatio("preference_key_keep_aspect_ratio", R.string.keep_aspect_ratio),
            KeepScreenOn("preference_key_keep_screen_on", R.string.keep_screen_on),
            HideButtonsTimeout("preference_key_hide_buttons_timeout", R.string.hide_buttons_timeout),
            ShowOsdInfo("preference_key_show_osd_info", R.string.show_osd),
            UseFliprotate("preference_key_use_fliprotate", R.string.use_fliprotate),
            ShowLostChannels("preference_key_show_lost_channels", R.string.show_lost_channels),
            ShowDisabledChannels("preference_key_show_disabled_channels", R.string.show_disabled_channels),
            HealthNotifications("preference_key_health_notify_level", R.string.healths_notification_level),
            RtspArchive("preference_key_allow_rtsp_archive_stream", R.string.rtsp_stream_archive_support),
            DeviceBehavior("preference_key_rotation_priority", R.string.rotation_priority_title),
            SaveScreenshotFromStream("preference_key_save_screenshot_from_stream", R.string.save_screenshot_from_stream),
            UseHardwareDecoder("preference_key_hardware_decoder", R.string.title_use_hardware_decoder);

            private final String preferenceKey;
            private final int preferenceNameId;

            PreferenceKey(String preferenceKey, int preferenceNameId){
                this.preferenceKey = preferenceKey;
                this.preferenceNameId = preferenceNameId;
            }

            /**
             * Copies the current configuration with an English locale and reads the resource
             * through a context built from that copy, so the name is the same whatever the device
             * locale and the original context is unchanged.
             */
            public String toString(Context context) {
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocale(Locale.ENGLISH);
                Context localizedContext = context.createConfigurationContext(configuration);
                return localizedContext.getResources().getString(this.preferenceNameId);
            }
        }

        private static final String ATTRIBUTE_PROFILE_NAME = "profile";
        private static final String ATTRIBUTE_CUSTOM_QUALITY = "custom_quality";
        private static final String ATTRIBUTE_CUSTOM_FPS = "custom_fps";
        private static final String ATTRIBUTE_HIDE_BUTTONS_TIMEOUT = "hide_buttons_timeout";
        private static final String ATTRIBUTE_KEEP_ASPECT_RATIO = "keep_aspect_ratio";
        private static final String ATTRIBUTE_KEEP_SCREEN_ON = "keep_screen_on";
        private static final String ATTRIBUTE_SHOW_OSD_INFO = "show_osd_info";
        private static final String ATTRIBUTE_SHOW_CHANNEL_NAME = "show_channel_name";
        private static final String ATTRIBUTE_USE_FLIPROTATE = "use_fliprotate";
        private static final String ATTRIBUTE_SHOW_LOST_CHANNELS = "show_lost_channels";
        private static final String ATTRIBUTE_SHOW_DISABLED_CHANNELS = "show_disabled_channels";
        private static final String ATTRIBUTE_HARDWARE_DECODER = "hardware_decoder";
        private static final String ATTRIBUTE_RTSP_ARCHIVE = "allow_rtsp_archive_stream";
        private static final String ATTRIBUTE_DEVICE_BEHAVIOR = "device_behavior";
        private static final String ATTRIBUTE_ENABLE_PIN = "enable_pin";
        private static final String ATTRIBUTE_ENABLE_FINGERPRINT = "enable_fingerprint";
        private static final String ATTRIBUTE_PIN_TIMEOUT = "pin_timeout";
        private static final String ATTRIBUTE_HEALTH_NOTIFICATIONS = "health_notify_level";
        private static final String ATTRIBUTE_HIDE_STATUSBAR = "hide_status_bar";

        /**
         * getFpsLimit returns this for the second fps option, and any larger result from
         * getFpsLimit counts as frame-rate recoding.
         */
        public static final long DEFAULT_FPS_LIMIT = 85;

        /**
         * getQualityLimit returns this for the second quality option and derives the third
         * option's value from it.
         */
        public static final int DEFAULT_QUALITY_LIMIT = 95;

        public static final String HEALTH_NOTIFICATION_LEVEL_OFF = "off";
        public static final String HEALTH_NOTIFICATION_LEVEL_ONLY_BAD = "only_bad";

        /**
         * The outer Settings constructor reads and rewrites this key to decide on the legacy file
         * import.
         */
        public static final String PREFERENCE_KEY_PREVIOUS_BUILD_NUMBER = "preference_key_previous_build_number";
        public static final String PREFERENCE_KEY_MIGRATE_VERSION = "preference_key_migrate_version";
        public static final String PREFERENCE_KEY_SETTINGS_ANALYTICS_COLLECTED = "preference_key_settings_analytics";
        public static final String PREFERENCE_KEY_PROFILE_NAME = "preference_key_profile";
        public static final String PREFERENCE_KEY_CUSTOM_FPS = "preference_key_custom_fps";
        public static final String PREFERENCE_KEY_CUSTOM_QUALITY = "preference_key_custom_quality";
        public static final String PREFERENCE_KEY_AUDIO_RECEIVE_METHOD="preference_key_audio_receive_method";
        public static final String PREFERENCE_KEY_REQUEST_AUDIO = "preference_key_request_audio";
        public static final String PREFERENCE_KEY_CHANNEL_ASPECT_RATIO = "preference_key_chanel_aspect_ratio";
        public static final String PREFERENCE_KEY_KEEP_ASPECT_RATIO = "preference_key_keep_aspect_ratio";
        public static final String PREFERENCE_KEY_KEEP_SCREEN_ON = "preference_key_keep_screen_on";
        public static final String PREFERENCE_KEY_HIDE_BUTTONS_TIMEOUT = "preference_key_hide_buttons_timeout";
        public static final String PREFERENCE_KEY_SHOW_OSD_INFO = "preference_key_show_osd_info";
        public static final String PREFERENCE_KEY_USE_FLIPROTATE = "preference_key_use_fliprotate";
        public static final String PREFERENCE_KEY_SHOW_LOST_CHANNELS = "preference_key_show_lost_channels";
        public static final String PREFERENCE_KEY_SHOW_DISABLED_CHANNELS = "preference_key_show_disabled_channels";
        public static final String PREFERENCE_KEY_HARDWARE_DECODER = "preference_key_hardware_decoder";
        public static final String PREFERENCE_KEY_HEALTH_NOTIFICATIONS = "preference_key_health_notify_level";
        public static final String PREFERENCE_KEY_DEVICE_BEHAVIOR = "preference_key_rotation_priority";
        public static final String PREFERENCE_KEY_ALLOW_RTSP_ARCHIVE = "preference_key_allow_rtsp_archive_stream";
        public static final String PREFERENCE_KEY_ENABLE_PIN = "preference_key_previous_enable_pin";
        public static final String PREFERENCE_KEY_ENABLE_FINGERPRINT = "preference_key_enable_fingerprint";
        public static final String PREFERENCE_KEY_PIN_TIMEOUT = "preference_key_pin_timeout";
        public static final String PREFERENCE_KEY_SAVE_SCREENSHOT_FROM_STREAM = "preference_key_save_screenshot_from_stream";
        public static final String PREFERENCE_KEY_DEBUG_SECRET = "preference_key_debug_secret_counter";


        public String profile_name;
        public String hide_buttons_timeout;
        public String fps_limit;
        public String quality_limit;
        /**
         * Read only to derive requestAudio from older stored settings.
         */
        @Deprecated public String audio_receive_method;
        public boolean requestAudio;
        public boolean aspect_ratio;
        public boolean keep_screen_on;
        public boolean hide_statusbar;
        public boolean show_osd;
        public boolean show_channel_name;
        public boolean use_fliprotate;
        public boolean show_lost_channels;
        public boolean show_disabled_channels;
        public boolean hardwareAcceleratedVideo;
        public boolean allow_rtsp_archive_streaming;
        public String health_notification_level;
        public DeviceBehavior device_behavior;
        public boolean enable_pin;
        public boolean saveScreenshotFromStream;
        public int custom_fps;
        public int custom_bitrate;

        private Context context;

        /**
         * Seeds every field before loading, so a key missing from SharedPreferences keeps the
         * default set here.
         */
        public Application(Context context) {
            this.context = context;

            profile_name = context.getResources().getString(R.string.default_profile);
            hide_buttons_timeout = context.getResources().getString(R.string.default_hide_buttons_timeout);
            fps_limit = context.getResources().getString(R.string.default_fps_limit);
            quality_limit = context.getResources().getString(R.string.default_quality_limit);

            audio_receive_method = context.getResources().getString(R.string.default_audio_method);
            requestAudio = true;

            aspect_ratio = true;
            keep_screen_on = true;
            show_osd = true;
            show_channel_name = true;
            use_fliprotate = true;
            show_lost_channels = false;
            show_disabled_channels = false;
            allow_rtsp_archive_streaming = true;
            hardwareAcceleratedVideo = true;
            // Example: with the toggle off, the level starts as the off value, and
            // loadFromSharedPreferences does not override it because it reads the stored level
            // only when the toggle is on.
            int healthLevelId = FeatureToggleRegistry.isHealthNotificationEnabled()
                    ? R.string.default_healths_notification_value
                    : R.string.healths_notification_value_off;
            health_notification_level =
                    context.getResources().getString(healthLevelId);
            device_behavior = DeviceBehavior.AUTO;

            enable_pin = false;
            saveScreenshotFromStream = false;

            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
            loadFromSharedPreferences(context, sPref);
            syncWithSharedPreferences(sPref);
        }

        /**
         * Reads each setting with its current value as the fallback. It converts the older audio
         * method setting to requestAudio once, and the first time stored settings exist without
         * the analytics flag it logs a SettingsEvent under readable names and then sets the flag.
         */
        private void loadFromSharedPreferences(Context context, SharedPreferences app_settings){
            // Computed before this class writes anything, so when no preferences are stored yet no
            // event is logged; syncWithSharedPreferences then writes the keys, and the event is
            // sent on a later launch.
            boolean isSettingsEmpty = app_settings.getAll().isEmpty();
            boolean isSettingsAnalyticsCollected = app_settings.getBoolean(PREFERENCE_KEY_SETTINGS_ANALYTICS_COLLECTED, false);
            profile_name = app_settings.getString(PREFERENCE_KEY_PROFILE_NAME, profile_name);
            hide_buttons_timeout = app_settings.getString(PREFERENCE_KEY_HIDE_BUTTONS_TIMEOUT, hide_buttons_timeout);
            fps_limit = app_settings.getString(PREFERENCE_KEY_CUSTOM_FPS, fps_limit);
            quality_limit = app_settings.getString(PREFERENCE_KEY_CUSTOM_QUALITY, quality_limit);

            // Taken only when the new key is absent and the old one is present: requestAudio
            // becomes false exactly when the stored method equals the no-audio string, and storing
            // the result keeps this branch from running again.
            if(!app_settings.contains(PREFERENCE_KEY_REQUEST_AUDIO) &&
                    app_settings.contains(PREFERENCE_KEY_AUDIO_RECEIVE_METHOD)) {
                audio_receive_method = app_settings.getString(PREFERENCE_KEY_AUDIO_RECEIVE_METHOD, audio_receive_method);
                requestAudio = !audio_receive_method.contentEquals(context.getString(R.string.audio_method_item_no_audio));
                app_settings.edit().putBoolean(PREFERENCE_KEY_REQUEST_AUDIO, requestAudio).apply();
            } else {
                requestAudio = app_settings.getBoolean(PREFERENCE_KEY_REQUEST_AUDIO, true);
            }

            aspect_ratio = app_settings.getBoolean(PREFERENCE_KEY_KEEP_ASPECT_RATIO, aspect_ratio);
            keep_screen_on = app_settings.getBoolean(PREFERENCE_KEY_KEEP_SCREEN_ON, keep_screen_on);
            show_osd = app_settings.getBoolean(PREFERENCE_KEY_SHOW_OSD_INFO, show_osd);
            use_fliprotate = app_settings.getBoolean(PREFERENCE_KEY_USE_FLIPROTATE, use_fliprotate);
            show_lost_channels = app_settings.getBoolean(PREFERENCE_KEY_SHOW_LOST_CHANNELS, show_lost_channels);
            show_disabled_channels = app_settings.getBoolean(PREFERENCE_KEY_SHOW_DISABLED_CHANNELS, show_disabled_channels);

            if (FeatureToggleRegistry.isHealthNotificationEnabled()) {
                health_notification_level = app_settings.getString(PREFERENCE_KEY_HEALTH_NOTIFICATIONS, health_notification_level);
            }

            allow_rtsp_archive_streaming = app_settings.getBoolean(PREFERENCE_KEY_ALLOW_RTSP_ARCHIVE, allow_rtsp_archive_streaming);
            hardwareAcceleratedVideo = app_settings.getBoolean(PREFERENCE_KEY_HARDWARE_DECODER, hardwareAcceleratedVideo);
            // syncWithSharedPreferences stores the behaviour as a lower-case name;
            // getBehaviorFromString turns it back into the enum.
            String device_behavior_str = app_settings.getString(PREFERENCE_KEY_DEVICE_BEHAVIOR, device_behavior.toString());
            device_behavior = DeviceBehavior.getBehaviorFromString(device_behavior_str);

            enable_pin = app_settings.getBoolean(PREFERENCE_KEY_ENABLE_PIN, enable_pin);
            saveScreenshotFromStream = app_settings.getBoolean(PREFERENCE_KEY_SAVE_SCREENSHOT_FROM_STREAM, saveScreenshotFromStream);
            // Also restores the static touchSecretCounter on MainActivity.
            MainActivity.touchSecretCounter = app_settings.getInt(PREFERENCE_KEY_DEBUG_SECRET, MainActivity.touchSecretCounter);

            if (!isSettingsEmpty && !isSettingsAnalyticsCollected) {
                SettingsEvent.EventBuilder eventBuilder = SettingsEvent.getBuilder()
                        .appendAttribute(PreferenceKey.ProfileName.toString(context), profile_name)
                        .appendAttribute(PreferenceKey.CustomFps.toString(context), fps_limit)
                        .appendAttribute(PreferenceKey.CustomQuality.toString(context), quality_limit)
                        .appendAttribute(PreferenceKey.RequestAudio.toString(context), requestAudio)
                        .appendAttribute(PreferenceKey.RtspArchive.toString(context), allow_rtsp_archive_streaming)
                        .appendAttribute(PreferenceKey.DeviceBehavior.toString(context), device_behavior.name())
                        .appendAttribute(PreferenceKey.ShowOsdInfo.toString(context), show_osd)
                        .appendAttribute(PreferenceKey.KeepAspectRatio.toString(context), aspect_ratio)
                        .appendAttribute(PreferenceKey.UseFliprotate.toString(context), use_fliprotate)
                        .appendAttribute(PreferenceKey.KeepScreenOn.toString(context), keep_screen_on)
                        .appendAttribute(PreferenceKey.ShowDisabledChannels.toString(context), show_disabled_channels)
                        .appendAttribute(PreferenceKey.ShowLostChannels.toString(context), show_lost_channels)
                        .appendAttribute(PreferenceKey.HealthNotifications.toString(context), health_notification_level)
                        .appendAttribute(PreferenceKey.EnablePin.toString(context), enable_pin);
                if (enable_pin) {
                    // The pin timeout and fingerprint flag come from keys this class does not
                    // manage, defaulting to 30000 and true.
                    eventBuilder.appendAttribute(PreferenceKey.PinTimeout.toString(context), app_settings.getLong("TIMEOUT_MILLIS_PREFERENCE_KEY", 30000L))
                            .appendAttribute(PreferenceKey.EnableFingerprint.toString(context), app_settings.getBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true));
                }
                eventBuilder.log();
                // Setting the flag makes the event fire only once for this set of stored
                // preferences.
                app_settings.edit().putBoolean(PREFERENCE_KEY_SETTINGS_ANALYTICS_COLLECTED, true).apply();
            }
        }

        /**
         * Writes the current value of every managed key through one editor and apply(). Fps,
         * quality and hide-button values stay strings, device behaviour is written as the
         * lower-case enum name, and the health level is written only when the toggle is on.
         */
        public void syncWithSharedPreferences(SharedPreferences sPref){
            SharedPreferences.Editor editor = sPref.edit();
            editor.putString(PREFERENCE_KEY_PROFILE_NAME, profile_name);
            editor.putBoolean(PREFERENCE_KEY_KEEP_ASPECT_RATIO, aspect_ratio);
            editor.putBoolean(PREFERENCE_KEY_KEEP_SCREEN_ON, keep_screen_on);
            editor.putString(PREFERENCE_KEY_HIDE_BUTTONS_TIMEOUT, hide_buttons_timeout);
            editor.putString(PREFERENCE_KEY_CUSTOM_FPS, fps_limit);
            editor.putString(PREFERENCE_KEY_CUSTOM_QUALITY, quality_limit);
            editor.putBoolean(PREFERENCE_KEY_REQUEST_AUDIO, requestAudio);
            editor.putBoolean(PREFERENCE_KEY_SHOW_OSD_INFO, show_osd);
            editor.putBoolean(PREFERENCE_KEY_USE_FLIPROTATE, use_fliprotate);
            editor.putBoolean(PREFERENCE_KEY_SHOW_LOST_CHANNELS, show_lost_channels);
            editor.putBoolean(PREFERENCE_KEY_SHOW_DISABLED_CHANNELS, show_disabled_channels);

            if (FeatureToggleRegistry.isHealthNotificationEnabled()) {
                editor.putString(PREFERENCE_KEY_HEALTH_NOTIFICATIONS, health_notification_level);
            }

            String deviceBehaviorLowerCaseName = device_behavior.name().toLowerCase();
            editor.putString(PREFERENCE_KEY_DEVICE_BEHAVIOR, deviceBehaviorLowerCaseName);
            editor.putBoolean(PREFERENCE_KEY_ALLOW_RTSP_ARCHIVE,allow_rtsp_archive_streaming);
            editor.putBoolean(PREFERENCE_KEY_HARDWARE_DECODER, hardwareAcceleratedVideo);
            editor.putBoolean(PREFERENCE_KEY_ENABLE_PIN, enable_pin);
            editor.putBoolean(PREFERENCE_KEY_SAVE_SCREENSHOT_FROM_STREAM, saveScreenshotFromStream);

            editor.apply();
        }

        /**
         * Serialises the preferences into a JSON object; requestAudio goes under the preference
         * key as a string and device_behavior as the enum value. A JSON error is logged and leaves
         * the object partly filled.
         */
        @Deprecated
        public void write(JSONObject json) {
            try {
                json.put(ATTRIBUTE_PROFILE_NAME, profile_name);
                json.put(ATTRIBUTE_CUSTOM_FPS, fps_limit);
                json.put(ATTRIBUTE_CUSTOM_QUALITY, quality_limit);
                json.put(PREFERENCE_KEY_REQUEST_AUDIO, String.valueOf(requestAudio));
                json.put(ATTRIBUTE_KEEP_ASPECT_RATIO, aspect_ratio);
                json.put(ATTRIBUTE_HIDE_BUTTONS_TIMEOUT, hide_buttons_timeout);
                json.put(ATTRIBUTE_SHOW_OSD_INFO, show_osd);
                json.put(ATTRIBUTE_SHOW_CHANNEL_NAME, show_channel_name);
                json.put(ATTRIBUTE_USE_FLIPROTATE, use_fliprotate);
                json.put(ATTRIBUTE_SHOW_LOST_CHANNELS, show_lost_channels);
                json.put(ATTRIBUTE_SHOW_DISABLED_CHANNELS, show_disabled_channels);
                json.put(ATTRIBUTE_HEALTH_NOTIFICATIONS, health_notification_level);
                json.put(ATTRIBUTE_RTSP_ARCHIVE, allow_rtsp_archive_streaming);
                json.put(ATTRIBUTE_HARDWARE_DECODER, hardwareAcceleratedVideo);
                json.put(ATTRIBUTE_DEVICE_BEHAVIOR, device_behavior);
                json.put(ATTRIBUTE_ENABLE_PIN, enable_pin);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        /**
         * Stores the migration version in shared preferences.
         *
         * @param sPref {@link SharedPreferences}
         */
        @Deprecated
        private void markAsMigrated(SharedPreferences sPref) {
            SharedPreferences.Editor editor = sPref.edit();
            editor.putInt(PREFERENCE_KEY_MIGRATE_VERSION, 1);
            // commit() writes synchronously and returns only after the value is stored.
            editor.commit();
        }

        @Deprecated
        private void migratePreferencesFromFile(JSONObject json, SharedPreferences sPref) {
            SharedPreferences.Editor editor = sPref.edit();
            editor.putInt(PREFERENCE_KEY_MIGRATE_VERSION, 1);

            String profile_name = json.optString(ATTRIBUTE_PROFILE_NAME, this.profile_name);
            // Profile names are remapped: "normal" becomes "economy", and every other value,
            // including the fallback, becomes "automat".
            if (profile_name.compareTo("normal") == 0)
                profile_name = "economy";
            else
                profile_name = "automat";

            this.profile_name = profile_name;
            editor.putString(PREFERENCE_KEY_PROFILE_NAME, this.profile_name);

            this.hide_buttons_timeout = json.optString(ATTRIBUTE_HIDE_BUTTONS_TIMEOUT, this.hide_buttons_timeout);
            editor.putString(PREFERENCE_KEY_HIDE_BUTTONS_TIMEOUT, this.hide_buttons_timeout );

            String fps_limit = json.optString(ATTRIBUTE_CUSTOM_FPS, this.fps_limit);
            // "five" becomes "optimal", while other fps values pass through unchanged.
            if (fps_limit.compareTo("five") == 0)
                fps_limit = "optimal";

            this.fps_limit = fps_limit;
            editor.putString(PREFERENCE_KEY_CUSTOM_FPS, this.fps_limit);

            this.quality_limit = json.optString(ATTRIBUTE_CUSTOM_QUALITY, this.quality_limit);
            editor.putString(PREFERENCE_KEY_CUSTOM_QUALITY, this.quality_limit);

            this.aspect_ratio = json.optBoolean(ATTRIBUTE_KEEP_ASPECT_RATIO, this.aspect_ratio);
            editor.putBoolean(PREFERENCE_KEY_KEEP_ASPECT_RATIO, this.aspect_ratio);

            this.keep_screen_on = json.optBoolean(ATTRIBUTE_KEEP_SCREEN_ON, this.keep_screen_on);
            editor.putBoolean(PREFERENCE_KEY_KEEP_SCREEN_ON, this.keep_screen_on);

            this.show_osd = json.optBoolean(ATTRIBUTE_SHOW_OSD_INFO, this.show_osd);
            editor.putBoolean(PREFERENCE_KEY_SHOW_OSD_INFO, this.show_osd);

            // show_channel_name is set only in memory because it has no preference key here.
            this.show_channel_name = json.optBoolean(ATTRIBUTE_SHOW_CHANNEL_NAME, this.show_channel_name);

            this.use_fliprotate = json.optBoolean(ATTRIBUTE_USE_FLIPROTATE, this.use_fliprotate);
            editor.putBoolean(PREFERENCE_KEY_USE_FLIPROTATE, this.use_fliprotate);

            this.show_lost_channels = json.optBoolean(ATTRIBUTE_SHOW_LOST_CHANNELS, this.show_lost_channels);
            editor.putBoolean(PREFERENCE_KEY_SHOW_LOST_CHANNELS, this.show_lost_channels);

            this.show_disabled_channels = json.optBoolean(ATTRIBUTE_SHOW_DISABLED_CHANNELS, this.show_disabled_channels);
            editor.putBoolean(PREFERENCE_KEY_SHOW_DISABLED_CHANNELS, this.show_disabled_channels);

            this.health_notification_level = json.optString(ATTRIBUTE_HEALTH_NOTIFICATIONS, this.health_notification_level);
            editor.putString(PREFERENCE_KEY_HEALTH_NOTIFICATIONS, this.health_notification_level);

            this.allow_rtsp_archive_streaming = json.optBoolean(ATTRIBUTE_RTSP_ARCHIVE, this.allow_rtsp_archive_streaming);
            editor.putBoolean(PREFERENCE_KEY_ALLOW_RTSP_ARCHIVE, this.allow_rtsp_archive_streaming);

            // valueOf needs an exact enum constant name and throws IllegalArgumentException
            // otherwise, which reaches the caller before commit.
            this.device_behavior = DeviceBehavior.valueOf(json.optString(ATTRIBUTE_DEVICE_BEHAVIOR, this.device_behavior.toString()));
            editor.putString(PREFERENCE_KEY_DEVICE_BEHAVIOR, this.device_behavior.toString());

            this.enable_pin = json.optBoolean(ATTRIBUTE_ENABLE_PIN, this.enable_pin);
            editor.putBoolean(PREFERENCE_KEY_ENABLE_PIN, this.enable_pin);

            editor.commit();
        }

        /**
         * The "automat" profile prefers the main stream and "economy" the sub stream; any other
         * name prefers neither.
         */
        public boolean isPrefferedToMainStream() {
            return profile_name.equals("automat");
        }

        public boolean isPrefferedToSubStream() {
            return profile_name.equals("economy");
        }

        public boolean isRecodingStream() {
            return isFramerateRecodingStream() || isQualityRecodingStream();
        }

        /**
         * Example: the third fps option gives 200, which exceeds 85, so this is true; the first
         * option gives 0 and the second gives 85, both false.
         */
        public boolean isFramerateRecodingStream() {
            return getFpsLimit() > DEFAULT_FPS_LIMIT;
        }

        /**
         * Only the quality names "normal" and "low" count as quality recoding.
         */
        public boolean isQualityRecodingStream() {
            return quality_limit.compareTo("normal") == 0 ||
                    quality_limit.compareTo("low") == 0;
        }

        public boolean isDefaultQualityLimit() {
            return getQualityLimit() == DEFAULT_QUALITY_LIMIT;
        }

        /**
         * Maps the stored quality name to a number by its position in R.array.quality_limits: the
         * first position gives -1, the second 95, the third 95 / 1.13 truncated to 84, and the
         * fourth 40. An empty or unmatched name also gives -1.
         */
        public int getQualityLimit() {
            int ret[] = { -1,
                    DEFAULT_QUALITY_LIMIT,
                    (int)(DEFAULT_QUALITY_LIMIT / 1.13f),
                    40
            };

            if (quality_limit.length() != 0) {
                String qualities[] = context.getResources().getStringArray(R.array.quality_limits);
                for (int i = 0; i < qualities.length; ++i) {
                    if (qualities[i].equals(quality_limit))
                        return ret[i];
                }
            }

            return -1;
        }

        /**
         * Maps fps_limit to the value at the same index in ret by its position in
         * R.array.fps_limits; for example, the second name gives 85 and the third 200. An empty or
         * unmatched name gives 0.
         */
        public long getFpsLimit() {
            long ret[] = { 0L, DEFAULT_FPS_LIMIT, 200L, 250L, 333L, 500L, 1000L, 3L * 1000L, 7L * 1000L, 15L * 1000L, 30L * 1000L, 60L * 1000L };
            if (fps_limit.length() != 0) {
                String limits[] = context.getResources().getStringArray(R.array.fps_limits);
                for (int i = 0; i < limits.length; ++i) {
                    if (limits[i].equals(fps_limit))
                        return ret[i];
                }
            }
            return 0;
        }

        public boolean isRequestingAudio() {
            return requestAudio;
        }

        /**
         * Saves the lower-case behaviour name with commit(), which finishes writing before the
         * process exits below, then schedules MainActivity in a new, cleared task and ends the
         * process.
         */
        public void setBehavior(DeviceBehavior behavior){
            device_behavior = behavior;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String behavior_name = device_behavior.name().toLowerCase();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFERENCE_KEY_DEVICE_BEHAVIOR, behavior_name);
            editor.commit();

            // Restart the app so the new behavior takes effect.
            Intent mStartActivity = new Intent(context, MainActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int mPendingIntentId = 0;
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
                    mStartActivity, UtilsK.DEFAULT_MUTABLE_INTENT_FLAG | PendingIntent.FLAG_CANCEL_CURRENT);
            // If sending throws, the exception is printed and System.exit is skipped, so the app
            // keeps running with the new value in memory and in preferences.
            try {
                mPendingIntent.send();
                System.exit(0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        /**
         * Restarts the app through setBehavior, just as setPhoneBehavior does.
         */
        public void setTabletBehavior(){
            setBehavior(DeviceBehavior.TABLET);
        }

        public void setPhoneBehavior(){
            setBehavior(DeviceBehavior.PHONE);
        }
    }

    /**
     * Empty default overloads, so callers override only those they need. The overload that runs is
     * chosen at compile time from the argument's declared type, so a LostChannel passed as a
     * Channel reaches look(Channel).
     */
    public static class Visitor {
        public void look(final Server server) {}
        public void look(final Template template) {}
        public void look(final Channel channel) {}
        public void look(final LostChannel channel) {}
    }
}
