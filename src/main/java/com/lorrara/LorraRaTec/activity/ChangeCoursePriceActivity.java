/*
 * Lets a teacher change the course price. The current price from the "price" extra is shown as a
 * hint. OK sends the typed value through updateTeacherInfo. On a response with no error, the body
 * replaces the cached user info and money objects and the screen closes. Any other result shows a
 * failure toast.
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
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

public class ChangeCoursePriceActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "price";
	private Intent mIntent;
	private EditText mEditTextPrice;
	private ImageButton mImageButtonBack;
	private TextView mTextViewOk;
	private String mUid;
	private String mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_course_price);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		getUidAndToken();
		setupView();
		setupListener();
	}

	/** 获取用户保存的uid和token信息 */
	private void getUidAndToken() {
		mUid = DataUtils.getUid();
		mToken = DataUtils.getAssessToken();
	}

	private void setupView() {
		// 获取元素
		mImageButtonBack = (ImageButton) findViewById(R.id.change_course_price_activity_imagebutton_back);
		mEditTextPrice = (EditText) findViewById(R.id.change_course_price_activity_editext_price);
		mTextViewOk = (TextView) findViewById(R.id.change_course_price_activity_textview_ok);
		mIntent = getIntent();
		String price = mIntent.getStringExtra("price");
		// Used only as a hint, so the field starts empty and pressing OK without typing takes the
		// empty-input branch.
		mEditTextPrice.setHint(price);
	}

	private void setupListener() {
		mImageButtonBack.setOnClickListener(this);
		mTextViewOk.setOnClickListener(this);
	}

	private void commit() {
		// Only emptiness is checked; the text is sent as typed, with no number parsing.
		if (mEditTextPrice.getText().length() != 0) {
			DialogUtils.showLoadingDialog(this);
			// Arguments are uid, token, two null values, then the price text, so only the price is
			// supplied in this request.
			TecHttpApi.updateTeacherInfo(getApplicationContext(),
					mUid, mToken, null, null,
					mEditTextPrice.getText().toString(),
					new HttpUtils.OnConnectionListerner() {

						@Override
						public void onSuccessConnection(String responseBody) {
							ToastUtils.debugToast("修改用户信息成功："
									+ responseBody);
							LogUtils.debugLog(TAG,"修改用户信息成功：" + responseBody);
							DialogUtils.hideLoadingDialog();
							UserInfo userInfo = null;
							try {
								userInfo = JSON.parseObject(responseBody,
										UserInfo.class);
							} catch (JSONException e) {
								// A body that is not JSON yields a new UserInfo, whose error
								// fields then decide the branch below.
								userInfo = new UserInfo();
							}
							if (userInfo.getError() == null
									&& userInfo.getError_code() == null) {
								// The same body is parsed a second time as MoneyResult, so both
								// caches are replaced from one response.
								CacheObject.USER_INFO_INSTANCE = userInfo;
								CacheObject.MONEY_INSTANCE = JSON.parseObject(responseBody, MoneyResult.class);
								ChangeCoursePriceActivity.this.finish();
								ToastUtils.showToastShort("修改成功！");
							} else {
								ToastUtils.showToastShort("修改用户信息失败！");
							}
						}

						@Override
						public void onFailConnection(String errorMsg, int tag) {
							ToastUtils.debugToast("修改用户信息失败：" + errorMsg);
							LogUtils.debugLog(TAG,"修改用户信息失败：" + errorMsg);
							ToastUtils.showToastShort("修改用户信息失败！");
							DialogUtils.hideLoadingDialog();
						}

						@Override
						public void isConnection(boolean isConnection, String msg) {
							// The loading dialog is hidden here only when there is no connection;
							// a connected call relies on the success or failure callback.
							if (!isConnection) {
								ToastUtils
										.showToastShort(LorraRaTecApplication
												.getContext()
												.getString(
														R.string.net_connect_failed_error));
								DialogUtils.hideLoadingDialog();
							}
						}
					});
		} else {
			ToastUtils.showToastShort("输入内容不能为空");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_course_price_activity_imagebutton_back:
			finish();
			break;
		case R.id.change_course_price_activity_textview_ok:
			commit();
			break;
		default:
			break;
		}
	}

}
