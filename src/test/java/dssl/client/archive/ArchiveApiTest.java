package dssl.client.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import dssl.client.restful.ChannelId;
import dssl.client.restful.Server;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import standin.recorder.RecorderStandIn;

/** The archive requests against the recorder stand-in: records, play, record steps and export. */
public class ArchiveApiTest {

    private RecorderStandIn recorder;
    private ArchiveApi api;
    private final ChannelId channel = new ChannelId("cam1", "server1");
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        recorder = new RecorderStandIn(new File(RecorderStandIn.DIR + "/recorder.json"));
        recorder.start(0);
        String login = "https://127.0.0.1:" + recorder.getPort() + "/login?username=admin&password=admin-pass";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(login).build()).execute()) {
            api = new ArchiveApi(new OkHttpClient(), serverWithSid(new JSONObject(response.body().string()).getString("sid")));
        }
    }

    @After
    public void tearDown() {
        recorder.stop();
    }

    private long at(int secondOfDay) {
        return ArchiveUtils.convertTimeToTimestamp(today.atStartOfDay().plusSeconds(secondOfDay));
    }

    @Test
    public void recordsOfTheDay() throws Exception {
        String token = api.token(channel, false);
        List<long[]> records = api.records(token, today);
        assertEquals(3, records.size());
        assertEquals(7200, records.get(1)[0]);
    }

    @Test
    public void playMovesTheTimeAndStopHoldsIt() throws Exception {
        String token = api.token(channel, false);
        Map<String, String> play = new HashMap<>();
        play.put("from", Long.toString(at(100)));
        play.put("speed", "32");
        ArchiveApi.Status started = api.command(token, "play", play);
        assertTrue(started.getPlaying());
        Thread.sleep(300);
        ArchiveApi.Status later = api.status(token);
        assertTrue(later.getTime() > at(105));
        ArchiveApi.Status stopped = api.command(token, "stop", Collections.emptyMap());
        assertFalse(stopped.getPlaying());
        Thread.sleep(100);
        assertEquals(stopped.getTime(), api.status(token).getTime());
    }

    @Test
    public void recordAndFrameSteps() throws Exception {
        String token = api.token(channel, false);
        api.command(token, "seek", Collections.singletonMap("time", Long.toString(at(1000))));
        assertEquals(at(7200), api.command(token, "next_record", Collections.emptyMap()).getTime());
        assertEquals(at(7200) + 40_000, api.command(token, "next_frame", Collections.emptyMap()).getTime());
        assertEquals(at(0), api.command(token, "prev_record", Collections.emptyMap()).getTime());
    }

    @Test
    public void exportOfARangeAndItsRefusals() throws Exception {
        try (Response response = api.export(channel, at(100), at(160), false)) {
            assertTrue(response.body().bytes().length > 60 * 16);
        }
        try {
            api.export(channel, at(4000), at(5000), false).close();
            fail();
        } catch (ArchiveApi.ArchiveException e) {
            assertEquals("bad_interval", e.getMessage());
        }
        try {
            new ArchiveApi(new OkHttpClient(), serverWithSid("wrong")).token(channel, false);
            fail();
        } catch (ArchiveApi.ArchiveException e) {
            assertEquals(401, e.getStatus());
        }
    }

    private Server serverWithSid(String sid) {
        Server server = new Server();
        server.address = "127.0.0.1";
        server.setSdkPort(recorder.getPort());
        server.setSid(sid);
        return server;
    }
}
