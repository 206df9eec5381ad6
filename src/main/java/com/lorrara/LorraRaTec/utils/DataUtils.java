/*
 * Both getters read CacheObject.LOGIN_INFO_INSTANCE directly, so they throw NullPointerException
 * until a login result has been stored there.
 */
package com.lorrara.LorraRaTec.utils;

/**
 * 当前登录用户的uid和访问令牌
 */
public class DataUtils {

    public static String getUid() {
        return CacheObject.LOGIN_INFO_INSTANCE.getUid();
    }

    public static String getAssessToken() {
        return CacheObject.LOGIN_INFO_INSTANCE.getAccess_token();
    }
}
