/*
 * Result of a pay password check: the uid field plus the inherited error fields.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 校验支付密码结果
 */
public class CheckPayPsdResult extends ErrorResult {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
