/*
 * Shows a feedback text box with back and commit controls; commit ends in submit, which closes the
 * screen and shows a success toast, and no network request is made in this file.
 */
package com.lorrara.LorraRaTec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mImageButtonBack;
	private TextView mTextViewCommit;
	private EditText mEditTextContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		setupView();
		setUpListener();
	}

	private void setupView() {
		mImageButtonBack = (ImageButton) findViewById(R.id.feedback_activity_imagebutton_back);
		mTextViewCommit = (TextView) findViewById(R.id.feedback_activity_textview_commit);
		mEditTextContent = (EditText) findViewById(R.id.feedback_activity_edittext_content);
	}

	private void setUpListener() {
		mImageButtonBack.setOnClickListener(this);
		mTextViewCommit.setOnClickListener(this);
	}

	/**
	 * Back closes the screen; commit reads the text box and then calls submit.
	 */
	@Override
	public void onClick(View v) {
		String content;
		switch (v.getId()) {
		case R.id.feedback_activity_imagebutton_back:
			finish();
			break;

		case R.id.feedback_activity_textview_commit:
			content = mEditTextContent.getText().toString();
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * finish() only asks for the activity to close, so the toast raised right after it still
	 * appears.
	 */
	private void submit() {
		finish();
		Toast.makeText(FeedbackActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
	}
}
