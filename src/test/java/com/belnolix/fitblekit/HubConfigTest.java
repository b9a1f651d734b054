/*
 * Drives the hub configuration API against a fake BLE device and checks both directions of the hub
 * protocol. The connect step runs before every test, so api exists and the fake device has
 * accepted the link before any command is issued. Each test first issues commands through sends,
 * which checks every written frame and has the hub acknowledge it. It then feeds hub replies
 * through answers and inspects what the CallRecorder captured from the callback listener. Replies
 * carry a sequence number from seq that rises across the test.
 */
package com.belnolix.fitblekit;

import static com.belnolix.fitblekit.FakeBleDevice.block;
import static com.belnolix.fitblekit.FakeBleDevice.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belnolix.fitblekit.API.HubConfig.FBKApiHubConfig;
import com.belnolix.fitblekit.API.HubConfig.FBKApiHubConfigCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaHubScan;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaHubSocket;
import com.belnolix.fitblekit.Protocol.Common.Parameter.FBKParaWiFiSTA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HubConfigTest {

    /**
     * The same address is handed to the API's connect call and to the fake device, which then
     * accepts that connection.
     */
    private static final String MAC = "C8:FD:19:00:00:08";

    /**
     * Captures every callback the API makes, so tests can query them by method name with last,
     * firsts, count and args.
     */
    private final CallRecorder calls = new CallRecorder();
    private final FakeBleDevice hub = new FakeBleDevice(MAC, FBKBleUuids.UUID_COMMON_NOTIFY, FBKBleUuids.UUID_COMMON_WRITE,
            FBKBleUuids.UUID_COMMON_NOTIFY09, FBKBleUuids.UUID_COMMON_WRITE0A);
    private FBKApiHubConfig api;
    /**
     * Sequence number for hub replies; answers uses it and then increments it, so every reply in
     * one test carries a new number starting at 1.
     */
    private int seq = 1;

    @Before
    public void connect() {
        // A fresh API per test, with the recorder's implementation of the callback interface as
        // its listener.
        api = new FBKApiHubConfig(RuntimeEnvironment.getApplication(), calls.listener(FBKApiHubConfigCallBack.class));
        // The order matters: the API starts connecting and the fake device then completes the
        // link, after which commands reach the write characteristic.
        api.connecBluetooth(MAC);
        hub.accept();
    }

    /** Runs the call, checks the hub frame it wrote, and has the hub acknowledge it. */
    private void sends(Runnable call, int keyMark, byte[] value) {
        call.run();
        // Takes the last frame the API wrote and makes the hub acknowledge it, so the checks below
        // always inspect the frame the call just produced.
        byte[] frame = hub.ackLastFrame();
        // Every hub command frame must carry 0x08 at byte 2 and the key mark at byte 4. The value
        // runs from byte 7 to the end, so a command without a value must end exactly at byte 7.
        assertEquals(0x08, frame[2]);
        assertEquals(keyMark, frame[4]);
        assertArrayEquals("keyMark " + keyMark, value, Arrays.copyOfRange(frame, 7, frame.length));
    }

    private void answers(int keyMark, byte[] value) {
        // block takes ints, so each byte is masked to 0..255; without the mask (byte) -70 would
        // pass as -70 rather than 186.
        int[] values = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            values[i] = value[i] & 0xff;
        }
        hub.sendFrame(seq++, 0x08, block(keyMark, 0, values));
    }

    /** A length-prefixed string. */
    private static byte[] text(String... strings) {
        // Each string is preceded by one char holding its length, which becomes a single byte for
        // short strings. For example, text("8080") yields 4, '8', '0', '8', '0'.
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            builder.append((char) string.length()).append(string);
        }
        return builder.toString().getBytes();
    }

    @Test
    public void loginAndPassword() {
        // The login password goes out raw under key mark 0x01, while setHubPassword puts its flag
        // first and then the characters.
        sends(() -> api.hubLogin("1234"), 0x01, "1234".getBytes());
        sends(() -> api.getHubPassword(), 0x02, bytes());
        sends(() -> api.setHubPassword("abc", 1), 0x02, bytes(1, 'a', 'b', 'c'));

        // Login replies 0, 1 and 2 must be reported as true, false and true: only the reply value
        // 1 counts as failure.
        answers(0x01, bytes(0));
        answers(0x01, bytes(1));
        answers(0x01, bytes(2));
        // In the password reply the first byte becomes hubIsHavePw "1" and the remaining bytes
        // become the password.
        answers(0x02, bytes(1, 'a', 'b', 'c'));
        assertEquals(Arrays.asList(true, false, true), calls.firsts("hubLoginStatus"));
        Map<String, String> password = (Map<String, String>) calls.last("hubLoginPassword");
        assertEquals("1", password.get("hubIsHavePw"));
        assertEquals("abc", password.get("hubPassword"));
    }

    @Test
    public void wifiSettingsStatusAndScan() {
        FBKParaWiFiSTA wifiSTA = new FBKParaWiFiSTA();
        wifiSTA.setSsid("home");
        wifiSTA.setEncryption(4);
        wifiSTA.setAlgorithm(5);
        wifiSTA.setPassword("pw");
        sends(() -> api.getHubWifiMode(), 0x03, bytes());
        sends(() -> api.setHubWifiMode(2), 0x03, bytes(2));
        sends(() -> api.getHubWifiSTA(), 0x04, bytes());
        // STA value layout: SSID length and SSID, encryption, algorithm, password length and
        // password, giving 4, "home", 4, 5, 2, "pw".
        sends(() -> api.setHubWifiSTA(wifiSTA), 0x04, bytes(4, 'h', 'o', 'm', 'e', 4, 5, 2, 'p', 'w'));
        // The status command uses key mark 0x0a and the scan uses 0x09, so the marks do not follow
        // call order.
        sends(() -> api.getHubWifiStatus(), 0x0a, bytes());
        sends(() -> api.scanHubWifi(), 0x09, bytes());

        answers(0x03, bytes(2));
        // The SSID length 9 exceeds the three bytes that follow, yet a callback is still made with
        // the SSID cut to "cut" and no exception.
        answers(0x04, bytes(9, 'c', 'u', 't'));
        assertEquals("cut", ((Map<String, String>) calls.last("hubWifiSTAInfo")).get("hubSsid"));
        answers(0x04, bytes(4, 'h', 'o', 'm', 'e', 4, 5, 2, 'p', 'w'));
        answers(0x0a, bytes(1, 0));
        // Per the assertions, the first byte is the fragment total and the second the fragment
        // index. With a total of 2, nothing is reported until index 2 arrives. Only the first
        // fragment carries the CSV header, and rows from both fragments are joined into one list.
        answers(0x09, ("\2\1\0Ch,SSID,BSSID,Security\r\n1,home,aa:bb,WPA2PSK/AES\r\n").getBytes());
        assertEquals(0, calls.count("hubWifiList"));
        answers(0x09, ("\2\2\0" + "6,cafe,cc:dd,OPEN\r\n").getBytes());

        assertEquals("2", calls.last("hubWifiWorkMode"));
        Map<String, String> sta = (Map<String, String>) calls.last("hubWifiSTAInfo");
        assertEquals("home", sta.get("hubSsid"));
        assertEquals("pw", sta.get("hubPassword"));
        assertEquals("0", ((Map<String, String>) calls.last("hubWifiStatus")).get("hubWifiConnectStatus"));
        List<Map<String, String>> networks = (List<Map<String, String>>) calls.last("hubWifiList");
        assertEquals(1, calls.count("hubWifiList"));
        assertEquals(2, networks.size());
        assertEquals("home", networks.get(0).get("hubSsid"));
        // Security "WPA2PSK/AES" must be reported as encryption 4 and algorithm 5, and "OPEN" as
        // encryption 1.
        assertEquals("4", networks.get(0).get("hubEncryption"));
        assertEquals("5", networks.get(0).get("hubAlgorithm"));
        assertEquals("cc:dd", networks.get(1).get("macAddress"));
        assertEquals("1", networks.get(1).get("hubEncryption"));

        // A list in one fragment is reported at once.
        answers(0x09, ("\1\1\0Ch,SSID,BSSID,Security\r\n11,shop,ee:ff,OPEN\r\n").getBytes());
        // The count rising to 2 with a one-entry list shows that a new scan starts a fresh list
        // rather than appending to the previous one.
        assertEquals(2, calls.count("hubWifiList"));
        networks = (List<Map<String, String>>) calls.last("hubWifiList");
        assertEquals(1, networks.size());
        assertEquals("shop", networks.get(0).get("hubSsid"));
    }

    @Test
    public void networkSocketIpKeyAndApn() {
        FBKParaHubSocket socket = new FBKParaHubSocket();
        socket.setSocketNo(1);
        socket.setSocketCs(1);
        socket.setSocketIp("hub.example");
        socket.setSocketPort("8080");
        // The boolean argument true is sent as a single 0 byte.
        sends(() -> api.getHubSocketInfo(true), 0x05, bytes(0));
        // The set value starts with the three bytes 1, 0, 1 built from socket number 1 and cs 1,
        // followed by IP and port as length-prefixed strings.
        sends(() -> api.setHubSocketInfo(socket), 0x05, concat(bytes(1, 0, 1), text("hub.example", "8080")));
        sends(() -> api.getHubNetWorkMode(), 0x06, bytes());
        sends(() -> api.setHubNetWorkMode(1), 0x06, bytes(1));
        sends(() -> api.getHubIpKey(), 0x08, bytes());
        sends(() -> api.getHub4GAPN(), 0x0b, bytes());
        // The APN is sent raw with no length prefix, unlike the socket strings.
        sends(() -> api.setHub4GAPN("cmnet"), 0x0b, "cmnet".getBytes());

        answers(0x05, concat(bytes(1, 0, 1), text("hub.example", "8080")));
        answers(0x06, bytes(1));
        // The IP key reply is three length-prefixed strings; the second and third are reported as
        // hubMask and hubGateWay.
        answers(0x08, text("10.1.1.9", "255.0.0.0", "10.1.1.1"));
        answers(0x0b, "cmnet".getBytes());

        Map<String, String> socketInfo = (Map<String, String>) calls.last("hubWifiSocketInfo");
        assertEquals("hub.example", socketInfo.get("hubSocketIp"));
        assertEquals("8080", socketInfo.get("hubSocketPort"));
        assertEquals("1", calls.last("hubNetWorkMode"));
        Map<String, String> ipKey = (Map<String, String>) calls.last("hubIpKeyInfo");
        assertEquals("255.0.0.0", ipKey.get("hubMask"));
        assertEquals("10.1.1.1", ipKey.get("hubGateWay"));
        assertEquals("cmnet", ((Map<String, String>) calls.last("hub4GAPN")).get("hub4GAPN"));
    }

    @Test
    public void remarkRestartResetScanAndSystemStatus() {
        FBKParaHubScan scan = new FBKParaHubScan();
        scan.setScanName("HR");
        scan.setScanUuid("180d");
        scan.setScanRssi(-70);
        sends(() -> api.getHubRemark(), 0x07, bytes());
        sends(() -> api.setHubRemark("Kitchen"), 0x07, "Kitchen".getBytes());
        sends(() -> api.restartHub(), 0x0d, bytes());
        sends(() -> api.resetHub(), 0x0e, bytes());
        sends(() -> api.setHubDataType(1), 0x0f, bytes(1));
        sends(() -> api.setHubScanSwitch(1), 0x10, bytes(1));
        // Scan filter value: name length and name, then UUID length 2 with "180d" packed as 0x18,
        // 0x0d, then the RSSI as one signed byte.
        sends(() -> api.hubScanInfo(scan), 0x11, bytes(2, 'H', 'R', 2, 0x18, 0x0d, -70));
        sends(() -> api.hubSystenStatus(), 0x0c, bytes());

        answers(0x07, "Kitchen".getBytes());
        // The status reply embeds the same name, UUID and RSSI layout as the filter. It is read
        // back with the UUID upper-cased to "180D" and the RSSI as "-70".
        answers(0x0c, bytes(1, 1, 2, 'H', 'R', 2, 0x18, 0x0d, -70, 2, 0, 1, 0));

        assertEquals("Kitchen", calls.last("hubRemarkInfo"));
        Map<String, String> status = (Map<String, String>) calls.last("hubSystemStatus");
        assertEquals("HR", status.get("name"));
        assertEquals("180D", status.get("uuid"));
        assertEquals("-70", status.get("rssi"));
        assertEquals("1", status.get("wifiStatus"));
    }

    /**
     * Joins two arrays: copyOf pads first to the combined length, and arraycopy fills the tail
     * with second.
     */
    private static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
