/*
 * Runs the forgot-password-by-phone screen. The user enters a phone number and requests an SMS
 * code, then enters a six-digit code and moves to ForgetPasswordInputActivity once the server
 * confirms it. sendSecurityCodeMsg starts a countdown thread and a send request; the reply to that
 * request stores mUniqueId. checkSeecurityCode needs mUniqueId and sends it with the typed code,
 * and isCheckSuccess reads the reply's status and token. The countdown thread and the main-thread
 * Handler share count and isRetry to relabel the code button each second.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.lorrara.LorraRaTec.model.cachemodel.MsgSecurityCodeResult;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.VerifacationUtil;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

/**
 * One onClick dispatches every tap by view id, so each clickable view registered in setupListenner
 * needs a matching case there.
 */
public class ForgetPasswordFindByPhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "reset";
    private ImageButton mImageButtonBack;
    private TextView mTextViewCusService;
    private TextView mTextViewPsdLogin;
    private EditText mEditTextPhoneNum;
    private EditText mEditTextSecurityCode;
    private Button mButtonSecurityCode;
    private Button mButtonNext;
    /**
     * Set only when a code is sent, and forwarded to the next screen.
     */
    private String mPhoneNum = "";
    /**
     * Stays empty until a send reply carries unique_id; checkSeecurityCode makes no request while
     * it is empty.
     */
    private String mUniqueId = "";
    /**
     * Status and token are overwritten only by non-empty reply values, so they can carry over from
     * an earlier check reply.
     */
    private String mStatus = "";
    private String mResetPasswordToken = "";

    /**
     * The same type string goes with both the send request and the check request.
     */
    private static final String SEND_CODE_TYPE = "resetpassword";
    private TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_find_by_phone);

        LorraRaTecApplication.getInstatnce().addActivity(this);

        // setupView must run first because setupListenner uses the views and textWatcher assigned
        // there; in the other order the listener calls would hit null fields.
        setupView();
        setupListenner();
    }

    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.forget_password_find_by_phone_activity_imagebutton_back);
        mTextViewCusService = (TextView) findViewById(R.id.forget_password_find_by_phone_activity_textview_cus_service);
        mTextViewPsdLogin = (TextView) findViewById(R.id.forget_password_find_by_phone_activity_textview_psd_login);
        mEditTextPhoneNum = (EditText) findViewById(R.id.forget_password_find_by_phone_activity_edittext_phonenum);
        mEditTextSecurityCode = (EditText) findViewById(R.id.forget_password_find_by_phone_activity_edittext_security_code);
        mButtonSecurityCode = (Button) findViewById(R.id.forget_password_find_by_phone_button_security_code);
        mButtonNext = (Button) findViewById(R.id.forget_password_find_by_phone_activity_button_next);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both fields are read whichever one changed, so one watcher serves both. With a
                // number that passes isMobile, typing a fifth code digit leaves the button
                // disabled and the sixth enables it.
                Editable contentAccount = mEditTextPhoneNum.getText();
                Editable code = mEditTextSecurityCode.getText();
                if (VerifacationUtil.isMobile(contentAccount.toString()) && code.length() == 6) {
                    mButtonNext.setEnabled(true);
                    mButtonNext.setTextColor(Color.argb(255, 39, 198, 136));
                    mButtonNext.setBackgroundResource(R.drawable.white_green_background);
                } else {
                    // Any other state, including a seventh code character, disables the button and
                    // greys it.
                    mButtonNext.setEnabled(false);
                    mButtonNext.setTextColor(Color.argb(255, 255, 255, 255));
                    mButtonNext.setBackgroundResource(R.drawable.gray_background);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    private void setupListenner() {
        mImageButtonBack.setOnClickListener(this);
        mTextViewCusService.setOnClickListener(this);
        mTextViewPsdLogin.setOnClickListener(this);
        mButtonSecurityCode.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
        // This view is not kept in a field; it is looked up once only to attach the listener.
        findViewById(R.id.forget_password_find_by_phone_activity_textview_email).setOnClickListener(this);
        mEditTextPhoneNum.addTextChangedListener(textWatcher);
        mEditTextSecurityCode.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password_find_by_phone_activity_imagebutton_back:
                // Back and the password-login link both just finish, returning to the previous
                // screen.
                finish();
                break;
            case R.id.forget_password_find_by_phone_button_security_code:
                sendSecurityCodeMsg();
                break;
            case R.id.forget_password_find_by_phone_activity_button_next:
                checkSeecurityCode();
                break;
            case R.id.forget_password_find_by_phone_activity_textview_psd_login:
                finish();
                break;
            case R.id.forget_password_find_by_phone_activity_textview_cus_service:
                Intent intentByService = new Intent(this, ContactCusServiceActivity.class);
                startActivity(intentByService);
                break;
            case R.id.forget_password_find_by_phone_activity_textview_email:
                startActivity(new Intent(this, ForgetPasswordFindByEmailActivity.class));
                break;
            default:
                break;
        }
    }

    private void checkSeecurityCode() {
        // mUniqueId is filled only by a successful send reply, so pressing next before that shows
        // an error toast and sends nothing.
        if (!TextUtils.isEmpty(mUniqueId)) {
            ComHttpApi.checkSecurityCodeMsg(getApplicationContext(), mUniqueId, mEditTextSecurityCode.getText().toString(), SEND_CODE_TYPE, new HttpUtils.OnConnectionListerner() {
                @Override
                public void isConnection(boolean isConnected, String error) {
                    if (!isConnected) {
                        ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                        DialogUtils.hideLoadingDialog();
                    }
                }

                @Override
                public void onSuccessConnection(String json) {
                    ToastUtils.debugToast("验证验证码成功：" + json);
                    LogUtils.debugLog(TAG, "验证验证码成功：" + json);
                    MsgSecurityCodeResult msgSecurityCodeResult = null;
                    try {
                        // A JSON parse failure becomes a result carrying a generic error, so
                        // isCheckSuccess always gets a non-null object and takes its error branch.
                        msgSecurityCodeResult = ResultUtils.parseObject(json, MsgSecurityCodeResult.class);
                    } catch (JSONException jsonException) {
                        msgSecurityCodeResult = new MsgSecurityCodeResult();
                        msgSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
                    }
                    isCheckSuccess(msgSecurityCodeResult);
                }

                @Override
                public void onFailConnection(String error, int errorCode) {
                    ToastUtils.debugToast("验证验证码失败：" + error);
                    LogUtils.debugLog(TAG, "验证验证码失败：" + error);
                    ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                    DialogUtils.hideLoadingDialog();
                }
            });
        } else {
            ToastUtils.showToastShort("验证码错误！");
        }
    }

    private void isCheckSuccess(MsgSecurityCodeResult msgSecurityCodeResult) {
        // Passing needs both error and error_code to be absent. Even then the screen changes only
        // if the status is "success"; any other status does nothing visible.
        if (msgSecurityCodeResult.getError() == null && msgSecurityCodeResult.getError_code() == null) {
            if (!TextUtils.isEmpty(msgSecurityCodeResult.getStatus())) {
                mStatus = msgSecurityCodeResult.getStatus();
            }
            if (!TextUtils.isEmpty(msgSecurityCodeResult.getReset_password_token())) {
                mResetPasswordToken = msgSecurityCodeResult.getReset_password_token();
            }
            if ("success".equals(mStatus)) {
                Intent intentNext = new Intent(this, ForgetPasswordInputActivity.class);
                intentNext.putExtra("reset_password_token", mResetPasswordToken);
                intentNext.putExtra("type", "phonenum");
                // This is the number as it was when the code was sent, not the field's current
                // text.
                intentNext.putExtra("phonenum", mPhoneNum);
                startActivity(intentNext);
            }
        } else {
            ToastUtils.showToastShort(msgSecurityCodeResult.getError());
            DialogUtils.hideLoadingDialog();
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSecurityCodeMsg() {
        // Ignores taps while a countdown runs. isRetry stays true until the handler sees count
        // reach 0 or the activity is destroyed.
        if (isRetry) {
            return;
        }
        isRetry = true;
        // count is set before the thread starts, so its first message shows 60.
        count = 60;
        mPhoneNum = mEditTextPhoneNum.getText().toString();
        // The countdown starts before the request and runs whether or not the send succeeds.
        startSecurityCodeThread();
        ComHttpApi.sendSecurityCodeMsg(getApplicationContext(), mPhoneNum, SEND_CODE_TYPE, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnected, String error) {
                if (!isConnected) {
                    ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String json) {
                ToastUtils.debugToast("发送验证码成功：" + json);
                LogUtils.debugLog(TAG, "发送验证码成功：" + json);
                MsgSecurityCodeResult msgSecurityCodeResult = null;
                try {
                    // As in the check path, unparsable JSON becomes a result holding a generic
                    // error.
                    msgSecurityCodeResult = ResultUtils.parseObject(json, MsgSecurityCodeResult.class);
                } catch (JSONException jsonException) {
                    msgSecurityCodeResult = new MsgSecurityCodeResult();
                    msgSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
                }
                if (msgSecurityCodeResult.getError() == null && msgSecurityCodeResult.getError_code() == null) {
                    // An empty unique_id leaves any earlier id in place.
                    if (!TextUtils.isEmpty(msgSecurityCodeResult.getUnique_id())) {
                        mUniqueId = msgSecurityCodeResult.getUnique_id();
                    }
                } else {
                    ToastUtils.showToastShort(msgSecurityCodeResult.getError());
                }
            }

            @Override
            public void onFailConnection(String error, int errorCode) {
                ToastUtils.debugToast("发送验证码失败：" + error);
                LogUtils.debugLog(TAG, "发送验证码失败：" + error);
                ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
            }
        });
    }

    /**
     * count is written by the countdown thread and read by the handler on the main thread.
     */
    private int count;
    /**
     * volatile because the background thread reads it in its loop while the main thread writes it.
     */
    private volatile boolean isRetry;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isRetry ends the countdown loop at its next check, at most one sleep later.
        isRetry = false;
    }

    private void startSecurityCodeThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A message is posted before each check of count. Starting from 60, messages go
                // out for 60, 59, … down to 0, and the loop breaks right after the one for 0.
                while (isRetry) {
                    handler.sendEmptyMessage(ViewConfig.HANDLER_SECURITY_CODE);//发送handler
                    if (count > 0) {//使倒计时在线程中循环执行(不能阻塞UI线程)
                        try {
                            // The thread sleeps one second so each step of the countdown is one
                            // second long.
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
    /**
     * Created while the activity is constructed, on the main thread, so handleMessage runs there
     * and may change the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ViewConfig.HANDLER_SECURITY_CODE:
                    // count is read when the message is handled, not when it was sent. At 0 the
                    // button is re-enabled and isRetry is cleared, so the next tap can send again.
                    if (count == 0) {
                        mButtonSecurityCode.setClickable(true);
                        mButtonSecurityCode.setText("重新发送");
                        isRetry = false;
                    } else {
                        mButtonSecurityCode.setClickable(false);
                        // The label shows the remaining seconds before the fixed text, and the
                        // button cannot be clicked.
                        mButtonSecurityCode.setText(count + "重新发送 ");
                    }
                    break;
            }
        }
    };
}
