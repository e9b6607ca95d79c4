/*
 * Supplies the alarms Room database as one instance per component, opened from a file of its own,
 * apart from the main database.
 */
package dssl.client.di.modules;

import android.content.Context;

import androidx.room.Room;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dssl.client.db.AlarmsDatabase;

@Module
public class AlarmsModule {
    public static final String ALARMS_DATABASE_NAME = "alarms.db";

    @Provides
    @Singleton
    AlarmsDatabase provideAlarmDatabase(Context context) {
        return Room.databaseBuilder(context, AlarmsDatabase.class, ALARMS_DATABASE_NAME).build();
    }
}
