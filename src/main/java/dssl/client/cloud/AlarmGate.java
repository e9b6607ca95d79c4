/*
 * Wraps the cloud's alarm calls. Each public method builds its URL with AuthorizedSession.url,
 * which adds the session's sid, and sends it through get or post. execute then turns the reply
 * into a JSONObject or an IOException. The list methods map the JSON arrays into database
 * entities. parseAlarm is shared by getAlarms and getAlarm; it returns the alarm and appends that
 * alarm's channels to a list the caller passes in. Times from the cloud are multiplied by 1000
 * before they are stored.
 */
package dssl.client.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dssl.client.db.entity.alarms.AlarmCategoryEntity;
import dssl.client.db.entity.alarms.AlarmChannelEntity;
import dssl.client.db.entity.alarms.AlarmEntity;
import dssl.client.models.AlarmStatus;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The alarm calls to the signed-in cloud account: its categories, a category's alarms page by page
 * and status changes. Blocking: call off the main thread.
 */
public class AlarmGate {
    /**
     * Content type of every POST body sent by post.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final AuthorizedSession session;

    @Inject
    public AlarmGate(AuthorizedSession session) {
        this.session = session;
    }

    public List<AlarmCategoryEntity> getCategories() throws IOException {
        // A missing "categories" key gives null, which the loop condition treats as no rows, so
        // the result is an empty list rather than an error.
        JSONArray list = get(session.url("alarm-categories")).optJSONArray("categories");
        List<AlarmCategoryEntity> categories = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            AlarmCategoryEntity category = new AlarmCategoryEntity();
            category.id = item.optLong("id");
            category.name = item.optString("name");
            // opt getters fall back to 0 or false when a key is missing, so a category without
            // "unprocessed" counts as having none.
            category.unprocessedCount = item.optInt("unprocessed");
            category.isMuted = item.optBoolean("muted");
            // Without "last_alarm" the lastAlarm fields stay at their defaults;
            // AlarmsRepository.getCategories reads lastAlarmId 0 as "no last alarm".
            JSONObject last = item.optJSONObject("last_alarm");
            if (last != null) {
                category.lastAlarmId = last.optLong("id");
                category.lastAlarmName = last.optString("name");
                // Scaled by 1000, so a cloud time of 1600000000 is stored as 1600000000000.
                category.lastAlarmTime = last.optLong("time") * 1000;
            }
            categories.add(category);
        }
        return categories;
    }

    /** Page `page` (from 0) of `count` alarms of a category, newest first; channels go into `channels`. */
    public List<AlarmEntity> getAlarms(long categoryId, int page, int count, List<AlarmChannelEntity> channels)
            throws IOException {
        // For example, categoryId 7, page 2 and count 20 give the query
        // category_id=7&page=2&count=20 after the sid.
        HttpUrl.Builder url = session.url("alarm-list")
                .addQueryParameter("category_id", String.valueOf(categoryId))
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("count", String.valueOf(count));
        JSONArray list = get(url).optJSONArray("alarms");
        List<AlarmEntity> alarms = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            // The category id comes from the caller, not from each item, because the list is
            // already filtered by it.
            alarms.add(parseAlarm(list.optJSONObject(i), categoryId, channels));
        }
        return alarms;
    }

    /** One alarm by its id (a link to it); its channels go into `channels`. */
    public AlarmEntity getAlarm(long alarmId, List<AlarmChannelEntity> channels) throws IOException {
        // A lookup by id alone, so the category is read from the alarm item itself below.
        JSONObject item = get(session.url("alarm-get").addQueryParameter("id", String.valueOf(alarmId)))
                .optJSONObject("alarm");
        // A reply without an "alarm" object becomes an IOException; AlarmsRepository.getAlarm
        // catches it and returns null.
        if (item == null) throw new IOException("alarm " + alarmId + " not found");
        return parseAlarm(item, item.optLong("category_id"), channels);
    }

    private static AlarmEntity parseAlarm(JSONObject item, long categoryId, List<AlarmChannelEntity> channels) {
        AlarmEntity alarm = new AlarmEntity();
        alarm.id = item.optLong("id");
        alarm.categoryId = categoryId;
        alarm.name = item.optString("name");
        alarm.time = item.optLong("time") * 1000;
        // Only the exact text "confirmed" maps to Confirmed; any other value, or a missing status,
        // becomes New.
        alarm.status = "confirmed".equals(item.optString("status"))
                ? AlarmStatus.Confirmed.name() : AlarmStatus.New.name();
        JSONArray items = item.optJSONArray("channels");
        for (int j = 0; items != null && j < items.length(); j++) {
            JSONObject c = items.optJSONObject(j);
            AlarmChannelEntity channel = new AlarmChannelEntity();
            // Each channel carries its alarm's id; AlarmsRepository.toAlarms uses that id to give
            // each alarm its own channels from the shared list.
            channel.alarmId = alarm.id;
            channel.id = c.optString("id");
            channel.p2p = c.optBoolean("p2p");
            channel.serverGuid = c.optString("server_guid");
            channel.channelGuid = c.optString("channel_guid");
            channel.name = c.optString("name");
            // These three keep null when the key is missing. toAlarms checks hub against null to
            // choose the P2P channel type.
            channel.previewUrl = c.optString("preview_url", null);
            channel.thumbnailUrl = c.optString("thumbnail_url", null);
            channel.hub = c.optString("hub", null);
            channels.add(channel);
        }
        return alarm;
    }

    /** Sets the status of the given alarms, or with no ids of every alarm of the category. */
    public void changeStatus(long categoryId, List<Long> alarmIds, AlarmStatus status) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("category_id", categoryId);
            // An empty id list is sent as [], which the method's contract treats as the whole
            // category.
            body.put("ids", new JSONArray(alarmIds));
            // Every status other than Confirmed is sent as "new".
            body.put("status", status == AlarmStatus.Confirmed ? "confirmed" : "new");
        } catch (JSONException e) {
            // JSON building errors are rethrown as IOException, so callers handle a single
            // exception type.
            throw new IOException(e);
        }
        post(session.url("alarm-status"), body);
    }

    /** Mutes or unmutes the notifications of a category. */
    public void setMuted(long categoryId, boolean muted) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("category_id", categoryId);
            body.put("muted", muted);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        post(session.url("alarm-category-mute"), body);
    }

    private JSONObject get(HttpUrl.Builder url) throws IOException {
        // A GET with no body; the URL already carries the sid and any query parameters.
        return execute(new Request.Builder().url(url.build()).build());
    }

    private JSONObject post(HttpUrl.Builder url, JSONObject body) throws IOException {
        // Serialises the body with toString and sends it as JSON.
        return execute(new Request.Builder().url(url.build()).post(RequestBody.create(body.toString(), JSON)).build());
    }

    private JSONObject execute(Request request) throws IOException {
        // try-with-resources closes the response, and with it its body, on every path.
        try (Response response = session.getClient().newCall(request).execute()) {
            // Non-2xx codes and empty bodies fail here. The message uses the encoded path only, so
            // the sid query parameter does not appear in it.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + request.url().encodedPath());
            }
            JSONObject json = new JSONObject(response.body().string());
            // A reply without "success" defaults to 1 and is accepted. Any other value fails with
            // the reply's error_code, or a generic text when that is absent.
            if (json.optInt("success", 1) != 1) {
                throw new IOException(json.optString("error_code", "alarm call refused"));
            }
            return json;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
