/*
 * Shows a saved template as a grid of video cells and lets the user switch templates, remove them
 * and expand one cell to fullscreen. The template id is taken from saved instance state, then the
 * shared screen history, then default shared preferences. switchToShowTemplate inflates the layout
 * named by the template's pattern, fills each cell by id and collects the real videos in
 * videoViews. The lifecycle calls pair up: onStart and onStop play and stop the videos, and
 * onResume and onPause start and stop their updates; each acts only on the expanded video while
 * one is set. Single taps select a cell, double taps expand it with a ChangeBounds transition, and
 * a drag-dismiss container collapses it again.
 */
package dssl.client.screens;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.common.interfaces.DragDismissDelegate;
import dssl.client.common.listeners.SimpleTransitionListener;
import dssl.client.extensions.ConfigurationUtils;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Settings;
import dssl.client.restful.Template;
import dssl.client.screens.archive.ScreenArchive;
import dssl.client.util.CloudConnectionManager;
import dssl.client.video.TemplateItemsPanel;
import dssl.client.video.VideoSidebarListener;
import dssl.client.video.v2.videoview.VideoView2;
import dssl.client.video.v2.videoview.VideoViewContract;
import dssl.client.widgets.DragDismissContainer;
import dssl.client.widgets.PanelSlidingDrawer;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function4;

import timber.log.Timber;

/**
 * A {@link Screen} for templates management and view
 */

public class ScreenReview
extends Screen
implements VideoSidebarListener, DragDismissDelegate {

    /**
     * Holds the local id of the last shown template in default shared preferences.
     * switchToShowTemplate writes it, or -1 when there is none, and onCreateView reads it only
     * when the screen history holds -1.
     */
    public static final String PREFERENCE_KEY_CURRENT_TEMPLATE_ID = "preference_key_current_template_id";

    /**
     * Bundle keys that mirror the two screen-history fields, so the template and the expanded cell
     * survive recreation of the fragment.
     */
    private static final String KEY_TEMPLATE_ID = "template_id";
    private static final String KEY_FULLSCREEN_INDEX = "fullscreen_index";

    /**
     * Lists templates and reports selection and removal back to this screen through
     * VideoSidebarListener.
     */
    @BindView(R.id.TemplatesPanelFrame)
    TemplateItemsPanel panel;
    /**
     * Holds the single inflated template layout; clearVideoReview empties it before each rebuild.
     */
    @BindView(R.id.template_holder)
    FrameLayout review_layout;
    /**
     * This screen is its delegate and decides when a drag may start. Its dismiss child is set only
     * while a video is expanded.
     */
    @BindView(R.id.dismiss_root)
    DragDismissContainer dismissRoot;


    /**
     * Object, used for settings storage
     */
    private Settings settings;
    /**
     * Receives the server guids of the template's channels after each build; see populateCcm.
     */
    private CloudConnectionManager ccm;
    /**
     * Every cell of a multi-cell template feeds this one detector with shifted copies of its
     * events, so taps on different cells are measured in one coordinate frame.
     */
    private GestureDetector doubleTapDetector;


    /**
     * Current displayed template
     */
    private Template currentTemplate = null;
    /**
     * At most one cell is highlighted at a time; setSelected clears the previous one.
     */
    private VideoView2 currentSelectedView = null;
    /**
     * Fullscreen mode
     */
    private LinearLayout fullscreenLayout = null;
    /**
     * A non-null value here is the only test for fullscreen mode, used by isFullscreenVideo.
     */
    private VideoView2 fullscreenVideoView = null;
    /**
     * Position of the expanded video in videoViews, or -1; saveState copies it to the screen
     * history.
     */
    private int fullscreenIndex = -1;
    /**
     * The cell's original constraint params, put back by exitFullscreen.
     */
    private ConstraintLayout.LayoutParams fullscreenRestoreParams;

    /**
     * Array of visible videos
     */
    private ArrayList<VideoView2> videoViews;

    public ScreenReview() {
        // Section 1 is also the key used to look up a pending archive state in onViewCreated.
        screenSection = 1;
        setSectionId(R.layout.screen_review);

        videoViews = new ArrayList<>();
        ccm = TrassirApp.Companion.getInstance()
                .getAppComponent()
                .getCloudConnectionManager();

        settings = TrassirApp.getInstance().appComponent.getSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds the views, wires the panel and the dismiss container, and resolves which template
        // to show; nothing is rendered until onViewCreated.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);

        panel.setVideoSidebarListener(this);
        // force selecting right buttons orientation for phones
        if (MainActivity.isPhoneDevice())
            panel.setOrientation(PanelSlidingDrawer.SIDE_BOTTOM);
        doubleTapDetector = new GestureDetector(rootView.getContext(), new DoubleTapListener());
        dismissRoot.setDragDismissDelegate(this);
        dismissRoot.setCompleteAnimation(dismissalAnimation);

        // On recreation the bundle values overwrite the screen history, so later code reads a
        // single source.
        if (savedInstanceState != null) {
            MainActivity.screen_history.reviewTemplateId = savedInstanceState.getInt(KEY_TEMPLATE_ID);
            MainActivity.screen_history.reviewFullscreenIndex =
                    savedInstanceState.getInt(KEY_FULLSCREEN_INDEX);
        }

        int template_id = MainActivity.screen_history.reviewTemplateId;
        // After a start, the template shown last (kept by switchToShowTemplate).
        if (template_id == -1)
            template_id = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(PREFERENCE_KEY_CURRENT_TEMPLATE_ID, -1);
        // currentTemplate may stay null, and the rest of the class then shows only the template
        // panel.
        currentTemplate = settings.getTemplate(template_id);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After the build, the stored fullscreen cell is re-expanded without animation if its
        // index still fits.
        switchToShowTemplate();

        int fullScreenIndex = MainActivity.screen_history.reviewFullscreenIndex;
        // The index counts only real video cells. If index 3 was stored but the template now
        // builds 2 videos, it becomes -1 and the grid stays.
        if (fullScreenIndex >= videoViews.size()) fullScreenIndex = -1;
        if (currentTemplate != null && fullScreenIndex >= 0) {
            showFullscreen(videoViews.get(fullScreenIndex), false);
        }

        // A pending archive state for this section reopens the archive for its channel.
        ScreenArchive.State s = MainActivity.screen_history.archiveStates.get(screenSection);
        if (s != null) {
           // Posted: this runs inside the transaction that shows this screen.
           view.post(() -> navRoot.navigateTo(new NavigationUtils.Destination.Archive(s.channelId, s.isHQ, s.isHardware)));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reapplies the selection and the hide-buttons setting. "always" hides the buttons at
        // once, "never" keeps them, and any other value starts the hide timer.
        panel.refreshTemplateItems();

        if (currentTemplate != null) {
            panel.setSelectedItem(currentTemplate.getLocalId());
            panel.close();
            if (settings.app.hide_buttons_timeout.equals("always"))
                for (VideoView2 vv : videoViews)
                    vv.hideButtons(false);
            else if (!settings.app.hide_buttons_timeout.equals("never"))
                startHideButtonsTimer();

            setKeepScreenOnIfEnabled(true);
        }

        // While a video is expanded, only that video is played, so the other cells stay stopped as
        // beforeShowFullscreen left them.
        startTemplate();
    }

    @Override
    public void onResume() {
        super.onResume();

        panel.refreshTemplateItems();

        // Pairs with onPause; updates run only between resume and pause.
        startTemplateUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTemplateUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart; stops playback of the same set of videos that onStart played.
        stopTemplate();
    }

    @Override
    public void onDestroyView() {
        // Clears delegate and child before the view goes away, so the container no longer points
        // at this screen or its video.
        dismissRoot.setDragDismissDelegate(null);
        dismissRoot.setDragDismissChild(null);
        super.onDestroyView();
    }

    @Override
    protected boolean isRootScreen() {
        // Reports a nested level while a video is expanded, matching the Up button set by
        // showFullscreen.
        return !isFullscreenVideo();
    }

    /**
     * Saves current template id for restoring it later
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the screen-history values, which reflect the live template and expanded cell only
        // as of the last saveState call.
        outState.putInt(KEY_TEMPLATE_ID, MainActivity.screen_history.reviewTemplateId);
        outState.putInt(KEY_FULLSCREEN_INDEX, MainActivity.screen_history.reviewFullscreenIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On non-tablets the template panel is hidden in landscape. The getView check skips this
        // when there is no view.
        if (!MainActivity.isTablet() && getView() != null) {
            panel.setVisibility(ConfigurationUtils.isLandscape(newConfig) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void switchToShowTemplate() {

        Timber.d("switchToShowTemplate");

        // Rebuilds the whole grid for currentTemplate; used at view creation, on selection and
        // when the shown template is removed.
        setKeepScreenOnIfEnabled(currentTemplate != null);

        clearVideoReview();

        updateScreenTitle();
        currentSelectedView = null;

        fullscreenLayout = null;
        fullscreenVideoView = null;
        fullscreenIndex = -1;

        // The fullscreen fields are reset first, so these calls see a non-fullscreen state.
        // Orientation support then depends only on whether the template is single.
        updateOrientationChangesState();
        updateFullscreenState();

        // Storing -1 when there is no template makes the next start show the panel alone.
        int localId = currentTemplate != null ? currentTemplate.getLocalId() : -1;
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putInt(PREFERENCE_KEY_CURRENT_TEMPLATE_ID, localId)
                .apply();

        if (currentTemplate == null) {

            // show only templates panel and nothing more
            panel.setVisibility(View.VISIBLE);
            review_layout.setVisibility(View.INVISIBLE);

        } else {

            // Otherwise build/show channel viewers layout
            int layout_id = MainActivity.context.getResources()
                    .getIdentifier(currentTemplate.getPattern(), "layout",
                            MainActivity.context.getPackageName());

            // The pattern string names a layout resource looked up at runtime, and each channel
            // key names a cell view id inside it.
            ConstraintLayout newView = (ConstraintLayout)
                    LayoutInflater.from(getContext()).inflate(layout_id, review_layout, false);
            review_layout.addView(newView);
            review_layout.setVisibility(View.VISIBLE);

            panel.setVisibility(View.VISIBLE);
            panel.close();

            // Read once so every new video gets the same treatment and the timer decision below
            // matches it.
            boolean hideButtonsAlways = settings.app.hide_buttons_timeout.equals("always");
            Iterator<Map.Entry<String, ChannelId>> iter = currentTemplate.getChannels().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ChannelId> entry = iter.next();

                int container_id = MainActivity.context.getResources()
                        .getIdentifier(entry.getKey(), "id", MainActivity.context.getPackageName());

                LinearLayout cell_layout = review_layout.findViewById(container_id);

                ChannelId channel = entry.getValue();
                // Empty cells get a plain background view and are kept out of videoViews. A
                // template with three cells, one of them empty, therefore yields two videos, and
                // fullscreenIndex refers to that shorter list.
                if (channel == null || channel.channel.length() == 0) {
                    View view = new View(getActivity());
                    view.setBackgroundResource(R.drawable.video_background);
                    cell_layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    // A one-cell template gets single-video mode and no tap routing; see
                    // getVideoView.
                    VideoView2 vv = getVideoView(channel, isSingleTemplate());
                    if (hideButtonsAlways)
                        vv.hideButtons(false);
                    videoViews.add(vv);
                    cell_layout.addView(vv);
                }
            }

            // A failure here is only logged, so the built grid and the hide timer still take
            // effect.
            try {
                populateCcm();
            } catch (Exception ex)
            {
                Timber.e(ex);
            }

            if (!hideButtonsAlways && !settings.app.hide_buttons_timeout.equals("never"))
                startHideButtonsTimer();
        }
    }

    /**
     * Stores current template id and fullscreen index in the screen history
     */
    @Override
    public void saveState() {
        // Stores -1 when no template is shown, which onCreateView later treats as "read the
        // preference".
        MainActivity.screen_history.reviewTemplateId = currentTemplate != null ? currentTemplate.getLocalId() : -1;
        MainActivity.screen_history.reviewFullscreenIndex = fullscreenIndex;
    }

    @Override
    protected void hideButtons() {
        super.hideButtons();

        // Returns early when the view is absent, leaving the videos untouched.
        if (getView() == null)
            return;

        for (VideoView2 vv : videoViews) {
            vv.hideButtons();
        }
    }

    @Override
    protected void showButtons() {
        super.showButtons();

        for (VideoView2 vv : videoViews) {
            vv.showButtons();
        }
    }

    /**
     * Stops, removes all {@link VideoView2} instances and clears resources
     */
    private void clearVideoReview() {
        // Restores the Home button if the grid is torn down while a video is expanded.
        if (isFullscreenVideo())
            setNavigationButtonAsHome();

        for (VideoView2 vv : videoViews)
            vv.stop();

        // Emptying the list before views are removed keeps later loops from touching detached
        // videos.
        videoViews.clear();
        if (review_layout != null)
            review_layout.removeAllViews();
    }

    @Override
    public void reassign() {
        super.reassign();
        if (isFullscreenVideo()) {
            while (!fullscreenVideoView.backPressed());
            exitFullscreen();
        }
    }

    @Override
    public boolean performInnerBackPressed() {
        // Returning true means the back press was handled. While expanded, back is always
        // consumed, but the video collapses only once its own backPressed reports nothing left. In
        // a single template, back is consumed when the video handled it itself, that is when
        // backPressed returns false.
        if (isFullscreenVideo()) {
            if (fullscreenVideoView.backPressed())
                exitFullscreen();
            return true;
        } else if (isSingleTemplate() && !videoViews.isEmpty()) {
            return !videoViews.get(0).backPressed();
        }
        return super.performInnerBackPressed();
    }

    @Override
    public String getScreenTitle() {
        return currentTemplate != null
                ? currentTemplate.getName()
                : MainActivity.context.getString(R.string.title_section_review);
    }

    // region Видео в полноэкранном режиме

    @Override
    public boolean isFullscreen() {
        // exitFullscreen reads this to skip the animation when a single video is shown in
        // landscape.
        return isLandscapeOrientation() && isSingleVideo();
    }

    @Override
    protected boolean isSupportOrientationChanges() {
        return isSingleVideo();
    }

    private boolean isFullscreenVideo() {
        return fullscreenVideoView != null;
    }

    private boolean isSingleTemplate() {
        // The pattern name "template_one" marks a one-cell template.
        return currentTemplate != null
                && "template_one".equals(currentTemplate.getPattern());
    }

    private boolean isSingleVideo() {
        return isFullscreenVideo() || isSingleTemplate();
    }

    /**
     * Remembers the cell and its params and brings it to the front. With animation,
     * beginDelayedTransition is called before the params change, so ChangeBounds animates from the
     * old bounds to match-parent, and the listener runs the before and after hooks at start and
     * end. Without animation, both hooks run at once.
     */
    private void showFullscreen(VideoView2 videoView, boolean withAnimation) {
        allowOrientationChanges();

        fullscreenLayout = (LinearLayout) videoView.getParent();
        fullscreenRestoreParams =
                (ConstraintLayout.LayoutParams) fullscreenLayout.getLayoutParams();
        fullscreenLayout.bringToFront();
        setNavigationButtonAsUp();

        if (withAnimation) {
            Transition animation = new ChangeBounds();
            animation.addListener(new ShowFullscreenTransitionListener(videoView));
            TransitionManager.beginDelayedTransition((ViewGroup)fullscreenLayout.getParent(), animation);
        } else {
                beforeShowFullscreen(videoView);
                afterShowFullscreen(videoView);
        }
        fullscreenLayout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenVideoView = videoView;
        fullscreenIndex = videoViews.indexOf(videoView);
    }

    private void exitFullscreen() {
        VideoView2 videoView2 = fullscreenVideoView;
        // Computed before forbidLandscapeOrientation changes anything. In landscape with a single
        // video the collapse is immediate.
        boolean withAnimation = !isFullscreen();

        forbidLandscapeOrientation();
        setNavigationButtonAsHome();

        if (withAnimation) {
            Transition animation = new ChangeBounds();
            animation.addListener(new ExitFullscreenTransitionListener(videoView2));
            TransitionManager.beginDelayedTransition(
                    (ViewGroup)fullscreenLayout.getParent(), animation);
        } else {
                beforeExitFullscreen(videoView2);
                afterExitFullscreen(videoView2);
        }

        // The listener holds its own reference to the video, so clearing the fields right after
        // starting the transition is allowed.
        fullscreenLayout.setLayoutParams(fullscreenRestoreParams);
        fullscreenLayout = null;
        fullscreenVideoView = null;
        fullscreenIndex = -1;
    }

    /**
     * Stops the other cells and hides their HUD, so only the expanded video plays.
     */
    private void beforeShowFullscreen(VideoView2 videoView) {
        for (VideoView2 aVideoView : videoViews) {
            if (aVideoView != videoView) {
                aVideoView.stop();
                aVideoView.hideHud();
            }
        }
    }

    private void afterShowFullscreen(VideoView2 videoView) {
        // The drag-dismiss child is set only when the expansion has finished.
        dismissRoot.setDragDismissChild(videoView);
        videoView.setSingleVideoMode(true);
    }

    private void beforeExitFullscreen(VideoView2 videoView) {
        // Undoes afterShowFullscreen in reverse order before the collapse starts.
        videoView.setSingleVideoMode(false);
        dismissRoot.setDragDismissChild(null);
    }

    private void afterExitFullscreen(VideoView2 videoView) {
        // Restarts and reshows the other cells, re-marks the remembered selected cell when it is
        // not this video, and shows this video's HUD if its first static view is faded, for
        // example at alpha 0.
        for (VideoView2 aVideoView : videoViews) {
            if (aVideoView != videoView) {
                aVideoView.play();
                aVideoView.showHud();
            }
        }

        List<View> staticViewGroup = videoView.getStaticViewGroup();
        boolean isHudHidden = staticViewGroup.get(0).getAlpha() != 1;

        if (currentSelectedView != null && videoView != currentSelectedView) {
            currentSelectedView.setSelected(true);
        }
        if (isHudHidden) {
            videoView.showHud();
        }
    }

    /**
     * Обрабатывает анимацию для полноэкранного режима
     */
    private class ShowFullscreenTransitionListener extends SimpleTransitionListener {

        private VideoView2 videoView;

        /**
         * Defers the before and after hooks to the start and end of the expand transition.
         */
        ShowFullscreenTransitionListener(VideoView2 videoView) {
            this.videoView = videoView;
        }

        @Override
        public void onTransitionStart(Transition transition) {
            beforeShowFullscreen(videoView);
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            afterShowFullscreen(videoView);
        }
    }

    private class ExitFullscreenTransitionListener extends SimpleTransitionListener {

        private VideoView2 videoView;

        /**
         * Defers the before and after hooks to the start and end of the collapse transition.
         */
        ExitFullscreenTransitionListener(VideoView2 videoView) {
            this.videoView = videoView;
        }

        @Override
        public void onTransitionStart(Transition transition) {
            beforeExitFullscreen(videoView);
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            afterExitFullscreen(videoView);
        }
    }
    //endregion Видео в полноэкранном режиме

    // region VideoSidebarListener

    /**
     * Switches to the selected template and starts its videos
     */
    @Override
    public void onTemplateSelected(Template template) {
        // Rebuilds, then plays and starts updates directly, doing the work of onStart and onResume
        // without waiting for the lifecycle.
        currentTemplate = template;

        switchToShowTemplate();
        startTemplate();
        startTemplateUpdates();
    }

    /**
     * Removes selected template and switches to the empty viewer {@link Screen}
     */
    @Override
    public void onTemplateRemoved(int template_id) {
        // The template is deleted from settings first, so the panel refresh at the end no longer
        // lists it.
        settings.removeTemplate(template_id);
        // Only removing the shown template clears the view; the panel drops the removed row.
        if (currentTemplate != null && currentTemplate.getLocalId() == template_id) {
            currentTemplate = null;
            switchToShowTemplate();
        }
        panel.refreshTemplateItems();
    }

    /**
     * Does nothing for this fragment
     */
    @Override
    public void onTemplateEditing(int template_id) {}

    private void startTemplate()
    {
        // While a video is expanded, only that video is started; the hidden cells stay stopped.
        if (isFullscreenVideo()) {
            fullscreenVideoView.play();
        } else {
            for (VideoView2 videoView2 : videoViews)
                videoView2.play();
        }
    }

    private void startTemplateUpdates()
    {
        // Same split as startTemplate: the expanded video alone, otherwise every cell.
        if (isFullscreenVideo()) {
            fullscreenVideoView.startUpdates();
        } else {
            for (VideoView2 aVideoView : videoViews)
                aVideoView.startUpdates();
        }
    }

    private void stopTemplateUpdates()
    {
        // Mirrors startTemplateUpdates on the same set of videos.
        if (isFullscreenVideo()) {
            fullscreenVideoView.stopUpdates();
        } else {
            for (VideoView2 aVideoView : videoViews)
                aVideoView.stopUpdates();
        }
    }

    private void stopTemplate()
    {
        // Mirrors startTemplate on the same set of videos.
        if (isFullscreenVideo()) {
            fullscreenVideoView.stop();
        } else {
            for (VideoView2 aVideoView : videoViews)
                aVideoView.stop();
        }
    }
    // endregion VideoSidebarListener

    /**
     * Builder for video viewer
     * @param channel_id object that contains channel ID and server url
     * @return {@link VideoView2} instance
     */
    private VideoView2 getVideoView(ChannelId channel_id, boolean singleTemplate)
    {
        // Creates a match-parent video for one cell and sets its mode, channel, container and
        // tariff action.
        VideoView2 videoView = new VideoView2(getContext(), null);
        videoView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        videoView.setSingleVideoMode(singleTemplate);

        // Multi-cell views start with their buttons hidden and send their touches to the shared
        // double-tap detector.
        if (!singleTemplate) {

            videoView.hideButtons(false);

            videoView.setExtraTouchListener((v, event) -> {

                // While a video is expanded, touches outside a tracked gesture are passed on
                // untouched, so the expanded video handles its own gestures.
                if (isFullscreenVideo() && touchView == null)
                    return false;

                int ea = event.getAction();
                // touchView records the cell where the gesture began and is cleared on up or
                // cancel.
                if (ea == MotionEvent.ACTION_DOWN) {
                    touchView = (VideoView2) v;
                } else if (ea == MotionEvent.ACTION_UP || ea == MotionEvent.ACTION_CANCEL) {
                    touchView = null;
                }

                // Shifts a copy of the event by the cell's offset in the grid. A touch at x=10 in
                // a cell whose left edge is 540 reaches the detector as x=550, so all cells share
                // one frame.
                Rect childRect = new Rect();

                // child relative to grand-parent childRect
                View cell = (View) v.getParent();
                cell.getDrawingRect(childRect);
                ViewGroup gp = (ViewGroup) cell.getParent();
                gp.offsetDescendantRectToMyCoords(cell, childRect);

                MotionEvent mirrorEvent = MotionEvent.obtain(event);
                mirrorEvent.offsetLocation(childRect.left, childRect.top);

                boolean consumed = doubleTapDetector.onTouchEvent(mirrorEvent);

                // If the detector ignores the down event, the gesture is not tracked.
                if (!consumed && ea == MotionEvent.ACTION_DOWN) {
                    touchView = null;
                }

                return consumed;
            });
        }


        videoView.setChannel(channel_id);
        // Uses this screen's root view as the container.
        videoView.setContainer((ViewGroup)getView());
        videoView.setOnChangeTariffClickListener(() -> {
            // Opens the tariff change for this cell's own channel.
            coordinatorRoot.showTariffChange(channel_id);
        });

        return videoView;
    }

    private void setSelected(VideoView2 view, boolean selected)
    {
        // Keeps a single selection. With A selected, tapping B clears A and selects B. Tapping B
        // again clears it and sets currentSelectedView to null.
        if (currentSelectedView != null && currentSelectedView != view)
            currentSelectedView.setSelected(false);


        view.setSelected(selected);
        currentSelectedView = selected ? view : null;
    }

    private void populateCcm()
    {
        // The set removes duplicate servers: four channels on two servers give two guids. Invalid
        // channels and cloud-camera channels are skipped.
        Set<String> guids = new HashSet<>();
        for(Map.Entry<String, ChannelId> ch : currentTemplate.getChannels().entrySet()) {
            ChannelId channel = ch.getValue();
            if(channel != null && channel.isValid() && !channel.fromCloudCamera) {
                guids.add(channel.server);
            }
        }
        ccm.forcePutByGuids(guids);
    }

    /**
     * Shared by the cells' touch listener and DoubleTapListener.
     */
    private VideoView2 touchView;

    // на двойной тап включаем полноэкранный режим.
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A snapshot taken on down. touchView is cleared on up, before the delayed single-tap
         * confirmation arrives.
         */
        private VideoView2 savedTouchView;

        @Override public boolean onDown(MotionEvent e)
        {
            savedTouchView = touchView;
            return false;
        }

        @Override public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Toggles the selection of the cell where the tap began.
            setSelected(savedTouchView, !savedTouchView.isSelected());
            savedTouchView = null;
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            final int ea = event.getAction();
            // A second down on a different cell counts as a single tap there and becomes the new
            // snapshot. A second down on the same cell expands it, and up clears the snapshot.
            if (ea == MotionEvent.ACTION_DOWN)
                if (savedTouchView != touchView) {
                    savedTouchView = touchView;
                    return onSingleTapConfirmed(event);
                } else {
                    showFullscreen(savedTouchView, true);
                }
            else if (ea == MotionEvent.ACTION_UP)
                savedTouchView = null;

            return true;
        }
    }

    // region DragDismissDelegate
    @Override
    public boolean shouldStartDismiss() {
        // A drag may start only when a video is expanded, zoomed out and in live mode.
        return isFullscreenVideo()
                && fullscreenVideoView.isZoomedOut()
                && fullscreenVideoView.getUiMode() == VideoViewContract.VideoMode.LIVE;
    }

    @Override
    public void onDismissStarted() {}

    @Override
    public void onDismissProgress(float dismissProgress) {
        // The drag progress is passed on to setNavigationProgress.
        setNavigationProgress(dismissProgress);
    }

    @Override
    public void onDismissCompleted() {
        // A completed drag collapses the video using the normal exit path.
        exitFullscreen();
    }

    @Override
    public void onDismissCanceled() {
        // A canceled drag restores the Up button.
        setNavigationButtonAsUp();
    }

    /**
     * Hides the HUD and animates the view's y to the centered position: a layout 1080 high with a
     * view 600 high gives 240. The observable completes at once, without waiting for the animator.
     */
    private Function4<View, ViewGroup, Float, Integer, Observable<Float>> dismissalAnimation = (view, parent, dismissProgress, height) -> Observable.create(emitter -> {
        fullscreenVideoView.hideHud();
        ObjectAnimator.ofFloat(view, "y", (fullscreenLayout.getHeight() - view.getHeight()) / 2)
                .start();
        emitter.onComplete();
    });
    // endregion DragDismissDelegate
}
