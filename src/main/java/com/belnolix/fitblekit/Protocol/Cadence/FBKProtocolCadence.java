/*
 * Decodes notifications from the cadence notify characteristic into a map of string values and
 * passes that map to the callback given at construction. The first payload byte picks one of three
 * little-endian layouts: wheel data, crank data, or both together. Each decoded map also carries
 * the phone's receive time, once in whole seconds and once as formatted text. The base class sees
 * every characteristic first, and only matching notifications are decoded here.
 */
package com.belnolix.fitblekit.Protocol.Cadence;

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

public class FBKProtocolCadence extends FBKProtocolBase{

    private static final String TAG = FBKProtocolCadence.class.getSimpleName();

    // 构造函数
    public FBKProtocolCadence(FBKProtocolBaseCallBack protocolBaseCallBack) {
        // The callback goes into the inherited field and is called without a null check on every
        // matching notification, so it must be non-null.
        m_protocolBaseCallBack = protocolBaseCallBack;
    }

    //接收方法
    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        // The base class handles every characteristic before the UUID filter, so characteristics
        // this decoder ignores still reach it.
        super.receiveBleData(characteristic);
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_CADENCE_NOTIFY))){ // data from the cadence notify characteristic
            Map<String, String> resultMap = new HashMap<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Milliseconds are cut to whole seconds and the Date is rebuilt from them, so
            // createTime and timestamps name the same second; the text uses the device's default
            // time zone.
            long timeStamps = System.currentTimeMillis()/1000;
            Date date = new Date(timeStamps*1000);
            String createTime = simpleDateFormat.format(date);

            byte[] value = characteristic.getValue();
            // Short packets are padded with zero bytes up to 11, the combined layout's size, so
            // missing fields decode as 0 instead of throwing. An empty packet gives type 0 and
            // falls into the combined branch with all values 0.
            byte[] bleByte = Arrays.copyOf(value, Math.max(value.length, 11));
            int deviceType = bleByte[0]&0xff;
            if(deviceType == 1){ // wheel
                long wheelCount = 0;
                long wheelTime = 0;

                int wheelCountByte1 = bleByte[1]&0xff;
                int wheelCountByte2 = bleByte[2]&0xff;
                int wheelCountByte3 = bleByte[3]&0xff;
                int wheelCountByte4 = bleByte[4]&0xff;
                // Four bytes are read least significant first. Casting the top byte to long keeps
                // values at or above 2^31 positive: bytes 10 00 00 80 give 0x80000010 =
                // 2147483664.
                wheelCount = ((long) wheelCountByte4<<24)+(wheelCountByte3<<16)+(wheelCountByte2<<8)+wheelCountByte1;

                int wheelTimeByte1 = bleByte[5]&0xff;
                int wheelTimeByte2 = bleByte[6]&0xff;
                // Two bytes are read least significant first, so the range is 0 to 65535; bytes 00
                // 04 give 1024.
                wheelTime = (wheelTimeByte2 <<8)+wheelTimeByte1;

                resultMap.put("timestamps",String.valueOf(timeStamps));
                resultMap.put("createTime",createTime);
                resultMap.put("deviceType",String.valueOf(deviceType));
                resultMap.put("wheelCount",String.valueOf(wheelCount));
                resultMap.put("wheelTime",String.valueOf(wheelTime));
            }else {
                if(deviceType == 2){ // cadence
                    long cadenceCount = 0;
                    long cadenceTime = 0;
                    int cadenceCountByte1 = bleByte[1]&0xff;
                    int cadenceCountByte2 = bleByte[2]&0xff;
                    // In this layout the crank count sits right after the type byte, at bytes 1-2,
                    // with its time at bytes 3-4.
                    cadenceCount = (cadenceCountByte2 <<8)+cadenceCountByte1;

                    int cadenceTimeByte1 = bleByte[3]&0xff;
                    int cadenceTimeByte2 = bleByte[4]&0xff;
                    cadenceTime = (cadenceTimeByte2 <<8)+cadenceTimeByte1;

                    resultMap.put("timestamps",String.valueOf(timeStamps));
                    resultMap.put("createTime",createTime);
                    resultMap.put("deviceType",String.valueOf(deviceType));
                    resultMap.put("cadenceCount",String.valueOf(cadenceCount));
                    resultMap.put("cadenceTime",String.valueOf(cadenceTime));
                } else { // wheel and cadence
                    // Any type other than 1 or 2 is read as the combined layout: the wheel fields
                    // sit at bytes 1-6 exactly as for type 1, then the crank count at 7-8 and the
                    // crank time at 9-10.
                    long wheelCount = 0;
                    long wheelTime = 0;
                    long cadenceCount = 0;
                    long cadenceTime = 0;
                    int wheelCountByte1 = bleByte[1]&0xff;
                    int wheelCountByte2 = bleByte[2]&0xff;
                    int wheelCountByte3 = bleByte[3]&0xff;
                    int wheelCountByte4 = bleByte[4]&0xff;
                    wheelCount = ((long) wheelCountByte4<<24)+(wheelCountByte3<<16)+(wheelCountByte2<<8)+wheelCountByte1;

                    int wheelTimeByte1 = bleByte[5]&0xff;
                    int wheelTimeByte2 = bleByte[6]&0xff;
                    wheelTime = (wheelTimeByte2 <<8)+wheelTimeByte1;
                    
                    int cadenceCountByte1 = bleByte[7]&0xff;
                    int cadenceCountByte2 = bleByte[8]&0xff;
                    cadenceCount = (cadenceCountByte2 <<8)+cadenceCountByte1;

                    int cadenceTimeByte1 = bleByte[9]&0xff;
                    int cadenceTimeByte2 = bleByte[10]&0xff;
                    cadenceTime = (cadenceTimeByte2 <<8)+cadenceTimeByte1;

                    resultMap.put("timestamps",String.valueOf(timeStamps));
                    resultMap.put("createTime",createTime);
                    resultMap.put("deviceType",String.valueOf(deviceType));
                    resultMap.put("wheelCount",String.valueOf(wheelCount));
                    resultMap.put("wheelTime",String.valueOf(wheelTime));
                    resultMap.put("cadenceCount",String.valueOf(cadenceCount));
                    resultMap.put("cadenceTime",String.valueOf(cadenceTime));
                }
            }

            // One map goes out per matching notification, always with 0 as the second argument;
            // which keys it holds depends on the type byte.
            m_protocolBaseCallBack.analyticalBleData(resultMap,0,this);
        }
    }

    /**
     * Adds nothing to the base class's reconnect handling.
     */
    @Override
    public void bleErrorReconnect() {
        super.bleErrorReconnect();
    }
}
