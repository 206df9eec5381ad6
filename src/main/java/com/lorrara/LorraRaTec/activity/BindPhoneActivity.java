/*
 * Shows the bound phone number that arrives in the "phone" intent extra. The change button opens
 * ChangePhoneActivity for a result. When that activity returns RESULT_OK, the shown number is
 * replaced with the "phone" extra from the returned intent.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mImageButtonBack;
	private TextView mTextViewPhone;
	/**
	 * Used as the extra key both for the incoming intent and for the result sent back from
	 * ChangePhoneActivity.
	 */
	private static final String TAG="phone";
	private Intent mIntent;
	private Button mButtonChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		
		setupView();
		setListener();
	}
	private void setupView(){
		mTextViewPhone=(TextView) findViewById(R.id.bind_phone_activity_textview_phone);
		mImageButtonBack=(ImageButton) findViewById(R.id.bind_phone_activity_imagebutton_back);
		
		mButtonChange=(Button) findViewById(R.id.bind_phone_activity_button_change);
		
		// If the launching intent lacks the extra, getStringExtra returns null and the text view
		// is left empty.
		mIntent=getIntent();
		mTextViewPhone.setText(mIntent.getStringExtra(TAG));
	}
	
	private void setListener(){
		mImageButtonBack.setOnClickListener(this);
		mButtonChange.setOnClickListener(this);
	}
	/**
	 * The request code that onActivityResult matches; results sent with any other code are
	 * ignored.
	 */
	private static final int INTENT_PHONE=34817;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bind_phone_activity_imagebutton_back:
				finish();
				break;
			case R.id.bind_phone_activity_button_change:
				Intent intentPhone=new Intent(this, ChangePhoneActivity.class);
				startActivityForResult(intentPhone,INTENT_PHONE);
				break;
		}
	}
	/** 
     * 标志位INTENT_PHONE（处理startActivityForResult）  
     * 透过 onActivityResult(int requestCode, int resultCode, Intent data)回传参数  
     */  
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){  
        // The returned data is read only on RESULT_OK, so backing out of the change screen keeps
        // the old number.
        if(resultCode==RESULT_OK){  
            switch(requestCode){  
                case INTENT_PHONE:  
                    //取出回传过来的数据进行设置  
                    mTextViewPhone.setText(data.getStringExtra(TAG));  
                break;  
            }  
        }  
    }
}
