/*
 * Builds an AlarmsViewModel for the category id stored on this factory. The id must be set before
 * the provider calls create. Each creation takes a fresh repository from the injected Provider.
 */
package dssl.client.screens.alarms.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dssl.client.cloud.AlarmsRepository

import javax.inject.Inject
import javax.inject.Provider

class AlarmsViewModelFactory @Inject constructor(
		private val repositoryProvider: Provider<AlarmsRepository>
) : ViewModelProvider.Factory {
	
	/**
	 * Null means unset, and create then throws IllegalStateException.
	 */
	var alarmCategoryId: Long? = null
	
	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		val alarmCategoryId = alarmCategoryId
				?: throw IllegalStateException("alarmCategoryId must be set")
		return AlarmsViewModel(alarmCategoryId, repositoryProvider.get()) as T
	}
}
