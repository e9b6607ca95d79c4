/*
 * Robolectric tests drive the review screen and the wall's channel tiles through a RecorderApp,
 * which switches tabs, reports the current screen and waits with await and idle. Each test builds
 * a fresh RecorderApp in start and stops it in stop. Templates are written through the app's
 * Settings, and the review screen then loads them from there. Views are found by walking the view
 * tree for instances of a class, not by id, so results depend on tree order.
 */
package dssl.client.screens;

import static dssl.client.RecorderApp.await;
import static dssl.client.RecorderApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import dssl.client.R;
import dssl.client.RecorderApp;
import dssl.client.TrassirApp;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Settings;
import dssl.client.restful.Template;
import dssl.client.screens.editor.ScreenTemplateEditor;
import dssl.client.video.v2.videoview.VideoView2;
import dssl.client.widgets.FlowChannelPreview;

/** The review tab and the channel tile, against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreenReviewTest {
    private RecorderApp app;
    private Settings settings;

    @Before
    public void start() throws Exception {
        // Set before RecorderApp is constructed, so touch mode already holds when the app's window
        // comes up.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a user's touches put the window
        app = new RecorderApp();
        // Taken once the app exists; addTemplate writes through it, and the deletion test reads it
        // back to check the template is gone.
        settings = TrassirApp.getInstance().appComponent.getSettings();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Built on app.server.id so the ids match the channels of the server RecorderApp runs; the
     * assertEquals checks compare against these.
     */
    private ChannelId channel(String guid) {
        return new ChannelId(guid, app.server.id);
    }

    /**
     * Stores a "template_four" template with cell_1 and cell_2 filled and cell_3 empty, and
     * returns the id settings.addTemplate gives back, which tests store as the current template or
     * look up later.
     */
    private int addTemplate(String name) {
        Template template = new Template(-1, name, "template_four");
        template.getChannels().put("cell_1", channel("ch-entrance"));
        template.getChannels().put("cell_2", channel("ch-parking"));
        // An empty guid and server id leave this cell without a channel, which is why the first
        // test expects two videos rather than three.
        template.getChannels().put("cell_3", new ChannelId("", ""));
        return settings.addTemplate(template);
    }

    private ScreenReview openReview() {
        // The cast fails if anything other than ScreenReview is current on the review tab, for
        // example the archive when an archive state is pending.
        app.tab(R.id.menu_action_review);
        return (ScreenReview) app.current();
    }

    /**
     * Pre-order, depth-first walk that adds a match before its children and fills the list passed
     * in, so results come in layout order; videos.get(1) relies on that order to be the second
     * filled cell.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    @Test
    public void lastTemplateShowsOneLiveVideoPerFilledCell() {
        // Storing the id under the current-template preference makes the review screen open this
        // template when the tab is shown.
        int id = addTemplate("Hall");
        PreferenceManager.getDefaultSharedPreferences(app.activity()).edit()
                .putInt(ScreenReview.PREFERENCE_KEY_CURRENT_TEMPLATE_ID, id).apply();
        ScreenReview review = openReview();

        List<VideoView2> videos = find(review.review_layout, VideoView2.class, new ArrayList<>());
        assertEquals(2, videos.size());
        // In tree order the second video belongs to cell_2, the parking channel.
        assertEquals(channel("ch-parking"), videos.get(1).getChannelId());
        // The first child of the video layout shows lines of text; the second line, after
        // splitting on the newline, must be the playing state.
        assertEquals(review.getString(R.string.video_state_playing),
                ((TextView) videos.get(0).getVideoLayout().getChildAt(0)).getText().toString().split("\n")[1]);
        // The screen title follows the template's name.
        assertEquals("Hall", review.getScreenTitle());
    }

    @Test
    public void panelAddsSelectsAndRemovesTemplates() throws Exception {
        // Saved first, yet the test expects the later "Hall 9" at list position 0, ahead of it.
        addTemplate("Hall 10");
        ScreenReview review = openReview();
        // The add button replaces the review with ScreenTemplateEditor as the current screen.
        review.panel.findViewById(R.id.AddTemplateButton).performClick();
        ScreenTemplateEditor editor = (ScreenTemplateEditor) app.current();
        View form = editor.requireView();
        ((EditText) form.findViewById(R.id.template_name)).setText("Hall 9");
        ViewGroup cells = form.findViewById(R.id.template_cells);
        ((Spinner) cells.getChildAt(1)).setSelection(1);
        form.findViewById(R.id.template_save).performClick();
        // Saving returns to a review screen, so the panel is looked up again on this new
        // reference.
        review = (ScreenReview) app.current();

        ListView list = review.panel.findViewById(R.id.Templates);
        assertEquals(2, list.getAdapter().getCount());
        // With a null convertView the adapter builds a fresh row for position 0, outside the
        // list's own layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hall 9", ((TextView) row.findViewById(R.id.template_item_text)).getText().toString());
        // Selecting the row shows that template: its title and its single video.
        list.performItemClick(row, 0, 0);
        assertEquals("Hall 9", review.getScreenTitle());
        assertEquals(1, find(review.review_layout, VideoView2.class, new ArrayList<>()).size());

        // The row's view id is taken as the template id; settings.getTemplate must return null for
        // it after the delete.
        int id = row.getId();
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // Triggers the item with id 2 in the popup the long click opened; the assertions after it
        // expect the template deleted.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        // Lets the work the menu action posted finish before Settings and the list are checked.
        idle();
        assertNull(settings.getTemplate(id));
        assertEquals(1, list.getAdapter().getCount());
        // Deleting the template being shown also clears the review layout.
        assertEquals(0, review.review_layout.getChildCount());
    }

    @Test
    public void panelListStaysWhereItIsScrolledAndAnEmptyPreviousSelectionHidesEdit() {
        // Eight templates give the panel list enough rows to scroll.
        for (int i = 1; i <= 8; i++) addTemplate("Hall " + i);
        ScreenReview review = openReview();
        ListView list = review.panel.findViewById(R.id.Templates);
        idle();
        // Row 1's top is one row's height plus its divider; doubling it and adding one pixel
        // scrolls just past two rows. For example a top of 48 gives 97, leaving position 2 first
        // visible.
        int twoRows = 2 * list.getChildAt(1).getTop() + 1;
        list.scrollListBy(twoRows);
        idle();
        // ListView children are only the visible rows, so position 4 becomes a child index by
        // subtracting the first visible position.
        list.performItemClick(list.getChildAt(4 - list.getFirstVisiblePosition()), 4, 0);
        idle();
        list.scrollListBy(-twoRows); // the selected row goes out at the bottom
        idle();
        list.scrollListBy(twoRows); // and is bound again as it comes back
        list.requestLayout(); // laid out again, as any change in the window does
        idle();
        // After the rebind and relayout the list stays where it was scrolled instead of jumping to
        // the selected row or the top.
        assertEquals(2, list.getFirstVisiblePosition());

        View edit = review.panel.findViewById(R.id.EditTemplateButton);
        assertEquals(View.VISIBLE, edit.getVisibility());
        review.panel.selectPreviousItem(); // none before: nothing stays selected
        // With no selection left, the edit button is hidden.
        assertEquals(View.GONE, edit.getVisibility());
    }

    /**
     * Sends a down and an up 50 ms apart at (10, 10) straight to the view, both events sharing the
     * down time.
     */
    private static void tap(View view, long at) {
        MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    @Test
    public void doubleTapShowsTheCellFullScreenAndBackLeavesIt() {
        PreferenceManager.getDefaultSharedPreferences(app.activity()).edit()
                .putInt(ScreenReview.PREFERENCE_KEY_CURRENT_TEMPLATE_ID, addTemplate("Hall")).apply();
        ScreenReview review = openReview();
        VideoView2 second = find(review.review_layout, VideoView2.class, new ArrayList<>()).get(1);
        // The second tap starts 150 ms after the first, 100 ms after its up, which the test
        // expects to count as a double tap.
        long now = SystemClock.uptimeMillis();
        tap(second, now);
        tap(second, now + 150);
        idle();
        // A full-screen cell is pushed on the tab, so the review is no longer its root screen.
        assertFalse(review.isRootScreen());

        app.activity().onBackPressed();
        idle();
        // Back pops the full-screen cell, making the review the root screen again.
        assertTrue(review.isRootScreen());
    }

    @Test
    public void tileShowsTheChannelAndOpensItOnTheWall() throws Exception {
        app.tab(R.id.menu_action_wall);
        app.tab(R.id.menu_action_wall);
        // Waits for three tiles before searching, since the tiles appear only once the wall has
        // its channels.
        await(() -> find(app.current().requireView(), FlowChannelPreview.class, new ArrayList<>()).size() == 3);
        FlowChannelPreview tile = null;
        // Keeps the tile whose channel_id matches the parking channel; if none does, tile stays
        // null and the next assertion fails.
        for (FlowChannelPreview t : find(app.current().requireView(), FlowChannelPreview.class, new ArrayList<>()))
            if (t.channel_id.equals(channel("ch-parking"))) tile = t;
        assertEquals("Parking", ((TextView) tile.findViewById(R.id.channel_info_textview)).getText().toString());
        ImageView thumbnail = tile.findViewById(R.id.thumbnail_view); // the recorder's picture, not the placeholder
        await(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 160);

        tile.performClick();
        // The tap opens ScreenVideoPager asynchronously, so the test polls for it.
        await(() -> app.current() instanceof ScreenVideoPager);
        android.os.Bundle args = app.current().requireArguments();
        // The pager gets the channel list and a start index; the entry at first_pos must be the
        // tapped channel.
        assertEquals(channel("ch-parking"), args.getParcelableArray("channel_ids")[args.getInt("first_pos")]);
    }
}
