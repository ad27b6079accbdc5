/*
 * Stand-in for the boiler's Wi-Fi module reached over Bluetooth LE, hosted by Robolectric's
 * Bluetooth shadows: a device named "NR-" + the last 6 characters of its id that advertises to
 * the LE scans running when advertise() is called, accepts a GATT connection (service 0xFFFF,
 * write 0xFF01, notify 0xFF02, any MTU) and speaks custom-data frames (the layout in
 * blufi.espressif.BlufiClient): B0/B1 -> C0/C1 with its id; B4|+|max -> C4 chunks of
 * "security|.|rssi magnitude|.|ssid|&|…|&|entries still to come"; B5 (SSID) and B6 (password)
 * as "B5|" + 13-byte pieces of "len|value|;|" -> C5/C6 1, or 2 when garbled; after C6 1 it
 * tries to join and sends C9 1 when the SSID was in its last scan and the password matches
 * (open networks need none), else C9 0; a joined module's boiler comes online at the gateway.
 * Construct it inside a Robolectric test; it lives as long as that test's application.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BleModuleStandIn {

    private static final UUID SERVICE = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final int CUSTOM_DATA = (0x13 << 2) | 1;
    private static final int DISCONNECT = 0x08 << 2;
    private static final int TO_PHONE = 0x04;
    private static final int FRAGMENT = 0x10;
    private static final int AP_PER_REPLY = 5;
    private static final int JOIN_MS = 2000;

    private static final Map<Application, List<BleModuleStandIn>> MODULES = new WeakHashMap<>();

    private final String deviceId;
    private final BluetoothDevice device;
    /** The home network it joined last, or null. */
    public volatile String joinedSsid;
    private final GatewayStandIn gateway;
    private final int kind;
    /** {ssid, rssi (dBm), security (0 = open), password}. */
    private final List<String[]> networks = new ArrayList<>();
    private final Handler air = new Handler(Looper.getMainLooper());

    /**
     * Powers a module on. gateway may be null; kind is the Boiler kind it brings online there.
     */
    public BleModuleStandIn(String deviceId, GatewayStandIn gateway, int kind) {
        this.deviceId = deviceId;
        this.gateway = gateway;
        this.kind = kind;
        int h = deviceId.hashCode();
        device = adapter().getRemoteDevice(String.format("24:0A:C4:%02X:%02X:%02X", (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF));
        shadowOf(device).setName("NR-" + deviceId.substring(deviceId.length() - 6));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        bluetoothOn();
        synchronized (MODULES) {
            MODULES.computeIfAbsent(RuntimeEnvironment.getApplication(), k -> new ArrayList<>()).add(this);
        }
    }

    /** A home network in the module's reach; security 0 is open. */
    public synchronized BleModuleStandIn addNetwork(String ssid, int rssi, int security, String password) {
        networks.add(new String[]{ssid, String.valueOf(rssi), String.valueOf(security), password});
        return this;
    }

    /** Switches the phone's Bluetooth on; a module does it too, so only needed with none. */
    public static void bluetoothOn() {
        shadowOf(adapter()).setEnabled(true);
    }

    /** Each module of this test advertises once: the scans running now get it on the main looper. */
    public static void advertise() {
        BluetoothLeScanner le = adapter().getBluetoothLeScanner();
        if (le == null) return; // Bluetooth is off: nothing scans
        final ShadowBluetoothLeScanner scanner = shadowOf(le);
        List<BleModuleStandIn> modules;
        synchronized (MODULES) {
            modules = new ArrayList<>(MODULES.getOrDefault(RuntimeEnvironment.getApplication(), new ArrayList<>()));
        }
        for (final ScanCallback callback : scanner.getScanCallbacks()) {
            for (BleModuleStandIn m : modules) {
                byte[] name = m.device.getName().getBytes(StandardCharsets.UTF_8);
                byte[] record = new byte[name.length + 2];
                record[0] = (byte) (name.length + 1);
                record[1] = 0x09; // complete local name
                System.arraycopy(name, 0, record, 2, name.length);
                final ScanResult result = new ScanResult(m.device, ScanRecord.parseFromBytes(record), -55, SystemClock.elapsedRealtimeNanos());
                m.air.post(() -> {
                    if (scanner.getScanCallbacks().contains(callback)) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                });
            }
        }
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** A phone opens a GATT connection: offer the service and connect a moment later. */
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback(), notify));
        air.post(() -> {
            if (!shadow.isClosed()) gatt.connect();
        });
    }

    /** One GATT connection: sits between the shadow and the app's callback to read the writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private int limit = 20;
        private int receiveSeq = 0;
        private int sendSeq = 0;
        private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
        private final ByteArrayOutputStream field = new ByteArrayOutputStream();
        private String fieldCommand;
        private List<String[]> scanned = new ArrayList<>();
        private String ssid;
        private String password;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            synchronized (this) {
                limit = mtu - 3;
            }
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Read before the app hears of it: its answer may already write the next frame.
            if (WRITE.equals(c.getUuid())) receive(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        /** One frame from the phone; a frame out of sequence or malformed is dropped. */
        private synchronized void receive(byte[] f) {
            if (f.length < 4 || f.length != 4 + (f[3] & 0xFF) || (f[2] & 0xFF) != receiveSeq) return;
            receiveSeq = (receiveSeq + 1) & 0xFF;
            if ((f[0] & 0xFF) == DISCONNECT) {
                payload.reset();
                return;
            }
            if ((f[0] & 0xFF) != CUSTOM_DATA) return;
            boolean more = (f[1] & FRAGMENT) != 0;
            payload.write(f, more ? 6 : 4, f.length - (more ? 6 : 4));
            if (more) return;
            byte[] data = payload.toByteArray();
            payload.reset();
            command(data);
        }

        private void command(byte[] data) {
            String text = new String(data, StandardCharsets.UTF_8);
            String command = text.length() < 2 ? text : text.substring(0, 2);
            switch (command) {
                case "B0":
                case "B1":
                    reply("C" + command.charAt(1) + "|+|" + deviceId);
                    break;
                case "B4":
                    scan(text.startsWith("B4|+|") ? Integer.parseInt(text.substring(5)) : 30);
                    break;
                case "B5":
                case "B6":
                    if (!command.equals(fieldCommand)) field.reset();
                    fieldCommand = command;
                    field.write(data, 3, data.length - 3);
                    piece(command);
                    break;
                default:
                    // B9 ends the provisioning; nothing is answered.
            }
        }

        /** Lists the strongest networks in reach, AP_PER_REPLY to a C4. */
        private void scan(int max) {
            synchronized (BleModuleStandIn.this) {
                scanned = new ArrayList<>(networks);
            }
            scanned.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            if (scanned.size() > max) scanned = new ArrayList<>(scanned.subList(0, max));
            int i = 0;
            do {
                StringBuilder sb = new StringBuilder("C4|+|");
                for (int j = i; j < Math.min(i + AP_PER_REPLY, scanned.size()); j++) {
                    String[] n = scanned.get(j);
                    sb.append(n[2]).append("|.|").append(-Integer.parseInt(n[1])).append("|.|").append(n[0]).append("|&|");
                }
                i += AP_PER_REPLY;
                sb.append(Math.max(0, scanned.size() - i));
                reply(sb.toString());
            } while (i < scanned.size());
        }

        /** Answers once the "len|value|;|" in field is whole. */
        private void piece(String command) {
            byte[] b = field.toByteArray();
            int bar = 0;
            while (bar < b.length && b[bar] != '|') bar++;
            if (bar == b.length) return;
            int length;
            try {
                length = Integer.parseInt(new String(b, 0, bar, StandardCharsets.US_ASCII));
            } catch (NumberFormatException e) {
                length = -1;
            }
            int total = bar + 1 + length + 3;
            if (length >= 0 && b.length < total) return;
            boolean ok = length >= 0 && b.length == total && new String(b, total - 3, 3, StandardCharsets.US_ASCII).equals("|;|");
            String value = ok ? new String(b, bar + 1, length, StandardCharsets.UTF_8) : null;
            field.reset();
            fieldCommand = null;
            if ("B5".equals(command)) {
                if (ok) ssid = value;
                reply("C5|+|" + (ok ? 1 : 2));
            } else {
                if (ok) password = value;
                reply("C6|+|" + (ok ? 1 : 2));
                if (ok) air.postDelayed(this::join, JOIN_MS);
            }
        }

        private synchronized void join() {
            boolean joined = false;
            for (String[] n : scanned) {
                if (n[0].equals(ssid) && ("0".equals(n[2]) || n[3].equals(password))) joined = true;
            }
            if (joined) {
                joinedSsid = ssid;
                if (gateway != null && gateway.boiler(deviceId) == null) gateway.addBoiler(deviceId, kind);
            }
            reply("C9|+|" + (joined ? 1 : 0));
        }

        /** Sends custom data as notifications, cut to the frame limit; they arrive on the main looper. */
        private synchronized void reply(String text) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            int max = Math.min(limit - 4, 255);
            final List<byte[]> frames = new ArrayList<>();
            int off = 0;
            do {
                int rest = data.length - off;
                boolean more = rest > max;
                int share = more ? max - 2 : rest;
                byte[] f = new byte[4 + share + (more ? 2 : 0)];
                f[0] = (byte) CUSTOM_DATA;
                f[1] = (byte) (TO_PHONE | (more ? FRAGMENT : 0));
                f[2] = (byte) sendSeq;
                f[3] = (byte) (f.length - 4);
                if (more) {
                    f[4] = (byte) rest;
                    f[5] = (byte) (rest >> 8);
                }
                System.arraycopy(data, off, f, f.length - share, share);
                frames.add(f);
                sendSeq = (sendSeq + 1) & 0xFF;
                off += share;
            } while (off < data.length);
            air.post(() -> {
                for (byte[] f : frames) {
                    if (shadowOf(gatt).isClosed()) return;
                    notify.setValue(f);
                    app.onCharacteristicChanged(gatt, notify);
                }
            });
        }
    }
}
