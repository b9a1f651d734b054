/*
 * Lets callers read and change a hub's login password, Wi-Fi mode and station settings, sockets,
 * network mode, remark, 4G APN and scan settings through a manager controller set to the
 * hub-config device type. Each public command converts an FBKHubConfigCmd constant to its ordinal
 * and hands that key and a payload to receiveApiCmd, so no command returns its reply directly.
 * Replies come back through the inner controller listener. It picks a hub callback from the
 * FBKResultType ordinal and unwraps map results into strings or booleans where needed. Wi-Fi scan
 * output is handled differently: its fragments are buffered in m_wifiString and parsed into a list
 * of maps only when the last fragment arrives.
 */
package com.belnolix.fitblekit.API.HubConfig;

import android.content.Context;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.API.Boxing.FBKApiBoxing;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceType;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Manager.FBKManagerControllerCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaHubScan;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaHubSocket;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaWiFiSTA;
import com.belnolix.fitblekit.Protocol.HubConfig.FBKHubConfigCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBKApiHubConfig extends FBKApiBsaeMethod {

    private final static String TAG = FBKApiBoxing.class.getSimpleName();
    /**
     * Receives every hub-specific event. It is set once in the constructor and is called without a
     * null check.
     */
    protected FBKApiHubConfigCallBack m_apiHubConfigCallBack;
    /**
     * Holds the concatenated Wi-Fi scan text between the first and last fragment. Because
     * addWifiString shares this one buffer, fragments from two interleaved scans would be joined
     * together.
     */
    private String m_wifiString = "";

    public FBKApiHubConfig(Context context, FBKApiHubConfigCallBack apiHubConfigCallBack) {
        // The field initializer assigns m_managerControllerCallBack before this constructor body
        // runs, so the controller receives a non-null listener. The device type is fixed
        // immediately afterwards.
        m_managerController = new FBKManagerController(context, m_managerControllerCallBack);
        m_managerController.setDeviceType(FBKBleDeviceType.BleHubConfig);
        m_apiHubConfigCallBack = apiHubConfigCallBack;
    }

    /**
     * Translates controller events into hub callbacks. Each direct callback passes this wrapper as
     * the source, not the controller.
     */
    protected FBKManagerControllerCallBack m_managerControllerCallBack = new FBKManagerControllerCallBack() {
        @Override
        public void bleConnectError(String messageID, FBKManagerController managerController) {
            m_apiHubConfigCallBack.bleConnectError(messageID, FBKApiHubConfig.this);
        }

        @Override
        public void bleConnectStatus(FBKBleDeviceStatus status, FBKManagerController managerController) {
            // Refreshes the isConnected flag from the new status before the listener is told, so
            // the flag already reflects the status when the callback runs.
            isConnected = isBleConnected(status);
            m_apiHubConfigCallBack.bleConnectStatus(status, FBKApiHubConfig.this);
        }

        // Write acknowledgements are ignored. Callers see outcomes only through the reply events.
        @Override
        public void bleWriteDataResult(boolean isSuccess, FBKManagerController managerController) {
        }

        @Override
        public void bleCommonResult(Object resultObject, FBKManagerController managerController) {
            // Replies common to all device types go to the base-class helper together with the hub
            // callback. The unchecked cast means a non-map result throws ClassCastException.
            commonCmdResult((Map) resultObject, m_apiHubConfigCallBack);
        }

        @Override
        public void bleConnectResult(Object resultObject, int resultKey, FBKManagerController managerController) {
            // resultKey is an FBKResultType ordinal, so a key outside the enum range throws
            // ArrayIndexOutOfBoundsException. A valid type with no branch below is dropped without
            // any callback.
            FBKResultType resultTypeKey = FBKResultType.values()[resultKey];
            if (resultTypeKey == FBKResultType.ResultPower) {
                // The casts rely on the controller sending an Integer for power and Strings for
                // the three versions. Any other type throws ClassCastException.
                m_apiHubConfigCallBack.batteryPower((Integer) resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultFirmVersion) {
                m_apiHubConfigCallBack.firmwareVersion((String) resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHardVersion) {
                m_apiHubConfigCallBack.hardwareVersion((String) resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultSoftVersion) {
                m_apiHubConfigCallBack.softwareVersion((String) resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubLoginStatus) {
                Map<String, String> resultMap = (Map<String, String>) resultObject;
                String hubLoginStatus = resultMap.get("hubLoginStatus");
                boolean isSucceed = true;
                // Only the exact text "1" means failure; any other value, such as "0" or "2",
                // reports success. A map without hubLoginStatus throws NullPointerException here.
                if (hubLoginStatus.equals("1")) {
                    isSucceed = false;
                }
                m_apiHubConfigCallBack.hubLoginStatus(isSucceed, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubLoginPw) {
                // Password, STA, socket, IP key, Wi-Fi status, APN and system status results are
                // passed on unchanged as Object, so their shape is whatever the controller built.
                m_apiHubConfigCallBack.hubLoginPassword(resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultlHubWifiWorkMode) {
                // Work mode, network mode and remark arrive as maps and only one key is read from
                // each. A missing key passes null to the callback.
                Map<String, String> resultMap = (Map) resultObject;
                m_apiHubConfigCallBack.hubWifiWorkMode(resultMap.get("hubWorkMode"), FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubWifiSTA) {
                m_apiHubConfigCallBack.hubWifiSTAInfo(resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubWifiSocket) {
                m_apiHubConfigCallBack.hubWifiSocketInfo(resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubNetWorkMode) {
                Map<String, String> resultMap = (Map) resultObject;
                m_apiHubConfigCallBack.hubNetWorkMode(resultMap.get("hubNetWorkMode"), FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubRemark) {
                Map<String, String> resultMap = (Map) resultObject;
                m_apiHubConfigCallBack.hubRemarkInfo(resultMap.get("hubRemark"), FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubIpKey) {
                m_apiHubConfigCallBack.hubIpKeyInfo(resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubWifiStatus) {
                m_apiHubConfigCallBack.hubWifiStatus(resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHub4GAPN) {
                m_apiHubConfigCallBack.hub4GAPN(resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubSystemStatus) {
                m_apiHubConfigCallBack.hubSystemStatus(resultObject, FBKApiHubConfig.this);
            } else if (resultTypeKey == FBKResultType.ResultHubWifiList) {
                // Scan results are not forwarded per event. Each one is a fragment that
                // addWifiString buffers, and hubWifiList fires only once the last fragment has
                // arrived.
                addWifiString((Map<String, String>) resultObject);
            }
        }
    };

    public void hubLogin(String hubPassword) {
        // The controller receives the ordinal, not the enum constant. Every command method below
        // follows this key-plus-payload pattern.
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdLogin.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, hubPassword);
    }

    public void getHubPassword() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGetPassword.ordinal();
        // Commands that take no argument send an empty string as the payload.
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    /**
     * 设置登录密码
     *
     * @param hubPassword String 密码
     * @param passwordType int 密码类型
     */
    public void setHubPassword(String hubPassword, int passwordType) {
        // The password and its type travel together in one map under the keys "password" and
        // "type".
        Map<String, Object> passwordMap = new HashMap<String, Object>();
        passwordMap.put("password", hubPassword);
        passwordMap.put("type", passwordType);

        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdSetPassword.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, passwordMap);
    }

    public void getHubWifiMode() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGetWifiMode.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void setHubWifiMode(int hubWifiMode) {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdSetWifiMode.ordinal();
        // The int is autoboxed to Integer as the payload.
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, hubWifiMode);
    }

    public void getHubWifiSTA() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGetWifiSTA.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void setHubWifiSTA(FBKParaWiFiSTA hubWifiSTA) {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdSetWifiSTA.ordinal();
        // The STA parameter object is handed over as-is.
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, hubWifiSTA);
    }

    public void getHubSocketInfo(boolean isSocketA) {

        // Socket number 0 selects socket A and 1 selects the other. For example, isSocketA false
        // sends socketNo 1.
        FBKParaHubSocket mySocket = new FBKParaHubSocket();
        mySocket.setSocketNo(0);
        if (!isSocketA) {
            mySocket.setSocketNo(1);
        }
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGetWifiSocket.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, mySocket);
    }

    public void setHubSocketInfo(FBKParaHubSocket hubSocketInfo) {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdSetWifiSocket.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, hubSocketInfo);
    }

    public void getHubNetWorkMode() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGetNetWorkMode.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void setHubNetWorkMode(int netWorkMode) {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdSetNetWorkMode.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, netWorkMode);
    }

    public void getHubRemark() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGetRemark.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void setHubRemark(String remark) {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdSetRemark.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, remark);
    }

    public void getHubIpKey() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGetIpKey.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void scanHubWifi() {
        // The replies to this command reach callers only after addWifiString has reassembled all
        // the fragments.
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdScanWifi.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void restartHub() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdRestart.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void resetHub() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdReset.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void getHubWifiStatus() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGetWifiStatus.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    public void getHub4GAPN() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdGet4GAPN.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    /**
     * 设置4G APN
     *
     * @param hub4GAPN String
     */
    public void setHub4GAPN(String hub4GAPN) {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdSet4GAPN.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, hub4GAPN);
    }

    /**
     * 设置上传数据模式
     *
     * @param hubDataType int 数据模式
     */
    public void setHubDataType(int hubDataType) {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdDataType.ordinal();
        // The data mode is sent as a boxed Integer without any range check here.
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, hubDataType);
    }

    /**
     * 打开/关闭扫描模式
     *
     * @param scanSwitch 扫描模式开关
     */
    public void setHubScanSwitch(int scanSwitch) {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdScanSwitch.ordinal();
        // The switch value is passed through unchanged; this method gives no meaning to any
        // particular number.
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, scanSwitch);
    }

    /**
     * 设置扫描信息
     */
    public void hubScanInfo(FBKParaHubScan hubScanInfo) {
        // The whole scan parameter object is the payload for the scan-info command.
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdScanInfo.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, hubScanInfo);
    }

    /**
     * 获取网关运行状态
     */
    public void hubSystenStatus() {
        int apiHubConfigCmdKey = FBKHubConfigCmd.HubConfigCmdSystemStatus.ordinal();
        m_managerController.receiveApiCmd(apiHubConfigCmdKey, "");
    }

    /**
     * wifiModel is parsed from every fragment, but only the value in the last fragment chooses the
     * parse format.
     */
    private void addWifiString(Map<String, String> resultMap) {

        String wifiString = resultMap.get("wifiString");
        int totalNumber = Integer.parseInt(resultMap.get("totalNumber"));
        int sortNumber = Integer.parseInt(resultMap.get("sortNumber"));
        int wifiModel = Integer.parseInt(resultMap.get("wifiModel"));

        // Wi-Fi scan results come in numbered fragments from 1 to totalNumber. Fragment 1 clears
        // the buffer, every fragment is appended, and the fragment equal to totalNumber (fragment 1
        // itself when there is only one) triggers parsing and the callback before the buffer is
        // cleared. Fragments are joined in arrival order. Any missing or non-numeric count throws
        // NumberFormatException.
        if (sortNumber == 1) {
            m_wifiString = "";
        }
        m_wifiString += wifiString;
        if (sortNumber == totalNumber) {

            // The full joined text is parsed in one pass, so a line split across two fragments is
            // rejoined before parsing.
            List<Map<String, String>> wifiList = getWifiResultList(m_wifiString, wifiModel);

            m_apiHubConfigCallBack.hubWifiList(wifiList,FBKApiHubConfig.this);
            m_wifiString = "";
        }
    }

    /**
     * Turns raw scan text into one map per network with the keys hubSsid, ssidName, macAddress,
     * hubEncryption, encryptionName, hubAlgorithm and algorithmName. For example, with model 0 the
     * line "6,Home,aa:bb,WPA2PSK/AES" yields SSID Home, macAddress aa:bb, encryption "4" (WPA2PSK)
     * and algorithm "5" (AES).
     */
    private List<Map<String, String>> getWifiResultList(String wifiString, int model) {

        // 返回WiFi 的列表的方法，需要处理
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();

        // Rewriting CRLF as LFCR lets a single split handle lines ending in either "\r\n" or
        // "\n\r". Stray lone CR or LF characters are stripped from each line afterwards.
        String valueString = wifiString.replace("\r\n", "\n\r");
        String[] stringList = valueString.split("\n\r");
        if (stringList.length > 0) {

            // Models 0 and 1 are parsed identically: field 1 is the SSID, field 2 the MAC and
            // field 3 the security text.
            if (model == 0) {
                for (int i = 0; i < stringList.length; i++) {
                    String detailString = stringList[i];
                    detailString = detailString.replace("\n", "");
                    detailString = detailString.replace("\r", "");
                    String[] detailList = detailString.split(",");
                    // Lines with fewer than four comma fields are skipped. split drops trailing
                    // empty fields, so a line ending in empty fields can fall short, and an SSID
                    // containing a comma shifts every later field.
                    if (detailList.length >= 4) {

                        String firstString = detailList[0];
                        // A line whose first field is "Ch" is taken as the column header and
                        // skipped.
                        if (!firstString.equals("Ch")) {
                            String ssidString = detailList[1];
                            String modeString = detailList[3];

                            String[] modeList = modeString.split("/");
                            Map<String, String> encryptionDic = new HashMap<String, String>();
                            Map<String, String> algorithmDic = new HashMap<String, String>();
                            // When there is a single part, both lookups read the same text. For
                            // example, "OPEN" gives encryption "1" but algorithm "0" (NULL). Three
                            // or more parts, or text made only of slashes, fall to the else branch
                            // and give "0" for both.
                            if (modeList.length == 2) {
                                encryptionDic = getHubEncryption(modeList[0]);
                                algorithmDic = getHubAlgorithm(modeList[1]);
                            } else if (modeList.length == 1) {
                                encryptionDic = getHubEncryption(modeList[0]);
                                algorithmDic = getHubAlgorithm(modeList[0]);
                            } else {
                                encryptionDic = getHubEncryption("");
                                algorithmDic = getHubAlgorithm("");
                            }

                            Map<String, String> resultDic = new HashMap<String, String>();
                            resultDic.put("hubSsid", ssidString);
                            resultDic.put("ssidName", ssidString);
                            resultDic.put("macAddress", detailList[2]);
                            resultDic.put("hubEncryption", encryptionDic.get("hubEncryption"));
                            resultDic.put("encryptionName", encryptionDic.get("encryptionName"));
                            resultDic.put("hubAlgorithm", algorithmDic.get("hubAlgorithm"));
                            resultDic.put("algorithmName", algorithmDic.get("algorithmName"));
                            resultList.add(resultDic);
                        }
                    }
                }
            } else if (model == 1) {

                for (int i = 0; i < stringList.length; i++) {
                    String detailString = stringList[i];
                    detailString = detailString.replace("\n", "");
                    detailString = detailString.replace("\r", "");
                    String[] detailList = detailString.split(",");
                    if (detailList.length >= 4) {
                        String firstString = detailList[0];
                        if (!firstString.equals("Ch")) {
                            String ssidString = detailList[1];
                            String modeString = detailList[3];

                            String[] modeList = modeString.split("/");
                            Map<String, String> encryptionDic = new HashMap<String, String>();
                            Map<String, String> algorithmDic = new HashMap<String, String>();
                            if (modeList.length == 2) {
                                encryptionDic = getHubEncryption(modeList[0]);
                                algorithmDic = getHubAlgorithm(modeList[1]);
                            } else if (modeList.length == 1) {
                                encryptionDic = getHubEncryption(modeList[0]);
                                algorithmDic = getHubAlgorithm(modeList[0]);
                            } else {
                                encryptionDic = getHubEncryption("");
                                algorithmDic = getHubAlgorithm("");
                            }

                            Map<String, String> resultDic = new HashMap<String, String>();
                            resultDic.put("hubSsid", ssidString);
                            resultDic.put("ssidName", ssidString);
                            resultDic.put("macAddress", detailList[2]);
                            resultDic.put("hubEncryption", encryptionDic.get("hubEncryption"));
                            resultDic.put("encryptionName", encryptionDic.get("encryptionName"));
                            resultDic.put("hubAlgorithm", algorithmDic.get("hubAlgorithm"));
                            resultDic.put("algorithmName", algorithmDic.get("algorithmName"));
                            resultList.add(resultDic);
                        }
                    }
                }
            } else if (model == 2) {

                for (int i = 0; i < stringList.length; i++) {
                    String detailString = stringList[i];
                    detailString = detailString.replace("\n", "");
                    detailString = detailString.replace("\r", "");
                    String[] detailList = detailString.split(",");
                    // Model 2 needs at least six fields and skips the header line whose first
                    // field is "RSSI".
                    if (detailList.length >= 6) {
                        String firstString = detailList[0];

                        if (!firstString.equals("RSSI")) {
                            String ssidString = detailList[1];
                            // In this format the security fields are reversed: field 5 supplies
                            // the encryption and field 4 the algorithm. For example,
                            // "-60,Home,aa:bb,6,AES,WPA2PSK" gives encryption "4" and algorithm
                            // "5".
                            Map<String, String> encryptionDic = getHubEncryption(detailList[5]);
                            Map<String, String> algorithmDic = getHubAlgorithm(detailList[4]);
                            Map<String, String> resultDic = new HashMap<String, String>();
                            resultDic.put("hubSsid", ssidString);
                            resultDic.put("ssidName", ssidString);
                            resultDic.put("macAddress", detailList[2]);
                            resultDic.put("hubEncryption", encryptionDic.get("hubEncryption"));
                            resultDic.put("encryptionName", encryptionDic.get("encryptionName"));
                            resultDic.put("hubAlgorithm", algorithmDic.get("hubAlgorithm"));
                            resultDic.put("algorithmName", algorithmDic.get("algorithmName"));
                            resultList.add(resultDic);
                        }
                    }
                }
            }
        }

        // An unknown model, or text with no matching lines, returns an empty list rather than
        // null.
        return resultList;
    }

    /**
     * Maps security text to a numeric code string and a canonical name by case-insensitive
     * substring checks. A null argument throws NullPointerException.
     */
    private Map<String, String> getHubEncryption(String hubEncryption) {
        Map<String, String> resultMap = new HashMap<String, String>();
        String valueString = hubEncryption.toUpperCase();
        // The order of checks matters: WPA2PSK is tested first, so the mixed text "WPAPSKWPA2PSK"
        // yields "4". Anything that matches none of the checks becomes "0"/NULL.
        if (valueString.contains("WPA2PSK")) {
            resultMap.put("hubEncryption", "4");
            resultMap.put("encryptionName", "WPA2PSK");
        } else if (valueString.contains("WPAPSK") || valueString.contains("WPA1PSK")) {
            resultMap.put("hubEncryption", "3");
            resultMap.put("encryptionName", "WPAPSK");
        } else if (valueString.contains("SHARED")) {
            resultMap.put("hubEncryption", "2");
            resultMap.put("encryptionName", "SHARED");
        } else if (valueString.contains("OPEN")) {
            resultMap.put("hubEncryption", "1");
            resultMap.put("encryptionName", "OPEN");
        } else {
            resultMap.put("hubEncryption", "0");
            resultMap.put("encryptionName", "NULL");
        }

        return resultMap;
    }

    /**
     * Works the same way as getHubEncryption, but for the cipher. It accepts both underscore and
     * hyphen spellings for the WEP variants.
     */
    private Map<String, String> getHubAlgorithm(String hubAlgorithm) {
        Map<String, String> resultMap = new HashMap<String, String>();
        String valueString = hubAlgorithm.toUpperCase();
        // AES is checked before TKIP, so "TKIPAES" yields "5"/AES. Text such as "OPEN" matches
        // nothing and yields "0"/NULL.
        if (valueString.contains("AES")) {
            resultMap.put("hubAlgorithm", "5");
            resultMap.put("algorithmName", "AES");
        } else if (valueString.contains("TKIP")) {
            resultMap.put("hubAlgorithm", "4");
            resultMap.put("algorithmName", "TKIP");
        } else if (valueString.contains("WEP_A") || valueString.contains("WEP-A")) {
            resultMap.put("hubAlgorithm", "3");
            resultMap.put("algorithmName", "WEP_A");
        } else if (valueString.contains("WEP_H") || valueString.contains("WEP-H")) {
            resultMap.put("hubAlgorithm", "2");
            resultMap.put("algorithmName", "WEP_H");
        } else if (valueString.contains("NONE")) {
            resultMap.put("hubAlgorithm", "1");
            resultMap.put("algorithmName", "NONE");
        } else {
            resultMap.put("hubAlgorithm", "0");
            resultMap.put("algorithmName", "NULL");
        }
        return resultMap;
    }
}
