/*
 * Lets the signed-in user set a payment password by typing it twice and submitting it to the
 * server. onCreate reads the uid and access token, finds the views and only then attaches
 * listeners, because the listeners use those view fields. Two text watchers share three flags:
 * isPassword, isPasswordConfirm and isEqual. The commit button is enabled only while all three are
 * true. Commit sends the new-password text as "m_pay_password" through ComHttpApi.updateUserInfo,
 * and the screen closes only when the reply carries a uid and no error.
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
import com.lorrara.LorraRaTec.model.cachemodel.UserBaseResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.VerifacationUtil;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.HashMap;

/**
 * 设置支付密码
 */
public class SettingPayPsdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "pay";
    /**
     * Set true only by the confirm-field watcher when that field passes
     * VerifacationUtil.isPassword; either watcher clears it when the confirm field is empty.
     */
    private boolean isPasswordConfirm;
    /**
     * Set only by the new-password watcher, so the confirm watcher's gate reads whatever the last
     * edit of the new-password field left here.
     */
    private boolean isPassword;
    /**
     * Recomputed by both watchers on every edit and forced false whenever either field is empty.
     */
    private boolean isEqual;
    private Editable contentNewPsd;
    private Editable contentConfirmNewPsd;
    /**
     * 返回按钮
     */
    private ImageButton mImageButtonBack;
    /**
     * 新密码
     */
    private EditText mEditTextNewPassword;
    /**
     * 确认密码
     */
    private EditText mEditTextConfirmNewPassword;
    /**
     * 提交
     */
    private Button mButtonCommit;
    /**
     * After each edit this icon shows whether the two fields match, not the confirm text's own
     * format, because the equality branch runs after the format branch and overwrites the icon.
     */
    private ImageView mImageViewConfirmNewPsdInput;
    private ImageView mImageViewNewPsdInput;
    /**
     * Mismatch hint, visible only while the fields differ and the confirm field is not empty.
     */
    private TextView mTextViewConfirmNewPsdInput;
    private TextWatcher mTextWatcherForPsd;
    private TextWatcher mTextWatcherForPsdComfirm;
    /**
     * Empty until getUidAndToken fills both from DataUtils in onCreate; updatePayPsd sends them
     * with the request.
     */
    private String token = "";
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pay_psd);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        getUidAndToken();
        // setupView creates the views and watchers that setupListener uses, so this order must be
        // kept.
        setupView();
        setupListener();
    }

    private void getUidAndToken() {
        uid = DataUtils.getUid();
        token = DataUtils.getAssessToken();
    }

    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.change_password_activity_imagebutton_back);
        mEditTextNewPassword = (EditText) findViewById(R.id.setting_pay_password_activity_edittext_new_password);
        mEditTextConfirmNewPassword = (EditText) findViewById(R.id.setting_pay_password_activity_edittext_confirm_password);
        mButtonCommit = (Button) findViewById(R.id.setting_pay_password_activity_button_commit);
        mImageViewNewPsdInput = (ImageView) findViewById(R.id.setting_pay_password_activity_imageview_new_input);
        mImageViewConfirmNewPsdInput = (ImageView) findViewById(R.id.setting_pay_password_activity_confirm_new_input);
        mTextViewConfirmNewPsdInput = (TextView) findViewById(R.id.setting_pay_password_activity_textview_confirm_new_input);

        // onTextChanged sees the already-updated text, so both fields are read fresh on each call.
        mTextWatcherForPsd = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contentNewPsd = mEditTextNewPassword.getText();
                contentConfirmNewPsd = mEditTextConfirmNewPassword.getText();
                if (VerifacationUtil.isPassword(contentNewPsd.toString())) {
                    isPassword = true;
                    mImageViewNewPsdInput.setImageResource(R.mipmap.right);
                    mImageViewNewPsdInput.setVisibility(View.VISIBLE);
                } else {
                    isPassword = false;
                    mImageViewNewPsdInput.setImageResource(R.mipmap.wrong);
                    mImageViewNewPsdInput.setVisibility(View.VISIBLE);
                }
                // Equality is checked here too, so editing the first field after the second
                // updates the match; with "abc123" in both, deleting one character here turns
                // isEqual false and disables commit.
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
                // The empty checks come last so they override the branches above: two empty fields
                // are equal as strings, yet isEqual ends false, so blank fields never enable
                // commit.
                if (contentNewPsd.length() == 0) {
                    isPassword = false;
                    isEqual = false;
                    mImageViewNewPsdInput.setVisibility(View.GONE);
                }
                // This is the only place this watcher changes isPasswordConfirm; a non-empty
                // confirm field keeps the value the confirm watcher last set.
                if (contentConfirmNewPsd.length() == 0) {
                    isPasswordConfirm = false;
                    isEqual = false;
                    mImageViewConfirmNewPsdInput.setVisibility(View.GONE);
                    mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
                }
                // Both watchers use the same gate: the button turns green and clickable only when
                // all three flags hold after this edit.
                if (isPasswordConfirm && isPassword && isEqual) {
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

        // Mirrors the watcher above for the confirm field, but writes the format result to
        // isPasswordConfirm and never touches isPassword or the new-password icon.
        mTextWatcherForPsdComfirm = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contentNewPsd = mEditTextNewPassword.getText();
                contentConfirmNewPsd = mEditTextConfirmNewPassword.getText();
                if (VerifacationUtil.isPassword(contentConfirmNewPsd.toString())) {
                    isPasswordConfirm = true;
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.right);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                } else {
                    isPasswordConfirm = false;
                    mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.wrong);
                    mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
                }
                // A confirm value that passes the format check but differs from the new password
                // still ends with a cross and the mismatch hint.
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
                // Only the confirm field is checked for emptiness here; when the new-password
                // field is empty, isPassword is already false, so the gate below stays closed.
                if (contentConfirmNewPsd.length() == 0) {
                    isPasswordConfirm = false;
                    isEqual = false;
                    mImageViewConfirmNewPsdInput.setVisibility(View.GONE);
                    mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
                }
                if (isPasswordConfirm && isPassword && isEqual) {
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

    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mButtonCommit.setOnClickListener(this);
        mEditTextNewPassword.addTextChangedListener(mTextWatcherForPsd);
        mEditTextConfirmNewPassword.addTextChangedListener(mTextWatcherForPsdComfirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_activity_imagebutton_back:
                finish();
                break;
            case R.id.setting_pay_password_activity_button_commit:
                updatePayPsd();
                break;
        }
    }

    /**
     * Sends the current new-password text without checking it again and relies on the button being
     * enabled only after the watchers' checks passed.
     */
    private void updatePayPsd() {
        HashMap<String, String> params = new HashMap<>();
        params.put("m_pay_password", mEditTextNewPassword.getText().toString());
        ComHttpApi.updateUserInfo(getApplicationContext(), uid, token, params, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnect, String requestUrl) {
                // Only a failed connection is reported here; replies from a reachable server
                // arrive through the two callbacks below.
                if (!isConnect) {
                    ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String s) {
                ToastUtils.debugToast("修改支付密码成功：" + s);
                LogUtils.debugLog(TAG, "修改支付密码成功：" + s);
                UserBaseResult bean = null;
                try {
                    // A parse failure or an empty body yields an empty result with no error fields
                    // and no uid, so it ends in the failure toast below.
                    bean = ResultUtils.parseObject(s, UserBaseResult.class);
                } catch (JSONException e) {
                    bean = new UserBaseResult();
                }
                // Success needs both error fields absent and a uid present. A reply with no errors
                // and no uid still counts as a failure, and a reply with an error shows the
                // server's error text.
                if (bean.getError_code() == null && bean.getError() == null) {
                    if (bean.getUid() != null) {
                        ToastUtils.showToastShort("修改支付密码成功！");
                        finish();
                    } else {
                        ToastUtils.showToastShort("修改支付密码失败！");

                    }
                } else {
                    ToastUtils.showToastShort(bean.getError());
                }

            }

            @Override
            public void onFailConnection(String s, int errorNo) {
                // The raw failure text goes only to the debug toast and the log; the user sees a
                // fixed failure message.
                ToastUtils.debugToast("修改支付密码失败：" + s);
                LogUtils.debugLog(TAG, "修改支付密码失败：" + s);
                ToastUtils.showToastShort("修改支付密码失败！");
            }
        });
    }
}
