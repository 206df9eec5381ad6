/*
 * Builds teacher-side requests for profile and verification, wallet and bank binding, prizes, work
 * history, students, comments and lecture times. Each method fixes a server path and passes its
 * arguments as form fields to HttpUtils.post, so results come only through the listener on the
 * main thread. Prize and work-history records are created under the teacher's uid and updated or
 * deleted by their own id. A null argument removes its field from the form instead of sending it
 * empty.
 */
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
        // All five values are strings, and any that are null are left out of the form.
        HttpUtils.post(context, "teacher/update_info", listener, "uid", uid, "access_token", token, "introduction", introduction, "video", video, "course_price", coursePrice);
    }

    public static void getVerifyInfoStatus(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "teacher/verify_status", listener, "uid", uid, "access_token", token);
    }

    public static void uploadIdentityVerifyInfo(Context context, String uid, String token, String name, String idCard, String images, OnConnectionListerner listener) {
        // images is a single form field, so several images have to be packed into this one string
        // by the caller.
        HttpUtils.post(context, "teacher/verify_identity", listener, "uid", uid, "access_token", token, "name", name, "id_card", idCard, "images", images);
    }

    public static void uploadDegreeVerifyInfo(Context context, String uid, String token, String school, String degree, String teachAge, String images, OnConnectionListerner listener) {
        // The teaching age travels as text, and images is again a single string field.
        HttpUtils.post(context, "teacher/verify_degree", listener, "uid", uid, "access_token", token, "school", school, "degree", degree, "teach_age", teachAge, "images", images);
    }

    public static void getBindBank(Context context, String uid, String token, OnConnectionListerner listener) {
        // Sits under the wallet path, although it is keyed by the teacher's uid and token.
        HttpUtils.post(context, "wallet/bind_bank_info", listener, "uid", uid, "access_token", token);
    }

    public static void withDraw(Context context, String token, String money, String bindId, OnConnectionListerner listener) {
        // money is sent as the exact string given, so its format is set entirely by the caller.
        HttpUtils.post(context, "wallet/withdraw", listener, "access_token", token, "money", money, "bind_id", bindId);
    }

    public static void getBankList(Context context, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "wallet/bank_list", listener, "access_token", token);
    }

    public static void bindBank(Context context, String uid, String token, String bankId, String cardNum, String name, String phone, OnConnectionListerner listener) {
        // The bank id is sent under the short name b_id, and the card number under card.
        HttpUtils.post(context, "wallet/bind_bank", listener, "uid", uid, "access_token", token, "b_id", bankId,
                "card", cardNum, "name", name, "phone", phone);
    }


    public static void getTeacherPrizeList(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "teacher/prize/list", listener, "uid", uid, "access_token", token);
    }

    public static void createTeacherPrize(Context context, String uid, String token, String title, String imgName, OnConnectionListerner listener) {
        // Creation is keyed by uid; the update below takes the record id instead and sends no uid.
        HttpUtils.post(context, "teacher/prize/create", listener, "uid", uid, "access_token", token, "title", title, "img_name", imgName);
    }

    public static void updateTeacherPrize(Context context, String token, String id, String title, String imgName, OnConnectionListerner listener) {
        // Note the parameter order token, id, which differs from deleteTeacherPrize's id, token;
        // since all are strings, a swap would still compile.
        HttpUtils.post(context, "teacher/prize/update", listener, "access_token", token, "id", id, "title", title, "img_name", imgName);
    }

    public static void deleteTeacherPrize(Context context, String id, String token, OnConnectionListerner listener) {
        // Takes id before token.
        HttpUtils.post(context, "teacher/prize/delete", listener, "id", id, "access_token", token);
    }

    public static void getWorkHistory(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "teacher/work_history/list", listener, "uid", uid, "access_token", token);
    }

    public static void addWorkHistory(Context context, String uid, String token, String experience, String starttime, String endtime, OnConnectionListerner listener) {
        // Start and end times are sent as given, with no parsing or ordering check.
        HttpUtils.post(context, "teacher/work_history/create", listener, "uid", uid, "access_token", token, "experience", experience, "starttime", starttime, "endtime", endtime);
    }

    public static void updateWorkHistory(Context context, String id, String token, String experience, String starttime, String endtime, OnConnectionListerner listener) {
        // Unlike addWorkHistory, the first string here is the record id, not the teacher's uid.
        HttpUtils.post(context, "teacher/work_history/update", listener, "id", id, "access_token", token, "experience", experience, "starttime", starttime, "endtime", endtime);
    }

    public static void deleteWorkHistory(Context context, String id, String token, OnConnectionListerner listener) {
        // Takes id before token.
        HttpUtils.post(context, "teacher/work_history/delete", listener, "id", id, "access_token", token);
    }


    public static void getStudentList(Context context, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "student/list", listener, "access_token", token);
    }

    public static void getStudentDetail(Context context, String suid, String token, OnConnectionListerner listener) {
        // The student is named by suid, not by the teacher's uid.
        HttpUtils.post(context, "student/detail", listener, "suid", suid, "access_token", token);
    }

    public static void getStudentCourseList(Context context, String suid, String status, String token, OnConnectionListerner listener) {
        // A null status leaves out the status field.
        HttpUtils.post(context, "student/course_list", listener, "suid", suid, "status", status, "access_token", token);
    }

    public static void getCommentDetail(Context context, String uid, String token, OnConnectionListerner listener) {
        // Uses the uid given, sent with the token.
        HttpUtils.post(context, "comment/detail", listener, "uid", uid, "access_token", token);
    }


    public static void getLectureList(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "lecture/list", listener, "uid", uid, "access_token", token);
    }

    public static void createLectureTime(Context context, String uid, String token, String times, OnConnectionListerner listener) {
        // All lecture times travel in one string field.
        HttpUtils.post(context, "lecture/create", listener, "uid", uid, "access_token", token, "times", times);
    }

    public static void getTeacherInfo(Context context, String uid, String token, OnConnectionListerner listener) {
        // Needs both uid and token.
        HttpUtils.post(context, "teacher/info", listener, "uid", uid, "access_token", token);
    }

    public static void getStudentNum(Context context, String token, OnConnectionListerner listener) {
        // Only the access token is sent.
        HttpUtils.post(context, "student/num", listener, "access_token", token);
    }
}
