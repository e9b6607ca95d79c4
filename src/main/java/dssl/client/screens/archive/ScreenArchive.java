/*
 * Shows the recorded video of one camera channel with a timeline, frame and record stepping, speed
 * control and an export mode that selects a range of up to thirty minutes for download. Lifecycle
 * callbacks resolve the channel and server, and the video view's token and connection callbacks
 * attach listeners to an ArchiveController. Playback, seek and stop commands go through
 * RxArchiveController, and the controller's time, record and state listeners push results back
 * into the labels, timeline and play button. Position, speed and stream flags are kept in a
 * per-section State in the screen history and in the saved instance bundle, so a recreated screen
 * resumes at the same moment. A CompositeDisposable rebuilt in each onStart holds the channel
 * lookup subscriptions, and onStop disposes it.
 */
package dssl.client.screens.archive;

import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.LifecycleOwnerKt;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.slider.Slider;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.archive.ArchiveController;
import dssl.client.archive.ArchiveController.MediaState;
import dssl.client.archive.ArchiveTimeStore;
import dssl.client.archive.ArchiveUtils;
import dssl.client.archive.RxArchiveController;
import dssl.client.cloud.export.ArchiveExportManager;
import dssl.client.common.interfaces.DragDismissChild;
import dssl.client.common.interfaces.DragDismissDelegate;
import dssl.client.common.listeners.SimpleAnimatorListener;
import dssl.client.dialogs.ArchiveCalendar;
import dssl.client.extensions.ConfigurationUtils;
import dssl.client.extensions.ViewUtils;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudTrassirModel;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.screens.InteractivePage;
import dssl.client.screens.Screen;
import dssl.client.util.Utils;
import dssl.client.video.v2.player.MediaPlayer.PlaybackMode;
import dssl.client.video.v2.videoview.ConnectionListener;
import dssl.client.video.v2.videoview.VideoView2;
import dssl.client.video.v2.videoview.VideoViewContract;
import dssl.client.widgets.DragDismissContainer;
import dssl.client.widgets.PieProgressDrawable;
import dssl.client.widgets.timeline.RangeSeekBar;
import dssl.client.widgets.timeline.TimelineCursor;
import dssl.client.widgets.timeline.TimelineView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class ScreenArchive extends Screen
        implements View.OnTouchListener,
        Slider.OnChangeListener,
        Slider.OnSliderTouchListener,
        TimelineView.OnTimelineChangeListener,
        ConnectionListener,
        InteractivePage,
        DragDismissChild,
        DragDismissDelegate,
        RangeSeekBar.OnRangeChangeListener {

    /**
     * Playback rates indexed by the speed slider's integer value; index 3 gives 1f, which is also
     * State's default speed.
     */
    private static final float[] speedValues = {
            0.125f,
            0.25f,
            0.5f,
            1f,
            2f,
            4f,
            8f,
            16f,
            32f,
    };

    /**
     * Extra pixels added on each side of the calendar button's hit rectangle in portrait.
     */
    private static final int HIT_AREA_OFFSET = 350;
    /**
     * The same hit-area margin, used in landscape.
     */
    private static final int HIT_AREA_OFFSET_LANDSCAPE = 400;

    private static final String ARG_CHANNEL_ID = "channel_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_CURRENT_TIME = "current_time";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_HARDWARE = "hardware";
    private static final String KEY_HIGH_QUALITY = "high_quality";

    private static final String ARG_HIGH_QUALITY = "hardware";
    private static final String ARG_HARDWARE = "high_quality";
    private static final String ARG_TIME = "time";
    private static final String ARG_STANDALONE = "standalone";

    /**
     * Delay in milliseconds before the overlay toggles after play is pressed or the speed changes.
     */
    private static final int OVERLAY_ANIMATION_DELAY = 2000;
    /**
     * Duration in milliseconds of each fade of the playback buttons, shading and controls.
     */
    private static final int FADE_ANIMATION_DURATION = 350;
    /**
     * Seconds to step back from the end of an export range when replay restarts near that end.
     */
    private static final int END_REPLAY_SECONDS_DEFAULT = 10;

    /**
     * Created anew in onStart and disposed in onStop, so channel lookups may only be subscribed
     * while the screen is started.
     */
    private CompositeDisposable subscriptions = null;

    /**
     * True while the controls group is shown; changed only when a fade ends or when
     * showControlsImmediately runs.
     */
    private AtomicBoolean overlayShown = new AtomicBoolean(true);
    /**
     * True while the playback buttons and shading are shown; like overlayShown, it flips only when
     * a fade finishes.
     */
    private AtomicBoolean videoShown = new AtomicBoolean(true);

    private boolean isHq = true;
    private boolean isHardware = false;
    private ChannelId channelId = null;
    /**
     * Layout constraints cloned from the inflated view, reapplied to return from the landscape
     * layout to the portrait one.
     */
    private ConstraintSet initialConstraintSet;

    private ArchiveController archiveController;
    private DisposableObserver<VideoViewContract.VideoButtons.Event> buttonObserver;

    private GestureDetector gestureDetector = null;

    /**
     * Set once the channel lookup succeeds; until then isArchiveViewAttached is false and the
     * playback buttons do nothing.
     */
    private Channel archive_channel = null;
    private ArchiveStreamListener stream_listener = null;
    private ArchiveCalendar archive_dialog = null;

    /**
     * Last kind of movement the user asked for; the step buttons compare against it to decide when
     * to clear the cache and change playback mode.
     */
    private MotionDirection lastMotion = MotionDirection.MOTION_UNKNOWN;

    @BindView(R.id.timeline)
    TimelineView timeline;

    @BindView(R.id.archive_video_frame)
    VideoView2 archiveVideoView;

    @BindView(R.id.btn_calendar)
    ImageButton btnCalendar;

    @BindView(R.id.btn_next_frame)
    ImageButton buttonNextFrame;

    @BindView(R.id.btn_prev_frame)
    ImageButton buttonPrevFrame;

    @BindView(R.id.btn_next_record)
    ImageButton buttonNextRecord;

    @BindView(R.id.btn_prev_record)
    ImageButton buttonPrevRecord;

    @BindView(R.id.dismiss_root)
    DragDismissContainer dismissRoot;

    @BindView(R.id.bottom_controls)
    ViewGroup bottomControls;

    @BindView(R.id.seek_speed)
    Slider speedControl;

    @BindView(R.id.tv_speed)
    TextView archiveSpeedLabel;

    @BindView(R.id.playback_buttons)
    ViewGroup playbackButtons;

    @BindView(R.id.controls)
    ViewGroup controls;

    @BindView(R.id.tv_date)
    TextView archiveDate;

    @BindView(R.id.tv_time)
    TextView archiveTime;

    @BindView(R.id.archive_start_export)
    Button startExportButton;

    @BindView(R.id.archive_start_export_landscape)
    Button startExportButtonLandscape;

    @BindView(R.id.divider_export_bottom)
    View dividerExportBottom;

    @BindView(R.id.video_shading)
    View videoShading;

    @BindView(R.id.toggle_play_pause)
    CompoundButton playPauseButton;

    @BindView(R.id.range_seek_bar)
    RangeSeekBar rangeSeekBar;

    @BindView(R.id.export_bottom)
    ViewGroup exportBottom;

    @BindView(R.id.export_bottom_landscape)
    ViewGroup exportBottomLandscape;

    @BindView(R.id.btn_export)
    ImageButton buttonExport;

    /**
     * Y of the controls when a drag-dismiss starts, used as the base for sliding them down with
     * the drag.
     */
    private float controlsY = 0f;

    /**
     * Set by the first press of play; from then on stopArchive and onChangeStream store the
     * archive time for the server.
     */
    private boolean isPlayButtonClicked = false;
    /**
     * Set when a saved State is restored, so the next onConnected seeks to that time instead of
     * the time stored for the server.
     */
    private boolean ignoreServerArchiveTimeRestoration = false;
    private final ArchiveListener.TimelineListener timelineListener = new ArchiveTimelineListener();
    private final ArchiveListener.StateListener stateListener = new ArchiveStateListener();
    private final ArchiveListener.TimeListener timeListener = new ArchiveTimeListener();
    /**
     * Set by resetState so that later saveState calls do not put back the history entry just
     * deleted.
     */
    private boolean theWorldIsFallingIntoDarkness = false;
    /**
     * While true, playback and seeking are kept inside the range seek bar's selection and the
     * export panels replace the bottom bar.
     */
    private boolean inExportMode = false;

    private Settings settings = TrassirApp.getInstance().getAppComponent().getSettings();
    /**
     * The default layout id; onCreateView swaps in the standalone layout when the arguments ask
     * for it.
     */
    public ScreenArchive() {
        setSectionId(R.layout.archive_layout);
    }

    private Settings getSettings() {
        return TrassirApp.getInstance().getAppComponent().getSettings();
    }

    private ArchiveTimeStore getArchiveTimeStore() {
        return TrassirApp.getInstance().getAppComponent().getArchiveTimeStore();
    }

    /**
     * Builds the screen with its arguments; beginTime is in milliseconds and is stored as a
     * LocalDateTime only when positive.
     */
    @NonNull
    public static ScreenArchive newInstance(@NonNull ChannelId channelId, boolean isHq, boolean isHardware,
                                            long beginTime, boolean isStandalone) {
        ScreenArchive f = new ScreenArchive();

        Bundle b = f.getArguments();
        if (b == null)
            b = new Bundle();
        b.putParcelable(ARG_CHANNEL_ID, channelId);
        b.putBoolean(ARG_HARDWARE, isHardware);
        b.putBoolean(ARG_HIGH_QUALITY, isHq);
        b.putBoolean(ARG_STANDALONE, isStandalone);
        if (beginTime > 0) {
            // Milliseconds become microseconds here because convertTimestampToTime takes
            // microseconds, the unit the supplier below divides back.
            b.putSerializable(ARG_TIME, ArchiveUtils.convertTimestampToTime(TimeUnit.MILLISECONDS.toMicros(beginTime)));
        }
        f.setArguments(b);

        return f;
    }

    @NonNull
    public static ScreenArchive newInstance(@NonNull ChannelId channelId, boolean isHq, boolean isHardware) {
        // Passing -1 leaves ARG_TIME out, so the screen opens at the time from history or the
        // server.
        return newInstance(channelId, isHq, isHardware, -1, true);
    }

    @NonNull
    public static ScreenArchive newInstance(@NonNull ChannelId channelId, long beginTime) {
        // Opens in high quality with software decoding, as a standalone screen.
        return newInstance(channelId, true, false, beginTime, true);
    }

    @NonNull
    public static ScreenArchive newInstance(@NonNull ChannelId channelId, long beginTime, boolean isStandalone) {
        return newInstance(channelId, true, false, beginTime, isStandalone);
    }

    /**
     * Inflates and wires the views, then picks the channel and start state. Saved instance state
     * wins over the arguments, which win over the history entry for this section; with none of
     * them giving a channel it throws. Also sets up the controller, the timeline cursor, the speed
     * slider, the range seek bar and any running export's progress.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();

        // Missing arguments or a missing standalone argument count as standalone.
        if (b == null || b.getBoolean(ARG_STANDALONE, true)) {
            setSectionId(R.layout.standalone_archive_layout);
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        // The drag-dismiss container exists only in some layouts, so every use of it checks for
        // null.
        if (dismissRoot != null) {
            dismissRoot.setDragDismissChild(archiveVideoView);
            dismissRoot.setDragDismissDelegate(this);
            dismissRoot.setAnimatedContainer((ViewGroup) view);
        }

        initialConstraintSet = new ConstraintSet();
        initialConstraintSet.clone((ConstraintLayout) view);

        gestureDetector = new GestureDetector(view.getContext(), new ArchiveControlGestureListener());

        // History entry for this screen section; the branches below may replace it with a State
        // built from the bundles.
        State state = MainActivity.screen_history.archiveStates.get(screenSection);
        ChannelId channel = null;

        if (savedInstanceState != null) {
            channel = savedInstanceState.getParcelable(KEY_CHANNEL_ID);
            if (channel != null) {
                // A fresh State is built here so the saved time and speed are restored even when
                // the history holds nothing.
                state = new State(channel);
                state.currentTime = (LocalDateTime) savedInstanceState.getSerializable(KEY_CURRENT_TIME);
                state.speed = savedInstanceState.getInt(KEY_SPEED);
            }
            isHardware = savedInstanceState.getBoolean(KEY_HARDWARE);
            isHq = savedInstanceState.getBoolean(KEY_HIGH_QUALITY, isHq);
        } else if (b != null && b.containsKey(ARG_CHANNEL_ID)) {
            channel = b.getParcelable(ARG_CHANNEL_ID);
            // Without ARG_TIME the history State, if any, is kept, so only the channel and flags
            // come from the arguments.
            if (b.containsKey(ARG_TIME)) {
                state = new State(channel);
                state.currentTime = (LocalDateTime) b.getSerializable(ARG_TIME);
            }
            isHardware = b.getBoolean(ARG_HARDWARE);
            isHq = b.getBoolean(ARG_HIGH_QUALITY);
        } else if (state != null) {
            channel = state.channelId;
            isHardware = state.isHardware;
            isHq = state.isHQ;
        }

        // Every source failed to give a channel, and the screen cannot work without one.
        if (channel == null)
            throw new InvalidParameterException("Channel id should be provided either from history or in creation");
        channelId = channel;

        archiveController = new ArchiveController(getSettings(),
                TrassirApp.getInstance().getAppComponent().getOkHttpClient(),
                LifecycleOwnerKt.getLifecycleScope(this)
        );

        // Cloud camera channels skip this step; others have their server's connection registered
        // by GUID first.
        if (!channelId.fromCloudCamera) {
            TrassirApp.Companion.getInstance().getAppComponent().getCloudConnectionManager().forcePutByGuid(channelId.server);
        }

        // Quality code 1 means high quality and 2 the lower stream, as the isHq flag selects.
        archiveVideoView.setStreamQuality(isHq ? 1 : 2);
        archiveVideoView.setArchive(true);
        archiveVideoView.setHardware(isHardware);
        archiveVideoView.setContainer(dsslScreenLayout);
        archiveVideoView.setOnChangeTariffClickListener(() -> coordinatorRoot.showTariffChange(channelId));
        archiveVideoView.setExtraTouchListener(this);
        archiveVideoView.setTokenListener(this);
        archiveVideoView.setClipChildren(false);
        archiveVideoView.setClipToPadding(false);
        // Turns off clipping in every ancestor so the draggable video can be drawn outside its
        // parents while it is dragged.
        setAllParentsClip(archiveVideoView.getDraggableView(), false);
        // Supplies the controller's current time in milliseconds; for example 5,000,000
        // microseconds gives 5000.
        archiveVideoView.setCurrentTimestampSupplier(() -> {
            final LocalDateTime currentTime = archiveController.getCurrentTime();
            final long currentTimeInMicroseconds = ArchiveUtils.convertTimeToTimestamp(currentTime);
            return currentTimeInMicroseconds / 1000; //converting from microseconds to milliseconds
        });

        stream_listener = new ArchiveStreamListener();
        timeline.setOnChangePositionListener(stream_listener.timeline_position_listener);

        timeline.addCursor(new TimelineCursor(timeline));
        timeline.setTimelineChangeListener(this);

        speedControl.addOnChangeListener(this);
        speedControl.addOnSliderTouchListener(this);
        speedControl.setEnabled(true);
        // Sets the default speed index; the change callback updates the label and the controller's
        // speed.
        speedControl.setValue(getResources().getInteger(R.integer.default_archive_speed_value));

        // Restores the saved position only if this page is the visible one; a hidden page keeps
        // the defaults.
        if (getUserVisibleHint() && state != null)
            restoreLastArchive(state);

        rangeSeekBar.addOnLayoutChangeListener(new RangeSeekBarLayoutChangeListener());
        // The seek bar works in seconds of the day, from 0 to 86399, which is 23:59:59.
        rangeSeekBar.setMaxRange(86399f); // End of the day in seconds - 1 (23:59:59)
        rangeSeekBar.setRangeValues(0f, 86399f);
        // A selection spans 5 to 1800 seconds and starts at the full thirty minutes.
        rangeSeekBar.setMaxSelectedRange(1800); // 30 minutes in seconds
        rangeSeekBar.setMinSelectedRange(5);
        rangeSeekBar.setSelectedRange(1800f);
        rangeSeekBar.addListener(this);

        updateCalendarTouchZone();

        final ArchiveExportManager archiveExportManager = TrassirApp.getInstance().getAppComponent().getArchiveExportManager();
        // Reattaches to an export that is still running for this channel so the export button
        // shows its progress again.
        if (archiveExportManager.hasActiveExport(channelId)) {
            archiveExportManager.getExportStateUpdates(channelId).observe(getViewLifecycleOwner(),
                    exportState -> handleExportStateUpdate(exportState));
        }

        return view;
    }

    /**
     * Swaps the export icon for a two-layer drawable with a pie progress on top; if it is already
     * layered it returns, so repeated states cost nothing.
     */
    private void showExportProgress() {
        if (buttonExport.getDrawable() instanceof LayerDrawable)
            return;

        Drawable[] layers = new Drawable[2];
        layers[0] = requireContext().getDrawable(R.drawable.video_button_archive_export);
        layers[1] = new PieProgressDrawable();
        buttonExport.setImageDrawable(new LayerDrawable(layers));
    }

    /**
     * Puts back the plain export icon, dropping the progress layer.
     */
    private void hideExportProgress() {
        buttonExport.setImageDrawable(requireContext().getDrawable(R.drawable.video_button_archive_export));
    }

    /**
     * Relies on showExportProgress having run first; LayerDrawable passes the level to its layers,
     * so the pie layer gets the progress value.
     */
    private void updateExportProgress(int progress) {
        buttonExport.getDrawable().setLevel(progress);
    }

    /**
     * Leaves export mode: restores the bottom bar, hides the range bar, lifts the timeline zoom
     * cap and re-enables play and frame stepping.
     */
    private void exitExportMode() {
        inExportMode = false;
        toggleExportOverlay();
        rangeSeekBar.setSeekBarShown(false);
        timeline.clearZoomMaximumLevel();
        updatePlaybackControlEnabled(true);
    }

    /**
     * Enters export mode: pauses playback, shows the range bar centred on the current time and
     * zooms the timeline to fit it.
     */
    private void enterExportMode() {
        inExportMode = true;
        toggleExportOverlay();

        if (isPlayButtonInPlayState())
            pausePlayback();

        rangeSeekBar.setSeekBarShown(true);

        // Centres the selection on the current time as seconds of the day.
        rangeSeekBar.setRangeCenter(ArchiveUtils.getPositionFromTime(archiveController.getCurrentTime()));
        // Picks a timeline scale for twice the selection, e.g. 3600 seconds for the default 1800,
        // so the range fits with margin.
        final TimelineView.GradationSensitivity sensitivity =
                TimelineView.GradationSensitivity.getSensitivityForValue((long) rangeSeekBar.getSelectedRange() * 2);
        timeline.setZoomMaximumLevel(TimelineView.GradationSensitivity.H4);
        // A position of -1 means the timeline has no cursor yet, so there is nothing to scroll to.
        if (timeline.getCurrentPosition() != -1L) {
            timeline.scrollAndZoomToCursor(sensitivity);
        }
    }

    /**
     * Start of the export selection in seconds of the day, truncated to a whole second.
     */
    private long getExportStartPosition() {
        return (long) rangeSeekBar.getStartValue();
    }

    /**
     * End of the export selection in seconds of the day, truncated to a whole second.
     */
    private long getExportEndPosition() {
        return (long) rangeSeekBar.getEndValue();
    }

    private void setRecordNavigationButtonsEnabled(boolean enabled) {
        buttonPrevRecord.setEnabled(enabled);
        buttonNextRecord.setEnabled(enabled);
    }

    /**
     * Shows the controls at full opacity and, in export mode, replaces the bottom bar with the
     * panel for the current orientation; record stepping is disabled while exporting. Ends by
     * refreshing navigation and title, since the title changes with the mode.
     */
    private void toggleExportOverlay(boolean withLandscapeMode) {
        showControlsImmediately();
        archiveVideoView.hideOverlay(-1);

        if (inExportMode) {
            addFlag(ScreenFlag.NO_BOTTOM_BAR);

            if (withLandscapeMode) {
                exportBottom.setVisibility(View.GONE);
                exportBottomLandscape.setVisibility(View.VISIBLE);
            } else {
                exportBottom.setVisibility(View.VISIBLE);
                exportBottomLandscape.setVisibility(View.GONE);
                dividerExportBottom.setVisibility(View.VISIBLE);
            }
        } else {
            removeFlag(ScreenFlag.NO_BOTTOM_BAR);
            exportBottomLandscape.setVisibility(View.GONE);
            exportBottom.setVisibility(View.GONE);
            dividerExportBottom.setVisibility(View.INVISIBLE);
        }

        setRecordNavigationButtonsEnabled(!inExportMode);
        updateNavigationState();
        updateScreenTitle();
    }

    private void toggleExportOverlay() {
        toggleExportOverlay(isLandscapeOrientation());
    }

    /**
     * After a rotation, re-lays out for the new orientation and widens the calendar touch zone
     * once the parent has laid out again, because the hit rectangle needs the new bounds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final ViewGroup parent = (ViewGroup) btnCalendar.getParent();
        updateLayout();

        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removes itself first so the zone is recomputed only once per change.
                parent.removeOnLayoutChangeListener(this);
                updateCalendarTouchZone();
            }
        });

        // Recomputes the drawer-free zone over the seek bar after the new layout; the listener
        // removes itself after one call.
        rangeSeekBar.addOnLayoutChangeListener(new RangeSeekBarLayoutChangeListener());
    }

    private void updateCalendarTouchZone() {
        if (isLandscapeOrientation()) {
            increaseViewTouchZone(HIT_AREA_OFFSET_LANDSCAPE, btnCalendar);
        } else {
            increaseViewTouchZone(HIT_AREA_OFFSET, btnCalendar);
        }
    }

    /**
     * Walks up every ViewGroup ancestor and sets both clipping flags on each.
     */
    private void setAllParentsClip(View view, boolean enabled) {
        while (view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            view = viewGroup;
            viewGroup.setClipChildren(enabled);
            viewGroup.setClipToPadding(enabled);
        }
    }

    /**
     * Creates the subscription container before findChannel uses it, applies the button-hide
     * setting and, on the visible page, starts the video in discrete mode.
     */
    @Override
    public void onStart() {
        super.onStart();
        setKeepScreenOnIfEnabled(true);

        boolean isVisibleToUser = getUserVisibleHint();
        subscriptions = new CompositeDisposable();

        if (isVisibleToUser && archiveVideoView.getChannelId() == null)
            findChannel();

        // "always" hides the buttons now, "never" leaves them shown, and any other value starts
        // the hide timer.
        if (settings.app.hide_buttons_timeout.equals("always")) {
            archiveVideoView.hideButtons(false);
        } else if (settings.app.hide_buttons_timeout.equals("never")) {
        } else {
            startHideButtonsTimer();
        }

        // The play button starts unchecked, matching a stream that has not been told to play.
        playPauseButton.setChecked(false);
        lastMotion = MotionDirection.MOTION_UNKNOWN;

        if (isVisibleToUser) {
            buttonObserver = subscribeToButtonEvents();
            archiveVideoView.play();
            archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);
        }

        updateLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        archiveVideoView.startUpdates();
    }

    /**
     * Pausing before super means a playing archive is stopped through the controller, not just
     * frozen on screen.
     */
    @Override
    public void onPause() {
        if (isPlayButtonInPlayState())
            pausePlayback();

        super.onPause();
    }

    /**
     * Saves the server time for the visible page, drops lookups and button events, and stops the
     * video and hide timer.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getUserVisibleHint())
            stopArchive();

        subscriptions.dispose();
        if (buttonObserver != null)
            buttonObserver.dispose();
        archiveVideoView.stopUpdates();
        archiveVideoView.stop();
        stopHideButtonsTimer();
    }

    @Override
    public void onDestroyView() {
        if (dismissRoot != null) {
            dismissRoot.setDragDismissDelegate(null);
            dismissRoot.setDragDismissChild(null);
        }
        navigationBarDelegate.clearUndetectableDrawerZone();

        super.onDestroyView();
    }

    /**
     * Stores channel, time, speed index and stream flags under the KEY_ names that onCreateView
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_CHANNEL_ID, channelId);
        outState.putSerializable(KEY_CURRENT_TIME, archiveController.getCurrentTime());
        outState.putInt(KEY_SPEED, (int) speedControl.getValue());
        outState.putBoolean(KEY_HARDWARE, isHardware);
        outState.putBoolean(KEY_HIGH_QUALITY, isHq);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isFullscreen() {
        return isLandscapeOrientation();
    }

    @Override
    protected boolean isSupportOrientationChanges() {
        return true;
    }

    /**
     * Starts the channel lookup for a page that became enabled without a channel set on the video.
     */
    @Override
    public void onPageEnabled() {
        if (archiveVideoView.getChannelId() == null)
            findChannel();
    }

    /**
     * A selected page subscribes to button events and starts the video; a deselected one releases
     * everything it holds.
     */
    @Override
    public void onPageSelected(boolean selected) {
        if (selected) {
            buttonObserver = subscribeToButtonEvents();
            archiveVideoView.play();
            archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);
        } else {
            hideEverythingYouCanBeforePeekabooPlay();
        }
        archiveVideoView.setSelected(selected);
    }

    @Override
    public void onPageDisabled() {

    }

    /**
     * Stops event updates and deletes this section's history entry; the flag blocks saveState from
     * writing it again.
     */
    @Override
    public void resetState() {
        archiveController.stopEventsUpdate();
        MainActivity.screen_history.archiveStates.delete(screenSection);
        theWorldIsFallingIntoDarkness = true;
    }

    @Override
    protected void hideButtons() {
        super.hideButtons();
        archiveVideoView.hideButtons();
    }

    @Override
    protected void showButtons() {
        super.showButtons();
        archiveVideoView.showButtons();
    }

    /**
     * Copies the timeline's visible range of seconds into the seek bar's range.
     */
    @Override
    public void onRangeChanged(long startRange, long endRange) {
        rangeSeekBar.setRangeValues(startRange, endRange);
    }

    /**
     * Moves the timeline's rectangle into the seek bar's coordinates so the shaded area lines up
     * with the timeline.
     */
    @Override
    public void onTimelineRectChanged(@NonNull RectF rect) {
        final RectF convertedRect = convertRect(rect, timeline, rangeSeekBar);
        rangeSeekBar.setShadowZone(convertedRect);
        rangeSeekBar.setRangeRect(convertedRect);
    }

    /**
     * Any change of the selection pauses playback and re-checks whether the range holds records.
     */
    @Override
    public void onStartRangeChanged(float value) {
        if (isPlayButtonInPlayState())
            pausePlayback();

        updateButtonsOnRangeChanged();
    }

    @Override
    public void onEndRangeChanged(float value) {
        if (isPlayButtonInPlayState())
            pausePlayback();

        updateButtonsOnRangeChanged();
    }

    @Override
    public void onRangeMoved(float startRange, float endRange) {
        if (isPlayButtonInPlayState())
            pausePlayback();

        updateButtonsOnRangeChanged();
    }

    /**
     * The seek bar asks the timeline to centre on a second of the day.
     */
    @Override
    public void onScrollTo(float value) {
        timeline.scrollEnsureCenteredValue((long) value);
    }

    /**
     * The seek bar scrolls the timeline by a pixel amount, truncated to an int.
     */
    @Override
    public void onScrollBy(float value) {
        timeline.moveTimelineBy((int) value, true);
    }

    /**
     * Moves a rectangle from one view's coordinates into another's using the difference of their
     * screen positions; with viewRect at y 800 and viewConvertInto at y 760, a top of 10 becomes
     * 50.
     */
    public static RectF convertRect(RectF rect, View viewRect, View viewConvertInto) {
        final Point rectLocation = ViewUtils.getLocationOnScreen(viewRect);
        final Point viewConvertIntoLocation = ViewUtils.getLocationOnScreen(viewConvertInto);

        final int deltaX = rectLocation.x - viewConvertIntoLocation.x;
        final int deltaY = rectLocation.y - viewConvertIntoLocation.y;
        return new RectF(
                rect.left + deltaX,
                rect.top + deltaY,
                rect.right + deltaX,
                rect.bottom + deltaY
        );
    }

    /**
     * Tears down a page that is no longer selected: button events, controller listeners, video,
     * zoom, archive updates and the hide timer.
     */
    private void hideEverythingYouCanBeforePeekabooPlay() {
        if (buttonObserver != null)
            buttonObserver.dispose();
        archiveController.stopEventsUpdate();
        archiveController.setLargeVoidListener(null);
        archiveController.removeTimeListener(timeListener);
        archiveController.removeTimelineListener(timelineListener);
        archiveController.setStateListener(null);
        archiveVideoView.stop();
        archiveVideoView.zoomOut(false);
        stopArchive();
        stopHideButtonsTimer();
    }

    /**
     * Subscribes to the video view's button events; the returned observer is disposed on stop and
     * on deselection.
     */
    private ButtonEventObserver subscribeToButtonEvents() {
        return archiveVideoView.getButtonEvents().subscribeWith(new ButtonEventObserver());
    }

    /**
     * Resolves the server for the channel. A disabled registrator that is a cloud device shows a
     * title; a known server goes straight to waitForChannel; a disabled cloud shows "not found".
     * Otherwise it waits for cloud session updates, and if the cloud is already online with
     * updated devices it checks the model list at once.
     */
    private void findChannel() {
        Cloud cloud = Cloud.getInstance();
        Server server = settings.getStrongServer(channelId);
        if (server instanceof Registrator && !server.enable && settings.isCloudTrassirAdded(server.id)) {
            archiveVideoView.showTitle(getString(R.string.connection_disabled));
        } else if (server != null) {
            waitForChannel();
        } else if (cloud.isDisabledConnection()) {
            archiveVideoView.showTitle(getString(R.string.availability_state_device_not_found));
        } else {
            // Each session update checks the server again, so a server that appears later still
            // starts the channel lookup.
            Disposable d = cloud.getSessionUpdates()
                    .doOnSubscribe(disposable -> archiveVideoView.showLoading())
                    .subscribe(sessionAvailableEvent -> {
                        Server updatedServer = settings.getStrongServer(channelId);
                        if (updatedServer instanceof Registrator && !updatedServer.enable) {
                            archiveVideoView.showTitle(getString(R.string.connection_disabled));
                        } else if (updatedServer != null) {
                            waitForChannel();
                        } else {
                            checkModelExistence();
                        }
                    });
            subscriptions.add(d);
            if (cloud.isOnline() && cloud.areUpdatedDevices) {
                checkModelExistence();
            }
        }
    }

    /**
     * Looks for a cloud model whose GUID matches the channel's server; with no match or an empty
     * list it shows "device not found".
     */
    private void checkModelExistence() {
        List<CloudTrassirModel> models = Cloud.getInstance().getTrassirModels();
        for (int i = 0; i < models.size(); ++i) {
            CloudTrassirModel model = models.get(i);
            if (model.getGuid().equals(channelId.server)) {
                waitForChannel();
                return;
            }
        }
        archiveVideoView.showTitle(getString(R.string.availability_state_device_not_found));
    }

    /**
     * Clearing first disposes the session-update subscription from findChannel, so only the
     * channel lookup stays active.
     */
    private void waitForChannel() {
        subscriptions.clear();

        Disposable disposable = settings.getChannelAsync(channelId)
                .doOnSubscribe(subscription -> archiveVideoView.showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channel -> {
                    archive_channel = channel;
                    archiveVideoView.setChannel(channel);
                    archiveController.setChannelId(channel.id);
                }, error -> archiveVideoView.showTitle(getString(R.string.no_channel)));
        subscriptions.add(disposable);
    }

    private void updateLayout() {
        if (isAdded()) {
            updateLayoutFor(getResources().getConfiguration());
        }
    }

    /**
     * Chooses the constraint set by orientation, then shows the controls and refreshes the export
     * panels and an open calendar dialog for that orientation.
     */
    private void updateLayoutFor(Configuration configuration) {
        if (!isAdded())
            return;
        boolean isLandscape = ConfigurationUtils.isLandscape(configuration);
        updateFullscreenState();

        if (isLandscape) {
            applyFullscreenConstraints();
        } else {
            applyRegularConstraints();
        }

        showControlsImmediately();
        archiveVideoView.hideOverlay(-1);
        toggleExportOverlay(isLandscape);

        if (archive_dialog != null) {
            archive_dialog.setContentLayoutOrientationFrom(configuration);
        }
    }

    /**
     * Builds a set that centres the controls and the video container in the parent for the
     * landscape layout.
     */
    private void applyFullscreenConstraints() {
        ConstraintLayout view = (ConstraintLayout) getView();
        if (view == null)
            return;

        ConstraintSet set = new ConstraintSet();
        set.clear(R.id.controls);

        set.centerVertically(R.id.controls, ConstraintSet.PARENT_ID);
        set.centerHorizontally(R.id.controls, ConstraintSet.PARENT_ID);

        // The video container is the dismiss root when the layout has one, otherwise the video
        // frame itself.
        int videoId = dismissRoot != null ? R.id.dismiss_root : R.id.archive_video_frame;
        set.centerVertically(videoId, ConstraintSet.PARENT_ID);
        set.centerHorizontally(videoId, ConstraintSet.PARENT_ID);

        set.applyTo(view);
    }

    private void applyRegularConstraints() {
        View view = getView();
        if (view == null)
            return;
        initialConstraintSet.applyTo((ConstraintLayout) view);
    }

    /**
     * Applies a saved position and speed index and blocks the server-time restore on the next
     * connection.
     */
    private void restoreLastArchive(@NonNull State state) {
        archiveController.setCurrentTime(state.currentTime);
        speedControl.setValue(state.speed);
        ignoreServerArchiveTimeRestoration = true;
    }

    private void toggleOverlay() {
        toggleOverlayAfterDelay(0);
    }

    /**
     * Swaps the visible group after the delay: shown playback buttons fade out and the video
     * overlay appears, or the reverse. The export mode leaves the video overlay alone. In
     * landscape outside export the controls are toggled too. Does nothing until the fragment is
     * added and a channel is set.
     */
    private void toggleOverlayAfterDelay(long delay) {
        if (!isAdded() || !isArchiveViewAttached())
            return;

        if (videoShown.get()) {
            hidePlaybackButtonsAnimatedWithDelay(FADE_ANIMATION_DURATION, delay);

            if (!inExportMode) {
                archiveVideoView.showOverlay(delay);
            }
        } else {
            showPlaybackButtonsAnimatedWithDelay(FADE_ANIMATION_DURATION, delay);

            if (!inExportMode) {
                archiveVideoView.hideOverlay(delay);
            }
        }

        if (isLandscapeOrientation() && !inExportMode) {
            if (overlayShown.get()) {
                hideControlsAnimatedWithDelay(FADE_ANIMATION_DURATION, delay);
            } else {
                showControlsAnimatedWithDelay(FADE_ANIMATION_DURATION, delay);
            }
        }
    }

    /**
     * Fades the playback buttons and shading to transparent on hardware layers; only the buttons'
     * animation has a listener, and it also resets the shading's layer.
     */
    private void hidePlaybackButtonsAnimatedWithDelay(long duration, long delay) {
        playbackButtons.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        playbackButtons.animate().cancel();
        playbackButtons.animate().alpha(0f)
                .setDuration(duration)
                .setStartDelay(delay)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        playbackButtons.setVisibility(View.VISIBLE);
                        videoShading.setVisibility(View.VISIBLE);
                    }

                    // When the fade finishes the buttons are removed from layout and videoShown
                    // becomes false.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playbackButtons.setLayerType(View.LAYER_TYPE_NONE, null);
                        playbackButtons.setVisibility(View.GONE);
                        playbackButtons.animate().setListener(null);
                        videoShading.setLayerType(View.LAYER_TYPE_NONE, null);
                        videoShading.animate().setListener(null);

                        videoShown.set(false);
                    }

                    // A cancelled fade leaves both views visible and videoShown unchanged, so the
                    // next toggle still sees them as shown.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        playbackButtons.setLayerType(View.LAYER_TYPE_NONE, null);
                        playbackButtons.setVisibility(View.VISIBLE);
                        playbackButtons.animate().setListener(null);
                        videoShading.setLayerType(View.LAYER_TYPE_NONE, null);
                        videoShading.setVisibility(View.VISIBLE);
                        videoShading.animate().setListener(null);
                    }
                });
        playbackButtons.animate().start();

        videoShading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        videoShading.animate().cancel();
        videoShading.animate().alpha(0f)
                .setDuration(duration)
                .setStartDelay(delay);
        videoShading.animate().start();
    }

    /**
     * Fades the controls out; overlayShown becomes false only when the fade completes.
     */
    private void hideControlsAnimatedWithDelay(long duration, long delay) {
        controls.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        controls.animate().cancel();
        controls.animate().alpha(0f)
                .setDuration(duration)
                .setStartDelay(delay)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        controls.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controls.setLayerType(View.LAYER_TYPE_NONE, null);
                        overlayShown.set(false);
                        controls.animate().setListener(null);
                        controls.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        controls.setLayerType(View.LAYER_TYPE_NONE, null);
                        controls.setVisibility(View.VISIBLE);
                        controls.animate().setListener(null);
                    }
                });
        controls.animate().start();
    }

    /**
     * Cancels every running fade and sets the controls, buttons and shading fully visible at once,
     * with both flags set to true.
     */
    private void showControlsImmediately() {
        controls.animate().cancel();
        playbackButtons.animate().cancel();
        videoShading.animate().cancel();

        controls.animate().cancel();
        controls.setAlpha(1f);
        controls.setVisibility(View.VISIBLE);
        playbackButtons.animate().cancel();
        playbackButtons.setAlpha(1f);
        playbackButtons.setVisibility(View.VISIBLE);
        videoShading.animate().cancel();
        videoShading.setAlpha(1f);
        videoShading.setVisibility(View.VISIBLE);
        overlayShown.set(true);
        videoShown.set(true);
    }

    /**
     * Fades the playback buttons and shading back in; videoShown becomes true only when the fade
     * ends.
     */
    private void showPlaybackButtonsAnimatedWithDelay(long duration, long delay) {
        playbackButtons.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        playbackButtons.animate().cancel();
        playbackButtons.animate().alpha(1f)
                .setDuration(duration)
                .setStartDelay(delay)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        playbackButtons.setVisibility(View.VISIBLE);
                        videoShading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playbackButtons.setLayerType(View.LAYER_TYPE_NONE, null);
                        playbackButtons.animate().setListener(null);
                        videoShading.setLayerType(View.LAYER_TYPE_NONE, null);
                        videoShading.animate().setListener(null);
                        videoShown.set(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        playbackButtons.setLayerType(View.LAYER_TYPE_NONE, null);
                        playbackButtons.setVisibility(View.VISIBLE);
                        playbackButtons.animate().setListener(null);
                        videoShading.setLayerType(View.LAYER_TYPE_NONE, null);
                        videoShading.setVisibility(View.VISIBLE);
                        videoShading.animate().setListener(null);
                    }
                });
        playbackButtons.animate().start();
        videoShading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        videoShading.animate().cancel();
        videoShading.animate().alpha(1f)
                .setDuration(duration)
                .setStartDelay(delay);
        videoShading.animate().start();
    }

    /**
     * Fades the controls in; on completion overlayShown becomes true.
     */
    private void showControlsAnimatedWithDelay(long duration, long delay) {
        controls.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        controls.animate().cancel();
        controls.animate().alpha(1f)
                .setDuration(duration)
                .setStartDelay(delay)
                .setListener(new SimpleAnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        controls.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        controls.setLayerType(View.LAYER_TYPE_NONE, null);
                        overlayShown.set(true);
                        controls.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        controls.setLayerType(View.LAYER_TYPE_NONE, null);
                        controls.setVisibility(View.VISIBLE);
                        controls.animate().setListener(null);
                    }
                });
        controls.animate().start();
    }

    /**
     * Stores the archive time for the server only after play has been pressed at least once, then
     * stops event updates.
     */
    private void stopArchive() {
        if (isPlayButtonClicked) {
            saveServerArchiveTime();
        }

        archiveController.stopEventsUpdate();
    }

    /**
     * Sections 0 and 1 are the ones treated as double-tap sections.
     */
    private boolean isInDoubleTapSection() {
        return (screenSection == 1 || screenSection == 0);
    }

    /**
     * Writes the current position, speed and flags into this section's history entry, creating it
     * if needed. Nothing is saved for a hidden page, after resetState, or for sections 0 and 1
     * when the history asks to clear archive state.
     */
    @Override
    public void saveState() {
        if (getUserVisibleHint() && !theWorldIsFallingIntoDarkness) {
            if (isInDoubleTapSection() && MainActivity.screen_history.clearArchiveState)
                return;

            State state = MainActivity.screen_history.archiveStates.get(screenSection);

            if (state == null) {
                state = new State(channelId);
                MainActivity.screen_history.archiveStates.put(screenSection, state);
            }

            state.currentTime = archiveController.getCurrentTime();
            state.isHardware = isHardware;
            state.isHQ = isHq;
            state.speed = (int) speedControl.getValue();
        }
    }

    /**
     * A CompoundButton toggles its checked state before the click listener runs, so a checked
     * button here means the user has just asked to play.
     */
    @OnClick(R.id.toggle_play_pause)
    void onClick() {
        if (!isArchiveViewAttached())
            return;

        isPlayButtonClicked = true;
        saveServerArchiveTime();

        if (isPlayButtonInPlayState()) {
            LocalDateTime seekToTime = null;
            // In export mode a start outside the range is moved inside it. Before the start it
            // goes to the first valid position; at or past the last record before the end it goes
            // back min(range, 10) seconds, so with a 1800-second range at 5000 it seeks from 4990.
            if (inExportMode) {
                final long currentPosition = timeline.getCurrentPosition();
                if (currentPosition < getExportStartPosition()) {
                    seekToTime = getTimeAtPosition(getValidPositionForExport(currentPosition));
                } else if (currentPosition >= timeline.getRecords().getPreviousRecordPositionFromTime(getExportEndPosition()) - 1) {
                    seekToTime = getTimeAtPosition(
                            getValidPositionForExport(currentPosition - Math.min((long) rangeSeekBar.getSelectedRange(), END_REPLAY_SECONDS_DEFAULT)));
                }
            }

            lastMotion = MotionDirection.PLAY;
            // Continuous playback uses stream mode; stepping and seeking use discrete mode.
            archiveVideoView.setVideoPlaybackMode(PlaybackMode.STREAM);
            if (seekToTime != null) {
                resumePlaybackFrom(seekToTime);
            } else {
                resumePlayback();
            }
            // Keeps the cursor on screen, then hides the controls after two seconds.
            timeline.scrollEnsureVisible();
            toggleOverlayAfterDelay(OVERLAY_ANIMATION_DELAY);
        } else {
            // Pausing shows the controls at once and hides the video overlay.
            pausePlayback();
            showControlsImmediately();
            archiveVideoView.hideOverlay(-1);
        }
    }

    @OnClick(R.id.btn_timeline_zoom_in)
    void zoomInTimeline() {
        timeline.zoomStepIn();
    }

    @OnClick(R.id.btn_timeline_zoom_out)
    void zoomOutTimeline() {
        timeline.zoomStepOut();
    }

    @OnClick({R.id.archive_cancel_export, R.id.archive_cancel_export_landscape})
    void onClickCancelExport() {
        exitExportMode();
    }

    /**
     * Leaves export mode first, then queues the export of the selected range.
     */
    @OnClick({R.id.archive_start_export, R.id.archive_start_export_landscape})
    void onClickStartExport() {
        exitExportMode();
        exportArchive();
    }

    /**
     * True only when a channel has been found and the fragment is added; every playback button
     * checks it first.
     */
    private boolean isArchiveViewAttached() {
        return archive_channel != null && isAdded();
    }

    @Override
    public void onTokenRequested() {
        stream_listener.onTokenRequested();
    }

    /**
     * With a token the stream listeners are attached, then the controller gets the token and
     * starts fetching events.
     */
    @Override
    public void onTokenReceived(String jwtToken) {
        stream_listener.onCompleteStartedRequest();

        archiveController.setToken(jwtToken);
        archiveController.startEventsUpdate();
    }

    /**
     * Hardware streams resume from the controller's current time; software streams resume with no
     * seek time.
     */
    private void resumePlayback() {
        final LocalDateTime hwSeekTime = isHardware ? archiveController.getCurrentTime() : null;
        resumePlaybackFrom(hwSeekTime);
    }

    /**
     * Resumes and unmutes the video, then plays from seekTime; in export mode play stops at the
     * end of the selection.
     */
    private void resumePlaybackFrom(@Nullable LocalDateTime seekTime) {
        archiveVideoView.resume();
        archiveVideoView.unmute();

        final LocalDateTime playEndTime = inExportMode
                ? getTimeAtPosition(getExportEndPosition())
                : null;
        RxArchiveController.play(archiveController, seekTime, playEndTime).subscribe(new CommandObserver());
    }

    /**
     * Marks the motion idle and sends a stop; the play button's check mark is cleared by the state
     * listener's onStop.
     */
    private void pausePlayback() {
        lastMotion = MotionDirection.IDLE;
        archiveVideoView.pause();
        RxArchiveController.stop(archiveController).subscribe(new CommandObserver());
    }

    private void pauseAudioPlay() {
        archiveVideoView.mute();
    }

    /**
     * Stores the current archive time for the channel's server. Returns false with no server;
     * otherwise returns whether the server supports initial archive positioning.
     */
    private boolean saveServerArchiveTime() {
        final Server server = getSettings().getStrongConnection(channelId, false);
        if (server == null)
            return false;

        getArchiveTimeStore().set(server, archiveController.getCurrentTime());
        return server.isInitialArchivePositioningSupported();
    }

    /**
     * Moves the controller to the time stored for the server. Returns false when there is no
     * server or no stored time, else whether the server supports initial positioning.
     */
    private boolean restoreServerArchiveTime() {
        final Server server = getSettings().getStrongConnection(channelId, false);
        if (server == null)
            return false;

        final LocalDateTime serverArchiveTime = getArchiveTimeStore().get(server);
        if (serverArchiveTime == null)
            return false;

        archiveController.setCurrentTime(serverArchiveTime);
        return server.isInitialArchivePositioningSupported();
    }

    /**
     * Converts the selection's start and end seconds to timestamps on the current day, queues the
     * export and follows its progress while the view exists.
     */
    private void exportArchive() {
        analytics.logEvent("export_started", new Bundle());

        final long beginTime = getTimestampAtPosition(getExportStartPosition());
        final long endTime = getTimestampAtPosition(getExportEndPosition());

        TrassirApp.getInstance().getAppComponent().getArchiveExportManager()
                .enqueueExport(channelId, beginTime, endTime, isHardware, false)
                .observe(getViewLifecycleOwner(),
                        exportState -> handleExportStateUpdate(exportState));
    }

    /**
     * Queued, initializing and untracked states show the progress icon; a download also sets its
     * level. Any other state hides it, with a toast for success, error or cancellation.
     */
    private void handleExportStateUpdate(ArchiveExportManager.ExportState exportState) {
        if (exportState instanceof ArchiveExportManager.ExportState.Enqueued ||
                exportState instanceof ArchiveExportManager.ExportState.Initialization ||
                exportState instanceof ArchiveExportManager.ExportState.UntrackedDownload) {
            showExportProgress();
        } else if (exportState instanceof ArchiveExportManager.ExportState.Download) {
            showExportProgress();
            updateExportProgress(((ArchiveExportManager.ExportState.Download) exportState).getProgress());
        } else {
            hideExportProgress();
            if (exportState instanceof ArchiveExportManager.ExportState.Success) {
                Toast.makeText(requireContext(), R.string.archive_export_success, Toast.LENGTH_LONG).show();
            } else if (exportState instanceof ArchiveExportManager.ExportState.Error) {
                String errorString = getString(R.string.archive_export_error,
                        getExportErrorDescription((ArchiveExportManager.ExportState.Error) exportState));
                Toast.makeText(requireContext(), errorString, Toast.LENGTH_LONG).show();
            } else if (exportState instanceof ArchiveExportManager.ExportState.Cancelled) {
                Toast.makeText(requireContext(), R.string.archive_export_cancelled, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps each known error type to its message; any other error gets the "try again later" text.
     */
    private String getExportErrorDescription(ArchiveExportManager.ExportState.Error errorReason) {
        if (errorReason instanceof ArchiveExportManager.ExportState.Error.NoConnection) {
            return getString(R.string.archive_export_error_description_no_connection);
        }

        if (errorReason instanceof ArchiveExportManager.ExportState.Error.TooManyDeviceTasks) {
            return getString(R.string.archive_export_error_description_too_many_device_tasks);
        }

        if (errorReason instanceof ArchiveExportManager.ExportState.Error.TooManyUserTasks) {
            return getString(R.string.archive_export_error_description_too_many_user_tasks);
        }

        if (errorReason instanceof ArchiveExportManager.ExportState.Error.BadInterval) {
            return getString(R.string.archive_export_error_description_bad_interval);
        }

        return getString(R.string.archive_export_error_description_try_again_later);
    }

    /**
     * Builds a time from a position in seconds of the day, using the controller's current time for
     * the rest; positions up to 86399 fit in the int cast.
     */
    private LocalDateTime getTimeAtPosition(long position) {
        return ArchiveUtils.getTimeAtPosition(archiveController.getCurrentTime(), (int) position);
    }

    private long getTimestampAtPosition(long position) {
        return ArchiveUtils.convertTimeToTimestamp(getTimeAtPosition(position));
    }

    /**
     * Back first leaves export mode and consumes the press; only outside export does it go back
     * normally.
     */
    @Override
    public boolean performInnerBackPressed() {
        if (inExportMode) {
            exitExportMode();
            return true;
        }

        return super.performInnerBackPressed();
    }

    /**
     * Opens the date picker once at a time: it mutes, stops playback, switches to discrete mode
     * and hands the dialog the records, video and controller.
     */
    @OnClick({R.id.btn_calendar, R.id.tv_time, R.id.tv_date})
    void showCalendar() {
        if (archive_dialog != null && archive_dialog.isShowing())
            return;
        if (!isArchiveViewAttached())
            return;

        pauseAudioPlay();

        lastMotion = MotionDirection.IDLE;
        archiveVideoView.clearCache();
        archiveVideoView.resume();
        archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);

        RxArchiveController.stop(archiveController).subscribe(new CommandObserver());

        archive_dialog = ArchiveCalendar.newInstance(requireContext(), timeline.getRecords(), archiveVideoView, archiveController, new ArchiveTimeSelectionListener());
        archive_dialog.setContentLayoutOrientationFrom(getResources().getConfiguration());
        archive_dialog.show();
    }

    /**
     * The slider value is an index; it picks a string resource by name from the speeds array for
     * the label and the matching rate from speedValues. For index 3 the controller gets 1f.
     */
    @Override
    public void onValueChange(Slider slider, float position, boolean fromUser) {
        int i = (int) position;

        toggleOverlayAfterDelay(OVERLAY_ANIMATION_DELAY);

        final String[] speeds = getResources().getStringArray(R.array.archive_speeds);
        final int name_id = getResources().getIdentifier(speeds[i], "string", requireContext().getPackageName());
        archiveSpeedLabel.setText(getString(R.string.archive_speed, getString(name_id)));

        archiveController.setSpeed(speedValues[i]);
    }

    @Override
    public void onStartTrackingTouch(Slider slider) {

    }

    /**
     * When the user lets go of the slider during playback, play is sent again with no seek so the
     * controller uses the new speed.
     */
    @Override
    public void onStopTrackingTouch(Slider slider) {
        if (archiveController.getMediaState() == MediaState.PLAY && isPlayButtonInPlayState()) {
            final LocalDateTime playEndTime = inExportMode
                    ? getTimeAtPosition(getExportEndPosition())
                    : null;
            RxArchiveController.play(archiveController, null, playEndTime).subscribe(new CommandObserver());
        }
    }

    private boolean isPlayButtonInPlayState() {
        return playPauseButton.isChecked();
    }

    /**
     * Steps one frame back. In export mode it stops at the selection start. A change of direction
     * clears the cache and switches to discrete mode.
     */
    @OnClick(R.id.btn_prev_frame)
    void stepBackwardByFrame() {
        if (!isArchiveViewAttached())
            return;

        if (inExportMode) {
            final long currentPosition = timeline.getCurrentPosition();
            if (currentPosition <= getExportStartPosition()) {
                return;
            }
        }

        pauseAudioPlay();
        if (lastMotion != MotionDirection.BACKWARD) {
            archiveVideoView.clearCache();

            lastMotion = MotionDirection.BACKWARD;
            archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);
        }

        RxArchiveController.seekToPreviousFrame(archiveController).subscribe(new CommandObserver());
        timeline.scrollEnsureVisible();
        archiveVideoView.resume();
    }

    /**
     * Steps one frame forward, stopping at the selection end in export mode. After play or idle it
     * uses impulse mode without changing lastMotion; otherwise a change to forward clears the
     * cache and switches to discrete mode.
     */
    @OnClick(R.id.btn_next_frame)
    void stepForwardByFrame() {
        if (!isArchiveViewAttached())
            return;

        if (inExportMode) {
            final long currentPosition = timeline.getCurrentPosition();
            if (currentPosition >= getExportEndPosition()) {
                return;
            }
        }

        pauseAudioPlay();
        if (lastMotion == MotionDirection.PLAY || lastMotion == MotionDirection.IDLE) {
            archiveVideoView.setVideoPlaybackMode(PlaybackMode.IMPULSE);
        } else {
            if (lastMotion != MotionDirection.FORWARD) {
                archiveVideoView.clearCache();

                lastMotion = MotionDirection.FORWARD;
                archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);
            }
        }

        RxArchiveController.seekToNextFrame(archiveController).subscribe(new CommandObserver());
        timeline.scrollEnsureVisible();
        archiveVideoView.resume();
    }

    /**
     * Jumps to the next record; record stepping is disabled in export mode, so no range check is
     * needed here.
     */
    @OnClick(R.id.btn_next_record)
    void stepForwardByRecord() {
        if (!isArchiveViewAttached())
            return;

        pauseAudioPlay();
        if (lastMotion != MotionDirection.FORWARD) {
            archiveVideoView.clearCache();

            lastMotion = MotionDirection.FORWARD;
            archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);
        }

        RxArchiveController.seekToNextRecord(archiveController).subscribe(new CommandObserver());
        timeline.scrollEnsureVisible();
        archiveVideoView.resume();
    }

    /**
     * Jumps to the previous record, clearing the cache when the direction changes.
     */
    @OnClick(R.id.btn_prev_record)
    void stepBackwardByRecord() {
        if (!isArchiveViewAttached())
            return;

        pauseAudioPlay();
        if (lastMotion != MotionDirection.BACKWARD) {
            archiveVideoView.clearCache();

            lastMotion = MotionDirection.BACKWARD;
            archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);
        }
        RxArchiveController.seekToPreviousRecord(archiveController).subscribe(new CommandObserver());
        timeline.scrollEnsureVisible();
        archiveVideoView.resume();
    }

    /**
     * Called when the stream changes: pauses, clears the cache and marks the connection lost. A
     * real change of hardware mode updates the title and empties the timeline. If play was used
     * and the server cannot position itself, it skips one frame and keeps the position as a
     * pending seek for the next connection.
     */
    @Override
    public void onChangeStream(Boolean isHardware) {
        archiveVideoView.pause();
        archiveVideoView.clearCache();

        isConnected = false;

        if (isHardware != null) {
            if (this.isHardware != isHardware) {
                this.isHardware = isHardware;
                updateScreenTitle();

                archiveController.resetTimeline();
                timeline.clear();
            }
        }

        archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);

        archiveController.stopEventsUpdate();

        if (isPlayButtonClicked && !saveServerArchiveTime()) {
            archiveVideoView.skipFrames(1);
            stream_listener.saveCurrentPosition();
        }
    }

    /**
     * Written by onChangeStream and read by the connection and position callbacks.
     */
    private volatile boolean isConnected = false;

    /**
     * A repeat connection only resends the last command. The first one after a stream change runs
     * the pending request, or restores the server time and resumes play if the last motion was
     * play, or else seeks to the controller's time.
     */
    @Override
    public void onConnected() {
        if (isConnected) {
            RxArchiveController.resendLastCommand(archiveController).subscribe(new CommandObserver());
            return;
        }

        isConnected = true;

        // a pending seek or play request takes precedence over the restored server time
        if (stream_listener.startPlayOrSeekRequest())
            return;

        if (!ignoreServerArchiveTimeRestoration && restoreServerArchiveTime()) {
            if (lastMotion == MotionDirection.PLAY) {
                archiveVideoView.setVideoPlaybackMode(PlaybackMode.STREAM);

                resumePlaybackFrom(archiveController.getCurrentTime());
            }
        } else {
            RxArchiveController.seekTo(archiveController).subscribe(new CommandObserver());
        }

        // The block lasts for one connection only.
        ignoreServerArchiveTimeRestoration = false;
    }

    /**
     * A confirmed single tap toggles the overlay; onDown returns true so the detector keeps
     * tracking the gesture.
     */
    private class ArchiveControlGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            toggleOverlay();

            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Every event goes to the gesture detector. On the video with one finger and a channel set, it
     * returns false while playing or zoomed in; otherwise it reports a click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent me) {
        gestureDetector.onTouchEvent(me);

        if (v == archiveVideoView) {
            if (me.getPointerCount() == 1 && archive_channel != null) {
                if (archiveController.getMediaState() == MediaState.PLAY) {
                    return false;
                }

                if (!archiveVideoView.getVideoLayout().isZoomedOut())
                    return false;

                return v.performClick();
            }
        }
        return false;
    }

    /**
     * Drag-to-dismiss starts only with the video zoomed out and outside export mode.
     */
    @Override
    public boolean shouldStartDismiss() {
        return archiveVideoView.isZoomedOut() && !inExportMode;
    }

    @Override
    public void onDismissStarted() {
        controlsY = controls.getY();
    }

    /**
     * The buttons fade four times faster than the drag: progress 0.1 gives alpha 0.6, and 0.25 or
     * more gives 0. The controls slide down by their height times the progress, and the shading
     * and buttons follow the dragged video.
     */
    @Override
    public void onDismissProgress(float progress) {
        float newAlpha = Utils.coerceIn(1f - progress * 4, 0f, 1f);
        playbackButtons.setAlpha(newAlpha);

        controls.setY(controlsY + controls.getHeight() * progress);
        videoShading.setY(archiveVideoView.getDraggableView().getY());
        playbackButtons.setY(archiveVideoView.getDraggableView().getY() + (archiveVideoView.getDraggableView().getHeight() / 2f - playbackButtons.getHeight() / 2f));
    }

    @Override
    public void onDismissCanceled() {

    }

    @Override
    public void onDismissCompleted() {
        performNavigateBack();
    }

    /**
     * Export mode has its own title; otherwise the title shows whether the hardware archive is
     * used.
     */
    @Override
    public String getScreenTitle() {
        if (inExportMode) {
            return getString(R.string.archive_export_title);
        }

        if (isHardware) {
            return getString(R.string.archive_hw);
        } else {
            return getString(R.string.archive);
        }
    }

    @Override
    @Nullable
    public View getDraggableView() {
        return archiveVideoView.getDraggableView();
    }

    @Nullable
    @Override
    public List<View> getStaticViewGroup() {
        return archiveVideoView.getStaticViewGroup();
    }

    /**
     * Moves this screen's overlays first, then lets the video view react to the same progress.
     */
    @Override
    public void onDismissProgressChanged(float progress) {
        onDismissProgress(progress);
        archiveVideoView.onDismissProgressChanged(progress);
    }

    /**
     * Holds a seek requested while disconnected and attaches or removes the controller listeners
     * as tokens are requested and received.
     */
    private class ArchiveStreamListener implements ArchiveListener.StreamListener {

        /**
         * Time to seek to on the next connection, set while disconnected or after a stream change.
         */
        private LocalDateTime pendingSeekTime = null;

        /**
         * For hardware streams with no pending time, seeks to three minutes before the current
         * time of day, clamped at 0; at 10:00:00 that is second 35820. Then plays or seeks to the
         * pending time depending on the last motion, clears it and returns true; returns false
         * when nothing was pending.
         */
        public boolean startPlayOrSeekRequest() {
            if (pendingSeekTime == null && isHardware) {
                final int hardwareStreamSeekTime = Math.max(0, LocalTime.now().toSecondOfDay() - 180);
                pendingSeekTime = getTimeAtPosition(hardwareStreamSeekTime);
            }

            if (pendingSeekTime != null) {
                if (lastMotion == MotionDirection.PLAY) {
                    archiveVideoView.setVideoPlaybackMode(PlaybackMode.STREAM);
                    resumePlaybackFrom(pendingSeekTime);
                } else {
                    RxArchiveController.seekTo(archiveController, pendingSeekTime)
                            .subscribe(new CommandObserver());
                }
                pendingSeekTime = null;
                return true;
            }

            return false;
        }

        public void saveCurrentPosition() {
            pendingSeekTime = archiveController.getCurrentTime();
        }

        /**
         * While a new token is fetched, all controller listeners are removed so stale updates do
         * not reach the views.
         */
        @Override
        public void onTokenRequested() {
            archiveController.setLargeVoidListener(null);
            archiveController.removeTimeListener(timeListener);
            archiveController.removeTimelineListener(timelineListener);
            archiveController.setStateListener(null);
        }

        @Override
        public void onExpiredToken() {

        }

        @Override
        public void onTokenRenew(final String jwtToken) {

        }

        /**
         * The hardware flag is flipped here and the title updated to match.
         */
        @Override
        public void onChangeHardwareArchive() {
            isHardware = !isHardware;
            updateScreenTitle();
        }

        @Override
        public void onRequestingStream() {
            archiveVideoView.stop();
        }

        @Override
        public void onStartStream() {

        }

        @Override
        public void onChangeStreamQuality() {

        }

        @Override
        public void onFirstFrameSkipNoNeeded() {

        }

        @Override
        public void onStartContinuePlayingStream() {

        }

        @Override
        public void onStreamTimeout() {

        }

        @Override
        public void onStopStream() {
            archiveController.stopEventsUpdate();
        }

        @Override
        public void onTokenChanged(String old_token, String jwtToken) {

        }

        /**
         * Listeners are reattached only while the fragment is resumed, so a background token does
         * not update the views.
         */
        @Override
        public void onCompleteStartedRequest() {
            if (!isResumed())
                return;

            archiveController.setLargeVoidListener(largeVoidListener);
            archiveController.addTimeListener(timeListener);
            archiveController.addTimelineListener(timelineListener);
            archiveController.setStateListener(stateListener);
        }

        private final TimelineView.OnChangePositionListener timeline_position_listener = new TimelineView.OnChangePositionListener() {

            // In export mode a requested position is moved inside the selection, and ignored if
            // the selection has no records. When disconnected the position becomes the pending
            // seek. The timeline moves at once and a discrete seek is sent.
            @Override
            public void onChangePositionRequest(long position) {
                if (!isResumed())
                    return;

                if (inExportMode) {
                    if (timeline.getRecords().hasRecordsInTimeRange(getExportStartPosition(), getExportEndPosition())) {
                        position = getValidPositionForExport(position);
                    } else {
                        return;
                    }
                }

                if (isConnected) {
                    archiveVideoView.clearCache();
                } else {
                    pendingSeekTime = getTimeAtPosition(position);
                }

                timeline.setProgress(position, true);
                pauseAudioPlay();

                lastMotion = MotionDirection.SEEK;
                archiveVideoView.setVideoPlaybackMode(PlaybackMode.DISCRETE);

                RxArchiveController.seekTo(archiveController, getTimeAtPosition(position)).subscribe(new CommandObserver());
                archiveVideoView.resume();
            }
        };
    }

    /**
     * When playback reaches a large gap, play restarts at the time given, ending at the export end
     * in export mode.
     */
    private final ArchiveListener.LargeVoidListener largeVoidListener = new ArchiveListener.LargeVoidListener() {

        @Override
        public void onLargeVoidStart(final LocalDateTime newTime) {
            final LocalDateTime endTime = inExportMode ? getTimeAtPosition(getExportEndPosition()) : null;
            RxArchiveController.play(archiveController, newTime, endTime).subscribe(new CommandObserver());
        }
    };

    /**
     * Marks the seek bar's vertical span in the window as a zone where the navigation drawer does
     * not respond, then removes itself.
     */
    private class RangeSeekBarLayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            final Point rangeSeekbarLocation = ViewUtils.getLocationInWindow(v);
            int rangeSeekbarTop = rangeSeekbarLocation.y;
            int rangeSeekbarBottom = rangeSeekbarLocation.y + rangeSeekBar.getHeight();
            navigationBarDelegate.setUndetectableDrawerZone(rangeSeekbarTop, rangeSeekbarBottom);
            v.removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Shows the date as "dd-MM-yyyy" and the time as "HH : mm : ss" (14:05:09 appears as "14 : 05
     * : 09") and moves the timeline cursor. It scrolls only when the timeline's position was
     * inside begin_seconds..end_seconds and the new time falls outside them.
     */
    private class ArchiveTimeListener implements ArchiveListener.TimeListener {

        private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        private final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH : mm : ss");

        @Override
        public void onTimeUpdated(@NonNull LocalDateTime time) {
            archiveDate.setText(dateFormatter.format(time));
            archiveTime.setText(timeFormatter.format(time));

            final int timeInSeconds = ArchiveUtils.getPositionFromTime(time);
            final long scrollPosition = timeline.getCurrentPosition();
            timeline.setProgress(timeInSeconds, false);
            if (scrollPosition >= timeline.begin_seconds && scrollPosition <= timeline.end_seconds) {
                if (timeInSeconds < timeline.begin_seconds || timeInSeconds > timeline.end_seconds) {
                    timeline.scrollEnsureVisible();
                }
            }
        }
    }

    private class ArchiveTimelineListener implements ArchiveListener.TimelineListener {

        @Override
        public void onRecordsUpdated(@NonNull Records records) {
            timeline.setRecords(records);
        }
    }

    /**
     * Keeps the play button's check mark in step with the controller; a stop in export mode also
     * shows the controls.
     */
    private class ArchiveStateListener implements ArchiveListener.StateListener {

        @Override
        public void onPlay() {
            playPauseButton.setChecked(true);
        }

        @Override
        public void onStop() {
            if (inExportMode) {
                showControlsImmediately();
                archiveVideoView.hideOverlay(-1);
            }
            playPauseButton.setChecked(false);
        }

        @Override
        public void onSeek() {

        }
    }

    /**
     * Handles the export button: enters export mode when available, cancels this channel's running
     * export if there is one, else shows a dialog.
     */
    private class ButtonEventObserver extends DisposableObserver<VideoViewContract.VideoButtons.Event> {

        @Override
        public void onNext(VideoViewContract.VideoButtons.Event event) {
            if (event instanceof VideoViewContract.VideoButtons.Event.Export) {
                final ArchiveExportManager archiveExportManager =
                        TrassirApp.getInstance().getAppComponent().getArchiveExportManager();
                if (archiveExportManager.isExportAvailable()) {
                    enterExportMode();
                } else if (archiveExportManager.hasActiveExport(channelId)) {
                    archiveExportManager.cancelExport(channelId);
                } else {
                    new AlertDialog.Builder(requireContext())
                            .setMessage(getString(R.string.archive_export_dialog_inprogress_message))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            Timber.w("Button events failed: %s", e.getMessage());
        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Fire-and-forget observer for controller commands; failures are only logged.
     */
    private static class CommandObserver extends DisposableCompletableObserver {

        @Override
        public void onError(Throwable e) {
            Timber.w(e, "Failed to execute command");
        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * Both a picked time and a cancel drop the dialog reference and re-lay out the screen.
     */
    private class ArchiveTimeSelectionListener implements ArchiveCalendar.OnSelectArchiveTimeListener {

        @Override
        public void onSelectArchive(@NonNull LocalDateTime time) {
            archive_dialog = null;
            updateLayout();
        }

        @Override
        public void onCancel() {
            archive_dialog = null;
            updateLayout();
        }
    }

    /**
     * Enables export, play and frame stepping only when the selection holds at least one record.
     */
    private void updateButtonsOnRangeChanged() {
        final boolean hasRecords = timeline.getRecords().hasRecordsInTimeRange(getExportStartPosition(), getExportEndPosition());
        updateExportButton(hasRecords);
        updatePlaybackControlEnabled(hasRecords);
    }

    /**
     * Only the panel for the current orientation is updated, since the other is hidden.
     */
    private void updateExportButton(boolean isEnabled) {
        if (isLandscapeOrientation()) {
            startExportButtonLandscape.setEnabled(isEnabled);
        } else {
            startExportButton.setEnabled(isEnabled);
        }
    }

    private void updatePlaybackControlEnabled(boolean isEnabled) {
        playPauseButton.setEnabled(isEnabled);
        buttonPrevFrame.setEnabled(isEnabled);
        buttonNextFrame.setEnabled(isEnabled);
    }

    /**
     * Moves a position onto a record inside the selection. Before the start it takes the next
     * record from the start. Past the end it goes 10 seconds before the last record, or to the
     * first record when that record is within 10 seconds of the start. Inside the range it keeps a
     * recorded second or takes the nearest one, pulled back into range. If the result still has no
     * record, it uses the last record before the end or the first after the start.
     */
    private long getValidPositionForExport(long position) {
        final Records records = timeline.getRecords();
        final long startPosition = getExportStartPosition();
        final long endPosition = getExportEndPosition();

        long exportPosition;
        if (position < startPosition) {
            exportPosition = records.getNextRecordPositionFromTime(startPosition);
        } else if (position > endPosition) {
            final long previousRecordPosition = records.getPreviousRecordPositionFromTime(endPosition);
            // With a start at 1000 and a last record at 1500, 500 is over 10, so the position is
            // 1490.
            if (previousRecordPosition - startPosition > END_REPLAY_SECONDS_DEFAULT) {
                exportPosition = previousRecordPosition - END_REPLAY_SECONDS_DEFAULT;
            } else {
                exportPosition = records.getNextRecordPositionFromTime(startPosition);
            }
        } else if (records.hasRecordAtTime(position)) {
            exportPosition = position;
        } else {
            exportPosition = records.getNearestAvailablePosition(position);
            if (exportPosition > endPosition) {
                exportPosition = records.getPreviousRecordPositionFromTime(endPosition);
            } else if (exportPosition < startPosition) {
                exportPosition = records.getNextRecordPositionFromTime(startPosition);
            }
        }

        if (!records.hasRecordAtTime(exportPosition)) {
            if (position >= endPosition) {
                exportPosition = records.getPreviousRecordPositionFromTime(endPosition);
            } else {
                exportPosition = records.getNextRecordPositionFromTime(startPosition);
            }
        }

        return exportPosition;
    }

    /**
     * Posted to the parent so the hit rectangle is read after layout. With an offset of 350, a
     * button at (100,20)-(148,68) gets (-250,-330)-(498,418). A parent holds one TouchDelegate, so
     * each call replaces the last.
     */
    private void increaseViewTouchZone(int offset, View... views) {
        for (View view : views) {
            final View parent = (View) view.getParent();

            parent.post(() -> {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= offset;
                rect.left -= offset;
                rect.bottom += offset;
                rect.right += offset;

                parent.setTouchDelegate(new TouchDelegate(rect, view));
            });
        }
    }

    /**
     * Per-section playback snapshot kept in the screen history; speed is an index into speedValues
     * and time is an archive LocalDateTime.
     */
    public static class State {
        public ChannelId channelId;
        public boolean isHardware = false;
        public boolean isHQ = false;
        private int speed = 3;
        private LocalDateTime currentTime = ArchiveUtils.getInitialTime();

        public State(@NonNull ChannelId channelId) {
            this.channelId = channelId;
        }

        /**
         * Takes seconds as text and stores them as a time through microseconds, so "60" becomes
         * 60,000,000 microseconds. Unparseable text is logged and the old time is kept.
         */
        public void setDate(String local_timestamp) {
            try {
                long timestamp = TimeUnit.SECONDS.toMicros(Long.parseLong(local_timestamp));
                currentTime = ArchiveUtils.convertTimestampToTime(timestamp);
            } catch (NumberFormatException e) {
                Timber.i("Failed to set archive state time %s", local_timestamp);
            }
        }
    }

    /**
     * Kinds of movement last asked for; MOTION_UNKNOWN is set on each start and differs from every
     * direction, so the first step always clears the cache.
     */
    private enum MotionDirection {
        IDLE,
        PLAY,
        SEEK,
        FORWARD,
        BACKWARD,
        MOTION_UNKNOWN
    }
}
