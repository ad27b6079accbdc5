package standin;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a boiler behind the maker's gateway: the state the gateway reports and the app's
 * commands change (GatewayStandIn speaks the wire). kind 1 = 1st generation (RoomCon1nd), 2 = 2nd
 * generation single room (RoomCon2nd), 3 = 2nd generation multi-room (RoomEtc2nd, 2 rooms).
 * Temperatures are held as on the wire, in half degrees (45 = 22.5°); away is currentMode 2.
 */
public class Boiler {

    /** One room; field names follow widget.base.DeviceStates. */
    public static class Room {
        public int operateMode = 2;         // 2 on, 1 off
        public int currentMode = 3;         // app-level code: 1 off, 2 away, 3 inside, 4 floor, 5 repeat, 6 24-h, 8 hot water only
        public int heatMode = 3;            // the mode power on, away off and hot water off return to
        public int currentTemp = 42;
        public int heatSetTemp = 45;
        public int ondolSetTemp = 90;
        public int hotwaterSetTemp = 90;    // a level 1..6 when hotwaterLevels
        public int repeatHour = 6;
        public int repeatMinute = 30;
        public int hours24 = 0;             // 24-h reservation, bit h = hour h
    }

    public final String gatewayId;
    public final int kind;
    public final List<Room> rooms = new ArrayList<>();
    public int heatLevel = 2;
    public boolean fastHotwater = false;
    public boolean hotwaterLevels = false;  // hot water set by level 1..6 instead of degrees
    public boolean hotwater = true;         // false: a 2nd-gen boiler with no hot water (capability bytes 18 and 20 = 1)
    public int outerTemp = -55;             // tenths of a degree
    public int errorCode = 0;
    public byte[] schedules = new byte[280];  // 40 records of 7 bytes
    // Outer bytes 1..24: local temp (sent live), local code 10000, min -20.0, max 40.0, heat stop
    // 25.0 (digits tenths, ones, tens, sign), display on, control off, heat stop off, step
    public byte[] outer = {0, 0, 0, 0, 0x10, 0x27, 0, 0, 0, 0, 2, (byte) 0x80, 0, 0, 4, 0, 0, 5, 2, 0, 2, 1, 1, 0};
    public long gasMeter = 500000;          // tenths of m3
    public int gasPerDay = 25;
    // what the app sent: "LOGIN <frame>", 2nd gen "<cmd> <body>" (e.g. "CE 05 2D"), 1st gen "83 <commands>"
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    Boiler(String gatewayId, int kind) {
        this.gatewayId = gatewayId;
        this.kind = kind;
        for (int i = 0; i < (kind == 3 ? 2 : 1); i++) {
            Room room = new Room();
            room.currentTemp += 2 * i;
            room.heatSetTemp += 2 * i;
            rooms.add(room);
        }
    }

    /** 2nd-gen raw mode byte for an app-level mode (the app maps it back, HomeStates2nd.setState). */
    public static int rawMode(int appMode) {
        int[] raw = {0, 0x01, 0x04, 0x05, 0x06, 0x07, 0x08, 0, 0x0A};
        return appMode >= 0 && appMode < raw.length ? raw[appMode] : 0;
    }

    /**
     * Applies one command to the rooms in mask (0 = all). Codes as the 2nd generation sends them:
     * 1 power off, 2 on, 3 away off, 4 on, 5 inside [t], 6 floor [t], 7 repeat [h, m],
     * 8 24-h [hours mask], 0x0A hot water only [2 on], 0x0B hot water [t], 0x0C fast hot water
     * [2 on], 0x0D heat level [l], 0x0E schedules [280 bytes], 0x0F outer [24 bytes].
     */
    synchronized void apply(int code, int mask, byte[] body) {
        if (code == 0x0D) heatLevel = body[1];
        if (code == 0x0C) fastHotwater = body[1] == 2;
        if (code == 0x0E) schedules = Arrays.copyOfRange(body, 1, 281);
        if (code == 0x0F) outer = Arrays.copyOfRange(body, 1, 25);
        for (int i = 0; i < rooms.size(); i++) {
            if (mask != 0 && rooms.size() > 1 && (mask & (1 << i)) == 0) continue;
            Room r = rooms.get(i);
            int v = body.length > 1 ? body[1] & 0xFF : 0;
            switch (code) {
                case 1: r.operateMode = 1; r.currentMode = 1; break;
                case 2: case 3: r.operateMode = 2; r.currentMode = r.heatMode; break;
                case 4: r.operateMode = 2; r.currentMode = 2; break;
                case 5: r.heatSetTemp = v; heat(r, 3); break;
                case 6: r.ondolSetTemp = v; heat(r, 4); break;
                case 7: r.repeatHour = v; r.repeatMinute = body[2]; heat(r, 5); break;
                case 8: r.hours24 = (body[1] & 0xFF) | (body[2] & 0xFF) << 8 | (body[3] & 0xFF) << 16; heat(r, 6); break;
                case 0x0A: r.currentMode = v == 2 ? 8 : r.heatMode; break;
                case 0x0B: r.hotwaterSetTemp = v; break;
                default: break;
            }
        }
    }

    private void heat(Room r, int mode) {
        r.operateMode = 2;
        r.currentMode = mode;
        r.heatMode = mode;
    }

    /** Gateway ID as bytes: hex pairs, zero-padded to 8 (as Commands.setGatewayID reads it). */
    byte[] idBytes() {
        byte[] b = new byte[8];
        for (int i = 0; i + 1 < gatewayId.length() && i < 16; i += 2)
            b[i / 2] = (byte) Integer.parseInt(gatewayId.substring(i, i + 2), 16);
        return b;
    }

    /** 1st generation: the 42-byte state (HomeStates.setState). */
    synchronized byte[] state1st() {
        Room r = rooms.get(0);
        int rev = Integer.reverse(r.hours24);   // 24-h bytes go MSB-first: hour h = bit 0x80 >> h % 8
        byte[] b = new byte[42];
        System.arraycopy(idBytes(), 0, b, 0, 8);
        byte[] rest = {0, 1, 1, 0, 1, 2, 1, 0, (byte) (errorCode >> 8), (byte) errorCode,
                (byte) r.hotwaterSetTemp, (byte) heatLevel, (byte) 0x80, (byte) r.currentMode,
                (byte) r.currentTemp, (byte) r.heatSetTemp, (byte) r.ondolSetTemp, (byte) r.repeatHour, (byte) r.repeatMinute,
                (byte) (rev >> 24), (byte) (rev >> 16), (byte) (rev >> 8),
                0, 0, (byte) (r.operateMode == 2 ? 0x80 : 0), (byte) (hotwaterLevels ? 2 : 3),
                (byte) (hotwaterLevels ? 1 : 80), (byte) (hotwaterLevels ? 6 : 120), 60, (byte) 130, 20, 80, 0, 0};
        System.arraycopy(rest, 0, b, 8, 34);
        return b;
    }

    /** 2nd generation: the 33-byte capability block (HomeStates2nd.initState); 2 = usable, 1 = not. */
    byte[] did() {
        int etc = kind == 3 ? 1 : 2;
        return bytes(kind == 3 ? 0x01 : 0x07, 2, 0, 0, 0, 0x10, 0x10, 0x10,
                2, 2, 2, 20, 80, etc, 60, 130,
                2, 2, hotwater ? 2 : 1, etc, !hotwater ? 1 : hotwaterLevels ? 4 : 2, hotwaterLevels ? 1 : 80, hotwaterLevels ? 6 : 120,
                etc, 3, 2, 2, 2, 2, 1, 1, 2, rooms.size());
    }

    /** 2nd generation status: 29 bytes single room, or 15 bytes and 13 per room (HomeStates2nd.setState). */
    synchronized byte[] status2nd(int code) {
        byte[] o = outerDigits();
        Room r = rooms.get(0);
        if (kind != 3) {
            return bytes(code, 0xFF, o[0], o[1], o[2], o[3], errorCode, errorCode >> 8,
                    rawMode(r.currentMode), r.operateMode, r.currentTemp, r.heatSetTemp, r.ondolSetTemp, r.hotwaterSetTemp,
                    r.repeatHour, r.repeatMinute, r.hours24, r.hours24 >> 8, r.hours24 >> 16, heatLevel, weekly(0),
                    outer[20], outer[21], heatStopped(), 0, 0, 2, heatStopped(), fastHotwater ? 2 : 1);
        }
        byte[] b = new byte[15 + 13 * rooms.size()];
        System.arraycopy(bytes(code, 0xFF, errorCode, errorCode >> 8, outer[20], outer[21], heatStopped(), heatStopped(),
                o[0], o[1], o[2], o[3], 0, 0, rooms.size()), 0, b, 0, 15);
        for (int i = 0; i < rooms.size(); i++) {
            r = rooms.get(i);
            System.arraycopy(bytes(weekly(i), rawMode(r.currentMode), r.operateMode, r.currentTemp, r.heatSetTemp,
                    r.hotwaterSetTemp, r.repeatHour, r.repeatMinute, r.hours24, r.hours24 >> 8, r.hours24 >> 16, 0, 0),
                    0, b, 15 + 13 * i, 13);
        }
        return b;
    }

    /** Content blocks: 0x0E schedules (281 bytes), 0x0F outer (25), 0x12 gas (693). */
    synchronized byte[] content(int code) {
        if (code == 0x12) return gas();
        byte[] src = code == 0x0E ? schedules : outer;
        byte[] b = new byte[src.length + 1];
        b[0] = (byte) code;
        System.arraycopy(src, 0, b, 1, src.length);
        if (code == 0x0F) System.arraycopy(outerDigits(), 0, b, 1, 4);
        return b;
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    /** 2 when an enabled weekly record covers room i, else 1. */
    int weekly(int i) {
        for (int k = 0; k < 280; k += 7) {
            int num = schedules[k + 1];
            if (schedules[k] == 2 && schedules[k + 2] > 0 && (num == 0 || (num & (1 << i)) != 0)) return 2;
        }
        return 1;
    }

    /** 2 while the outer heat stop is on and the outside is at or above its temperature. */
    int heatStopped() {
        int stop = (outer[18] * 100 + outer[17] * 10 + outer[16]) * ((outer[19] & 0x80) != 0 ? -1 : 1);
        return outer[22] == 2 && outerTemp >= stop ? 2 : 1;
    }

    /** Outer temperature as the app reads it: tenths, ones, tens, sign bit 7. */
    byte[] outerDigits() {
        int a = Math.abs(outerTemp);
        return new byte[]{(byte) (a % 10), (byte) (a / 10 % 10), (byte) (a / 100 % 10), (byte) (outerTemp < 0 ? 0x80 : 0)};
    }

    /** The 693-byte gas block: meter now, daily readings of this and last month, monthly ones of this and last year. */
    byte[] gas() {
        byte[] b = new byte[693];
        b[0] = 0x12;
        putInt(b, 1, gasMeter);
        LocalDate today = LocalDate.now();
        for (int back = 0; back < 2; back++) {
            LocalDate first = today.withDayOfMonth(1).minusMonths(back);
            int base = first.getMonthValue() % 2 == 1 ? 5 : 253;
            for (LocalDate d = first; d.getMonth() == first.getMonth() && !d.isAfter(today); d = d.plusDays(1))
                gasRecord(b, base + 8 * (d.getDayOfMonth() - 1), d, today);
            int year = today.getYear() - back;
            base = year % 2 == 1 ? 501 : 597;
            for (int m = 1; m <= 12 && !LocalDate.of(year, m, 1).isAfter(today); m++)
                gasRecord(b, base + 8 * (m - 1), LocalDate.of(year, m, 1), today);
        }
        return b;
    }

    private void gasRecord(byte[] b, int at, LocalDate d, LocalDate today) {
        b[at + 1] = (byte) d.getDayOfMonth();
        b[at + 2] = (byte) d.getMonthValue();
        b[at + 3] = (byte) (d.getYear() - 2000);
        putInt(b, at + 4, Math.max(0, gasMeter - gasPerDay * (ChronoUnit.DAYS.between(d, today) + 1)));
    }

    private static void putInt(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
