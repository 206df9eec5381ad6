/*
 * Recovers a password by email in two steps. The code button sends a reset code to the entered
 * address and keeps the returned id in mUniqueId. The next button checks the typed code against
 * that id and, on status "1", opens ForgetPasswordInputActivity with the reset token, type and
 * email. A background thread runs a 60-second countdown on the code button by posting messages to
 * the main-thread handler, sharing count and the volatile isRetry flag with it. Two links switch
 * to phone recovery or customer service.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.utils.NetWorkUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordFindByEmailActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mImageButtonBack;
    private TextView mTextViewFindPasswordByPhone, mTextViewFindPasswordByService;
    private EditText mEditTextEmail, mEditTextSecurityCode;
    private Button mButtonSecurityCode, mButtonNext;
    private ComHttpApi mInternet;
    /**
     * Id returned by the send-code reply; the code check is only sent once this is set.
     */
    private String mUniqueId;
    /**
     * Captured when the code is requested, so this is the address passed forward, even if the
     * field is edited later.
     */
    private String mEmailAddr;
    private String mStatus;
    private String mResetPasswordToken;
    /**
     * Type value sent with both the send request and the check request.
     */
    private static final String SEND_CODE_TYPE = "resetpassword";
    /**
     * Seconds left in the countdown: set to 60 by the click, lowered by the worker thread and read
     * by the handler.
     */
    private int count;
    /**
     * Set on the main thread and read in the worker's loop, so it is volatile to keep the change
     * visible across threads.
     */
    private volatile boolean isRetry;
    /**
     * Created during construction on the main thread, so its messages are handled there. Each
     * send_btn_msg repaints the button: at zero it re-enables the button and clears isRetry;
     * otherwise it disables the button and shows the remaining seconds, such as "59重新发送 ".
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case R.id.send_btn_msg:
                if (count == 0) {
                    mButtonSecurityCode.setClickable(true);
                    mButtonSecurityCode.setText("重新发送");
                    mButtonSecurityCode.setTextColor(Color.argb(255, 136, 136, 136));
                    isRetry = false;
                } else {
                    mButtonSecurityCode.setClickable(false);
                    mButtonSecurityCode.setText(count + "重新发送 ");
                    mButtonSecurityCode.setTextColor(Color.argb(255, 136, 136, 136));
                }
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_find_by_email);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        setupView();
        setupListenner();
    }

    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.forget_password_find_by_email_activity_imagebutton_back);
        mTextViewFindPasswordByService = (TextView) findViewById(R.id.forget_password_find_by_email_activity_textview_cus_service);
        mTextViewFindPasswordByPhone = (TextView) findViewById(R.id.forget_password_find_by_email_activity_textview_email);
        mEditTextEmail = (EditText) findViewById(R.id.forget_password_find_by_email_activity_edittext_email);
        mEditTextSecurityCode = (EditText) findViewById(R.id.forget_password_find_by_email_activity_edittext_security_code);
        mButtonSecurityCode = (Button) findViewById(R.id.forget_password_find_by_email_button_security_code);
        mButtonNext = (Button) findViewById(R.id.forget_password_find_by_email_activity_button_next);

    }

    private void setupListenner() {
        mImageButtonBack.setOnClickListener(this);
        mTextViewFindPasswordByPhone.setOnClickListener(this);
        mTextViewFindPasswordByService.setOnClickListener(this);
        mButtonSecurityCode.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.forget_password_find_by_email_activity_imagebutton_back:
            finish();
            break;

        // The flags are set before getSecurityCode so that the thread it starts sees them. When
        // the email field is empty, the flags are still set but no thread starts.
        case R.id.forget_password_find_by_email_button_security_code:
            if (NetWorkUtils.isConnection()) {
                isRetry = true;
                count = 60;
                getSecurityCode();
            } else {
                ToastUtils.showToastShort("网络未连接");
            }
            break;

        case R.id.forget_password_find_by_email_activity_button_next:
            if (NetWorkUtils.isConnection()) {
                if (mEditTextEmail.getText().length() == 0 || mEditTextSecurityCode.getText().length() == 0) {
                    ToastUtils.showToastShort("输入内容不能为空！");
                } else if (mUniqueId != null) {
                    ToastUtils.debugToast("点击了提交下一步按钮" + mUniqueId);

                    ComHttpApi.checkSecurityCodeEmail(getApplicationContext(), mUniqueId, mEditTextSecurityCode.getText().toString(),
                            SEND_CODE_TYPE, new HttpUtils.OnConnectionListerner() {

                                @Override
                                public void isConnection(boolean connection, String type) {
                                    if (!connection) {
                                        ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                                    }
                                }

                                @Override
                                public void onSuccessConnection(String response) {
                                    ToastUtils.debugToast(response);
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        // getString throws when a field is missing, so a reply
                                        // without status or reset_password_token falls into the
                                        // catch block. That block clears mStatus and shows the
                                        // code-error toast.
                                        mStatus = obj.getString("status");
                                        mResetPasswordToken=obj.getString("reset_password_token");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            mStatus = null;
                                            ToastUtils.showToastShort(getString(R.string.security_code_error));
                                        }
                                        // Only status "1" moves on; any other value leaves the
                                        // user on this screen with no message.
                                        if ("1".equals(mStatus)) {
                                            ToastUtils.debugToast("页面跳转");
                                            Intent intentNext = new Intent(ForgetPasswordFindByEmailActivity.this,
                                                    ForgetPasswordInputActivity.class);
                                            intentNext.putExtra("reset_password_token", mResetPasswordToken);
                                            // "email" tells the next screen which recovery path
                                            // was taken.
                                            intentNext.putExtra("type", "email");
                                            intentNext.putExtra("email", mEmailAddr);
                                            Log.d("login", "验证邮箱成功  email为："+mEmailAddr);
                                            startActivity(intentNext);
                                        }
                                    }
                                    
                                    @Override
                                    public void onFailConnection(String response, int code) {
                                        ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                                    }
                                    
                                });
                } else {
                    ToastUtils.showToastShort("验证码错误！");
                }
            } else {
                ToastUtils.showToastShort("网络未连接");
            }

            break;

        // The view stored in mTextViewFindPasswordByPhone switches to phone recovery.
        case R.id.forget_password_find_by_email_activity_textview_email:
            Intent intentFindPasswordByPhone = new Intent(this, ForgetPasswordFindByPhoneActivity.class);
            startActivity(intentFindPasswordByPhone);
            break;

        case R.id.forget_password_find_by_email_activity_textview_cus_service:
            Intent intentByService = new Intent(this, ContactCusServiceActivity.class);
            startActivity(intentByService);
            break;

        default:
            break;
        }
    }

    /**
     * Starts the countdown before sending the request, so the button stays locked for 60 seconds
     * even if the request fails.
     */
    private void getSecurityCode() {
        mEmailAddr = mEditTextEmail.getText().toString();
        if (NetWorkUtils.isConnection()) {
            if (mEditTextEmail.getText().length() != 0) {
                startSecurityCodeThread();
                ComHttpApi.sendSecurityCodeEmail(getApplicationContext(), mEmailAddr,
                        SEND_CODE_TYPE, new HttpUtils.OnConnectionListerner() {

                            // A connection report is ignored here, so nothing is shown when the
                            // send cannot connect.
                            @Override
                            public void isConnection(boolean connection, String type) {

                            }

                            @Override
                            public void onSuccessConnection(String response) {
                                ToastUtils.debugToast(response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // If the reply has no "id", a toast is shown and mUniqueId
                                    // keeps whatever value it had before.
                                    mUniqueId = obj.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                                }
                            }

                            @Override
                            public void onFailConnection(
                                    String response, int code) {
                                ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                            }

                            
                        });
            } else {
                ToastUtils.showToastShort("请输入邮箱！");
            }
        } else {
            ToastUtils.showToastShort("网络未连接！");
        }

    }

    /**
     * Each pass posts a repaint, then sleeps one second and decrements count. Starting at 60, the
     * repaints show 60 down to 1, and a last pass posts count 0, which re-enables the button, and
     * then breaks: 61 messages in all. An interrupted sleep is ignored and count still drops.
     */
    private void startSecurityCodeThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRetry) {
                    handler.sendEmptyMessage(R.id.send_btn_msg);
                    if (count > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        count--;
                    } else {
                        break;
                    }
                }
            }
        }).start();

    }
}
