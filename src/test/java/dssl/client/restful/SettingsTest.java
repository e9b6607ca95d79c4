/*
 * Builds Settings the way the app component does and checks what survives a restart. restart
 * constructs a fresh Settings over the same MainDatabase and default shared preferences and blocks
 * until loadCache calls back. The tests add, rename and remove servers and templates, write
 * preferences, and import a JSON settings file that is written into the app's private files after
 * a previous build number is stored. Each then reads the result through a newly built Settings.
 * The channel test runs a RecorderApp against a temporary copy of the recorder's JSON so it can
 * drop a channel between scans.
 */
package dssl.client.restful;

import static dssl.client.RecorderApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.data.CameraRepository;
import dssl.client.db.MainDatabase;
import dssl.client.di.components.ApplicationComponent;
import dssl.client.screens.archive.ScreenArchive;
import dssl.client.screens.preference.ScreenSetupHeaders;
import dssl.client.screens.wall.Wall2;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.ChangeServerGuidEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.util.StringUtils;
import dssl.client.util.Utils;
import standin.recorder.RecorderStandIn;

/** The settings store as the app builds it: loaded at start, kept in the database across restarts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Settings file content with two servers on one address but different sdk ports, three
     * channels grouped by server id (two on guid-a, one on guid-b), and one template whose cell1
     * points at ch1 on guid-a. These counts give the wall its 5 items and guid-b its single
     * channel.
     */
    private static final String LEGACY = "{"
            + "\"servers\":[{\"local_id\":11,\"id\":\"guid-a\",\"name\":\"Office\",\"address\":\"127.0.0.1\",\"sdk_port\":8080},"
            + "{\"local_id\":12,\"id\":\"guid-b\",\"name\":\"Home\",\"address\":\"127.0.0.1\",\"sdk_port\":8081}],"
            + "\"channels\":[{\"server_id\":\"guid-a\",\"server_channels\":[{\"guid\":\"ch1\",\"name\":\"Door\"},{\"guid\":\"ch2\",\"name\":\"Yard\"}]},"
            + "{\"server_id\":\"guid-b\",\"server_channels\":[{\"guid\":\"ch3\",\"name\":\"Hall\"}]}],"
            + "\"templates\":[{\"local_id\":21,\"name\":\"Entrance\",\"pattern\":\"template_one\","
            + "\"channels\":{\"cell1\":{\"server\":\"guid-a\",\"channel\":\"ch1\"}}}]}";

    /**
     * Taken from the running TrassirApp in setUp, so every Settings built here shares the
     * component's database, cloud and repositories.
     */
    private ApplicationComponent component;
    private Context context;

    @Before
    public void setUp() {
        component = TrassirApp.getInstance().getAppComponent();
        context = component.getContext();
    }

    /** A new Settings on the same database and preferences, as after a restart of the app. */
    private Settings restart() throws InterruptedException {
        // Only the CameraRepository is built anew, over the component's database DAOs; every other
        // dependency is the component's own instance.
        MainDatabase db = component.getDatabase();
        Settings settings = new Settings(context, component.getCloud(), component.getConnection(),
                component.getCloudConnectionManager(), component.getServerRepository(),
                new CameraRepository(db.cameraPlaceholdersDao(), db.channelsDao(), db.channelStatisticsDao()),
                component.getTemplateRepository(), component.getDeviceFactory(), FirebaseAnalytics.getInstance(context));
        // loadCache reports completion through a callback, so the latch turns it into a blocking
        // wait that fails the test after 10 seconds.
        CountDownLatch loaded = new CountDownLatch(1);
        settings.loadCache(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        return settings;
    }

    /**
     * Returns an empty list, not an error, while the setup screen or the registrators category is
     * missing, so await can keep polling it.
     */
    private static List<String> rowTitles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        PreferenceCategory rows = rows(activity);
        for (int i = 0; rows != null && i < rows.getPreferenceCount(); i++)
            titles.add(String.valueOf(rows.getPreference(i).getTitle()));
        return titles;
    }

    /**
     * Follows main_container to the setup fragment and its content_container child, returning null
     * at any step that is missing or is not ScreenSetupHeaders.
     */
    private static PreferenceCategory rows(MainActivity activity) {
        Fragment setup = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        Fragment headers = setup == null ? null : setup.getChildFragmentManager().findFragmentById(R.id.content_container);
        return headers instanceof ScreenSetupHeaders
                ? ((ScreenSetupHeaders) headers).findPreference("preference_key_category_registrators") : null;
    }

    /**
     * MODE_PRIVATE replaces any earlier content under that name in the app's files directory.
     */
    private void writeFile(String name, String text) throws Exception {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void legacyInstall() {
        // Stores build number 4000 as the previous build; commit rather than apply writes
        // synchronously, so the value is in place before the next Settings loads.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(Settings.Application.PREFERENCE_KEY_PREVIOUS_BUILD_NUMBER, 4000).commit();
    }

    /**
     * Sorted so the comparisons don't depend on the order getAddedServers returns; Office and Home
     * become [Home, Office].
     */
    private static List<String> names(List<Server> servers) {
        List<String> names = new ArrayList<>();
        for (Server server : servers) names.add(server.getName());
        java.util.Collections.sort(names);
        return names;
    }

    private static LocalTrassir newServer(String name, String guid) {
        // The local id comes from Utils.generateLocalId, the guid and name from the caller, and
        // the address is loopback; renewConnectionKey runs once these are set.
        LocalTrassir server = new LocalTrassir();
        server.localId = Utils.generateLocalId();
        server.id = guid;
        server.name = name;
        server.address = "127.0.0.1";
        server.renewConnectionKey();
        return server;
    }

    @Test
    public void importsLegacyFileOnceThenLoadsFromDatabase() throws Exception {
        writeFile("settings.json", LEGACY);
        legacyInstall();

        // first start of the app: the wall shows the servers' channels, the settings root the servers
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settings first = component.getSettings();
        // Loading runs asynchronously, so the servers are awaited before the wall is opened.
        await(first::hasServers);
        activity.getCoordinatorRoot().showWallScreen();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof Wall2);
        RecyclerView wall = activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                .requireView().findViewById(R.id.wall_tiles);
        await(() -> wall.getAdapter().getItemCount() == 5); // two server headers, three channels
        activity.getCoordinatorRoot().showSetupScreen();
        await(() -> rowTitles(activity).containsAll(Arrays.asList("Home", "Office")));
        assertEquals(Arrays.asList("Home", "Office"), names(first.getAddedServers()));
        assertEquals("Door", first.getChannel(new ChannelId("ch1", "guid-a")).name);
        assertEquals(1, first.getServerChannels("guid-b").size());
        assertEquals("Entrance", first.getTemplate(21).getName());

        // The file now says something else: a restart must not read it again.
        writeFile("settings.json", LEGACY.replace("Office", "Changed"));
        // Had the file been read again, Office would come back as Changed; Home and Office staying
        // shows the servers came from the database.
        Settings second = restart();
        assertEquals(Arrays.asList("Home", "Office"), names(second.getAddedServers()));
        assertEquals("Yard", second.getChannel(new ChannelId("ch2", "guid-a")).name);
        // All three channels and the template's cell1 mapping also come back from the database.
        assertEquals(3, second.getAllChannels().size());
        Template template = second.getTemplate(21);
        assertEquals(new ChannelId("ch1", "guid-a"), template.getChannels().get("cell1"));
    }

    @Test
    public void addedRenamedAndRemovedServersStaySoAfterRestart() throws Exception {
        Settings settings = restart();
        LocalTrassir kept = newServer("Office", "guid-a");
        LocalTrassir removed = newServer("Garage", "guid-c");
        settings.addServer(kept);
        settings.addServer(removed);
        kept.setConnectionName("Main office");
        // Adding the same server again after the rename updates its stored entry rather than
        // adding a second one: only Main office is listed after the restart.
        settings.addServer(kept);
        // After removal, the local id must be unknown to the restarted Settings.
        settings.removeServer(removed.localId, false);

        Settings restarted = restart();
        assertEquals(Arrays.asList("Main office"), names(restarted.getAddedServers()));
        assertEquals("guid-a", restarted.getServer(kept.localId).id);
        assertNull(restarted.getServer(removed.localId));
    }

    @Test
    public void templatesAddedUpdatedAndRemovedAreListedInNaturalOrder() throws Exception {
        Settings settings = restart();
        // The template is passed with local id -1; addTemplate returns the id it gets, and the
        // later calls use that id.
        int ten = settings.addTemplate(new Template(-1, "Floor 10", "template_four"));
        int two = settings.addTemplate(new Template(-1, "Floor 2", "template_four"));
        int gone = settings.addTemplate(new Template(-1, "Floor 3", "template_four"));
        // The fetched template is edited and handed back through updateTemplate, so its cell1
        // channel must reach the database.
        Template updated = settings.getTemplate(two);
        updated.getChannels().put("cell1", new ChannelId("ch1", "guid-a"));
        settings.updateTemplate(two, updated);
        settings.removeTemplate(gone);

        Settings restarted = restart();
        // NaturalOrderComparator compares the digits as numbers, so Floor 2 sorts before Floor 10,
        // where plain string order would put Floor 10 first.
        final TreeMap<String, Template> panel = new TreeMap<>(new StringUtils.NaturalOrderComparator());
        restarted.enumerateTemplates(new Settings.Visitor() {
            @Override
            public void look(Template template) {
                panel.put(template.getName(), template);
            }
        });
        // Floor 3 was removed, so only two names remain.
        assertEquals(Arrays.asList("Floor 2", "Floor 10"), new ArrayList<>(panel.keySet()));
        assertEquals(new ChannelId("ch1", "guid-a"), panel.get("Floor 2").getChannels().get("cell1"));
        // Floor 10 keeps, across the restart, the id that addTemplate returned.
        assertEquals(ten, panel.get("Floor 10").getLocalId());
    }

    @Test
    public void preferenceIsWrittenAndReadBackUnderItsKey() throws Exception {
        Settings settings = restart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A freshly loaded Settings starts with the pin off.
        assertFalse(settings.app.enable_pin);
        settings.app.enable_pin = true;
        settings.app.hide_buttons_timeout = "always";
        // Fields set on settings.app reach the shared preferences only through this call.
        settings.app.syncWithSharedPreferences(prefs);

        assertTrue(prefs.getBoolean(Settings.Application.PREFERENCE_KEY_ENABLE_PIN, false));
        // A new Application built from the context reads the same preferences back; the quality
        // limit, never set here, reads 95.
        Settings.Application read = new Settings.Application(context);
        assertTrue(read.enable_pin);
        assertEquals("always", read.hide_buttons_timeout);
        assertEquals(95, read.getQualityLimit());
    }

    @Test
    public void liveChannelsAreRefreshedAndStoredAndOneThatLeftIsLost() throws Exception {
        // The recorder's data is copied to a temporary file so the test can change it without
        // touching RecorderStandIn.DIR.
        Path data = Files.createTempFile("recorder", ".json");
        String full = new String(Files.readAllBytes(Paths.get(RecorderStandIn.DIR, "recorder.json")), StandardCharsets.UTF_8);
        Files.write(data, full.getBytes(StandardCharsets.UTF_8));
        RecorderApp.startProcess(); // the channel scan follows the process's lifecycle
        RecorderApp app = new RecorderApp(data.toFile());
        Settings settings = component.getSettings();
        // The channel that is dropped below, on the server that RecorderApp serves.
        ChannelId parking = new ChannelId("ch-parking", app.server.id);
        try {
            // the recorder drops a channel, and a link asks for the archive of one it has never had
            Path changed = Files.createTempFile("recorder", ".json");
            // Removes the Parking entry by exact text match, so the replacement depends on
            // recorder.json spelling that entry with these spaces. The new content is written to
            // another file and moved in atomically, so a scan never reads a half-written file.
            Files.write(changed, full.replace("{\"guid\": \"ch-parking\", \"name\": \"Parking\", \"online\": true},", "").getBytes(StandardCharsets.UTF_8));
            Files.move(changed, data, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            app.tab(R.id.menu_action_wall);
            // Opens an archive link for ch-gone, a channel the recorder never listed; the archive
            // screen must end up showing the no_channel text.
            app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("trassir://host/a/" + app.server.id + "/ch-gone/1700000000")));
            await(() -> app.current() instanceof ScreenArchive);
            View archive = app.current().requireView();

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the next scan
            // The dropped channel is kept as a lost channel marked removed rather than forgotten,
            // and the server's channel list shrinks to two.
            await(() -> settings.getLostChannel(parking) != null && settings.getLostChannel(parking).isRemoved());
            assertEquals(2, settings.getServerChannels(app.server.id).size());
            await(() -> shadowOf(archive).innerText().contains(context.getString(R.string.no_channel)));
        } finally {
            // Stopped in finally, so the recorder does not outlive a failed assertion.
            app.stop();
        }

        // restarted with the recorder stopped
        Settings restarted = restart();
        // Both the shorter list and the removed mark are read back with the recorder already
        // stopped.
        assertEquals(2, restarted.getServerChannels(parking.server).size());
        assertTrue(restarted.getLostChannel(parking).isRemoved());
    }

    // The rules the tests above rest on.

    @Test
    public void legacyImportFallsBackToTheTemporaryFile() throws Exception {
        // Only tmp_settings.json is written here, so the imported servers must come from that
        // file.
        writeFile("tmp_settings.json", LEGACY);
        legacyInstall();

        Settings settings = restart();
        assertEquals(Arrays.asList("Home", "Office"), names(settings.getAddedServers()));
    }

    /**
     * Takes ChangeServerGuidEvent on the Finish tag and keeps only the last event received.
     */
    public static class GuidWatcher {
        ChangeServerGuidEvent event;

        @Subscribe(tagged = Subscribe.Tags.Finish)
        public void onChange(ChangeServerGuidEvent event) {
            this.event = event;
        }
    }

    @Test
    public void serverWithoutChannelsChangesIdAndUnknownServerHasNoChannelsInUse() throws Exception {
        Settings settings = restart();
        LocalTrassir server = newServer("Office", "guid-old");
        settings.addServer(server);
        GuidWatcher watcher = new GuidWatcher();
        SubscriptionWindow.getRegistratorSubscription().subscribe(watcher);

        // The server has no channels; the id change must post the event and be stored under the
        // same local id.
        settings.changeServerId(server, "guid-new");

        // Unsubscribed before the asserts, so a failed assert does not leave the watcher on the
        // registrator subscription.
        SubscriptionWindow.getRegistratorSubscription().unsubscribe(watcher);
        assertNotNull(watcher.event);
        assertEquals("guid-new", watcher.event.newServerGuid);
        assertEquals("guid-new", restart().getServer(server.localId).id);
        // -5 is a local id no server has, so no channels count as in use.
        assertFalse(settings.serverChannelsAreUsage(-5));
    }
}
