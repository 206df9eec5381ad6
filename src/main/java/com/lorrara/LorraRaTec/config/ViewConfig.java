/*
 * Defines three distinct int codes in one 0xdd01 to 0xdd03 range, named for handler use.
 */
package com.lorrara.LorraRaTec.config;

public class ViewConfig {

    public static final int HANDLER_SECURITY_CODE = 0xdd01;

    public static final int HANDLER_DELETE = 0xdd02;

    public static final int HANDLER_MODIFT= 0xdd03;

}
