/*
 * Holds the paged alarm list for one alarm category and turns user taps into navigation events
 * exposed as LiveData. The paging flow is built once in init and cached in viewModelScope. Each
 * click handler first hands the alarm to the repository's cache and only then posts its event.
 * Bulk confirmation runs as a coroutine in the same scope.
 */
package dssl.client.screens.alarms.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import dssl.client.cloud.AlarmsRepository
import dssl.client.db.data.alarms.Alarm
import dssl.client.models.AlarmStatus
import dssl.client.util.Event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@Suppress("Detekt.TooManyFunctions")
class AlarmsViewModel(
		private val alarmCategoryId: Long,
		private val repository: AlarmsRepository
) : ViewModel() {
	
	private val _navigateToDetails = MutableLiveData<Event<Long>>()
	val navigateToDetails: LiveData<Event<Long>>
		get() = _navigateToDetails
	
	private val _navigateToContent = MutableLiveData<Event<Pair<Alarm, Int>>>()
	val navigateToContent: LiveData<Event<Pair<Alarm, Int>>>
		get() = _navigateToContent
	
	/**
	 * Read once at construction for the category id the view model was built with.
	 */
	val alarmCategoryName = repository.getAlarmCategoryName(alarmCategoryId)
	
	val alarms: Flow<PagingData<Alarm>>
	
	init {
		val pageSize = 20
		// With a page size of 20, prefetching starts 5 pages (100 items) ahead of the visible
		// position.
		val prefetchDistance = 5 * pageSize
		// cachedIn keeps loaded pages in viewModelScope, so a re-collecting screen reuses them
		// instead of restarting paging.
		alarms = repository
				.getAlarmsForCategory(alarmCategoryId, pageSize, prefetchDistance)
				.cachedIn(viewModelScope)
	}
	
	fun confirmAllAlarms() {
		// Cancelled together with viewModelScope if the view model is cleared before the
		// repository call finishes.
		viewModelScope.launch {
			repository.changeAlarmStatusesInCategory(
					alarmCategoryId,
					AlarmStatus.Confirmed
			)
		}
	}
	
	fun alarmClicked(alarm: Alarm) {
		repository.cacheAlarm(alarm)
		// Assigning value is synchronous, so this must be called on the main thread.
		_navigateToDetails.value = Event(alarm.id)
	}
	
	fun alarmThumbnailGroupClicked(alarm: Alarm, thumbnailGroupIndex: Int) {
		repository.cacheAlarm(alarm)
		// Index of the first content item of the clicked group
		val contentIndex = alarm.contents.take(thumbnailGroupIndex).sumOf { it.size }
		// With group sizes 2, 1 and 3 and index 2, the sum is 2 + 1 = 3, so content 3 opens; index
		// 0 gives 0.
		_navigateToContent.value = Event(alarm to contentIndex)
	}
}
