package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's boiler gateway, the TCP server the app reaches at the host and port of
 * mobile_gateway_list fields 8 and 9. After the login frame "<id>$iPhone1.0$<gatewayId>" it speaks
 * for the Boiler of that gateway ID:
 * 1st generation: 0x83 command packets in, the raw 42-byte state out (after each login frame and
 * each packet); 2nd generation: 15-byte-header frames in (cmd 0xCD/0xCE/0xCF at [12], room mask at
 * [2], body length LE at 13-14, body = code and values), one reply each: 0x05 + the capability
 * block for 0xCD, 0x07 + a status or content block echoing the code for 0xCE/0xCF.
 * Every reply goes in one write, at least 100 ms after the one before (the app reads one packet per read).
 */
public class GatewayStandIn {

    private final ServerSocket server;
    private final Map<String, Boiler> boilers = new ConcurrentHashMap<>();
    private final List<Socket> clients = new ArrayList<>();

    public GatewayStandIn() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int port() {
        return server.getLocalPort();
    }

    public Boiler addBoiler(String gatewayId, int kind) {
        Boiler b = new Boiler(gatewayId, kind);
        boilers.put(gatewayId, b);
        return b;
    }

    public Boiler boiler(String gatewayId) {
        return boilers.get(gatewayId);
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        synchronized (clients) {
                            clients.add(s);
                        }
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        }, "gateway-client");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "gateway-accept");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        disconnectAll();
    }

    /** Closes every client connection, as a gateway that drops the line. */
    public void disconnectAll() {
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
            clients.clear();
        }
    }

    private void serve(Socket s) {
        try {
            s.setTcpNoDelay(true);
            PushbackInputStream in = new PushbackInputStream(s.getInputStream(), 1);
            Link link = new Link(s.getOutputStream());
            String login = readLogin(in);
            Boiler b = boilers.get(login.substring(login.lastIndexOf('$') + 1));
            if (b == null) {
                System.err.println("GatewayStandIn: no boiler for login " + login);
                while (in.read() != -1) { }
                return;
            }
            b.received.add("LOGIN " + login);
            if (b.kind == 1) {
                serve1st(b, in, link);
            } else {
                serve2nd(b, new DataInputStream(in), link);
            }
        } catch (IOException e) {
            // the app or disconnectAll() closed the socket
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
        }
    }

    /**
     * Reads "<id>$iPhone1.0$<gatewayId>": to '\n' (2nd generation), or, as the 1st generation sends
     * no terminator, to the end of what has arrived once it names a 1st-generation boiler.
     */
    private String readLogin(PushbackInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c == 0) {
                in.unread(c);
                break;
            }
            sb.append((char) c);
            String id = sb.substring(sb.lastIndexOf("$") + 1);
            Boiler b = boilers.get(id);
            if (sb.indexOf("$") != sb.lastIndexOf("$") && b != null && b.kind == 1 && in.available() == 0) break;
        }
        if (c == -1) throw new IOException("closed");
        return sb.toString().trim();
    }

    private void serve1st(Boiler b, PushbackInputStream in, Link link) throws IOException {
        link.send(b.state1st());
        DataInputStream data = new DataInputStream(in);
        while (true) {
            int c = in.read();
            if (c == -1) return;
            if (c != 0) {
                // RemoteMains sends the login frame again on every refresh
                in.unread(c);
                b.received.add("LOGIN " + readLogin(in));
            } else {
                byte[] p = new byte[13];
                data.readFully(p, 1, 12);
                byte[] cmds = new byte[6 * (p[12] & 0xFF)];
                data.readFully(cmds);
                b.received.add(hex(p[1], cmds, 0, cmds.length));
                for (int i = 0; i < cmds.length; i += 6) {
                    apply1st(b, cmds, i);
                }
            }
            link.send(b.state1st());
        }
    }

    /** Turns a 6-byte Commands entry (type, value, 0, day, hour, minute-or-temp) into the 2nd-generation code and body. */
    private void apply1st(Boiler b, byte[] c, int i) {
        int type = c[i];
        byte[] body = {(byte) type, c[i + 5]};
        if (type == 7) body = new byte[]{7, c[i + 4], c[i + 5]};
        if (type == 8) {
            int hours = Integer.reverse((c[i + 3] & 0xFF) << 24 | (c[i + 4] & 0xFF) << 16 | (c[i + 5] & 0xFF) << 8);
            body = new byte[]{8, (byte) hours, (byte) (hours >> 8), (byte) (hours >> 16)};
        }
        if (type == 10 || type == 11) body = new byte[]{0x0A, (byte) (type == 10 ? 2 : 1)};
        if (type >= 12 && type <= 14) body[0] = (byte) (type - 1);
        if (type == 13) body[1] = 2;
        b.apply(body[0], 0, body);
    }

    private void serve2nd(Boiler b, DataInputStream in, Link link) throws IOException {
        byte[] h = new byte[15];
        while (true) {
            in.readFully(h);
            byte[] body = new byte[(h[13] & 0xFF) | (h[14] & 0xFF) << 8];
            in.readFully(body);
            b.received.add(hex(h[12], body, 0, body.length));
            int code = body.length > 0 ? body[0] & 0xFF : 0;
            if (h[12] == (byte) 0xCD) {
                link.send(packet(b, 0x05, b.did()));
                continue;
            }
            if (h[12] == (byte) 0xCE) b.apply(code, h[2] & 0xFF, body);
            if (code == 0x0E || code == 0x0F || code == 0x12) {
                link.send(packet(b, 0x07, b.content(code)));
            } else {
                link.send(packet(b, 0x07, b.status2nd(code)));
            }
        }
    }

    /** Header 00 00 00 00, gateway ID at 4-11, command at 12, body size LE at 13-14, then the body. */
    private static byte[] packet(Boiler b, int cmd, byte[] body) {
        byte[] p = new byte[15 + body.length];
        System.arraycopy(b.idBytes(), 0, p, 4, 8);
        p[12] = (byte) cmd;
        p[13] = (byte) body.length;
        p[14] = (byte) (body.length >> 8);
        System.arraycopy(body, 0, p, 15, body.length);
        return p;
    }

    private static String hex(byte first, byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder(String.format("%02X", first));
        for (int i = from; i < to; i++) sb.append(String.format(" %02X", b[i]));
        return sb.toString();
    }

    /** One connection's output: one packet per write, spaced 100 ms apart. */
    private static class Link {
        private final OutputStream out;
        private long last = 0;

        Link(OutputStream out) {
            this.out = out;
        }

        synchronized void send(byte[] p) throws IOException {
            long wait = last + 100 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            out.write(p);
            out.flush();
            last = System.currentTimeMillis();
        }
    }
}
