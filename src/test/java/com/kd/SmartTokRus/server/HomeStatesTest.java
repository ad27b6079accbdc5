/*
 * Feeds the first-generation 42-byte STATE block and altered copies of it to HomeStates.setState.
 * Each test checks the home fields, the single room, the temperature units and ranges, and what
 * the listener is told. Changing single bytes shows which bytes drive the units, the default
 * ranges, the error code and the length check.
 */
package com.kd.SmartTokRus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** 1st-gen 42-byte state (hosts.md 2.7), as RemoteMains hands it to HomeStates.setState. */
public class HomeStatesTest {
    // hosts.md 2.7 example, with 24-h bytes 80 00 01 at [27..29]
    static final String STATE = "01 23 45 67 89 AB CD EF 00 01 01 00 01 02 01 00 00 00 5A 02 80 03 2A 2D 5A 06 1E"
            + " 80 00 01 00 00 80 03 50 78 3C 82 14 50 00 00";

    /**
     * Records each call as "success,hasError"; the last test checks both of its calls in order.
     */
    final List<String> calls = new ArrayList<>();
    final HomeStates.HomeStateListener listener = (success, hasError) -> calls.add(success + "," + hasError);

    @Test
    public void stateBlockFillsHomeAndItsOneRoom() {
        HomeStates h = new HomeStates();
        h.setState(Hex.bytes(STATE), listener);

        assertEquals(Arrays.asList("true,false"), calls);
        // The first eight bytes become the serial, written as lowercase hex.
        assertEquals("0123456789abcdef", h.sn);
        assertEquals(3, h.currentMode);
        assertTrue(h.isActive);
        assertEquals(90, h.ondolHeatTemp);
        assertEquals(90, h.hotwaterTemp);
        assertEquals(2, h.heatLevel);
        assertEquals(2, h.usable24HourReserve);
        // tempControlType 0x03: half-degree units, hot-water mode 3 keeps the range sent
        assertEquals(0.5f, h.iUnit, 0f);
        assertEquals(0.5f, h.wUnit, 0f);
        assertEquals(3, h.hotwaterMode);
        assertEquals(Arrays.asList(80, 120, 60, 130, 20, 80), Arrays.asList(h.hotwaterMin, h.hotwaterMax,
                h.ondolHeatMin, h.ondolHeatMax, h.insideHeatMin, h.insideHeatMax));

        assertEquals(1, h.roomStates.size());
        RoomState r = h.roomStates.get(0);
        assertEquals(3, r.currentMode);
        assertEquals(42, r.currentInsideTemp);
        assertEquals(45, r.insideHeatTemp);
        assertEquals(90, r.hotwaterTemp);
        assertEquals(6, r.repeatReserveHour);
        assertEquals(30, r.repeatReserveMinu);
        assertTrue(r.isActive);
        // 1st gen keeps the 24-h bytes MSB-first as sent
        assertEquals(Arrays.asList(0x80, 0x00, 0x01), Arrays.asList(r.hour24ReserveTime1 & 0xFF,
                r.hour24ReserveTime2 & 0xFF, r.hour24ReserveTime3 & 0xFF));
    }

    @Test
    public void unitsFollowTempControlTypeAndEmptyRangesTakeDefaults() {
        // Hex.bytes returns a new array, so changing bytes here leaves STATE untouched for other
        // tests.
        byte[] b = Hex.bytes(STATE);
        b[13] = 1;          // one-room model
        b[33] = 0x2A;       // inside unit 1 degree, hot-water unit 1 degree, hot-water mode 2 (set-A)
        // Zeroing bytes 34 to 39 empties the ranges sent in the block, so the defaults asserted
        // below apply: hotwater 60-120, ondolHeat 80-166, insideHeat 20-80.
        Arrays.fill(b, 34, 40, (byte) 0);
        HomeStates h = new HomeStates();
        h.setState(b, null);

        assertEquals(1f, h.iUnit, 0f);
        assertEquals(0.5f, h.oUnit, 0f);
        assertEquals(1f, h.wUnit, 0f);
        assertEquals(4, h.hotwaterUnit);
        assertEquals(Arrays.asList(60, 120, 80, 166, 20, 80), Arrays.asList(h.hotwaterMin, h.hotwaterMax,
                h.ondolHeatMin, h.ondolHeatMax, h.insideHeatMin, h.insideHeatMax));
    }

    @Test
    public void errorBytesAndShortBlocksReachTheListener() {
        byte[] b = Hex.bytes(STATE);
        b[16] = 0x01;
        // Error bytes 0x01 and 0x2C form 0x012C = 300.
        b[17] = 0x2C;
        HomeStates h = new HomeStates();
        h.setState(b, listener);
        assertEquals(300, h.errorCode);

        // A block one byte short of 42 is rejected, so the listener gets "false,false" after the
        // first call's "true,true".
        h.setState(Arrays.copyOf(b, 41), listener);
        assertEquals(Arrays.asList("true,true", "false,false"), calls);
    }
}
