/*
 * Password login screen. The login button stays disabled until the account passes
 * VerifacationUtil.isMobile and the password passes isPassword, re-checked on every edit of either
 * field. Pressing it sends both values through ComHttpApi.getToken behind a loading dialog. The
 * parsed reply goes into CacheObject.LOGIN_INFO_INSTANCE, and when it has no error and role 1, its
 * token fields and the account are saved to preferences and the main screen opens. Other clicks
 * open the register, SMS-login or forgot-password screens or close this one, and the checkbox
 * switches password masking.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.LoginResult;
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
 * 登入Activity类
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mTextViewRegister;//注册
    private EditText mEditTextAccount;//用户账号
    private EditText mEditTextPassword;//用户密码
    private TextView mTextViewForgetPassword;//忘记密码
    private TextView mTextViewMsgLogin;//短信快登
    private Button mButtonLogin;//登录

    private ImageButton mImageButtonBack;//返回

    /**
     * Checked masks the password and unchecked shows it as plain text (see onCheckedChanged).
     */
    private CheckBox mCheckBoxIsShow;//是否显示内容

    /**
     * Both are read from the fields only when login is pressed; mUserName is saved under "user"
     * after a successful login.
     */
    private String mUserName = "";
    private String mPassword = "";
    /**
     * One watcher is shared by both fields, so editing either one re-checks both values together.
     */
    private TextWatcher mTextWatcher;


    private static final String TAG = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加Activity到管理池中
        LorraRaTecApplication.getInstatnce().addActivity(this);

        // Must come before setupView, whose findViewById calls need this layout.
        setContentView(R.layout.activity_login);
        setupView();
        // Runs after setupView because it registers listeners on the views and the text watcher
        // created there.
        setupListener();
    }

    /**
     * 设置事件监听方法
     */
    private void setupListener() {
        mTextViewRegister.setOnClickListener(this);
        mTextViewForgetPassword.setOnClickListener(this);
        mTextViewMsgLogin.setOnClickListener(this);
        mButtonLogin.setOnClickListener(this);
        mImageButtonBack.setOnClickListener(this);
        mCheckBoxIsShow.setOnCheckedChangeListener(this);
        // Registered on both fields so the button state follows every change to either value.
        mEditTextAccount.addTextChangedListener(mTextWatcher);
        mEditTextPassword.addTextChangedListener(mTextWatcher);
    }

    /**
     * 设置UI资源
     */
    private void setupView() {
        mTextViewRegister = (TextView) findViewById(R.id.login_activity_textview_register);
        mEditTextAccount = (EditText) findViewById(R.id.login_activity_edittext_useraccount);
        mEditTextPassword = (EditText) findViewById(R.id.login_activity_edittext_password);
        mTextViewForgetPassword = (TextView) findViewById(R.id.login_activity_textview_forget_password);
        mTextViewMsgLogin = (TextView) findViewById(R.id.login_activity_textview_msglogin);
        mButtonLogin = (Button) findViewById(R.id.login_activity_button_login);
        mImageButtonBack = (ImageButton) findViewById(R.id.login_activity_imagebutton_back);
        mCheckBoxIsShow = (CheckBox) findViewById(R.id.login_activity_checkbox_isshow);
        // The button starts disabled; only the text watcher enables it, once both values pass
        // validation.
        mButtonLogin.setEnabled(false);
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads both fields directly instead of using s, because s holds only the field
                // being edited.
                Editable contentAccount = mEditTextAccount.getText();
                String account = contentAccount.toString();
                Editable contentPsd = mEditTextPassword.getText();
                String psd = contentPsd.toString();
                if (VerifacationUtil.isPassword(psd) && VerifacationUtil.isMobile(account)) {
                    // Enabled look when both checks pass; the else branch restores the gray,
                    // disabled look.
                    mButtonLogin.setBackgroundResource(R.drawable.white_green_background);
                    mButtonLogin.setTextColor(Color.argb(0xff, 0x27, 0xc6, 0x88));
                    mButtonLogin.setEnabled(true);
                } else {
                    mButtonLogin.setBackgroundResource(R.drawable.gray_background);
                    mButtonLogin.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
                    mButtonLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

    }

    @Override
    public void onClick(View v) {
        Intent intentPhoneRegister;
        Intent intentMsgLogin;
        Intent intentForgetPassword;
        // Dispatch by view id; clicks from views not listed here do nothing.
        switch (v.getId()) {
            case R.id.login_activity_button_login:
                //登录操作，请求服务器
                login();
                break;
            case R.id.login_activity_imagebutton_back:
                //返回
                finish();
                break;
            case R.id.login_activity_textview_register:
                /**
                 * 注册
                 */
                intentPhoneRegister = new Intent(this, PhoneRegisterActivity.class);
                startActivity(intentPhoneRegister);
                break;
            case R.id.login_activity_textview_msglogin:
                /**
                 * 短信快速登陆
                 */
                intentMsgLogin = new Intent(this, MsgVertificationloginActivity.class);
                startActivity(intentMsgLogin);
                break;
            case R.id.login_activity_textview_forget_password:
                /**
                 * 忘记密码
                 */
                intentForgetPassword = new Intent(this, ForgetPasswordFindByPhoneActivity.class);
                startActivity(intentForgetPassword);
                break;


        }
    }

    /**
     * 登陆操作
     */
    private void login() {
        mUserName = mEditTextAccount.getText().toString();
        mPassword = mEditTextPassword.getText().toString();
        // The dialog is shown before the request and hidden on each outcome: no network, success
        // or failure.
        DialogUtils.showLoadingDialog(this);
        ComHttpApi.getToken(getApplicationContext(), mUserName, mPassword, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String response) {
                // Only the no-network case is handled here; when connected, the result arrives
                // through the success or fail callback.
                if (!isConnection) {
                    //网络未连接
                    ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                    DialogUtils.hideLoadingDialog();

                }
            }

            @Override
            public void onSuccessConnection(String response) {
                ToastUtils.debugToast("登录成功" + response);
                LogUtils.debugLog(TAG, "登录成功" + response);
                DialogUtils.hideLoadingDialog();

                LoginResult result;
                try {
                    // A JSONException is turned into a result carrying only an error message. That
                    // result is still cached, so a failed parse overwrites any earlier cached
                    // login data and isLoginSuccess reports the error.
                    result = ResultUtils.parseObject(response, LoginResult.class);
                } catch (JSONException e) {
                    result = new LoginResult();
                    result.setError(getString(R.string.net_request_failed_error));
                }

                CacheObject.LOGIN_INFO_INSTANCE = result;
                isLoginSuccess();
            }

            @Override
            public void onFailConnection(String response, int statusCode) {
                ToastUtils.debugToast("登录失败" + response);
                LogUtils.debugLog(TAG, "登录失败" + response);
                DialogUtils.hideLoadingDialog();
                // Status 401 is shown as a wrong password; any other status, for example 500,
                // shows the generic request-failed message.
                if(401==statusCode){
                    ToastUtils.showToastShort(getString(R.string.password_error));
                }else {
                    ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                }


            }
        });
    }

    /**
     * 判断登录是否成功
     */
    private void isLoginSuccess() {
        // Success needs both error fields to be null and then role 1. Example: a reply with role 2
        // and no error saves nothing, shows the non-teacher message and stays on this screen.
        if (CacheObject.LOGIN_INFO_INSTANCE.getError_code() == null && CacheObject.LOGIN_INFO_INSTANCE.getError() == null) {
            if (CacheObject.LOGIN_INFO_INSTANCE.getRole() == 1) {
                // These keys match the ones LaunchPageActivity reads, so the next launch can skip
                // this screen until the stored expiry time passes.
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "refresh_token", CacheObject.LOGIN_INFO_INSTANCE.getRefresh_token());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "uid", CacheObject.LOGIN_INFO_INSTANCE.getUid());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "token_type", CacheObject.LOGIN_INFO_INSTANCE.getToken_type());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "scope", CacheObject.LOGIN_INFO_INSTANCE.getScope());
                SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires", CacheObject.LOGIN_INFO_INSTANCE.getExpires());
                SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires_in", CacheObject.LOGIN_INFO_INSTANCE.getExpires_in());
                SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "user", mUserName);

                // This activity is not finished here, so it stays in the back stack behind the
                // main screen.
                Intent intentMain = new Intent(this, MainActivity.class);
                startActivity(intentMain);
            } else {
                ToastUtils.showToastShort("非教师用户无法登陆！");
            }
        } else {
            ToastUtils.showToastShort(CacheObject.LOGIN_INFO_INSTANCE.getError());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only one case is handled, since this listener is registered only on the show/hide
        // checkbox.
        switch (buttonView.getId()) {
            case R.id.login_activity_checkbox_isshow:
                if (isChecked) {
                    // Checked applies masking and unchecked removes it with null. Moving the
                    // selection to the text length keeps the cursor at the end after the
                    // transformation changes.
                    mEditTextPassword.setTransformationMethod(new PasswordTransformationMethod());
                    mEditTextPassword.setSelection(mEditTextPassword.getText().length());

                } else {
                    mEditTextPassword.setTransformationMethod(null);
                    mEditTextPassword.setSelection(mEditTextPassword.getText().length());
                }
                break;
        }
    }
}
