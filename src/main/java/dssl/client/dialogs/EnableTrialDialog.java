/*
 * Shows a one-button alert with the trial message; the button only closes it.
 */
package dssl.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.Cloud;

/** Tells that the cloud account's trial can be turned on from the account's services. */
public class EnableTrialDialog extends DialogFragment {
    @Inject
    Cloud cloud;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Injected once the fragment attaches, so the cloud field is set before onCreateDialog
        // runs; this relies on the application's component already being built.
        TrassirApp.getInstance().appComponent.inject(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext is valid here because the fragment is attached when its dialog is
        // created.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.enable_trial_message)
                .setPositiveButton(R.string.news_close, null)
                .create();
    }
}
