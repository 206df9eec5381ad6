/*
 * Shows the outcome of a withdrawal: the amount and the remaining balance passed as string extras
 * "withdraw_money" and "money" by WithDrawActivity. onCreate binds the views, wires the back
 * button, then writes both values into their views, so getData must come after setupView. Nothing
 * is refreshed on resume.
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
 * Description:提现结果Activity
 */
public class WithDrawResultActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTextViewWithDrawMoney;//提现金额
    private TextView mTextViewMoney;//余额
    private ImageButton mImageButtonBack;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_result);
        //添加Activity到Application
        LorraRaTecApplication.getInstatnce().addActivity(this);
        //加载View
        setupView();
        //添加监听
        setupListener();
        //获取数据
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 添加监听
     */
    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
    }

    /**
     * 加载View
     */
    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.whithdraw_result_activity_imagebutton_back);
        mTextViewWithDrawMoney = (TextView) findViewById(R.id.withdraw_result_activity_textview_withdraw_money);
        mTextViewMoney = (TextView) findViewById(R.id.whithdraw_result_activity_textview_money);
    }

    /**
     * 获取传递过来的值
     */
    private void getData() {
        mIntent = getIntent();
        // getStringExtra returns null when an extra is missing. The amount gets a "￥" prefix, e.g.
        // "100" shows as "￥100".
        mTextViewWithDrawMoney.setText("￥" + mIntent.getStringExtra("withdraw_money"));
        mTextViewMoney.setText("账户余额：￥" + mIntent.getStringExtra("money") + "元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.whithdraw_result_activity_imagebutton_back:
                // Back starts MyWalletActivity instead of calling finish, so this handler does not
                // close this screen itself.
                Intent intent = new Intent(this,MyWalletActivity.class);
                startActivity(intent);
                break;
        }
    }
}
