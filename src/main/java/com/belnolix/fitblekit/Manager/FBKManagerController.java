/*
 * Routes commands from the app to a BLE controller and device data back to the app, through a
 * protocol object picked by device type. setDeviceType has to run before connecting or sending API
 * commands, because the BLE callbacks and receiveApiCmd call methods on the protocol object it
 * creates. Link status from the BLE controller sets a shared connected flag, which gates reads,
 * writes, notification changes and API commands. On connect, the flag is set and notifications are
 * enabled according to the device type. Incoming characteristic values go to a version/MAC parser
 * for the OTA characteristic and then to the protocol object, whose parsed results and outgoing
 * writes come back through a second callback.
 */
package com.belnolix.fitblekit.Manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.belnolix.fitblekit.Ble.FBKBleController.FBKBleController;
import com.belnolix.fitblekit.Ble.FBKBleController.FBKBleControllerCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.ArmBand.FBKProtocolArmBand;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.BikeComputer.FBKProtocolBikeComputer;
import com.belnolix.fitblekit.Protocol.Boxing.FBKProtocolBoxing;
import com.belnolix.fitblekit.Protocol.Cadence.FBKProtocolCadence;
import com.belnolix.fitblekit.Protocol.ECG.FBKProtocolECG;
import com.belnolix.fitblekit.Protocol.HubConfig.FBKProtocolHubConfig;
import com.belnolix.fitblekit.Protocol.KTBBQ.Analytical.FBKKTBBQResultEnum;
import com.belnolix.fitblekit.Protocol.KTBBQ.Portocol.FBKProtocolKTBBQ;
import com.belnolix.fitblekit.Protocol.KettleBell.FBKProtocolKettleBell;
import com.belnolix.fitblekit.Protocol.NewScale.FBKProtocolNewScale;
import com.belnolix.fitblekit.Protocol.NewTracker.FBKProtocolNewTracker;
import com.belnolix.fitblekit.Protocol.OldTracker.FBKProtocolOldTracker;
import com.belnolix.fitblekit.Protocol.Power.FBKProtocolPower;
import com.belnolix.fitblekit.Protocol.Skipping.FBKProtocolSkipping;

import java.util.Map;
import java.util.UUID;

public class FBKManagerController {

    private FBKBleController m_bleController;
    private FBKManagerControllerCallBack m_managerControllerCallBack;
    /**
     * Null until setDeviceType runs, and replaced on each call, so any state held by the old
     * protocol object is dropped.
     */
    private FBKProtocolBase m_protocolDevice;
    /**
     * While null, every device-type comparison below is false, so a connect takes the default
     * notification branch and broadcast data is ignored.
     */
    private FBKBleDeviceType deviceType;
    private FBKManagerCmd m_managerCmd = new FBKManagerCmd();
    private FBKManagerAnaly m_managerAnaly = new FBKManagerAnaly();
    /**
     * True only while the last link status was connected, synchronizing or sync over; it is not
     * changed by synchronization status coming from the protocol object.
     */
    private Boolean m_isConnected = false;
    private static final String TAG = FBKManagerController.class.getSimpleName();

    /**
     * Instance field initializers run before this body, so m_bleControllerCallBack is already
     * assigned when handed to the BLE controller.
     */
    public FBKManagerController(Context context, FBKManagerControllerCallBack managerControllerCallBack) {

        m_bleController = new FBKBleController(context, m_bleControllerCallBack);
        m_managerControllerCallBack = managerControllerCallBack;
    }

    /**
     * Writes the BLE controller's public broadcast settings directly, with rssi going to
     * BROADCAST_RSSI_NUM and avgNum to BROADCAST_SCAN_NUM.
     */
    public void editDefaultPara(int time, int rssi, int avgNum) {
        m_bleController.BROADCAST_TIME_OUT = time;
        m_bleController.BROADCAST_RSSI_NUM = rssi;
        m_bleController.BROADCAST_SCAN_NUM = avgNum;
    }

    public void connecBluetooth(BluetoothDevice bluetoothDevice) {
        m_bleController.connecBluetooth(bluetoothDevice);
    }

    public void connecBluetooth(String macAddress) {
        m_bleController.connecBluetooth(macAddress);
    }

    public void disconnectBle() {
        m_bleController.disconnectBle(true);
    }

    public void registerBleListenerReceiver() {
        m_bleController.registerBleListenerReceiver();
    }

    public void unregisterBleListenerReceiver() {
        m_bleController.unregisterBleListenerReceiver();
    }


    /**
     * When disconnected, it reports through the app's bleConnectError instead of throwing, and
     * nothing reaches the BLE controller.
     */
    public void readCharacteristicValue(String characteristicUUID) {
        if (!m_isConnected) {
            m_managerControllerCallBack.bleConnectError("Bluetooth is disconnected", FBKManagerController.this);
            return;
        }
        m_bleController.readCharacteristicValue(characteristicUUID);
    }

    public void setCharacteristicNotification(String characteristicUUID, boolean enable) {
        if (!m_isConnected) {
            m_managerControllerCallBack.bleConnectError("Bluetooth is disconnected", FBKManagerController.this);
            return;
        }
        m_bleController.setCharacteristicNotification(characteristicUUID, enable);
    }

    public void writeToBle(String characteristicUUID, byte[] cmd) {
        if (!m_isConnected) {
            m_managerControllerCallBack.bleConnectError("Bluetooth is disconnected", FBKManagerController.this);
            return;
        }
        m_bleController.writeToBle(characteristicUUID, cmd);
    }

    /**
     * Goes straight to the BLE controller on the OTA write characteristic, without the connection
     * check that writeToBle applies. The reply arrives on the OTA notify characteristic and is
     * parsed in bleConnectResult.
     */
    public void getPrivateVersion() {
        byte[] cmdData = m_managerCmd.deviceVersionInfoCmd();
        m_bleController.writeToBle(FBKBleUuids.FBK_DEVICE_OTA_WRITE, cmdData);
    }

    public void getPrivateMacAddress() {
        byte[] cmdData = m_managerCmd.deviceMacAddressCmd();
        m_bleController.writeToBle(FBKBleUuids.FBK_DEVICE_OTA_WRITE, cmdData);
    }

    public void enterOTAMode() {

        byte[] cmdData = m_managerCmd.enterOTACmd();
        m_bleController.writeToBle(FBKBleUuids.FBK_DEVICE_OTA_WRITE, cmdData);
    }

    public BluetoothDevice getBluetoothDevice() {
        return m_bleController.getBluetoothDevice();
    }

    /**
     * Passes the command to the protocol object only while connected. Otherwise it reports a
     * disconnect error, with the old-tracker exception below.
     */
    public void receiveApiCmd(int method, Object params) {

        if (m_isConnected == true) {
            m_protocolDevice.receiveApiCmd(method, params);
        } else {
            // The old tracker protocol accepts commands while disconnected
            if (deviceType == FBKBleDeviceType.BleOldTracker) {
                m_protocolDevice.receiveApiCmd(method, params);
            } else {
                m_managerControllerCallBack.bleConnectError("Bluetooth is disconnected", FBKManagerController.this);
            }
        }
    }

    /**
     * Also passes the type to the BLE controller. A type matching no branch leaves the previous
     * protocol object in place.
     */
    public void setDeviceType(FBKBleDeviceType deviceType) {
        this.deviceType = deviceType;
        m_bleController.setDeviceType(deviceType);
        if (deviceType == FBKBleDeviceType.BleNewTracker) {
            m_protocolDevice = new FBKProtocolNewTracker(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleNewScale) {
            m_protocolDevice = new FBKProtocolNewScale(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleBikeComputer) {
            m_protocolDevice = new FBKProtocolBikeComputer(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleArmBand) {
            m_protocolDevice = new FBKProtocolArmBand(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleKettleBell) {
            m_protocolDevice = new FBKProtocolKettleBell(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleHubConfig) {
            m_protocolDevice = new FBKProtocolHubConfig(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleBoxing) {
            m_protocolDevice = new FBKProtocolBoxing(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleCadence) {
            m_protocolDevice = new FBKProtocolCadence(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleSkipping) {
            m_protocolDevice = new FBKProtocolSkipping(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleOldTracker) {
            m_protocolDevice = new FBKProtocolOldTracker(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleHeartRate) {
            // Heart-rate devices reuse the old-tracker protocol. They differ only in the
            // notifications enabled on connect.
            m_protocolDevice = new FBKProtocolOldTracker(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleKTBBQ) {
            m_protocolDevice = new FBKProtocolKTBBQ(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BlePower) {
            m_protocolDevice = new FBKProtocolPower(m_protocolBaseCallBack);
        } else if (deviceType == FBKBleDeviceType.BleECG) {
            m_protocolDevice = new FBKProtocolECG(m_protocolBaseCallBack);
        }
    }

    /**
     * Three statuses count as connected. For example, BleSyncOver gives true, and any status
     * outside the three, such as one reported on disconnect, gives false.
     */
    private boolean isManagerBleConnected(FBKBleDeviceStatus connectStatus) {
        boolean isConnected = false;
        if (connectStatus == FBKBleDeviceStatus.BleConnected || connectStatus == FBKBleDeviceStatus.Blesynchronizing
                || connectStatus == FBKBleDeviceStatus.BleSyncOver) {
            isConnected = true;
        }
        return isConnected;
    }

    private FBKBleControllerCallBack m_bleControllerCallBack = new FBKBleControllerCallBack() {
        @Override
        public void bleConnectError(String error, FBKBleController bleController) {

            // The protocol object is told before the app, so its reconnect handling runs first.
            m_protocolDevice.bleErrorReconnect();
            m_managerControllerCallBack.bleConnectError(error, FBKManagerController.this);
        }

        @Override
        public void bleConnectStatus(FBKBleDeviceStatus connectStatus, FBKBleController bleController) {

            // The flag is updated before notifications are enabled and before the app is told, so
            // calls the app makes from its status callback see the new state.
            m_isConnected = isManagerBleConnected(connectStatus);
            // Notifications are enabled only on BleConnected, not on the synchronizing or
            // sync-over statuses, which also count as connected.
            if (connectStatus == FBKBleDeviceStatus.BleConnected) {

                if (deviceType == FBKBleDeviceType.BleCadence) {
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_CADENCE_NOTIFY, true);
                }
                else if (deviceType == FBKBleDeviceType.BleSkipping) {
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_SKIPPING_NOTIFY, true);
                }
                else if(deviceType == FBKBleDeviceType.BleOldTracker){
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFD17,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFC22,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20,true);
                } else if(deviceType == FBKBleDeviceType.BleHeartRate){
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_HEARTRATE_NOTIFY,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_OLDBAND_NOTIFYFC20,true);
                }else if(deviceType == FBKBleDeviceType.BleKTBBQ){
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_KTBBQ_NOTIFY,true);
                }else if(deviceType == FBKBleDeviceType.BleArmBand){
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_HEARTRATE_NOTIFY,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_COMMON_NOTIFY,true);
                }else if(deviceType == FBKBleDeviceType.BlePower){
                    m_bleController.setCharacteristicNotification(FBKBleUuids.POWER_NOTIFY_CHAR_UUID,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.POWER_WRITE_NOTIFY_UUID,true);
                } else if (deviceType == FBKBleDeviceType.BleECG){
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_HEARTRATE_NOTIFY,true);
                }
                else {
                    // Covers every other type, including new tracker, scale, bike computer,
                    // kettlebell, hub config, boxing, and a null device type.
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_HEARTRATE_NOTIFY,true);
                    m_bleController.setCharacteristicNotification(FBKBleUuids.UUID_COMMON_NOTIFY,true);
                }
                // Enabled for every device type so that version, MAC and OTA replies are
                // delivered.
                m_bleController.setCharacteristicNotification(FBKBleUuids.FBK_DEVICE_OTA_NOTIFY, true);
            }
            // Every link status is forwarded, including disconnects.
            FBKManagerController.this.m_managerControllerCallBack.bleConnectStatus(connectStatus, FBKManagerController.this);
        }

        // Write results from the BLE controller are dropped, so this class never calls the app's
        // bleWriteDataResult.
        @Override
        public void bleWriteDataResult(boolean result, FBKBleController bleController) {
        }

        @Override
        public void bleConnectResult(BluetoothGattCharacteristic characteristic, FBKBleController bleController) {

            // The string constant is parsed to a UUID so that it can be compared with the
            // characteristic's UUID object.
            if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.FBK_DEVICE_OTA_NOTIFY))) {
                Map<String, String> dicData = m_managerAnaly.analyMacVersion(characteristic.getValue());
                // A null result from the parser means nothing goes to bleCommonResult. The value
                // still reaches the protocol object below.
                if (dicData != null) {
                    FBKManagerController.this.m_managerControllerCallBack.bleCommonResult(dicData, FBKManagerController.this);
                }
            }
            // Every characteristic value, OTA notify included, is handed to the protocol object
            // for device-specific parsing.
            m_protocolDevice.receiveBleData(characteristic);
        }

        @Override
        public void bleConnectInfo(String infoMsg, FBKBleController bleController) {

        }

        @Override
        public void bleBroadcastData(Object data, FBKBleController bleController) {
            // Broadcast data is used only for KTBBQ devices. It is reported with the BBQRealData
            // ordinal as the result key, and for other types it is ignored.
            if(deviceType == FBKBleDeviceType.BleKTBBQ){
                FBKManagerController.this.m_managerControllerCallBack.bleConnectResult(data, FBKKTBBQResultEnum.BBQRealData.ordinal(), FBKManagerController.this);
            }
        }
    };

    private FBKProtocolBaseCallBack m_protocolBaseCallBack = new FBKProtocolBaseCallBack() {
        @Override
        public void writeBleData(byte[] data, FBKProtocolBase protocolBase) {

            // The target characteristic comes from the current device type via chooseDeviceUuid. A
            // new FBKBleUuids is created on each write.
            FBKBleUuids bleUuids = new FBKBleUuids();
            String characteristicUUID = bleUuids.chooseDeviceUuid(deviceType,true);
            m_bleController.writeToBle(characteristicUUID, data);
        }

        @Override
        public void setCharacteristicNotification(String characteristicUUID, boolean enable, FBKProtocolBase protocolBase) {
            m_bleController.setCharacteristicNotification(characteristicUUID, enable);
        }

        @Override
        public void analyticalBleData(Object result, int resultKey, FBKProtocolBase protocolBase) {
            // The protocol's result key is passed through unchanged for the app to tell result
            // kinds apart.
            FBKManagerController.this.m_managerControllerCallBack.bleConnectResult(result, resultKey, FBKManagerController.this);
        }

        @Override
        public void synchronizationStatus(FBKBleDeviceStatus deviceState, FBKProtocolBase protocolBase) {
            // Synchronization states share the app's bleConnectStatus with link states but leave
            // m_isConnected unchanged.
            FBKManagerController.this.m_managerControllerCallBack.bleConnectStatus(deviceState, FBKManagerController.this);
        }

        @Override
        public void writeCmdData(byte[] data, String characteristicUUID, FBKProtocolBase protocolBase) {
            // Unlike writeBleData, the protocol names the characteristic itself. The connection
            // flag is not checked here.
            m_bleController.writeToBle(characteristicUUID, data);
        }
    };
}
