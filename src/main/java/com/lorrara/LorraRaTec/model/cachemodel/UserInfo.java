/*
 * Holds the teacher's profile (name, gender, birth_yes, birth_month, school, major, introduction,
 * video and cumclass) as strings extending ErrorResult; CacheObject keeps the current one in
 * USER_INFO_INSTANCE, so screens read and update that shared instance.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 教师个人信息
 */
public class UserInfo extends ErrorResult {

    private String name;

    private String gender;

    /**
     * birth_yes and birth_month are separate strings; nothing here checks that they form a valid
     * date or that the month lies in 1-12.
     */
    private String birth_yes;

    private String birth_month;

    private String school_name;

    private String major;

    private String introduction;

    /**
     * A single string; this class neither loads nor validates what it refers to, so its format is
     * whatever the code filling it supplies.
     */
    private String video;

    private String cumclass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth_yes() {
        return birth_yes;
    }

    public void setBirth_yes(String birth_yes) {
        this.birth_yes = birth_yes;
    }

    public String getBirth_month() {
        return birth_month;
    }

    public void setBirth_month(String birth_month) {
        this.birth_month = birth_month;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getCumclass() {
        return cumclass;
    }

    public void setCumclass(String cumclass) {
        this.cumclass = cumclass;
    }
}
