/*
 * Binds ScreenArchive's view fields and click handlers to a layout through ButterKnife. The
 * constructor looks up each view under source by id, checks its type and assigns it to a field of
 * target. For each clickable view it also keeps a private reference and attaches a
 * DebouncingOnClickListener that calls a method on target. unbind undoes this: it nulls target's
 * fields, detaches every listener and drops the stored views. unbind works once per constructed
 * binding, and a second call throws.
 */
package dssl.client.screens.archive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.slider.Slider;

import dssl.client.R;
import dssl.client.video.v2.videoview.VideoView2;
import dssl.client.widgets.DragDismissContainer;
import dssl.client.widgets.timeline.RangeSeekBar;
import dssl.client.widgets.timeline.TimelineView;

public class ScreenArchive_ViewBinding implements Unbinder {
  /**
   * This field holds the screen until unbind. Setting it to null is how unbind tells that the
   * bindings were already cleared.
   */
  private ScreenArchive target;

  /**
   * This field and the other private View fields keep each clickable view so unbind can detach its
   * listener. The zoom and cancel buttons are tracked here even though target has no field for
   * them.
   */
  private View prevRecordButton;

  private View nextRecordButton;

  private View prevFrameButton;

  private View nextFrameButton;

  private View playPauseToggle;

  private View zoomInButton;

  private View zoomOutButton;

  private View dateView;

  private View timeView;

  private View calendarButton;

  private View startExportButtonView;

  private View startExportButtonLandscapeView;

  private View cancelExportButton;

  private View cancelExportButtonLandscape;

  /**
   * target is final so the anonymous listeners below can capture it. Each listener calls target
   * directly rather than through this.target, which is why unbind must detach every listener
   * itself.
   */
  public ScreenArchive_ViewBinding(final ScreenArchive target, View source) {
    this.target = target;

    // The scratch variable holds each clickable view between its lookup, its cast and the
    // attaching of its listener.
    View view;
    // A required lookup throws if the view is absent, and the message text names the field.
    target.archiveVideoView = Utils.findRequiredViewAsType(source, R.id.archive_video_frame, "field 'archiveVideoView'", VideoView2.class);
    // dismiss_root is the only optional lookup. If the layout lacks that id, dismissRoot is set to
    // null, so ScreenArchive code must allow for null there.
    target.dismissRoot = Utils.findOptionalViewAsType(source, R.id.dismiss_root, "field 'dismissRoot'", DragDismissContainer.class);
    target.controls = Utils.findRequiredViewAsType(source, R.id.controls, "field 'controls'", ViewGroup.class);
    target.bottomControls = Utils.findRequiredViewAsType(source, R.id.bottom_controls, "field 'bottomControls'", ViewGroup.class);
    target.buttonExport = Utils.findRequiredViewAsType(source, R.id.btn_export, "field 'buttonExport'", ImageButton.class);
    target.dividerExportBottom = Utils.findRequiredView(source, R.id.divider_export_bottom, "field 'dividerExportBottom'");
    target.playbackButtons = Utils.findRequiredViewAsType(source, R.id.playback_buttons, "field 'playbackButtons'", ViewGroup.class);
    // The description names both the field and the click method, so a lookup failure points at
    // both bindings.
    view = Utils.findRequiredView(source, R.id.btn_prev_record, "field 'buttonPrevRecord' and method 'stepBackwardByRecord'");
    // castView checks that the found view is an ImageButton before assigning it. A view of another
    // type fails with a message naming buttonPrevRecord.
    target.buttonPrevRecord = Utils.castView(view, R.id.btn_prev_record, "field 'buttonPrevRecord'", ImageButton.class);
    prevRecordButton = view;
    // The debouncing listener ignores a click that arrives before its queued re-enable has run on
    // the main thread. A rapid double tap therefore steps back one record, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stepBackwardByRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_record, "field 'buttonNextRecord' and method 'stepForwardByRecord'");
    target.buttonNextRecord = Utils.castView(view, R.id.btn_next_record, "field 'buttonNextRecord'", ImageButton.class);
    nextRecordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stepForwardByRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_prev_frame, "field 'buttonPrevFrame' and method 'stepBackwardByFrame'");
    target.buttonPrevFrame = Utils.castView(view, R.id.btn_prev_frame, "field 'buttonPrevFrame'", ImageButton.class);
    prevFrameButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stepBackwardByFrame();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_frame, "field 'buttonNextFrame' and method 'stepForwardByFrame'");
    target.buttonNextFrame = Utils.castView(view, R.id.btn_next_frame, "field 'buttonNextFrame'", ImageButton.class);
    nextFrameButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stepForwardByFrame();
      }
    });
    target.exportBottom = Utils.findRequiredViewAsType(source, R.id.export_bottom, "field 'exportBottom'", ViewGroup.class);
    target.exportBottomLandscape = Utils.findRequiredViewAsType(source, R.id.export_bottom_landscape, "field 'exportBottomLandscape'", ViewGroup.class);
    target.timeline = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'timeline'", TimelineView.class);
    // The play/pause control is a CompoundButton, but the handler calls target.onClick() with no
    // argument. The handler must read the checked state from playPauseButton.
    view = Utils.findRequiredView(source, R.id.toggle_play_pause, "field 'playPauseButton' and method 'onClick'");
    target.playPauseButton = Utils.castView(view, R.id.toggle_play_pause, "field 'playPauseButton'", CompoundButton.class);
    playPauseToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.speedControl = Utils.findRequiredViewAsType(source, R.id.seek_speed, "field 'speedControl'", Slider.class);
    target.archiveSpeedLabel = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'archiveSpeedLabel'", TextView.class);
    // The date text, the time text and the calendar button all call showCalendar, so tapping any
    // of them opens the same calendar. Each view keeps its own field so unbind can clear each
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'archiveDate' and method 'showCalendar'");
    target.archiveDate = Utils.castView(view, R.id.tv_date, "field 'archiveDate'", TextView.class);
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCalendar();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_time, "field 'archiveTime' and method 'showCalendar'");
    target.archiveTime = Utils.castView(view, R.id.tv_time, "field 'archiveTime'", TextView.class);
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCalendar();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_calendar, "field 'btnCalendar' and method 'showCalendar'");
    target.btnCalendar = Utils.castView(view, R.id.btn_calendar, "field 'btnCalendar'", ImageButton.class);
    calendarButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCalendar();
      }
    });
    target.videoShading = Utils.findRequiredView(source, R.id.video_shading, "field 'videoShading'");
    target.rangeSeekBar = Utils.findRequiredViewAsType(source, R.id.range_seek_bar, "field 'rangeSeekBar'", RangeSeekBar.class);
    // The portrait and landscape export buttons are both required lookups, and both call
    // onClickStartExport. The layout must contain both ids even though the screen presumably shows
    // only one at a time.
    view = Utils.findRequiredView(source, R.id.archive_start_export, "field 'startExportButton' and method 'onClickStartExport'");
    target.startExportButton = Utils.castView(view, R.id.archive_start_export, "field 'startExportButton'", Button.class);
    startExportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartExport();
      }
    });
    view = Utils.findRequiredView(source, R.id.archive_start_export_landscape, "field 'startExportButtonLandscape' and method 'onClickStartExport'");
    target.startExportButtonLandscape = Utils.castView(view, R.id.archive_start_export_landscape, "field 'startExportButtonLandscape'", Button.class);
    startExportButtonLandscapeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartExport();
      }
    });
    // The zoom buttons only trigger methods and are never assigned to target. zoomInButton exists
    // solely so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.btn_timeline_zoom_in, "method 'zoomInTimeline'");
    zoomInButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zoomInTimeline();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_timeline_zoom_out, "method 'zoomOutTimeline'");
    zoomOutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.zoomOutTimeline();
      }
    });
    // The two cancel buttons, portrait and landscape, share onClickCancelExport. Like the zoom
    // buttons, they are bound only for their click handling.
    view = Utils.findRequiredView(source, R.id.archive_cancel_export, "method 'onClickCancelExport'");
    cancelExportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelExport();
      }
    });
    view = Utils.findRequiredView(source, R.id.archive_cancel_export_landscape, "method 'onClickCancelExport'");
    cancelExportButtonLandscape = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelExport();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local and this.target is nulled before any clearing. A second unbind
    // call then hits the exception instead of calling methods on views that were already released.
    ScreenArchive target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, any ScreenArchive code that touches a bound field sees null. Those fields
    // must not be used between unbind and a new binding.
    target.archiveVideoView = null;
    target.dismissRoot = null;
    target.controls = null;
    target.bottomControls = null;
    target.buttonExport = null;
    target.dividerExportBottom = null;
    target.playbackButtons = null;
    target.buttonPrevRecord = null;
    target.buttonNextRecord = null;
    target.buttonPrevFrame = null;
    target.buttonNextFrame = null;
    target.exportBottom = null;
    target.exportBottomLandscape = null;
    target.timeline = null;
    target.playPauseButton = null;
    target.speedControl = null;
    target.archiveSpeedLabel = null;
    target.archiveDate = null;
    target.archiveTime = null;
    target.btnCalendar = null;
    target.videoShading = null;
    target.rangeSeekBar = null;
    target.startExportButton = null;
    target.startExportButtonLandscape = null;

    // Each listener is detached before its view reference is dropped, because the anonymous
    // listener holds the screen. Any view that outlives the screen would otherwise keep the screen
    // reachable. These calls cannot meet a null view: every one of these fields was set by a
    // required lookup that would have thrown otherwise.
    prevRecordButton.setOnClickListener(null);
    prevRecordButton = null;
    nextRecordButton.setOnClickListener(null);
    nextRecordButton = null;
    prevFrameButton.setOnClickListener(null);
    prevFrameButton = null;
    nextFrameButton.setOnClickListener(null);
    nextFrameButton = null;
    playPauseToggle.setOnClickListener(null);
    playPauseToggle = null;
    dateView.setOnClickListener(null);
    dateView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    calendarButton.setOnClickListener(null);
    calendarButton = null;
    startExportButtonView.setOnClickListener(null);
    startExportButtonView = null;
    startExportButtonLandscapeView.setOnClickListener(null);
    startExportButtonLandscapeView = null;
    zoomInButton.setOnClickListener(null);
    zoomInButton = null;
    zoomOutButton.setOnClickListener(null);
    zoomOutButton = null;
    cancelExportButton.setOnClickListener(null);
    cancelExportButton = null;
    cancelExportButtonLandscape.setOnClickListener(null);
    cancelExportButtonLandscape = null;
  }
}
