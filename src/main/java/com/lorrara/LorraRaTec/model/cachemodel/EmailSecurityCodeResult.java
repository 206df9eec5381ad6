/*
 * Holds the code and id from an email verification request, along with the inherited error fields.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 邮箱验证码发送和校验结果
 */
public class EmailSecurityCodeResult extends ErrorResult {

    private String code;

    private String id;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
