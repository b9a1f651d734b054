/*
 * Decodes the standard battery and version characteristics that all protocols share, and provides
 * empty hooks for API commands and reconnects that subclasses override. A subclass stores its
 * FBKProtocolBaseCallBack in m_protocolBaseCallBack and calls super.receiveBleData, so these
 * common characteristics are decoded before its own notify data. Each decoded value goes out
 * through analyticalBleData, with the FBKResultType ordinal as its type code.
 */
package com.belnolix.fitblekit.Protocol.Base;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Manager.FBKManagerController;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;

import java.util.UUID;

/**
 *对于协议的抽象
 */

public class FBKProtocolBase {

  private static final String TAG = FBKManagerController.class
      .getSimpleName(); //日志输出标志
  /**
   * Subclasses assign this in their constructors; receiveBleData dereferences it without a null
   * check.
   */
  protected FBKProtocolBaseCallBack m_protocolBaseCallBack;//回调函数


  /**
   * 接收设备数据
   *
   * @param characteristic 设备返回的数据
   */
  public void receiveBleData(BluetoothGattCharacteristic characteristic) {

    if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_POWER))) { //如果是当前电池电量
      byte[] powerByte = characteristic.getValue();
      // Only the first byte is read, masked to an unsigned value from 0 to 255, so byte 0xE4 gives
      // 228 rather than -28. An empty value array throws here.
      int power = (0x00FF) & powerByte[0];
      m_protocolBaseCallBack.analyticalBleData(power, FBKResultType.ResultPower.ordinal(), this); //发送解析结果
    } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_FIRMVERSION))) { //如果是当前固件版本号
      // The version bytes are turned into text with the platform default charset, with no trimming
      // of padding.
      String firmVersion = new String(characteristic.getValue());
      m_protocolBaseCallBack.analyticalBleData(firmVersion, FBKResultType.ResultFirmVersion.ordinal(), this); //发送解析结果
    } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_HARDVERSION))) { //如果是当前硬件版本号
      String hardVersion = new String(characteristic.getValue());
      m_protocolBaseCallBack.analyticalBleData(hardVersion, FBKResultType.ResultHardVersion.ordinal(), this); //发送解析结果
    } else if (characteristic.getUuid().equals(UUID.fromString(FBKBleUuids.UUID_COMMON_SOFTVERSION))) { //如果是当前软件版本号
      String softVersion = new String(characteristic.getValue());
      m_protocolBaseCallBack.analyticalBleData(softVersion, FBKResultType.ResultSoftVersion.ordinal(), this); //发送解析结果
    }
  }

  /**
   * SDK的命令基类
   *
   * @param cmdKey 命令值
   * @param data   命令携带的数据
   */
  public void receiveApiCmd(int cmdKey, Object data) {

  }

  /**
   * 蓝牙自动重连标志
   */
  public void bleErrorReconnect() {

  }

}
