package dssl.client.archive;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.restful.Server;

/**
 * The last archive position looked at on each server, for the time the app runs.
 */
@Singleton
public class ArchiveTimeStore {

    private final Map<String, LocalDateTime> times = new HashMap<>();

    @Inject
    public ArchiveTimeStore() {}

    public synchronized void set(@NonNull Server server, @NonNull LocalDateTime time) {
        times.put(server.id, time);
    }

    @Nullable
    public synchronized LocalDateTime get(@NonNull Server server) {
        return times.get(server.id);
    }
}
