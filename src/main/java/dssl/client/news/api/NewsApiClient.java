/*
 * Fetches the news list in one call that blocks the calling thread until the reply is read, and
 * turns each JSON element into a NewsItem. An HTTP status outside 2xx and malformed JSON both
 * become an IOException, so callers handle one exception type.
 */
package dssl.client.news.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dssl.client.news.db.NewsItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The news server's client: GET {baseUrl}/news gives a JSON array of items
 * {"id": long, "title": string, "text": string, "date": unix seconds}.
 */
public class NewsApiClient {
    private final String baseUrl;
    private final OkHttpClient httpClient;

    public NewsApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        this.httpClient = new OkHttpClient();
    }

    /**
     * False when no base address is set, for example an empty remote-config value.
     */
    public boolean isConfigured() {
        return baseUrl != null && !baseUrl.isEmpty();
    }

    public List<NewsItem> fetchNews() throws IOException {
        Request request = new Request.Builder().url(baseUrl + "/news").build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("News server answered " + response.code());
            JSONArray array = new JSONArray(response.body().string());
            List<NewsItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                NewsItem item = new NewsItem();
                // The id is required, and a missing one fails the whole list; the other fields
                // fall back to empty text or date 0.
                item.id = json.getLong("id");
                item.title = json.optString("title", "");
                item.text = json.optString("text", "");
                item.date = json.optLong("date", 0);
                items.add(item);
            }
            return items;
        } catch (org.json.JSONException e) {
            throw new IOException("Bad news list", e);
        }
    }
}
