/*
 * Checks one timetable field string against a TimetableType, accepting a reserved word, a single
 * number, an ascending range a-b or a comma list of distinct numbers, each number inside the
 * type's bounds. The result is true or false; on false a reason is appended to the caller's
 * builder.
 */
package com.zalroren.util.timetable;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

public class Judger {

    public static void main(String[] args) {
        StringBuilder builder = new StringBuilder();
        // "1984-哈哈" is not an integer, splits on '-' into two parts, and the second part fails to
        // parse, so this prints false and then 非法格式.
        System.out.println(checkTimetableFormat("1984-哈哈", TimetableType.YEAR, builder));
        System.out.print(builder);
    }
    /**
     * 检查时间字段的格式: 保留字, 单个值, 区间(a-b) 或 多选值(a,b,c).
     *
     * @param timeField
     * @param type
     * @param failInfo
     * @return
     */
    public static boolean checkTimetableFormat(String timeField, final TimetableType type, StringBuilder failInfo) {
        if (type.reservedWords().contains(timeField)) {
            return true;
        }
        try {
            int value = Integer.parseInt(timeField);
            return checkValueRegion(value, type, failInfo);
        } catch (Throwable e) {
            // Reached whenever the whole field is not an integer; "3-9" splits into two parts and
            // is treated as a range.
            List<String> regionList = Splitter.on('-').splitToList(timeField);
            if (regionList.size() == 2) {
                try {
                    int regionBegin = Integer.parseInt(regionList.get(0));
                    int regionEnd = Integer.parseInt(regionList.get(1));
                    // Strictly ascending: "5-5" and "9-3" are both rejected.
                    if (regionBegin < regionEnd) {
                        // The && stops at the first out-of-range end, so at most one bounds
                        // message is appended.
                        return checkValueRegion(regionBegin, type, failInfo) && checkValueRegion(regionEnd, type, failInfo);
                    } else {
                        failInfo.append("最小取值" + regionBegin + "大于最大取值" + regionEnd);
                        return false;
                    }
                } catch (Throwable throwable) {
                    failInfo.append("非法格式");
                    return false;
                }
            } else {
                // Fields with any number of dashes other than one land here; without a comma, as
                // in "abc" or "1-2-3", the split yields a single part and the field is rejected.
                List<String> multiList = Splitter.on(',').splitToList(timeField);
                if (multiList.size() > 1) {
                    List<Integer> selectValues = Lists.newArrayList();
                    for (String select : multiList) {
                        try {
                            int value = Integer.parseInt(select);
                            // For MONTH, "1,2,1" fails on the third item because 1 is already in
                            // selectValues.
                            if (!checkValueRegion(value, type, failInfo) || selectValues.contains(value)) {
                                failInfo.append("存在重复的值"+value);
                                return false;
                            } else {
                                selectValues.add(value);
                            }
                        } catch (Throwable throwable) {
                            failInfo.append("非法格式");
                            return false;
                        }
                    }
                    return true;
                } else {
                    failInfo.append("非法的格式");
                    return false;
                }
            }
        }
    }


    private static boolean checkValueRegion(int value, TimetableType type, StringBuilder failInfo) {
        int[] typeRegion = type.valueRegion();
        // Bounds are inclusive: for HOUR, 0 and 23 pass, 24 fails.
        if (value < typeRegion[0] || value > typeRegion[1]) {
            failInfo.append("值" + value +"不在该字段的取值范围" + typeRegion[0] + "到" + typeRegion[1] + "内");
            return false;
        }
        return true;
    }
}
