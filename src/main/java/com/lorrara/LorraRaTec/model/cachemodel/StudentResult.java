/*
 * Student profile with string identity fields and two integer lesson counts, together with the
 * inherited error fields.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 学生信息
 */
public class StudentResult extends ErrorResult {

    private String uid;

    private String realname;

    private String mobile;

    /**
     * The age is kept as a string, exactly as it is sent.
     */
    private String age;

    //已上课时
    private int cumclass;

    //未上课时
    private int unused_period;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Both lesson counts are primitive ints, so a response without them reads 0 rather than null,
     * unlike the string fields.
     */
    public int getCumclass() {
        return cumclass;
    }

    public void setCumclass(int cumclass) {
        this.cumclass = cumclass;
    }

    public int getUnused_period() {
        return unused_period;
    }

    public void setUnused_period(int unused_period) {
        this.unused_period = unused_period;
    }
}
