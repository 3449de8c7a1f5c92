/*
 * Checks PMInfo, the maintenance notice Jackson reads: isPMS() is true only when activity is set
 * and now lies between start and end, and getPmTime() prints both ends with Korean weekday names.
 * file() builds the JSON from LocalDateTime values split into date and time strings, as the server
 * sends them.
 */
package com.syvorio.woongjinbooks.data;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PMInfoTest {
    /** The maintenance file as the server sends it (unknown keys included). */
    private static PMInfo file(boolean active, LocalDateTime from, LocalDateTime to) throws Exception {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm");
        // Reading must succeed with keys beyond the date fields present.
        String json = String.format("{\"activity\":%s,\"fromDate\":\"%s\",\"startTime\":\"%s\",\"endDate\":\"%s\","
                + "\"endTime\":\"%s\",\"title\":\"점검\",\"message\":\"m\",\"os\":\"all\"}",
                active, day.format(from), time.format(from), day.format(to), time.format(to));
        return new ObjectMapper().readValue(json, PMInfo.class);
    }

    @Test
    public void maintenanceOnlyWhenActiveAndNowInsideTheWindow() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // Windows ending in the past or starting in the future are both outside, even when active.
        assertTrue(file(true, now.minusHours(1), now.plusHours(1)).isPMS());
        assertFalse(file(false, now.minusHours(1), now.plusHours(1)).isPMS());
        assertFalse(file(true, now.plusHours(1), now.plusHours(2)).isPMS());
        assertFalse(file(true, now.minusHours(2), now.minusHours(1)).isPMS());
        // Active but with no dates is never maintenance.
        PMInfo noDates = new PMInfo();
        noDates.setActivity(true);
        assertFalse(noDates.isPMS());
    }

    @Test
    public void timeLinesNameBothEndsWithKoreanWeekdays() throws Exception {
        // Each end prints as yyyy/MM/dd(weekday) HH:mm, the start followed by 부터 and the end by
        // 까지; with no dates the result is null.
        PMInfo pm = file(true, LocalDateTime.of(2024, 3, 5, 9, 0), LocalDateTime.of(2024, 3, 6, 11, 30));
        assertEquals("*작업일시:\n2024/03/05(화) 09:00 부터\n2024/03/06(수) 11:30 까지", pm.getPmTime());
        assertNull(new PMInfo().getPmTime());
    }
}
