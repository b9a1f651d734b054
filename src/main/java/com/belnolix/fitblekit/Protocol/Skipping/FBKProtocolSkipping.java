package com.belnolix.fitblekit.Protocol.Skipping;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Parses skipping-rope notifications into a string map and hands it to the base callback, as the
 * cadence protocol does. Layout, counters least significant byte first: byte 0 the mode, bytes 1-2
 * the skip count, bytes 3-4 the seconds skipped. Bytes missing from a short packet read as 0.
 */
public class FBKProtocolSkipping extends FBKProtocolBase {

    private static final String TAG = FBKProtocolSkipping.class.getSimpleName();

    public FBKProtocolSkipping(FBKProtocolBaseCallBack protocolBaseCallBack) {
        m_protocolBaseCallBack = protocolBaseCallBack;
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_SKIPPING_NOTIFY))) {
            long timeStamps = System.currentTimeMillis() / 1000;
            String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeStamps * 1000));

            byte[] value = characteristic.getValue();
            byte[] bleByte = Arrays.copyOf(value, Math.max(value.length, 5));
            int skipMode = bleByte[0] & 0xff;
            int skipNumber = ((bleByte[2] & 0xff) << 8) + (bleByte[1] & 0xff);
            int skipTime = ((bleByte[4] & 0xff) << 8) + (bleByte[3] & 0xff);

            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("timestamps", String.valueOf(timeStamps));
            resultMap.put("createTime", createTime);
            resultMap.put("skipMode", String.valueOf(skipMode));
            resultMap.put("skipNumber", String.valueOf(skipNumber));
            resultMap.put("skipTime", String.valueOf(skipTime));
            // Result type 0, as the cadence protocol reports.
            m_protocolBaseCallBack.analyticalBleData(resultMap, 0, this);
        }
    }
}
