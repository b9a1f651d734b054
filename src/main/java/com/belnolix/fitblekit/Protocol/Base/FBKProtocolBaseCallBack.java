package com.belnolix.fitblekit.Protocol.Base;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

/**
 * 协议基类回调接口程序
 */

public interface FBKProtocolBaseCallBack {

  /**
   * 需要向设备发送数据
   *
   * @param byteData 发送给设备的数据
   * @param base     对应的协议版本实例
   */
  void writeBleData(byte[] byteData, FBKProtocolBase base);

  /**
   * 需要订阅蓝牙的notify特征
   *
   * @param characteristicUuid 订阅的notify特征
   * @param isAdd              是否需要订阅（true：添加订阅，false：取消订阅）
   * @param base               对应的协议版本实例
   */
  void setCharacteristicNotification(String characteristicUuid, boolean isAdd,
      FBKProtocolBase base);

  /**
   * 同步状态改变
   *
   * @param synchronizationStatus 同步的状态
   * @param base                  对应的协议版本实例
   */
  void synchronizationStatus(FBKBleDeviceStatus synchronizationStatus, FBKProtocolBase base);

  /**
   * 解析的结果
   *
   * @param resultData 解析出结果
   * @param resultType 解析出的内容
   * @param base       对应的协议版本实例
   */
  void analyticalBleData(Object resultData, int resultType, FBKProtocolBase base);

  /**
   * 需要发送一些特殊命令到指定特征
   *
   * @param byteData           需要发送的数据命令
   * @param characteristicUuid 需要发到的指定特征
   * @param base               对应的协议版本实例
   */
  void writeCmdData(byte[] byteData, String characteristicUuid, FBKProtocolBase base);
}
