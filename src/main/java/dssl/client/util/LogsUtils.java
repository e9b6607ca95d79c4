/*
 * Collects the most recent lines of the device log by running logcat and hands them as plain text
 * to a share chooser, with the app's name as the subject. Reading and sharing both happen in one
 * call on the calling thread. A failed read still opens the chooser with whatever was collected,
 * which may be empty.
 */
package dssl.client.util;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import dssl.client.R;
import timber.log.Timber;

public final class LogsUtils {
    /**
     * Passed to logcat's -t option, so at most this many recent lines are dumped; it is a string
     * because it becomes a process argument.
     */
    private static final String LOG_LINES = "1000";

    private LogsUtils() {
    }

    /** Offers the app's recent log to another app (mail, messenger) as text. */
    public static void shareLogs(Context context) {
        StringBuilder log = new StringBuilder();
        try {
            // -d makes logcat dump the buffer and exit instead of following it, so the read loop
            // below reaches its end; stderr is merged into the same text.
            Process process = new ProcessBuilder("logcat", "-d", "-t", LOG_LINES).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    log.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            // The share still goes ahead with the lines read so far.
            Timber.e(e, "log not read");
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, log.toString());
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as
        // the application context.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
