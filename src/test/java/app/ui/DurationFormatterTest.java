/*
 * 3,725,999,999 µs is 3,725.999999 s, shown as 1:02:05: the fraction is dropped, not rounded.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {
    @Test
    public void microsecondsAreShownAsTheirSeconds() {
        assertEquals("1:02:05", DurationFormatter.formatDurationUs(3_725_999_999L));
    }
}
