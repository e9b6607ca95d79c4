/*
 * Runs AirlinkManager with the chosen network's ssid, password and auth mode while a progress bar
 * fills, then goes back to ScreenCameraDiscovery when the bar is full. onAttach reads the
 * arguments from the password dialog and creates and initialises the manager. onResume starts the
 * manager and a Timer that moves the bar one step per tick on the main thread, and onPause stops
 * both.
 */
package dssl.client.screens.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.camera.setup.AirlinkManager;
import dssl.client.screens.NestedScreen;
import dssl.client.widgets.MaskedProgress;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenAirlinkProgress extends NestedScreen {

    private final int PROGRESS_REFRESH_RATE = 30;
    private final int PROGRESS_DELTA = 1;

    /**
     * 1000 / 30 is 33 ms in integer division, so the bar takes about 30 one-unit steps per second
     * after a first delay of 1 s.
     */
    private int progressRefreshTime = 1000 / PROGRESS_REFRESH_RATE;
    private byte auth;
    private String ssid;
    private String password;
    private AirlinkManager manager = null;
    private Timer timer;

    public ScreenAirlinkProgress() {
        setSectionId(R.layout.airlink_progress);
    }

    @Override
    public String getScreenTitle() {
        ActionBar actionBar = ((MainActivity) MainActivity.context).getSupportActionBar();
        return actionBar != null ? actionBar.getTitle().toString() : super.getScreenTitle();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        initFromBundle();
    }

    private void initFromBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            auth = bundle.getByte("auth");
            ssid = bundle.getString("ssid");
            password = bundle.getString("password");
            // Created and initialised on attach, before onResume makes any start call.
            manager = new AirlinkManager();
            manager.initAirlink();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        manager.startAirlink(ssid, password, auth);
        MaskedProgress wifiProgress = (MaskedProgress) getView().findViewById(R.id.wifi_progress);
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.runOnMainThread(() -> {
                    // When the bar is full, the manager is stopped, the timer is cancelled and
                    // navigation goes back to ScreenCameraDiscovery. With a max of 100, that
                    // happens about 100 × 33 ms ≈ 3.3 s after the first 1 s delay.
                    if (wifiProgress.getProgress() == wifiProgress.getMax()) {
                        manager.stopAirlink();
                        timer.cancel();
                        timer.purge();
                        getNavigation().navigateBackTo(ScreenCameraDiscovery.class);
                    }
                    wifiProgress.setProgress(wifiProgress.getProgress() + PROGRESS_DELTA);
                });
            }
        };
        timer.schedule(timerTask, 1000, progressRefreshTime);
    }

    @Override
    public void onPause() {
        // Leaving the screen partway through ends both the manager run and the ticks; each later
        // onResume starts a new Timer.
        manager.stopAirlink();
        timer.cancel();
        super.onPause();
    }

}
