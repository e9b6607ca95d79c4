package dssl.client.screens.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The rules of a day's records that seeking, stepping and export rest on. */
public class RecordsTest {

    private final Records records = new Records(Arrays.asList(
            new long[]{7200, 10800}, new long[]{100, 3600}, new long[]{3000, 3700}));

    @Test
    public void intervalsAreSortedAndMerged() {
        assertEquals(2, records.getIntervals().size());
        assertEquals(100, records.getIntervals().get(0)[0]);
        assertEquals(3700, records.getIntervals().get(0)[1]);
    }

    @Test
    public void recordAtTimeAndInRange() {
        assertTrue(records.hasRecordAtTime(100));
        assertFalse(records.hasRecordAtTime(3700));
        assertFalse(records.hasRecordsInTimeRange(3700, 7199));
        assertTrue(records.hasRecordsInTimeRange(3700, 7200));
    }

    @Test
    public void previousNextAndNearestPositions() {
        assertEquals(3699, records.getPreviousRecordPositionFromTime(5000));
        assertEquals(200, records.getPreviousRecordPositionFromTime(200));
        assertEquals(7200, records.getNextRecordPositionFromTime(5000));
        assertEquals(3699, records.getNearestAvailablePosition(4000));
        assertEquals(7200, records.getNearestAvailablePosition(7000));
        assertEquals(50, records.getPreviousRecordPositionFromTime(50));
        assertEquals(20000, records.getNextRecordPositionFromTime(20000));
    }
}
