/*
 * Stand-in for the BluFi provisioning client the app was built against: not served by Maven
 * Central. Only the members this app calls, written from its callers and the public BluFi frame
 * format (ESP-IDF BluFi guide).
 *
 * Frame layout, both directions (no encryption, no checksum, no acks are used):
 *   [0] type      = (subtype << 2) | frameType; frameType 0 = control, 1 = data
 *   [1] control   bits: 0x01 encrypted, 0x02 checksum, 0x04 direction (0 phone->device,
 *                 1 device->phone), 0x08 require ack, 0x10 fragment (more frames follow)
 *   [2] sequence  0..255, counted separately per direction, starting at 0 on each new client
 *   [3] length    of the data field
 *   [4..] data    a fragment's data starts with the 2-byte little-endian count of payload bytes
 *                 still to come (this frame's share included), then its share of the payload
 * Written frames (header included) fit the package length limit (20 unless set).
 * Used here: data/0x13 custom data (both ways, type byte 0x4D), data/0x12 error report
 * (device->phone, data[0] = error code), control/0x08 disconnect (phone->device, type byte 0x20,
 * no data).
 */
package blufi.espressif;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlufiClient {
    private static final int TYPE_CONTROL = 0;
    private static final int TYPE_DATA = 1;
    private static final int SUBTYPE_DISCONNECT = 0x08;
    private static final int SUBTYPE_ERROR = 0x12;
    private static final int SUBTYPE_CUSTOM_DATA = 0x13;
    private static final int FRAME_FRAGMENT = 0x10;
    private static final int HEADER_LENGTH = 4;

    private static final int STATUS_WRITE_FAILED = 1;
    private static final int ERROR_BAD_NOTIFICATION = 0x100;

    /** One posted payload: its frames, and the payload to report (null for control frames). */
    private static class Post {
        final List<byte[]> frames;
        final byte[] payload;
        int next;

        Post(List<byte[]> frames, byte[] payload) {
            this.frames = frames;
            this.payload = payload;
        }
    }

    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic writeChar;
    private final BluetoothGattCharacteristic notifyChar;
    private final BlufiCallback callback;

    private final ArrayDeque<Post> queue = new ArrayDeque<>();
    private Post current;
    private boolean writing = false;
    private int packageLengthLimit = 20;
    private int sendSequence = 0;
    private int receiveSequence = 0;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean closed = false;

    public BlufiClient(BluetoothGatt gatt, BluetoothGattCharacteristic writeChar,
                          BluetoothGattCharacteristic notifyChar, BlufiCallback callback) {
        this.gatt = gatt;
        this.writeChar = writeChar;
        this.notifyChar = notifyChar;
        this.callback = callback;
    }

    public synchronized void setPostPackageLengthLimit(int limit) {
        packageLengthLimit = limit;
    }

    public void postCustomData(byte[] data) {
        enqueue(new Post(buildFrames(TYPE_DATA, SUBTYPE_CUSTOM_DATA, data), data));
    }

    public void requestCloseConnection() {
        enqueue(new Post(buildFrames(TYPE_CONTROL, SUBTYPE_DISCONNECT, new byte[0]), null));
    }

    public void close() {
        synchronized (this) {
            closed = true;
            queue.clear();
            current = null;
            writing = false;
        }
        callback.onGattClose(this);
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (!writeChar.getUuid().equals(characteristic.getUuid())) {
            return;
        }
        Post done = null;
        boolean failed = status != BluetoothGatt.GATT_SUCCESS;
        synchronized (this) {
            if (!writing) {
                return;
            }
            writing = false;
            if (failed || current.next == current.frames.size()) {
                done = current;
                current = null;
            }
        }
        finish(done, failed);
        writeNext();
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!notifyChar.getUuid().equals(characteristic.getUuid())) {
            return;
        }
        byte[] frame = characteristic.getValue();
        byte[] payload;
        int type;
        int subtype;
        synchronized (this) {
            if (closed) {
                return;
            }
            boolean valid = frame != null && frame.length >= HEADER_LENGTH
                    && frame.length >= HEADER_LENGTH + (frame[3] & 0xFF)
                    && (frame[2] & 0xFF) == receiveSequence
                    && ((frame[1] & FRAME_FRAGMENT) == 0 || (frame[3] & 0xFF) >= 2);
            if (!valid) {
                received.reset();
                payload = null;
                type = 0;
                subtype = 0;
            } else {
                receiveSequence = (receiveSequence + 1) & 0xFF;
                int length = frame[3] & 0xFF;
                if ((frame[1] & FRAME_FRAGMENT) != 0) {
                    // Skip the 2-byte remaining-length field and wait for the rest.
                    received.write(frame, HEADER_LENGTH + 2, length - 2);
                    return;
                }
                received.write(frame, HEADER_LENGTH, length);
                payload = received.toByteArray();
                received.reset();
                type = frame[0] & 0x03;
                subtype = (frame[0] & 0xFF) >> 2;
            }
        }
        if (payload == null) {
            callback.onError(this, ERROR_BAD_NOTIFICATION);
            return;
        }
        if (callback.onGattNotification(this, type, subtype, payload)) {
            return;
        }
        if (type == TYPE_DATA && subtype == SUBTYPE_CUSTOM_DATA) {
            callback.onReceiveCustomData(this, 0, payload);
        } else if (type == TYPE_DATA && subtype == SUBTYPE_ERROR) {
            callback.onError(this, payload.length > 0 ? payload[0] & 0xFF : ERROR_BAD_NOTIFICATION);
        }
    }

    /** Cuts data into frames within the package length limit; the sequence byte is set on writing. */
    private synchronized List<byte[]> buildFrames(int type, int subtype, byte[] data) {
        int maxData = Math.min(packageLengthLimit - HEADER_LENGTH, 255);
        List<byte[]> frames = new ArrayList<>();
        int offset = 0;
        do {
            int remaining = data.length - offset;
            boolean fragment = remaining > maxData;
            int share = fragment ? maxData - 2 : remaining;
            int dataLength = fragment ? share + 2 : share;
            byte[] frame = new byte[HEADER_LENGTH + dataLength];
            frame[0] = (byte) ((subtype << 2) | type);
            frame[1] = (byte) (fragment ? FRAME_FRAGMENT : 0);
            frame[3] = (byte) dataLength;
            int pos = HEADER_LENGTH;
            if (fragment) {
                frame[pos++] = (byte) remaining;
                frame[pos++] = (byte) (remaining >> 8);
            }
            System.arraycopy(data, offset, frame, pos, share);
            frames.add(frame);
            offset += share;
        } while (offset < data.length);
        return frames;
    }

    private void enqueue(Post post) {
        synchronized (this) {
            if (closed) {
                return;
            }
            queue.add(post);
        }
        writeNext();
    }

    /** Starts the next frame when no write is outstanding. */
    private void writeNext() {
        Post failed;
        synchronized (this) {
            if (writing || closed) {
                return;
            }
            if (current == null) {
                current = queue.poll();
                if (current == null) {
                    return;
                }
            }
            byte[] frame = current.frames.get(current.next++);
            frame[2] = (byte) sendSequence;
            writeChar.setValue(frame);
            // Marked before writing: a GATT may report the write before writeCharacteristic returns.
            writing = true;
            sendSequence = (sendSequence + 1) & 0xFF;
            if (gatt.writeCharacteristic(writeChar)) {
                return;
            }
            writing = false;
            sendSequence = (sendSequence + 0xFF) & 0xFF;
            failed = current;
            current = null;
        }
        finish(failed, true);
        writeNext();
    }

    private void finish(Post post, boolean failed) {
        if (post != null && post.payload != null) {
            callback.onPostCustomDataResult(this, failed ? STATUS_WRITE_FAILED : 0, post.payload);
        }
    }
}
