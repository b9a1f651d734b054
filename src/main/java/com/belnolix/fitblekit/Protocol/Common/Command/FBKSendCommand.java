/*
 * Queues command payloads and keeps at most one in flight, resending it on a timer until an
 * acknowledgement clears it. insertQueueData merges a payload into a waiting entry with the same
 * command id or queues it behind a two-byte sequence number; setBuferValue moves the queue head
 * into the in-flight slot and sends it; sendCmdSuseed frees the slot on a matching number and
 * starts the next. Each send splits the entry into checksummed frames for the callback, and all of
 * this state is shared with the timer thread under the object's lock.
 */
package com.belnolix.fitblekit.Protocol.Common.Command;

import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Project name：FitBleKit
 * Package name：com.belnolix.fitblekit.Protocol.Common.Command
 * TODO：发送队列管理
 */
public class FBKSendCommand {
    private static final String TAG = FBKSendCommand.class.getSimpleName();
    /**
     * Waiting entries: a two-byte big-endian sequence number, then the command bytes, so the
     * command id sits at index 2.
     */
    private List<byte[]> m_cmdQueueArray = new ArrayList<byte[]>();
    /**
     * Entry in flight, header included; null when there is none, which is what lets setBuferValue
     * start the next one.
     */
    private byte[] m_buferCmd = null;
    /**
     * Next sequence number; it wraps from 65535 back to 1, so 0 is never issued.
     */
    private int m_headerNumber = 1;
    private FBKSendCmdCallBack m_sendCmdCallBack;
    private byte[] m_againByte = null;
    private int m_againNumber = 0;

    public FBKSendCommand(FBKSendCmdCallBack sendCmdCallBack) {
        m_sendCmdCallBack = sendCmdCallBack;
        startTimer();
    }

    /**
     * 启动定时器
     */
    private void startTimer() {
        // Resends the in-flight command every 500 ms, the first time after 500 ms, until
        // sendCmdSuseed clears it or the retry limit drops it. It runs on the Timer's own thread,
        // so it takes the same lock as the queue's other methods.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (FBKSendCommand.this) {
                    sendBuferCommand(m_buferCmd);
                }
            }
        };
        timer.schedule(timerTask, 500, 500);
    }

    /**
     * 插入队列
     */
    public synchronized void insertQueueData(byte[] cmdValue) {
        // An empty payload is neither merged nor queued, but setBuferValue still runs; a null
        // payload throws NullPointerException here.
        if (cmdValue.length > 0) {
            boolean isInsertIn = false;
            // Only waiting entries are searched for a matching id, never the one in flight.
            int cmdId = cmdValue[0];
            for (int i = 0; i < m_cmdQueueArray.size(); i++) {
                byte[] bufValue = m_cmdQueueArray.get(i);
                int bufCmdId = bufValue[2];
                if (bufCmdId != cmdId) {
                    continue;
                }
                // 长度限制小于100
                if (bufValue.length + cmdValue.length - 2 >= 100) {
                    continue;
                }
                // The merge appends the new payload from index 2, dropping its id and the byte
                // after it: queued [00 05 10 03 AA BB] plus new [10 02 CC] gives [00 05 10 03 AA
                // BB CC].
                byte[] insertValue = new byte[bufValue.length + cmdValue.length - 2];
                int valueNum = 0;
                for (valueNum = 0; valueNum < bufValue.length; valueNum++) {
                    insertValue[valueNum] = bufValue[valueNum];
                }
                for (int j = 2; j < cmdValue.length; j++) {
                    insertValue[valueNum + j - 2] = cmdValue[j];
                }
                m_cmdQueueArray.set(i, insertValue);
                isInsertIn = true;
                break;
            }
            if (!isInsertIn) {
                // Split big-endian, so 300 gives bytes 1 and 44; sendCmdSuseed rebuilds the number
                // the same way.
                int sortHi = m_headerNumber / 256;
                int sortLow = m_headerNumber % 256;

                int valueNum = 2;
                byte[] addValue = new byte[cmdValue.length + valueNum];
                addValue[0] = (byte) sortHi;
                addValue[1] = (byte) sortLow;
                for (int j = 0; j < cmdValue.length; j++) {
                    addValue[valueNum + j] = cmdValue[j];
                }
                m_cmdQueueArray.add(addValue);
                m_headerNumber++;
                if (m_headerNumber >= 65536) {
                    m_headerNumber = 1;
                }
            }
        }
        setBuferValue();
    }

    /**
     * 设置发送缓存
     */
    public synchronized void setBuferValue() {
        // While an entry awaits acknowledgement, new entries only wait in the queue.
        if (m_buferCmd == null && m_cmdQueueArray.size() > 0) {
            byte[] bufValue = m_cmdQueueArray.get(0);
            m_buferCmd = new byte[bufValue.length];
            for (int i = 0; i < bufValue.length; i++) {
                m_buferCmd[i] = bufValue[i];
            }
            m_cmdQueueArray.remove(0);
            sendBuferCommand(m_buferCmd);
        }
    }

    /**
     * 发送成功，去除该数据
     */
    public synchronized void sendCmdSuseed(int sortNumber) {
        if (m_buferCmd != null && m_buferCmd.length > 2) {
            // Masking reads the bytes unsigned, so 0x01 0x2C gives 300 rather than a negative
            // value.
            int sortHi = m_buferCmd[0] & 0xff;
            int sortLow = m_buferCmd[1] & 0xff;
            int bufSortNumber = (sortHi << 8) + sortLow;
            // Any other number is ignored and the entry stays in flight.
            if (bufSortNumber == sortNumber) {
                m_buferCmd = null;
                setBuferValue();
            }
        }
    }

    /**
     * 发送缓存数据
     */
    private void sendBuferCommand(byte[] cmdValue) {
        if (cmdValue == null) return;

        // A payload equal to the last one sent counts as a resend. Once the count reaches 6 it is
        // dropped and the next queued command is started. Any other payload starts the count again.
        if (m_againByte != null && FBKSpliceBle.compareByte(cmdValue, m_againByte)) {
            // For example, a fresh entry goes out once from setBuferValue with the count at 0.
            // Timer ticks then raise the count from 1 to 6, and the next tick drops it, making
            // seven writes in all.
            if (m_againNumber >= 6) {
                m_buferCmd = null;
                m_againByte = null;
                m_againNumber = 0;
                setBuferValue();
                return;
            }
            m_againNumber++;
        } else {
            m_againNumber = 0;
        }

        m_againByte = new byte[cmdValue.length];
        for (int i = 0; i < cmdValue.length; i++) {
            m_againByte[i] = cmdValue[i];
        }

        // 封包处理
        List<byte[]> frameArray = new ArrayList<byte[]>();
        // Up to 16 bytes fit one frame: 0xFF, 0x00, total length, payload, checksum. The checksum
        // is the low 8 bits of 255 plus the second and length bytes plus each signed payload byte;
        // payload 00 01 10 gives length 7 and checksum 279 % 256 = 23.
        if (cmdValue.length <= 16) {
            int length = cmdValue.length + 4;
            int checkNum = 255 + length;
            byte[] myCmd = new byte[length];
            myCmd[0] = -1;
            myCmd[1] = 0;
            myCmd[2] = (byte) length;
            for (int i = 0; i < cmdValue.length; i++) {
                myCmd[3 + i] = cmdValue[i];
                checkNum += cmdValue[i];
            }
            myCmd[length - 1] = (byte) (checkNum % 256);
            frameArray.add(myCmd);
        } else {
            // Longer payloads are cut into 16-byte pieces, rounded up, so 40 bytes make three
            // frames.
            int cmdNum = cmdValue.length / 16;
            if (cmdValue.length % 16 != 0) {
                cmdNum++;
            }
            for (int i = 0; i < cmdNum; i++) {
                if (i == cmdNum - 1) {
                    // The last frame is marked 0xC0 plus its index and sized at the remainder plus
                    // 4; for 40 bytes it carries bytes 32 to 39 in a 12-byte frame marked 0xC2.
                    int mark = 0xc0 + i;
                    int length = cmdValue.length - i * 16 + 4;
                    int checkNum = 255 + mark + length;
                    byte[] myCmd = new byte[length];
                    myCmd[0] = -1;
                    myCmd[1] = (byte) mark;
                    myCmd[2] = (byte) length;
                    for (int j = i * 16; j < cmdValue.length; j++) {
                        myCmd[3 + j - i * 16] = cmdValue[j];
                        checkNum += cmdValue[j];
                    }
                    myCmd[length - 1] = (byte) (checkNum % 256);
                    frameArray.add(myCmd);
                } else {
                    // Earlier frames are full 20-byte frames marked 0x80 plus their index.
                    int mark = 0x80 + i;
                    int length = 20;
                    int checkNum = 255 + mark + length;
                    byte[] myCmd = new byte[length];
                    myCmd[0] = -1;
                    myCmd[1] = (byte) mark;
                    myCmd[2] = (byte) length;
                    for (int j = i * 16; j < i * 16 + 16; j++) {
                        myCmd[3 + j - i * 16] = cmdValue[j];
                        checkNum += cmdValue[j];
                    }
                    myCmd[length - 1] = (byte) (checkNum % 256);
                    frameArray.add(myCmd);
                }
            }
        }
        // Every attempt writes all frames in order, so a resend repeats the whole entry.
        for (int i = 0; i < frameArray.size(); i++) {
            m_sendCmdCallBack.writeBleData(frameArray.get(i), this);
        }

    }

    /**
     * 发送应答包,低级数据包，直接发送
     */
    public void sendAckCommand(byte[] cmdValue) {
        // Skips the queue, framing, sequence number and retries, and takes no lock; the bytes go
        // to the callback as given.
        m_sendCmdCallBack.writeBleData(cmdValue, this);

    }

}
