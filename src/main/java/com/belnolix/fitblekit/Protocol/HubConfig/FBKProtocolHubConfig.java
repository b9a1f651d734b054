/*
 * Connects the hub's configuration API to its BLE link. receiveApiCmd turns an FBKHubConfigCmd
 * ordinal and its argument into a value, wraps it under command 0x08 with
 * FBKCommandList.commandData, and queues it in FBKSendCommand, which writes frames out through
 * m_sendCmdCallBack. Notifications on the common notify characteristic go to FBKAnalytical. Its
 * callback sends send confirmations and ACK requests back into FBKSendCommand and passes every
 * other result up with its type's ordinal. The constructor creates all three helpers, and both
 * callbacks read them, so they must exist before any data arrives.
 */
package com.belnolix.fitblekit.Protocol.HubConfig;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKAnalytical;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKAnalyticalCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKCommandList;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKSendCmdCallBack;
import com.belnolix.fitblekit.Protocol.Common.Command.FBKSendCommand;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaHubScan;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaHubSocket;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaWiFiSTA;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * Hub 配置协议. Commands go out in the shared frame protocol under command id 0x08, with the keyMark
 * the hub answers under; a get carries no value and a set carries the value laid out as the
 * hub's answer (FBKAnalyticalHub), strings led by their length where the answer has one.
 * <pre>
 * 0x01 login (password)          0x02 password (type, password)   0x03 wifi mode (mode)
 * 0x04 STA (ssid, encryption, algorithm, password)                 0x05 socket (a get sends the socket number)
 * 0x06 network mode (mode)       0x07 remark (text)                0x08 static IP key
 * 0x09 scan wifi                 0x0a wifi status                  0x0b 4G APN (text)
 * 0x0c system status             0x0d restart                      0x0e reset
 * 0x0f data type (type)          0x10 scan switch (switch)         0x11 scan info (name, uuid, rssi)
 * </pre>
 * The last five have no answer of their own; data type, scan switch and scan info come back in
 * the system status.
 */
public class FBKProtocolHubConfig extends FBKProtocolBase {

    private static final String TAG = FBKProtocolHubConfig.class.getSimpleName();
    /**
     * This is the command id byte for every payload this protocol queues.
     */
    private static final int CMD_HUB = 0x08;

    /**
     * Each protocol object owns one of each helper. m_commandList keeps its default
     * protocolVersion of 1.
     */
    private FBKCommandList m_commandList;
    private FBKSendCommand m_sendCommand;
    private FBKAnalytical m_analytical;

    /**
     * Outgoing bytes are reported as coming from this protocol rather than from the FBKSendCommand
     * that produced them.
     */
    private FBKSendCmdCallBack m_sendCmdCallBack = new FBKSendCmdCallBack() {
        @Override
        public void writeBleData(byte[] byteData, FBKSendCommand sendCommand) {
            m_protocolBaseCallBack.writeBleData(byteData, FBKProtocolHubConfig.this);
        }
    };

    private FBKAnalyticalCallBack m_analyticalCallBack = new FBKAnalyticalCallBack() {
        @Override
        public void bleAnalyticalData(Object resultData, FBKResultType resultType, FBKAnalytical analytical) {
            if (resultType == FBKResultType.ResultSendSuseed) {
                // A send confirmation carries an int that is handed to the sender. Such results
                // are never reported upward.
                m_sendCommand.sendCmdSuseed((int) resultData);
            } else if (resultType == FBKResultType.ResultAck) {
                // An ACK request carries the device's frame number. getAckCmd turns it into a raw
                // ACK frame, which goes out through the sender rather than the command queue.
                m_sendCommand.sendAckCommand(m_commandList.getAckCmd((int) resultData));
            } else {
                // Everything else is reported with FBKResultType's ordinal, so listeners rely on
                // that enum's order.
                m_protocolBaseCallBack.analyticalBleData(resultData, resultType.ordinal(), FBKProtocolHubConfig.this);
            }
        }
    };

    public FBKProtocolHubConfig(FBKProtocolBaseCallBack protocolBaseCallBack) {
        m_protocolBaseCallBack = protocolBaseCallBack;
        m_commandList = new FBKCommandList();
        m_sendCommand = new FBKSendCommand(m_sendCmdCallBack);
        m_analytical = new FBKAnalytical(m_analyticalCallBack);
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        // The base class sees every characteristic first. Only the common notify characteristic's
        // bytes reach the parser.
        super.receiveBleData(characteristic);
        if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY))) {
            m_analytical.receiveBleData(characteristic.getValue());
        }
    }

    @Override
    public void receiveApiCmd(int cmdKey, Object data) {
        super.receiveApiCmd(cmdKey, data);
        // The ordinal is mapped back to the constant; a cmdKey outside the enum's range throws
        // here.
        FBKHubConfigCmd myCmdKey = FBKHubConfigCmd.values()[cmdKey];
        // Get commands leave this empty, so their payload is only the five header bytes.
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        // Every constant sets keyMark in the switch below, so 0 is never sent.
        int keyMark = 0;
        switch (myCmdKey) {
            case HubConfigCmdLogin:
                keyMark = 0x01;
                // The login password goes raw, without a length byte, because it fills the whole
                // value.
                writeRaw(value, (String) data);
                break;
            case HubConfigCmdGetPassword:
                keyMark = 0x02;
                break;
            case HubConfigCmdSetPassword:
                keyMark = 0x02;
                // The map needs an Integer under "type" and a String under "password". A missing
                // type throws when unboxed.
                Map<String, Object> passwordMap = (Map<String, Object>) data;
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so every single-byte
                // field here wraps above 255.
                value.write((int) passwordMap.get("type"));
                writeRaw(value, (String) passwordMap.get("password"));
                break;
            case HubConfigCmdGetWifiMode:
                keyMark = 0x03;
                break;
            case HubConfigCmdSetWifiMode:
                keyMark = 0x03;
                // The mode must be an Integer, because the cast unboxes it.
                value.write((int) data);
                break;
            case HubConfigCmdGetWifiSTA:
                keyMark = 0x04;
                break;
            case HubConfigCmdSetWifiSTA:
                keyMark = 0x04;
                FBKParaWiFiSTA wifiSTA = (FBKParaWiFiSTA) data;
                // The layout is ssid length, ssid, encryption, algorithm, password length,
                // password. An ssid of "home" with an 8-character password makes 16 bytes.
                writeText(value, wifiSTA.getSsid());
                value.write(wifiSTA.getEncryption());
                value.write(wifiSTA.getAlgorithm());
                writeText(value, wifiSTA.getPassword());
                break;
            case HubConfigCmdGetWifiSocket:
                keyMark = 0x05;
                // Unlike the other gets, this one names the socket it asks about, so it carries
                // the socket number.
                value.write(((FBKParaHubSocket) data).getSocketNo());
                break;
            case HubConfigCmdSetWifiSocket:
                keyMark = 0x05;
                FBKParaHubSocket hubSocket = (FBKParaHubSocket) data;
                // The number, protocol and cs go first as one byte each, then the ip and the port
                // as length-led text.
                value.write(hubSocket.getSocketNo());
                value.write(hubSocket.getSocketProtocol());
                value.write(hubSocket.getSocketCs());
                writeText(value, hubSocket.getSocketIp());
                writeText(value, hubSocket.getSocketPort());
                break;
            case HubConfigCmdGetNetWorkMode:
                keyMark = 0x06;
                break;
            case HubConfigCmdSetNetWorkMode:
                keyMark = 0x06;
                value.write((int) data);
                break;
            case HubConfigCmdGetRemark:
                keyMark = 0x07;
                break;
            case HubConfigCmdSetRemark:
                keyMark = 0x07;
                writeRaw(value, (String) data);
                break;
            case HubConfigCmdGetIpKey:
                keyMark = 0x08;
                break;
            case HubConfigCmdScanWifi:
                keyMark = 0x09;
                break;
            case HubConfigCmdGetWifiStatus:
                keyMark = 0x0a;
                break;
            case HubConfigCmdGet4GAPN:
                keyMark = 0x0b;
                break;
            case HubConfigCmdSet4GAPN:
                keyMark = 0x0b;
                writeRaw(value, (String) data);
                break;
            case HubConfigCmdSystemStatus:
                keyMark = 0x0c;
                break;
            case HubConfigCmdRestart:
                keyMark = 0x0d;
                break;
            case HubConfigCmdReset:
                keyMark = 0x0e;
                break;
            case HubConfigCmdDataType:
                keyMark = 0x0f;
                value.write((int) data);
                break;
            case HubConfigCmdScanSwitch:
                keyMark = 0x10;
                value.write((int) data);
                break;
            case HubConfigCmdScanInfo:
                keyMark = 0x11;
                FBKParaHubScan hubScan = (FBKParaHubScan) data;
                writeText(value, hubScan.getScanName());
                // The uuid is converted from a hex string to bytes and prefixed with its byte
                // count. The rssi follows as one low byte, so -70 is sent as ba.
                byte[] uuidByte = FBKSpliceBle.hexStringToBytes(hubScan.getScanUuid());
                value.write(uuidByte.length);
                value.write(uuidByte, 0, uuidByte.length);
                value.write(hubScan.getScanRssi());
                break;
        }
        // Every case falls through to here, so each API call queues exactly one keyed block.
        m_sendCommand.insertQueueData(m_commandList.commandData(CMD_HUB, keyMark, value.toByteArray()));
    }

    /**
     * The text is written with no length byte and null writes nothing. It is used only where the
     * string is the whole value, so the block's length byte gives its size.
     */
    private void writeRaw(ByteArrayOutputStream value, String text) {
        byte[] textByte = m_commandList.textBytes(text);
        value.write(textByte, 0, textByte.length);
    }

    /**
     * The text as UTF-8, led by its length.
     */
    private void writeText(ByteArrayOutputStream value, String text) {
        byte[] textByte = m_commandList.textBytes(text);
        // The length is counted in UTF-8 bytes, not characters, so "中文" is prefixed with 6. Only
        // texts up to 255 bytes get a matching prefix.
        value.write(textByte.length);
        value.write(textByte, 0, textByte.length);
    }
}
