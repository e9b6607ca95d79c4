/*
 * The channel id travels in the fragment arguments set by newInstance, and the view is a single
 * VideoView2 built in code. The lifecycle callbacks drive it in pairs: it plays between start and
 * stop and runs updates between resume and pause. Inside ScreenVideoPager's FragmentStateAdapter,
 * pages other than the current one are held at most started, so only the shown page runs updates.
 */
package dssl.client.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.inject.Inject;

import dssl.client.TrassirApp;
import dssl.client.data.CameraRepository;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;
import dssl.client.video.v2.videoview.VideoView2;

/**
 * One channel's live video, a page of {@link ScreenVideoPager}.
 */
public class ScreenVideo2 extends Screen {

    private static final String ARG_CHANNEL_ID = "channel_id";

    @Inject
    Cloud cloud;
    @Inject
    Settings settings;
    @Inject
    CameraRepository cameraRepository;

    private VideoView2 videoView;

    @NonNull
    public static ScreenVideo2 newInstance(@NonNull ChannelId channelId) {
        ScreenVideo2 screen = new ScreenVideo2();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANNEL_ID, channelId);
        screen.setArguments(args);
        return screen;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs before Screen.onAttach, so the injected fields are set before the base
        // setup.
        TrassirApp.getInstance().getAppComponent().inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        videoView = new VideoView2(inflater.getContext(), null);
        videoView.setSingleVideoMode(true);
        // requireArguments throws if the screen was built without newInstance.
        videoView.setChannel((ChannelId) requireArguments().getParcelable(ARG_CHANNEL_ID));
        // coordinatorRoot is read when the button is clicked, not now. It therefore uses the value
        // that Screen.onResume fills in after the activity is recreated.
        videoView.setOnChangeTariffClickListener(() -> coordinatorRoot.showTariffChange(videoView.getChannelId()));
        dsslScreenLayout = videoView;
        return videoView;
    }

    @Override
    public void onStart() {
        super.onStart();
        videoView.play();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.startUpdates();
    }

    @Override
    public void onPause() {
        videoView.stopUpdates();
        super.onPause();
    }

    @Override
    public void onStop() {
        videoView.stop();
        super.onStop();
    }

    @Override
    public boolean performInnerBackPressed() {
        return !videoView.backPressed() || super.performInnerBackPressed();
    }
}
