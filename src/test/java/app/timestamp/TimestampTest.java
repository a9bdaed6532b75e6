/*
 * Tests Timestamp, which pairs a device instant with a server-correction offset: the shown time,
 * ordering and shifting use their sum, while equality needs both parts to match.
 */
package app.timestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TimestampTest {
    @Test
    public void theServerCorrectionIsAddedToTheShownTime() {
        Timestamp corrected = new Timestamp(1_000_000_000_000L, 3_600_000L);
        // 1,000,000,000,000 + 3,600,000 = 1,000,003,600,000 ms.
        assertEquals(1_000_003_600_000L, corrected.toDateTime().getMillis());
        assertEquals("2001-09-09T02:46:40Z", corrected.formatUtc());
        // plusMillis moves only the instant and keeps the offset.
        assertEquals(new Timestamp(1_000_000_500_000L, 3_600_000L), corrected.plusMillis(500_000L));
    }

    @Test
    public void ordersBySumButEqualsNeedsBothParts() {
        Timestamp a = new Timestamp(1000L, 0L);
        Timestamp b = new Timestamp(0L, 1000L);
        // Both sums are 1000, so they compare equal even though equals fails.
        assertEquals(0, a.compareTo(b));
        assertNotEquals(a, b);
        // 1000 is less than 1001, so the result is -1. b has a zero instant and is not positive,
        // even though its offset is 1000.
        assertEquals(-1, b.compareTo(new Timestamp(1000L, 1L)));
        assertFalse(b.isPositive());
        // A range may be open-ended; it still hashes, and equal ranges hash alike.
        assertEquals(new TimestampRange(a, null).hashCode(), new TimestampRange(a, null).hashCode());
    }
}
