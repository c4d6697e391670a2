/*
 * Checks Judger.checkTimetableFormat on single timetable fields: it accepts values, reserved
 * words, ranges and comma lists within each type's bounds, and for each kind of refusal it writes
 * a given message into failInfo.
 */
package com.zalroren.util.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JudgerTest {

    private static String refusal(String field, TimetableType type) {
        StringBuilder failInfo = new StringBuilder();
        // Fails the test if the field is accepted; the field itself serves as the assertion
        // message.
        assertFalse(field, Judger.checkTimetableFormat(field, type, failInfo));
        return failInfo.toString();
    }

    @Test
    public void acceptsReservedWordsValuesRangesAndListsWithinBounds() {
        StringBuilder failInfo = new StringBuilder();
        assertTrue(Judger.checkTimetableFormat("*", TimetableType.YEAR, failInfo));
        assertTrue(Judger.checkTimetableFormat("N/A", TimetableType.WEEKDAY, failInfo));
        assertTrue(Judger.checkTimetableFormat("0", TimetableType.HOUR, failInfo));
        assertTrue(Judger.checkTimetableFormat("1970-2050", TimetableType.YEAR, failInfo));
        assertTrue(Judger.checkTimetableFormat("1,6,12", TimetableType.MONTH, failInfo));
        // Accepted fields append nothing to failInfo.
        assertEquals("", failInfo.toString());
    }

    @Test
    public void saysWhyItRefuses() {
        assertEquals("值24不在该字段的取值范围0到23内", refusal("24", TimetableType.HOUR));
        // Each end of a range is checked against the bounds, so a start of 0 is refused for DAY,
        // whose values run from 1 to 31.
        assertEquals("值0不在该字段的取值范围1到31内", refusal("0-5", TimetableType.DAY));
        // Equal ends are refused: the minimum must be strictly less than the maximum.
        assertEquals("最小取值5大于最大取值5", refusal("5-5", TimetableType.MINUTE));
        assertEquals("非法格式", refusal("1984-哈哈", TimetableType.YEAR));
        assertEquals("存在重复的值3", refusal("1,3,3", TimetableType.MONTH));
        // N/A passes for WEEKDAY but is refused as an illegal format for MONTH.
        assertEquals("非法的格式", refusal("N/A", TimetableType.MONTH));
    }
}
