package com.belnolix.fitblekit.Protocol.Power;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 功率计协议, Bluetooth cycling power: measurements (flags, then the instantaneous power in watts,
 * both 16 bits little-endian) become PowerResultRealTime, and control-point responses (0x20, the
 * request op code, the result code, then an optional 16-bit little-endian value such as the
 * offset compensation) become PowerResultCalibration.
 */
public class FBKProtocolPower extends FBKProtocolBase {

    private static final String TAG = FBKProtocolPower.class.getSimpleName();

    public FBKProtocolPower(FBKProtocolBaseCallBack protocolBaseCallBack) {
        m_protocolBaseCallBack = protocolBaseCallBack;
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        byte[] bleByte = characteristic.getValue();
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.POWER_NOTIFY_CHAR_UUID)) && bleByte.length >= 4) {
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("flags", String.valueOf(((bleByte[1] & 0xff) << 8) + (bleByte[0] & 0xff)));
            resultMap.put("power", String.valueOf((short) (((bleByte[3] & 0xff) << 8) + (bleByte[2] & 0xff))));
            resultMap.put("timestamps", String.valueOf(System.currentTimeMillis() / 1000));
            m_protocolBaseCallBack.analyticalBleData(resultMap, FBKResultType.PowerResultRealTime.ordinal(), this);
        } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.POWER_WRITE_NOTIFY_UUID))
                && bleByte.length >= 3 && (bleByte[0] & 0xff) == 0x20) {
            Map<String, String> resultMap = new HashMap<>();
            resultMap.put("opCode", String.valueOf(bleByte[1] & 0xff));
            resultMap.put("result", String.valueOf(bleByte[2] & 0xff));
            if (bleByte.length >= 5) {
                resultMap.put("value", String.valueOf((short) (((bleByte[4] & 0xff) << 8) + (bleByte[3] & 0xff))));
            }
            m_protocolBaseCallBack.analyticalBleData(resultMap, FBKResultType.PowerResultCalibration.ordinal(), this);
        }
    }
}
