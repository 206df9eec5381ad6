/*
 * Wraps the system WifiManager taken from the application context to list scan results, sort them
 * by strength, report the current connection and map signal strength to four levels.
 */
package com.lorrara.LorraRaTec.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * WIFI扫描列表、当前连接和信号强度
 */
public class WifiManagerUtils {

    private WifiManager mWifiManager;

    private WifiManagerUtils(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiManagerUtils getInstance(Context context) {
        // Builds a new wrapper on every call; no instance is kept between calls.
        return new WifiManagerUtils(context);
    }

    /**
     * 扫描到的WIFI列表，WIFI未打开时返回null
     */
    public ArrayList<ScanResult> getWifiList() {
        if (!mWifiManager.isWifiEnabled()) {
            return null;
        }
        // Copies the scan results into a new list, so sorting it leaves the manager's list alone.
        return new ArrayList<ScanResult>(mWifiManager.getScanResults());
    }

    /**
     * 按信号强度从强到弱排序
     */
    public void sortByLevel(ArrayList<ScanResult> list) {
        Collections.sort(list, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                // Levels are negative dBm; compare(-40, -70) gives -70 - (-40) = -30, so the -40
                // network sorts first.
                return rhs.level - lhs.level;
            }
        });
    }

    /**
     * 当前连接的WIFI，未连接时返回null
     */
    public WifiInfo getCurrentConnectWifi() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // A network id of -1 means no configured network is connected.
        return info == null || info.getNetworkId() == -1 ? null : info;
    }

    /**
     * 信号等级0-3
     */
    public int getLevel(ScanResult result) {
        // Maps the raw level into 4 buckets, with 0 the weakest and 3 the strongest.
        return WifiManager.calculateSignalLevel(result.level, 4);
    }
}
