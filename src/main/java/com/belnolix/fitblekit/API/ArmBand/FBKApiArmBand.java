/*
 * Wraps an FBKManagerController for an arm band. Each public method turns a request into an
 * FBKArmBandCmd ordinal plus a payload and hands both to the controller. The anonymous listener
 * receives connection events and parsed results and routes each one to the matching
 * FBKApiArmBandCallBack method, so results arrive later and never as return values. HRV
 * measurement keeps state across calls: enterHRVMode resets and arms collection, then real-time
 * heart-rate packets add their RRI intervals and latest rate. The HRV result packet then merges
 * that collected state into its map and disarms collection, and a disconnect clears the collected
 * intervals.
 */
package com.belnolix.fitblekit.API.ArmBand;

import android.content.Context;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.ArmBand.FBKArmBandCmd;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Tools.FBKTemAlgorithm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Arm band API class
 * */
public class FBKApiArmBand extends FBKApiBsaeMethod {

    /**
     * debug key
     * */
    private static final String TAG = FBKApiArmBand.class.getSimpleName();

    /**
     * Receiver of every result and status this class forwards; it is set once in the constructor
     * and never null-checked, so a null callback fails on the first event.
     */
    protected FBKApiArmBandCallBack m_apiArmBandCallBack;

    /**
     * Converts the raw temperature map into the map that is passed to armBandTemperature.
     */
    private FBKTemAlgorithm m_temAlgorithm = new FBKTemAlgorithm();
    /* rri interval */
    private List<String> m_rriArray = new ArrayList<String>();
    /* ecg data */
    private List<String> m_ECGArray = new ArrayList<String>();
    /* Whether HRV mode has been started */
    private boolean m_isStartHRV = false;
    /* Heart rate during HRV mode */
    private int m_hrvHeartRate = 0;
    /*
     * 蓝牙API接口，蓝牙连接，读取数据回调函数
     * */
    protected FBKManagerControllerCallBack m_managerControllerCallBack = new FBKManagerControllerCallBack() {

        // Write completions are ignored; command success is reported only through the result types
        // handled in bleConnectResult.
        @Override
        public void bleWriteDataResult(boolean isSucceed, FBKManagerController managerController) {
        }

        @Override
        public void bleConnectStatus(FBKBleDeviceStatus connectStatus, FBKManagerController managerController) {
            // Updates the base class flag: connected, synchronizing and sync-over statuses count
            // as connected, and anything else counts as not connected.
            isConnected = isBleConnected(connectStatus);
            // Dropping buffered intervals on disconnect keeps a later HRV result from mixing data
            // from two connections.
            if (connectStatus == FBKBleDeviceStatus.BleDisconnected) {
                m_rriArray.clear();
                m_ECGArray.clear();
            }
            // Forwarded only after the flag and buffers are updated, so the callback already sees
            // the new state.
            m_apiArmBandCallBack.bleConnectStatus(connectStatus, FBKApiArmBand.this);
        }

        @Override
        public void bleConnectError(String errMessage, FBKManagerController managerController) {
            m_apiArmBandCallBack.bleConnectError(errMessage, FBKApiArmBand.this);
        }

        @Override
        public void bleCommonResult(Object data, FBKManagerController manager) {
            // The data is cast to a string map without a check; the base method then routes it by
            // its "key" entry.
            commonCmdResult((Map<String, String>) data, m_apiArmBandCallBack);
        }

        @Override
        public void bleConnectResult(Object data, int type, FBKManagerController managerController) {

            // Converts type to FBKResultType by position; a value outside the enum range throws
            // ArrayIndexOutOfBoundsException, and reordering the enum changes which branch runs.
            FBKResultType resultType = FBKResultType.values()[type];

            if (resultType == FBKResultType.ResultPower) {
                m_apiArmBandCallBack.batteryPower((Integer) data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultFirmVersion) {
                m_apiArmBandCallBack.firmwareVersion((String) data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultHardVersion) {
                m_apiArmBandCallBack.hardwareVersion((String) data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultSoftVersion) {
                m_apiArmBandCallBack.softwareVersion((String) data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultRealTimeHR) {

                Map<String, Object> resultMap = (Map<String, Object>) data;

                // Only while HRV collection is armed does the packet feed the HRV state. The
                // latest "heartRate" replaces the stored rate and every entry of the "interval"
                // list is appended, so two packets with 2 and 3 intervals leave 5 in m_rriArray.
                if (m_isStartHRV) {
                    // "heartRate" must hold a decimal integer string here, otherwise
                    // Integer.valueOf throws.
                    m_hrvHeartRate = Integer.valueOf((String) resultMap.get("heartRate"));

                    List<String> rriData = (List<String>) resultMap.get("interval");
                    if (rriData != null) {
                        for (int i = 0; i < rriData.size(); i++) {
                            m_rriArray.add(rriData.get(i));
                        }
                    }
                }

                // Every real-time heart-rate packet reaches the callback, whether or not HRV
                // collection is armed.
                m_apiArmBandCallBack.realTimeHeartRate(data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultRTStepFrequency) {
                m_apiArmBandCallBack.realTimeStepFrequency(data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultRecordData) {
                m_apiArmBandCallBack.armBandRecord(data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultRTTem) {

                // Unlike the other results, temperature is passed through FBKTemAlgorithm first,
                // and the callback receives its output instead of the raw data.
                Map<String, String> temMap = m_temAlgorithm.algorithmBodyTemperature((Map<String, Object>) data);
                m_apiArmBandCallBack.armBandTemperature(temMap, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultRTSPO2) {
                m_apiArmBandCallBack.armBandSPO2(data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultHRVData) {
                // The HRV packet's own map is extended in place with the rate and intervals
                // gathered since enterHRVMode, and that same object is then passed on.
                Map<String, Object> resultMap = (Map<String, Object>) data;
                resultMap.put("heartRate", String.valueOf(m_hrvHeartRate));
                // The live m_rriArray list is stored rather than a copy, so a later enterHRVMode
                // or disconnect empties the list the callback received; a caller that keeps it
                // must copy it.
                resultMap.put("RRIInterval", m_rriArray);
                m_apiArmBandCallBack.HRVResultData(data, FBKApiArmBand.this);
                // Disarms collection, so further heart-rate packets stop appending intervals until
                // enterHRVMode is called again.
                m_isStartHRV = false;

            } else if (resultType == FBKResultType.ResultSetShock) {
                // The arrival of this result type is itself the success signal: no payload is read
                // and true is reported, as in the close-shock, max-interval and light-switch
                // branches below.
                m_apiArmBandCallBack.setShockStatus(true, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultGetShock) {
                m_apiArmBandCallBack.getShockStatus(data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultCloseShock) {
                m_apiArmBandCallBack.closeShockStatus(true, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultMaxInterval) {
                m_apiArmBandCallBack.setMaxIntervalStatus(true, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultLightSwitch) {
                m_apiArmBandCallBack.setLightSwitchStatus(true, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultMacAddress) {
                m_apiArmBandCallBack.deviceMacAddress(data, FBKApiArmBand.this);

            } else if (resultType == FBKResultType.ResultAllVersion) {
                m_apiArmBandCallBack.totalVersion(data, FBKApiArmBand.this);

            }else if (resultType == FBKResultType.FBKArmBandResultECG) {

            }
        }
    };

    /**
     * Creates the controller with this class's listener and tags it with the arm band device type
     * before any command can be sent; every base class method relies on this controller.
     */
    public FBKApiArmBand(Context context, FBKApiArmBandCallBack apiArmBandCallBack) {
        super();
        m_managerController = new FBKManagerController(context, m_managerControllerCallBack);
        m_managerController.setDeviceType(FBKBleDeviceType.BleArmBand);
        m_apiArmBandCallBack = apiArmBandCallBack;
    }

    /*
    * ArmBand
    * */

    /**
     * Set the time
     * */
    public void setUTC(Date timeDate) {
        // Commands are identified by their FBKArmBandCmd ordinal, so the order of that enum's
        // constants decides what the controller receives; every command method below follows the
        // same pattern.
        int cmdKey = FBKArmBandCmd.ArmBandCmdSetTime.ordinal();
        m_managerController.receiveApiCmd(cmdKey, timeDate);
    }

    /**
     * Set the maximum HR
     * */
    public void setMaxHr(int maxHr) {
        int cmdKey = FBKArmBandCmd.ArmBandCmdMaxHR.ordinal();
        m_managerController.receiveApiCmd(cmdKey, maxHr);
    }

    /**
     * Get the record
     * */
    public void getArmBandRecord() {
        int cmdKey = FBKArmBandCmd.ArmBandCmdGetTotalRecord.ordinal();
        m_managerController.receiveApiCmd(cmdKey, "");
    }

    /**
     * Switch HRV mode
     * */
    public void enterHRVMode(boolean status) {
        int cmdKey = FBKArmBandCmd.ArmBandCmdEnterHRVMode.ordinal();
        m_managerController.receiveApiCmd(cmdKey, status);

        // Resets the state after the command is handed over and arms collection whatever status is
        // passed, so the real-time heart-rate packets that follow start a fresh interval list.
        m_hrvHeartRate = 0;
        m_rriArray.clear();
        m_isStartHRV = true;
    }

    /**
     * Switch SPO2 mode
     * */
    public void enterSPO2Mode(boolean status) {
        int cmdKey = FBKArmBandCmd.ArmBandCmdEnterSPO2Mode.ordinal();
        m_managerController.receiveApiCmd(cmdKey, status);
    }

    /**
     * Switch temperature mode
     * */
    public void enterTemperatureMode(boolean status) {
        int cmdKey = FBKArmBandCmd.ArmBandCmdEnterTemMode.ordinal();
        m_managerController.receiveApiCmd(cmdKey, status);
    }

    /**
     * Set the HRV time
     * */
    public void setHrvTime(int seconds) {
        int cmdKey = FBKArmBandCmd.ArmBandCmdSetHrvTime.ordinal();
        m_managerController.receiveApiCmd(cmdKey, seconds);
    }

    /**
     * Set the Shock
     * */
    public void setShock(int shockNumber) {
        int cmdKey = FBKArmBandCmd.ArmBandCmdSetShock.ordinal();
        m_managerController.receiveApiCmd(cmdKey, shockNumber);
    }

    /**
     * Get the Shock
     * */
    public void getShock() {
        int cmdKey = FBKArmBandCmd.ArmBandCmdGetShock.ordinal();
        m_managerController.receiveApiCmd(cmdKey, "");
    }

    /**
     * Close the shock
     * */
    public void closeShock() {
        int cmdKey = FBKArmBandCmd.ArmBandCmdCloseShock.ordinal();
        m_managerController.receiveApiCmd(cmdKey, "");
    }

    /**
     * Set the max interval
     * */
    public void setMaxInterval(int maxNumber) {
        int cmdKey = FBKArmBandCmd.ArmBandCmdMaxInterval.ordinal();
        m_managerController.receiveApiCmd(cmdKey, maxNumber);
    }

    /**
     * Set the light switch
     * */
    public void setLightSwitch(boolean isOpen) {
        int cmdKey = FBKArmBandCmd.ArmBandCmdLightSwitch.ordinal();
        m_managerController.receiveApiCmd(cmdKey, isOpen);
    }

    /**
     * Get the Mac address
     * */
    public void getDeviceMacAddress() {
        int cmdKey = FBKArmBandCmd.ArmBandCmdGetMacAddress.ordinal();
        m_managerController.receiveApiCmd(cmdKey, "");
    }

    /**
     * Get the device version
     * */
    public void getDeviceVersion() {
        int cmdKey = FBKArmBandCmd.ArmBandCmdGetVersion.ordinal();
        m_managerController.receiveApiCmd(cmdKey, "");
    }

    /**
     * Enter the OTA mode
     * */
    @Override
    public void enterOTAMode() {
        // Replaces the base version, which calls the controller's own enterOTAMode, with the arm
        // band's OTA command sent through the command path.
        int cmdKey = FBKArmBandCmd.ArmBandCmdEnterOTA.ordinal();
        m_managerController.receiveApiCmd(cmdKey, "");
    }
}
