/*
 * Checks the first-generation packets Commands builds. Each packet is a 4-byte start whose third
 * byte is the packet size plus 2, then the 8 gateway-ID bytes, a count byte, and 6 bytes per
 * queued command. Two tests read from a loopback socket given through setOutputStream, where
 * sending runs on its own thread, so they wait on cmdCnt or on a read timeout. The other two fill
 * the queue with addCommand and call makePacket directly, without a socket.
 */
package com.kd.SmartTokRus.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 1st-gen request packets (hosts.md 2.7); Robolectric because Commands logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    private static final String ID = "0123456789ABCDEF";

    @Test
    public void eachCommandGoesOutAsOneFramedPacket() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket gateway = server.accept()) {
            Commands c = new Commands();
            c.setGatewayID(ID);
            c.setOutputStream(client);
            DataInputStream in = new DataInputStream(gateway.getInputStream());

            c.setCommand(Commands.CMD_OPERATEMODE_POWER_OFF, (byte) 1);
            // 19 bytes = 13 header bytes + one 6-byte entry, so the third byte is 19 + 2 = 0x15.
            // The entry starts with the command's code and room 1, followed by four zeros.
            assertArrayEquals(Hex.bytes("00 83 15 00 01 23 45 67 89 AB CD EF 01 01 01 00 00 00 00"), read(in, 19));

            // the sent command leaves the queue, so the next packet again holds one command
            waitForEmptyQueue(c);
            // The wait comes first because the send thread may not yet have removed the first
            // command. Temperature 45 ends up as the last entry byte, 0x2D.
            c.submitTemp(Commands.CMD_OPERATEMODE_INSIDE_HEAT, (byte) 1, 45);
            assertArrayEquals(Hex.bytes("00 83 15 00 01 23 45 67 89 AB CD EF 01 05 01 00 00 00 2D"), read(in, 19));
        }
    }

    /** Each command starts its own send thread while the next ones are still being queued. */
    @Test
    public void commandsInQuickSuccessionGoOutOnceEachInNonEmptyPackets() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket gateway = server.accept()) {
            Commands c = new Commands();
            c.setGatewayID(ID);
            c.setOutputStream(client);
            // Ten temperatures, 20 to 29, are queued back to back with no waiting, so several of
            // them may share one packet.
            for (int t = 20; t < 30; t++) {
                c.submitTemp(Commands.CMD_OPERATEMODE_INSIDE_HEAT, (byte) 1, t);
            }

            // Once no packet arrives for one second, the read throws SocketTimeoutException, which
            // ends the loop below.
            gateway.setSoTimeout(1000);
            DataInputStream in = new DataInputStream(gateway.getInputStream());
            List<Integer> temps = new ArrayList<>();
            try {
                while (true) {
                    byte[] header = read(in, 13);
                    // Header byte 12 is the command count. The body is read as that many 6-byte
                    // entries, with the temperature at offset 5 of each.
                    assertTrue("empty packet", header[12] > 0);
                    byte[] body = read(in, 6 * header[12]);
                    for (int i = 5; i < body.length; i += 6) temps.add((int) body[i]);
                }
            } catch (SocketTimeoutException done) {
                // no more packets
            }
            List<Integer> expected = new ArrayList<>();
            for (int t = 20; t < 30; t++) expected.add(t);
            // Getting each temperature exactly once, in queue order, shows that no command was
            // sent twice or dropped.
            assertEquals(expected, temps);
        }
    }

    @Test
    public void queuedCommandsShareOnePacketWithTheirBodies() {
        Commands c = new Commands();
        c.setGatewayID(ID);
        // The overloads with a false argument return the command for addCommand to queue, so all
        // three end up in one makePacket result.
        c.addCommand(c.submitTemp(Commands.CMD_OPERATEMODE_WATER_SET_TEMP, (byte) 1, 0x5A, false));
        c.addCommand(c.submitReserve(Commands.CMD_OPERATEMODE_REPEAT_RESERVE, (byte) 1, 6, 30, false));
        c.addCommand(c.submitReserve(Commands.CMD_OPERATEMODE_CIRCLE_RESERVE, (byte) 1, 0x80, 0x01, 0x03, false));

        // Three 6-byte entries make 13 + 18 = 31 bytes, so the size byte is 0x21 = 33. The bytes
        // 5A, 06 1E and 80 01 03 are the values passed above.
        assertArrayEquals(Hex.bytes("00 83 21 00 01 23 45 67 89 AB CD EF 03"
                + " 0C 01 00 00 00 5A" + " 07 01 00 00 06 1E" + " 08 01 00 80 01 03"),
                c.makePacket(new byte[c.dataLength - 2]));
    }

    @Test
    public void gatewayIdIsReadAsHexPairsAndDropsTheQueue() {
        Commands c = new Commands();
        c.setGatewayID(ID);
        c.addCommand(c.setCommand(Commands.CMD_OPERATEMODE_POWER_ON, (byte) 1, false));

        // "0a1B2" is read as the pairs 0a and 1B, the lone trailing digit is dropped, and the rest
        // of the 8 ID bytes are zero. The command queued earlier is gone, so the count is 00 and
        // the size byte is 13 + 2 = 0x0F.
        c.setGatewayID("0a1B2");
        assertArrayEquals(Hex.bytes("00 83 0F 00 0A 1B 00 00 00 00 00 00 00"),
                c.makePacket(new byte[c.dataLength - 2]));
    }

    private static byte[] read(DataInputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    private static void waitForEmptyQueue(Commands c) throws InterruptedException {
        // Polls every 10 ms for up to 200 rounds, about two seconds, and then fails if cmdCnt is
        // still not zero.
        for (int i = 0; i < 200 && c.cmdCnt != 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, c.cmdCnt);
    }
}
