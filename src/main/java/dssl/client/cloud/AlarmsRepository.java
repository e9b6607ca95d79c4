/*
 * Joins AlarmGate, the alarms database and WorkManager. schedule runs refreshCategories on a
 * single-thread executor while both updatesWanted and started are true; each run replaces the
 * stored categories and republishes the unprocessed total. Each Pager creates an
 * AlarmsPagingSource whose loader is loadAlarms; the sources are remembered weakly so that
 * sendAlarmStatus can invalidate them. Status changes are applied locally at once and then sent to
 * the cloud by workers, which call sendAlarmStatus. Because the executor is shared, local writes,
 * refreshes and clearAll run one at a time, in the order they were submitted.
 */
package dssl.client.cloud;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Lazy;
import dssl.client.cloud.workers.BatchUpdateAlarmStatusWorker;
import dssl.client.cloud.workers.UpdateAlarmStatusWorker;
import dssl.client.db.AlarmsDatabase;
import dssl.client.db.dao.alarms.AlarmsDao;
import dssl.client.db.data.alarms.Alarm;
import dssl.client.db.data.alarms.AlarmCategory;
import dssl.client.db.data.alarms.LastAlarm;
import dssl.client.db.entity.alarms.AlarmCategoryEntity;
import dssl.client.db.entity.alarms.AlarmChannelEntity;
import dssl.client.db.entity.alarms.AlarmChannelInfo;
import dssl.client.db.entity.alarms.AlarmEntity;
import dssl.client.db.entity.alarms.P2PChannel;
import dssl.client.db.entity.alarms.TrassirChannel;
import dssl.client.models.AlarmStatus;
import dssl.client.restful.Cloud;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import kotlinx.coroutines.flow.Flow;
import timber.log.Timber;

/**
 * The alarms of the signed-in cloud account: the categories are read from the cloud every
 * UPDATE_PERIOD_SECONDS between startUpdates and stopUpdates while the activity is started, a
 * category's alarms page by page; both are kept in the alarms database, which answers when the
 * cloud does not.
 */
@Singleton
public class AlarmsRepository implements DefaultLifecycleObserver {
    /**
     * Used as a fixed delay, so each refresh starts 30 seconds after the previous one has
     * finished.
     */
    static final long UPDATE_PERIOD_SECONDS = 30;

    private final AlarmGate gate;
    private final AlarmsDatabase database;
    private final AlarmsDao dao;
    private final WorkManager workManager;
    /**
     * A single thread, so the database work submitted here never overlaps.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts at 0 and replays the latest total to each new subscriber.
     */
    private final BehaviorSubject<Integer> totalUnprocessedCount = BehaviorSubject.createDefault(0);
    /**
     * Read and written from caller threads and the executor. Entries are only replaced or wiped by
     * clearAll.
     */
    private final Map<Long, Alarm> cachedAlarms = new ConcurrentHashMap<>();
    /**
     * Weak keys let the sources that the Paging library drops be garbage-collected. The set is not
     * thread-safe, so every access locks on it.
     */
    private final Set<AlarmsPagingSource> pagingSources = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean updatesWanted = false;
    /**
     * true at first, so startUpdates begins refreshing even before the first onStart.
     */
    private boolean started = true;
    /**
     * The running periodic task, or null when none is scheduled.
     */
    private ScheduledFuture<?> updates;

    @Inject
    public AlarmsRepository(AlarmGate gate, AlarmsDatabase database, WorkManager workManager,
                            SharedPreferences preferences, Lazy<Cloud> cloud) {
        this.gate = gate;
        this.database = database;
        this.dao = database.alarmsDao();
        this.workManager = workManager;
    }

    /**
     * The lifecycle and update methods are synchronized, so the two flags and updates always
     * change together.
     */
    public synchronized void startUpdates() {
        updatesWanted = true;
        schedule();
    }

    public synchronized void stopUpdates() {
        updatesWanted = false;
        schedule();
    }

    @Override
    public synchronized void onStart(@NonNull LifecycleOwner owner) {
        started = true;
        schedule();
    }

    @Override
    public synchronized void onStop(@NonNull LifecycleOwner owner) {
        started = false;
        schedule();
    }

    /**
     * Can be called repeatedly: it starts a task only when there is none and cancels only an
     * existing one. cancel(false) lets a refresh that is already running finish.
     */
    private void schedule() {
        boolean run = updatesWanted && started;
        if (run && updates == null) {
            // Zero initial delay, so the first refresh runs at once.
            updates = executor.scheduleWithFixedDelay(this::refreshCategories, 0, UPDATE_PERIOD_SECONDS, TimeUnit.SECONDS);
        } else if (!run && updates != null) {
            updates.cancel(false);
            updates = null;
        }
    }

    private void refreshCategories() {
        try {
            List<AlarmCategoryEntity> categories = gate.getCategories();
            List<Long> ids = new ArrayList<>();
            for (AlarmCategoryEntity category : categories) ids.add(category.id);
            // One transaction, so observers never see the deletion without the new rows.
            database.runInTransaction(() -> {
                // Drops the categories the cloud no longer reports, before inserting the current
                // ones.
                dao.deleteCategoriesExcept(ids);
                dao.insertCategories(categories);
            });
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "Alarm categories not updated");
        }
        // Published even when the cloud call failed, using the counts already stored.
        publishTotalUnprocessedCount();
    }

    private void publishTotalUnprocessedCount() {
        totalUnprocessedCount.onNext(dao.getTotalUnprocessedCount());
    }

    /** The sum of the categories' unprocessed alarms, repeated only when it changes. */
    public Observable<Integer> getTotalUnprocessedCount() {
        return totalUnprocessedCount.distinctUntilChanged();
    }

    public LiveData<List<AlarmCategory>> getCategories() {
        return Transformations.map(dao.observeCategories(), entities -> {
            List<AlarmCategory> categories = new ArrayList<>();
            for (AlarmCategoryEntity e : entities) {
                // lastAlarmId 0 stands for "no last alarm", the value AlarmGate leaves when
                // last_alarm is absent.
                LastAlarm last = e.lastAlarmId == 0 ? null : new LastAlarm(e.lastAlarmId, e.lastAlarmName, e.lastAlarmTime);
                categories.add(new AlarmCategory(e.id, e.name, e.unprocessedCount, e.isMuted, last));
            }
            return categories;
        });
    }

    public LiveData<String> getAlarmCategoryName(long categoryId) {
        return dao.observeCategoryName(categoryId);
    }

    public Flow<PagingData<Alarm>> getAlarmsForCategory(long categoryId, int pageSize, int prefetchDistance) {
        // Placeholders are off, and initialLoadSize is pageSize, so the first page has the same
        // size as the others. With pageSize 20, page 0 is rows 0–19 and page 1 is rows 20–39 in
        // both the cloud and database paths.
        PagingConfig config = new PagingConfig(pageSize, prefetchDistance, false, pageSize);
        return new Pager<>(config, () -> {
            // The factory runs again after each invalidation, so every new source is registered
            // here.
            AlarmsPagingSource source = new AlarmsPagingSource((page, count) -> loadAlarms(categoryId, page, count));
            synchronized (pagingSources) {
                pagingSources.add(source);
            }
            return source;
        }).getFlow();
    }

    /** A page from the cloud, stored; without the cloud, the stored page. */
    private List<Alarm> loadAlarms(long categoryId, int page, int count) {
        try {
            List<AlarmChannelEntity> channels = new ArrayList<>();
            List<AlarmEntity> alarms = gate.getAlarms(categoryId, page, count, channels);
            // Alarms and their channels are stored together in one transaction.
            database.runInTransaction(() -> {
                dao.insertAlarms(alarms);
                dao.insertChannels(channels);
            });
            return toAlarms(alarms, channels);
        } catch (IOException e) {
            Timber.w(e, "Alarms of category %d read from the database", categoryId);
            // Asks for count rows starting at position page*count. Page 2 with count 20 gives 20
            // rows from position 40.
            List<AlarmEntity> alarms = dao.getAlarms(categoryId, count, page * count);
            List<Long> ids = new ArrayList<>();
            for (AlarmEntity alarm : alarms) ids.add(alarm.id);
            return toAlarms(alarms, dao.getChannels(ids));
        }
    }

    /**
     * For each alarm it scans the whole channel list, keeping the channels whose alarmId matches.
     * Groups appear in the order their server is first seen.
     */
    private static List<Alarm> toAlarms(List<AlarmEntity> alarms, List<AlarmChannelEntity> channels) {
        List<Alarm> result = new ArrayList<>();
        for (AlarmEntity alarm : alarms) {
            // The channels of an alarm, one group per server.
            List<List<AlarmChannelInfo>> groups = new ArrayList<>();
            for (AlarmChannelEntity c : channels) {
                if (c.alarmId != alarm.id) continue;
                // A channel with the p2p flag or a hub becomes a P2PChannel; every other channel
                // becomes the other type.
                AlarmChannelInfo info = c.p2p || c.hub != null
                        ? new P2PChannel(c.id, c.alarmId, c.previewUrl, c.thumbnailUrl, c.channelGuid, c.name, c.serverGuid, c.hub)
                        : new TrassirChannel(c.id, c.alarmId, c.previewUrl, c.thumbnailUrl, c.serverGuid, c.channelGuid, c.name);
                List<AlarmChannelInfo> group = null;
                // Each group's first entry stands for its server. Groups are created holding one
                // item, so get(0) always exists.
                for (List<AlarmChannelInfo> g : groups) {
                    if (g.get(0).getServerGuid().equals(info.getServerGuid())) group = g;
                }
                if (group == null) groups.add(group = new ArrayList<>());
                group.add(info);
            }
            result.add(new Alarm(alarm.id, alarm.categoryId, alarm.name, alarm.time,
                    AlarmStatus.valueOf(alarm.status), groups));
        }
        return result;
    }

    /**
     * Sets every alarm of the category to the status, here at once and in the cloud through
     * BatchUpdateAlarmStatusWorker; the lists reload when the cloud has it.
     */
    public void changeAlarmStatusesInCategory(long categoryId, AlarmStatus status) {
        // Runs on the executor, so the database work stays off the caller's thread and in order
        // with the refreshes.
        executor.execute(() -> {
            database.runInTransaction(() -> {
                dao.setStatusInCategory(categoryId, status.name());
                // Confirming the whole category clears its unread count locally. Setting New
                // leaves the count until the next refresh.
                if (status == AlarmStatus.Confirmed) dao.setUnprocessedCount(categoryId, 0);
            });
            publishTotalUnprocessedCount();
            // The cloud is told only after the local write, through a worker that can retry later.
            workManager.enqueue(new OneTimeWorkRequest.Builder(BatchUpdateAlarmStatusWorker.class)
                    .setInputData(statusData(categoryId, status).build()).build());
        });
    }

    /** Sets one alarm's status, here at once and in the cloud through UpdateAlarmStatusWorker. */
    public void changeAlarmStatus(Alarm alarm, AlarmStatus status) {
        // The cached copy is replaced first, so the details screens show the new status before the
        // database write runs.
        cachedAlarms.put(alarm.getId(), new Alarm(alarm.getId(), alarm.getCategoryId(), alarm.getName(),
                alarm.getTime(), status, alarm.getContents()));
        executor.execute(() -> {
            dao.setStatus(alarm.getId(), status.name());
            workManager.enqueue(new OneTimeWorkRequest.Builder(UpdateAlarmStatusWorker.class)
                    .setInputData(statusData(alarm.getCategoryId(), status)
                            .putLong(UpdateAlarmStatusWorker.KEY_ALARM_ID, alarm.getId()).build()).build());
        });
    }

    private static Data.Builder statusData(long categoryId, AlarmStatus status) {
        // Both workers read the category and status under the batch worker's keys;
        // changeAlarmStatus adds the alarm id on top.
        return new Data.Builder().putLong(BatchUpdateAlarmStatusWorker.KEY_CATEGORY_ID, categoryId)
                .putString(BatchUpdateAlarmStatusWorker.KEY_STATUS, status.name());
    }

    /**
     * Sends a status change (of the given alarms, or with none of the whole category) to the cloud;
     * then the categories are read again and the lists reload. Blocking: for the status workers.
     */
    public void sendAlarmStatus(long categoryId, List<Long> alarmIds, AlarmStatus status) throws IOException {
        // The local reload happens only after the cloud has accepted the change; an IOException
        // propagates to the worker.
        gate.changeStatus(categoryId, alarmIds, status);
        invalidateAlarmLists();
        // The refresh is queued on the executor rather than run on the worker's thread.
        executor.execute(this::refreshCategories);
    }

    /** Mutes or unmutes the notifications of a category, here and in the cloud. */
    public void setCategoryMuted(long categoryId, boolean muted) {
        executor.execute(() -> {
            // The local flag is written whatever the cloud answers; a failed send is only logged.
            dao.setMuted(categoryId, muted);
            try {
                gate.setMuted(categoryId, muted);
            } catch (IOException e) {
                Timber.w(e, "Mute of category %d not sent", categoryId);
            }
        });
    }

    private void invalidateAlarmLists() {
        List<AlarmsPagingSource> sources;
        synchronized (pagingSources) {
            // The set is copied and cleared under the lock, and the sources are invalidated
            // outside it. Invalidation makes the Pagers call their factories, which register the
            // new sources.
            sources = new ArrayList<>(pagingSources);
            pagingSources.clear();
        }
        for (AlarmsPagingSource source : sources) source.invalidate();
    }

    /** Kept for the details and content screens, which get only the alarm's id. */
    public void cacheAlarm(Alarm alarm) {
        cachedAlarms.put(alarm.getId(), alarm);
    }

    /** An alarm by id: cached, else stored, else from the cloud (a link); null if none has it. Blocking. */
    public Alarm getAlarm(long alarmId) {
        // The cache is checked first, so a status set by changeAlarmStatus is seen before it
        // reaches the database.
        Alarm cached = cachedAlarms.get(alarmId);
        if (cached != null) return cached;
        List<AlarmEntity> alarms = new ArrayList<>();
        List<AlarmChannelEntity> channels = new ArrayList<>();
        AlarmEntity stored = dao.getAlarm(alarmId);
        if (stored != null) {
            alarms.add(stored);
            channels.addAll(dao.getChannels(Collections.singletonList(alarmId)));
        } else {
            try {
                // Fetched from the cloud, then stored so the next lookup finds it locally.
                alarms.add(gate.getAlarm(alarmId, channels));
                database.runInTransaction(() -> {
                    dao.insertAlarms(alarms);
                    dao.insertChannels(channels);
                });
            } catch (IOException e) {
                Timber.w(e, "Alarm %d not read", alarmId);
                return null;
            }
        }
        // alarms holds exactly one entry on this path, so get(0) always exists.
        Alarm alarm = toAlarms(alarms, channels).get(0);
        cachedAlarms.put(alarmId, alarm);
        return alarm;
    }

    /** Forgets the account's alarms (at sign-out). */
    public void clearAll() {
        // The cache is cleared at once. The tables are cleared on the executor, after any work
        // already queued there.
        cachedAlarms.clear();
        executor.execute(() -> {
            database.clearAllTables();
            publishTotalUnprocessedCount();
        });
    }
}
