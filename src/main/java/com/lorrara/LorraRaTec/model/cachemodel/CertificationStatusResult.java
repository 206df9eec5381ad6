/*
 * Both verification states are kept as the strings the server sends, alongside the inherited error
 * fields, so the codes in the class comment must be compared as strings, not ints.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 资质认证状态：verify1身份认证，verify2学历认证（1审核中，2通过，-1拒绝）
 */
public class CertificationStatusResult extends ErrorResult {

    private String verify1;

    private String verify2;

    public String getVerify1() {
        return verify1;
    }

    public void setVerify1(String verify1) {
        this.verify1 = verify1;
    }

    public String getVerify2() {
        return verify2;
    }

    public void setVerify2(String verify2) {
        this.verify2 = verify2;
    }
}
