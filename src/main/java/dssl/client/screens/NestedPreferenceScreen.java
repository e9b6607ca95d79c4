package dssl.client.screens;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import dssl.client.navigation.NestedNavigation;

/**
 * A settings page shown inside a host with nested navigation (the settings host): its navigation
 * is the nearest parent that offers one.
 */
public abstract class NestedPreferenceScreen extends BasePreferenceScreen {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof NestedNavigation) {
                navigation = (NestedNavigation) parent;
                break;
            }
        }
    }
}
