/*
 * One lesson of a student, carrying only its start time string and no error fields.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 学生的一节课
 */
public class StudentCourseResult {

    //开始时间 yyyy-MM-dd HH:mm:ss
    private String start_time;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
