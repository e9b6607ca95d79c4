/*
 * Inflates a layout with two text views into this vertical LinearLayout. The title is read once
 * from the itemTitle attribute and stays fixed. setText changes only the value below it.
 */
package dssl.client.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import dssl.client.R

/** A caption (app:itemTitle) above a value. */
class TitleTextItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val textView: TextView

    init {
        orientation = VERTICAL
        // Inflating with this view as the parent attaches the layout's views directly to it, so
        // the lookups that follow find them.
        View.inflate(context, R.layout.title_text_item_view, this)
        textView = findViewById(R.id.item_text)
        val styled = context.obtainStyledAttributes(attrs, R.styleable.TitleTextItemView)
        // A layout without itemTitle gets a null string, which shows an empty title.
        findViewById<TextView>(R.id.item_title).text = styled.getString(R.styleable.TitleTextItemView_itemTitle)
        // The styled attributes must be recycled once read.
        styled.recycle()
    }

    fun setText(text: String?) {
        textView.text = text
    }
}
