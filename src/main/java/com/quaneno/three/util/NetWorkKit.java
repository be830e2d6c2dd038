package com.quaneno.three.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型管理
 */
public class NetWorkKit {

    //判断当前是否有网络链接，可能有的是3g,wap等等
    public static int isNetworkAvailable(Context context) {
        // 0 means no connection and is returned when the service is missing, the array is null, or
        // nothing is connected. Otherwise 1 means Wi-Fi, 2 means mobile on a cmwap APN, and 3
        // means any other mobile.
        int netType = 0;
        //ConnectivityManager 类是管理网络连接
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                int length = networkInfo.length;
                for (int i = 0; i < length; i++) {
                    // Connected networks that are neither Wi-Fi nor mobile are skipped without
                    // stopping the scan.
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            netType = 1;
                            break;
                        } else if (networkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                            String extraInfo = networkInfo[i].getExtraInfo();
                            // equalsIgnoreCase returns false for a null extraInfo, so mobile with
                            // no extra info counts as 3.
                            if ("cmwap".equalsIgnoreCase(extraInfo) || "cmwap:gsm".equalsIgnoreCase(extraInfo)) {
                                netType = 2;
                            } else {
                                netType = 3;
                            }
                            // The first connected Wi-Fi or mobile entry in array order decides. If
                            // a mobile entry comes before a Wi-Fi entry, the result is 2 or 3.
                            break;
                        }
                    }
                }
            }
        }
        return netType;
    }
}
