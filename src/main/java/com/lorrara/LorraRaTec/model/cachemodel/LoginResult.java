/*
 * Holds the token fields returned by login alongside the inherited error fields, so one parse
 * covers both a successful sign-in and a rejected one.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 登录结果（令牌信息）
 */
public class LoginResult extends ErrorResult {

    private String access_token;

    private String refresh_token;

    private String uid;

    private String token_type;

    private String scope;

    /**
     * expires and expires_in are separate fields; nothing here derives one from the other, and
     * both read 0 when absent.
     */
    private long expires;

    private long expires_in;

    /**
     * The role number as the server sends it; it reads 0 when absent.
     */
    private int role;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
