/*
 * Checks two static helpers. The leave type name and code lookups must map codes 0 to 6 to exact,
 * case-sensitive titles and back, with fallbacks for anything outside that range. AlmanacAdapter's
 * date formatter must yield an empty string for input it cannot parse.
 */
package com.zennolix.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the attendance and activity screens rest on: leave codes and the activity date text. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void leaveCodesAndTitlesAreExactInversesAndUnknownsFallBack() {
        // The round trip catches a code whose title maps back to a different code, such as two
        // codes sharing one title.
        for (int code = 0; code <= 6; code++) {
            assertEquals(code, AttendanceAdapter2.getLeaveTypeCode(AttendanceAdapter2.getLeaveTypeName(code)));
        }
        assertEquals("Medical Leave", AttendanceAdapter2.getLeaveTypeName(2));
        // A lowercase title gives -1, so title matching is case-sensitive.
        assertEquals(-1, AttendanceAdapter2.getLeaveTypeCode("medical leave"));
        // Code 7, one past the range, gets an empty name.
        assertEquals("", AttendanceAdapter2.getLeaveTypeName(7));
    }

    @Test
    public void activityDateIsShownInFullAndBadDatesShowNothing() {
        assertEquals("16 December 2026 08:05 PM", AlmanacAdapter.formatDateTime("2026-12-16 20:05:00"));
        // Both a slash-separated day/month/year and an empty string fall back to "" instead of
        // throwing.
        assertEquals("", AlmanacAdapter.formatDateTime("16/12/2026"));
        assertEquals("", AlmanacAdapter.formatDateTime(""));
    }
}
