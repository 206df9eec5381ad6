/*
 * Holds one compile-time flag that other code can read to switch test mode.
 */
package com.lorrara.LorraRaTec.config;

public class Config {

    /**
     * 测试模式开关
     * true开启      false关闭
     */
    public static final boolean IS_DEBUG = false;

}
