/*
 * Shows the account hub. It has a back button and entries that open the personal info,
 * qualification, course price and customer service screens. It also shows the current course price
 * read from the shared money cache. The price label is refreshed in onResume, so returning from
 * the price-change screen shows whatever the cache holds at that moment. Both the label and the
 * price handed to the change screen depend on CacheObject.MONEY_INSTANCE being non-null.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.utils.CacheObject;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    // --widget--
    private ImageButton mImageButtonBack;
    private LinearLayout mLinearlayoutPersonInfo;
    private LinearLayout mLinearlayoutVertification;
    private LinearLayout mLinearlayoutPrice;
    private LinearLayout mLinearlayoutPService;
    /**
     * Keeps its earlier text when no money info is cached.
     */
    private TextView mTextViewPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        LorraRaTecApplication.getInstatnce().addActivity(this);

//        初始化控件和监听器
        setupView();
        setupListener();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, not only the first, so a price updated in the cache
        // elsewhere shows up here.
        super.onResume();

        //获取用户课时价格
        getCoursePrice();
    }

    /**
     * 初始化控件
     */
    private void setupView() {
        //绑定控件
        mImageButtonBack = (ImageButton) findViewById(R.id.activity_my_account_imagebutton_back);
        mLinearlayoutPersonInfo = (LinearLayout) findViewById(R.id.activity_my_account_linearlayout_personinfo);
        mLinearlayoutVertification = (LinearLayout) findViewById(R.id.activity_my_account_linearlayout_vertification);
        mLinearlayoutPrice = (LinearLayout) findViewById(R.id.activity_my_account_linearlayout_price);
        mLinearlayoutPService = (LinearLayout) findViewById(R.id.activity_my_account_linearlayout_service);
        mTextViewPrice = (TextView) findViewById(R.id.activity_my_account_ltextview_price);
    }

    /**
     * 设置监听器
     */
    private void setupListener() {
        //设置监听器
        mImageButtonBack.setOnClickListener(this);
        mLinearlayoutPersonInfo.setOnClickListener(this);
        mLinearlayoutVertification.setOnClickListener(this);
        mLinearlayoutPrice.setOnClickListener(this);
        mLinearlayoutPService.setOnClickListener(this);
    }

    /**
     * 更新价格
     */
    private void getCoursePrice() {
        // Example: a cached course price of 80 is shown as "￥80". With no cache, the label is left
        // unchanged.
        if(CacheObject.MONEY_INSTANCE!=null){
            mTextViewPrice.setText("￥"+CacheObject.MONEY_INSTANCE.getCourse_price());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_my_account_imagebutton_back://返回
                finish();
                break;
            case R.id.activity_my_account_linearlayout_personinfo://个人信息查看
                Intent intentPersonInfo=new Intent(MyAccountActivity.this, PersonalInFoActivity.class);
                startActivity(intentPersonInfo);
                break;
            case R.id.activity_my_account_linearlayout_vertification://资质认证
                Intent intentVertification=new Intent(MyAccountActivity.this, QualityCertificationActivity.class);
                startActivity(intentVertification);
                break;
            case R.id.activity_my_account_linearlayout_price://价格修改
                Intent intentCoursePrice=new Intent(MyAccountActivity.this, ChangeCoursePriceActivity.class);
                // The "price" extra is only added when money info is cached, so the change screen
                // gets no price extra otherwise.
                if(CacheObject.MONEY_INSTANCE!=null) intentCoursePrice.putExtra("price", CacheObject.MONEY_INSTANCE.getCourse_price());
                startActivity(intentCoursePrice);
                break;
            case R.id.activity_my_account_linearlayout_service://联系客服
                Intent intentVService=new Intent(MyAccountActivity.this, ContactCusServiceActivity.class);
                startActivity(intentVService);
                break;
            default:
                break;
        }
    }
}
