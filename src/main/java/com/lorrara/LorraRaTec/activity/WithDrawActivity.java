/*
 * Lets the signed-in user withdraw money to a bound bank card. onResume fills the balance from the
 * cached CacheObject.MONEY_INSTANCE. It fills the card label from a fresh getBindBank request, or
 * from CacheObject.BIND_BANK_INFO when there is no network. Typing an amount enables the withdraw
 * button, and the "withdraw all" text copies the cached balance into the field. withDraw sends the
 * amount and bind id, stores the parsed MoneyResult in the global CacheObject.MONEY_INSTANCE, and
 * isWithDrawSuccess reads that value back to open WithDrawResultActivity or show the error.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.BindBankResult;
import com.lorrara.LorraRaTec.model.cachemodel.MoneyResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.NetWorkUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.view.widget.CircleImageView;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

/**
 * Description:提现Activity
 */
public class WithDrawActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mImageButtonBack;
    private CircleImageView mCircleImageView;
    private TextView mTextViewName;//账号（银行卡号后四位）银行名称
    private EditText mEdiTexMoney;//提现金额
    private TextView mTextViewTotalWithDraw;//账号可提现金额（全部提现）
    private TextView mTextViewMoney;//余额
    private Button mButtonWithDraw;//提现

    /**
     * mBindBankResult is set only by a successful online card lookup. withDraw takes mBindId from
     * it when online, and mBindId stays at its last value, or "", when no card id is found.
     */
    private String mUid = "";
    private String mToken = "";
    private String mBindId = "";
    private BindBankResult mBindBankResult;

    //Log
    private static final String TAG = "bank";

    //EditText文本监听
    private TextWatcher textWatcher;

    /**
     * setupView must run before setupListener, because the text watcher that setupListener
     * attaches is created in setupView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw);
        //添加Activity到Application中
        LorraRaTecApplication.getInstatnce().addActivity(this);
        //获取UID和Token
        getUidAndToken();
        //加载View
        setupView();
        //添加监听
        setupListener();
    }

    /**
     * Balance and card info reload on every resume, so returning from another screen shows the
     * current cached balance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //添加头像
        setPhoto();
        //添加金额
        setMoney();
        //添加银行卡绑定信息
        setBank();

    }

    /**
     * 获取UID和Token
     */
    private void getUidAndToken() {
        //获取UID和Token
        mUid = DataUtils.getUid();
        mToken = DataUtils.getAssessToken();
    }

    /**
     * 加载View
     */
    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.whithdraw_activity_imagebutton_back);
        mTextViewName = (TextView) findViewById(R.id.whithdraw_activity_textview_bank_name);
        mEdiTexMoney = (EditText) findViewById(R.id.withdraw_activity_edittext_money);
        mTextViewTotalWithDraw = (TextView) findViewById(R.id.whithdraw_activity_textview_withdraw_total);
        mTextViewMoney = (TextView) findViewById(R.id.whithdraw_activity_textview_money);
        mButtonWithDraw = (Button) findViewById(R.id.withdraw_activity_button_withdraw);

        //设置监听
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Reads the field itself rather than s. Typing "5" turns the button on with the green
            // background, and clearing the field turns it off with the gray one.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取输入的值
                Editable mEditable = mEdiTexMoney.getText();
                //判断是否可以点击提现
                if (mEditable.length() != 0) {
                    mButtonWithDraw.setEnabled(true);
                    mButtonWithDraw.setBackgroundResource(R.drawable.button_green_background_normal);
                } else {
                    mButtonWithDraw.setEnabled(false);
                    mButtonWithDraw.setBackgroundResource(R.drawable.button_gray_background);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }

    /**
     * 添加监听
     */
    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mTextViewTotalWithDraw.setOnClickListener(this);
        mButtonWithDraw.setOnClickListener(this);
        // The watcher only starts reacting here, so the button keeps its layout state until the
        // first edit.
        mEdiTexMoney.addTextChangedListener(textWatcher);
    }

    /**
     * 添加头像
     */
    private void setPhoto() {

    }

    /**
     * 添加金额
     */
    private void setMoney() {
        //设置金额
        if (CacheObject.MONEY_INSTANCE != null && !TextUtils.isEmpty(CacheObject.MONEY_INSTANCE.getMoney())) {
            // When the cache has no balance, or an empty one, the view keeps its layout text.
            mTextViewMoney.setText("可提现金额￥" + CacheObject.MONEY_INSTANCE.getMoney());
        }
    }

    /**
     * 添加银行卡绑定信息
     */
    private void setBank() {
        // Online, the card is fetched fresh. Offline, only the cached card info is used, and no
        // request is made.
        if (NetWorkUtils.isConnection()) {
            //获取银行卡绑定信息，添加
            TecHttpApi.getBindBank(getApplicationContext(), mUid, mToken, new HttpUtils.OnConnectionListerner() {
                // Connectivity changes are ignored for this lookup.
                @Override
                public void isConnection(boolean isConnect, String message) {
                }

                @Override
                public void onSuccessConnection(String response) {
                    ToastUtils.debugToast("获取绑定银行卡成功：" + response);
                    LogUtils.debugLog(TAG, "获取绑定银行卡成功：" + response);
                    //解析数据
                    BindBankResult result = null;
                    // The card is saved to mBindBankResult only when neither error nor error_code
                    // is set.
                    try {
                        // Unparseable bodies become a BindBankResult carrying the request failure,
                        // so the error checks below do not save it as the bound card.
                        result = ResultUtils.parseObject(response, BindBankResult.class);
                    } catch (com.alibaba.fastjson.JSONException e) {
                        result = new BindBankResult();
                        result.setError(getString(R.string.net_request_failed_error));
                    }

                    //判断是否带错误码
                    if (result.getError_code() == null && result.getError() == null) {
                        //保存Model
                        mBindBankResult = result;
                        //赋值
                        if (result.getCard() != null) {
                            // The label is the bank name plus the card's last four characters,
                            // e.g. card "1234567890" shows as "(7890)" after the bank name.
                            String strBank = result.getBank_name();
                            String strCard = result.getCard();
                            strCard = strCard.substring(strCard.length() - 4, strCard.length());
                            mTextViewName.setText(strBank + "(" + strCard + ")");
                        }
                    } else if ("70003".equals(result.getError_code())) {
                        // Only error code "70003" produces a visible prompt; any other error
                        // leaves the label unchanged with no toast.
                        ToastUtils.showToastShort("请绑定银行卡！");
                    }
                }

                @Override
                public void onFailConnection(String errorMsg, int errorCode) {
                    // A failed lookup is only logged, and the card label keeps whatever it showed
                    // before.
                    ToastUtils.debugToast("获取绑定银行卡失败：" + errorMsg);
                    LogUtils.debugLog(TAG, "获取绑定银行卡失败：" + errorMsg);

                }

            });
        } else {
            //添加在缓存的数据
            if (CacheObject.BIND_BANK_INFO != null && CacheObject.BIND_BANK_INFO.getCard() != null
                    && !TextUtils.isEmpty(CacheObject.BIND_BANK_INFO.getBank_name())
                    && !TextUtils.isEmpty(CacheObject.BIND_BANK_INFO.getCard())) {
                // Same last-four label as the online path, built from the cached card after its
                // name and number were checked as non-empty.
                String strCard = CacheObject.BIND_BANK_INFO.getCard();
                strCard = strCard.substring(strCard.length() - 4, strCard.length());
                //设置数据
                mTextViewName.setText(CacheObject.BIND_BANK_INFO.getBank_name() + "(" + strCard + ")");
            }
        }
    }

    /**
     * 点击事件
     *
     * @param v views
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.whithdraw_activity_imagebutton_back://返回
                finish();
                break;
            case R.id.whithdraw_activity_textview_withdraw_total://全部提现
                if (CacheObject.MONEY_INSTANCE != null && !TextUtils.isEmpty(CacheObject.MONEY_INSTANCE.getMoney())) {
                    // Setting the text fires the watcher, so a non-empty balance also enables the
                    // withdraw button.
                    mEdiTexMoney.setText(CacheObject.MONEY_INSTANCE.getMoney());
                }
                break;
            case R.id.withdraw_activity_button_withdraw://提现
                withDraw();
                break;
        }
    }

    /**
     * 提现
     */
    private void withDraw() {
        //设置Loading
        DialogUtils.showLoadingDialog(this);
        //设置BindId
        if (NetWorkUtils.isConnection()) {
            // Online, the id comes from the card fetched in this session. Offline, it falls back
            // to the cached card.
            if (mBindBankResult != null) {
                mBindId = "" + mBindBankResult.getId();
            }
        } else {
            if (CacheObject.BIND_BANK_INFO != null && !TextUtils.isEmpty("" + CacheObject.BIND_BANK_INFO.getId())) {
                mBindId = "" + CacheObject.BIND_BANK_INFO.getId();
            }
        }
        LogUtils.debugLog(TAG, "MONEY:" + mEdiTexMoney.getText().toString() + "       BindId:" + mBindId);

        //提现
        TecHttpApi.withDraw(getApplicationContext(), mToken, mEdiTexMoney.getText().toString(), mBindId, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnect, String message) {
                // Only a false value ends the flow here: it shows the connection error and drops
                // the loading dialog.
                if (!isConnect) {
                    ToastUtils.showToastLong(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                    //隐藏Loading
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onSuccessConnection(String response) {
                ToastUtils.debugToast("提现成功：" + response);
                LogUtils.debugLog(TAG, "提现成功：" + response);
                //隐藏Loading
                DialogUtils.hideLoadingDialog();
                //解析数据
                MoneyResult moneyResult = null;
                try {
                    // Any parsed body, error or not, is written to the global cache below, so the
                    // balance cache holds the latest response either way.
                    moneyResult = ResultUtils.parseObject(response, MoneyResult.class);
                } catch (JSONException e) {
                    // An unparseable body becomes a MoneyResult carrying the request-failed error,
                    // so isWithDrawSuccess takes its error branch.
                    moneyResult = new MoneyResult();
                    moneyResult.setError(getString(R.string.net_request_failed_error));
                }
                //赋值到全局数据
                CacheObject.MONEY_INSTANCE = moneyResult;
                //判断
                isWithDrawSuccess();
            }

            @Override
            public void onFailConnection(String errorMsg, int errorCode) {
                ToastUtils.debugToast("提现失败：" + errorMsg);
                LogUtils.debugLog(TAG, "提现失败：" + errorMsg);
                //隐藏Loading
                DialogUtils.hideLoadingDialog();
            }
        });
    }


    /**
     * 判断是否获取数据成功
     */
    private void isWithDrawSuccess() {
        // Reads the global cache instead of a local value, so this must only be called after
        // withDraw has assigned CacheObject.MONEY_INSTANCE.
        if (CacheObject.MONEY_INSTANCE.getError() == null && CacheObject.MONEY_INSTANCE.getError_code() == null) {
            //Intent
            Intent intentWithDraw = new Intent(this, WithDrawResultActivity.class);
            //数据
            intentWithDraw.putExtra("withdraw_money", mEdiTexMoney.getText().toString());
            // Both values travel as strings under the keys that WithDrawResultActivity reads: the
            // typed amount and the balance returned by the server.
            intentWithDraw.putExtra("money", CacheObject.MONEY_INSTANCE.getMoney());
            LogUtils.debugLog(TAG,"withdraw_money"+mEdiTexMoney.getText().toString()+
                    "money"+CacheObject.MONEY_INSTANCE.getMoney());
            //跳转界面
            startActivity(intentWithDraw);
        } else {
            //提现失败
            ToastUtils.showToastShort(CacheObject.MONEY_INSTANCE.getError());
        }
    }

}
