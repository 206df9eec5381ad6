package com.lorrara.LorraRaTec.utils;

import com.lorrara.LorraRaTec.model.cachemodel.BindBankResult;
import com.lorrara.LorraRaTec.model.cachemodel.LoginResult;
import com.lorrara.LorraRaTec.model.cachemodel.MoneyResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserBaseResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserInfo;

/**
 * 内存中缓存的数据
 */
public class CacheObject {

    //登录信息（令牌、uid）
    public static LoginResult LOGIN_INFO_INSTANCE;

    //用户基本信息（手机、邮箱）
    public static UserBaseResult USER_BASE_INFO_INSTANCE;

    //教师个人信息
    public static UserInfo USER_INFO_INSTANCE;

    //钱包余额
    public static MoneyResult MONEY_INSTANCE;

    //绑定的银行卡
    public static BindBankResult BIND_BANK_INFO;
}
