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

    public static void updateTeacherInfo(Context context, String uid, String token, String introduction, String video, String coursePrice, OnConnectionListerner listener) {
        HttpUtils.post(context, "teacher/update_info", listener, "uid", uid, "access_token", token, "introduction", introduction, "video", video, "course_price", coursePrice);
    }

    public static void getVerifyInfoStatus(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "teacher/verify_status", listener, "uid", uid, "access_token", token);
    }

    public static void uploadIdentityVerifyInfo(Context context, String uid, String token, String name, String idCard, String images, OnConnectionListerner listener) {
        HttpUtils.post(context, "teacher/verify_identity", listener, "uid", uid, "access_token", token, "name", name, "id_card", idCard, "images", images);
    }

    public static void uploadDegreeVerifyInfo(Context context, String uid, String token, String school, String degree, String teachAge, String images, OnConnectionListerner listener) {
        HttpUtils.post(context, "teacher/verify_degree", listener, "uid", uid, "access_token", token, "school", school, "degree", degree, "teach_age", teachAge, "images", images);
    }
}
