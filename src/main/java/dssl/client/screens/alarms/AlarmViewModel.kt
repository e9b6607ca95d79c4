package dssl.client.screens.alarms

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dssl.client.cloud.AlarmsRepository
import dssl.client.db.data.alarms.Alarm
import dssl.client.models.AlarmStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One alarm, for its details and content screens; null while loading or if it is not found. Not
 * found (a link opened before the cloud session is up), it is asked for again whenever the
 * categories are updated.
 */
class AlarmViewModel(
    private val alarmId: Long,
    private val repository: AlarmsRepository
) : ViewModel() {

    private val _alarm = MediatorLiveData<Alarm?>()
    val alarm: LiveData<Alarm?>
        get() = _alarm

    private val _loaded = MutableLiveData(false)
    val loaded: LiveData<Boolean>
        get() = _loaded

    private var loading = false

    init {
        _alarm.addSource(repository.getCategories()) { if (_alarm.value == null && !loading) load() }
    }

    private fun load() {
        loading = true
        viewModelScope.launch {
            val alarm = withContext(Dispatchers.IO) { repository.getAlarm(alarmId) }
            loading = false
            if (alarm != null) _alarm.value = alarm
            _loaded.value = true
        }
    }

    fun confirm() {
        val alarm = _alarm.value ?: return
        repository.changeAlarmStatus(alarm, AlarmStatus.Confirmed)
        _alarm.value = alarm.copy(status = AlarmStatus.Confirmed)
    }
}
