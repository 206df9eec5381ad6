/*
 * Shows a launch screen, loads stored login data into the shared cached LoginResult, then decides
 * after a three-second timer which screen to open. With no stored access token it opens the
 * entrance screen. With a token whose stored expiry time is later than the current timestamp it
 * opens the main screen. Otherwise it asks the server for a refresh using the stored refresh
 * token, and on a usable reply saves the new values back to preferences before opening the main
 * screen. The timer callback reads the fields that getFromSharePres fills in onCreate, so that
 * read has to happen first.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.LoginResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserInfo;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.SharedPresUtils;
import com.lorrara.LorraRaTec.utils.TimeStampUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页activity
 */
public class LaunchPageActivity extends BaseActivity {
    /**
     * Target for every path where no usable authorization is found: no token, a failed or
     * unparseable refresh, or no network.
     */
    private Intent mIntentEntrance;
    private Intent mIntentMain;
    private String mAccessToken;
    private String mRefreshToken;
    private String mUId;
    private String mTokenType;
    private String mScope;
    /**
     * Compared directly against TimeStampUtils.generateCurrentTimeStamp(), so the stored value and
     * that timestamp must use the same unit; it is 0 when nothing was stored.
     */
    private long mExpires;
    private long mExpiresIn;
    private LoginResult mLoginResult;
    private String mUserAccount;
    private String mPswd;
    private UserInfo mUser;
    /**
     * Kept as a field so onDestroy can cancel the pending task.
     */
    private Timer mTimer;
    public static String TAG = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_page);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        // Replaces CacheObject.LOGIN_INFO_INSTANCE with the stored values and fills the fields
        // that isLogin reads when the timer fires.
        getFromSharePres();
        mIntentEntrance = new Intent(this, EntranceActivity.class);
        mIntentMain = new Intent(this, MainActivity.class);
        operate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the pending task if the activity is destroyed within the three seconds,
        // so no screen is opened from a destroyed activity; mTimer is always set because operate
        // runs in onCreate.
        mTimer.cancel();
    }
    /**
     * 设置延时跳转操作
     */
    private void operate() {
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own background thread, which has no Looper. prepare
                // gives it one for handler-based Android calls made on it. The task runs only
                // once, so prepare is not called twice on this thread.
                Looper.prepare();
                isLogin();
            }
        };
        // Single run after 3000 ms; the activity only leaves this screen once the task has run.
        mTimer.schedule(task, 3000);
    }

    /**
     * 判断是否有access_token值，若有则进入免登录模式
     */
    private void isLogin() {
        // Only a null token counts as logged out here; any stored token goes on to the expiry
        // check.
        if (mAccessToken == null) {
            startActivity(mIntentEntrance);
        } else {
            isLoginExpired();
        }
    }

    /**
     * 判断access_token值是否过期，若过期则更新并获取access_token值，若无则直接获取access_token值
     */
    private void isLoginExpired() {
        if (mAccessToken == null && mRefreshToken == null && mExpires == 0) {
            startActivity(mIntentEntrance);
        } else {
            //获取现在的时间戳
            long currentTime = TimeStampUtils.generateCurrentTimeStamp();

            //判断授权是否过期
            if (currentTime < mExpires) {
                // Example: stored expires 1000 and current time 999 opens the main screen; at
                // current time 1000 or later the token counts as expired and a refresh is tried.
                LogUtils.debugLog(TAG, "授权没有过期！");
                startActivity(mIntentMain);
            } else {
                LogUtils.debugLog(TAG, "授权已过期！请刷新授权。");
                refreshToken();
            }
        }
    }

    /**
     * 刷新授权
     */
    private void refreshToken() {
        // A refresh cannot be tried without a refresh token, so that case falls back to the
        // entrance screen below.
        if (mRefreshToken != null) {
            ComHttpApi.refreshToken(getApplicationContext(), mRefreshToken, new HttpUtils.OnConnectionListerner() {
                @Override
                public void isConnection(boolean isConnection, String response) {
                    // Only the no-network case is handled here; when connected, the outcome
                    // arrives through onSuccessConnection or onFailConnection.
                    if (!isConnection) {
                        ToastUtils.showToastLong("网络未连接！");
                        startActivity(mIntentEntrance);
                    }
                }

                @Override
                public void onSuccessConnection(String response) {
                    ToastUtils.debugToast("刷新授权成功：" + response);
                    LogUtils.debugLog(TAG, "刷新授权成功：" + response);
                    try {
                        // The reply replaces the cached object loaded from preferences. On a parse
                        // failure an empty result carrying only an error message is cached
                        // instead, so isRefreshSuccess takes its error branch.
                        CacheObject.LOGIN_INFO_INSTANCE = ResultUtils.parseObject(response, LoginResult.class);
                    } catch (JSONException e) {
                        CacheObject.LOGIN_INFO_INSTANCE = new LoginResult();
                        CacheObject.LOGIN_INFO_INSTANCE.setError(getString(R.string.net_request_failed_error));
                    }
                    isRefreshSuccess();
                }

                @Override
                public void onFailConnection(String response, int statusCode) {
                    ToastUtils.debugToast("刷新授权获取失败：" + response);
                    LogUtils.debugLog(TAG, "刷新授权失败：" + response);
                    // Any failed request, whatever its status code, leads to the entrance screen
                    // and leaves the stored values untouched.
                    startActivity(mIntentEntrance);
                }
            });
        } else {
            startActivity(mIntentEntrance);
        }
    }

    /**
     * 判断刷新授权是否成功
     */
    private void isRefreshSuccess() {
        // The refresh counts as granted only when both error fields are null. The seven values are
        // then written under the same file and keys that getFromSharePres reads, so the next
        // launch sees the new token and expiry.
        if (CacheObject.LOGIN_INFO_INSTANCE.getError_code() == null && CacheObject.LOGIN_INFO_INSTANCE.getError() == null) {
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token());
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "refresh_token", CacheObject.LOGIN_INFO_INSTANCE.getRefresh_token());
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "uid", CacheObject.LOGIN_INFO_INSTANCE.getUid());
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "token_type", CacheObject.LOGIN_INFO_INSTANCE.getToken_type());
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "scope", CacheObject.LOGIN_INFO_INSTANCE.getScope());
            SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires", CacheObject.LOGIN_INFO_INSTANCE.getExpires());
            SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires_in", CacheObject.LOGIN_INFO_INSTANCE.getExpires_in());

            startActivity(mIntentMain);
        } else {
            // Shows the server's error text and sends the user to the entrance screen to log in
            // again.
            ToastUtils.showToastShort(CacheObject.LOGIN_INFO_INSTANCE.getError());
            startActivity(mIntentEntrance);
        }
    }

    /**
     * 从SharePres中获取登录数据
     */
    private void getFromSharePres() {
        // Built fresh on each launch; string values come straight from preferences and the two
        // long values default to 0 when missing.
        LoginResult loginResult = new LoginResult();
        mAccessToken = SharedPresUtils.getStringFromSharedPres("login_info_sharedpres", "access_token");
        mRefreshToken = SharedPresUtils.getStringFromSharedPres("login_info_sharedpres", "refresh_token");
        mUId = SharedPresUtils.getStringFromSharedPres("login_info_sharedpres", "uid");
        mExpiresIn = SharedPresUtils.getLongFromSharedPres("login_info_sharedpres", "expires_in", 0);
        mExpires = SharedPresUtils.getLongFromSharedPres("login_info_sharedpres", "expires", 0);
        mTokenType = SharedPresUtils.getStringFromSharedPres("login_info_sharedpres", "token_type");
        mScope = SharedPresUtils.getStringFromSharedPres("login_info_sharedpres", "scope");
        // mUserAccount is used only in the debug toast at the end.
        mUserAccount = SharedPresUtils.getStringFromSharedPres("login_info_sharedpres", "user");
        mPswd = SharedPresUtils.getStringFromSharedPres("login_info_sharedpres", "pswd");


        loginResult.setAccess_token(mAccessToken);
        loginResult.setRefresh_token(mRefreshToken);
        loginResult.setUid(mUId);
        loginResult.setExpires(mExpires);
        loginResult.setExpires_in(mExpiresIn);
        loginResult.setToken_type(mTokenType);
        loginResult.setScope(mScope);
        // Makes the stored login values available through the shared cache object before the timer
        // decides where to go.
        CacheObject.LOGIN_INFO_INSTANCE = loginResult;
        ToastUtils.debugToast("从SharePres中读取的内容：" + CacheObject.LOGIN_INFO_INSTANCE.getUid() + mUserAccount + "     Expired" + CacheObject.LOGIN_INFO_INSTANCE.getExpires());
    }


}
