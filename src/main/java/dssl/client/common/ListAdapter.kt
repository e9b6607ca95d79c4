/*
 * Backs an AdapterView with a list given at construction. The count and items come straight from
 * data, and each row's id is its position. getView reuses convertView or inflates layoutRes, then
 * hands the row to bindView. Drop-down rows take the same path.
 */
package dssl.client.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.LayoutRes

/**
 * A list adapter over a fixed list: each row (and drop-down row) is layoutRes, filled by bindView.
 */
abstract class ListAdapter<T>(
    context: Context,
    protected val data: List<T>,
    @LayoutRes private val layoutRes: Int
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    abstract fun bindView(view: View, position: Int)

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): T = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        (convertView ?: inflater.inflate(layoutRes, parent, false)).also { bindView(it, position) }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View =
        getView(position, convertView, parent)
}
