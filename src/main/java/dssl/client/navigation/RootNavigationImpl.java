/*
 * Keeps one list of screens per tab, the last entry being that tab's top, and shows the current
 * tab's top in the main container through show. show also refreshes the bottom bar and reports the
 * first shown screen to the activity once. onRootScreenSelected builds a tab's root lazily and
 * pops a re-selected tab back to it, navigateTo pushes onto the current tab, and onBackPressed
 * pops or closes the window. The global directions combine a tab switch with a push or a dialog.
 */
package dssl.client.navigation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.dialogs.SupportDialog;
import dssl.client.news.ui.NewsDialogFragment;
import dssl.client.restful.ChannelId;
import dssl.client.screens.Screen;
import dssl.client.screens.ScreenSetup;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsBottomSheetDialog;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsDialog;
import dssl.client.screens.cloudchannel.ScreenChannelSetup;
import dssl.client.screens.preference.ScreenSetupDiscovery;

/**
 * The window's navigation: a stack of screens per bottom tab (0 wall, 1 review, 2 alarms,
 * 3 settings), the top of the current tab's stack shown in R.id.main_container. It is also the
 * directions the coordinator gives.
 */
public class RootNavigationImpl implements RootNavigation, NavigationGlobalDirections {
    private static final int TAB_COUNT = 4;
    private static final String DIALOG_TAG = "root_dialog";

    private final MainActivity activity;
    private final List<List<Screen>> stacks = new ArrayList<>();
    /**
     * -1 until a tab is first selected; currentScreen returns null while it stays so.
     */
    private int currentTab = -1;
    /**
     * Makes activity.onFragmentReady run once per instance: on the first shown screen, or at once
     * after re-creation.
     */
    private boolean isUiReadyReported = false;
    private BottomBarDelegate bottomBarDelegate;

    public RootNavigationImpl(MainActivity activity) {
        this.activity = activity;
        // a recreated activity (rotation) goes on with the last one's stacks
        Object last = activity.getLastCustomNonConfigurationInstance();
        if (last instanceof RootNavigationImpl) {
            // Only the outer list is new; the per-tab lists are the same objects the previous
            // instance held.
            stacks.addAll(((RootNavigationImpl) last).stacks);
            currentTab = ((RootNavigationImpl) last).currentTab;
            // its screens come back with it, so its window is ready to draw
            isUiReadyReported = true;
            activity.onFragmentReady();
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentAttached(@NonNull FragmentManager manager, @NonNull Fragment restored, @NonNull Context context) {
                    // the window shows the restored copy of the top, which takes its place
                    if (restored.getId() != R.id.main_container || !(restored instanceof Screen) || currentTab < 0) return;
                    // Example: tab 3's stack [Setup, Details] gets the restored Details in place
                    // of the old one, so later pops and saveState calls reach the fragment
                    // actually shown.
                    List<Screen> stack = stacks.get(currentTab);
                    if (stack.get(stack.size() - 1).getScreenFlags().contains(Screen.ScreenFlag.ROOT_SCREEN))
                        ((Screen) restored).addFlag(Screen.ScreenFlag.ROOT_SCREEN);
                    ((Screen) restored).setScreenSection(currentTab);
                    stack.set(stack.size() - 1, (Screen) restored);
                }
            }, false);
        }
        // A fresh start adds four empty stacks; after re-creation there are already four and
        // nothing is added.
        for (int i = stacks.size(); i < TAB_COUNT; i++) stacks.add(new ArrayList<>());
    }

    /**
     * Tab 0 and any index outside 1 to 3 fall back to the wall.
     */
    private static NavigationUtils.Destination rootDestination(int tab) {
        switch (tab) {
            case 1:
                return NavigationUtils.Destination.Review.INSTANCE;
            case 2:
                return NavigationUtils.Destination.AlarmCategories.INSTANCE;
            case 3:
                return NavigationUtils.Destination.Setup.INSTANCE;
            default:
                return NavigationUtils.Destination.Wall.INSTANCE;
        }
    }

    private Screen currentScreen() {
        if (currentTab < 0) return null;
        List<Screen> stack = stacks.get(currentTab);
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void show(Screen screen) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // commitNow puts the fragment in place before returning, so isEmptyScreen and the bar
        // update already see it; state loss is allowed so a change after the activity saved its
        // state doesn't throw.
        fragmentManager.beginTransaction()
                .replace(R.id.main_container, screen)
                .commitNowAllowingStateLoss();
        if (bottomBarDelegate != null) bottomBarDelegate.updateBottomNavigationVisibility();
        if (!isUiReadyReported) {
            isUiReadyReported = true;
            activity.onFragmentReady();
        }
    }

    private void selectTab(int tab) {
        if (tab == currentTab) {
            onRootScreenSelected(tab);
        } else {
            // The bottom bar calls onRootScreenSelected back with the tab.
            activity.setSelectedAtBottomNavigation(tab);
            // Checked again because the bottom bar's callback may already have switched the tab; a
            // second call would then count as a re-selection and pop the tab to its root.
            if (currentTab != tab) onRootScreenSelected(tab);
        }
    }

    @Override
    public void onRootScreenSelected(int index) {
        // index must be 0 to 3; stacks.get throws for any other.
        List<Screen> stack = stacks.get(index);
        Screen current = currentScreen();
        // The leaving screen's saveState runs before the switch; other tabs' stacks are left as
        // they are, so switching back shows the same top.
        if (current != null) current.saveState();
        // Re-selecting the current tab drops everything above its root, e.g. [Setup, A, B] becomes
        // [Setup].
        if (index == currentTab) {
            while (stack.size() > 1) stack.remove(stack.size() - 1);
        }
        boolean isReselected = index == currentTab && !stack.isEmpty();
        currentTab = index;
        // Roots are built on a tab's first selection and marked with ROOT_SCREEN.
        if (stack.isEmpty()) {
            Screen root = NavigationUtils.Companion.getScreenWrapperFromDestination(rootDestination(index))
                    .getScreen();
            root.addFlag(Screen.ScreenFlag.ROOT_SCREEN);
            root.setScreenSection(index);
            stack.add(root);
        }
        show(stack.get(stack.size() - 1));
        if (isReselected) stack.get(0).reassign();
    }

    @Override
    public void navigateTo(NavigationUtils.Destination destination) {
        // Navigating before any tab is chosen opens the wall first, so the new screen lands above
        // its root.
        if (currentTab < 0) onRootScreenSelected(0);
        Screen screen = NavigationUtils.Companion.getScreenWrapperFromDestination(destination).getScreen();
        Screen current = currentScreen();
        if (current != null) current.saveState();
        screen.setScreenSection(currentTab);
        stacks.get(currentTab).add(screen);
        show(screen);
    }

    @Override
    public void onBackPressed() {
        Screen current = currentScreen();
        // A screen that handles back itself consumes it, and the stacks stay as they are.
        if (current != null && current.performInnerBackPressed()) return;
        if (current instanceof ScreenSetup && MainActivity.isTablet()
                && !((ScreenSetup) current).navigateBackTo(ScreenSetupDiscovery.class)) {
            // A tablet's settings keep no back entry for what they show beside the headers (a
            // server's details): back shows their first screen again before the window closes.
            ((ScreenSetup) current).navigateToRoot(new ScreenSetupDiscovery());
            return;
        }
        List<Screen> stack = currentTab < 0 ? null : stacks.get(currentTab);
        // With more than one screen the top is popped and the one below shown; at a tab's root the
        // activity finishes.
        if (stack != null && stack.size() > 1) {
            // left for good: its history goes, so the screen below doesn't reopen it
            current.resetState();
            stack.remove(stack.size() - 1);
            show(stack.get(stack.size() - 1));
        } else {
            activity.finish();
        }
    }

    @Override
    public void onUserInteraction() {
        Screen current = currentScreen();
        if (current != null) current.onUserInteraction();
    }

    @Override
    public void setBottomBarDelegate(BottomBarDelegate delegate) {
        bottomBarDelegate = delegate;
    }

    @Override
    public boolean isEmptyScreen() {
        // Reads the fragment manager rather than the stacks, so it stays true until the first show
        // commits.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container) == null;
    }

    @Override
    public boolean isBottomNavigationRequired() {
        Screen current = currentScreen();
        // With no screen yet the bar shows; a screen hides it with NO_BOTTOM_BAR.
        return current == null || !current.getScreenFlags().contains(Screen.ScreenFlag.NO_BOTTOM_BAR);
    }

    @Override
    public void showLoginOnWall() {
        // If tab 0 is already current it is popped to its root first, so the login lands directly
        // on the wall.
        selectTab(0);
        navigateTo(NavigationUtils.Destination.CloudLogin.INSTANCE);
    }

    @Override
    public void showWallScreen() {
        selectTab(0);
    }

    @Override
    public void showSetupScreen() {
        selectTab(3);
    }

    @Override
    public void showFromSettings(ScreenSetup.SettingsSubScreen subScreen) {
        selectTab(3);
        // selectTab has run onRootScreenSelected for tab 3, so its stack holds at least the root
        // here.
        Screen root = stacks.get(3).get(0);
        if (root instanceof ScreenSetup) ((ScreenSetup) root).showSubScreen(subScreen);
    }

    @Override
    public void showTariffChange(ChannelId channelId) {
        // Pushed on whichever tab is current; no tab switch happens.
        navigateTo(new NavigationUtils.Destination.ChannelSetup(channelId,
                ScreenChannelSetup.ChannelSettingsScreens.TARIFF_CHANGE));
    }

    @Override
    public void showNewsDialog(Long latestNewsId) {
        // Nothing is shown without a news id.
        if (latestNewsId == null) return;
        showDialog(NewsDialogFragment.newInstance(latestNewsId));
    }

    @Override
    public void showSupportDialog() {
        showDialog(SupportDialog.newInstance());
    }

    /** The categories' settings: a bottom sheet on phones, a dialog on tablets. */
    @Override
    public void showAlarmCategoriesSettings() {
        showDialog(MainActivity.isTablet()
                ? AlarmCategoriesSettingsDialog.newInstance()
                : AlarmCategoriesSettingsBottomSheetDialog.newInstance());
    }

    @Override
    public void showAlarmSettings() {
        selectTab(2);
        // The tab switch comes first so the dialog opens over the alarms tab.
        showAlarmCategoriesSettings();
    }

    private void showDialog(DialogFragment dialog) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment shown = fragmentManager.findFragmentByTag(DIALOG_TAG);
        // Keeps at most one root dialog: one already shown under the same tag is dismissed before
        // the new one opens.
        if (shown instanceof DialogFragment) ((DialogFragment) shown).dismissAllowingStateLoss();
        dialog.show(fragmentManager, DIALOG_TAG);
    }
}
