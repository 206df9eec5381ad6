/*
 * Lets the user replace their payment password. Two text watchers check the new and confirm fields
 * as the user types and keep three shared flags: new format ok, confirm format ok, and fields
 * equal. The commit button is enabled only when all three hold and the old-password field is not
 * empty. Commit first sends the old password for verification; only a reply with no error fields
 * and a uid leads to updatePayPsd, which sends the new password as a user-info update. A loading
 * dialog is shown before the check and hidden by the callbacks that end the flow.
 */
package com.lorrara.LorraRaTec.activity;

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
import com.lorrara.LorraRaTec.model.cachemodel.CheckPayPsdResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserBaseResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.VerifacationUtil;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.HashMap;

/**
 * 修改支付密码
 */
public class ChangePayPsdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the debug messages written by both request callbacks.
     */
    private static final String TAG = "pay";
    private ImageButton mImageButtonBack;//返回
    private TextView mTextViewForgetPassword;//忘记密码
    private EditText mEditTextOldPassword;//旧密码
    private EditText mEditTextNewPassword;//新密码
    private EditText mEditTextConfirmNewPassword;//确认新密码
    private ImageView mImageViewNewPsdInput;//新密码输入提示图片
    private ImageView mImageViewConfirmNewPsdInput;//确认密码输入提示图片
    private TextView mTextViewConfirmNewPsdInput;//新密码输入错误的文字提示
    private Button mButtonCommit;//提交按钮
    /**
     * Set and cleared only by the new-password watcher; the confirm watcher only reads it when
     * deciding the button state.
     */
    private boolean isPassword;//新密码格式是否符合要求
    /**
     * Set to true only by the confirm watcher when the format check passes; either watcher clears
     * it when it finds the confirm field empty.
     */
    private boolean isPasswordConfirm;//确认密码格式是否符合要求
    /**
     * Recomputed by both watchers from the two fields' strings, then forced false when a field is
     * empty, so two empty fields never count as equal.
     */
    private boolean isEqual;//两次密码输入是否一致
    private Editable contentNewPsd;//第一次密码输入框的内容
    private Editable contentConfirmNewPsd;//第二次密码输入框的内容
    private TextWatcher mTextWatcherForPsd;//第一次密码输入框的内容监听器
    private TextWatcher mTextWatcherForPsdComfirm;//第二次密码输入框的内容监听器
    /**
     * Read once in onCreate and reused by both requests; it is not re-read before each request.
     */
    private String uid;//用户id
    private String token;//用户token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_psd);
        //添加该Activity到管理类中
        LorraRaTecApplication.getInstatnce().addActivity(this);
        // Must run before any commit, because checkOldPassword and updatePayPsd send these two
        // values.
        getUidAndToken();
        setupView();
        // setupView must come first: it finds the views and builds the watchers that this call
        // attaches listeners and watchers to.
        setupLitener();
    }

    /**
     * 获取uid和token
     */
    private void getUidAndToken() {
        uid = DataUtils.getUid();
        token = DataUtils.getAssessToken();
    }

    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.change_pay_password_activity_imagebutton_back);
        mTextViewForgetPassword = (TextView) findViewById(R.id.change_pay_password_activity_textview_forget_password);
        mEditTextOldPassword = (EditText) findViewById(R.id.change_pay_password_activity_edittext_old_password);
        mEditTextNewPassword = (EditText) findViewById(R.id.change_pay_password_activity_edittext_new_password);
        mEditTextConfirmNewPassword = (EditText) findViewById(R.id.change_pay_password_activity_edittext_confirm_password);
        mImageViewNewPsdInput = (ImageView) findViewById(R.id.change_pay_password_activity_imageview_new_input);
        mImageViewConfirmNewPsdInput = (ImageView) findViewById(R.id.change_pay_password_activity_imageview_confirm_new_input);
        mTextViewConfirmNewPsdInput = (TextView) findViewById(R.id.change_pay_password_activity_textview_confirm_new_input);
        mButtonCommit = (Button) findViewById(R.id.change_pay_password_activity_button_commit);
        // Fires on every edit of the new-password field and re-evaluates both fields, since a
        // change here can make them match or stop matching.
        mTextWatcherForPsd = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取两次密码框输入框得内容
                contentNewPsd = mEditTextNewPassword.getText();
                contentConfirmNewPsd = mEditTextConfirmNewPassword.getText();
                //判断新密码是否符合要求
                if (VerifacationUtil.isPassword(contentNewPsd.toString())) {
                    isPassword = true;
                    mImageViewNewPsdInput.setImageResource(R.mipmap.right);
                    mImageViewNewPsdInput.setVisibility(View.VISIBLE);
                } else {
                    isPassword = false;
                    mImageViewNewPsdInput.setImageResource(R.mipmap.wrong);
                    mImageViewNewPsdInput.setVisibility(View.VISIBLE);
                }
                //如果两次输入得密码相同，则显示对钩，反之则显示叉
                if (contentNewPsd.toString().equals(contentConfirmNewPsd.toString())) {
                    // Compares the full strings each time rather than the edit range, so a single
                    // deleted character is enough to flip the result.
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
                //如果密码框中没有输入，则不显示对钩/叉
                if (contentNewPsd.length() == 0) {
                    // Only the new field's icon is hidden here; the confirm-side icon and hint set
                    // by the equality check above stay as they are.
                    isPassword = false;
                    isEqual = false;
                    mImageViewNewPsdInput.setVisibility(View.GONE);
                }
                // Runs even though the new field is the one that changed. For example, with new
                // "abc" and confirm "", the equality check shows the cross and hint, then this
                // block hides both again and clears the flags.
                if (contentConfirmNewPsd.length() == 0) {
                    isPasswordConfirm = false;
                    isEqual = false;
                    mImageViewConfirmNewPsdInput.setVisibility(View.GONE);
                    mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
                }
                //如果两次输入密码格式符合，两次密码相同且原密码框内有输入，则设置提交按钮背景为绿色，反之按钮背景为灰色
                if (isPasswordConfirm &&  isPassword && isEqual && (mEditTextOldPassword.getText().length() != 0)) {
                    mButtonCommit.setEnabled(true);
                    mButtonCommit.setBackgroundResource(R.drawable.button_green_background);
                } else {
                    mButtonCommit.setEnabled(false);
                    mButtonCommit.setBackgroundResource(R.color.deepGray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Attached both to the confirm field and to the old-password field (see setupLitener), so
        // typing the old password also re-runs the confirm checks and the button gate.
        mTextWatcherForPsdComfirm = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取两次密码框输入框得内容
                contentNewPsd = mEditTextNewPassword.getText();
                contentConfirmNewPsd = mEditTextConfirmNewPassword.getText();
                //判断确认密码是否符合要求
                if (VerifacationUtil.isPassword(contentConfirmNewPsd.toString())) {
                    isPasswordConfirm = true;
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.right);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                } else {
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.wrong);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                }
                //如果两次输入得密码相同，则显示对钩，反之则显示叉
                if (contentNewPsd.toString().equals(contentConfirmNewPsd.toString())) {
                    // The equality result overwrites the icon chosen by the format check just
                    // above, so the confirm icon ends up showing whether the fields match, not
                    // whether the format passed.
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
                //如果密码框中没有输入，则不显示对钩/叉
                if (contentConfirmNewPsd.length() == 0) {
                    // An empty confirm field hides its icon and hint whatever the two checks above
                    // chose.
                    isPasswordConfirm = false;
                    isEqual = false;
                    mImageViewConfirmNewPsdInput.setVisibility(View.GONE);
                    mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
                }
                //如果两次输入密码格式符合，两次密码相同且原密码框内有输入，则设置提交按钮背景为绿色，反之按钮背景为灰色
                if (isPasswordConfirm &&  isPassword && isEqual && (mEditTextOldPassword.getText().length() != 0)) {
                    mButtonCommit.setEnabled(true);
                    mButtonCommit.setBackgroundResource(R.drawable.button_green_background);
                } else {
                    mButtonCommit.setEnabled(false);
                    mButtonCommit.setBackgroundResource(R.color.deepGray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * 设置监听事件
     */
    private void setupLitener() {
        mImageButtonBack.setOnClickListener(this);
        mTextViewForgetPassword.setOnClickListener(this);
        mButtonCommit.setOnClickListener(this);
        mEditTextNewPassword.addTextChangedListener(mTextWatcherForPsd);
        mEditTextConfirmNewPassword.addTextChangedListener(mTextWatcherForPsdComfirm);
        // The watcher ignores which field fired; it is reused here so that filling or clearing the
        // old password enables or disables commit.
        mEditTextOldPassword.addTextChangedListener(mTextWatcherForPsdComfirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pay_password_activity_imagebutton_back:
                finish();
                break;
            // Starts the two-step flow: verify the old password, then update to the new one.
            case R.id.change_pay_password_activity_button_commit:
                //验证原密码是否正确
                checkOldPassword();
                break;
        }
    }

    /**
     * 验证支付密码是否正确
     */
    private void checkOldPassword() {
        // On the success path the dialog stays up through updatePayPsd and is hidden by that
        // request's callbacks.
        DialogUtils.showLoadingDialog(this);
        // This API takes the token before the uid, while updateUserInfo below takes the uid first.
        ComHttpApi.checkPayPassword(getApplicationContext(),
                token, uid, mEditTextOldPassword.getText().toString(), new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnected, String message) {
                // Only a lost connection is handled here; when connected, the dialog stays up for
                // the success or failure callback.
                if (!isConnected) {
                    ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onSuccessConnection(String message) {
                ToastUtils.debugToast("检验原支付密码成功：" + message);
                LogUtils.debugLog(TAG, "检验原支付密码成功：" + message);
                CheckPayPsdResult baseResult;
                try {
                    // A body that fails to parse, or an empty one, becomes an empty result. Its null
                    // error fields pass the check below, and its null uid ends in the failure toast.
                    baseResult = ResultUtils.parseObject(message, CheckPayPsdResult.class);
                } catch (JSONException e) {
                    baseResult = new CheckPayPsdResult();
                }
                // Success requires both error fields to be null; if either is set, the server's
                // error text is shown.
                if (baseResult.getError_code() == null && baseResult.getError() == null) {
                    // A returned uid counts as a verified old password. Only then is the new
                    // password sent, with the dialog still showing.
                    if (baseResult.getUid() != null) {
                        //修改支付密码
                        updatePayPsd();
                    } else {
                        DialogUtils.hideLoadingDialog();
                        ToastUtils.showToastShort("修改支付密码失败！");
                    }
                } else {
                    DialogUtils.hideLoadingDialog();
                    ToastUtils.showToastShort(baseResult.getError());
                }
            }

            @Override
            public void onFailConnection(String message, int code) {
                ToastUtils.debugToast("检验原支付密码失败：" + message);
                LogUtils.debugLog(TAG, "检验原支付密码失败：" + message);
                // Hides the dialog without a user-facing toast; the message goes only to the debug
                // toast and log.
                DialogUtils.hideLoadingDialog();
            }
        });
    }

    /**
     * 修改支付密码
     */
    private void updatePayPsd() {
        // Only the payment-password key is sent, so the update changes no other user field.
        HashMap<String, String> params = new HashMap<>();
        // Read when the verification reply arrives, not when commit was pressed, so edits made
        // while waiting are what gets sent.
        String newUserPayPsd = mEditTextNewPassword.getText().toString();
        params.put("m_pay_password", newUserPayPsd);
        ComHttpApi.updateUserInfo(getApplicationContext(),
                uid, token, params, new HttpUtils.OnConnectionListerner() {
                    @Override
                    public void isConnection(boolean isConnected, String message) {
                        // Hides the dialog whatever isConnected reports and shows no message for a
                        // lost connection.
                        DialogUtils.hideLoadingDialog();
                    }

                    @Override
                    public void onSuccessConnection(String message) {
                        ToastUtils.debugToast("修改支付密码成功：" + message);
                        LogUtils.debugLog(TAG, "修改支付密码成功：" + message);
                        DialogUtils.hideLoadingDialog();
                        UserBaseResult baseResult;
                        try {
                            baseResult = ResultUtils.parseObject(message,
                                    UserBaseResult.class);
                        } catch (JSONException e) {
                            baseResult = new UserBaseResult();
                        }
                        // As in checkOldPassword, a body that fails to parse (or is empty) leaves both
                        // error fields null and uid null, so it is reported with the failure toast.
                        if (baseResult.getError_code() == null && baseResult.getError() == null) {
                            if (baseResult.getUid() != null) {
                                ToastUtils.showToastShort("修改支付密码成功！");
                                // The screen closes only on this path; every other branch leaves
                                // it open so the user can retry.
                                finish();
                            } else {
                                ToastUtils.showToastShort("修改支付密码失败！");
                            }
                        } else {
                            ToastUtils.showToastShort(baseResult.getError());
                        }
                    }

                    @Override
                    public void onFailConnection(String message, int code) {
                        ToastUtils.debugToast("修改支付密码失败：" + message);
                        LogUtils.debugLog(TAG, "修改支付密码失败：" + message);
                        ToastUtils.showToastShort("修改支付密码失败！");
                        DialogUtils.hideLoadingDialog();
                    }
                });
    }

}
