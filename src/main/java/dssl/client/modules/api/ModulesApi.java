/*
 * Fetches one recorder's module list over HTTP and turns the JSON array into ModuleEntity rows
 * tagged with the caller's server id. Each ModulesApi is bound to one server URL. The Factory
 * keeps one OkHttpClient and hands it to every ModulesApi it makes, so all recorders share that
 * client's connections.
 */
package dssl.client.modules.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.modules.repository.ModuleEntity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A recorder's modules: GET {serverUrl}/modules gives a JSON array of {"name": ..., "url": ...},
 * the url being the module page's path on the recorder.
 */
public class ModulesApi {
    private final String serverUrl;
    private final OkHttpClient httpClient;

    ModulesApi(String serverUrl, OkHttpClient httpClient) {
        this.serverUrl = serverUrl;
        this.httpClient = httpClient;
    }

    public List<ModuleEntity> fetchModules(int serverId) throws IOException {
        Request request = new Request.Builder().url(serverUrl + "/modules").build();
        // try-with-resources closes the response and its body on every path, including the
        // throwing ones.
        try (Response response = httpClient.newCall(request).execute()) {
            // A non-2xx status becomes an IOException, just like a network failure, so callers
            // handle one exception type.
            if (!response.isSuccessful()) throw new IOException("Recorder answered " + response.code());
            // execute blocks the calling thread, so this method must run off the main thread.
            JSONArray array = new JSONArray(response.body().string());
            List<ModuleEntity> modules = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                ModuleEntity module = new ModuleEntity();
                module.serverId = serverId;
                module.name = json.optString("name", "");
                // A missing name gives an empty string, but a missing url throws JSONException,
                // which becomes IOException below, so one bad entry fails the whole list.
                module.url = json.getString("url");
                modules.add(module);
            }
            return modules;
        } catch (JSONException e) {
            throw new IOException("Bad module list", e);
        }
    }

    /** Makes the API of one recorder. */
    @Singleton
    public static class Factory {
        private final OkHttpClient httpClient = new OkHttpClient();

        @Inject
        public Factory() {
        }

        public ModulesApi create(String serverUrl) {
            return new ModulesApi(serverUrl, httpClient);
        }
    }
}
