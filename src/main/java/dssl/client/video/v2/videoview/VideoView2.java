/*
 * Shows one channel, live or archive, as a panel with its name and stream state, a title bar,
 * buttons and pinch zoom. Callers configure it with setters, bind a channel, then call play;
 * connect goes ahead only while playing and once the channel's server from Settings is enabled and
 * online. Archive mode also fetches a token on an io thread and reports it on the main thread
 * through the ConnectionListener. Flags such as playing, connected, connecting and fixedTitle hold
 * the state; updateViews turns them into texts and button visibility, and startUpdates re-runs
 * refresh every second so a server coming online gets connected.
 */
package dssl.client.video.v2.videoview;

/*
 * Stand-in for the video renderer: decoding and drawing a real video stream is not rebuilt here.
 * The picture is a plain panel that shows the channel's name and the stream's state; everything
 * else of the view (binding a channel, connecting through its server, the archive token, state,
 * buttons, HUD, selection, zoom, back and the change-tariff button) runs for real.
 */

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.function.LongSupplier;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.common.interfaces.DragDismissChild;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.video.v2.player.MediaPlayer.PlaybackMode;
import dssl.client.archive.ArchiveApi;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;
import io.reactivex.subjects.PublishSubject;

/**
 * The video of one channel, live or archive, with its HUD (name and buttons), selection frame and
 * pinch zoom.
 */
public class VideoView2 extends FrameLayout implements DragDismissChild {

    /**
     * Period of the refresh loop started by startUpdates.
     */
    private static final long UPDATE_PERIOD_MS = 1000;
    /**
     * Upper bound of the pinch zoom; the lower bound is 1, the unzoomed size.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * The frame that holds the picture; it is what a drag-to-dismiss moves and what zooms.
     */
    public class VideoLayout extends FrameLayout {
        /**
         * Scale applied to the picture, kept within [1, MAX_ZOOM] by setZoom.
         */
        private float zoom = 1f;

        VideoLayout(Context context) {
            super(context);
        }

        public boolean isZoomedOut() {
            return zoom <= 1f;
        }

        /**
         * Clamps and then scales the picture about its pivot: a zoom of 3.5 times a pinch factor
         * of 1.5 gives 5.25, stored as 4; 1.2 times 0.5 gives 0.6, stored as 1.
         */
        void setZoom(float zoom) {
            this.zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
            picture.setScaleX(this.zoom);
            picture.setScaleY(this.zoom);
        }
    }

    /**
     * Bound to the main looper, so the refresh loop and delayed overlay changes run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A PublishSubject does not replay, so subscribers see only clicks made after they subscribe.
     */
    private final PublishSubject<VideoViewContract.VideoButtons.Event> buttonEvents = PublishSubject.create();

    private final VideoLayout videoLayout;
    private final TextView picture;
    private final LinearLayout hud;
    private final TextView title;
    private final LinearLayout buttons;
    private final Button exportButton;
    private final Button tariffButton;
    private final ScaleGestureDetector scaleDetector;

    /**
     * May be set without a Channel; refresh then looks the Channel up in Settings by this id.
     */
    private ChannelId channelId;
    private Channel channel;
    /**
     * Archive mode shows the export button, needs a token before connecting and changes which
     * server server() picks.
     */
    private boolean archive = false;
    private boolean hardware = false;
    private int streamQuality = 1;
    private boolean singleVideoMode = false;
    private ViewGroup container;
    /**
     * Told of token requests, tokens, stream changes and connections; may be null.
     */
    private ConnectionListener tokenListener;
    private OnTouchListener extraTouchListener;
    private Runnable onChangeTariffClickListener;
    private LongSupplier currentTimestampSupplier;

    private boolean playing = false;
    private boolean paused = false;
    private boolean muted = false;
    private boolean connected = false;
    /**
     * True while an archive token request is in flight, so a second connect does not start another
     * one.
     */
    private boolean connecting = false;
    private boolean updating = false;
    /**
     * When non-null it replaces the state text and keeps connect from running.
     */
    private String fixedTitle = null;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * Pending archive token request; stop disposes it.
     */
    private Disposable tokenRequest;

    /**
     * Re-posts itself only while updating is true; stopUpdates clears the flag and removes any
     * pending post, so the loop ends either way.
     */
    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (updating)
                handler.postDelayed(this, UPDATE_PERIOD_MS);
        }
    };

    public VideoView2(Context context) {
        this(context, null);
    }

    public VideoView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        videoLayout = new VideoLayout(context);
        picture = new TextView(context);
        picture.setGravity(Gravity.CENTER);
        picture.setTextColor(Color.WHITE);
        picture.setBackgroundColor(0xFF202428);
        // The picture fills the zoomed frame, so scaling it scales the whole image.
        videoLayout.addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(videoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        hud = new LinearLayout(context);
        hud.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0x80000000);
        title.setPadding(8, 4, 8, 4);
        hud.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added after the video frame, so the title bar is drawn on top of the picture.
        addView(hud, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        exportButton = new Button(context);
        exportButton.setText(R.string.video_button_export);
        exportButton.setOnClickListener(v -> buttonEvents.onNext(VideoViewContract.VideoButtons.Event.Export.INSTANCE));
        tariffButton = new Button(context);
        tariffButton.setText(R.string.video_button_change_tariff);
        // The click does nothing until a listener is set.
        tariffButton.setOnClickListener(v -> {
            if (onChangeTariffClickListener != null)
                onChangeTariffClickListener.run();
        });
        // Added before the export button, so export sits at the far end of the row.
        buttons.addView(tariffButton);
        buttons.addView(exportButton);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Fed only from onTouchEvent, and only in single-video or archive mode.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                videoLayout.setZoom(videoLayout.zoom * detector.getScaleFactor());
                return true;
            }
        });
        // With no channel yet, the title is empty and the picture shows the no-channel text.
        updateViews();
    }

    // region set-up

    public void setStreamQuality(int quality) {
        streamQuality = quality;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
        updateViews();
    }

    public void setHardware(boolean hardware) {
        // A change while connected drops the connection, tells the listener and reconnects, so an
        // archive stream requests a new token with the new flag; otherwise the value is only
        // stored for the next connect.
        boolean changed = this.hardware != hardware;
        this.hardware = hardware;
        if (changed && connected) {
            connected = false;
            if (tokenListener != null)
                tokenListener.onChangeStream(hardware);
            connect();
        }
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setTokenListener(ConnectionListener listener) {
        tokenListener = listener;
    }

    public void setExtraTouchListener(OnTouchListener listener) {
        extraTouchListener = listener;
    }

    public void setOnChangeTariffClickListener(Runnable listener) {
        onChangeTariffClickListener = listener;
    }

    public void setCurrentTimestampSupplier(LongSupplier supplier) {
        currentTimestampSupplier = supplier;
    }

    public void setSingleVideoMode(boolean single) {
        // Leaving single-video mode resets any zoom.
        singleVideoMode = single;
        if (!single)
            zoomOut(false);
    }

    // endregion

    // region channel and state

    @Nullable
    public ChannelId getChannelId() {
        return channelId;
    }

    public void setChannel(ChannelId channelId) {
        // Clears the old channel and fixed title; refresh then loads the Channel from Settings and
        // connects when already playing.
        this.channelId = channelId;
        this.channel = null;
        fixedTitle = null;
        connected = false;
        refresh();
    }

    public void setChannel(Channel channel) {
        // refresh may replace this object with the copy held in Settings.
        this.channel = channel;
        this.channelId = channel.id;
        fixedTitle = null;
        connected = false;
        refresh();
        if (playing)
            connect();
    }

    public void showTitle(String text) {
        // Passing null brings back the state text and lets connect run again.
        fixedTitle = text;
        updateViews();
    }

    public void showLoading() {
        showTitle(getContext().getString(R.string.video_state_loading));
    }

    @NonNull
    public VideoViewContract.VideoMode getUiMode() {
        return archive ? VideoViewContract.VideoMode.ARCHIVE : VideoViewContract.VideoMode.LIVE;
    }

    @NonNull
    public Observable<VideoViewContract.VideoButtons.Event> getButtonEvents() {
        return buttonEvents;
    }

    // endregion

    // region playback

    public void play() {
        // If the server is offline now, connect returns without change and a later refresh tries
        // again.
        playing = true;
        paused = false;
        connect();
        updateViews();
    }

    public void stop() {
        playing = false;
        // Disposing the request means its onToken never runs, and clearing connecting lets the
        // next play request again.
        if (tokenRequest != null)
            tokenRequest.dispose();
        connected = false;
        connecting = false;
        updateViews();
    }

    public void pause() {
        // Changes only the shown state; the connection is kept.
        paused = true;
        updateViews();
    }

    public void resume() {
        paused = false;
        updateViews();
    }

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }

    public void clearCache() {
    }

    public void skipFrames(int count) {
    }

    public void setVideoPlaybackMode(PlaybackMode mode) {
        playbackMode = mode;
    }

    public void startUpdates() {
        // Without this guard a second call would post the task twice and run two loops.
        if (updating)
            return;
        updating = true;
        handler.post(updateTask);
    }

    public void stopUpdates() {
        updating = false;
        handler.removeCallbacks(updateTask);
    }

    private Settings settings() {
        // Looked up from the app component on each call rather than held.
        return TrassirApp.getInstance().getAppComponent().getSettings();
    }

    /**
     * Looks the channel up again and connects when it is playing and its server is online.
     */
    private void refresh() {
        if (channelId != null) {
            // A channel missing from Settings keeps the last known Channel.
            Channel fresh = settings().getChannel(channelId);
            if (fresh != null)
                channel = fresh;
        }
        if (playing && !connected)
            connect();
        updateViews();
    }

    @Nullable
    private Server server() {
        // Null without a channel; otherwise Settings picks the server from the channel and from
        // whether archive mode is on.
        return channelId == null ? null : settings().getStrongConnection(channelId, !archive);
    }

    /**
     * A live stream is connected once the channel's server is online. An archive stream first
     * asks the server for the channel's archive token, and is connected when it has it.
     */
    private void connect() {
        // Returns without change when not playing, already connected, a request pending, no
        // channel bound, or a fixed title shown.
        if (!playing || connected || connecting || channelId == null || fixedTitle != null)
            return;
        Server server = server();
        // Nothing is retried here; the next refresh calls connect again.
        if (server == null || !server.enable || !server.isOnline())
            return;
        // A live stream needs no handshake: it is connected as soon as its server is online.
        if (!archive) {
            connected = true;
            updateViews();
            return;
        }
        connecting = true;
        if (tokenListener != null)
            tokenListener.onTokenRequested();
        // Copies taken so the background request uses the channel and hardware flag of this moment
        // even if they change before it ends.
        final ChannelId id = channelId;
        final boolean hw = hardware;
        // The network call runs on an io thread; both outcomes are delivered on the main thread,
        // where the flags are touched.
        tokenRequest = Single.fromCallable(() ->
                new ArchiveApi(TrassirApp.getInstance().getAppComponent().getOkHttpClient(), server).token(id, hw))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> onToken(token), error -> {
                    Timber.w(error, "Archive token refused");
                    // Clearing connecting lets the next refresh, while still playing, request the
                    // token again.
                    connecting = false;
                    updateViews();
                });
    }

    private void onToken(String token) {
        connecting = false;
        // A view stopped meanwhile stays disconnected and the token is dropped.
        if (!playing)
            return;
        connected = true;
        if (tokenListener != null) {
            // The listener always gets the token before onConnected.
            tokenListener.onTokenReceived(token);
            tokenListener.onConnected();
        }
        updateViews();
    }

    private String stateText() {
        // Precedence: fixed title, no channel, no connection, stopped, connecting, then paused or
        // playing.
        if (fixedTitle != null)
            return fixedTitle;
        Server server = server();
        if (channelId == null)
            return getContext().getString(R.string.no_channel);
        if (server == null || !server.isOnline())
            return getContext().getString(R.string.video_state_no_connection);
        if (!playing)
            return getContext().getString(R.string.video_state_stopped);
        if (!connected)
            return getContext().getString(R.string.video_state_connecting);
        return getContext().getString(paused ? R.string.video_state_paused : R.string.video_state_playing);
    }

    private void updateViews() {
        // Falls back to the id's channel field while no Channel is loaded, then to an empty name.
        String name = channel != null ? channel.name : channelId != null ? channelId.channel : "";
        title.setText(name);
        picture.setText(name + "\n" + stateText());
        exportButton.setVisibility(archive ? VISIBLE : GONE);
        // Shown only for a cloud-camera channel whose data is loaded and has a non-empty tariff.
        boolean tariffed = channelId != null && channelId.fromCloudCamera
                && channel != null && channel.tariff != null && channel.tariff.length() > 0;
        tariffButton.setVisibility(tariffed ? VISIBLE : GONE);
    }

    // endregion

    // region HUD, buttons, overlay, selection

    public void hideHud() {
        // Alpha only: the views keep their space and still take touches, unlike hideOverlay, which
        // changes visibility.
        hud.setAlpha(0f);
        buttons.setAlpha(0f);
    }

    public void showHud() {
        hud.setAlpha(1f);
        buttons.setAlpha(1f);
    }

    public void hideButtons() {
        hideButtons(true);
    }

    public void hideButtons(boolean animated) {
        // Cancelling first keeps an earlier fade from finishing in a way that clashes with this
        // call.
        buttons.animate().cancel();
        if (animated)
            buttons.animate().alpha(0f).withEndAction(() -> buttons.setVisibility(GONE)).start();
        else
            buttons.setVisibility(GONE);
    }

    public void showButtons() {
        // Cancelling drops a running fade-out before its end action would set GONE.
        buttons.animate().cancel();
        // Buttons follow the HUD's alpha, so showing them while the HUD is hidden keeps them
        // invisible.
        buttons.setAlpha(hud.getAlpha());
        buttons.setVisibility(VISIBLE);
    }

    public void showOverlay(long delayMs) {
        // A negative delay counts as zero; pending shows and hides are not cancelled, so whichever
        // runs last decides.
        handler.postDelayed(() -> hud.setVisibility(VISIBLE), Math.max(0, delayMs));
    }

    public void hideOverlay(long delayMs) {
        // Only a negative delay hides at once; zero still posts to the handler.
        if (delayMs < 0)
            hud.setVisibility(GONE);
        else
            handler.postDelayed(() -> hud.setVisibility(GONE), delayMs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // A stroke six pixels wide drawn as a foreground frame over the video; deselecting
            // removes it.
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(6, 0xFFFFC107);
            setForeground(frame);
        } else {
            setForeground(null);
        }
    }

    // endregion

    // region zoom, drag and back

    @NonNull
    public VideoLayout getVideoLayout() {
        return videoLayout;
    }

    public boolean isZoomedOut() {
        return videoLayout.isZoomedOut();
    }

    public void zoomOut(boolean animated) {
        // Sets the zoom back to 1, the unzoomed size.
        videoLayout.setZoom(1f);
    }

    /**
     * Undoes the view's own state first: returns false when it zoomed out, true when there was
     * nothing left to undo.
     */
    public boolean backPressed() {
        if (!isZoomedOut()) {
            zoomOut(true);
            return false;
        }
        return true;
    }

    @Override
    public View getDraggableView() {
        // A drag moves only the video frame, while the title bar returned below stays in place.
        return videoLayout;
    }

    @Override
    public List<View> getStaticViewGroup() {
        return Collections.singletonList(hud);
    }

    @Override
    public void onDismissProgressChanged(float progress) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The extra listener sees every event before the children, and its return value is
        // ignored, so it cannot consume events.
        if (extraTouchListener != null)
            extraTouchListener.onTouch(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of each gesture coming after ACTION_DOWN, even when pinch
        // zoom is off.
        if (singleVideoMode || archive)
            scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the refresh loop so the handler no longer runs it for a detached view.
        stopUpdates();
        super.onDetachedFromWindow();
    }

    // endregion
}
