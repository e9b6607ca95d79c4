/*
 * Stand-in for Firebase Remote Config (not served by the registry). Its values come from a flat JSON
 * data file, {"key": value, ...}: the file named by the system property "firebase.remoteconfig.file",
 * else stubs/firebase/remote-config.json under the working directory, read by getInstance(). A key
 * that is not there gives the library's static defaults: "", false, 0.
 */
package com.google.firebase.remoteconfig;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class FirebaseRemoteConfig {
    private final JSONObject values;

    private FirebaseRemoteConfig(JSONObject values) {
        this.values = values;
    }

    public static FirebaseRemoteConfig getInstance() {
        File file = new File(System.getProperty("firebase.remoteconfig.file", "stubs/firebase/remote-config.json"));
        JSONObject values = new JSONObject();
        if (file.isFile()) {
            try {
                values = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("Bad Remote Config data file " + file, e);
            }
        }
        return new FirebaseRemoteConfig(values);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public long getLong(String key) {
        return values.optLong(key, 0L);
    }
}
