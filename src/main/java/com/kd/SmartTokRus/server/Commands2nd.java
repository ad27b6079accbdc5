package com.kd.SmartTokRus.server;

import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.contents.Outer;
import com.kd.SmartTokRus.server.contents.Schedule;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Builds and sends 2nd-generation packets, one per call: 0, 0, room mask, 0, gateway ID at 4-11,
 * cmd at 12 (as the caller set it), body size little-endian at 13-14, then the body, which is the
 * code byte followed by its values. No CRC bytes are sent or counted.
 * HOTWATER_ON (10), REPEAT_RESERVE (7) and CIRCLE_RESERVE (8) keep the values inherited from Commands.
 */
public class Commands2nd extends Commands {
    public static byte CMD_OPERATEMODE_NONE            = 0x00;
    public static byte CMD_OPERATEMODE_INIT_STATUS     = 0x00;
    public static byte CMD_OPERATEMODE_NO_ROOM         = 0x00;
    public static byte CMD_OPERATEMODE_WATER_SET_TEMP  = 0x0B;
    public static byte CMD_OPERATEMODE_QUICK_HOTWATER  = 0x0C;
    public static byte CMD_OPERATEMODE_HEAT_LEVEL      = 0x0D;
    public static byte CMD_OPERATEMODE_SCHEDULES       = 0x0E;
    public static byte CMD_OPERATEMODE_OUTER_TEMP      = 0x0F;
    public static byte CMD_OPERATEMODE_GAS_AMOUNT      = 0x12;

    public void setCommand(byte code) {
        send(CMD_OPERATEMODE_NO_ROOM, new byte[]{code});
    }

    @Override
    public byte[] setCommand(byte code, byte room) {
        return send(room, new byte[]{code});
    }

    @Override
    public byte[] submitTemp(byte code, byte room, int value) {
        return send(room, new byte[]{code, (byte) value});
    }

    public void submitHotwaterMode(byte code, int value) {
        send(CMD_OPERATEMODE_NO_ROOM, new byte[]{code, (byte) value});
    }

    @Override
    public byte[] submitReserve(byte code, byte room, int hour, int minute) {
        return send(room, new byte[]{code, (byte) hour, (byte) minute});
    }

    @Override
    public byte[] submitReserve(byte code, byte room, int b0, int b1, int b2) {
        return send(room, new byte[]{code, (byte) b0, (byte) b1, (byte) b2});
    }

    /**
     * 25 bytes: the code, then the 24 raw Outer bytes in the order Outer.initState reads them.
     */
    public void submitOuter(byte code, Outer o) {
        send(CMD_OPERATEMODE_NO_ROOM, new byte[]{code,
                o.localOuterTemp0, o.localOuterTemp1, o.localOuterTemp2, o.localOuterTemp3,
                o.localCode0, o.localCode1, o.localCode2, o.localCode3,
                o.outerTempMin0, o.outerTempMin1, o.outerTempMin2, o.outerTempMin3,
                o.outerTempMax0, o.outerTempMax1, o.outerTempMax2, o.outerTempMax3,
                o.heatStopTemp0, o.heatStopTemp1, o.heatStopTemp2, o.heatStopTemp3,
                o.usableDisplay, o.usableControl, o.usableHeatStop, o.stepVar});
    }

    /**
     * 281 bytes: the code, then 40 slots of 7 bytes (enable, num, week, hour, minu, mode, temp) in
     * list order, as HomeStates2nd.setState reads them back. Slots past the list stay zero.
     */
    public void submitSchedule(byte code, ArrayList<Schedule> list) {
        byte[] body = new byte[281];
        body[0] = code;
        for (int i = 0; i < list.size() && i < 40; i++) {
            Schedule s = list.get(i);
            byte[] slot = {s.enable, s.num, s.week, s.hour, s.minu, s.mode, (byte) s.temp};
            System.arraycopy(slot, 0, body, 1 + i * 7, 7);
        }
        send(CMD_OPERATEMODE_NO_ROOM, body);
    }

    /**
     * Frames the body and writes it in one write() on a new thread, marking MyGlobals.status and
     * startTime for ReceiveThread's delay report. With no socket the packet is dropped.
     */
    private byte[] send(byte room, byte[] body) {
        final byte[] packet = new byte[15 + body.length];
        packet[2] = room;
        System.arraycopy(gatewayID, 0, packet, 4, 8);
        packet[12] = cmd;
        packet[13] = (byte) body.length;
        packet[14] = (byte) (body.length >> 8);
        System.arraycopy(body, 0, packet, 15, body.length);
        final Socket socket = this.socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (socket == null) {
                    return;
                }
                MyGlobals.status = String.valueOf(packet[12] & 0xFF);
                MyGlobals.startTime = System.currentTimeMillis();
                try {
                    socket.getOutputStream().write(packet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return packet;
    }
}
