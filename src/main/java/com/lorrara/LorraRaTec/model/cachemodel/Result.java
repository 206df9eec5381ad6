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
}
