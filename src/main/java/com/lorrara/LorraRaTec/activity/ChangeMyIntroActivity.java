/*
 * Edits the teacher's personal introduction: the current text arrives in the launching intent's
 * content extra and fills the editor, and commit sends the edited text to the server with the uid
 * and token read in onCreate. A non-empty field is required, and the loading dialog is shown only
 * after that check and hidden on each callback path. On a reply with no error text or code, the
 * parsed user info and a money result parsed from the same reply are cached before the screen
 * closes.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.MoneyResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserInfo;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

/**
 * 修改个人简介界面
 */
public class ChangeMyIntroActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mImageButtonBack;//返回按钮
    private TextView mTextViewCommit;//提交按钮
    private EditText mEditTextContent;//个人简介主要内容
    private static final String TAG = "info";


    private Intent intent;
    private String mContent;//个人简介的内容
    private String mUid;
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_my_intro);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        getUidAndToken();
        setupView();
        setupListener();
		// Must run after setupView, since it writes the passed-in text into the editor found
		// there.
		setData();
	}

    /**
     * 获取UID和Token
     */
    private void getUidAndToken(){
        mUid = DataUtils.getUid();
        mToken = DataUtils.getAssessToken();
    }

    /**
     * 初始化控件
     *
     */
    private void setupView() {
        this.mImageButtonBack = (ImageButton) this.findViewById(R.id.change_my_intro_activity_imagebutton_back);
        this.mTextViewCommit = (TextView) this.findViewById(R.id.change_my_intro_activity_textview_commit);
        this.mEditTextContent = (EditText) this.findViewById(R.id.change_my_intro_activity_edittext_content);
    }

    /**
	 * 设置监听事件
	 * 
	 */
    private void setupListener() {
        this.mImageButtonBack.setOnClickListener(this);
        this.mTextViewCommit.setOnClickListener(this);
    }

    /**
	 * 给控件设置数据
	 * 
	 */
    private void setData() {
		this.intent = getIntent();
		this.mContent = intent.getStringExtra("content");
		this.mEditTextContent.setText(mContent);
	}
	
	/**
	 * 处理事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_my_intro_activity_imagebutton_back:
			this.finish();
			break;
			case R.id.change_my_intro_activity_textview_commit:
			// mContent is refreshed from the field here, but updateMyIntro reads the field again
			// itself rather than using mContent.
			this.mContent = mEditTextContent.getText().toString();
            updateMyIntro();
			break;
		default:
			break;
		}
	}

    /**
     * 修改个人简介
     */
    private void updateMyIntro(){
        // Only a zero-length field is rejected; text made only of spaces passes and is sent as is.
        if (mEditTextContent.getText().length() != 0) {
            DialogUtils.showLoadingDialog(ChangeMyIntroActivity.this);
            TecHttpApi.updateTeacherInfo(getApplicationContext(),mUid, mToken, mEditTextContent.getText().toString(),
                    null, null,new HttpUtils.OnConnectionListerner() {

                        @Override
                        public void isConnection(boolean isConnected, String msg) {
                            // Only a failed connection is handled here; on success the dialog is
                            // left for the result callbacks to hide.
                            if (!isConnected) {
                                ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                                DialogUtils.hideLoadingDialog();
                            }
                        }

                        @Override
                        public void onSuccessConnection(String msg) {
                            ToastUtils.debugToast("修改用户信息成功：" + msg);
                            LogUtils.debugLog(TAG, "修改用户信息成功：" + msg);
                            // Hidden before parsing, so the dialog closes whether the reply
                            // reports success or an error.
                            DialogUtils.hideLoadingDialog();
                            UserInfo userInfo;
                            try {
                                // A reply that cannot be parsed becomes a UserInfo holding the
                                // generic request-failed text, so it falls into the failure branch
                                // below.
                                userInfo = ResultUtils.parseObject(msg, UserInfo.class);
                            } catch (JSONException e) {
                                userInfo = new UserInfo();
                                userInfo.setError(getString(R.string.net_request_failed_error));
                            }
                            if (userInfo.getError() == null && userInfo.getError_code() == null) {
                                CacheObject.USER_INFO_INSTANCE = userInfo;
                                // The same reply is also parsed as MoneyResult and cached, so both
                                // caches are filled from this one response.
                                CacheObject.MONEY_INSTANCE = JSON.parseObject(msg, MoneyResult.class);
                                // The screen closes without setResult, so the caller receives no
                                // data back from here.
                                finish();
                                ToastUtils.showToastShort("修改成功！");
                            } else {
                                ToastUtils.showToastShort("修改用户信息失败！");
                            }
                        }

                        @Override
                        public void onFailConnection(String msg, int errorType) {
                            ToastUtils.debugToast("修改用户信息失败：" + msg);
                            LogUtils.debugLog(TAG, "修改用户信息失败：" + msg);
                            ToastUtils.showToastShort("修改用户信息失败！");
                            DialogUtils.hideLoadingDialog();
                        }
                    });
        } else {
            ToastUtils.showToastShort("输入内容不能为空");
        }
    }
}
