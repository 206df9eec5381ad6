/*
 * Generic response holding result, status and login_key strings alongside the inherited error
 * fields, for endpoints that reply with one of these simple values.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 通用结果
 */
public class Result extends ErrorResult {

    private String result;

    private String status;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String login_key;

    public String getLogin_key() {
        return login_key;
    }

    public void setLogin_key(String login_key) {
        this.login_key = login_key;
    }
}
