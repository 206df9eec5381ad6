/*
 * Lets the user bind a new email address in two server steps: a code is mailed to the typed
 * address, then the entered code is checked against the id the server returned, and only after
 * that check passes is the address written to the user profile. Clicking the code button starts
 * both the send request and a background countdown thread, which posts a message to the
 * main-thread handler once per second so the button shows the remaining seconds and stays
 * unclickable until the count reaches zero. Commit runs updateEmail, whose success callback calls
 * changeEmail; that last request caches the returned user info and hands the address back through
 * the launching intent. The uid and token read in onCreate, the code id and the address captured
 * at send time are the state shared across these steps.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.config.ViewConfig;
import com.lorrara.LorraRaTec.model.cachemodel.EmailSecurityCodeResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserBaseResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.NetWorkUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.HashMap;

/**
 * 修改邮箱 页面
 */
public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mImageButtonBack;//返回按钮
    private TextView mTextViewCommit;//提交按钮
    private EditText mEditTextEmail;//邮箱地址
    private EditText mEditTextSecurityCode;//验证码
    private Button mButtonSecurityCode;//获取验证码按钮
    private static final String TAG = "email";


    private Intent intent;

    /**
     * Set true only after the server accepts the new address in changeEmail.
     */
    private boolean isCheckTrue = false;//是否修改成功
    private String mUid;
    private String mToken;
    /**
     * Written on the main thread by sendSecurityCodeEmail and the handler, and read in the
     * countdown thread's loop condition, hence volatile; the handler clears it once the count
     * reaches zero, which ends the loop.
     */
    private volatile boolean isRetry;//是否重新发送邮箱验证码
    /**
     * Seconds left before the code can be resent; reset to 60 on each send and decremented by the
     * countdown thread after each one-second sleep.
     */
    private int count;//重新发送邮箱验证码倒计时计数
    /**
     * Sent both when requesting and when checking the code, so the two calls use the same type
     * tag.
     */
    private static final String SEND_CODE_TYPE = "bind";//发送邮箱验证码类型
    /**
     * Stays null until a send reply arrives without errors; updateEmail refuses to check a code
     * while it is null, and an empty string is stored when that reply carries no id.
     */
    private String mUniqueId;//邮箱返回的验证码ID
    private String mStatus;//邮箱验证状态
    /**
     * Captured when the code is sent rather than at commit, so changeEmail saves the address the
     * code was mailed to even if the field is edited afterwards.
     */
    private String mEmailAddr;//待验证邮箱地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        getUidAndToken();
        setupView();
        setupListener();
        // Keeps the launching intent so changeEmail can add the new address to it and return it
        // with setResult.
        initData();
    }

    /**
     * 获取UID和Token
     */
    private void getUidAndToken(){
        mUid = DataUtils.getUid();
        mToken = DataUtils.getAssessToken();
    }

    /**
	 * 获取传递过来的数据
	 * 
	 */
    private void initData() {
        this.intent = getIntent();
    }

    /**
     * 初始化控件
     *
     */
    private void setupView() {
        this.mImageButtonBack = (ImageButton) this.findViewById(R.id.change_email_activity_imagebutton_back);
        this.mTextViewCommit = (TextView) this.findViewById(R.id.change_email_activity_textview_commit);
        this.mEditTextEmail = (EditText) this.findViewById(R.id.change_password_activity_edittext_email);
        this.mEditTextSecurityCode = (EditText) this.findViewById(R.id.change_password_activity_edittext_security_code);
        this.mButtonSecurityCode = (Button) this.findViewById(R.id.change_password_activity_button_security_code);
    }

    /**
	 * 设置监听事件
	 * 
	 */
    private void setupListener() {
        this.mImageButtonBack.setOnClickListener(this);
        this.mButtonSecurityCode.setOnClickListener(this);
        this.mTextViewCommit.setOnClickListener(this);
    }

    /**
	 * 处理事件
	 * 
	 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_email_activity_imagebutton_back:
                this.finish();
                break;
            case R.id.change_email_activity_textview_commit:
                // Only commit checks connectivity first; the code button sends at once and relies
                // on the isConnection callback to report a failed connection.
                if (NetWorkUtils.isConnection()) {
                    updateEmail();
                } else {
                    ToastUtils.showToastShort("网络未连接");
                }
                break;
            case R.id.change_password_activity_button_security_code:
                sendSecurityCodeEmail();
                break;
            default:
                break;
        }
    }

    /**
	 * 发送验证码邮件
	 * 
	 */
    private void sendSecurityCodeEmail() {
        // Each send restarts the countdown at 60 seconds and starts a new thread before the
        // request goes out, so the button is locked while the request is still pending.
        isRetry = true;
        count = 60;
        mEmailAddr = mEditTextEmail.getText().toString();
        startSecurityCodeThread();
        ComHttpApi.sendSecurityCodeEmail(getApplicationContext(), mEmailAddr, SEND_CODE_TYPE, new HttpUtils.OnConnectionListerner() {

            @Override
            public void isConnection(boolean isConnected, String msg) {
                if (!isConnected) {
                    ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String msg) {
                ToastUtils.debugToast("发送验证码成功：" + msg);
                LogUtils.debugLog(TAG, "发送验证码成功：" + msg);
                EmailSecurityCodeResult emailSecurityCodeResult;
                try {
                    emailSecurityCodeResult = ResultUtils.parseObject(msg, EmailSecurityCodeResult.class);
                } catch (JSONException e) {
                    emailSecurityCodeResult = new EmailSecurityCodeResult();
                    emailSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
                }
                // A reply counts as success only if it has neither an error text nor an error
                // code; a parse failure was turned into an error result above, so it lands in the
                // else branch.
                if (emailSecurityCodeResult.getError() == null && emailSecurityCodeResult.getError_code() == null) {
                    if (emailSecurityCodeResult.getId() != null) {
                        mUniqueId = emailSecurityCodeResult.getId();
                    } else {
                        // Empty rather than null, so updateEmail will still go ahead and submit
                        // the code with an empty id.
                        mUniqueId = "";
                    }
                } else {
                    ToastUtils.showToastShort(emailSecurityCodeResult.getError());
                }
            }

            @Override
            public void onFailConnection(String msg, int errorType) {
                ToastUtils.debugToast("发送验证码失败：" + msg);
                LogUtils.debugLog(TAG, "发送验证码失败：" + msg);
                ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_request_failed_error));
            }
        });
    }

    /**
     * Each pass posts one message; with count at 60 it posts, sleeps, decrements, and so on down
     * to 1, then at 0 it posts a final message and breaks, giving 61 messages for values 60 down
     * to 0.
     */
    private void startSecurityCodeThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRetry) {
                    // The thread only signals; all button changes happen in the handler on the
                    // main thread.
                    handler.sendEmptyMessage(ViewConfig.HANDLER_SECURITY_CODE);
                    if (count > 0) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {

                        }
                        // An interrupted sleep is ignored and the count still drops, so that
                        // second simply ends early.
                        count--;
                    } else {
                        break;
                    }
                }
            }
        }).start();
    }// 开启一个倒计时线程

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ViewConfig.HANDLER_SECURITY_CODE:
                    // The count is read when the message is handled, not when it was posted; at
                    // zero the button is unlocked and isRetry is cleared so the thread stops.
                    if (count == 0) {
                        mButtonSecurityCode.setClickable(true);
                        mButtonSecurityCode.setText("重新发送");
                        mButtonSecurityCode.setTextColor(Color.argb(255, 136, 136, 136));
                        isRetry = false;
                    } else {
                        mButtonSecurityCode.setClickable(false);
                        // With count at 45 the button reads "45重新发送 ".
                        mButtonSecurityCode.setText(count + "重新发送 ");
                        mButtonSecurityCode.setTextColor(Color.argb(255, 136, 136, 136));
                    }
                    break;
                default:
                    break;
            }
        }
    };// 更新获取验证码按钮的倒计时

    /**
	 * 更新邮箱
	 * 
	 */
    private void updateEmail() {
        // The loading dialog is shown before any validation, so every branch below, including the
        // empty-input and missing-id ones, has to hide it again.
        DialogUtils.showLoadingDialog(this);
        if (mEditTextEmail.getText().length() != 0 && mEditTextSecurityCode.getText().length() != 0) {
            // Null means no send has succeeded on this screen yet, so there is no id to check the
            // code against.
            if (mUniqueId != null) {
                ComHttpApi.checkSecurityCodeEmail(getApplicationContext(), mUniqueId, mEditTextSecurityCode.getText().toString(), SEND_CODE_TYPE, new HttpUtils.OnConnectionListerner() {

                    @Override
                    public void isConnection(boolean isConnected, String msg) {
                        if (!isConnected) {
                            ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                            DialogUtils.hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccessConnection(String msg) {
                        ToastUtils.debugToast("验证验证码成功：" + msg);
                        LogUtils.debugLog(TAG, "验证验证码成功：" + msg);
                        EmailSecurityCodeResult emailSecurityCodeResult;
                        try {
                            emailSecurityCodeResult = ResultUtils.parseObject(msg, EmailSecurityCodeResult.class);
                        } catch (JSONException e) {
                            emailSecurityCodeResult = new EmailSecurityCodeResult();
                            emailSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
                        }
                        if (emailSecurityCodeResult.getError_code() == null && emailSecurityCodeResult.getError() == null) {
                            // The dialog stays up here; changeEmail hides it once its own request
                            // reports back.
                            changeEmail();
                        } else {
                            ToastUtils.showToastShort(emailSecurityCodeResult.getError());
                            DialogUtils.hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailConnection(String msg, int errorType) {
                        ToastUtils.debugToast("验证验证码失败：" + msg);
                        LogUtils.debugLog(TAG, "验证验证码失败：" + msg);
                        DialogUtils.hideLoadingDialog();
                    }
                });
            } else {
                ToastUtils.showToastShort(getString(R.string.security_code_error));
                DialogUtils.hideLoadingDialog();
            }
        } else {
            ToastUtils.showToastShort("输入内容不能为空！");
            DialogUtils.hideLoadingDialog();
        }
    }

    /**
     * Writes the address captured at send time into the profile field m_email; a reply without
     * errors replaces the cached base user info and returns the address to the caller with
     * RESULT_OK.
     */
    private void changeEmail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("m_email",mEmailAddr);
        ComHttpApi.updateUserInfo(getApplicationContext(), mUid, mToken, map, new HttpUtils.OnConnectionListerner() {

            @Override
            public void onSuccessConnection(String msg) {
                LogUtils.debugLog(TAG, "修改用户手机号成功：" + msg);
                ToastUtils.debugToast("修改用户手机号成功：" + msg);
                UserBaseResult userBaseInfo;
                try {
                    userBaseInfo = ResultUtils.parseObject(msg, UserBaseResult.class);
                } catch (JSONException e) {
                    userBaseInfo = new UserBaseResult();
                    userBaseInfo.setError(getString(R.string.net_request_failed_error));
                }
                // Hidden before the result is checked, so the dialog closes on both success and
                // error replies.
                DialogUtils.hideLoadingDialog();
                if (userBaseInfo.getError() == null && userBaseInfo.getError_code() == null) {
                    CacheObject.USER_BASE_INFO_INSTANCE = userBaseInfo;
                    isCheckTrue = true;
                    ToastUtils.showToastShort("修改成功！");
                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras plus the email extra.
                    intent.putExtra("email", mEmailAddr);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showToastShort("修改失败！");
                }
            }

            @Override
            public void onFailConnection(String msg, int errorType) {
                LogUtils.debugLog(TAG, "修改用户手机号失败：" + msg);
                ToastUtils.debugToast("修改用户手机号失败：" + msg);
                ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
            }

            @Override
            public void isConnection(boolean connection, String t) {
                // Hides the dialog whatever the connection state, unlike the other two requests,
                // whose isConnection callbacks hide it only when not connected.
                DialogUtils.hideLoadingDialog();
            }
        });
    }
}
