/*
 * Delegates to the network library's check of the same name, passing the application context.
 */
package com.lorrara.LorraRaTec.utils;

import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

/**
 * 网络是否连接
 */
public class NetWorkUtils {

    public static boolean isConnection() {
        return com.lorrara.net.utils.NetWorkUtils.isConnection(LorraRaTecApplication.getContext());
    }
}
