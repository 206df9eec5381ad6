package com.lorrara.net.method;

import android.content.Context;

import com.lorrara.net.HttpUtils;
import com.lorrara.net.HttpUtils.OnConnectionListerner;

import java.util.HashMap;
import java.util.Map;

/**
 * 教师接口：教师资料、钱包、学生、课程
 */
public class TecHttpApi {

    public static void getStudentList(Context context, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "student/list", listener, "access_token", token);
    }

    public static void getStudentDetail(Context context, String suid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "student/detail", listener, "suid", suid, "access_token", token);
    }

    public static void getStudentCourseList(Context context, String suid, String status, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "student/course_list", listener, "suid", suid, "status", status, "access_token", token);
    }

    public static void getCommentDetail(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "comment/detail", listener, "uid", uid, "access_token", token);
    }
}
