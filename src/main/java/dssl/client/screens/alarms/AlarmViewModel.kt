package dssl.client.screens.alarms

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dssl.client.cloud.AlarmsRepository
import dssl.client.db.data.alarms.Alarm
import dssl.client.models.AlarmStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One alarm, for its details and content screens; null while loading or if it is not found. */
class AlarmViewModel(
    private val alarmId: Long,
    private val repository: AlarmsRepository
) : ViewModel() {

    private val _alarm = MutableLiveData<Alarm?>()
    val alarm: LiveData<Alarm?>
        get() = _alarm

    private val _loaded = MutableLiveData(false)
    val loaded: LiveData<Boolean>
        get() = _loaded

    init {
        viewModelScope.launch {
            _alarm.value = withContext(Dispatchers.IO) { repository.getAlarm(alarmId) }
            _loaded.value = true
        }
    }

    fun confirm() {
        val alarm = _alarm.value ?: return
        repository.changeAlarmStatus(alarm, AlarmStatus.Confirmed)
        _alarm.value = alarm.copy(status = AlarmStatus.Confirmed)
    }
}
