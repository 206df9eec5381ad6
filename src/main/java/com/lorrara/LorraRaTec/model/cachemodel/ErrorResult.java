/*
 * Holds the error message and code; both stay null when a response carries neither, and
 * RewardActivity.showError shows a toast only when at least one is set.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 服务器返回的错误信息
 */
public class ErrorResult {

    private String error;

    private String error_code;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }
}
