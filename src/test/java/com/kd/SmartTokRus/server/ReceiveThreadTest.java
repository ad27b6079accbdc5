/*
 * Runs a ReceiveThread on one end of a loopback socket pair while the test writes a raw frame from
 * the other end, playing the gateway. The listener pushes each data string onto a blocking queue
 * that the test thread polls. A 2nd-gen room controller is installed in the static
 * BaseActivity.homeStates before the thread starts and cleared after each test.
 */
package com.kd.SmartTokRus.server;

import static org.junit.Assert.assertEquals;

import com.kd.SmartTokRus.activity.common.BaseActivity;
import com.kd.SmartTokRus.server.network.socket.ReceiveThread;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 2nd-gen receive path (hosts.md 2.3): the 15-byte header is dropped before the listener. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveThreadTest {

    @After
    public void forgetHome() {
        // Clears the static so the 2nd-gen home set by the test does not carry into later tests in
        // the same JVM.
        BaseActivity.homeStates = null;
    }

    @Test
    public void listenerGetsTheBodyAfterTheHeaderOnly() throws Exception {
        HomeStates2nd home = new HomeStates2nd();
        home.roomType = HomeStates.RoomType.RoomCon2nd;
        BaseActivity.homeStates = home;
        // The listener runs on the receive thread, so a blocking queue hands its string to the
        // test thread. A capacity of 4 is headroom, because add throws IllegalStateException once
        // the queue is full.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        // Port 0 lets the OS pick a free port, and backlog 1 covers the single client. The client
        // connects before accept, so accept returns at once. Try-with-resources closes all three
        // sockets even when the assertion fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket gateway = server.accept()) {
            ReceiveThread thread = new ReceiveThread();
            thread.setSocket(client);
            thread.setReceivedListener(new ReceiveThread.ReceivedListener() {
                public void OnReceivedData(byte[] raw, String data) {
                    received.add(data);
                }
                public void OnTimeout() {
                }
                public void OnDisconnected() {
                }
            });
            thread.start();

            // Eighteen bytes are sent: 00 through 0B plus 07 00 03 make the 15 header bytes, which
            // leaves 0E 01 02 as the body.
            gateway.getOutputStream().write(Hex.bytes("00 01 02 03 04 05 06 07 08 09 0A 0B 07 00 03 0E 01 02"));
            // Only the body is expected, as lowercase hex. poll gives null after 5 seconds, so a
            // missing delivery fails the assertion rather than hanging.
            assertEquals("0e0102", received.poll(5, TimeUnit.SECONDS));
            thread.close();
        }
    }
}
