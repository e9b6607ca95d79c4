/*
 * Connects MyServicesItemViewHolder's annotated fields to the views inside a row and clears them
 * later. The constructor looks up each required id under the source view and writes the result
 * straight into the holder's package-visible fields, casting where the field type needs it. unbind
 * nulls those same fields and drops the target reference, so it can run only once per binding.
 */
package dssl.client.myservices.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dssl.client.R;
import dssl.client.ui.ThumbnailView2;

public class MyServicesItemViewHolder_ViewBinding implements Unbinder {
  private MyServicesItemViewHolder target;

  @UiThread
  public MyServicesItemViewHolder_ViewBinding(MyServicesItemViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is missing or the view has the
    // wrong type, rather than leaving a null field.
    target.healthIndicatorView = Utils.findRequiredView(source, R.id.health_indicator, "field 'healthIndicatorView'");
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnailView'", ThumbnailView2.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.tariffView = Utils.findRequiredViewAsType(source, R.id.tariff, "field 'tariffView'", TextView.class);
    target.archiveDepthView = Utils.findRequiredViewAsType(source, R.id.archive_depth, "field 'archiveDepthView'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyServicesItemViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind call finds null here and throws
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.healthIndicatorView = null;
    target.thumbnailView = null;
    target.nameView = null;
    target.tariffView = null;
    target.archiveDepthView = null;
    target.priceView = null;
  }
}
