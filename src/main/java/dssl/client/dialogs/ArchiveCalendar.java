/*
 * Builds a dialog that wraps a CalendarView in a LinearLayout, preset to the day the archive
 * controller is showing and capped at today. The picked day is held in selected. On OK it is
 * combined with the controller's current time of day, the video view's cache is cleared, and the
 * controller seeks there, with the view resuming once the seek completes. The listener is told
 * about the choice at once. The Cancel button, or cancelling the dialog, calls the listener's
 * onCancel.
 */
package dssl.client.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.CalendarView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import dssl.client.R;
import dssl.client.archive.ArchiveController;
import dssl.client.archive.RxArchiveController;
import dssl.client.screens.archive.Records;
import dssl.client.video.v2.videoview.VideoView2;
import timber.log.Timber;

/**
 * Picks a day of the archive. The chosen day, at the time of day the archive shows, is sought on
 * the controller; the listener then hears the choice, or the cancel.
 */
public class ArchiveCalendar {

    public interface OnSelectArchiveTimeListener {
        void onSelectArchive(@NonNull LocalDateTime time);

        void onCancel();
    }

    private final AlertDialog dialog;
    private final LinearLayout content;
    private final CalendarView calendar;
    /**
     * Starts as the controller's date, so pressing OK without touching the calendar keeps the
     * current day.
     */
    private LocalDate selected;

    private ArchiveCalendar(Context context, Records records, VideoView2 videoView, ArchiveController controller,
                            OnSelectArchiveTimeListener listener) {
        content = new LinearLayout(context);
        calendar = new CalendarView(context);
        selected = controller.getCurrentTime().toLocalDate();
        // Later days cannot be picked; today still can.
        calendar.setMaxDate(System.currentTimeMillis());
        calendar.setDate(selected.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // CalendarView months are zero-based: picking 5 March passes month 2, which becomes month
        // 3 here.
        calendar.setOnDateChangeListener((view, year, month, day) -> selected = LocalDate.of(year, month + 1, day));
        content.addView(calendar);
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    // The time of day is read again at click time, so playback that moved on since
                    // the dialog opened keeps its new clock time on the new day.
                    LocalDateTime time = selected.atTime(controller.getCurrentTime().toLocalTime());
                    // The cache is dropped before the seek is subscribed, so the resume after the
                    // seek starts from an empty cache.
                    videoView.clearCache();
                    RxArchiveController.seekTo(controller, time).subscribe(
                            () -> videoView.resume(),
                            e -> Timber.w(e, "Calendar seek failed"));
                    // Called right away, not after the seek finishes; a failed seek is only logged
                    // and the listener is not told.
                    listener.onSelectArchive(time);
                })
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
    }

    @NonNull
    public static ArchiveCalendar newInstance(Context context, Records records, VideoView2 videoView,
                                              ArchiveController controller, OnSelectArchiveTimeListener listener) {
        return new ArchiveCalendar(context, records, videoView, controller, listener);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void setContentLayoutOrientationFrom(Configuration configuration) {
        content.setOrientation(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }
}
