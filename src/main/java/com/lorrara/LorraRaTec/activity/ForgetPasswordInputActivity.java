/*
 * Lets a user who is recovering a password type a new one twice, submit it with the reset token
 * passed in by the previous screen, and then log in automatically with the new password. onCreate
 * reads the views and the Intent, attaches two text watchers, then pulls out the token, the
 * account type and the account. On every keystroke both watchers recompute the shared flags
 * isPassword, isPasswordConfirm and isEqual, and they enable the commit button only when all three
 * hold. A commit click runs findPassword; its callback passes the parsed Result to
 * isFindPasswordCuccess, which calls login, whose callback caches a LoginResult for isLoginSuccess
 * to store before opening MainActivity. The loading dialog shown before the reset request stays up
 * across both requests until a failure path or the login response hides it.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.LoginResult;
import com.lorrara.LorraRaTec.model.cachemodel.Result;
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
 * 找回密码界面：输入新密码
 */
public class ForgetPasswordInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the debug output of both the reset request and the login request.
     */
    private static final String TAG = "reset";
    //顶部返回按钮
    private ImageButton mImageButtonBack = null;
    //密码输入框
    private EditText mEditTextPassword = null;
    //确认密码输入框
    private EditText mEditTextPasswordConfirm = null;
    //新密码EditText的内容
    private Editable contentNewPsd;
    //新密码确认EditText的内容
    private Editable contentConfirmNewPsd;

    /**
     * Tick or cross icon beside the new-password box; the first watcher shows it and hides it
     * again when that box is empty.
     */
    private ImageView mImageViewPsdInput = null;
    /**
     * Icon beside the confirm box; both watchers write to it, so whichever watcher fired last
     * decides what it shows.
     */
    private ImageView mImageViewConfirmNewPsdInput = null;
    /**
     * Mismatch hint text, visible only when the two entries differ and the confirm box is not
     * empty.
     */
    private TextView mTextViewConfirmNewPsdInput = null;
    //密码输入框的文本监听器
    private TextWatcher mTextWatcherForPsd;
    //密码确认输入框的文本监听器
    private TextWatcher mTextWatcherForPsdComfirm;
    //密码合法标识
    private boolean isPassword;
    //新密码相等标识
    private boolean isEqual;
    //密码确认合法标识
    private boolean isPasswordConfirm;

    //提交按钮
    private Button mButtonCommit = null;
    //意图，获取上级界面传过来的值
    private Intent mIntent = null;
    //重置密码需要的secret token
    private String mResetPasswordToken = null;
    //账号类型，phonenum or email
    private String mType = null;
    //账号，电子邮箱 or 手机号码
    private String mAccount = null;
    //提交后的更改密码
    private String mPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_input);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        // setupView must run before initData because it assigns mIntent, which initData reads;
        // setupListener must follow setupView because it attaches the watchers that setupView
        // creates.
        setupView();
        setupListener();
        initData();
    }

    /**
     * 初始化数据：获取账号类型，账号，secret token
     */
    private void initData() {

        // Token for the reset request, passed unchanged to ComHttpApi.findPassword when the user
        // commits.
        mResetPasswordToken = mIntent.getStringExtra("reset_password_token");
        mType = mIntent.getStringExtra("type");
        // Any type other than the exact string phonenum, null included, falls back to the email
        // extra, so mAccount holds whichever identifier login will later send.
        if ("phonenum".equals(mType)) {
            mAccount = mIntent.getStringExtra("phonenum");
        } else {
            mAccount = mIntent.getStringExtra("email");
        }
    }

    /**
     * 设置View
     */
    private void setupView() {

        // Kept in a field so that initData can read the extras after the views are set up.
        mIntent = getIntent();
        mImageButtonBack = (ImageButton) findViewById(R.id.forget_password_input_activity_imagebutton_back);
        mEditTextPassword = (EditText) findViewById(R.id.forget_password_input_activity_edittext_password);
        mEditTextPasswordConfirm = (EditText) findViewById(R.id.forget_password_input_activity_edittext_confirm_password);
        mImageViewPsdInput = (ImageView) findViewById(R.id.forget_password_input_activity_imageview_new_password);
        mImageViewConfirmNewPsdInput = (ImageView) findViewById(R.id.forget_password_input_activity_imageview_confirm_password);
        mTextViewConfirmNewPsdInput = (TextView) findViewById(R.id.forget_password_input_activity_textview_confirm_password);
        mButtonCommit = (Button) findViewById(R.id.forget_password_find_by_phone_activity_button_commit);

        /**
         * 密码输入框的文本监听器
         */
        mTextWatcherForPsd = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both boxes are read fresh from the views rather than from s, so the match check
                // below always sees the current text of the other box as well.
                contentNewPsd = mEditTextPassword.getText();
                contentConfirmNewPsd = mEditTextPasswordConfirm.getText();
                //判断密码是否合法，合法，标识为true，显示符合要求的图标；否则，标识为false，显示不符合要求的图标
                if (VerifacationUtil.isPassword(contentNewPsd.toString())) {
                    isPassword = true;
                    mImageViewPsdInput.setImageResource(R.mipmap.right);
                    mImageViewPsdInput.setVisibility(View.VISIBLE);
                } else {
                    isPassword = false;
                    mImageViewPsdInput.setImageResource(R.mipmap.wrong);
                    mImageViewPsdInput.setVisibility(View.VISIBLE);
                }
                //判断两次输入的密码是否相同，相同密码正确标识为true，显示符合要求图标；否则为false
                if (contentNewPsd.toString().equals(contentConfirmNewPsd.toString())) {
                    isEqual = true;
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.right);
                    mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                } else {
                    isEqual = false;
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.wrong);
                    mTextViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                }
                //若密码输入框无字符输出，判定密码及密码相等的均不合法
                if (contentNewPsd.length() == 0) {
                    isPassword = false;
                    isEqual = false;
                    mImageViewPsdInput.setVisibility(View.GONE);
                }
                //若密码确认输入框无字符输出，判断密码确认不合法，密码相等不合法，图标与提示文本隐藏
                if (contentConfirmNewPsd.length() == 0) {
                    isPasswordConfirm = false;
                    isEqual = false;
                    mImageViewConfirmNewPsdInput.setVisibility(View.GONE);
                    mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
                }
                //若密码、密码确认、密码相等均合法，则使按钮处于可点击状态
                if (isPasswordConfirm && isPassword && isEqual) {
                    mButtonCommit.setEnabled(true);
                    mButtonCommit.setTextColor(Color.argb(255, 39, 198, 136));
                    mButtonCommit.setBackgroundResource(R.drawable.white_green_background);
                } else {
                    mButtonCommit.setTextColor(Color.argb(255, 255, 255, 255));
                    mButtonCommit.setEnabled(false);
                    mButtonCommit.setBackgroundResource(R.drawable.gray_background);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        /**
         * 在当前界面中，仅当密码输入框与密码确认框输入规则符合要求且两者相等时，修改密码按钮才处于可点击状态
         * 密码确认输入框的文本监听器
         */
        mTextWatcherForPsdComfirm = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                contentConfirmNewPsd = mEditTextPasswordConfirm.getText();
                contentNewPsd = mEditTextPassword.getText();
                //判断密码确认是否合法，若合法，标识为true，显示符合要求图标
                if (VerifacationUtil.isPassword(contentConfirmNewPsd.toString())) {
                    isPasswordConfirm = true;
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.right);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                } else {
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.wrong);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                }
                //判断两次输入的密码是否相同，若相同密码正确标识为true，显示符合要求图标
                if (contentNewPsd.toString().equals(contentConfirmNewPsd.toString())) {
                    isEqual = true;
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.right);
                    mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                } else {
                    isEqual = false;
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.wrong);
                    mTextViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                }
                //若密码确认输入框无字符输出，判断密码确认不合法，密码相等不合法，图标与提示文本隐藏
                if (contentConfirmNewPsd.length() == 0) {
                    isPasswordConfirm = false;
                    isEqual = false;
                    mImageViewConfirmNewPsdInput.setVisibility(View.GONE);
                    mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
                }
                //若密码、密码确认、密码相等均合法，则使按钮处于可点击状态
                if (isPasswordConfirm && isPassword && isEqual) {
                    mButtonCommit.setEnabled(true);
                    mButtonCommit.setTextColor(Color.argb(255, 39, 198, 136));
                    mButtonCommit.setBackgroundResource(R.drawable.white_green_background);
                } else {
                    mButtonCommit.setEnabled(false);
                    mButtonCommit.setTextColor(Color.argb(255, 255, 255, 255));
                    mButtonCommit.setBackgroundResource(R.drawable.gray_background);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * 设置监听器
     */
    private void setupListener() {

        // A single listener, this activity, serves both the back button and the commit button.
        mImageButtonBack.setOnClickListener(this);
        mButtonCommit.setOnClickListener(this);
        //密码输入框的文本监听器
        mEditTextPassword.addTextChangedListener(mTextWatcherForPsd);
        //密码确认输入框的文本监听器
        mEditTextPasswordConfirm.addTextChangedListener(mTextWatcherForPsdComfirm);
    }

    @Override
    public void onClick(View v) {

        // The two clickable views are told apart by their view id.
        switch (v.getId()) {
            //返回上一界面
            case R.id.forget_password_input_activity_imagebutton_back:
                ForgetPasswordInputActivity.this.finish();
                break;
            //提交——完成找回密码
            case R.id.forget_password_find_by_phone_activity_button_commit:
                // The commit button is enabled by the watchers only while all three flags hold.
                findPassword();
                break;
        }
    }

    /**
     * 提交新密码到服务器，完成找回密码
     */
    private void findPassword() {

        // Stored in a field because login runs later, from the reset callback, and must send the
        // same value.
        mPassword = mEditTextPasswordConfirm.getText().toString();
        ToastUtils.debugToast("点击了提交按钮！");
        //请求服务器——重置密码，参数为：secret token、新密码
        DialogUtils.showLoadingDialog(this);
        ComHttpApi.findPassword(getApplicationContext(), mResetPasswordToken, mPassword, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String url) {
                //网络链接失败时提示
                if (!isConnection) {
                    ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onSuccessConnection(String result) {

                ToastUtils.debugToast("找回密码成功：" + result);
                LogUtils.debugLog(TAG, "找回密码成功：" + result);
                //解析返回结果
                Result findResult;
                // A body that fastjson cannot parse becomes a Result carrying the generic
                // request-failed message, so the exception does not escape and
                // isFindPasswordCuccess shows that message.
                try {
                    findResult = ResultUtils.parseObject(result, Result.class);
                } catch (JSONException e) {
                    findResult = new Result();
                    findResult.setError(getString(R.string.net_request_failed_error));
                }
                isFindPasswordCuccess(findResult);
            }

            @Override
            public void onFailConnection(String errorMsg, int errorCode) {

                ToastUtils.debugToast("找回密码失败：" + errorMsg);
                LogUtils.debugLog(TAG, "找回密码失败：" + errorMsg);
                // The raw error stays in debug output, while the user sees only the generic
                // request-failed text.
                ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                DialogUtils.hideLoadingDialog();

            }
        });
    }

    /**
     * 根据服务器返回结果来判定找回密码是否成功
     *
     * @param result
     */
    private void isFindPasswordCuccess(Result result) {

        // Success needs both error fields to be null and the status to be exactly success; for
        // example, status fail with no error fields still counts as a failure and shows the
        // generic message.
        if (result.getError() == null && result.getError_code() == null) {
            // On success the dialog stays up, because login reuses it and hides it when its own
            // response arrives.
            if ("success".equals(result.getStatus())) {
                //找回密码成功则重新登陆
                login(mPassword);
            } else {
                ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                DialogUtils.hideLoadingDialog();
            }
        } else {
            // Shows the server's error text and ends the flow here, without a login attempt.
            ToastUtils.showToastShort(result.getError());
            DialogUtils.hideLoadingDialog();
        }
    }

    /**
     * 登陆
     *
     * @param password
     */
    private void login(String password) {

        //请求服务器——登陆，参数：当前活动已经获取的用户账号与密码
        ComHttpApi.getToken(getApplicationContext(), mAccount, password, new HttpUtils.OnConnectionListerner() {
            // Mirrors the reset request: a missing connection shows the connect-failed message and
            // hides the dialog.
            @Override
            public void isConnection(boolean isConnection, String url) {

                if (!isConnection) {
                    ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onSuccessConnection(String result) {

                ToastUtils.debugToast("登录成功");
                LogUtils.debugLog(TAG, "登录成功");
                // Hidden before parsing, so the dialog closes whether or not the login result
                // carries an error.
                DialogUtils.hideLoadingDialog();
                //缓存LoginResult类的对象，通过JSON解析，获取服务器返回登陆结果
                try {
                    // The result goes into the shared CacheObject.LOGIN_INFO_INSTANCE, which
                    // isLoginSuccess then reads in place of a parameter.
                    CacheObject.LOGIN_INFO_INSTANCE = ResultUtils.parseObject(result, LoginResult.class);
                } catch (JSONException e) {
                    CacheObject.LOGIN_INFO_INSTANCE = new LoginResult();
                    CacheObject.LOGIN_INFO_INSTANCE.setError(getString(R.string.net_request_failed_error));
                }
                isLoginSuccess();
            }

            @Override
            public void onFailConnection(String errorMsg, int errorCode) {

                ToastUtils.debugToast("登录失败" + errorMsg);
                LogUtils.debugLog(TAG, "登录失败" + errorMsg);
                DialogUtils.hideLoadingDialog();
                // HTTP 401 from the token request is shown as a wrong password; any other code,
                // for example 500, gets the generic request-failed message.
                if (401 == errorCode) {
                    ToastUtils.showToastShort(getString(R.string.password_error));
                } else {
                    ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                }
            }
        });
    }

    /**
     * 根据服务器返回结果来判断登陆是否成功，成功则保存登录信息并跳转主页面
     */
    private void isLoginSuccess() {

        // Both error fields must be null; each token field is then stored under its own key in the
        // login_info_sharedpres store.
        if (CacheObject.LOGIN_INFO_INSTANCE.getError_code() == null && CacheObject.LOGIN_INFO_INSTANCE.getError() == null) {
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres",
                    "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token());
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres",
                    "refresh_token", CacheObject.LOGIN_INFO_INSTANCE.getRefresh_token());
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres",
                    "uid", CacheObject.LOGIN_INFO_INSTANCE.getUid());
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres",
                    "token_type", CacheObject.LOGIN_INFO_INSTANCE.getToken_type());
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres",
                    "scope", CacheObject.LOGIN_INFO_INSTANCE.getScope());
            // expires and expires_in are saved as longs, while the other fields are saved as
            // strings.
            SharedPresUtils.saveLongToSharedPres("login_info_sharedpres",
                    "expires", CacheObject.LOGIN_INFO_INSTANCE.getExpires());
            SharedPresUtils.saveLongToSharedPres("login_info_sharedpres",
                    "expires_in", CacheObject.LOGIN_INFO_INSTANCE.getExpires_in());

            // The account passed in by the previous screen, a phone number or an email according
            // to mType, is saved under the key user.
            SharedPresUtils.saveStringToSharedPres("login_info_sharedpres",
                    "user", mAccount);
            //跳转主页面
            Intent intentMain = new Intent(this, MainActivity.class);
            // This screen is not finished after MainActivity is started.
            startActivity(intentMain);
        } else {
            // On failure the cached object keeps its error, that text is shown, and no navigation
            // happens.
            ToastUtils.showToastShort(CacheObject.LOGIN_INFO_INSTANCE.getError());
        }
    }
}
