package dssl.client.screens;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumSet;

import dssl.client.MainActivity;
import dssl.client.cloud.AlertsDelegate;
import dssl.client.TrassirApp;
import dssl.client.navigation.CoordinatorRoot;
import dssl.client.navigation.NestedNavigation;
import dssl.client.navigation.RootNavigation;
import dssl.client.navigationbar.NavigationBarDelegate;
import dssl.client.restful.Settings;

/**
 * The base of every screen of the window: its layout (sectionId), title, flags, and what it asks of
 * the window (toolbar, navigation button, bottom bar, fullscreen, orientation, keep-screen-on).
 */
public class Screen extends Fragment implements IScreen {

    public enum ScreenFlag {
        ROOT_SCREEN,
        CHILD_SCREEN,
        PARENT_DRIVEN,
        FORCED_TOP_LEVEL_ALERTS,
        NO_BOTTOM_BAR,
        NO_APP_BAR_NAVIGATION,
        TRANSPARENT_NAVIGATION_BAR;

        public static EnumSet<ScreenFlag> getInitialSet(boolean isRoot) {
            return EnumSet.of(isRoot ? ROOT_SCREEN : CHILD_SCREEN);
        }
    }

    /** How a screen is brought in (none is set by the present destinations). */
    public static class NavigationParams {
    }

    /** The bottom tab the screen was opened in: 0 wall, 1 review, 2 alarms, 3 settings. */
    protected int screenSection = 0;
    protected ViewGroup dsslScreenLayout;
    protected RootNavigation navRoot;
    protected CoordinatorRoot coordinatorRoot;
    protected NavigationBarDelegate navigationBarDelegate;
    protected FirebaseAnalytics analytics;

    private int sectionId = 0;
    private String screenTitle = "";
    private final EnumSet<ScreenFlag> flags = EnumSet.noneOf(ScreenFlag.class);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideButtonsRunnable = this::hideButtons;
    private boolean hideButtonsTimerOn = false;

    public Screen() {
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setScreenSection(int screenSection) {
        this.screenSection = screenSection;
    }

    @Override
    public String getScreenTitle() {
        return screenTitle;
    }

    /** Shows the given title; a host screen (AdaptiveSetupScreen) calls it from updateScreenTitle. */
    public void setScreenTitle(String title) {
        screenTitle = title == null ? "" : title;
        if (navigationBarDelegate != null && !getScreenFlags().contains(ScreenFlag.PARENT_DRIVEN)) {
            navigationBarDelegate.setTitle(screenTitle);
        }
    }

    /** Shows the title in the toolbar, unless a host screen drives it. */
    public void updateScreenTitle() {
        if (navigationBarDelegate != null && !getScreenFlags().contains(ScreenFlag.PARENT_DRIVEN)) {
            navigationBarDelegate.setTitle(getScreenTitle());
        }
    }

    public EnumSet<ScreenFlag> getScreenFlags() {
        EnumSet<ScreenFlag> screenFlags = EnumSet.copyOf(flags);
        if (!screenFlags.contains(ScreenFlag.PARENT_DRIVEN)) {
            screenFlags.remove(isRootScreen() ? ScreenFlag.CHILD_SCREEN : ScreenFlag.ROOT_SCREEN);
            screenFlags.addAll(ScreenFlag.getInitialSet(isRootScreen()));
        }
        return screenFlags;
    }

    public void addFlag(ScreenFlag flag) {
        flags.add(flag);
    }

    public void removeFlag(ScreenFlag flag) {
        flags.remove(flag);
    }

    /** A tab's first screen; the navigation marks it with ROOT_SCREEN. */
    protected boolean isRootScreen() {
        return flags.contains(ScreenFlag.ROOT_SCREEN);
    }

    /** The host screen's navigation, for a screen shown inside one. */
    public NestedNavigation getNavigation() {
        Fragment parent = getParentFragment();
        while (parent != null && !(parent instanceof NestedNavigation)) {
            parent = parent.getParentFragment();
        }
        return (NestedNavigation) parent;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            navRoot = activity.getNavigationRoot();
            coordinatorRoot = activity.getCoordinatorRoot();
            navigationBarDelegate = activity;
        }
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (sectionId == 0) return null;
        dsslScreenLayout = (ViewGroup) inflater.inflate(sectionId, container, false);
        return dsslScreenLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // a screen restored with a recreated activity was attached before the activity made its coordinator
        if (coordinatorRoot == null && getActivity() instanceof MainActivity)
            coordinatorRoot = ((MainActivity) getActivity()).getCoordinatorRoot();
        if (getScreenFlags().contains(ScreenFlag.PARENT_DRIVEN)) return;
        if (getActivity() instanceof AlertsDelegate) {
            ((AlertsDelegate) getActivity()).setCloudMaintenanceAlertsForced(
                    getScreenFlags().contains(ScreenFlag.FORCED_TOP_LEVEL_ALERTS));
        }
        updateScreenTitle();
        updateNavigationState();
        updateFullscreenState();
        updateOrientationChangesState();
    }

    @Override
    public void onPause() {
        stopHideButtonsTimer();
        super.onPause();
    }

    /** Applies the flags to the window: toolbar style, navigation button and bottom bar. */
    public void updateNavigationState() {
        if (navigationBarDelegate == null) return;
        EnumSet<ScreenFlag> screenFlags = getScreenFlags();
        navigationBarDelegate.setNavigationBarStyle(
                screenFlags.contains(ScreenFlag.TRANSPARENT_NAVIGATION_BAR) ? 1 : 0);
        if (screenFlags.contains(ScreenFlag.NO_APP_BAR_NAVIGATION)) {
            navigationBarDelegate.hideActionBarNavigationButton();
        } else if (isRootScreen()) {
            navigationBarDelegate.setNavigationButtonAsHome();
        } else {
            navigationBarDelegate.setNavigationButtonAsUp();
        }
        Activity activity = getActivity();
        if (activity instanceof MainActivity && ((MainActivity) activity).getBottomBarDelegate() != null) {
            ((MainActivity) activity).getBottomBarDelegate().updateBottomNavigationVisibility();
        }
    }

    public boolean isFullscreen() {
        return false;
    }

    public void updateFullscreenState() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setFullscreenMode(isFullscreen());
        }
    }

    protected boolean isSupportOrientationChanges() {
        return false;
    }

    public void updateOrientationChangesState() {
        if (isSupportOrientationChanges()) {
            allowOrientationChanges();
        } else {
            forbidLandscapeOrientation();
        }
    }

    public void allowOrientationChanges() {
        Activity activity = getActivity();
        if (activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Phones stay in portrait; tablets turn freely. */
    public void forbidLandscapeOrientation() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.setRequestedOrientation(MainActivity.isPhoneDevice()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public boolean isLandscapeOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Keeps the screen on while asked, when the keep-screen-on setting is on. */
    public void setKeepScreenOnIfEnabled(boolean keepOn) {
        Activity activity = getActivity();
        if (activity == null) return;
        Settings settings = TrassirApp.getInstance().appComponent.getSettings();
        if (keepOn && settings.app != null && settings.app.keep_screen_on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Hides the buttons after the hide-buttons timeout (seconds; 0 or none keeps them). */
    public void startHideButtonsTimer() {
        stopHideButtonsTimer();
        Settings settings = TrassirApp.getInstance().appComponent.getSettings();
        long seconds = 0;
        try {
            if (settings.app != null && settings.app.hide_buttons_timeout != null) {
                seconds = Long.parseLong(settings.app.hide_buttons_timeout.trim());
            }
        } catch (NumberFormatException ignored) {
        }
        hideButtonsTimerOn = seconds > 0;
        if (hideButtonsTimerOn) handler.postDelayed(hideButtonsRunnable, seconds * 1000);
    }

    public void stopHideButtonsTimer() {
        hideButtonsTimerOn = false;
        handler.removeCallbacks(hideButtonsRunnable);
    }

    /** A touch anywhere in the window shows the buttons again (also once hidden) and restarts their timer. */
    public void onUserInteraction() {
        if (hideButtonsTimerOn) {
            showButtons();
            startHideButtonsTimer();
        }
    }

    protected void hideButtons() {
    }

    protected void showButtons() {
    }

    public void setNavigationButtonAsUp() {
        if (navigationBarDelegate != null) navigationBarDelegate.setNavigationButtonAsUp();
    }

    public void setNavigationButtonAsHome() {
        if (navigationBarDelegate != null) navigationBarDelegate.setNavigationButtonAsHome();
    }

    public void setNavigationProgress(float progress) {
        if (navigationBarDelegate != null) navigationBarDelegate.setNavigationProgress(progress);
    }

    public void hideSoftKeyboard() {
        Activity activity = getActivity();
        View view = getView();
        if (activity == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Keeps what must survive the screen going away (MainActivity.screen_history). */
    public void saveState() {
    }

    public void resetState() {
    }

    /** The screen's tab was selected again while it was the tab's root. */
    public void reassign() {
    }

    /** Lets the screen handle back itself; true when it did. */
    public boolean performInnerBackPressed() {
        return false;
    }

    /** Steps back: in the host screen when shown inside one, else in the window. */
    public void performNavigateBack() {
        NestedNavigation navigation = getNavigation();
        if (navigation != null) {
            navigation.navigateBack();
        } else if (navRoot != null) {
            navRoot.onBackPressed();
        }
    }
}
