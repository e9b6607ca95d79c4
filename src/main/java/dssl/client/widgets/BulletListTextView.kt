/*
 * Shows a list of strings as bulleted lines. Setting the collection replaces the whole text. Each
 * item gets a BulletSpan with an 8 dp gap that starts at the item and runs to the end of its
 * newline. An empty list leaves the text empty.
 */
package dssl.client.widgets

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** Shows its collection as a bullet list, one item a line. */
class BulletListTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var collection: List<String> = emptyList()
        set(value) {
            field = value
            val gap = (resources.displayMetrics.density * 8).toInt()
            text = SpannableStringBuilder().apply {
                value.forEachIndexed { index, item ->
                    val start = length
                    append(item)
                    // The newline is added before the span is set, so each span also covers its
                    // line break and the last item needs none.
                    if (index < value.size - 1) append('\n')
                    setSpan(BulletSpan(gap), start, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
}
