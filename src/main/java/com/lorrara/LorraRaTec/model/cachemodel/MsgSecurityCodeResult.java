/*
 * Holds what an SMS code request or check returns: the code, a unique id, a status and a
 * password-reset token, each null when absent, plus the inherited error fields.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 短信验证码发送和校验结果
 */
public class MsgSecurityCodeResult extends ErrorResult {

    private String code;

    private String unique_id;

    private String status;

    private String reset_password_token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    /**
     * The status is a string, not a number.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReset_password_token() {
        return reset_password_token;
    }

    public void setReset_password_token(String reset_password_token) {
        this.reset_password_token = reset_password_token;
    }
}
