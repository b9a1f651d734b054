/*
 * Declares the hub-specific events that FBKApiHubConfig adds on top of the base callback set, each
 * receiving the sending instance. Login status arrives reduced to a boolean, and the modes and
 * remark arrive as strings. The Wi-Fi list is a List of string maps, and the other results are
 * passed on unchanged.
 */
package com.belnolix.fitblekit.API.HubConfig;

import com.belnolix.fitblekit.API.Base.FBKApiBsaeCallBack;

public interface FBKApiHubConfigCallBack extends FBKApiBsaeCallBack {

    void hubLoginStatus(boolean isSucceed, FBKApiHubConfig hubConfig);

    void hubLoginPassword(Object passwordInfo, FBKApiHubConfig hubConfig);

    void hubWifiWorkMode(String hubWifiWorkMode, FBKApiHubConfig hubConfig);

    void hubWifiSTAInfo(Object hubWifiInfo, FBKApiHubConfig hubConfig);

    void hubWifiSocketInfo(Object hubSocketInfo, FBKApiHubConfig hubConfig);

    void hubNetWorkMode(String hubNetWorkMode, FBKApiHubConfig hubConfig);

    void hubRemarkInfo(String remark, FBKApiHubConfig hubConfig);

    void hubIpKeyInfo(Object hubIpKeyInfo, FBKApiHubConfig hubConfig);

    void hubWifiList(Object hubWifiOfList,FBKApiHubConfig hubConfig);

    void hubWifiStatus(Object hubWifiStatus,FBKApiHubConfig hubConfig);

    void hub4GAPN(Object hub4GAPN,FBKApiHubConfig hubConfig);

    void hubSystemStatus(Object hubSystemStatus,FBKApiHubConfig hubConfig);

}
