/*
 * Lists the fields of a timetable, each with inclusive numeric bounds and the words accepted in
 * place of a number; Judger checks field strings against both.
 */
package com.zalroren.util.timetable;

import com.google.common.collect.Lists;

import java.util.List;

public enum TimetableType {
    YEAR {
        @Override
        public int[] valueRegion() {
            return new int[] {1970, 2050};
        }
    },
    MONTH {
        @Override
        public int[] valueRegion() {
            return new int[] {1, 12};
        }
    },
    DAY {
        @Override
        public int[] valueRegion() {
            return new int[] {1, 31};
        }

        @Override
        public List<String> reservedWords() {
            // DAY and WEEKDAY also accept "N/A" besides "*".
            return Lists.newArrayList("*", "N/A");
        }
    },
    WEEKDAY {
        @Override
        public int[] valueRegion() {
            return new int[] {1, 7};
        }

        @Override
        public List<String> reservedWords() {
            return Lists.newArrayList("*", "N/A");
        }
    },
    HOUR {
        @Override
        public int[] valueRegion() {
            return new int[] {0, 23};
        }
    },
    MINUTE {
        @Override
        public int[] valueRegion() {
            return new int[] {0, 59};
        }
    },
    SECOND {
        @Override
        public int[] valueRegion() {
            return new int[] {0, 59};
        }
    };

    /**
     * Returns {min, max}, both inclusive; each call builds a new array.
     */
    public abstract int[] valueRegion();

    /**
     * Default for every constant except DAY and WEEKDAY: only "*"; each call builds a new list.
     */
    public List<String> reservedWords() {
        return Lists.newArrayList("*");
    }
}
