/*
 * Holds one Server per cloud registrator guid in a concurrent map. start registers the cloud's
 * current models, subscribes itself to cloud model events (addModel on create, update and
 * produced, removeModel on delete), registers a producer that replays the connections to new
 * registrator subscribers, and watches node updates for the empty set. Each add or remove is
 * announced on the registrator subscription of that server's connection key. finish undoes the
 * subscriptions, shuts down and forgets every connection, and sends no delete events.
 */
package dssl.client.util;

import android.content.Context;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import dssl.client.data.ServerRepository;
import dssl.client.eventbus.EventDispatcher;
import dssl.client.eventbus.Produce;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.SubscriptionWindow;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudTrassirModel;
import dssl.client.restful.DeviceFactory;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import io.reactivex.disposables.Disposable;

/**
 * Keeps a connection for every registrator of the cloud account while started: made when the cloud
 * lists the registrator, signed in with the cloud session, dropped when the cloud drops it or the user
 * signs out (the cloud's nodes become none). They are
 * the registrators of the account (CloudTrassir) on the registrator events.
 */
public class CloudConnectionManager {
    private final Context context;
    private final ServerRepository serverRepository;
    private final Cloud cloud;
    private final DeviceFactory deviceFactory;
    /**
     * Weakly consistent iteration lets the sign-out loop walk the keys while remove deletes them.
     */
    private final Map<String, Server> connections = new ConcurrentHashMap<>();
    private boolean started;
    private Disposable signOuts;
    private final RegistratorProducer producer = new RegistratorProducer();

    private class RegistratorProducer {
        @Produce
        public Registrator enumerateRegistrators(EventDispatcher dispatcher) {
            for (Server server : connections.values())
                dispatcher.dispatch(server);
            return null;
        }
    }

    public CloudConnectionManager(Context context, ServerRepository serverRepository, Cloud cloud,
                                  DeviceFactory deviceFactory) {
        this.context = context;
        this.serverRepository = serverRepository;
        this.cloud = cloud;
        this.deviceFactory = deviceFactory;
    }

    public synchronized void start() {
        // A second start does nothing until finish.
        if (started) return;
        started = true;
        for (CloudTrassirModel model : cloud.getTrassirModels())
            addModel(model);
        SubscriptionWindow.getCloudSubscription().subscribe(this);
        SubscriptionWindow.getRegistratorSubscription().subscribe(producer);
        // An empty node set drops every connection, with a delete event for each.
        signOuts = cloud.getNodeUpdates().filter(Set::isEmpty).subscribe(none -> {
            for (String guid : connections.keySet())
                remove(guid);
        });
    }

    public synchronized void finish() {
        if (!started) return;
        started = false;
        SubscriptionWindow.getCloudSubscription().unsubscribe(this);
        SubscriptionWindow.getRegistratorSubscription().unsubscribe(producer);
        signOuts.dispose();
        for (Server server : connections.values())
            server.shutdown();
        connections.clear();
    }

    /** The connection of the registrator with this guid, or null. */
    public Server getServerById(String id) {
        // The check matters because a ConcurrentHashMap throws on a null key.
        return id == null ? null : connections.get(id);
    }

    /** Makes the connection of the cloud's registrator with this guid, if it has none yet. */
    public void forcePutByGuid(String guid) {
        if (guid == null || connections.containsKey(guid)) return;
        // A guid the cloud does not list adds nothing.
        for (CloudTrassirModel model : cloud.getTrassirModels())
            if (guid.equals(model.getGuid())) addModel(model);
    }

    public void forcePutByGuids(Set<String> guids) {
        for (String guid : guids)
            forcePutByGuid(guid);
    }

    @Subscribe(tagged = {Subscribe.Tags.Create, Subscribe.Tags.Update, Subscribe.Tags.Produced})
    public void addModel(CloudTrassirModel model) {
        Server server = connections.get(model.getGuid());
        // An existing connection is kept and only its fields refreshed, so an update does not make
        // a second connection.
        if (server == null) {
            server = deviceFactory.createRegistrator(new JSONObject(Collections.singletonMap("cloud", true)));
            connections.put(model.getGuid(), server);
        }
        server.id = model.getGuid();
        server.name = model.getName();
        server.nodeKey = model.getNodeKey();
        server.setConnectionKey(model.getConnectionKey());
        server.user = cloud.user;
        // Recomputed on each add or update from the cloud's current session.
        server.password = cloud.generatePasswordFromCloudSid();
        // Sent as Create even when the connection already existed.
        SubscriptionWindow.getRegistratorSubscription(server.connectionKey()).send(server, Subscribe.Tags.Create);
    }

    @Subscribe(tagged = Subscribe.Tags.Delete)
    public void removeModel(CloudTrassirModel model) {
        remove(model.getGuid());
    }

    private void remove(String guid) {
        Server server = connections.remove(guid);
        if (server != null) {
            // Shut down before the delete event goes out; an unknown guid does nothing.
            server.shutdown();
            SubscriptionWindow.getRegistratorSubscription(server.connectionKey()).send(server, Subscribe.Tags.Delete);
        }
    }
}
