package dssl.client.screens;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import dssl.client.navigation.NestedNavigation;

/**
 * A screen that is shown inside a host with nested navigation (the settings host), which then
 * drives the window's title and navigation state; opened by the window's navigation it acts as a
 * plain screen.
 */
public class NestedScreen extends Screen {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof NestedNavigation) {
                addFlag(ScreenFlag.PARENT_DRIVEN);
                break;
            }
        }
    }
}
