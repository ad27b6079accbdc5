/*
 * Drives HomeStates2nd with second-generation bodies. initState reads the capability block DID,
 * and setState reads status blocks for the RoomCon2nd and RoomEtc2nd room types. The listener
 * records each call as "success,hasError", so tests check both the parsed fields and whether a
 * block was accepted. One test stores its instance in the static BaseActivity.homeStates, which
 * forgetHome clears after every test.
 */
package com.kd.SmartTokRus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.common.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 2nd-gen capability block (hosts.md 2.4.1) and status blocks (2.4.2, 2.4.3), bodies as ReceiveThread passes them. */
@RunWith(RobolectricTestRunner.class)
public class HomeStates2ndTest {
    /**
     * 33 bytes. The asserted ranges appear in it as the pairs 14 50, 3C 82 and 50 78, which are
     * 20/80, 60/130 and 80/120 in decimal.
     */
    static final String DID = "07 02 02 00 00 10 10 10 02 02 02 14 50 02 3C 82 02 02 02 02 03 50 78 02 03 02 02 02 02 01 01 02 01";
    // hosts.md 2.8 status example, with 24-h bytes 01 80 83 and heat-stop 01 at [23], 02 at [27]
    static final String STATUS = "00 FF 05 05 00 80 00 00 05 02 2A 2D 5A 5A 06 1E 01 80 83 02 01 02 01 01 00 00 02 02 01";

    final List<String> calls = new ArrayList<>();
    final HomeStates.HomeStateListener listener = (success, hasError) -> calls.add(success + "," + hasError);

    @After
    public void forgetHome() {
        BaseActivity.homeStates = null;
    }

    /**
     * Returns a fresh instance for each call, so no state carries over between cases, including
     * between the rounds of rawModesMapToAppModes.
     */
    static HomeStates2nd home(HomeStates.RoomType type) {
        HomeStates2nd h = new HomeStates2nd();
        h.roomType = type;
        return h;
    }

    @Test
    public void capabilityBlockSetsModelRangesAndUnits() {
        HomeStates2nd h = home(HomeStates.RoomType.RoomCon2nd);
        h.initState(Hex.bytes(DID));

        assertEquals(R.string.model_name_NCB_500Serise, h.boilerStr);
        assertEquals(2, h.usablePower);
        assertEquals(2, h.usableGasAmount);
        assertEquals(1, h.roomCnt);
        assertEquals(Arrays.asList(20, 80, 60, 130, 80, 120), Arrays.asList(h.insideHeatMin, h.insideHeatMax,
                h.ondolHeatMin, h.ondolHeatMax, h.hotwaterMin, h.hotwaterMax));
        assertEquals(0.5f, h.iUnit, 0f);
        assertEquals(0.5f, h.oUnit, 0f);
        assertEquals(1f, h.wUnit, 0f);
    }

    @Test
    public void shortCapabilityBlockIsZeroPaddedAndEtc2ndUsesItsOwnModelNames() {
        HomeStates2nd h = home(HomeStates.RoomType.RoomEtc2nd);
        // Only two bytes, so the fields past them read as zero. For RoomEtc2nd the model name is
        // heat_tab_room_modelcode.
        h.initState(Hex.bytes("02 02"));

        assertEquals(R.string.heat_tab_room_modelcode, h.boilerStr);
        assertEquals(0, h.roomCnt);
        assertEquals(0, h.usableGasAmount);
    }

    @Test
    public void con2ndStatusFillsHomeAndItsOneRoom() {
        HomeStates2nd h = home(HomeStates.RoomType.RoomCon2nd);
        h.setState(Hex.bytes(STATUS), listener);

        assertEquals(Arrays.asList("true,false"), calls);
        assertEquals(-5.5f, h.currentOuterTemp, 0f);
        assertEquals(3, h.currentMode);
        assertTrue(h.isActive);
        assertEquals(90, h.ondolHeatTemp);
        assertEquals(2, h.heatLevel);
        assertEquals(2, h.statusDisplayOuterTemp);
        assertEquals(1, h.statusHeatStopOuterTemp);
        assertEquals(2, h.statusHeatStopOuterTemp2);
        assertEquals(1, h.statFastHotwater);

        assertEquals(1, h.roomStates.size());
        // Room 0 takes its room fields from the same block. Its 24-h bytes 01 80 83 come out
        // bit-reversed as 80 01 C1; for example, 0x83 = 1000 0011 becomes 1100 0001 = 0xC1.
        RoomState r = h.roomStates.get(0);
        assertEquals(1, r.usableWeekly);
        assertEquals(3, r.currentMode);
        assertEquals(42, r.currentInsideTemp);
        assertEquals(45, r.insideHeatTemp);
        assertEquals(90, r.hotwaterTemp);
        assertEquals(6, r.repeatReserveHour);
        assertEquals(30, r.repeatReserveMinu);
        assertTrue(r.isActive);
        // 24-h bytes arrive LSB-first and are bit-reversed for the MSB-first screens
        assertEquals(Arrays.asList(0x80, 0x01, 0xC1), Arrays.asList(r.hour24ReserveTime1 & 0xFF,
                r.hour24ReserveTime2 & 0xFF, r.hour24ReserveTime3 & 0xFF));
    }

    @Test
    public void outerTemperatureReadsUnderALocaleWithOtherDigits() {
        Locale before = Locale.getDefault();
        // Sets a default locale with Thai digits. The outer temperature must still parse to -5.5
        // and the listener must still report success; finally restores the old default.
        Locale.setDefault(Locale.forLanguageTag("th-TH-u-nu-thai"));
        try {
            HomeStates2nd h = home(HomeStates.RoomType.RoomCon2nd);
            h.setState(Hex.bytes(STATUS), listener);
            assertEquals(Arrays.asList("true,false"), calls);
            assertEquals(-5.5f, h.currentOuterTemp, 0f);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void rawModesMapToAppModes() {
        // Each pair is a raw status mode byte and the app mode it must become.
        int[][] rawToApp = {{0x01, 1}, {0x02, 102}, {0x03, 103}, {0x04, 2}, {0x05, 3}, {0x06, 4},
                {0x07, 5}, {0x08, 6}, {0x0A, 8}, {0x0C, 0x0C}};
        byte[] b = Hex.bytes(STATUS);
        b[9] = 0x01;    // operateMode off
        for (int[] m : rawToApp) {
            HomeStates2nd h = home(HomeStates.RoomType.RoomCon2nd);
            b[8] = (byte) m[0];
            // A null listener is accepted here. With operate mode off, isActive stays false
            // whatever the raw mode is.
            h.setState(b, null);
            assertEquals("raw " + m[0], m[1], h.roomStates.get(0).currentMode);
            assertFalse(h.isActive);
        }
    }

    @Test
    public void errorCodesAndBadBlocksReachTheListener() {
        byte[] b = Hex.bytes(STATUS);
        b[6] = 0x02;    // errorCodeH
        b[7] = 0x01;    // errorCodeL
        HomeStates2nd h = home(HomeStates.RoomType.RoomCon2nd);
        h.setState(b, listener);
        // High byte 0x02 and low byte 0x01 give 0x0102 = 258, and the listener's first call is
        // "true,true".
        assertEquals(0x0102, h.errorCode);

        // an Etc2nd block must reach its first room block
        home(HomeStates.RoomType.RoomEtc2nd).setState(Hex.bytes("00 FF 00 00 02 01 01 01 05 05 00 80 00 00 01"), listener);
        // The 15-byte Etc2nd block ends before its first room block, so the second call is
        // "false,false".
        assertEquals(Arrays.asList("true,true", "false,false"), calls);
    }

    @Test
    public void etc2ndStatusListsEveryRoomWithTheFirstTwiceForAllRooms() {
        HomeStates2nd h = home(HomeStates.RoomType.RoomEtc2nd);
        // This test publishes h through the static BaseActivity.homeStates; forgetHome resets it
        // afterwards.
        BaseActivity.homeStates = h;
        // body as ReceiveThread passes it: 1009 bytes, zero past the packet
        h.setState(Hex.bytes("00 FF 00 00 02 01 01 01 05 05 00 80 00 00 02"
                + " 00 05 02 2A 2D 5A 06 1E 00 00 00 00 00"
                + " 00 0C 01 28 2C 5A 00 00 01 00 00 00 00", 1009), listener);

        assertEquals(Arrays.asList("true,false"), calls);
        assertEquals(2, h.roomCnt);
        assertEquals(2, h.statusDisplayOuterTemp);
        assertEquals(1, h.statusControlOuterTemp);
        assertEquals(-5.5f, h.currentOuterTemp, 0f);
        assertEquals(3, h.currentMode);
        assertEquals(45, h.insideHeatTemp);

        // Entries 0 and 1 are the same object, the first room, so the list holds roomCnt + 1 = 3
        // entries. The home-level mode and temperature asserted above equal this room's values.
        assertSame(h.roomStates.get(0), h.roomStates.get(1));
        assertEquals(3, h.roomStates.get(0).currentMode);
        assertEquals(45, h.roomStates.get(0).insideHeatTemp);
        assertTrue(h.roomStates.get(0).isActive);
        RoomState second = h.roomStates.get(2);
        assertFalse(second.isActive);    // operateMode 01: switched off
        assertEquals(8, second.currentMode);
        assertEquals(40, second.currentInsideTemp);
        assertEquals(44, second.insideHeatTemp);
        // Its first 24-h byte, 01, becomes 0x80 after bit reversal.
        assertEquals(0x80, second.hour24ReserveTime1 & 0xFF);
    }
}
