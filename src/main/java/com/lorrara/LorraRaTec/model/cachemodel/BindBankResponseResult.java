package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 绑定银行卡的结果
 */
public class BindBankResponseResult extends ErrorResult {
}
