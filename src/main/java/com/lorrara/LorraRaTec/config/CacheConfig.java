/*
 * Holds string constants used as cache names, as storage keys for the user's login and token
 * values, and as the name of the store that keeps the login result.
 */
package com.lorrara.LorraRaTec.config;

public class CacheConfig {

    //缓存用户个人信息
    public static final String USER = "user";
    //缓存用户的登录信息
    public static final String USER_INFO_CACHE = "user_info_cache";
    //缓存用户的当前状态信息（课表历史及排课）
    public static final String USER_HISTORY_CACHE = "user_history_cache";
    //缓存用户的基本信息
    public static final String USER_BASE_INFO_CACHE = "user_base_info_cache";

    //用户的帐号
    public static final String UID = "uid";
    //用户的密码
    public static final String PASSWORD = "pswd";
    //用户访问码：可缓存（key值access_token）
    public static final String ASSESS_TOKEN = "access_token";
    //用户访问码的失效时间（key值expires）
    public static final String EXPIRES = "expires";

    /**
     * Key names for token details kept alongside ASSESS_TOKEN and EXPIRES; no other code is
     * attached to them here.
     */
    public static final String EXPIRES_IN = "expires_in";

    public static final String SCOPE = "scope";

    public static final String TOKEN_TYPE = "token_type";

    public static final String REFRESH_TOKEN = "refresh_token";

    //存储登陆结果的SharedPres
    public static final String SHARED_PRES_NAME = "login_info_sharedpres";
}
