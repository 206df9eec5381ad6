/*
 * Logs a user in with a phone number and an SMS code. Sending a code starts a 60-second countdown
 * thread that posts to a main-thread Handler, which relabels and locks the resend button. The
 * network reply stores a unique_id that gates the later login. A TextWatcher on both fields
 * enables the login button only for a valid number and a 6-character code. On login, the parsed
 * reply replaces the shared cached login info. If there are no errors and the role is 1, the
 * tokens are persisted and MainActivity opens.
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
import com.lorrara.LorraRaTec.model.cachemodel.LoginResult;
import com.lorrara.LorraRaTec.model.cachemodel.MsgSecurityCodeResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.SharedPresUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.VerifacationUtil;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

/**
 * 手机短信验证码登陆
 */
public class MsgVertificationloginActivity extends BaseActivity implements View.OnClickListener {
    // --static final--
    private static final String TAG = "login";
    /**
     * Type tag sent with every code request made from this screen.
     */
    private static final String SEND_CODE_TYPE="quick_login";

    // --field--
    private String mPhoneNum;
    /**
     * Set only when a code request succeeds with a non-empty unique_id. quickLogin refuses to log
     * in while it is null, although the id itself is not sent with the login request.
     */
    private String mUniqueId;
    /**
     * Seconds left on the resend countdown. Each send resets it to 60, and the worker thread
     * decrements it.
     */
    private int count;
    /**
     * Volatile so the countdown thread sees the main-thread Handler clear it. It stays true while
     * a countdown runs.
     */
    private volatile boolean isRetry;

    // --widget--
    private ImageButton mImageButtonBack;
    private EditText mEditTextPhoneNum;
    private EditText mEditTextSecurityCode;
    private Button mButtonSecurityCode;
    private Button mButtonPhoneLogin;
    private TextView mTextViewPsdLogin;
    private TextView mTextViewForgetPsd;
    private TextWatcher textWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_vertificationlogin);
        LorraRaTecApplication.getInstatnce().addActivity(this);

        //初始化控件和监听器
        setupView();
        setupListener();
    }

    /**
     * 设置监听器
     */
    private void setupListener() {
        //设置监听器
        mImageButtonBack.setOnClickListener(this);
        mButtonSecurityCode.setOnClickListener(this);
        mButtonPhoneLogin.setOnClickListener(this);
        mTextViewPsdLogin.setOnClickListener(this);
        mTextViewForgetPsd.setOnClickListener(this);

        //用EditTextWatcher判定是否设置登录按钮的样式
        mEditTextPhoneNum.addTextChangedListener(textWatcher);
        mEditTextSecurityCode.addTextChangedListener(textWatcher);
    }

    /**
     * 初始化控件
     */
    private void setupView() {
        //绑定控件
        mImageButtonBack = (ImageButton) findViewById(R.id.msg_vertification_activity_imagebutton_back);
        mEditTextPhoneNum = (EditText) findViewById(R.id.msg_vertification_activity_edittext_phonenum);
        mEditTextSecurityCode = (EditText) findViewById(R.id.msg_vertification_activity_edittext_security_code);
        mButtonSecurityCode = (Button) findViewById(R.id.msg_vertification_activity_button_security_code);
        mButtonPhoneLogin = (Button) findViewById(R.id.msg_vertification_activity_button_login);
        mTextViewPsdLogin = (TextView) findViewById(R.id.msg_vertification_activity_textview_psd_login);
        mTextViewForgetPsd = (TextView) findViewById(R.id.msg_vertification_activity_textview_forget_psd);

        // Starts disabled until the watcher sees a number accepted by isMobile and a code of
        // exactly 6 characters.
        mButtonPhoneLogin.setEnabled(false);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable contentAccount = mEditTextPhoneNum.getText();
                Editable code=mEditTextSecurityCode.getText();
                // Example: an accepted number plus "123456" enables the button with green text.
                // The same number with "12345" returns it to the gray, disabled style.
                if (VerifacationUtil.isMobile(contentAccount.toString())&&code.length()==6) {
                    mButtonPhoneLogin.setBackgroundResource(R.drawable.white_green_background);
                    mButtonPhoneLogin.setEnabled(true);
                    mButtonPhoneLogin.setTextColor(Color.argb(255, 39, 198, 136));
                }else {
                    mButtonPhoneLogin.setBackgroundResource(R.drawable.gray_background);
                    mButtonPhoneLogin.setEnabled(false);
                    mButtonPhoneLogin.setTextColor(Color.argb(255,255,255,255));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_vertification_activity_imagebutton_back://返回
                finish();
                break;
            case R.id.msg_vertification_activity_button_security_code://发送验证码
                sendSecurityCodeMsg();
                break;
            case R.id.msg_vertification_activity_button_login://登录
                quickLogin();
                break;
            case R.id.msg_vertification_activity_textview_psd_login://密码登录
                finish();
                break;
            case R.id.msg_vertification_activity_textview_forget_psd://忘记密码
                Intent intentForgetPsd=new Intent(this, ForgetPasswordFindByPhoneActivity.class);
                startActivity(intentForgetPsd);
                break;
            default:
                break;
        }
    }

    /**
     * 快捷安全登陆
     */
    private void quickLogin() {
        // Shown before any check, so every branch below, including the no-code branch, hides it
        // again.
        DialogUtils.showLoadingDialog(this);

        //已发送验证码时，由服务器校验输入的验证码
        if (mUniqueId != null) {
            // Uses the number captured when the code was requested, not the current field text.
            // Editing the phone field afterwards does not change which number logs in.
            ComHttpApi.getTokenByMsg(getApplicationContext(), mPhoneNum, mEditTextSecurityCode.getText().toString(), new HttpUtils.OnConnectionListerner() {
                @Override
                public void isConnection(boolean isConnectionState, String connectionUrl) {
                    if (!isConnectionState) {
                        ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                        DialogUtils.hideLoadingDialog();
                    }
                }

                @Override
                public void onSuccessConnection(String successContent) {
                    ToastUtils.debugToast("登录成功");
                    LogUtils.debugLog(TAG,"登录成功");
                    DialogUtils.hideLoadingDialog();

                    //登陆结果的解析
                    LoginResult loginResult;
                    try{
                        loginResult=ResultUtils.parseObject(successContent,LoginResult.class);
                    }catch (JSONException e){
                        loginResult=new LoginResult();
                        loginResult.setError(getString(R.string.net_request_failed_error));
                    }

                    // Even a failed or unparsable result replaces the shared cache before
                    // isLoginSuccess checks it. ManageDeviceActivity reads its access token from
                    // this cache.
                    CacheObject.LOGIN_INFO_INSTANCE=loginResult;
                    isLoginSuccess();
                }

                @Override
                public void onFailConnection(String failErrorMessage, int errorCode) {
                    ToastUtils.debugToast("登录失败"+failErrorMessage);
                    LogUtils.debugLog(TAG,"登录失败"+failErrorMessage);
                    DialogUtils.hideLoadingDialog();
                    ToastUtils.showToastLong(getString(R.string.login_failed));
                }
            });
        } else {
            // A null unique id means no code request has succeeded yet, so the entered code is
            // rejected locally without any request.
            DialogUtils.hideLoadingDialog();
            ToastUtils.showToastShort(getString(R.string.security_code_error));
        }
    }

    /**
     * 判断登录结果，成功则保存登录信息并进入主界面
     */
    private void isLoginSuccess() {
        // Success needs both error fields null and role 1. Any other role is refused with a toast,
        // and nothing is saved.
        if(CacheObject.LOGIN_INFO_INSTANCE.getError_code()==null&&
                CacheObject.LOGIN_INFO_INSTANCE.getError()==null){
            if(CacheObject.LOGIN_INFO_INSTANCE.getRole()==1){//登录成功
                //对参数进行存储到SharedPreferences
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "refresh_token", CacheObject.LOGIN_INFO_INSTANCE.getRefresh_token());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "uid", CacheObject.LOGIN_INFO_INSTANCE.getUid());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "token_type", CacheObject.LOGIN_INFO_INSTANCE.getToken_type());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "scope", CacheObject.LOGIN_INFO_INSTANCE.getScope());
                SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires", CacheObject.LOGIN_INFO_INSTANCE.getExpires());
                SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires_in", CacheObject.LOGIN_INFO_INSTANCE.getExpires_in());

                Intent intentMain=new Intent(this,MainActivity.class);
                startActivity(intentMain);
            }else {//非教师用户
                ToastUtils.showToastShort("非教师用户无法登陆！");
            }
        }else{
            ToastUtils.showToastShort(CacheObject.LOGIN_INFO_INSTANCE.getError());
        }
    }

    /**
     * 发送手机验证码
     */
    private void sendSecurityCodeMsg() {
        // Set before the thread starts, so its first pass sees count 60. The button then
        // immediately shows "60重新发送 " and stays disabled until the countdown ends.
        isRetry = true;
        count = 60;
        mPhoneNum = mEditTextPhoneNum.getText().toString();

        //启动倒计时更新UI的线程
        startSecurityCodeThread();

        //发送验证码消息
        ComHttpApi.sendSecurityCodeMsg(getApplicationContext(), mPhoneNum, SEND_CODE_TYPE, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnectionState, String connectionUrl) {
                if (!isConnectionState) {
                    ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String successContent) {
                ToastUtils.debugToast("发送验证码成功："+successContent);
                LogUtils.debugLog(TAG,"发送验证码成功："+successContent);

                MsgSecurityCodeResult msgSecurityCodeResult;
                try{
                    msgSecurityCodeResult=ResultUtils.parseObject(successContent, MsgSecurityCodeResult.class);
                }catch (JSONException e){
                    msgSecurityCodeResult=new MsgSecurityCodeResult();
                    msgSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
                }

                // If a success carries no unique_id, the previous mUniqueId is kept, so an id from
                // an earlier code still unlocks login.
                if(msgSecurityCodeResult.getError()==null&&msgSecurityCodeResult.getError_code()==null){//发送验证码成功
                    if(!TextUtils.isEmpty(msgSecurityCodeResult.getUnique_id())){
                        mUniqueId=msgSecurityCodeResult.getUnique_id();
                    }
                }else {//发送验证码失败
                    ToastUtils.showToastShort(msgSecurityCodeResult.getError());
                }
            }

            @Override
            public void onFailConnection(String failErrorMessage, int errorCode) {
                ToastUtils.debugToast("发送验证码失败："+failErrorMessage);
                LogUtils.debugLog(TAG,"发送验证码失败："+failErrorMessage);
                ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
            }
        });
    }

    /**
     * 更新验证码按钮倒计时的Handler
     */
    private Handler handler = new Handler() {
        // The Handler is created during field initialization on the main thread, so its messages
        // run there and may touch the button. The worker thread only posts messages.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ViewConfig.HANDLER_SECURITY_CODE:// 更新UI
                    // A count of 0 ends the countdown. The button is re-enabled as "重新发送", and
                    // clearing isRetry stops the worker loop.
                    if (count == 0) {
                        mButtonSecurityCode.setEnabled(true);
                        mButtonSecurityCode.setText("重新发送");
                        mButtonSecurityCode.setTextColor(Color.argb(255, 136, 136, 136));

                        isRetry = false;
                    } else {
                        mButtonSecurityCode.setEnabled(false);
                        mButtonSecurityCode.setText(count + "重新发送 ");
                        mButtonSecurityCode.setTextColor(Color.argb(255, 136, 136, 136));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 启动倒计时线程更新UI
     */
    private void startSecurityCodeThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace from count 60: post, sleep one second, count becomes 59, and so on down to
                // 0. A final post then re-enables the button and the loop breaks, giving about 60
                // seconds and 61 messages.
                while (isRetry) {
                    handler.sendEmptyMessage(ViewConfig.HANDLER_SECURITY_CODE);
                    if (count > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        --count;
                    } else {
                        break;
                    }
                }
            }
        }).start();
    }
}
