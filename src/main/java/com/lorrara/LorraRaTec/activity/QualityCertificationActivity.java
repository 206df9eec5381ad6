/*
 * Shows the identity and degree certification entries and keeps their status labels current.
 * Credentials are read once in onCreate, and every onResume asks the server for the verification
 * state. Each return from a sub-screen therefore refreshes the labels. The reply's verify1 and
 * verify2 codes set each row's text and whether it can still be tapped. Taps on enabled rows open
 * the identity or degree submission screens.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.CertificationStatusResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

/**
 * 资质认证界面
 */
public class QualityCertificationActivity extends BaseActivity implements View.OnClickListener{
	//tag
	private static final String TAG = "quality";
	//返回按钮
	private ImageButton mImageButtonBack;
	//id
	private LinearLayout mLinearLayoutIdentity;
	//学位
	private LinearLayout mLinearLayoutDegree;
	//添加学位
	private LinearLayout mLinearLayoutAddDegree;
	//id status
	private TextView mTextViewIdentityStatus;
	//degree tatus
	private TextView mTextViewDegreeStatus;
	//uid
	private String mUid;
	//token
	private String mToken;

	
	
	/**
	 * Credentials must be loaded before setStatus sends mUid and mToken; onCreate always runs
	 * before onResume, so they are set by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_certification);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		
		getUidAndToken();
		
		setupView();
		setupListener();
	}
	
	
	/**
	 * The status is fetched here rather than in onCreate, so it is fetched again each time the
	 * screen comes back to the front, for example after one of the certification screens finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//获得用户的状态
		setStatus();
	}
	

	/**
	 * 获得uid和token
	 */
	private void getUidAndToken(){
		//获得uid
		mUid = DataUtils.getUid();
		//获得token
		mToken = DataUtils.getAssessToken();
	}
	
	
	/**
	 * 实例化控件
	 */
	private void setupView(){
		//返回键
		mImageButtonBack = (ImageButton) findViewById(R.id.quality_certification_activity_imagebutton_back);
		//认证ID
		mLinearLayoutIdentity = (LinearLayout) findViewById(R.id.quality_certification_activity_linearlayout_identity);
		//认证大学
		mLinearLayoutDegree = (LinearLayout) findViewById(R.id.quality_certification_activity_linearlayout_degree);
		//添加学位
		mLinearLayoutAddDegree = (LinearLayout) findViewById(R.id.quality_certification_activity_linearlayout_add_degree);
		//ID状态
		mTextViewIdentityStatus = (TextView) findViewById(R.id.quality_certification_activity_textview_identity_status);
		//学位状态
		mTextViewDegreeStatus = (TextView) findViewById(R.id.quality_certification_activity_textview_degree_status);
		
	}
	
	
	/**
	 * 设置监听器
	 */
	private void setupListener(){
		//返回键
		mImageButtonBack.setOnClickListener(this);
		//认证ID
		mLinearLayoutIdentity.setOnClickListener(this);
		//认证大学
		mLinearLayoutDegree.setOnClickListener(this);
		//追加学位
		mLinearLayoutAddDegree.setOnClickListener(this);
	}
	
	
	//获得认证的状态
	private void setStatus(){
		//获得认证的状态
		TecHttpApi.getVerifyInfoStatus(getApplicationContext(), mUid, mToken, new HttpUtils.OnConnectionListerner() {
			
			@Override
			public void onSuccessConnection(String result) {
				LogUtils.debugLog(TAG, "获取认证状态成功："+result);
				ToastUtils.debugToast("获取认证状态成功："+result);
				// Parsing failures become an empty result carrying an error message, so the single
				// error check below covers both bad JSON and server-reported errors.
				CertificationStatusResult mResult;
				try {
					mResult = ResultUtils.parseObject(result, CertificationStatusResult.class);
				} catch (JSONException e) {
					mResult = new CertificationStatusResult();
					mResult.setError(getString(R.string.net_request_failed_error));
				}
				// Only a reply with neither error nor error_code set updates the rows; if either
				// is present, the generic request-failed toast is shown.
				if(mResult.getError() == null && mResult.getError_code() == null){
					//状态  1：审核中 2：通过 -1：拒绝
					if(!TextUtils.isEmpty(mResult.getVerify1())){
						switch (mResult.getVerify1()) {
						case "1":
							mTextViewIdentityStatus.setText(" 审核中");
							// Under review and approved both disable the row, so onClick can no
							// longer open the identity screen from it.
							mLinearLayoutIdentity.setEnabled(false);
							break;
						case "2":
							mTextViewIdentityStatus.setText(" 审核通过");
							mLinearLayoutIdentity.setEnabled(false);
							break;
						case "-1":
							mTextViewIdentityStatus.setText("拒绝");
							// Rejected re-enables the row so the user can submit again.
							mLinearLayoutIdentity.setEnabled(true);
							break;
						// Any other code changes neither the text nor the enabled state.
						default:
							break;
						}
					}
					
					//状态  1：审核中 2：通过 -1：拒绝
					if(!TextUtils.isEmpty(mResult.getVerify2())){
						switch (mResult.getVerify2()) {
						case "1":
							mTextViewDegreeStatus.setText(" 审核中");
							mLinearLayoutDegree.setEnabled(false);
							break;
						case "2":
							mTextViewDegreeStatus.setText(" 审核通过");
							mLinearLayoutDegree.setEnabled(false);
							break;
						case "-1":
							mTextViewDegreeStatus.setText("拒绝");
							mLinearLayoutDegree.setEnabled(true);
							break;
						default:
							break;
						}
					}
				} else {
					ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
				}
			}
			
			// Transport failures only produce a log line and a debug toast, and the rows keep
			// whatever state they last had.
			@Override
			public void onFailConnection(String result, int failCode) {
				LogUtils.debugLog(TAG, "获取认证状态失败："+result);
				ToastUtils.debugToast("获取认证状态失败："+result);
			}

			@Override
			public void isConnection(boolean flag, String message) {
				// A false flag means there is no connection, which is reported with a user-visible
				// toast.
				if(!flag){
					ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		//返回键
		case R.id.quality_certification_activity_imagebutton_back:
			finish();
			break;
		//身份认证
		case R.id.quality_certification_activity_linearlayout_identity:
			//身份证认证页面
			intent = new Intent(QualityCertificationActivity.this, QualityCertificationIdentityActivity.class);
			startActivity(intent);
			break;
		case R.id.quality_certification_activity_linearlayout_degree:
			//学位认证
			intent = new Intent(QualityCertificationActivity.this, QualityCertificationDegreeActivity.class);
			startActivity(intent);
			break;
		// Add-degree opens the same degree screen as the degree row, but unlike that row it stays
		// tappable whatever verify2 says.
		case R.id.quality_certification_activity_linearlayout_add_degree:
			//添加认证
			intent = new Intent(QualityCertificationActivity.this, QualityCertificationDegreeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
