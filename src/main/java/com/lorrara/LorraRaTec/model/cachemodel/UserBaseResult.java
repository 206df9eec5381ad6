/*
 * Holds the account's basic fields (uid, mobile, email, password and reset_password_token) as
 * plain strings on top of ErrorResult; CacheObject keeps one instance in USER_BASE_INFO_INSTANCE.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 用户基本信息
 */
public class UserBaseResult extends ErrorResult {

    private String uid;

    private String mobile;

    private String email;

    private String password;

    /**
     * Stored exactly as received; this class applies no expiry or check of its own.
     */
    private String reset_password_token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReset_password_token() {
        return reset_password_token;
    }

    public void setReset_password_token(String reset_password_token) {
        this.reset_password_token = reset_password_token;
    }
}
