/*
 * Wraps the platform WifiManager to scan for access points, build network configurations, and
 * switch the device between saved networks. The constructor turns Wi-Fi on if it is off, keeps a
 * snapshot of the saved configurations in wifiConfigList, and fills wifiList from a scan.
 * getWifiList and getScanResult read only that cached scan list, so refreshWifiList must run again
 * to see new results. The connect methods find saved entries by quoted SSID through isExist, add a
 * configuration from createWifiConfig when none exists, and then enable the network by id.
 */
package com.seltevex.smartdevice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiUtil {
    private WifiManager wifiManager;
    /**
     * Kept for checkNet, which takes its application context; isConnecting uses the context passed
     * to it instead.
     */
    private Context context;

    public WifiUtil(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Read once at construction; connectConfiguration indexes into this snapshot, so networks
        // saved or removed later are not reflected in it.
        wifiConfigList = wifiManager.getConfiguredNetworks();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Fills wifiList, which getWifiList and getScanResult iterate.
        refreshWifiList();
    }

    /**
     * Last scan results, replaced only by refreshWifiList.
     */
    private List<ScanResult> wifiList;
    private List<WifiConfiguration> wifiConfigList;

    /**
     * 获取Wifi热点列表
     */
    public List<ScanResult> getWifiList(String last) {
        // Drops blank SSIDs and keeps only the first entry for each SSID. When last is non-null,
        // an SSID is kept only if its lower-cased form contains last, so last must be lower case
        // to match anything with capitals. For example, scans "Home", "Home", "Office" with last
        // "ho" give just the first "Home".
        List<ScanResult> list = new ArrayList<>();
        for (ScanResult scanResult : wifiList) {
            if (scanResult.SSID.equals("")) {
                continue;
            }
            boolean flag = false;
            for (int i = 0; i <list.size(); i++) {
                if (scanResult.SSID.equals(list.get(i).SSID)) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                if (last != null) {
                    if (scanResult.SSID.toLowerCase().contains(last)) {
                        list.add(scanResult);
                    }
                } else {
                    list.add(scanResult);
                }
            }
        }
        return list;
    }

    /**
     * 删除所有已存储的wifi连接.
     */
    public void forgetWifi() {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();//得到配置好的网络连接
        // Removes every saved network by id and then persists the change; a null or empty list
        // only prints a log line.
        if (configurations != null && configurations.size() > 0) {
            for (int i = 0; i < configurations.size(); i++) {
                System.out.println("configuration ssid = " + configurations.get(i).SSID);
                wifiManager.removeNetwork(configurations.get(i).networkId);//删除保存的网络连接
            }
            wifiManager.saveConfiguration();
        } else {
            System.out.println("configurations is null");
        }
    }


    /**
     * 获得已连接WiFi的SSID
     */
    public String getCurrentWifi() {
        // The platform reports the SSID wrapped in double quotes; stripping them gives the bare
        // name that getScanResult and isExist take.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * 获取指定的ScanResult.
     */
    public ScanResult getScanResult(String ssid) {
        // Exact, case-sensitive match against the cached scan; returns the first result with that
        // SSID, or null.
        for (ScanResult result : wifiList) {
            if (result.SSID.equals(ssid))
                return result;
        }
        return null;
    }

    /**
     * 判断是否在连接热点
     */
    public boolean isConnecting(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
        // Only the CONNECTING state counts, so a network that is already connected returns false,
        // as does having no active network.
        if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTING) {
            return true;
        } else {
            return false;
        }
    }


    public void refreshWifiList() {
        // startScan only requests a scan; getScanResults returns whatever results the system holds
        // at this moment, which may come from an earlier scan.
        wifiManager.startScan();
        wifiList = wifiManager.getScanResults();
    }

    /**
     * Signal strengths in dBm at and beyond which the top and bottom levels are returned.
     */
    private static final int MAX_RSSI = -55;
    private static final int MIN_RSSI = -100;

    /**
     * Maps rssi linearly from -100..-55 dBm onto 0..numLevels-1 and truncates. For example, rssi
     * -80 with 5 levels gives 20 * 4 / 45 = 1.77, truncated to 1; -55 or stronger gives 4.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevels - 1);
            return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }

    /**
     * 判断wifi 是否已保存
     */
    public WifiConfiguration isExist(String SSID) {
        // Saved configurations store the SSID in double quotes, so the bare name is quoted before
        // comparing; returns the first match, or null.
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * 创建一个WifiConfiguration
     */
    public WifiConfiguration createWifiConfig(String ssid, String password) {
        // Builds a configuration that is not yet added to the system; a non-empty password yields
        // WPA-PSK and an empty one an open network with no key management.
        WifiConfiguration config = new WifiConfiguration();
        // Clearing every bit set first leaves only the flags set below.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Quoting marks the SSID, and the key below, as plain text for the platform.
        config.SSID = "\"" + ssid + "\"";

        if (!password.equals("")) {
            // The network is marked hidden, so it is probed even when not broadcast. It uses
            // WPA-PSK over RSN with TKIP or CCMP group and pairwise ciphers.
            config.hiddenSSID = true;
            config.preSharedKey = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * 连接到热点
     *
     * @return 连接结果
     */
    public boolean connect(WifiConfiguration wifiConfig) {
        int netId = wifiConfig.networkId;
        // Disables every other saved network before enabling this one; the result says only
        // whether enableNetwork accepted the request, not whether a connection was made.
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration configuration : configurations) {
            if (configuration.networkId != netId) {
                wifiManager.disableNetwork(configuration.networkId);
            }
        }
        return wifiManager.enableNetwork(netId, true);
    }


    /**
     * 连接到热点
     *
     * @param SSID     名称
     * @param Password 密码
     * @param isOpen   是否禁用其他wifi
     * @return 连接结果
     */
    public boolean connect(String SSID, String Password, boolean isOpen) {
        // Reuses the saved network when there is one, otherwise adds a new one; isOpen is passed
        // as enableNetwork's second argument, which asks the system to disable other networks when
        // true.
        int wcgId = 0;
        WifiConfiguration isExist = isExist(SSID);//查找扫描到的Wifi是否在配置中存在
        if (isExist != null) {
            wcgId = isExist.networkId;
        } else {
            WifiConfiguration wifiConfig = createWifiConfig(SSID, Password);
                // addNetwork returns the new network id, or -1 when the platform rejects the
                // configuration.
                wcgId = wifiManager.addNetwork(wifiConfig);
        }
        return wifiManager.enableNetwork(wcgId, isOpen);
    }

    public void connectConfiguratedWifi(String SSID) {
        // Does nothing when the SSID is not saved; unlike connect, this discards the result of
        // enableNetwork.
        WifiConfiguration tempConfig = this.isExist(SSID);
        if (tempConfig != null) {
            wifiManager.enableNetwork(tempConfig.networkId, true);
        }
    }

    /**
     * 断开热点
     *
     * @param SSID 要断开的热点名
     * @return 是否成功禁用该网络配置
     */
    public boolean disConnect(String SSID) {
        WifiConfiguration config = isExist(SSID);
        // Drops the current association before disabling the saved entry; the returned value
        // reflects only disableNetwork.
        wifiManager.disconnect();
        return wifiManager.disableNetwork(config.networkId);
    }

    /*
    检测网络是否可连接
    */
    public boolean checkNet() {
        // Returns false when there is no active network of any kind, not only when Wi-Fi is down.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return activeNetInfo.isAvailable();
        }
        return false;
    }


    /**
     * 根据指定位置的连接信息进行连接savednetwork
     */
    public void connectConfiguration(int index) {
        // 索引超出配置好的网络范围时返回
        if (wifiConfigList == null || index >= wifiConfigList.size()) {
            return;
        }
        // Enables the saved network at that position in the constructor's snapshot and asks the
        // system to disable the others.
        wifiManager.enableNetwork(wifiConfigList.get(index).networkId, true);
    }

}
