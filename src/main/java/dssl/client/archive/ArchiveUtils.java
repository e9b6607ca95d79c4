package dssl.client.archive;

import androidx.annotation.NonNull;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

/**
 * Archive times: timestamps are microseconds since the epoch, times are local date-times, and a
 * position is the second of the day.
 */
public final class ArchiveUtils {

    private ArchiveUtils() {}

    @NonNull
    public static LocalDateTime convertTimestampToTime(long timestampMicros) {
        long seconds = Math.floorDiv(timestampMicros, 1_000_000L);
        long nanos = Math.floorMod(timestampMicros, 1_000_000L) * 1000L;
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds, nanos), ZoneId.systemDefault());
    }

    public static long convertTimeToTimestamp(@NonNull LocalDateTime time) {
        Instant instant = time.atZone(ZoneId.systemDefault()).toInstant();
        return TimeUnit.SECONDS.toMicros(instant.getEpochSecond()) + instant.getNano() / 1000L;
    }

    public static int getPositionFromTime(@NonNull LocalDateTime time) {
        return time.toLocalTime().toSecondOfDay();
    }

    /**
     * The same date as the given time, at the given second of the day.
     */
    @NonNull
    public static LocalDateTime getTimeAtPosition(@NonNull LocalDateTime day, int secondOfDay) {
        return day.toLocalDate().atStartOfDay().plusSeconds(secondOfDay);
    }

    /**
     * The archive opens at the current time when nothing else is known.
     */
    @NonNull
    public static LocalDateTime getInitialTime() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }
}
