/*
 * Feeds second-generation content blocks into HomeStates2nd.setState and checks the fields they
 * fill. The blocks are schedules (tag 0x0E), outdoor settings (0x0F), two alarm lists (0x10, 0x11)
 * and gas readings (0x12), each padded to the length its block needs. Every block passes through
 * receive(), which also asserts that the listener was never called. The gas tests build the meter
 * table around today's date, so their expected usage is computed from the same calendar values.
 */
package com.kd.SmartTokRus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.kd.SmartTokRus.server.contents.Outer;
import com.kd.SmartTokRus.server.contents.Schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 2nd-gen content blocks (hosts.md 2.4.4) through HomeStates2nd.setState: parsed, no listener call. */
@RunWith(RobolectricTestRunner.class)
public class ContentsTest {
    /**
     * Collects listener calls as "success,hasError"; for content blocks it must stay empty.
     */
    final List<String> calls = new ArrayList<>();
    final HomeStates2nd h = new HomeStates2nd();
    {
        // This instance initializer sets roomType before any setState call. It runs on the fresh
        // instance JUnit creates for each test method.
        h.roomType = HomeStates.RoomType.RoomCon2nd;
    }

    void receive(byte[] body) {
        h.setState(body, (success, hasError) -> calls.add(success + "," + hasError));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void scheduleBlockKeepsValidRecordsAtTheirSlots() {
        // Slots 0 and 3 hold valid records and slots 1 and 2 hold invalid ones. Padding to 281
        // bytes gives the full forty 7-byte slots after the tag.
        byte[] body = Hex.bytes("0E"
                + " 02 00 0A 07 00 05 2C"      // Mon+Wed 07:00 inside 22 degrees
                + " 02 00 0A 08 00 02 2C"      // mode 2: dropped
                + " 02 00 80 09 00 05 2C"      // week 0x80: dropped
                + " 02 01 41 16 1E 0A A0", 281);   // Sun+Sat 22:30 hot water 80 degrees
        receive(body);
        // Receiving the same block twice and still getting two entries shows that a new block
        // replaces the list rather than adding to it.
        receive(body);

        assertEquals(2, h.schedules.size());
        Schedule s = h.schedules.get(0);
        // idx keeps the slot number (0 here, 3 below), not the position in the list.
        assertEquals(Arrays.asList(0, 2, 0x0A, 7, 0, 5, 0x2C),
                Arrays.asList(s.idx, (int) s.enable, (int) s.week, (int) s.hour, (int) s.minu, (int) s.mode, s.temp));
        s = h.schedules.get(1);
        assertEquals(Arrays.asList(3, 1, 0x41, 22, 30, 0x0A, 0xA0),
                Arrays.asList(s.idx, (int) s.num, (int) s.week, (int) s.hour, (int) s.minu, (int) s.mode, s.temp));
    }

    @Test
    public void outerBlockDecodesDigitTemperaturesAndRegion() {
        receive(Hex.bytes("0F 05 03 02 80 11 27 00 00 00 00 01 80 00 05 03 00 00 08 01 00 02 01 02 03"));

        Outer o = h.outer;
        assertEquals(-23.5f, o.localOuterTemp, 0f);
        assertEquals("10001", o.localCode);
        assertEquals(-10f, o.outerTempMin, 0f);
        assertEquals(35f, o.outerTempMax, 0f);
        assertEquals(18f, o.heatStopTemp, 0f);
        assertEquals(Arrays.asList(2, 1, 2, 3),
                Arrays.asList((int) o.usableDisplay, (int) o.usableControl, (int) o.usableHeatStop, (int) o.stepVar));
    }

    @Test
    public void outerBlockReadsUnderALocaleWithOtherDigits() {
        Locale before = Locale.getDefault();
        // Sets a default locale with Thai digits. The same block must still give the values the
        // previous test asserts, and finally restores the old default so later tests are
        // unaffected.
        Locale.setDefault(Locale.forLanguageTag("th-TH-u-nu-thai"));
        try {
            receive(Hex.bytes("0F 05 03 02 80 11 27 00 00 00 00 01 80 00 05 03 00 00 08 01 00 02 01 02 03"));
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(-23.5f, h.outer.localOuterTemp, 0f);
        assertEquals(18f, h.outer.heatStopTemp, 0f);
    }

    /** A schedule goes to the weekly detail screen in a Bundle, as RemoteReserveWeekly sends it. */
    @Test
    public void scheduleInAnIntentHoldsNoFileDescriptors() {
        Schedule s = new Schedule();
        while (s.hashCode() % 2 == 0) s = new Schedule();
        Intent intent = new Intent().putExtra("Schedule", s);
        // hasFileDescriptors reports whether any extra carries a file descriptor; the Schedule
        // must add none.
        assertFalse(intent.hasFileDescriptors());
    }

    @Test
    public void alarmBlocksKeepEnabledEntries() {
        // A 46-byte block with two alarm entries, of which only the first is kept. Its phone bytes
        // 78 56 34 12 come back reversed as "12345678".
        receive(Hex.bytes("10 78 56 34 12 00 00 02 32 01  11 11 11 11 00 00 00 05 01", 46));
        assertEquals(1, h.hyos.size());
        assertEquals("12345678", h.hyos.get(0).phoneNumber);
        assertEquals(2, h.hyos.get(0).repeatDate);
        assertEquals(2, h.hyos.get(0).repeatHour);

        // A 56-byte block. The all-zero first entry is dropped, and the second gives "87654321"
        // from 21 43 65 87 and the range 5 to 0x1E = 30.
        receive(Hex.bytes("11 00 00 00 00 00 00 00 00 00 00 00  21 43 65 87 00 00 01 05 1E 02 01", 56));
        assertEquals(1, h.safes.size());
        assertEquals("87654321", h.safes.get(0).phoneNumber);
        assertEquals(5, h.safes.get(0).tempMin);
        assertEquals(30, h.safes.get(0).tempMax);
    }

    /** Readings are built around today's date, as the gateway would hold them. */
    @Test
    public void gasBlockGivesDailyAndMonthlyUsage() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DAY_OF_MONTH);
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MONTH, -1);
        int lastMonthYear = before.get(Calendar.YEAR), lastMonth = before.get(Calendar.MONTH) + 1;
        int lastMonthDays = before.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 693 bytes: the tag, a 4-byte live reading at offset 1, two 31-record daily tables at 5
        // and 253, and two 12-record monthly tables at 501 and 597. Records are 8 bytes, so 5 +
        // 248 = 253 and 501 + 96 = 597.
        byte[] g = new byte[693];
        g[0] = 0x12;
        // This is today's stored reading plus 7, so today's use comes out as 7.
        long live = 1000 + 10 * (today - 1) + 7;
        le32(g, 1, live);
        // Which daily table holds the current month flips with the month's parity, and which
        // monthly table holds the current year flips with the year's parity. Last month and last
        // year take the other table.
        for (int k = 0; k < lastMonthDays; k++) record(g, month % 2 == 1 ? 253 : 5, k, k + 1, lastMonth, lastMonthYear, 100 + 5 * k);
        for (int k = 0; k < today; k++) record(g, month % 2 == 1 ? 5 : 253, k, k + 1, month, year, 1000 + 10 * k);
        for (int k = 0; k < 12; k++) record(g, year % 2 == 1 ? 597 : 501, k, 1, k + 1, year - 1, 10 + 5 * k);
        for (int k = 0; k < month; k++) record(g, year % 2 == 1 ? 501 : 597, k, 1, k + 1, year, 100 + 10 * k);
        receive(g);

        // entry k = use on day / in month k+1; the current one runs to the live meter reading
        assertArrayEquals(usage(31, today, 10, 7), Arrays.copyOf(h.gas.datesGas.get(0), 31));
        // Last month's final day runs to this month's first reading: 1000 - (100 + 5 ×
        // (lastMonthDays - 1)).
        assertArrayEquals(usage(31, lastMonthDays, 5, 1000 - (100 + 5 * (lastMonthDays - 1))),
                Arrays.copyOf(h.gas.datesGas.get(1), 31));
        assertArrayEquals(usage(12, month, 10, live - (100 + 10 * (month - 1))), Arrays.copyOf(h.gas.monthGas.get(0), 12));
        // Last year's December runs to this January's reading: 100 - (10 + 5 × 11) = 35.
        assertArrayEquals(usage(12, 12, 5, 100 - 65), Arrays.copyOf(h.gas.monthGas.get(1), 12));
    }

    /** Neither today's daily reading nor this month's monthly one is stored yet: no use for them. */
    @Test
    public void gasWithoutTodaysReadingGivesNoUseToday() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DAY_OF_MONTH);
        byte[] g = new byte[693];
        g[0] = 0x12;
        le32(g, 1, 5000);
        // Only days 1 to today - 1 are written; on the first day of a month the loop writes
        // nothing.
        for (int k = 0; k < today - 1; k++) record(g, month % 2 == 1 ? 5 : 253, k, k + 1, month, year, 1000 + 10 * k);
        receive(g);

        // With no record for today, today's daily entry and this month's monthly entry stay 0 even
        // though the live reading is 5000.
        assertEquals(0L, (long) h.gas.datesGas.get(0)[today - 1]);
        assertEquals(0L, (long) h.gas.monthGas.get(0)[month - 1]);
    }

    /** 8-byte record k at base: unused, day, month, year - 2000, reading (uint32 LE). */
    static void record(byte[] g, int base, int k, int day, int month, int year, long reading) {
        // Byte 0 of each record is left zero. The year goes into one byte as its offset from 2000.
        int at = base + 8 * k;
        g[at + 1] = (byte) day;
        g[at + 2] = (byte) month;
        g[at + 3] = (byte) (year - 2000);
        le32(g, at + 4, reading);
    }

    static void le32(byte[] g, int at, long v) {
        // Writes the low byte first: v = 1007 (0x3EF) is written as 0xEF, 0x03, 0, 0.
        for (int i = 0; i < 4; i++) g[at + i] = (byte) (v >> (8 * i));
    }

    static Long[] usage(int length, int filled, long step, long last) {
        Long[] u = new Long[length];
        Arrays.fill(u, 0L);
        // Entries 0 to filled - 2 get step, entry filled - 1 gets last, and the rest stay 0.
        // filled must be at least 1, which today and month always are.
        Arrays.fill(u, 0, filled - 1, step);
        u[filled - 1] = last;
        return u;
    }
}
