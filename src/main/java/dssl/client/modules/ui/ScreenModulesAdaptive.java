/*
 * Fills the adaptive setup screen with the modules list as its headers part and a plain Fragment
 * as its content part, under the same modules title its parts use.
 */
package dssl.client.modules.ui;

import androidx.fragment.app.Fragment;

import dssl.client.R;
import dssl.client.screens.AdaptiveSetupScreen;

/** The modules: their list, and on tablets the opened page beside it. */
public class ScreenModulesAdaptive extends AdaptiveSetupScreen {
    public static ScreenModulesAdaptive newInstance() {
        return new ScreenModulesAdaptive();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.menu_modules);
    }

    @Override
    protected Fragment createHeadersFragment() {
        return ScreenModules.newInstance();
    }

    @Override
    protected Fragment createContentFragment() {
        // A bare Fragment draws no view of its own, so the content area starts blank.
        return new Fragment();
    }
}
