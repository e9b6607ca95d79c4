/*
 * Robolectric tests drive ScreenArchive through RecorderApp and check the shown time, toasts,
 * titles, saved files and screen history. open stores an archive state at yesterday noon in
 * MainActivity.screen_history under key 1, then switches to the review tab, so the archive opens
 * already at that position; it then waits until the shown date and time parse back to noon. shown
 * and picture read the date, time and status text the tests assert on. The calendar's listener is
 * reached by reflection, because the selection has to be fed through the view's private delegate.
 */
package dssl.client.screens.archive;

import static dssl.client.RecorderApp.await;
import static dssl.client.RecorderApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.archive.ArchiveUtils;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Settings;
import dssl.client.screens.Screen;
import dssl.client.screens.ScreenReview;
import dssl.client.screens.ScreenVideoPager;

/** The archive as the review tab reopens it, against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenArchiveTest {
    /**
     * Matches archiveDate ("dd-MM-yyyy") and archiveTime ("HH : mm : ss") once shown joins them
     * with a space.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy HH : mm : ss");
    /**
     * Every position in these tests is relative to this moment, yesterday at 12:00, fixed once per
     * test instance.
     */
    private final LocalDateTime noon = LocalDate.now().minusDays(1).atTime(12, 0);
    private RecorderApp app;

    @Before
    public void start() throws Exception {
        app = new RecorderApp();
    }

    @After
    public void stop() {
        idle(); // ButterKnife's click debounce is lifted by a post
        app.stop();
    }

    private ScreenArchive open(String guid) throws Exception {
        ScreenArchive.State state = new ScreenArchive.State(new ChannelId(guid, app.server.id));
        // Dividing the converted timestamp by 1_000_000 gives the whole seconds that setDate takes
        // as a string.
        state.setDate(String.valueOf(ArchiveUtils.convertTimeToTimestamp(noon) / 1_000_000));
        MainActivity.screen_history.archiveStates.put(1, state);
        app.tab(R.id.menu_action_review);
        ScreenArchive archive = (ScreenArchive) app.current();
        // An unknown channel never shows a position, so the wait for noon is skipped for it.
        if (!guid.equals("ch-none")) {
            await(() -> noon.equals(shown(archive)));
        }
        return archive;
    }

    private static LocalDateTime shown(ScreenArchive archive) {
        // A blank time field means no position has arrived yet; null is returned instead of
        // failing to parse.
        if (archive.archiveTime.getText().toString().trim().isEmpty()) return null;
        return LocalDateTime.parse(archive.archiveDate.getText() + " " + archive.archiveTime.getText(), SHOWN);
    }

    private static String picture(ScreenArchive archive) {
        // The first child of the video layout carries the status text the tests look for.
        return ((TextView) archive.archiveVideoView.getVideoLayout().getChildAt(0)).getText().toString();
    }

    @Test
    public void unknownChannelSaysNoChannel() throws Exception {
        ScreenArchive archive = open("ch-none");
        Settings settings = TrassirApp.getInstance().appComponent.getSettings();
        // Writes the server's channels back unchanged; the await then expects the archive to
        // report no channel.
        settings.setServerChannels(app.server.id, settings.getServerChannels(app.server.id));
        await(() -> picture(archive).contains(archive.getString(R.string.no_channel)));
    }

    @Test
    public void zoomedTimelineSeeksPlayMovesTheTimeRecordAndFrameStepsMoveIt() throws Exception {
        ScreenArchive archive = open("ch-entrance");
        archive.requireView().findViewById(R.id.btn_timeline_zoom_in).performClick();
        // Zooming in halves the visible window from 24 hours to 12, 43200 seconds.
        assertEquals(12 * 3600, archive.timeline.end_seconds - archive.timeline.begin_seconds);
        LocalDateTime six = noon.minusHours(6);
        long t = SystemClock.uptimeMillis();
        // With the 12-hour window around noon, x = 0 is its left edge, 12:00 − 6 h = 06:00, which
        // the await expects.
        archive.timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        archive.timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 5, 0));
        await(() -> six.equals(shown(archive)));
        archive.requireView().findViewById(R.id.btn_timeline_zoom_out).performClick();
        // Zooming out restores the 24-hour window.
        assertEquals(24 * 3600, archive.timeline.end_seconds - archive.timeline.begin_seconds);
        idle();

        archive.playPauseButton.performClick();
        // Playing must move the shown time past 06:00:01.
        await(() -> shown(archive).isAfter(six.plusSeconds(1)));
        archive.playPauseButton.performClick();
        // The second press pauses; the wait holds until the button shows unchecked.
        await(() -> !archive.playPauseButton.isChecked());
        idle();

        archive.buttonNextRecord.performClick();
        // From yesterday, the next record starts at today's midnight.
        await(() -> shown(archive).equals(noon.toLocalDate().plusDays(1).atStartOfDay()));
        archive.buttonPrevRecord.performClick(); // the day before holds records from 00:00, 02:00, 04:00
        LocalDateTime four = noon.withHour(4);
        await(() -> shown(archive).equals(four));
        // Frame steps move the position by one second each way.
        archive.buttonPrevFrame.performClick();
        await(() -> shown(archive).equals(four.minusSeconds(1)));
        archive.buttonNextFrame.performClick();
        await(() -> shown(archive).equals(four));
    }

    @Test
    public void dayPickedInTheCalendarMovesThePosition() throws Exception {
        ScreenArchive archive = open("ch-entrance");
        archive.btnCalendar.performClick();
        // The dialog's decor view is searched for its CalendarView.
        CalendarView calendar = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        LocalDate day = noon.toLocalDate().minusDays(1);
        // mDelegate is private in CalendarView, so it is read by reflection, then its date
        // listener is found by field type.
        Object delegate = field(CalendarView.class, "mDelegate").get(calendar);
        ((CalendarView.OnDateChangeListener) listener(delegate))
                .onSelectedDayChange(calendar, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        // After the positive button (-1, BUTTON_POSITIVE) the position moves to the picked day and
        // keeps 12:00.
        await(() -> shown(archive).equals(day.atTime(12, 0)));
    }

    @Test
    public void speedReachesThePlayback() throws Exception {
        ScreenArchive archive = open("ch-entrance");
        // The test expects value 8 to be labelled with the archive_speed_32 string.
        archive.speedControl.setValue(8);
        assertEquals(archive.getString(R.string.archive_speed, archive.getString(R.string.archive_speed_32)), archive.archiveSpeedLabel.getText().toString());
        archive.playPauseButton.performClick();
        // At that rate, playback passes 20 s of archive quickly.
        await(() -> shown(archive).isAfter(noon.plusSeconds(20)));
    }

    @Test
    public void exportOfARangeWritesItsFileAndARangeWithoutRecordsFails() throws Exception {
        ScreenArchive archive = open("ch-entrance");
        // The first click enters export mode and the second exports the default range; success
        // shows as a toast.
        exportButton(archive).performClick();
        archive.startExportButton.performClick();
        await(() -> archive.getString(R.string.archive_export_success).equals(ShadowToast.getTextOfLatestToast()));
        File[] files = archive.requireContext().getExternalFilesDir("Movies").listFiles();
        assertEquals(1, files.length);
        // The one file written must exceed 1800 × 16 = 28800 bytes.
        assertTrue(files[0].length() > 1800 * 16);

        // A range centred 5400 s into the day is expected to fail with the bad-interval error.
        archive.rangeSeekBar.setRangeCenter(5400);
        archive.startExportButton.performClick();
        String error = archive.getString(R.string.archive_export_error,
                archive.getString(R.string.archive_export_error_description_bad_interval));
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        // Centred at 16200 s, the export starts; its progress pie replaces the export icon as a
        // LayerDrawable.
        archive.rangeSeekBar.setRangeCenter(16200);
        archive.startExportButton.performClick();
        await(() -> archive.buttonExport.getDrawable() instanceof LayerDrawable); // the progress pie
        exportButton(archive).performClick(); // while this channel exports: cancel it
        await(() -> archive.getString(R.string.archive_export_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled export leaves no second file, so Movies still holds one.
        await(() -> archive.requireContext().getExternalFilesDir("Movies").listFiles().length == 1);
    }

    @Test
    public void hiddenButtonsComeBackBackAndCancelLeaveExportModeThenADragDownDismisses() throws Exception {
        ScreenArchive archive = open("ch-entrance");
        View buttons = (View) exportButton(archive).getParent();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the default timeout: 5 s
        assertEquals(View.GONE, buttons.getVisibility());
        app.activity().onUserInteraction(); // a touch
        assertEquals(View.VISIBLE, buttons.getVisibility());
        exportButton(archive).performClick();
        // Export mode changes the screen title; back and cancel must restore it.
        assertEquals(archive.getString(R.string.archive_export_title), archive.getScreenTitle());
        dragDown(archive); // no dismiss while exporting
        app.activity().onBackPressed();
        assertEquals(archive.getString(R.string.archive), archive.getScreenTitle());
        // Back left export mode without popping the archive off the tab.
        assertSame(archive, app.current());

        exportButton(archive).performClick();
        archive.requireView().findViewById(R.id.archive_cancel_export).performClick();
        assertEquals(archive.getString(R.string.archive), archive.getScreenTitle());
        dragDown(archive);
        // Outside export mode the drag dismisses the archive, back to the review screen.
        assertTrue(app.current() instanceof ScreenReview);
    }

    private static void dragDown(ScreenArchive archive) {
        // Sends a down at y = 10, moves to y = 40 and to half the height, then an up there, with
        // event times 20 ms apart down the middle column.
        View root = archive.dismissRoot;
        float x = root.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        for (float y : new float[]{10, 40, root.getHeight() / 2f})
            root.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, root.getHeight() / 2f, 0));
        idle();
    }

    @Test
    public void fromALinkRotationsAndATabSwitchKeepPositionAndSpeedThenBackReturnsToTheLivePager() throws Exception {
        app.tab(R.id.menu_action_wall);
        app.activity().onBackPressed(); // the first start's cloud sign-in
        long seconds = ArchiveUtils.convertTimeToTimestamp(noon) / 1_000_000;
        // The link carries server id, channel and start second, and is delivered as a new intent
        // to the running activity.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://cloud-ru.example/a/" + app.server.id + "/ch-entrance/" + seconds)));
        await(() -> app.current() instanceof ScreenArchive && noon.equals(shown((ScreenArchive) app.current())));
        ((ScreenArchive) app.current()).speedControl.setValue(5);
        // Recreates the activity in landscape and then portrait; the position and the speed set
        // just before must both survive.
        for (String orientation : new String[]{"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(orientation);
            app.controller.recreate();
        }
        // dispatchOnPreDraw returns true when a listener cancels the draw, so the wait ends once
        // none does.
        await(() -> !app.activity().findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw()); // drawn
        ScreenArchive archive = (ScreenArchive) app.current();
        assertEquals(5f, archive.speedControl.getValue(), 0f);
        await(() -> noon.equals(shown(archive)));

        archive.playPauseButton.performClick();
        await(() -> shown(archive).isAfter(noon.plusSeconds(1)));
        archive.playPauseButton.performClick(); // a pause: the command resent on return names no time
        await(() -> !archive.playPauseButton.isChecked());
        idle();
        // Records the paused position, so the resumed playback can be checked against it.
        LocalDateTime paused = shown(archive);
        app.tab(R.id.menu_action_settings);
        app.tab(R.id.menu_action_wall);
        // Leaving the tab and coming back must keep the same archive instance.
        assertSame(archive, app.current());
        String playing = archive.getString(R.string.video_state_playing);
        // After the return the status text ends with the playing state.
        await(() -> picture(archive).endsWith(playing));
        archive.playPauseButton.performClick();
        // Playback resumes from near the paused time, after it and within one minute.
        await(() -> shown(archive) != null && shown(archive).isAfter(paused) && shown(archive).isBefore(paused.plusMinutes(1)));
        assertEquals(5f, archive.speedControl.getValue(), 0f);

        app.activity().onBackPressed();
        // The first back leaves the archive for the live pager it was opened over.
        assertTrue(app.current() instanceof ScreenVideoPager);
        app.activity().onBackPressed();
        RuntimeEnvironment.setQualifiers("+land");
        app.controller.recreate();
        // Even after another recreation in landscape, the screen left on the tab is its root.
        assertTrue(((Screen) app.current()).getScreenFlags().contains(Screen.ScreenFlag.ROOT_SCREEN)); // the wall, still the tab's root
    }

    /**
     * Child 2 of the archive video view holds the buttons; the export one is found by its label,
     * and the method throws if none matches.
     */
    private static Button exportButton(ScreenArchive archive) {
        String label = archive.getString(R.string.video_button_export);
        ViewGroup buttons = (ViewGroup) archive.archiveVideoView.getChildAt(2);
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (label.contentEquals(((Button) buttons.getChildAt(i)).getText()))
                return (Button) buttons.getChildAt(i);
        throw new AssertionError("no export button");
    }

    /**
     * Returns the first CalendarView in pre-order, or null; a matching subtree is searched twice,
     * once to test and once to return.
     */
    private static CalendarView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) return (CalendarView) child;
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }

    /**
     * Walks the delegate's class and its superclasses and returns the first field typed as
     * OnDateChangeListener.
     */
    private static Object listener(Object delegate) throws Exception {
        for (Class<?> type = delegate.getClass(); type != null; type = type.getSuperclass())
            for (Field f : type.getDeclaredFields())
                if (f.getType() == CalendarView.OnDateChangeListener.class) {
                    f.setAccessible(true);
                    return f.get(delegate);
                }
        throw new AssertionError("no date listener");
    }

    /**
     * Opens a declared, possibly private field for reading; getDeclaredField throws if the name is
     * absent.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
