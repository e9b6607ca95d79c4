/*
 * Collects a settings report into a Bundle and logs it to Firebase Analytics under one event name.
 * Each builder owns its own bundle, and a repeated attribute name keeps the last value. log()
 * sends whatever has been added so far, and each call sends the event again.
 */
package dssl.client.firebase.settings;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import dssl.client.TrassirApp;

/** The analytics event that reports the user's settings, one attribute a preference. */
public final class SettingsEvent {
    public static final String NAME = "settings";

    private SettingsEvent() {
    }

    public static EventBuilder getBuilder() {
        return new EventBuilder();
    }

    public static class EventBuilder {
        private final Bundle params = new Bundle();

        public EventBuilder appendAttribute(String name, String value) {
            params.putString(name, value);
            return this;
        }

        public EventBuilder appendAttribute(String name, boolean value) {
            params.putBoolean(name, value);
            return this;
        }

        public EventBuilder appendAttribute(String name, Long value) {
            // The value must not be null, because it is unboxed for putLong.
            params.putLong(name, value);
            return this;
        }

        public void log() {
            FirebaseAnalytics.getInstance(TrassirApp.getInstance().getAppComponent().getContext()).logEvent(NAME, params);
        }
    }
}
