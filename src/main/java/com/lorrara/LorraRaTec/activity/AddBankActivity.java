/*
 * Lets the user pick a bank from a server-supplied list in a bottom wheel popup, enter a name,
 * card number and reserved phone, and submit a bind request. onCreate reads the uid and token
 * first, then starts the bank-list request, then builds the views and listeners. The list response
 * fills mDatas and the parallel name array mBankData and configures the wheel. Wheel scrolls
 * update mCurrentBankName, and only the popup's OK button copies that name to the label and
 * resolves it to mBId. A shared TextWatcher enables the commit button, and a bind with no error
 * fields closes the screen.
 */
package com.lorrara.LorraRaTec.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 添加银行卡.
 */
public class AddBankActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Tag for the debug log lines written by both the bank-list and the bind-bank callbacks.
     */
    private static final String TAG = "bank";
    /**
     * 返回.
     */
    private ImageButton mImageButtonBack;

    /**
     * 弹出框父亲控件.
     */
    private View mView;

    /**
     * 银行卡选择.
     */
    private LinearLayout mLinearlayoutAdd;

    /**
     * 银行卡类型.
     */
    private TextView mTextViewBankName;
    /**
     * One watcher instance serves all three edit texts; any change re-checks every field, not only
     * the one that changed.
     */
    private TextWatcher textWatcher;

    /**
     * 姓名.
     */
    private EditText mEditTextName;

    /**
     * 银行卡号码.
     */
    private EditText mEditTextNum;

    /**
     * 预留手机号码.
     */
    private EditText mEditTextPhone;

    /**
     * 完成.
     */
    private Button mButtonCommit;

    /**
     * 从接口获取的数据.
     */
    private List<BankListResult> mDatas = new ArrayList<>();

    /**
     * 弹出框POPUPWINDOW.
     */
    private PopupWindow mPopupWindowBankData;

    /**
     * 弹出框View.
     */
    private View mPopupviewBankData;

    /**
     * 弹出框WheelView.
     */
    private WheelView mWheelViewBank;

    /**
     * 弹出框取消控件.
     */
    private TextView mTextViewCancle;

    /**
     * 弹出框确定控件.
     */
    private TextView mTextViewOk;

    /**
     * 通过接口获得的bank_list.
     */
    private String[] mBankData;

    /**
     * 当前类型.
     */
    private String mCurrentBankName = "";

    /**
     * 当前类型ID.
     */
    private String mBId;

    /**
     * 用户ID.
     */
    private String mUid;

    /**
     * TOKEN.
     */
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        // Must run before getBankList, because that request sends mToken; in the other order it
        // would send the field's null default.
        getUidAndToken();
        // Starts the bank-list request; the wheel gets an adapter and data only when the success
        // callback calls setUpData.
        getBankList();
        setupView();
        setupListener();

    }

    /**
     * 获得UIDANDTOKEN.
     */
    private void getUidAndToken() {
        mUid = DataUtils.getUid();
        mToken = DataUtils.getAssessToken();

    }

    /**
     * 控件的初始化.
     */
    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.add_bank_activity_imagebutton_back);
        mLinearlayoutAdd = (LinearLayout) findViewById(R.id.add_bank_activity_linearlayout_bank);
        mTextViewBankName = (TextView) findViewById(R.id.add_bank_activity_textview_bank_name);
        // mView is the anchor that onClick passes to PopupWindowUtils.showPopupWindowAtBottom when
        // the bank row is tapped.
        mView = findViewById(R.id.add_bank_activity_linearlayout);

        //弹出框信息
        mPopupWindowBankData = new PopupWindow();
        // The popup content is inflated once with no parent and reused each time the popup opens.
        // Its wheel and the cancel and OK labels live inside it, so they are found through
        // mPopupviewBankData rather than the activity.
        mPopupviewBankData = getLayoutInflater().inflate(R.layout.add_bank_popupwindow_layout, null);
        mWheelViewBank = (WheelView) mPopupviewBankData.findViewById(R.id.add_bank_activity_data);
        mTextViewCancle = (TextView) mPopupviewBankData.findViewById(R.id.add_bank_activity_textview_cancle);
        mTextViewOk = (TextView) mPopupviewBankData.findViewById(R.id.add_bank_activity_textview_ok);

        mEditTextName = (EditText) findViewById(R.id.add_bank_activity_edittext_name);
        mEditTextNum = (EditText) findViewById(R.id.add_bank_activity_edittext_num);
        mEditTextPhone = (EditText) findViewById(R.id.add_bank_activity_edittext_phone_num);
        mButtonCommit = (Button) findViewById(R.id.add_bank_activity_button_commit);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: a name "Li", an 11-character phone and a 19-character card number
                // enable the button; deleting one phone character disables it again on that
                // keystroke.
                Editable name = mEditTextName.getText();
                Editable cardNum = mEditTextNum.getText();
                Editable phone = mEditTextPhone.getText();
                // Commit stays disabled and gray unless the name is non-empty, the phone has
                // exactly 11 characters and the card number has at least 16.
                if ((name.length() == 0) || (phone.length() != 11) || (cardNum.length() < 16)) {
                    mButtonCommit.setEnabled(false);
                    mButtonCommit.setBackgroundResource(R.drawable.button_gray_background);
                } else {
                    mButtonCommit.setEnabled(true);
                    mButtonCommit.setBackgroundResource(R.drawable.button_green_background_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * 控件监听.
     */
    private void setupListener() {
        mLinearlayoutAdd.setOnClickListener(this);
        mImageButtonBack.setOnClickListener(this);
        mTextViewCancle.setOnClickListener(this);
        mTextViewOk.setOnClickListener(this);
        // Wheel scroll events reach onChanged, which keeps mCurrentBankName in step with the wheel
        // position.
        mWheelViewBank.addChangingListener(this);
        mButtonCommit.setOnClickListener(this);

        // The same watcher built in setupView is attached to all three inputs, so editing any of
        // them re-evaluates the commit button.
        mEditTextPhone.addTextChangedListener(textWatcher);
        mEditTextNum.addTextChangedListener(textWatcher);
        mEditTextName.addTextChangedListener(textWatcher);
    }

    /**
     * 请网络获取银行卡列表.
     */
    private void getBankList() {
        // Only the token is sent for the list; the uid is used later, by bindBank.
        TecHttpApi.getBankList(getApplicationContext(), mToken, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String errorMessage) {
                // A lost connection only shows a toast; the wheel then gets no adapter, and
                // mBankData keeps its null default.
                if (!isConnection) {
                    ToastUtils.showToastShort(LorraRaTecApplication.getContext()
                            .getString(R.string.net_connect_failed_error));
                }
            }


            @Override
            public void onSuccessConnection(String result) {

                ToastUtils.debugToast("获取银行卡列表信息成功：" + result);
                LogUtils.debugLog(TAG, "获取银行卡列表信息成功：" + result);
                // A parse failure is swallowed and leaves mDatas as it was. A null parse result is
                // replaced by an empty list, so the loop below always works on a non-null list.
                try {
                    mDatas = JSON.parseArray(result, BankListResult.class);
                } catch (JSONException e) {
                }
                if (mDatas == null) {
                    mDatas = new ArrayList<>();
                }

                // mBankData mirrors mDatas index for index, holding each entry's bank name. The
                // wheel shows these names and updateLevels indexes into them. Example: three banks
                // give a 3-element array whose item 1 is mDatas.get(1).getB_name().
                mBankData = new String[mDatas.size()];
                for (int i = 0; i < mDatas.size(); i++) {
                    mBankData[i] = mDatas.get(i).getB_name();
                }
                setUpData();

            }

            @Override
            public void onFailConnection(String errorMessage, int errorType) {
                ToastUtils.debugToast("获取银行卡列表信息失败：" + errorMessage);
                LogUtils.debugLog(TAG, "获取银行卡列表信息失败：" + errorMessage);
            }
        });
    }

    /**
     * 设置银行卡选择的数据.
     */
    private void setUpData() {
        // 设置可见条目数量
        mWheelViewBank.setVisibleItems(9);
        // The adapter wraps mBankData, so wheel positions map one to one onto indices of both
        // mBankData and mDatas.
        mWheelViewBank.setViewAdapter(new ArrayWheelAdapter<String>(this, mBankData));
        // 列表为空时没有可选的银行
        if (mBankData.length > 0) {
            // Presets mCurrentBankName from the wheel's current item, so pressing OK without
            // scrolling still picks a bank; with an empty list it keeps its "" default.
            final int pCurrent = mWheelViewBank.getCurrentItem();
            mCurrentBankName = mBankData[pCurrent];
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bank_activity_imagebutton_back:
                finish();
                break;
            case R.id.add_bank_activity_linearlayout_bank:
                // Opens the bank wheel popup at the bottom of the screen, anchored on mView.
                PopupWindowUtils.showPopupWindowAtBottom(mPopupWindowBankData, this, mView, mPopupviewBankData);
                break;
            // Commit sends whatever mBId holds at tap time; mBId is assigned only by the popup's
            // OK button.
            case R.id.add_bank_activity_button_commit:
                bindBank();
                break;
            case R.id.add_bank_activity_textview_cancle:
                // Cancel closes the popup without changing the label or mBId, even if scrolling
                // has already changed mCurrentBankName.
                mPopupWindowBankData.dismiss();
                break;
            case R.id.add_bank_activity_textview_ok:
                mTextViewBankName.setText(mCurrentBankName);
                // Resolves the chosen name back to its bank id through mDatas; that id is what
                // bindBank later sends.
                mBId = BankListResult.getIdByName(mDatas, mCurrentBankName);
                mPopupWindowBankData.dismiss();

                break;
        }
    }

    /**
     * 银行卡绑定请求.用户，token，银行ID，银行卡号，姓名，手机号.
     */
    private void bindBank() {
        // The loading dialog shown here is hidden in each callback path: on a lost connection, on
        // success and on failure.
        DialogUtils.showLoadingDialog(this);
        // Arguments go in the order uid, token, bank id, card number, name, phone; the three texts
        // are read from the fields at the moment of the tap.
        TecHttpApi.bindBank(getApplicationContext(), mUid, mToken, mBId, mEditTextNum.getText().toString(),
                mEditTextName.getText().toString(), mEditTextPhone.getText().toString(), new HttpUtils
                        .OnConnectionListerner() {
                    @Override
                    public void isConnection(boolean isConnection, String errorMessage) {
                        if (!isConnection) {
                            ToastUtils.showToastShort(LorraRaTecApplication.getContext()
                                    .getString(R.string.net_connect_failed_error));
                            DialogUtils.hideLoadingDialog();

                        }
                    }


                    @Override
                    public void onSuccessConnection(String result) {
                        ToastUtils.debugToast("绑定银行卡成功：" + result);
                        LogUtils.debugLog(TAG, "绑定银行卡成功：" + result);
                        DialogUtils.hideLoadingDialog();
                        BindBankResponseResult responseResult;
                        try {
                            // A body that cannot be parsed becomes a result carrying the generic
                            // request-failed message, so the branch below shows that text instead
                            // of closing the screen.
                            responseResult = ResultUtils.parseObject(result, BindBankResponseResult.class);
                        } catch (JSONException e) {
                            responseResult = new BindBankResponseResult();
                            responseResult.setError(getString(R.string.net_request_failed_error));
                        }
                        // Success means both error_code and error are null, and only then is the
                        // screen closed. Otherwise the error text is shown.
                        if (responseResult.getError_code() == null && responseResult.getError() == null) {
                            finish();
                        } else {
                            ToastUtils.showToastShort(responseResult.getError());
                        }
                    }

                    @Override
                    public void onFailConnection(String errorMessage, int errorType) {
                        // A transport failure shows the generic request-failed text to the user;
                        // the server's message goes only to the debug toast and log.
                        ToastUtils.debugToast("绑定银行卡失败：" + errorMessage);
                        LogUtils.debugLog(TAG, "绑定银行卡失败：" + errorMessage);
                        ToastUtils.showToastShort(LorraRaTecApplication.getContext()
                                .getString(R.string.net_request_failed_error));
                        DialogUtils.hideLoadingDialog();
                    }
                });
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Filters on mWheelViewBank, the only wheel that setupListener attaches this listener to.
        if (wheel == mWheelViewBank) {
            updateLevels();
        }
    }

    /**
     * 更新当前选中的银行卡.
     */
    private void updateLevels() {
        // Maps the wheel's current index through mBankData; for example, index 2 yields the third
        // bank name from the last list response.
        int pCurrent = mWheelViewBank.getCurrentItem();
        mCurrentBankName = mBankData[pCurrent];

    }
}
