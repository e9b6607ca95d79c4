package dssl.client.widgets

import android.widget.Filter
import android.widget.Filterable

/** For adapters that always show all their rows: the filter keeps everything. */
object NotFilterable : Filterable {
    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults()
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) = Unit
    }

    override fun getFilter(): Filter = filter
}
