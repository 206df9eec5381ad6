/*
 * Shows the settings menu: every view in ROW_IDS gets this activity as its click listener, and
 * onClick maps each id either to the screen it opens or, for the back button, to finish.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

/**
 * 设置：修改登录密码、设置和修改支付密码、分享、意见反馈、关于我们
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each id must exist in activity_setting, because onCreate attaches the listener to
     * findViewById's result directly; an id added here also needs a case in onClick, or a tap on
     * it does nothing.
     */
    private static final int[] ROW_IDS = {
            R.id.setting_activity_imagebutton_back,
            R.id.setting_activity_textview_change_password,
            R.id.setting_activity_textview_setting_pay_psd,
            R.id.setting_activity_textview_change_pay_psd,
            R.id.setting_activity_textview_share,
            R.id.setting_activity_textview_feedback,
            R.id.setting_activity_textview_about_us,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        // One loop replaces a field and a separate setOnClickListener call for each row.
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed fall through to default and are ignored.
        switch (v.getId()) {
            case R.id.setting_activity_imagebutton_back:
                finish();
                break;
            case R.id.setting_activity_textview_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            // Setting and changing the pay password are separate entries and open separate
            // screens.
            case R.id.setting_activity_textview_setting_pay_psd:
                startActivity(new Intent(this, SettingPayPsdActivity.class));
                break;
            case R.id.setting_activity_textview_change_pay_psd:
                startActivity(new Intent(this, ChangePayPsdActivity.class));
                break;
            case R.id.setting_activity_textview_share:
                startActivity(new Intent(this, ShareWithFrindsActivity.class));
                break;
            case R.id.setting_activity_textview_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.setting_activity_textview_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            default:
                break;
        }
    }
}
