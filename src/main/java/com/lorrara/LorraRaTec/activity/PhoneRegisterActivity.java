/*
 * Drives sign-up by phone number: the user requests an SMS code, types the six-digit code, agrees
 * to the terms and taps register, which starts a chain of asynchronous calls. The chain is code
 * check, then register, then a decode of the returned password, then a token request, then saving
 * the tokens and opening the main screen. Each step's success callback starts the next step, and a
 * failure shows a toast. mPhoneNum and mUniqueId are set by the code request and read by the later
 * steps. Parsed results pass through static CacheObject fields, and a background thread paired
 * with a UI-thread Handler runs the resend countdown.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.config.ViewConfig;
import com.lorrara.LorraRaTec.model.cachemodel.LoginResult;
import com.lorrara.LorraRaTec.model.cachemodel.MsgSecurityCodeResult;
import com.lorrara.LorraRaTec.model.cachemodel.Result;
import com.lorrara.LorraRaTec.model.cachemodel.UserBaseResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.FileUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.SharedPresUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.VerifacationUtil;
import com.lorrara.net.HttpUtils.OnConnectionListerner;
import com.lorrara.net.method.ComHttpApi;

import java.io.File;

/**
 * Acts as its own click and checkbox listener, so each handler switches on the view id to tell its
 * sources apart.
 */
public class PhoneRegisterActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageButton mImageButtonBack;
	private TextView mTextViewAgreementProtol;
	private Button mButtonSecurityCode;
	private EditText mEditTextPhoneNum;
	private EditText mEditTextSecurityCode;
	private Button mButtonPsdLogin;
	private CheckBox mCheckBoxAgreement;
	private Button mButtonPhoneRegister;
	private TextWatcher textWatcher;
	/**
	 * Starts true so the register button can enable before any checkbox change; the text watcher
	 * and isCheckSuccess both read it.
	 */
	private boolean isAgreeProtol = true;
	/**
	 * The same type string goes to both the send and the check request, so the two calls refer to
	 * the same kind of code.
	 */
	private static final String SEND_CODE_TYPE="register";
	/**
	 * Captured when a code is requested, not at register time: editing the field afterwards does
	 * not change the number used for register, login and the saved "user" entry.
	 */
	private String mPhoneNum;
	private static final String TAG="login";
	private File mFileCache;
	/**
	 * Stays null until a code request succeeds; checkSecurityCodeAndRegister refuses to check a
	 * code without it.
	 */
	private String mUniqueId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_register);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		// setupView must run first, because it creates textWatcher; reversing the calls would
		// register a null watcher on both fields.
		setupView();
		setupListener();
	}

	
	private void setupListener() {
		mImageButtonBack.setOnClickListener(this);
		mTextViewAgreementProtol.setOnClickListener(this);
		mButtonSecurityCode.setOnClickListener(this);
		mButtonPhoneRegister.setOnClickListener(this);
		mButtonPsdLogin.setOnClickListener(this);
		mEditTextPhoneNum.addTextChangedListener(textWatcher);
		mEditTextSecurityCode.addTextChangedListener(textWatcher);
		mCheckBoxAgreement.setOnCheckedChangeListener(this);
	}

	private void setupView() {
		// Target file for the registered user's JSON, written by isRegisterSuccess.
		mFileCache=FileUtils.createCacheFile("user_base_info_cache");
		mImageButtonBack = (ImageButton) findViewById(R.id.phone_register_activity_imagebutton_back);
		mTextViewAgreementProtol = (TextView) findViewById(R.id.phone_register_activity_agreement_protocol);
		mEditTextPhoneNum=(EditText) findViewById(R.id.phone_register_activity_edittext_phonenum);
		mEditTextSecurityCode=(EditText) findViewById(R.id.phone_register_activity_edittext_security_code);
		mButtonSecurityCode=(Button) findViewById(R.id.phone_register_activity_button_security_code);
		mButtonPsdLogin=(Button) findViewById(R.id.phone_register_activity_button_psd_login);
		mCheckBoxAgreement=(CheckBox) findViewById(R.id.phone_register_activity_checkbox_agreement);
		mButtonPhoneRegister=(Button) findViewById(R.id.phone_register_activity_button_register);
		
		
		textWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable contentAccount = mEditTextPhoneNum.getText();
				Editable code = mEditTextSecurityCode.getText();
				if(isAgreeProtol){
					// Only the code's length is checked here, not whether its characters are
					// digits.
					if (VerifacationUtil.isMobile(contentAccount.toString()) && code.length() == 6) {
					
						mButtonPhoneRegister.setEnabled(true);
						mButtonPhoneRegister.setTextColor(Color.argb(255,39,198, 136));
						mButtonPhoneRegister.setBackgroundResource(R.drawable.white_green_background);
					} else {
						mButtonPhoneRegister.setEnabled(false);
						mButtonPhoneRegister.setTextColor(Color.argb(255,255, 255, 255));
						mButtonPhoneRegister.setBackgroundResource(R.drawable.gray_background);
					}
				}else {
					mButtonPhoneRegister.setEnabled(false);
					mButtonPhoneRegister.setTextColor(Color.argb(255,255, 255, 255));
					mButtonPhoneRegister.setBackgroundResource(R.drawable.gray_background);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		};
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_register_activity_imagebutton_back:
			finish();
			break;
		case R.id.phone_register_activity_button_security_code:
			sendSecurityCodeMsg();
			break;
		case R.id.phone_register_activity_agreement_protocol:
			Intent intentProtol = new Intent(PhoneRegisterActivity.this,
					AgreementProtol.class);
			startActivity(intentProtol);
			break;
		case R.id.phone_register_activity_button_register:
			checkSecurityCodeAndRegister();
			break;
		case R.id.phone_register_activity_button_psd_login:
			Intent intentLogin=new Intent(PhoneRegisterActivity.this,LoginActivity.class);
			startActivity(intentLogin);
			break;
		default:
			break;
		}
	}

	private void checkSecurityCodeAndRegister() {
		// The dialog is shown before the mUniqueId test, so the else branch has to hide it itself.
		DialogUtils.showLoadingDialog(this);
		if(mUniqueId != null){
			ComHttpApi.checkSecurityCodeMsg(getApplicationContext(),mUniqueId, mEditTextSecurityCode.getText().toString(),SEND_CODE_TYPE, new OnConnectionListerner() {
				
				@Override
				public void onSuccessConnection(String result) {
					ToastUtils.debugToast("验证验证码成功：" + result);
					LogUtils.debugLog(TAG, "验证验证码成功：" + result);
					MsgSecurityCodeResult msgSecurityCodeResult=null;
						try{
							// A malformed body becomes a result carrying a generic error, so
							// isCheckSuccess takes its error branch instead of the exception
							// escaping the callback.
							msgSecurityCodeResult=ResultUtils.parseObject(result, MsgSecurityCodeResult.class);
						}catch(JSONException e){
							msgSecurityCodeResult=new MsgSecurityCodeResult();
							msgSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
						}
					isCheckSuccess(msgSecurityCodeResult);
				}
				
				@Override
				public void onFailConnection(String result, int errorCode) {
					ToastUtils.debugToast("验证验证码失败：" + result);
					LogUtils.debugLog(TAG, "验证验证码失败：" + result);
					ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
					DialogUtils.hideLoadingDialog();
				}
				
				@Override
				public void isConnection(boolean isConnection, String reason) {
					if (!isConnection) {
						ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
						DialogUtils.hideLoadingDialog();
					}
					
				}
			});
		}else{
			ToastUtils.showToastShort(getString(R.string.security_code_error));
			DialogUtils.hideLoadingDialog();
		}
	}

	private void isCheckSuccess(MsgSecurityCodeResult msgSecurityCodeResult) {
		// Success means both error fields are null; any server error leaves the chain here.
		if(msgSecurityCodeResult.getError()==null && msgSecurityCodeResult.getError_code()==null){
			// Agreement is checked again because the box can be unticked after the button was
			// enabled.
			if(isAgreeProtol){
				register();
			}else{
				ToastUtils.showToastLong("请同意用户许可协议！");
				DialogUtils.hideLoadingDialog();
			}
		}else{
			ToastUtils.showToastShort(msgSecurityCodeResult.getError());
			DialogUtils.hideLoadingDialog();
		}
	}


	private void register() {
		ComHttpApi.register(getApplicationContext(), mPhoneNum, "1", new OnConnectionListerner() {
			
			@Override
			public void onSuccessConnection(String result) {
				ToastUtils.debugToast("注册成功：" + result);
				LogUtils.debugLog(TAG, "注册成功：" + result);
				UserBaseResult userInfo = null;
				try{
					userInfo = ResultUtils.parseObject(result, UserBaseResult.class);
				}catch(JSONException e){
					userInfo=new UserBaseResult();
					userInfo.setError(getString(R.string.net_request_failed_error));
				}
				// Stored in the static cache so isRegisterSuccess and any later reader see the
				// same object.
				CacheObject.USER_BASE_INFO_INSTANCE=userInfo;
				isRegisterSuccess();
			}
			
			@Override
			public void onFailConnection(String result, int errorCode) {
				ToastUtils.debugToast("注册失败：" + result);
				LogUtils.debugLog(TAG, "注册失败：" + result);
				ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
				DialogUtils.hideLoadingDialog();
			}
			
			@Override
			public void isConnection(boolean isConnection, String reason) {
				if (!isConnection) {
					ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
					DialogUtils.hideLoadingDialog();
				}
			}
		});
		
	}


	private void isRegisterSuccess() {
		if(CacheObject.USER_BASE_INFO_INSTANCE.getError_code()==null && CacheObject.USER_BASE_INFO_INSTANCE.getError()==null){
			// The decode request is started first and runs asynchronously, while the cache file is
			// written synchronously right after on this thread.
			decodeAndLogin(CacheObject.USER_BASE_INFO_INSTANCE.getPassword());
			String content=JSON.toJSONString(CacheObject.USER_BASE_INFO_INSTANCE);
			FileUtils.writeFile(mFileCache, content);
		}else{
			ToastUtils.showToastShort(CacheObject.USER_BASE_INFO_INSTANCE.getError());
			DialogUtils.hideLoadingDialog();
		}
	}


	private void decodeAndLogin(String password) {
		// The server-returned password is sent for decoding, and the decoded value becomes the
		// login password in isDecodeSuccess.
		ComHttpApi.decodeRSA(getApplicationContext(), password, new OnConnectionListerner() {
			
			@Override
			public void onSuccessConnection(String result) {
				ToastUtils.debugToast("解密成功：");
				LogUtils.debugLog(TAG, "解密成功：");
				Result resultBack=null;
				try{
					resultBack=ResultUtils.parseObject(result,Result.class);
				}catch(JSONException e){
					resultBack=new Result();
					resultBack.setError(getString(R.string.net_request_failed_error));
				}
				isDecodeSuccess(resultBack);
			}
			
			@Override
			public void onFailConnection(String result, int errorCode) {
				ToastUtils.debugToast("解密失败：" + result);
				LogUtils.debugLog(TAG, "解密失败：" + result);
				ToastUtils.showToastShort("登录失败，请重新登录！");
				DialogUtils.hideLoadingDialog();
				// A decode failure sends the user to the password login screen rather than leaving
				// them here.
				Intent intentLogin=new Intent(PhoneRegisterActivity.this,LoginActivity.class);
				startActivity(intentLogin);
			}
			
			@Override
			public void isConnection(boolean isConnection, String reason) {
				if (!isConnection) {
					ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
					DialogUtils.hideLoadingDialog();
				}
			}
		});
	}


	private void isDecodeSuccess(Result resultBack) {
		if(resultBack.getError_code()==null&&resultBack.getError()==null){
			// Logs in with the number captured at code-request time and the decoded password.
			login(resultBack.getResult());
		}else{
			ToastUtils.showToastShort(resultBack.getError());
			DialogUtils.hideLoadingDialog();
		}
	}


	private void login(String password) {
		ComHttpApi.getToken(getApplicationContext(), mPhoneNum, password, new OnConnectionListerner() {
			
			@Override
			public void onSuccessConnection(String result) {
				ToastUtils.debugToast("登录成功");
				LogUtils.debugLog(TAG, "登录成功");
				// The dialog is hidden before parsing, so the error branch of isLoginSuccess needs
				// no hide call of its own.
				DialogUtils.hideLoadingDialog();
				LoginResult resultBack=null;
				try{
					resultBack=ResultUtils.parseObject(result, LoginResult.class);
				}catch(JSONException e){
					resultBack=new LoginResult();
					resultBack.setError(getString(R.string.net_request_failed_error));
				}
				CacheObject.LOGIN_INFO_INSTANCE=resultBack;
				isLoginSuccess();
			}
			
			@Override
			public void onFailConnection(String result, int errorCode) {
				ToastUtils.debugToast("登录失败" + result);
				LogUtils.debugLog(TAG, "登录失败" + result);
				ToastUtils.showToastShort("登录失败，请重新登录！");
				DialogUtils.hideLoadingDialog();
				Intent intentLogin=new Intent(PhoneRegisterActivity.this,LoginActivity.class);
				startActivity(intentLogin);
			}
			
			@Override
			public void isConnection(boolean isConnection, String reason) {
				if (!isConnection) {
					ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
					DialogUtils.hideLoadingDialog();
				}
			}
		});
	}


	private void isLoginSuccess() {
		if(CacheObject.LOGIN_INFO_INSTANCE.getError_code()==null && CacheObject.LOGIN_INFO_INSTANCE.getError()==null){
			// All token fields share the "login_info_sharedpres" store; the two expiry values are
			// saved as longs.
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "refresh_token", CacheObject.LOGIN_INFO_INSTANCE.getRefresh_token());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "uid", CacheObject.LOGIN_INFO_INSTANCE.getUid());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "token_type", CacheObject.LOGIN_INFO_INSTANCE.getToken_type());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "scope", CacheObject.LOGIN_INFO_INSTANCE.getScope());
			SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires", CacheObject.LOGIN_INFO_INSTANCE.getExpires());
			SharedPresUtils.saveLongToSharedPres("login_info_sharedpres", "expires_in", CacheObject.LOGIN_INFO_INSTANCE.getExpires_in());
			SharedPresUtils.saveStringToSharedPres("login_info_sharedpres", "user", mPhoneNum);
			// This activity is not finished, so it remains on the back stack under MainActivity.
			Intent intentMain=new Intent(PhoneRegisterActivity.this,MainActivity.class);
			startActivity(intentMain);
		}else{
			ToastUtils.showToastShort(CacheObject.LOGIN_INFO_INSTANCE.getError());
		}
	}


	/**
	 * Read by the countdown thread's loop condition and cleared on the UI thread when the count
	 * reaches zero; volatile makes that write visible to the loop.
	 */
	private volatile boolean isRetry;
	/**
	 * Seconds left before a resend is allowed: set to 60 on each request, decremented by the
	 * worker thread and read by the handler.
	 */
	private int count;
	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread,
	 * where the button may be changed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ViewConfig.HANDLER_SECURITY_CODE:
				// At zero the button becomes clickable again and stops the countdown; otherwise
				// the remaining seconds are shown in front of the label, e.g. 60, 59, down to 1.
				if(count==0){
					mButtonSecurityCode.setClickable(true);
					mButtonSecurityCode.setText("重新发送");
					isRetry=false;
				}else{
					mButtonSecurityCode.setClickable(false);
					mButtonSecurityCode.setText(count+"重新发送 ");
				}
				break;

			default:
				break;
			}
		}
	};

	private void sendSecurityCodeMsg() {
		// The flag and count are reset before the thread starts, so the new loop begins at 60 with
		// its condition true.
		isRetry=true;
		count=60;
		// Taken as typed; no format check happens before the request.
		mPhoneNum=mEditTextPhoneNum.getText().toString();
		// The countdown starts before the request and runs whatever the request's outcome.
		startSecurityCodeThread();
		ComHttpApi.sendSecurityCodeMsg(getApplicationContext(), mPhoneNum,SEND_CODE_TYPE, new OnConnectionListerner() {
			
			@Override
			public void onSuccessConnection(String result) {
				ToastUtils.debugToast("发送验证码成功：" + result);
				LogUtils.debugLog(TAG, "发送验证码成功：" + result);
				MsgSecurityCodeResult msgSecurityCodeResult;
				try{
					msgSecurityCodeResult=ResultUtils.parseObject(result, MsgSecurityCodeResult.class);
				}catch(JSONException e){
					msgSecurityCodeResult=new MsgSecurityCodeResult();
					msgSecurityCodeResult.setError(getString(R.string.net_request_failed_error));
				}
				// mUniqueId only changes on success; after a failed request any earlier id stays
				// in place.
				if(msgSecurityCodeResult.getError()==null && msgSecurityCodeResult.getError_code()==null){
					mUniqueId=msgSecurityCodeResult.getUnique_id();
				}else{
					ToastUtils.showToastShort(msgSecurityCodeResult.getError());
				}
			}
			
			@Override
			public void onFailConnection(String result, int errorCode) {
				ToastUtils.debugToast("发送验证码失败：" + result);
				LogUtils.debugLog(TAG, "发送验证码失败：" + result);
				ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
				
			}
			
			@Override
			public void isConnection(boolean isConnection, String reason) {
				if (!isConnection) {
					ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
					
				}
			}
		});
	}

	// Counts the resend delay down once a second and stops once it has shown zero.
	private void startSecurityCodeThread() {
		// Each pass posts one update, then sleeps a second and decrements. Starting at 60, this
		// posts 61 messages: 60 through 1, then a final one at 0 that re-enables the button before
		// the loop breaks. An interrupt during the sleep is swallowed, and the count still
		// decrements.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(isRetry){
					handler.sendEmptyMessage(ViewConfig.HANDLER_SECURITY_CODE);
					if(count>0){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						count--;}
					else{
						break;
					}
				
					
				}
			}
		}).start();
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only updates the flag; the register button's state is recomputed by the text watcher on
		// the next edit.
		switch (buttonView.getId()) {
		case R.id.phone_register_activity_checkbox_agreement:
			if (isChecked) {
				isAgreeProtol=true;
			}else{
				isAgreeProtol=false;
			}
			break;

		default:
			break;
		}
		
	}

	
}
