/*
 * Checks two effects of the remote config the app reads at start: the news dialog and a scheduled
 * survey notification. Before the class runs, a local news server is started from a news file and
 * a JSON config is written to a temp file. The config enables news, points at that server and adds
 * a survey entry. Its path is passed through the firebase.remoteconfig.file system property;
 * afterwards the property is cleared and the server stopped.
 */
package dssl.client;

import static dssl.client.RecorderApp.await;
import static dssl.client.MainActivityStartTest.dialog;
import static dssl.client.MainActivityStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;

import dssl.client.news.ui.NewsDialogFragment;
import standin.news.NewsStandIn;

/** From the remote config: the survey notification's work, the news dialog at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRemoteConfigTest {
    private static final String SURVEY_URL = "https://survey.example/app";
    private static NewsStandIn news;

    @BeforeClass
    public static void remoteConfig() throws Exception {
        news = new NewsStandIn(new File(NewsStandIn.DIR + "/news.json"));
        news.start(0);
        // The survey value is JSON serialised into a string, not a nested object.
        JSONObject config = new JSONObject()
                .put("news_enabled", true)
                .put("news_url", news.getUrl())
                .put("survey", new JSONObject().put("name", "nps").put("url", SURVEY_URL)
                        .put("title", "How do we do?").put("text", "Two questions").toString());
        File file = File.createTempFile("remote-config", ".json");
        Files.write(file.toPath(), config.toString().getBytes());
        System.setProperty("firebase.remoteconfig.file", file.getPath());
    }

    @AfterClass
    public static void restore() {
        System.clearProperty("firebase.remoteconfig.file");
        news.stop();
    }

    @Test
    public void latestNewsShowsOnceAtStart() throws Exception {
        MainActivity activity = start();
        await(() -> dialog(activity) != null);
        // The first start must show the dialog for news id 2.
        assertEquals(Long.valueOf(2), ((NewsDialogFragment) dialog(activity)).getNewsId());

        // A second start marks the news as processed without showing the dialog again.
        MainActivity again = start();
        await(() -> again.isNewsProcessed);
        assertTrue(again.isNewsProcessed);
        assertNull(dialog(again));
    }

    @Test
    public void surveyIsScheduledOnceTwentyFiveSecondsAhead() throws Exception {
        MainActivity activity = start();
        WorkManager workManager = WorkManager.getInstance(activity);
        // Survey work is unique by the survey URL, so exactly one enqueued entry shows it was
        // scheduled once.
        List<WorkInfo> works = workManager.getWorkInfosForUniqueWork(SURVEY_URL).get();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
        String id = works.get(0).getId().toString();
        // The delay, 25000 ms, is read on another thread because Room, which backs WorkManager's
        // database, rejects queries on the main thread.
        assertEquals(Long.valueOf(25000L), Executors.newSingleThreadExecutor().submit(() ->
                ((WorkManagerImpl) workManager).getWorkDatabase().workSpecDao().getWorkSpec(id).initialDelay).get());
    }
}
