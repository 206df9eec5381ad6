/*
 * Holds one work-experience entry as plain strings (an id, the experience text, and start and end
 * values) on top of the members inherited from ErrorResult.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 工作经历：编号、经历、起止年份
 */
public class TecHistoryResult extends ErrorResult {

    private String id;

    private String experience;

    /**
     * Start and end are kept as raw text; nothing here parses them or checks that the start comes
     * before the end.
     */
    private String starttime;

    private String endtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}
