/*
 * Shows a static about screen with two reactive items: the back button closes it and the terms
 * item opens AgreementProtol. On creation it registers itself through the application singleton's
 * addActivity before wiring the views.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

/**
 * 关于我们.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回.
     */
    private ImageButton mImageButtonBack;

    /**
     * 服务条款.
     */
    private TextView mTextViewService;

    /**
     * 版本号.
     */
    private TextView mTextViewVertion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        LorraRaTecApplication.getInstatnce().addActivity(this);
        setupView();
        // setupListener must run after setupView, because it dereferences the fields that
        // setupView fills; in the reverse order the listener registration would hit null
        // references.
        setupListener();

    }

    /**
     * 初始化控件
     */
    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.about_us_activity_imagebutton_back);
        mTextViewService = (TextView) findViewById(R.id.about_us_activity_textview_service_item);
        // The version text view is looked up but gets no click listener, so only the back button
        // and the terms item react to taps.
        mTextViewVertion = (TextView) findViewById(R.id.about_us_activity_textview_vertionn);

    }

    /**
     * 控件监听
     */
    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mTextViewService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click from any other view falls through the switch with no
        // effect.
        switch (v.getId()) {
            case R.id.about_us_activity_imagebutton_back:
                finish();
                break;
            case R.id.about_us_activity_textview_service_item:
                Intent intentProtol = new Intent(AboutUsActivity.this, AgreementProtol.class);
                startActivity(intentProtol);
                break;
        }
    }
}
