/*
 * setAlarmId stores the id and create reads it, taking a repository from the provider at that
 * moment.
 */
package dssl.client.screens.alarms;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Provider;

import dssl.client.cloud.AlarmsRepository;

/** Builds the AlarmViewModel of the alarm set with setAlarmId, before the first create. */
public class AlarmViewModelFactory implements ViewModelProvider.Factory {
    private final Provider<AlarmsRepository> repositoryProvider;
    private long alarmId;

    public AlarmViewModelFactory(Provider<AlarmsRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked, so every request yields an AlarmViewModel. If the id was
        // never set, it is 0.
        return (T) new AlarmViewModel(alarmId, repositoryProvider.get());
    }
}
