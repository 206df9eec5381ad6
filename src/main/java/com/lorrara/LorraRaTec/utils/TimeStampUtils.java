/*
 * Current epoch time in whole seconds, truncated from milliseconds.
 */
package com.lorrara.LorraRaTec.utils;

/**
 * 时间戳，单位秒（与服务器的expires相同）
 */
public class TimeStampUtils {

    public static long generateCurrentTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }
}
