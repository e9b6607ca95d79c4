/*
 * Loads the camera models the hotspot set-up offers from a raw JSON resource, once per instance,
 * and hands out the same unmodifiable list afterwards. Each entry needs a name; the speaker and
 * led flags are optional and default to false. As a singleton, the parsed list is shared by every
 * screen that injects it. A resource that cannot be read or parsed raises an unchecked exception
 * instead of giving an empty list.
 */
package dssl.client.screens.setup.hotspot;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.R;

/**
 * The camera models the hotspot set-up knows (res/raw/camera_models.json): each with whether it
 * has a speaker and an LED indicator, which the preparation step's instructions follow.
 */
@Singleton
public class CameraModelController {
    /**
     * One entry of the JSON array, e.g. {"name":"A","speaker":true} gives hasSpeaker true and
     * hasLedIndicator false.
     */
    public static class CameraModel {
        public final String name;
        public final boolean hasSpeaker;
        public final boolean hasLedIndicator;

        CameraModel(String name, boolean hasSpeaker, boolean hasLedIndicator) {
            this.name = name;
            this.hasSpeaker = hasSpeaker;
            this.hasLedIndicator = hasLedIndicator;
        }
    }

    private final Context context;
    private List<CameraModel> models;

    @Inject
    public CameraModelController(Context context) {
        this.context = context;
    }

    /**
     * synchronized lets only one caller parse the file; later callers get the cached list. If
     * parsing throws, models stays null, so the next call tries again.
     */
    public synchronized List<CameraModel> getModels() {
        if (models == null) {
            List<CameraModel> list = new ArrayList<>();
            try (InputStream in = context.getResources().openRawResource(R.raw.camera_models)) {
                JSONArray array = new JSONArray(new String(readAll(in), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject model = array.getJSONObject(i);
                    // getString throws when name is missing, which turns into the
                    // IllegalStateException below; optBoolean yields false for an absent flag.
                    list.add(new CameraModel(model.getString("name"), model.optBoolean("speaker"), model.optBoolean("led")));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("camera_models is unreadable", e);
            }
            // The list is wrapped as unmodifiable because the same instance is returned to every
            // caller.
            models = Collections.unmodifiableList(list);
        }
        return models;
    }

    /**
     * Reads the whole stream in 4096-byte chunks; the loop ends when read returns -1 at end of
     * stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
