/*
 * Supplies region choices for a list widget, each row being a TextView with a region name and a
 * flag at its start edge. The rows are built once from two parallel typed-array resources and
 * keyed to IsoCode through the name string id. Filtering is delegated to NotFilterable. The public
 * displayItem renders any IsoCode into a view outside the list.
 */
package dssl.client.screens.cloud

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Filterable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

import dssl.client.R
import dssl.client.common.ListAdapter
import dssl.client.extensions.Rect
import dssl.client.widgets.NotFilterable

class RegionAdapter(
		context: Context,
		@LayoutRes layoutRes: Int
) : ListAdapter<RegionAdapter.Data>(
		context = context,
		data = createDataList(context),
		layoutRes = layoutRes
), Filterable by NotFilterable {
	
	override fun bindView(view: View, position: Int) {
		// Requires the root of layoutRes to be a TextView, otherwise the cast throws.
		displayItem(view as TextView, item = getItem(position))
	}
	
	fun displayItem(view: TextView, isoCode: IsoCode) {
		displayItem(view, item = getItem(isoCode))
	}
	
	private fun getItem(isoCode: IsoCode): Data {
		// Cannot throw for any IsoCode value, since createDataList checks that every code has a
		// row.
		return data.first { it.isoCode == isoCode }
	}
	
	private fun displayItem(view: TextView, item: Data) {
		view.setText(item.nameResId)
		// Bounds are set explicitly because setCompoundDrawablesRelative draws with the drawable's
		// existing bounds.
		val flag = view.context.getDrawable(item.flagResId)?.apply {
			bounds = Rect(
					0,
					0,
					view.resources.getDimensionPixelSize(R.dimen.cloud_registration_flag_width),
					view.resources.getDimensionPixelSize(R.dimen.cloud_registration_flag_height)
			)
		}
		// Relative start puts the flag on the right in right-to-left layouts.
		view.setCompoundDrawablesRelative(flag, null, null, null)
	}
	
	data class Data(
			@StringRes val nameResId: Int,
			@DrawableRes val flagResId: Int,
			val isoCode: IsoCode
	)
	
	companion object {
		
		private val ISO_CODES: Set<IsoCode> = IsoCode.values().toSet()
		
		/**
		 * Links each region's name string id to its code.
		 */
		private val NAME_RES_IDS_TO_ISO_CODES: Map<Int, IsoCode> = mapOf(
				R.string.china to IsoCode.China,
				R.string.europe to IsoCode.Europe,
				R.string.kazakhstan to IsoCode.Kazakhstan,
				R.string.russian_federation to IsoCode.RussianFederation,
				R.string.usa to IsoCode.UnitedStates,
				R.string.ukraine to IsoCode.Ukraine,
				R.string.united_kingdom to IsoCode.UnitedKingdom
		)
		
		@SuppressLint("ResourceType")
		private fun createDataList(context: Context): List<Data> {
			val data = mutableListOf<Data>()
			val isoCodes = mutableSetOf<IsoCode>()
			val regionsRes = context.resources.obtainTypedArray(R.array.cloud_registration_regions)
			// Must be parallel to the regions array: index i in both arrays describes the same
			// region.
			val flagsRes = context.resources.obtainTypedArray(R.array.cloud_registration_flags)
			for (i in 0 until regionsRes.length()) {
				val nameResId = regionsRes.getResourceId(i, 0)
				// Regions without a known ISO code are skipped
				val isoCode = NAME_RES_IDS_TO_ISO_CODES[nameResId] ?: continue
				// A duplicated region adds two rows but counts once here.
				isoCodes.add(isoCode)
				data.add(Data(
						nameResId,
						flagsRes.getResourceId(i, 0),
						isoCode
				))
			}
			// Recycled before the check, so the arrays are released even when it throws.
			regionsRes.recycle()
			flagsRes.recycle()
			
			// Throws when any IsoCode lacks a row, while unmapped regions were already skipped and
			// never fail it.
			check(isoCodes == ISO_CODES) {
				"cloud_registration_regions does not contain names for all known ISO codes."
			}
			
			// Returns a read-only copy.
			return data.toList()
		}
	}
}
