/*
 * Shows the result of confirming a new cloud account from the link the activity was opened with.
 * ConfirmationViewModel does the work, and the activity only renders its state. While confirming,
 * it shows a spinner. Afterwards it either starts MainActivity with the confirmed login, or shows
 * a failure text with a close button.
 */
package dssl.client.screens.cloud.confirmation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.DaggerAppCompatActivity;
import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;

/**
 * Opened by the confirmation link of a new cloud account. Once the cloud has confirmed it, the app
 * gets started with that account (MainActivity's cloud get-started); a refused link is reported.
 */
public class ConfirmationActivity extends DaggerAppCompatActivity {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        ProgressBar progress = findViewById(R.id.confirmation_progress);
        TextView status = findViewById(R.id.confirmation_status);
        Button close = findViewById(R.id.confirmation_close);
        close.setOnClickListener(v -> finish());

        // DaggerAppCompatActivity has already injected viewModelFactory in super.onCreate, so it
        // can be used here.
        ConfirmationViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(ConfirmationViewModel.class);
        viewModel.getState().observe(this, state -> {
            boolean confirming = state instanceof ConfirmationViewModel.State.Confirming;
            progress.setVisibility(confirming ? View.VISIBLE : View.GONE);
            close.setVisibility(confirming ? View.GONE : View.VISIBLE);
            if (confirming) {
                status.setText(R.string.cloud_confirmation_in_progress);
            } else if (state instanceof ConfirmationViewModel.State.Confirmed) {
                status.setText(R.string.cloud_confirmation_done);
                // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task:
                // activities above it are cleared and this intent is delivered to it, instead of
                // stacking a new instance.
                startActivity(new Intent(this, MainActivity.class)
                        .setAction(MainActivity.ACTION_CLOUD_GET_STARTED)
                        .putExtra(MainActivity.EXTRA_CLOUD_ACCOUNT,
                                ((ConfirmationViewModel.State.Confirmed) state).getLogin())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                // The activity finishes, so going back from MainActivity does not return to the
                // used link.
                finish();
            } else {
                // This branch covers a link without a host or code, a refusal by the cloud, and a
                // failed request alike.
                status.setText(R.string.cloud_confirmation_failed);
            }
        });
    }
}
