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

    public static void getLectureList(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "lecture/list", listener, "uid", uid, "access_token", token);
    }

    public static void createLectureTime(Context context, String uid, String token, String times, OnConnectionListerner listener) {
        HttpUtils.post(context, "lecture/create", listener, "uid", uid, "access_token", token, "times", times);
    }

    public static void getTeacherInfo(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "teacher/info", listener, "uid", uid, "access_token", token);
    }

    public static void getStudentNum(Context context, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "student/num", listener, "access_token", token);
    }
}
