/*
 * Checks the second-generation request packets Commands2nd writes. The test hands it a client
 * socket connected to a loopback ServerSocket and reads what arrives at the accepted peer. Each
 * step sets cmd, makes one call, and then body() reads exactly one header plus its body. body()
 * compares the room byte, the gateway ID, the command byte and the length, and returns the body
 * for the test to check.
 */
package com.kd.SmartTokRus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.kd.SmartTokRus.common.MyGlobals;
import com.kd.SmartTokRus.server.contents.Outer;
import com.kd.SmartTokRus.server.contents.Schedule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the packets Commands2nd writes off a real local socket.
 */
public class Commands2ndTest {
    /**
     * These are the same eight bytes as the hex string given to setGatewayID, so body() compares
     * header bytes 4 to 11 with them directly.
     */
    private static final byte[] ID = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
    private ServerSocket server;
    private Socket peer;
    private DataInputStream in;
    private Commands2nd commands;

    @Before
    public void connect() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // connection.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        commands = new Commands2nd();
        commands.setGatewayID("0123456789ABCDEF");
        // The client socket goes straight into the field Commands2nd writes to. It connects before
        // accept() below, which would otherwise block with nothing connecting.
        commands.socket = new Socket("127.0.0.1", server.getLocalPort());
        peer = server.accept();
        // The five-second read timeout makes a packet that never comes fail readFully with an
        // exception instead of hanging the test.
        peer.setSoTimeout(5000);
        in = new DataInputStream(peer.getInputStream());
    }

    @After
    public void close() throws Exception {
        commands.socket.close();
        peer.close();
        server.close();
    }

    /** Reads one packet, checks its header and returns its body. */
    private byte[] body(int room, int cmd) throws Exception {
        // The header layout checked here: bytes 0-3 are 0, 0, room, 0; bytes 4-11 are the gateway
        // ID; byte 12 is the command; bytes 13-14 are the body length, low byte first. For
        // example, 0x19 0x01 gives 25 + 256 = 281.
        byte[] header = new byte[15];
        in.readFully(header);
        assertArrayEquals(new byte[]{0, 0, (byte) room, 0}, Arrays.copyOf(header, 4));
        assertArrayEquals(ID, Arrays.copyOfRange(header, 4, 12));
        assertEquals(cmd, header[12] & 0xFF);
        byte[] body = new byte[(header[13] & 0xFF) | (header[14] & 0xFF) << 8];
        in.readFully(body);
        return body;
    }

    @Test
    public void eachCallSendsOnePacketWithItsBody() throws Exception {
        // As a signed byte, -50 is 0xCE, so it shows up as header command 206 and as the status
        // string "206".
        commands.cmd = -50;
        commands.setCommand(Commands.CMD_OPERATEMODE_POWER_ON, (byte) 0x04);
        assertArrayEquals(new byte[]{2}, body(0x04, 0xCE));
        assertEquals("206", MyGlobals.status);
        commands.submitTemp(Commands.CMD_OPERATEMODE_INSIDE_HEAT, (byte) 0x01, 45);
        assertArrayEquals(new byte[]{5, 45}, body(0x01, 0xCE));
        commands.submitReserve(Commands2nd.CMD_OPERATEMODE_REPEAT_RESERVE, (byte) 0x02, 6, 30);
        assertArrayEquals(new byte[]{7, 6, 30}, body(0x02, 0xCE));
        // The negative arguments go out as their low byte: -1 as 0xFF and -128 as 0x80.
        commands.submitReserve(Commands2nd.CMD_OPERATEMODE_CIRCLE_RESERVE, (byte) 0x1F, 0x01, -1, -128);
        assertArrayEquals(new byte[]{8, 1, (byte) 0xFF, (byte) 0x80}, body(0x1F, 0xCE));
        commands.submitHotwaterMode(Commands2nd.CMD_OPERATEMODE_QUICK_HOTWATER, 2);
        // This call takes no room argument, so the header room byte stays 0.
        assertArrayEquals(new byte[]{0x0C, 2}, body(0, 0xCE));
        // As a signed byte, -49 is 0xCF, which gives header command 207 and status "207".
        commands.cmd = -49;
        commands.setCommand(Commands2nd.CMD_OPERATEMODE_GAS_AMOUNT);
        assertArrayEquals(new byte[]{0x12}, body(0, 0xCF));
        assertEquals("207", MyGlobals.status);
    }

    @Test
    public void scheduleWriteHoldsFortySlotsInListOrder() throws Exception {
        ArrayList<Schedule> list = new ArrayList<>();
        for (int k = 0; k < 2; k++) {
            Schedule s = new Schedule();
            s.enable = 2; s.num = 1; s.week = 0x0A; s.hour = (byte) (7 + k); s.minu = 30; s.mode = 5; s.temp = 200;
            list.add(s);
        }
        commands.cmd = -50;
        commands.submitSchedule(Commands2nd.CMD_OPERATEMODE_SCHEDULES, list);
        // 281 = 1 tag byte + 40 slots of 7 bytes (enable, num, week, hour, minu, mode, temp).
        // Slots past the two list entries stay zero, and temp 200 fits in one unsigned byte as
        // 0xC8.
        byte[] expected = new byte[281];
        expected[0] = 0x0E;
        System.arraycopy(new byte[]{2, 1, 0x0A, 7, 30, 5, (byte) 200, 2, 1, 0x0A, 8, 30, 5, (byte) 200}, 0, expected, 1, 14);
        assertArrayEquals(expected, body(0, 0xCE));
    }

    @Test
    public void outerWriteEchoesTheBlockOuterRead() throws Exception {
        // Each byte holds its own index, so any dropped or moved byte shows up in the compare.
        // Byte 0 is then set to the outer block tag 0x0F.
        byte[] block = new byte[25];
        for (int i = 0; i < block.length; i++) block[i] = (byte) i;
        block[0] = 0x0F;
        Outer outer = new Outer();
        outer.initState(block);
        commands.cmd = -50;
        commands.submitOuter(Commands2nd.CMD_OPERATEMODE_OUTER_TEMP, outer);
        assertArrayEquals(block, body(0, 0xCE));
    }
}
