package dssl.client.screens.alarms.categories

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import dssl.client.cloud.AlarmsRepository
import dssl.client.db.data.alarms.AlarmCategory
import dssl.client.restful.Cloud

/** The alarm categories of the signed-in account with their unprocessed counts and last alarms. */
class AlarmCategoriesViewModel(
    private val cloud: Cloud,
    private val repository: AlarmsRepository
) : ViewModel() {

    val categories: LiveData<List<AlarmCategory>> = repository.getCategories()

    fun setMuted(category: AlarmCategory, muted: Boolean) {
        repository.setCategoryMuted(category.id, muted)
    }
}
