/*
 * Maps account, SMS and email code, device, wallet, message and file operations onto server paths
 * and form fields, then hands them to HttpUtils.post or HttpUtils.upload with the caller's
 * listener. No method waits or returns a result, and network answers arrive through the listener
 * on the main thread. Fields are passed as alternating name and value strings, and a null value
 * drops that field from the request.
 */
package com.lorrara.net.method;

import android.content.Context;

import com.lorrara.net.HttpUtils;
import com.lorrara.net.HttpUtils.OnConnectionListerner;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用接口：帐号、消息、设备、文件
 */
public class ComHttpApi {

    public static void refreshToken(Context context, String refreshToken, OnConnectionListerner listener) {
        // refreshToken, getToken and getTokenByMsg all post to oauth/token; the server tells them
        // apart only by the grant_type value, which is refresh_token, password or sms.
        HttpUtils.post(context, "oauth/token", listener, "grant_type", "refresh_token", "refresh_token", refreshToken);
    }

    public static void getToken(Context context, String account, String password, OnConnectionListerner listener) {
        HttpUtils.post(context, "oauth/token", listener, "grant_type", "password", "username", account, "password", password);
    }

    public static void getTokenByMsg(Context context, String phone, String code, OnConnectionListerner listener) {
        HttpUtils.post(context, "oauth/token", listener, "grant_type", "sms", "mobile", phone, "code", code);
    }

    public static void sendSecurityCodeMsg(Context context, String phone, String type, OnConnectionListerner listener) {
        HttpUtils.post(context, "sms/send", listener, "mobile", phone, "type", type);
    }

    public static void checkSecurityCodeMsg(Context context, String uniqueId, String code, String type, OnConnectionListerner listener) {
        // The SMS check sends the id as unique_id, while the email check sends it as id.
        HttpUtils.post(context, "sms/check", listener, "unique_id", uniqueId, "code", code, "type", type);
    }

    public static void register(Context context, String phone, String role, OnConnectionListerner listener) {
        HttpUtils.post(context, "user/register", listener, "mobile", phone, "role", role);
    }

    public static void decodeRSA(Context context, String encrypted, OnConnectionListerner listener) {
        HttpUtils.post(context, "user/decode_rsa", listener, "password", encrypted);
    }

    public static void sendSecurityCodeEmail(Context context, String email, String type, OnConnectionListerner listener) {
        HttpUtils.post(context, "email/send", listener, "email", email, "type", type);
    }

    public static void checkSecurityCodeEmail(Context context, String uniqueId, String code, String type, OnConnectionListerner listener) {
        HttpUtils.post(context, "email/check", listener, "id", uniqueId, "code", code, "type", type);
    }

    public static void findPassword(Context context, String resetToken, String newPassword, OnConnectionListerner listener) {
        HttpUtils.post(context, "user/find_password", listener, "reset_password_token", resetToken, "password", newPassword);
    }

    public static void updateUserInfo(Context context, String uid, String token, HashMap<String, String> fields, OnConnectionListerner listener) {
        // The array holds uid and token in the first four slots, then each map entry in the map's
        // iteration order; two fields give eight slots. A null map value drops that field in post.
        String[] keyValues = new String[4 + 2 * fields.size()];
        keyValues[0] = "uid";
        keyValues[1] = uid;
        keyValues[2] = "access_token";
        keyValues[3] = token;
        int i = 4;
        for (Map.Entry<String, String> field : fields.entrySet()) {
            keyValues[i++] = field.getKey();
            keyValues[i++] = field.getValue();
        }
        HttpUtils.post(context, "user/update", listener, keyValues);
    }

    public static void checkPassword(Context context, String uid, String password, OnConnectionListerner listener) {
        HttpUtils.post(context, "user/check_password", listener, "uid", uid, "password", password);
    }

    public static void checkPayPassword(Context context, String token, String uid, String payPassword, OnConnectionListerner listener) {
        HttpUtils.post(context, "user/check_pay_password", listener, "access_token", token, "uid", uid, "pay_password", payPassword);
    }

    public static void getUserInfo(Context context, String uid, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "user/info", listener, "uid", uid, "access_token", token);
    }

    public static void uploadeVideo(Context context, com.lorrara.net.FormVideo formVideo, OnConnectionListerner listener) {
        try {
            // The file is read on the calling thread before any request. If reading fails,
            // onFailConnection is called at once with the exception text and status 0, and
            // isConnection is not called.
            HttpUtils.upload(context, "file/upload", formVideo.getFileName(), formVideo.getData(), listener);
        } catch (java.io.IOException e) {
            listener.onFailConnection(e.toString(), 0);
        }
    }

    public static void getDeviceList(Context context, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "device/list", listener, "access_token", token);
    }

    public static void updateDevice(Context context, String token, String deviceId, HashMap<String, String> params, OnConnectionListerner listener) {
        // Only the status entry of params is sent; if the map has no such key the value is null
        // and the field is left out.
        HttpUtils.post(context, "device/update", listener, "access_token", token, "id", deviceId, "status", params.get("status"));
    }

    public static void getScanningKey(Context context, OnConnectionListerner listener) {
        // No fields are given, so the request body is empty.
        HttpUtils.post(context, "device/scanning_key", listener);
    }

    public static void getScanningToken(Context context, String loginKey, OnConnectionListerner listener) {
        HttpUtils.post(context, "device/scanning_token", listener, "login_key", loginKey);
    }

    public static void getAccountFlow(Context context, String token, int page, OnConnectionListerner listener) {
        // The page number goes as its decimal text, for example 2 becomes "2".
        HttpUtils.post(context, "wallet/account_flow", listener, "access_token", token, "page", "" + page);
    }

    public static void uploadeFile(Context context, com.lorrara.net.FormImage formImage, OnConnectionListerner listener) {
        // The JPEG compression in getData runs on the calling thread before the request starts;
        // images go to the same path as videos.
        HttpUtils.upload(context, "file/upload", formImage.getFileName(), formImage.getData(), listener);
    }

    public static void getMessageList(Context context, String token, OnConnectionListerner listener) {
        // The message and count calls that follow send only the access token as a field.
        HttpUtils.post(context, "message/list", listener, "access_token", token);
    }

    public static void updateMessageStatus(Context context, String token, String id, OnConnectionListerner listener) {
        // Only the token and the message id are sent.
        HttpUtils.post(context, "message/update_status", listener, "access_token", token, "id", id);
    }

    public static void deleteMessage(Context context, String token, OnConnectionListerner listener) {
        HttpUtils.post(context, "message/delete", listener, "access_token", token);
    }

    public static void getUnreadMessageNum(Context context, String token, OnConnectionListerner listener) {
        // Only the access token is sent.
        HttpUtils.post(context, "message/unread_num", listener, "access_token", token);
    }

    public static void getDeviceNum(Context context, String token, OnConnectionListerner listener) {
        // Only the access token is sent.
        HttpUtils.post(context, "device/num", listener, "access_token", token);
    }
}
