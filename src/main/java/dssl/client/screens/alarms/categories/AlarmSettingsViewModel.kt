/*
 * The list starts empty and is read once from the cloud API when the view model is created. After
 * that, each toggle replaces the list locally and enqueues background work that carries the
 * change.
 */
package dssl.client.screens.alarms.categories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import dssl.client.auth.SessionManager
import dssl.client.cloud.alarms.settings.models.AlarmsSettingsNotification
import dssl.client.cloud.workers.UpdateAlarmSettingsWorker
import dssl.client.network.TrassirApi
import dssl.client.restful.Cloud
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The alarm categories' notification settings of the signed-in account (notification-list); a
 * change is shown at once and sent by UpdateAlarmSettingsWorker.
 */
class AlarmSettingsViewModel(
    private val cloud: Cloud,
    private val workManager: WorkManager
) : ViewModel() {

    private val _notifications = MutableLiveData<List<AlarmsSettingsNotification>>(emptyList())
    val notifications: LiveData<List<AlarmsSettingsNotification>>
        get() = _notifications

    init {
        val session = SessionManager.getCachedSession()
        // Without a signed-in user and a cached session nothing is read, and the list stays empty.
        if (cloud.isUserSignedIn && session != null) {
            viewModelScope.launch {
                try {
                    _notifications.value =
                        TrassirApi.getCloudApi(session.node).getAlarmsSettings(session.sid).notifications
                } catch (e: Exception) {
                    // A failed read is only logged, and the list keeps its empty starting value.
                    Timber.w(e, "Alarm settings not read")
                }
            }
        }
    }

    fun setEnabled(categoryId: Long, enabled: Boolean) {
        // Only entries whose categoryId matches are copied with the new flag; the rest stay as
        // they are.
        _notifications.value = _notifications.value?.map {
            if (it.categoryId == categoryId) it.copy(enabled = enabled) else it
        }
        val data = Data.Builder()
            .putLong(UpdateAlarmSettingsWorker.KEY_CATEGORY_ID, categoryId)
            .putBoolean(UpdateAlarmSettingsWorker.KEY_ENABLED, enabled)
            .build()
        // Each call enqueues its own one-time request, carrying the category id and the flag as
        // input data.
        workManager.enqueue(OneTimeWorkRequest.Builder(UpdateAlarmSettingsWorker::class.java).setInputData(data).build())
    }
}
