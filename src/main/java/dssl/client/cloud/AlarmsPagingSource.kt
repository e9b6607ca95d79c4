/*
 * Adapts a blocking PageLoader to the Paging library. load runs the loader on the IO dispatcher,
 * turns each IOException into LoadResult.Error, and uses page numbers as keys, so each page links
 * to its neighbours by ±1.
 */
package dssl.client.cloud

import androidx.paging.PagingSource
import androidx.paging.PagingState
import dssl.client.db.data.alarms.Alarm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/** A category's alarms, page by page (keys are page numbers from 0), loaded off the main thread. */
class AlarmsPagingSource(private val loader: PageLoader) : PagingSource<Int, Alarm>() {

    fun interface PageLoader {
        @Throws(IOException::class)
        fun load(page: Int, count: Int): List<Alarm>
    }

    /**
     * A null refresh key makes every refresh start again from page 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Alarm>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Alarm> = withContext(Dispatchers.IO) {
        // The first load has no key and starts at page 0.
        val page = params.key ?: 0
        try {
            // loadSize is used as the page size; AlarmsRepository sets initialLoadSize equal to
            // pageSize, so page n always covers the same rows.
            val alarms = loader.load(page, params.loadSize)
            // A short page ends the list: with loadSize 20 and 12 alarms returned, nextKey is
            // null.
            LoadResult.Page(
                data = alarms,
                prevKey = if (page == 0) null else page - 1,
                nextKey = if (alarms.size < params.loadSize) null else page + 1
            )
        } catch (e: IOException) {
            LoadResult.Error(e)
        }
    }
}
