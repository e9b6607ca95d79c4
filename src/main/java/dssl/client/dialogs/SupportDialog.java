/*
 * Offers to write to support. The positive button opens a mail app addressed to the support
 * address, with a subject that includes the app's version name; the negative button just closes
 * the dialog.
 */
package dssl.client.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dssl.client.R;

/** The support chat entry of the drawer: writing to support by e-mail, with the app's version. */
public class SupportDialog extends DialogFragment {
    public static SupportDialog newInstance() {
        return new SupportDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.menu_chat)
                .setMessage(R.string.support_message)
                .setPositiveButton(R.string.support_write, (dialog, which) -> writeToSupport())
                .setNegativeButton(R.string.news_close, null)
                .create();
    }

    private void writeToSupport() {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the subject string
        // is formatted with VERSION_NAME as its argument.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject,
                        dssl.client.BuildConfig.VERSION_NAME));
        try {
            // With no mail app installed, the intent finds no activity and the exception is
            // swallowed, so nothing happens after the tap.
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
