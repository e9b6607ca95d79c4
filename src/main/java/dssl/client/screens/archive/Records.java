package dssl.client.screens.archive;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The records of one archive day: intervals [begin, end) in seconds of the day, sorted and
 * merged.
 */
public class Records {

    private final List<long[]> intervals = new ArrayList<>();

    public Records() {}

    public Records(@NonNull List<long[]> records) {
        List<long[]> sorted = new ArrayList<>(records);
        Collections.sort(sorted, (a, b) -> Long.compare(a[0], b[0]));
        for (long[] r : sorted) {
            if (r[1] <= r[0])
                continue;
            long[] last = intervals.isEmpty() ? null : intervals.get(intervals.size() - 1);
            if (last != null && r[0] <= last[1]) {
                last[1] = Math.max(last[1], r[1]);
            } else {
                intervals.add(new long[]{r[0], r[1]});
            }
        }
    }

    @NonNull
    public List<long[]> getIntervals() {
        return Collections.unmodifiableList(intervals);
    }

    public boolean hasRecordsInTimeRange(long begin, long end) {
        for (long[] r : intervals)
            if (r[0] <= end && r[1] > begin)
                return true;
        return false;
    }

    public boolean hasRecordAtTime(long time) {
        for (long[] r : intervals)
            if (time >= r[0] && time < r[1])
                return true;
        return false;
    }

    /**
     * The last recorded second at or before the time; the time itself when nothing is recorded
     * before it.
     */
    public long getPreviousRecordPositionFromTime(long time) {
        long result = time;
        for (long[] r : intervals) {
            if (r[0] > time)
                break;
            result = Math.min(time, r[1] - 1);
        }
        return result;
    }

    /**
     * The first recorded second at or after the time; the time itself when nothing is recorded
     * after it.
     */
    public long getNextRecordPositionFromTime(long time) {
        for (long[] r : intervals) {
            if (r[1] > time)
                return Math.max(time, r[0]);
        }
        return time;
    }

    /**
     * The recorded second closest to the time.
     */
    public long getNearestAvailablePosition(long time) {
        long previous = getPreviousRecordPositionFromTime(time);
        long next = getNextRecordPositionFromTime(time);
        boolean hasPrevious = hasRecordAtTime(previous);
        boolean hasNext = hasRecordAtTime(next);
        if (hasPrevious && hasNext)
            return time - previous <= next - time ? previous : next;
        return hasNext ? next : previous;
    }
}
