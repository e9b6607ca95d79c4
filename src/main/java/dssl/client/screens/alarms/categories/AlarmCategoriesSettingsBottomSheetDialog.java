/*
 * Shows the same settings view as AlarmCategoriesSettingsDialog, but in a bottom sheet. The view
 * and its bindings come from that class's shared createView.
 */
package dssl.client.screens.alarms.categories;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import javax.inject.Inject;

import dssl.client.TrassirApp;
import dssl.client.di.modules.DaggerViewModelFactory;

/** The alarm categories' notification settings as a bottom sheet (phones). */
public class AlarmCategoriesSettingsBottomSheetDialog extends BottomSheetDialogFragment {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    public static AlarmCategoriesSettingsBottomSheetDialog newInstance() {
        return new AlarmCategoriesSettingsBottomSheetDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The factory must be injected before onCreateView passes it to createView, and onAttach
        // always runs first.
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing this as the owner scopes the settings view model to this sheet and ties the
        // list's updates to its lifecycle.
        return AlarmCategoriesSettingsDialog.createView(this, viewModelFactory, inflater, container);
    }
}
