/*
 * Stands in for one BLE peripheral under Robolectric. The constructor builds a GATT service and
 * registers a connection interceptor. When the library connects, the fake captures the new
 * BluetoothGatt and slips a Recorder between the shadow and the library's own callback. After
 * that, accept and dropLink drive the link state, notify pushes bytes straight into the library's
 * callback, and every characteristic write is copied into a list that written and framesWritten
 * read. The static helpers build the frame format that both sides share: packets splits a payload
 * into checksummed packets, ack builds the short acknowledgement, and framesWritten joins the
 * library's packets back into payloads.
 */
package com.belnolix.fitblekit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Plays one BLE device through Robolectric's shadow GATT: it offers a service holding the given
 * characteristics, records what the library writes, answers reads with the values set, and sends
 * notifications to the library's GATT callback. Also frames the device's side of the shared frame
 * protocol.
 */
public class FakeBleDevice {

    /**
     * This is the Client Characteristic Configuration descriptor from the Bluetooth standard;
     * isNotifying reads its value.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public final BluetoothDevice device;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;
    /**
     * Holds the library's own GATT callback, captured before the Recorder replaces it.
     * Notifications and all forwarded answers go to it.
     */
    private BluetoothGattCallback libraryCallBack;
    /**
     * Holds pairs of characteristic UUID and written bytes, in write order. The written method
     * reads them under the list's lock.
     */
    private final List<Object[]> writes = Collections.synchronizedList(new ArrayList<>());
    private boolean holdDescriptorAnswers = false;
    /**
     * Holds descriptor answers in arrival order while holding is on; answerDescriptor releases the
     * oldest one first.
     */
    private final List<Runnable> heldAnswers = new ArrayList<>();

    public FakeBleDevice(String mac, String... uuids) {
        this.mac = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        // The service UUID is random; only the characteristic UUIDs passed in are fixed.
        service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : uuids) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // Every characteristic gets a configuration descriptor, so enabling notifications has
            // something to write and isNotifying has a value to read.
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        // This runs only when the library opens a connection. Until then gatt and libraryCallBack
        // are null, so accept, dropLink, notify and gatt() need a connection attempt first.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            shadowOf(newGatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadowOf(newGatt).allowCharacteristicNotification(characteristic);
            }
            // The library's callback is read before setGattCallback swaps in the Recorder; in the
            // other order the Recorder would forward to itself.
            libraryCallBack = shadowOf(newGatt).getGattCallback();
            shadowOf(newGatt).setGattCallback(new Recorder());
        });
    }

    /** The device accepts the link the library asked for. */
    public void accept() {
        shadowOf(gatt).notifyConnection(mac);
    }

    /** The link drops without the library asking. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    public BluetoothGattCharacteristic characteristic(String uuid) {
        return service.getCharacteristic(UUID.fromString(uuid));
    }

    public void setValue(String uuid, byte... value) {
        characteristic(uuid).setValue(value);
    }

    public void notify(String uuid, byte... value) {
        // Bypasses the Recorder and passes the given bytes, not the characteristic's stored value.
        libraryCallBack.onCharacteristicChanged(gatt, characteristic(uuid), value);
    }

    public boolean isNotifying(String uuid) {
        // True only when the descriptor holds exactly the enable-notification bytes; a descriptor
        // never written holds null and gives false.
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic(uuid).getDescriptor(CLIENT_CONFIG).getValue());
    }

    /** Every value the library wrote to uuid, in order. */
    public List<byte[]> written(String uuid) {
        List<byte[]> result = new ArrayList<>();
        synchronized (writes) {
            for (Object[] write : writes) {
                if (write[0].equals(UUID.fromString(uuid))) {
                    result.add((byte[]) write[1]);
                }
            }
        }
        return result;
    }

    public byte[] lastWritten(String uuid) {
        List<byte[]> result = written(uuid);
        // Returns null, not an exception, when nothing was written to that characteristic.
        return result.isEmpty() ? null : result.get(result.size() - 1);
    }

    /** Descriptor writes wait for answerDescriptor, to see the library keep to one operation. */
    public void holdDescriptorAnswers() {
        holdDescriptorAnswers = true;
    }

    public int heldAnswerCount() {
        return heldAnswers.size();
    }

    public void answerDescriptor() {
        // Takes the oldest held answer and runs it on the calling test thread. With nothing held,
        // remove(0) throws IndexOutOfBoundsException.
        heldAnswers.remove(0).run();
    }

    /**
     * Forwards connection, discovery and read callbacks unchanged. It records characteristic
     * writes before passing them on, and it can delay descriptor answers.
     */
    private class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            libraryCallBack.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            libraryCallBack.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            libraryCallBack.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // The value is cloned so that a later change to the characteristic's value does not
            // alter the record. The write is stored before the library hears of it, so anything
            // the library writes in response lands after it in the list.
            writes.add(new Object[]{c.getUuid(), c.getValue().clone()});
            libraryCallBack.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (holdDescriptorAnswers) {
                // The lambda keeps g, d and status, so the delayed answer carries the same
                // arguments as the original.
                heldAnswers.add(() -> libraryCallBack.onDescriptorWrite(g, d, status));
            } else {
                libraryCallBack.onDescriptorWrite(g, d, status);
            }
        }
    }

    /************************************ shared frame protocol ************************************/

    /** A keyed block: keyMark, ackType, length, value. */
    public static byte[] block(int keyMark, int ackType, int... value) {
        // Each int is cut to its low 8 bits, and so is the length, which wraps above 255 values.
        // For example, block(0x01, 1, 2) gives 01 01 01 02.
        byte[] result = new byte[value.length + 3];
        result[0] = (byte) keyMark;
        result[1] = (byte) ackType;
        result[2] = (byte) value.length;
        for (int i = 0; i < value.length; i++) {
            result[3 + i] = (byte) value[i];
        }
        return result;
    }

    /**
     * The device's packets for frame seq of command cmdId: FF, mark, length, up to 16 bytes of
     * [seq, cmdId, version, blocks...], then the checksum.
     */
    public static List<byte[]> packets(int seq, int cmdId, byte[]... blocks) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // The seq goes out big-endian in two bytes. write(int) keeps only the low 8 bits, so seq
        // 0x0101 gives 01 01. The fixed byte 1 after cmdId fills the version slot.
        payload.write(seq >> 8);
        payload.write(seq);
        payload.write(cmdId);
        payload.write(1);
        for (byte[] block : blocks) {
            payload.write(block, 0, block.length);
        }
        byte[] value = payload.toByteArray();
        // This is ceiling division. A 27-byte payload gives two packets, carrying 16 and 11 bytes.
        int count = (value.length + 15) / 16;
        List<byte[]> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A lone packet has mark 0. In a run, the index is added to 0x80, and the last packet
            // also carries 0x40, so a run of two gets 0x80 and then 0xc1.
            int mark = count == 1 ? 0 : (i == count - 1 ? 0xc0 : 0x80) + i;
            byte[] part = Arrays.copyOfRange(value, i * 16, Math.min(value.length, i * 16 + 16));
            byte[] packet = new byte[part.length + 4];
            packet[0] = (byte) 0xff;
            packet[1] = (byte) mark;
            // The length byte counts the whole packet: 3 header bytes, the chunk and the checksum.
            // A full 16-byte chunk therefore gives 20.
            packet[2] = (byte) packet.length;
            System.arraycopy(part, 0, packet, 3, part.length);
            result.add(withChecksum(packet));
        }
        return result;
    }

    /** Sets the last byte to the low 8 bits of the sum of the others. */
    public static byte[] withChecksum(byte[] data) {
        // Worked example: for ff 20 06 00 01 the sum is 255+32+6+0+1 = 294, stored as 294 & 0xff =
        // 0x26. The array is changed in place and returned, so changing a byte afterwards leaves a
        // wrong checksum.
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i] & 0xff;
        }
        data[data.length - 1] = (byte) sum;
        return data;
    }

    public static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * A KTBBQ probe's advert record: flags, then manufacturer data holding the MAC C8:FD:19:00:00:macLast,
     * six readings (the first channel 1, status on, the given temperature) and the battery, 90.
     */
    public static byte[] probeAdvert(int macLast, int temperature) {
        byte[] data = bytes(0x01, 0x04, 0xc8, 0xfd, 0x19, 0x00, 0x00, macLast,
                0x22, temperature, 0x40, 0x00, 0x60, 0x00, 0x80, 0x00, 0xa0, 0x00, 0xc0, 0x00, 0x5a);
        byte[] record = new byte[31];
        // This is the flags AD structure (length 2, type 0x01, value 0x06), then the
        // manufacturer-data header, type 0xff. Its length byte counts the type byte plus the 21
        // data bytes, and the rest of the 31-byte record stays zero.
        System.arraycopy(bytes(0x02, 0x01, 0x06, data.length + 1, 0xff), 0, record, 0, 5);
        System.arraycopy(data, 0, record, 5, data.length);
        return record;
    }

    /** Sends a frame on the common notify characteristic. */
    public void sendFrame(int seq, int cmdId, byte[]... blocks) {
        for (byte[] packet : packets(seq, cmdId, blocks)) {
            notify(FBKBleUuids.UUID_COMMON_NOTIFY, packet);
        }
    }

    /** The device acknowledges the library's frame seq. */
    public void ack(int seq) {
        // The ack is one six-byte packet: FF, mark 0x20, length 6, the seq high and low bytes,
        // then the checksum. For seq 1 it is ff 20 06 00 01 26.
        notify(FBKBleUuids.UUID_COMMON_NOTIFY, withChecksum(bytes(0xff, 0x20, 6, seq >> 8, seq, 0)));
    }

    /**
     * The payloads [seq, cmdId, version, blocks...] of the library's frames on the common write
     * characteristic, resends included, its ACKs left out.
     */
    public List<byte[]> framesWritten() {
        List<byte[]> result = new ArrayList<>();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] packet : written(FBKBleUuids.UUID_COMMON_WRITE)) {
            int mark = packet[1] & 0xff;
            // Mark 0x20 is an acknowledgement, built the same way as ack, and carries no frame.
            if (mark == 0x20) {
                continue;
            }
            // A lone packet (high bit clear) or the first of a run (index 0) starts a new payload;
            // any other packet appends to the one in progress.
            if ((mark & 0x80) == 0 || (mark & 0x0f) == 0) {
                payload.reset();
            }
            // Drops the three header bytes and the trailing checksum.
            payload.write(packet, 3, packet.length - 4);
            // A payload is complete after a lone packet or after one marked last with 0x40.
            if ((mark & 0x80) == 0 || (mark & 0x40) != 0) {
                result.add(payload.toByteArray());
            }
        }
        return result;
    }

    public byte[] lastFrame() {
        List<byte[]> frames = framesWritten();
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    public static int seqOf(byte[] payload) {
        // Masking each byte stops values above 0x7f from going negative. For example, 01 01 gives
        // 257.
        return ((payload[0] & 0xff) << 8) + (payload[1] & 0xff);
    }

    /** Acknowledges the library's last frame and returns its payload. */
    public byte[] ackLastFrame() {
        // lastFrame is null when the library has sent nothing, so call this only after at least
        // one frame went out.
        byte[] frame = lastFrame();
        ack(seqOf(frame));
        return frame;
    }

    /** Waits up to timeoutMillis for condition, for work done on the library's timer threads. */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Polls every 20 ms on the test thread while the library's own threads do the work.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the loop, so a condition met right at the
        // deadline still passes.
        assertTrue("condition not met in " + timeoutMillis + " ms", condition.getAsBoolean());
    }
}
