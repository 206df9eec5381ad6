/*
 * Shows the bound email address that arrives in the "email" intent extra. The change button opens
 * ChangeEmailActivity for a result. When that activity returns RESULT_OK, the shown address is
 * replaced with the "email" extra from the returned intent.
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

public class BindEmailActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mImageButtonBack;
	private TextView mTextViewEmail;
	/**
	 * Used as the extra key both for the incoming intent and for the result sent back from
	 * ChangeEmailActivity.
	 */
	private static final String TAG="email";
	private Intent mIntent;
	private Button mButtonChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_email);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		
		setupView();
		setListener();
	}
	private void setupView(){
		mTextViewEmail=(TextView) findViewById(R.id.bind_email_activity_textview_email);
		mImageButtonBack=(ImageButton) findViewById(R.id.bind_email_activity_imagebutton_back);
		
		mButtonChange=(Button) findViewById(R.id.bind_email_activity_button_change);
		
		// If the launching intent lacks the extra, getStringExtra returns null and the text view
		// is left empty.
		mIntent=getIntent();
		mTextViewEmail.setText(mIntent.getStringExtra(TAG));
	}
	
	private void setListener(){
		mImageButtonBack.setOnClickListener(this);
		mButtonChange.setOnClickListener(this);
	}
	/**
	 * The request code that onActivityResult matches; results sent with any other code are
	 * ignored.
	 */
	private static final int INTENT_EMAIL=34818;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bind_email_activity_imagebutton_back:
				finish();
				break;
			case R.id.bind_email_activity_button_change:
				Intent intentEmail=new Intent(this, ChangeEmailActivity.class);
				startActivityForResult(intentEmail,INTENT_EMAIL);
				break;
		}
	}
	/** 
     * 标志位INTENT_EMAIL（处理startActivityForResult）  
     * 透过 onActivityResult(int requestCode, int resultCode, Intent data)回传参数  
     */  
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){  
        // The returned data is read only on RESULT_OK, so backing out of the change screen keeps
        // the old address.
        if(resultCode==RESULT_OK){  
            switch(requestCode){  
                case INTENT_EMAIL:  
                    //取出回传过来的数据进行设置  
                    mTextViewEmail.setText(data.getStringExtra(TAG));  
                break;  
            }  
        }  
    }
}
