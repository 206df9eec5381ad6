/*
 * Lets a signed-in user change their password in a three-field form whose text watchers keep
 * validity flags and enable the commit button only when all checks pass. Commit runs a chain of
 * three requests, each started from the previous one's success callback: verify the old password,
 * reset it with the token that check returns, then log in again with the new password. Fields
 * filled in one step (new password, reset token, account, uid) are read by the next step. The
 * loading dialog shown on commit is hidden on every failure path and just before the login result
 * is handled, and a one-button dialog reports success or failure.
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
import com.lorrara.LorraRaTec.model.cachemodel.UserBaseResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.SharedPresUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.VerifacationUtil;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

public class ChangePasswordActivity extends BaseActivity implements View
	.OnClickListener {
	private static final String TAG = "reset";
	private ImageButton mImageButtonBack;
	private TextView mTextViewForgetPassword, mTextViewConfirmNewPsdInput;
	private ImageView mImageViewNewPsdInput, mImageViewConfirmNewPsdInput;
	private Button mButtonCommit;
	private EditText mEditTextOldPassword, mEditTextNewPassword, mEditTextConfirmNewPassword;

	/**
	 * uid starts from DataUtils and is replaced by the uid in the check response.
	 * mResetPasswordToken and mAccount come only from that response and are read later by
	 * findPassword and login.
	 */
	private String mPassword, mNewPassword, mResetPasswordToken, mAccount, uid, token;
	private TextWatcher mTextWatcherForPsd, mTextWatcherForPsdComfirm;
	/**
	 * isPassword covers the new field's format, isPasswordConfirm the confirm field's format, and
	 * isEqual whether the two match. All three, plus a non-empty old-password field, must hold to
	 * enable commit.
	 */
	private boolean isPassword, isPasswordConfirm, isEqual;
	private Editable contentNewPsd, contentConfirmNewPsd;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		// Must run before any commit, since checkOldPassword sends uid. setupView must precede
		// setupListener because the watchers are only created in setupView.
		getUidAndToken();
		setupView();
		setupListener();
	}

	private void getUidAndToken() {
		uid = DataUtils.getUid();
		token = DataUtils.getAssessToken();
	}

	private void setupView() {
		mImageButtonBack = (ImageButton) findViewById(R.id.change_password_activity_imagebutton_back);
		mTextViewForgetPassword = (TextView) findViewById(R.id.change_password_activity_textview_forget_password);
		mEditTextOldPassword = (EditText) findViewById(R.id.change_password_activity_edittext_old_password);
		mEditTextNewPassword = (EditText) findViewById(R.id.change_password_activity_edittext_new_password);
		mEditTextConfirmNewPassword = (EditText) findViewById(R.id.change_password_activity_edittext_confirm_password);
		mImageViewNewPsdInput = (ImageView) findViewById(R.id.change_password_activity_imageview_new_input);
		mImageViewConfirmNewPsdInput = (ImageView) findViewById(R.id.change_password_activity_imageview_confirm_new_input);
		mTextViewConfirmNewPsdInput = (TextView) findViewById(R.id.change_password_activity_textview_confirm_new_input);
		mButtonCommit = (Button) findViewById(R.id.change_password_activity_button_commit);
		/**
		 * 新密码的输入监听
		 */
		mTextWatcherForPsd = new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Both fields are read from their views rather than from s, because the equality
				// check needs the other field's text as well.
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
				// Sets the confirm icon to right or wrong by comparing the two texts. Example: new
				// "abc123", confirm "abc12" gives isEqual false, a wrong icon and the visible
				// mismatch text.
				if(contentNewPsd.toString().equals(contentConfirmNewPsd.toString())){
					isEqual = true;
					mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.right);
					mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
					mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
				}else {
					isEqual = false;
					mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.wrong);
					mTextViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
					mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
				}
				// An empty new field overrides the checks above: both flags are cleared and its
				// icon is hidden, but the confirm icon keeps whatever state was just set.
				if (contentNewPsd.length() == 0) {
					isPassword = false;
					isEqual = false;
					mImageViewNewPsdInput.setVisibility(View.GONE);
				}
				// This watcher only ever clears isPasswordConfirm, never sets it. The confirm
				// field's format flag is raised only by the confirm watcher.
				if (contentConfirmNewPsd.length() == 0) {
					isPasswordConfirm = false;
					isEqual = false;
					mImageViewConfirmNewPsdInput.setVisibility(View.GONE);
					mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
				}
				// Example: new and confirm both hold the same valid text and old password is
				// empty, so the button stays disabled and gray until the old field gets text.
				if (isPasswordConfirm && isPassword && isEqual && mEditTextOldPassword.getText().length()!=0) {
					mButtonCommit.setEnabled(true);
					mButtonCommit.setBackgroundResource(R.drawable.button_green_background);
				} else {
					mButtonCommit.setEnabled(false);
					mButtonCommit.setBackgroundResource(R.color.deepGray);
				}
			}

			@Override public void afterTextChanged(Editable s) {

			}
		};
		/**
		 * 确认新密码的输入监听
		 */
		mTextWatcherForPsdComfirm = new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				contentNewPsd = mEditTextNewPassword.getText();
				contentConfirmNewPsd = mEditTextConfirmNewPassword.getText();
				// Checks the confirm field's format. The equality block below then overwrites the
				// same icon, so the final icon shows the match result: a valid but unequal text
				// ends with a wrong icon.
				if (VerifacationUtil.isPassword(contentConfirmNewPsd.toString())) {
					isPasswordConfirm = true;
					mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.right);
					mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
				} else {
					isPasswordConfirm = false;
					mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.wrong);
					mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
				}
				if(contentNewPsd.toString().equals(contentConfirmNewPsd.toString())){
					isEqual = true;
					mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.right);
					mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
					mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
				}else {
					isEqual = false;
					mImageViewConfirmNewPsdInput.setImageResource(R.mipmap.wrong);
					mTextViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
					mImageViewConfirmNewPsdInput.setVisibility(View.VISIBLE);
				}
				// An empty confirm field clears its flags and hides both its icon and the mismatch
				// text, whatever was set above.
				if (contentConfirmNewPsd.length() == 0) {
					isPasswordConfirm = false;
					isEqual = false;
					mImageViewConfirmNewPsdInput.setVisibility(View.GONE);
					mTextViewConfirmNewPsdInput.setVisibility(View.GONE);
				}
				// Same gate as the new-password watcher. Both watchers recompute it so that
				// whichever field changes last decides the button state.
				if (isPasswordConfirm && isPassword && isEqual && mEditTextOldPassword.getText().length()!=0) {
					mButtonCommit.setEnabled(true);
					mButtonCommit.setBackgroundResource(R.drawable.button_green_background);
				} else {
					mButtonCommit.setEnabled(false);
					mButtonCommit.setBackgroundResource(R.color.deepGray);
				}
			}

			@Override public void afterTextChanged(Editable s) {

			}
		};
	}

	private void setupListener() {
		mImageButtonBack.setOnClickListener(this);
		mTextViewForgetPassword.setOnClickListener(this);
		mButtonCommit.setOnClickListener(this);
		mEditTextNewPassword.addTextChangedListener(mTextWatcherForPsd);
		mEditTextConfirmNewPassword.addTextChangedListener(mTextWatcherForPsdComfirm);
		// The old-password field reuses the confirm watcher, so typing there re-evaluates the
		// commit gate. It also re-runs the confirm field's icon checks against its current text.
		mEditTextOldPassword.addTextChangedListener(mTextWatcherForPsdComfirm);
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.change_password_activity_imagebutton_back:
				finish();
				break;
			case R.id.change_password_activity_textview_forget_password:
				Intent intentForget = new Intent(ChangePasswordActivity.this,
					ForgetPasswordFindByPhoneActivity.class);
				startActivity(intentForget);
				break;
			case R.id.change_password_activity_button_commit:
				// The loading dialog shown here stays up across all three requests. Each failure
				// branch and the login success callback is responsible for hiding it.
				DialogUtils.showLoadingDialog(this);
				checkOldPassword();
				break;
			default:
				break;
		}
	}

	/**
	 * 验证旧密码是正确
	 */
	private void checkOldPassword() {
		// The texts are snapshotted at commit. mNewPassword is later used for both the reset and
		// the re-login, so edits made while requests run have no effect.
		mPassword = mEditTextOldPassword.getText().toString();
		mNewPassword = mEditTextNewPassword.getText().toString();

		ComHttpApi.checkPassword(getApplicationContext(), uid, mPassword,
			new HttpUtils.OnConnectionListerner() {
				@Override public void isConnection(boolean isConnected, String message) {
					// Only the disconnected case is handled here. A connected state waits for the
					// success or failure callback.
					if (!isConnected) {
						ToastUtils.showToastShort(getString(
							R.string.net_connect_failed_error));
						DialogUtils.hideLoadingDialog();
					}
				}

				@Override public void onSuccessConnection(String response) {
					ToastUtils.debugToast("验证密码成功：" + response);
					LogUtils.debugLog(TAG, "验证密码成功：" + response);
					UserBaseResult result;
					try {
						// A parse failure is turned into a result carrying an error string, so
						// isCheckPasswordSuccess takes its error branch instead of crashing.
						result = ResultUtils.parseObject(response, UserBaseResult.class);
					} catch (JSONException e) {
						result = new UserBaseResult();
						result.setError(getString(R.string.net_request_failed_error));
					}

					isCheckPasswordSuccess(result);
				}

				@Override public void onFailConnection(String response,
					int errorCode) {
					ToastUtils.debugToast("验证密码失败：" + response);
					LogUtils.debugLog(TAG, "验证密码失败：" + response);
					ToastUtils.showToastShort(getString(
						R.string.net_request_failed_error));
					DialogUtils.hideLoadingDialog();
				}
			});
	}

	/**
	 * 判断验证旧密码是否成功
	 */
	private void isCheckPasswordSuccess(UserBaseResult result) {

		// Success means both error and error_code are null. The result is then stored in the
		// global cache, and its uid, reset token and mobile feed the next steps.
		if (result.getError() == null && result.getError_code() == null) {
			CacheObject.USER_BASE_INFO_INSTANCE = result;
			uid = result.getUid();
			mResetPasswordToken = result.getReset_password_token();
			mAccount = result.getMobile();
			findPassword();
		} else {
			//返回数据错误
			DialogUtils.showOneBtnDialog(ChangePasswordActivity.this, result.getError(), "确定",
				Color.argb(255, 241, 78, 78));
			// Ends the chain, so the loading dialog is hidden here after the error dialog is
			// shown.
			DialogUtils.hideLoadingDialog();
		}
	}

	private void findPassword() {
		ToastUtils.debugToast("点击了提交按钮！");
		// The reset is authorized by the token from the old-password check, not by the old
		// password itself.
		ComHttpApi.findPassword(getApplicationContext(), mResetPasswordToken, mNewPassword,
			new HttpUtils.OnConnectionListerner() {
				// On disconnect this step only hides the loading dialog and shows no network
				// toast, unlike the check step.
				@Override public void isConnection(boolean isConnected, String message) {
					if (!isConnected) {
						DialogUtils.hideLoadingDialog();
					}
				}

				@Override public void onSuccessConnection(String response) {
					ToastUtils.debugToast("找回密码成功：" + response);
					LogUtils.debugLog(TAG, "找回密码成功：" + response);
					Result result;
					try {
						// Unparseable responses become a Result with an error set, which routes to
						// the failure dialog.
						result = ResultUtils.parseObject(response, Result.class);
					} catch (JSONException e) {
						result = new Result();
						result.setError(getString(R.string.net_request_failed_error));
					}

					isFindPasswordCuccess(result);
				}

				@Override public void onFailConnection(String response, int errorCode) {
					ToastUtils.debugToast("找回密码失败：" + response);
					LogUtils.debugLog(TAG, "找回密码失败：" + response);
					DialogUtils.showOneBtnDialog(ChangePasswordActivity.this, "修改失败", "确定",
						Color.argb(255, 241, 78, 78));
					DialogUtils.hideLoadingDialog();
				}
			});
	}

	/**
	 * 判断是否重置成功并执行相应动作
	 */
	private void isFindPasswordCuccess(Result result) {
		// Needs no error, no error_code, and a status exactly equal to "success" before re-logging
		// in. Any other status, including null, shows the failure dialog.
		if (result.getError() == null && result.getError_code() == null) {

			// 重置成功
			if ("success".equals(result.getStatus())) {

				//重新登陆,重新获得access_token并存储
				login(mNewPassword);
			} else {
				DialogUtils.showOneBtnDialog(ChangePasswordActivity.this, "修改失败", "确定",
					Color.argb(255, 241, 78, 78));
				DialogUtils.hideLoadingDialog();
			}
		} else {
			//返回数据错误
			DialogUtils.showOneBtnDialog(ChangePasswordActivity.this, "修改失败", "确定",
				Color.argb(255, 241, 78, 78));
			DialogUtils.hideLoadingDialog();
		}
	}

	private void login(String password) {
		// Logs in with the mobile number from the check response as the account, together with the
		// password passed in.
		ComHttpApi.getToken(getApplicationContext(), mAccount, password,
			new HttpUtils.OnConnectionListerner() {
				@Override public void isConnection(boolean isConnected, String message) {
					if (!isConnected) {
						DialogUtils.hideLoadingDialog();
					}
				}

				@Override public void onSuccessConnection(String response) {
					ToastUtils.debugToast("登录成功" + response);
					LogUtils.debugLog(TAG, "登录成功" + response);
					try {
						// The parsed login result goes straight into the global cache. On a parse
						// error it is replaced by an empty LoginResult carrying an error, so
						// isLoginSuccess reports failure.
						CacheObject.LOGIN_INFO_INSTANCE = ResultUtils.parseObject(response,
							LoginResult.class);
					} catch (JSONException e) {
						CacheObject.LOGIN_INFO_INSTANCE = new LoginResult();
						CacheObject.LOGIN_INFO_INSTANCE.setError(getString(R.string.net_request_failed_error));
					}
					// The dialog is hidden before the outcome check because isLoginSuccess only
					// shows result dialogs and hides nothing.
					DialogUtils.hideLoadingDialog();
					isLoginSuccess();
				}

				@Override public void onFailConnection(String response, int errorCode) {
					ToastUtils.debugToast("登录失败" + response);
					LogUtils.debugLog(TAG, "登录失败" + response);
					DialogUtils.showOneBtnDialog(ChangePasswordActivity.this, "修改失败", "确定",
						Color.argb(255, 241, 78, 78));
					DialogUtils.hideLoadingDialog();
				}
			});
	}

	private void isLoginSuccess() {
		// On success the new tokens, uid, token type, scope and expiry values are written to the
		// login_info_sharedpres store. The user key stores the mobile account used to log in.
		if (CacheObject.LOGIN_INFO_INSTANCE.getError_code() == null
			&& CacheObject.LOGIN_INFO_INSTANCE.getError() == null) {

			/**
			 * 保存登录记录
			 */
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "access_token",
				CacheObject.LOGIN_INFO_INSTANCE.getAccess_token());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "refresh_token",
				CacheObject.LOGIN_INFO_INSTANCE.getRefresh_token());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "uid",
				CacheObject.LOGIN_INFO_INSTANCE.getUid());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "token_type",
				CacheObject.LOGIN_INFO_INSTANCE.getToken_type());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "scope",
				CacheObject.LOGIN_INFO_INSTANCE.getScope());
			SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires",
				CacheObject.LOGIN_INFO_INSTANCE.getExpires());
			SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires_in",
				CacheObject.LOGIN_INFO_INSTANCE.getExpires_in());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "user", mAccount);

			// Success uses a green dialog and failure a red one. The activity is not finished in
			// either case.
			DialogUtils.showOneBtnDialog(ChangePasswordActivity.this, "修改成功", "确定",
				Color.argb(255, 6, 191, 4));
		} else {
			//返回数据错误，报错
			DialogUtils.showOneBtnDialog(ChangePasswordActivity.this, "修改失败", "确定",
				Color.argb(255, 241, 78, 78));
		}
	}
}
