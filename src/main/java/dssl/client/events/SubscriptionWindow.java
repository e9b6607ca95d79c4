package dssl.client.events;

import androidx.lifecycle.LifecycleObserver;

import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.restful.ChannelId;

/**
 * The app's subscription windows: one per kind (cloud, connectivity, channels, registrators) and
 * one per channel or registrator connection key, whose events also reach the window of its kind.
 */
@Singleton
public class SubscriptionWindow extends Subscription implements LifecycleObserver {
    private static final SubscriptionWindow cloud = new SubscriptionWindow(null);
    private static final SubscriptionWindow connectivity = new SubscriptionWindow(null);
    private static final SubscriptionWindow channels = new SubscriptionWindow(null);
    private static final SubscriptionWindow registrators = new SubscriptionWindow(null);
    private static final ConcurrentHashMap<String, SubscriptionWindow> channelWindows = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, SubscriptionWindow> registratorWindows = new ConcurrentHashMap<>();

    @Inject
    public SubscriptionWindow() {
        super(null);
    }

    private SubscriptionWindow(Subscription parent) {
        super(parent);
    }

    public static SubscriptionWindow getCloudSubscription() {
        return cloud;
    }

    public static SubscriptionWindow getConnectivitySubscription() {
        return connectivity;
    }

    public static SubscriptionWindow getChannelSubscription() {
        return channels;
    }

    public static SubscriptionWindow getChannelSubscription(ChannelId channelId) {
        return channelWindows.computeIfAbsent(channelId.getId(), k -> new SubscriptionWindow(channels));
    }

    public static SubscriptionWindow getRegistratorSubscription() {
        return registrators;
    }

    public static SubscriptionWindow getRegistratorSubscription(String connectionKey) {
        return registratorWindows.computeIfAbsent(connectionKey, k -> new SubscriptionWindow(registrators));
    }

    /** A registrator's key changed: its window, with whoever subscribed to it, is found under the new key. */
    public static void moveRegistratorSubscription(String oldKey, String newKey) {
        SubscriptionWindow window = registratorWindows.remove(oldKey);
        if (window != null) registratorWindows.put(newKey, window);
    }
}
