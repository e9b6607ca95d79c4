/*
 * Builds a popup dialog frame by inflating a shared layout into itself, then filling the title,
 * label and hint from XML attributes. Children added later, such as those declared inside this
 * view in XML, are moved into the inflated container view. The close button runs whatever action
 * was last set through onCloseButtonClick.
 */
package dssl.client.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import dssl.client.R

class PopupDialogLayout : LinearLayoutCompat {
  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): super(context, attrs, defStyle) {
    setupView(inflate(context, R.layout.popup_dialog_layout, this), context, attrs)
  }

  /**
   * The view with id container_layout is attached here and remembered, so it must arrive before
   * any other child. Otherwise containerLayout is not yet set and access fails. Other children go
   * into it, and their index is dropped.
   */
  override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
    if (child.id == R.id.container_layout) {
      containerLayout = child as LinearLayoutCompat
      super.addView(child, index, params)
    } else {
      containerLayout.addView(child, params)
    }
  }

  private lateinit var containerLayout: LinearLayoutCompat
  private var onCloseClickAction: (() -> Unit)? = null

  fun onCloseButtonClick(action: () -> Unit) {
    onCloseClickAction = action
  }

  private fun setupView(rootView: View, context: Context, attrs: AttributeSet?) {
    val styledAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.PopupDialogLayout, 0, 0)

    // Indices into R.styleable.PopupDialogLayout
    val titleText = styledAttributes.getString(R.styleable.PopupDialogLayout_popupTitle)
    val labelText = styledAttributes.getString(R.styleable.PopupDialogLayout_popupLabel)
    val hintText = styledAttributes.getString(R.styleable.PopupDialogLayout_popupHint)
    // Recycle only after all three reads, since the array cannot be read afterwards.
    styledAttributes.recycle()

    rootView.findViewById<TextView>(R.id.title).text = titleText
    val labelView = rootView.findViewById<TextView>(R.id.label)
    labelView.text = labelText
    // A missing attribute yields null, so the label takes no space at all.
    labelView.visibility = if (labelText != null) View.VISIBLE else View.GONE

    val hintView = rootView.findViewById<TextView>(R.id.hint)
    hintView.text = hintText
    hintView.visibility = if (hintText != null) View.VISIBLE else View.GONE

    rootView.findViewById<ImageButton>(R.id.close_button).setOnClickListener {
      // Clicking before any action is set throws NotImplementedError.
      onCloseClickAction?.invoke() ?: throw NotImplementedError("On close action is null")
    }
  }
}
