/*
 * Lets the user change their bound phone number in three chained network steps. First it requests
 * an SMS code for the typed number. Then it checks the entered code against the unique id the
 * server returned. Finally it updates the user info and hands the new number back to the launching
 * screen. A background thread ticks once a second and posts to a main-thread Handler, which
 * disables the send button with the seconds left and re-enables it at zero. mPhoneNum and
 * mUniqueId are filled by the send step and read later by the commit steps. The loading dialog
 * opened at commit is closed by whichever branch ends the chain.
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

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.config.ViewConfig;
import com.lorrara.LorraRaTec.model.cachemodel.MsgSecurityCodeResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserBaseResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.HashMap;

public class ChangePhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "phone";
	/**
	 * Passed to both the send request and the check request.
	 */
	private static final String SEND_CODE_TYPE = "bind";

	private Intent intent;
	/**
	 * mUniqueId stays null until a send response succeeds, and is set to an empty string when that
	 * response carries no id; updatePhoneNum refuses to check a code only while it is null.
	 */
	private String mPhoneNum, mUniqueId, mStatus, mUid, mToken;

	private ImageButton mImageButtonBack;
	private EditText mEditTextPhoneNum;
	private EditText mEditTextSecurityCode;
	private Button mButtonSecurityCode;
	private Button mButtonCommit;

	private boolean isCheckTrue;

	/**
	 * Written on the main thread (by sendSecurityCodeMsg and the handler) and read in the
	 * countdown thread's loop condition, hence volatile; count is likewise shared between the two
	 * threads.
	 */
	private volatile boolean isRetry;
	/**
	 * Seconds left in the current countdown; reset to 60 on each send and decremented only by the
	 * countdown thread.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		LorraRaTecApplication.getInstatnce().addActivity(this);

		getUidAndToken();
		// setupView must run before setupListener, which attaches listeners to the views it found;
		// getData stores the launching intent that changePhone later reuses as the result intent.
		setupView();
		setupListener();
		getData();
	}

	/**
	 * 获取用户uid 和 access_token
	 */
	private void getUidAndToken() {
		mUid = DataUtils.getUid();
		mToken = DataUtils.getAssessToken();
	}

	/**
	 * 获取传递过来的数据
	 */
	private void getData() {
		intent = getIntent();
	}

	/**
	 * 为获取到的组件设置监听器
	 */
	private void setupListener() {
		mImageButtonBack.setOnClickListener(this);
		mButtonSecurityCode.setOnClickListener(this);
		mButtonCommit.setOnClickListener(this);

	}

	/**
	 * 初始化需要使用到的组件
	 */
	private void setupView() {
		mImageButtonBack = (ImageButton) findViewById(R.id.change_phone_activity_imagebutton_back);
		mEditTextPhoneNum = (EditText) findViewById(R.id.change_phone_activity_edittext_phonenum);
		mEditTextSecurityCode = (EditText) findViewById(R.id.change_phone_activity_edittext_security_code);
		mButtonSecurityCode = (Button) findViewById(R.id.change_phone_activity_button_security_code);
		mButtonCommit = (Button) findViewById(R.id.change_phone_activity_button_commit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_phone_activity_imagebutton_back:
			finish();
			break;

		case R.id.change_phone_activity_button_security_code:
			sendSecurityCodeMsg();
			break;

		case R.id.change_phone_activity_button_commit:
			updatePhoneNum();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendSecurityCodeMsg() {
		// Each press restarts the countdown at 60 and starts a new thread. The button shows
		// "60重新发送" at once, then 59 and so on. When a message arrives with count at 0, the handler
		// re-enables the button and clears isRetry.
		this.isRetry = true;
		this.count = 60;
		// The number is captured here, at send time, so changePhone later submits this number even
		// if the field is edited after the code was sent.
		mPhoneNum = mEditTextPhoneNum.getText().toString();
		// The countdown starts before the request and runs whatever the network outcome.
		startSecurityCodeThread();//启动倒计时控制
		ComHttpApi.sendSecurityCodeMsg(getApplicationContext(),
				mPhoneNum, SEND_CODE_TYPE, new HttpUtils.OnConnectionListerner() {
					@Override
					public void onSuccessConnection(String response) {
						ToastUtils.debugToast("发送验证码成功：" + response);
						LogUtils.debugLog(TAG, "发送验证码成功：" + response);
						MsgSecurityCodeResult msgSecurityCodeResult;
						try {
							msgSecurityCodeResult = ResultUtils.parseObject(response, MsgSecurityCodeResult.class);
						} catch (JSONException e) {
							msgSecurityCodeResult = new MsgSecurityCodeResult();
							msgSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
						}

						// A response counts as success only when both error and error_code are
						// null; a parse failure leaves a non-null error, so it is toasted instead.
						if ((msgSecurityCodeResult.getError() == null) && (msgSecurityCodeResult.getError_code() == null)) {
							if (msgSecurityCodeResult.getUnique_id() != null) {
								mUniqueId = msgSecurityCodeResult.getUnique_id();
							} else {
								// An empty id still lets updatePhoneNum go on to the check
								// request, since it tests only for null.
								mUniqueId = "";
							}

						}else{
							ToastUtils.showToastShort(msgSecurityCodeResult.getError());
						}
					}

					@Override
					public void onFailConnection(String response, int responseCode) {
						ToastUtils.debugToast("发送验证码失败：" + response);
						LogUtils.debugLog(TAG, "发送验证码失败：" + response);
						ToastUtils.showToastShort(LorraRaTecApplication
								.getContext().getString(
										R.string.net_request_failed_error));
					}

					@Override
					public void isConnection(boolean status, String message) {
						if (!status) {
							ToastUtils
									.showToastShort(LorraRaTecApplication
											.getContext()
											.getString(
													R.string.net_connect_failed_error));
						}
					}

				});
	}

	/**
	 * 验证码倒计时
	 */
	private void startSecurityCodeThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loop order: post a tick, then sleep one second and decrement. At count 0 the
				// last tick is posted and the loop breaks. An interrupted sleep still decrements.
				while(isRetry) {
					handler.sendEmptyMessage(ViewConfig.HANDLER_SECURITY_CODE);
					if(count>0){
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
	/**
	 * Created with no Looper argument during activity construction on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ViewConfig.HANDLER_SECURITY_CODE:
				if(count==0){
					mButtonSecurityCode.setClickable(true);
					mButtonSecurityCode.setText("重新发送");
					mButtonSecurityCode.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
					// Clearing isRetry also stops any countdown thread still looping.
					isRetry = false;
				}else {
					mButtonSecurityCode.setClickable(false);
					mButtonSecurityCode.setText(count + "重新发送 ");
					mButtonSecurityCode.setTextColor(Color.argb(0xFF, 0x88, 0x88, 0x88));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 提交
	 */
	private void updatePhoneNum() {
		// The dialog is shown before validation, so every early exit below (empty input, no unique
		// id, failed check, failed update) has to hide it.
		DialogUtils.showLoadingDialog(this);
		if (mEditTextPhoneNum.getText().length() == 0 || mEditTextSecurityCode.getText().length() == 0) {
			ToastUtils.showToastShort("输入内容不能为空！");
			DialogUtils.hideLoadingDialog();
		} else {
			// Null means no send response has succeeded yet, so there is nothing to check the code
			// against.
			if (mUniqueId != null) {
				ComHttpApi.checkSecurityCodeMsg(getApplicationContext(),
						mUniqueId, mEditTextSecurityCode.getText().toString(), SEND_CODE_TYPE,
						new HttpUtils.OnConnectionListerner() {
							@Override
							public void onSuccessConnection(String response) {
								ToastUtils.debugToast("验证验证码成功：" + response);
								LogUtils.debugLog(TAG, "验证验证码成功："+response);
								MsgSecurityCodeResult msgSecurityCodeResult;
								try {
									msgSecurityCodeResult = ResultUtils.parseObject(response, MsgSecurityCodeResult.class);
								} catch (JSONException e) {
									msgSecurityCodeResult = new MsgSecurityCodeResult();
									msgSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
								}
								isCheckSuccess(msgSecurityCodeResult);
							}

							@Override
							public void onFailConnection(String response,
									int responseCode) {
								ToastUtils.debugToast("验证验证码失败：" + response);
								LogUtils.debugLog(TAG, "验证验证码失败："+response);
								ToastUtils.showToastShort(
										getString(R.string.net_request_failed_error));
								DialogUtils.hideLoadingDialog();
							}

							@Override
							public void isConnection(boolean status,
									String message) {
								if (!status) {
									ToastUtils
											.showToastShort(
													getString(
															R.string.net_connect_failed_error));
									DialogUtils.hideLoadingDialog();
								}
							}
						});
			}else{
				ToastUtils.showToastShort(getString(R.string.security_code_error));
				DialogUtils.hideLoadingDialog();
			}
		}
	}

	/**
	 * 判断验证是否成功
	 * @param msgSecurityCodeResult
	 */
	private void isCheckSuccess(MsgSecurityCodeResult msgSecurityCodeResult) {
		// On success the dialog stays open; changePhone hides it once the update answers.
		if ((msgSecurityCodeResult.getError() == null) && (msgSecurityCodeResult.getError_code() == null)) {
			changePhone();
		}else{
			ToastUtils.showToastShort(msgSecurityCodeResult.getError());
			DialogUtils.hideLoadingDialog();
		}
	}

	/**
	 * 正式修改手机号
	 */
	private void changePhone() {
		// Only the m_mobile field is sent to updateUserInfo.
		HashMap<String, String> map = new HashMap<String, String>();
		// 设置集合中m_mobile
		map.put("m_mobile", mPhoneNum);
		// 调用方法，进行手机号提交
		ComHttpApi.updateUserInfo(getApplicationContext(), mUid,
				mToken, map, new HttpUtils.OnConnectionListerner() {
					@Override
					public void onSuccessConnection(String response) {
						// Hidden first, so the dialog closes on any server response, whether or
						// not it parses as success.
						DialogUtils.hideLoadingDialog();
						LogUtils.debugLog(TAG, "修改用户手机号成功：" + response);
						ToastUtils.debugToast("修改用户手机号成功：" + response);
						UserBaseResult result;
						try {
							result = ResultUtils.parseObject(response, UserBaseResult.class);
						} catch (JSONException e) {
							result = new UserBaseResult();
							result.setError(getString(R.string.net_request_failed_error));
						}
						if (result.getError() == null
								&& result.getError_code() == null) {
							// The cached base user info is replaced by the object parsed from this
							// response.
							CacheObject.USER_BASE_INFO_INSTANCE = result;
							isCheckTrue = true;
							ToastUtils.showToastShort("修改成功！");
							// The new number goes back under the "phone" extra with RESULT_OK,
							// reusing the intent that started this screen.
							intent.putExtra("phone", mPhoneNum);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							ToastUtils.showToastShort("修改失败！");
						}
					}

					@Override
					public void onFailConnection(String response, int responseCode) {
						LogUtils.debugLog(TAG, "修改用户手机号失败：" + response);
						ToastUtils.debugToast("修改用户手机号失败：" + response);
						ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
						DialogUtils.hideLoadingDialog();
					}

					@Override
					public void isConnection(boolean status, String message) {
						if (!status) {
							ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
							DialogUtils.hideLoadingDialog();
						}
					}
				});
	}
}
