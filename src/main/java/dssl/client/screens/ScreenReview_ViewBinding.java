/*
 * Copies the three views of a ScreenReview's layout into its fields when constructed, and clears
 * those fields again on unbind. Every lookup is required, so a missing id or a view of the wrong
 * type throws at binding time, with the field's name in the message.
 */
package dssl.client.screens;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dssl.client.R;
import dssl.client.video.TemplateItemsPanel;
import dssl.client.widgets.DragDismissContainer;

/**
 * Binds the views of the screen_review layout into ScreenReview's fields (what ButterKnife.bind
 * looks up by the name TargetClass_ViewBinding).
 */
public class ScreenReview_ViewBinding implements Unbinder {
  private ScreenReview target;

  public ScreenReview_ViewBinding(ScreenReview target, View source) {
    this.target = target;
    target.panel = Utils.findRequiredViewAsType(source, R.id.TemplatesPanelFrame, "field 'panel'", TemplateItemsPanel.class);
    target.review_layout = Utils.findRequiredViewAsType(source, R.id.template_holder, "field 'review_layout'", FrameLayout.class);
    target.dismissRoot = Utils.findRequiredViewAsType(source, R.id.dismiss_root, "field 'dismissRoot'", DragDismissContainer.class);
  }

  @Override
  public void unbind() {
    ScreenReview target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.panel = null;
    target.review_layout = null;
    target.dismissRoot = null;
  }
}
