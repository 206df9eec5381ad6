/*
 * One teaching slot: a start time string, a weekday number and a booking status in the formats
 * listed above; unlike most result models it does not extend ErrorResult and has no error fields.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 授课时间：开始时间"yyyy-MM-dd HH:mm:ss"，星期1-7（周一到周日），状态0可预约、1已被学生预约
 */
public class LectureTimeResult {

    private String start_time;

    private int week;

    private int status;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
