/*
 * Lets the user bind a bank card by picking a bank and entering a holder name, card number and
 * phone. On creation it reads the uid, token and intent, then requests the bank list. The list
 * callback turns the result into parallel arrays that fill a wheel inside a bottom popup. Turning
 * the wheel updates mCurrentBankName, and the popup's OK copies that name to the screen and
 * resolves mBId from mDatas. A shared text watcher enables submit once the fields look complete,
 * and bindBank sends the form and closes the screen when the response carries no error.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.BankListResult;
import com.lorrara.LorraRaTec.model.cachemodel.BindBankResponseResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.PopupWindowUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ChangeBankActivity extends BaseActivity implements View.OnClickListener,
		OnWheelChangedListener{
	private static final String TAG="bank";
	private TextWatcher textWatcher;
	/**
	 * Parsed bank list, replaced by the list callback; the popup's OK uses it to turn a bank name
	 * into its id.
	 */
	private List<BankListResult> mDatas = new ArrayList<BankListResult>();	
	private Intent mIntent;
	private ImageButton mImageButtonBack;
	private LinearLayout mLinearlayoutChange;
	private TextView mTextViewBankName;
	private View mView;
	private View mPopupviewBankData;
	private WheelView mWheelViewBank;
	private TextView mTextViewCancle;
	private TextView mTextViewOk;
	private PopupWindow mPopupWindowBankData;
	private EditText mEditTextName;
	private EditText mEditTextNum;
	private EditText mEditTextPhone;
	private Button mButtonCommit;
	private String mToken;
	private String mUid;
	/**
	 * Name shown and looked up if OK is pressed before the wheel has been filled or turned;
	 * setUpData and updateLevels overwrite it.
	 */
	private String mCurrentBankName="中国建设银行";
	/**
	 * Built from mDatas in the list callback with the same order, so wheel position i names
	 * mDatas.get(i).
	 */
	private String[] mBankData;
	
	// 当前需要绑定的银行id
	private String mBId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bank);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		// Runs first because getBankList sends mToken and setupView reads mIntent.
		getUidAndToken();
		getBankList();
		setupView();
		// Must follow setupView, which creates textWatcher and the popup's views that get
		// listeners here.
		setupListenerr();
	}
	
	/** 获取用户保存的uid和token信息 */
	private void getUidAndToken() {
		mUid = DataUtils.getUid();
		mToken = DataUtils.getAssessToken();
		mIntent = getIntent();
	}
	
	private void setupView() {
		// 获取元素
		mImageButtonBack = (ImageButton) findViewById(R.id.change_bank_activity_imagebutton_back);
		mLinearlayoutChange = (LinearLayout) findViewById(R.id.change_bank_activity_linearlayout_bank);
		mTextViewBankName = (TextView) findViewById(R.id.change_bank_activity_textview_bank_name);
		mView = findViewById(R.id.change_bank_activity_linearlayout);
		
		// 获取popupwindow对应的视图
		mPopupviewBankData = getLayoutInflater().inflate(R.layout.add_bank_popupwindow_layout, null);
		mWheelViewBank = (WheelView) mPopupviewBankData.findViewById(R.id.add_bank_activity_data);
		mTextViewCancle = (TextView) mPopupviewBankData.findViewById(R.id.add_bank_activity_textview_cancle);
		mTextViewOk = (TextView) mPopupviewBankData.findViewById(R.id.add_bank_activity_textview_ok);
		
		// 设置其它元素值
		mEditTextName = (EditText) findViewById(R.id.change_bank_activity_edittext_name);
		mEditTextNum = (EditText)findViewById(R.id.change_bank_activity_edittext_num);
		mEditTextPhone = (EditText)findViewById(R.id.change_bank_activity_edittext_phone_num);
		mButtonCommit = (Button)findViewById(R.id.change_bank_activity_button_commit);
		// The bank label starts with the "bank" extra, and OK in the popup replaces it.
		mTextViewBankName.setText(mIntent.getStringExtra("bank"));
		
		// 设置edittext监视器
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable name = mEditTextName.getText();
				Editable cardNum = mEditTextNum.getText();
				Editable phone = mEditTextPhone.getText();
				// Submit is enabled only when the name is non-empty, the phone has exactly 11
				// characters and the card number has at least 16. For example, a 15-character
				// card number keeps the button disabled.
				if(name.length() != 0 && phone.length()==11 && cardNum.length()>=16)
				{
					mButtonCommit.setEnabled(true);
					mButtonCommit.setBackgroundResource(R.drawable.button_green_background_normal);
				}else{
					mButtonCommit.setEnabled(false);
					mButtonCommit.setBackgroundResource(R.drawable.button_gray_background);
				}	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		
	}
	
	private void setupListenerr() {
		mImageButtonBack.setOnClickListener(this);
		mLinearlayoutChange.setOnClickListener(this);
		mTextViewCancle.setOnClickListener(this);
		mTextViewOk.setOnClickListener(this);
		mWheelViewBank.addChangingListener(this);
		mButtonCommit.setOnClickListener(this);
		mEditTextName.addTextChangedListener(textWatcher);
		mEditTextNum.addTextChangedListener(textWatcher);
		mEditTextPhone.addTextChangedListener(textWatcher);
	}
	
	
	/**
	 * Shows nine rows over mBankData, then copies the wheel's current item into mCurrentBankName
	 * so the stored name matches what the wheel shows, e.g. current item 0 of a three-bank list
	 * gives mBankData[0].
	 */
	private void setUpData(){
		mWheelViewBank.setVisibleItems(9);
		mWheelViewBank.setViewAdapter(new ArrayWheelAdapter<String>(this, mBankData));
		// 列表为空时没有可选的银行
		if (mBankData.length > 0) {
			int pCurrent = mWheelViewBank.getCurrentItem();
			mCurrentBankName = mBankData[pCurrent];
		}
	}
	
	/** 获得银行列表信息 */
	private void getBankList() {
		TecHttpApi.getBankList(getApplicationContext(), mToken,
				new HttpUtils.OnConnectionListerner() {

					@Override
					public void onSuccessConnection(String responseBody) {
						ToastUtils.debugToast("获取银行卡列表信息成功：" + responseBody);
						LogUtils.debugLog(TAG,"获取银行卡列表信息成功：" + responseBody);
						try {
							// A parse failure or a null result both become an empty list, so
							// mBankData gets length 0 and setUpData skips reading a selection.
							mDatas = JSON.parseArray(responseBody, BankListResult.class);
						} catch (JSONException e) {
							mDatas = new ArrayList<BankListResult>();
						}
						if (mDatas == null) {
							mDatas = new ArrayList<BankListResult>();
						}
						// For example, two parsed banks give a two-element name array whose
						// indexes match mDatas.
						mBankData = new String[mDatas.size()];
						for(int i=0;i<mDatas.size();i++){
							mBankData[i] = mDatas.get(i).getB_name();
						}
						setUpData();
					}

					@Override
					public void onFailConnection(String errorMsg, int tag) {
						ToastUtils.debugToast("获取银行卡列表信息失败：" + errorMsg);
						LogUtils.debugLog(TAG,"获取银行卡列表信息失败：" + errorMsg);
					}

					@Override
					public void isConnection(boolean isConnection, String msg) {
						if (!isConnection) {
							ToastUtils.showToastShort(LorraRaTecApplication
									.getContext().getString(
											R.string.net_connect_failed_error));
						} 
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_bank_activity_imagebutton_back:
			this.finish();
			break;
		case R.id.change_bank_activity_linearlayout_bank:
			// Each tap creates a new PopupWindow; the field keeps only the latest, which the
			// cancel and OK handlers dismiss.
			mPopupWindowBankData = new PopupWindow();
			PopupWindowUtils.showPopupWindowAtBottom(mPopupWindowBankData,
					this, mView, mPopupviewBankData);
			break;
		case R.id.change_bank_activity_button_commit:
			bindBank();
			break;
		case R.id.add_bank_activity_textview_cancle:
			mPopupWindowBankData.dismiss();
			break;
		case R.id.add_bank_activity_textview_ok:
			mTextViewBankName.setText(mCurrentBankName);
			// The confirmed name is turned back into an id through mDatas; bindBank sends this id.
			mBId = BankListResult.getIdByName(mDatas, mCurrentBankName);
			mPopupWindowBankData.dismiss();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Shows a loading dialog, then sends uid, token, mBId and the three fields as typed; the
	 * success and failure callbacks hide the dialog, and isConnection hides it only when there is
	 * no connection.
	 */
	private void bindBank() {
		DialogUtils.showLoadingDialog(this);
		TecHttpApi.bindBank(getApplicationContext(),
				mUid, mToken,mBId, mEditTextNum.getText().toString(),
				mEditTextName.getText().toString(),mEditTextPhone.getText().toString(), new HttpUtils.OnConnectionListerner() {

					@Override
					public void onSuccessConnection(String responseBody) {
						ToastUtils.debugToast("绑定银行卡成功：" + responseBody);
						Log.d(TAG,"绑定银行卡成功：" + responseBody);
						DialogUtils.hideLoadingDialog();
						BindBankResponseResult result = null;
						try {
							result = ResultUtils.parseObject(responseBody,BindBankResponseResult.class);
						} catch (JSONException e) {
							// A body that is not JSON falls back to a result carrying the request
							// failure, so the error check below shows it.
							result = new BindBankResponseResult();
							result.setError(getString(R.string.net_request_failed_error));
						}
						// Success needs both error fields to be null; otherwise the error text is
						// toasted and the screen stays open.
						if(result.getError_code() == null && result.getError()==null){
							ChangeBankActivity.this.finish();
						}else{
							ToastUtils.showToastShort(result.getError());
						}
					}

					@Override
					public void onFailConnection(String errorMsg, int tag) {
						ToastUtils.debugToast("绑定银行卡失败：" + errorMsg);
						Log.d(TAG,"绑定银行卡失败：" + errorMsg);
						ToastUtils.showToastShort(LorraRaTecApplication
								.getContext().getString(
										R.string.net_request_failed_error));
						DialogUtils.hideLoadingDialog();
					}

					@Override
					public void isConnection(boolean isConnection, String msg) {
						if (!isConnection) {
							ToastUtils
									.showToastShort(LorraRaTecApplication
											.getContext().getString(
													R.string.net_connect_failed_error));
							DialogUtils.hideLoadingDialog();
						}
					}
				});
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only changes on the bank wheel update the selection.
		if (wheel == mWheelViewBank) {
			updateLevels();
		} 

	}
	
	/** 更新当前选中的银行名称 */
	private void updateLevels() {
		// Keeps mCurrentBankName in step with the wheel; the popup's OK reads it.
		int pCurrent = mWheelViewBank.getCurrentItem();
		mCurrentBankName = mBankData[pCurrent];
	}
}
