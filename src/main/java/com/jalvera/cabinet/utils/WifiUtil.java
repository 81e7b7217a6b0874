/*
 * Reads the name and the access-point address of the current Wi-Fi connection, using the Context
 * given at construction. Both getters first check, through isConnected and the connectivity
 * service, that the Wi-Fi network is connected, and return null otherwise. When the connection
 * info hides the name, the name lookup falls back to the saved network configurations, then strips
 * the surrounding quotes.
 */
package com.jalvera.cabinet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {
    private Context mContext;

    public WifiUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 获取连接的Wifi的名字
     */
    public String getSSID() {
        //1.获取网络的管理的服务
        WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //2.获取连接的网络信息
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        //3.获取连接对象的wifi名称（名字的前后有引号）,返回前需要去掉引号
        String ssid = null;
        if(mWifiInfo!=null && this.isConnected()){
            ssid = mWifiInfo.getSSID();
            // The platform reports this placeholder when it withholds the name. Matching the
            // connection's networkId against the configured networks recovers the saved name,
            // which is also quoted. If no entry matches, the placeholder is returned unchanged.
            if (ssid.equals("<unknown ssid>")) {
                int networkId = mWifiInfo.getNetworkId();
                List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
                for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                    if (wifiConfiguration.networkId == networkId) {
                        ssid = wifiConfiguration.SSID;
                        break;
                    }
                }
            }
            // For example, "Home" in quotes becomes Home. A name without both a leading and a
            // trailing quote is returned as is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * 获取wifi的地址 （MAC地址）
     */
    public String getBSSID() {
        WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //2.获取连接的网络信息
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        //3.获取MAC地址（BSSID）
        String bssid = null;
        if (mWifiInfo!=null && this.isConnected()){
            bssid = mWifiInfo.getBSSID();
        }
        return bssid;
    }

    /**
     * 判断WiFi是否已连接。
     */
    private boolean isConnected() {
        NetworkInfo networkInfo = getNetworkInfo();
        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    private NetworkInfo getNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries by the TYPE_WIFI network type, so the result describes the Wi-Fi network even
        // when another network is the active one.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }
}
