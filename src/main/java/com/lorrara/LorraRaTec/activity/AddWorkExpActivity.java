/*
 * Lets the user add one work-history entry made of a description and a start and end year. Both
 * years are picked in a bottom popup holding two wheels. A change on the start wheel rebuilds the
 * end wheel through updateLevels. The chosen years are held in mCurrentStartTime and
 * mCurrentEndTime and are copied to the screen only when OK is tapped. Save checks that all three
 * fields are non-empty, sends them with the stored uid and token through
 * TecHttpApi.addWorkHistory, and closes the activity once the server reply carries no error.
 */
package com.lorrara.LorraRaTec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.PopupWindowUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class AddWorkExpActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener{

	private PopupWindow mPopupWindowTime;
	private View mView;
	private EditText mEditTextContent;
	private View mPopupViewTime;
	private TextView mTextViewOk;
	private TextView mTextViewCancle;
	private WheelView mWheelStartTime;
	private WheelView mWheelEndTime;
	private ImageButton mImageButtonBack;
	private TextView mTextViewSave;
	private TextView mTextViewStartTime;
	private TextView mTextViewEndTime;
	/**
	 * Read once in onCreate and sent with every save request from commit.
	 */
	private String mUid;
	private String mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_work_exp);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		
		// The views must be found before setupListener attaches to them, and both wheels must
		// exist before setUpData gives them adapters.
		getUidAndToken();
		setupView();
		setupListener();
		
		
		setUpData();
	}

	

	private void getUidAndToken() {
		mUid=DataUtils.getUid();
		mToken = DataUtils.getAssessToken();
	}


	private void setupView() {
		
		mView = findViewById(R.id.add_work_exp_activity_layout);
		// Inflated once with no parent and reused by every PopupWindow that onClick creates, so
		// the wheel positions carry over between openings.
		mPopupViewTime=getLayoutInflater().inflate(R.layout.time_popupwindow_layout, null);
		mTextViewOk = (TextView) mPopupViewTime.findViewById(R.id.time_popupwindow_textview_ok);
		mTextViewCancle = (TextView) mPopupViewTime.findViewById(R.id.time_popupwindow_textview_cancle);
		mWheelStartTime = (WheelView) mPopupViewTime.findViewById(R.id.time_popoupwindow_start_time);
		mWheelEndTime = (WheelView) mPopupViewTime.findViewById(R.id.time_popoupwindow_end_time);
		
		mImageButtonBack = (ImageButton) findViewById(R.id.add_work_exp_activity_imagebutton_back);
		mTextViewSave = (TextView) findViewById(R.id.add_work_exp_activity_textview_save);
		mTextViewStartTime = (TextView) findViewById(R.id.add_reward_activity_textview_starttime);
		mTextViewEndTime = (TextView) findViewById(R.id.add_reward_activity_textview_endtime);
		
		mEditTextContent = (EditText) findViewById(R.id.add_reward_activity_edittext_descr);
	}
	
	private void setupListener() {
		mImageButtonBack.setOnClickListener(this);
		mTextViewStartTime.setOnClickListener(this);
		mTextViewEndTime.setOnClickListener(this);
		
		mTextViewSave.setOnClickListener(this);
		mTextViewCancle.setOnClickListener(this);
		mTextViewOk.setOnClickListener(this);
		
		mWheelStartTime.addChangingListener(this);
		mWheelEndTime.addChangingListener(this);
	}

	/**
	 * Holds the 26 years from 1990 to 2015, and a start-wheel index is used directly as an index
	 * into this array.
	 */
	private String[] mStartDatas=new String[]
			   {"1990","1991","1992","1993","1994","1995","1996","1997","1998","1999",
				"2000","2001","2002","2003","2004","2005","2006","2007","2008","2009","2010","2011","2012","2013","2014","2015"};
	
	private String[] mEndDatas=new String[]
			{"1990","1991","1992","1993","1994","1995","1996","1997","1998","1999",
			"2000","2001","2002","2003","2004","2005","2006","2007","2008","2009","2010","2011","2012","2013","2014","2015"};
	/**
	 * Set to the wheels' current values on each change, and shown in the text views only when OK
	 * is tapped.
	 */
	private String mCurrentStartTime="1990";
	protected String mCurrentEndTime = "1990";
	protected Map<String, String[]> mEndDatasMap=new HashMap<String, String[]>();

	
	/**
	 * Maps every start year to the same mEndDatas array, so the end-wheel choices never depend on
	 * the chosen start year.
	 */
	private void initData()
	{
		
		for(int i = 0; i < mStartDatas.length; i++)
		{
			mEndDatasMap.put(mStartDatas[i], mEndDatas);
		}
	
	}
	private void setUpData()
	{
		initData();
		mWheelStartTime.setVisibleItems(9);
		mWheelEndTime.setVisibleItems(9);
		mWheelStartTime.setViewAdapter(new ArrayWheelAdapter<String>(this, mStartDatas));
		// Gives the end wheel its adapter before the popup can first be shown.
		updateLevels();
	}


	/**
	 * Rebuilds the end wheel from the start wheel's position. For example, start index 10 gives
	 * "2000", the map returns the full 1990 to 2015 list, and the end wheel goes back to index 0
	 * ("1990").
	 */
	private void updateLevels() {
		int pCurrent = mWheelStartTime.getCurrentItem();
		mCurrentStartTime = mStartDatas[pCurrent];
		String[] levels = mEndDatasMap.get(mCurrentStartTime);
		// Falls back to a single blank entry so the adapter never receives null.
		if (levels == null)
		{
			levels = new String[]{""};
		}
		mWheelEndTime.setViewAdapter(new ArrayWheelAdapter<String>(this, levels));
		mWheelEndTime.setCurrentItem(0);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_work_exp_activity_imagebutton_back:
			finish();
			break;
		case R.id.add_work_exp_activity_textview_save:
			commit();
			break;
		case R.id.add_reward_activity_textview_starttime:
			// The start and end fields both open the same two-wheel picker, and OK then sets both
			// fields at once.
			mPopupWindowTime=new PopupWindow();
			PopupWindowUtils.showPopupWindowAtBottom(mPopupWindowTime,this,mView,mPopupViewTime);
			break;
		case R.id.add_reward_activity_textview_endtime:
			mPopupWindowTime=new PopupWindow();
			PopupWindowUtils.showPopupWindowAtBottom(mPopupWindowTime,this,mView,mPopupViewTime);
			break;
		case R.id.time_popupwindow_textview_cancle:
			// Cancel closes the picker and leaves both text views as they were.
			mPopupWindowTime.dismiss();
			break;
		case R.id.time_popupwindow_textview_ok:
			mTextViewStartTime.setText(mCurrentStartTime);
			mTextViewEndTime.setText(mCurrentEndTime);
			mPopupWindowTime.dismiss();
			break;
		default:
			break;
		}
	}



	private void commit() {
		// All three fields must be non-empty. The time fields become non-empty only after OK has
		// been tapped in the picker.
		if(mEditTextContent.getText().length()!=0&&mTextViewStartTime.getText().length()!=0&&mTextViewEndTime.getText().length()!=0){
			//请求添加
			TecHttpApi.addWorkHistory(getApplicationContext(), mUid, mToken, mEditTextContent.getText().toString(), mTextViewStartTime.getText().toString(), mTextViewEndTime.getText().toString(),new HttpUtils.OnConnectionListerner() {
				
				@Override
				public void onSuccessConnection(String s) {
					ToastUtils.debugToast("获取工作经历成功："+s);
					LogUtils.debugLog("data", "获取工作经历成功："+s);
					ErrorResult result;
					try {
						// A reply that cannot be parsed is turned into an ErrorResult carrying the
						// generic failure text, so the check below treats it as a failure.
						result = ResultUtils.parseObject(s, ErrorResult.class);
					} catch (JSONException e) {
						result = new ErrorResult();
						result.setError(getString(R.string.net_request_failed_error));
					}
					// Success means the reply has neither an error message nor an error code; only
					// then does the activity close.
					if (result.getError() == null && result.getError_code() == null) {
						finish();
					} else {
						ToastUtils.showToastShort(result.getError() != null ? result.getError()
								: getString(R.string.net_request_failed_error));
					}
				}
				
				@Override
				public void onFailConnection(String s,int errorCode) {
					ToastUtils.debugToast("获取工作经历失败："+s);
					LogUtils.debugLog("data", "获取工作经历失败："+s);
				}

				@Override
				public void isConnection(boolean connect,String error) {
					// A missing connection is the one case in this listener that shows the user a
					// connection-failure message.
					if(!connect){
						ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
					}
				}
			});
		}else{
			ToastUtils.showToastShort("输入内容不能为空！");
		}
		
		
	}

	
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) 
	{
		if (wheel == mWheelStartTime) 
		{
			updateLevels();
		} 
		else if (wheel == mWheelEndTime)
		{
			// Reads mEndDatas directly rather than the adapter's array, which matches because
			// every map entry is mEndDatas.
			mCurrentEndTime = mEndDatas[mWheelEndTime.getCurrentItem()];
		}
	}
		
}
