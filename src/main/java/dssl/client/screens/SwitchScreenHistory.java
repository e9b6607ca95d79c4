package dssl.client.screens;

import android.util.SparseArray;

import dssl.client.screens.archive.ScreenArchive;

/** What the screens keep across tab switches and recreation (MainActivity.screen_history). */
public class SwitchScreenHistory {
    /** The archive open in a tab, by section (0 wall, 1 review). */
    public SparseArray<ScreenArchive.State> archiveStates = new SparseArray<>();
    public boolean clearArchiveState = false;
    /** The channel the wall's pager shows, null when it is closed. */
    public ScreenVideoPager.State wallVideoPagerState = null;
    public int reviewTemplateId = -1;
    public int reviewFullscreenIndex = -1;
    public int last_showing_server_id = -1;
    public boolean show_application_settings = false;

    /** Drops the wall's pager and archive, so that the wall opens on its tiles. */
    public void clearWallState() {
        wallVideoPagerState = null;
        archiveStates.delete(0);
    }
}
