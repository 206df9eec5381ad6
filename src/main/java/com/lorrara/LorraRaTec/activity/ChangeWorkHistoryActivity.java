/*
 * Lets the user edit an existing work-history entry. The screen is prefilled from intent extras,
 * and both years are picked in a bottom popup holding two wheel views. Saving sends the text and
 * years through TecHttpApi.updateWorkHistory and closes the screen when the reply carries no
 * error. onCreate must read the token and id first, bind views before attaching listeners, and
 * fill the wheels last. Wheel callbacks keep mCurrentStartTime and mCurrentEndTime in step with
 * the wheels, but only the popup's OK button copies them into the visible fields.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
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

public class ChangeWorkHistoryActivity extends BaseActivity implements View.OnClickListener,
        OnWheelChangedListener {
    private ImageButton mImageButtonBack;
    private TextView mTextViewSave;
    private TextView mTextViewStartTime, mTextViewEndTime;
    private EditText mEditTextContent;

    private View mPopupViewTime;
    private PopupWindow mPopupWindowTime;
    private TextView mTextViewOk, mTextViewCancle;
    private WheelView mWheelStartTime, mWheelEndTime;

    /**
     * Start-year choices, 26 entries from 1990 to 2015; a start wheel index maps straight into
     * this array.
     */
    private String[] mStartDatas = new String[] { "1990", "1991", "1992", "1993", "1994", "1995", "1996", "1997", "1998",
            "1999", "2000", "2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011",
            "2012", "2013", "2014", "2015" };
    /**
     * End-year choices; initData maps every start year to this same array, so the end list stays
     * the same whichever start year is picked.
     */
    private String[] mEndDatas = new String[] { "1990", "1991", "1992", "1993", "1994", "1995", "1996", "1997", "1998",
            "1999", "2000", "2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011",
            "2012", "2013", "2014", "2015" };
    /**
     * Both years start at the first entry, so pressing OK without turning either wheel writes
     * "1990" into both fields.
     */
    private String mCurrentStartTime = "1990";
    protected String mCurrentEndTime = "1990";
    /**
     * Keyed by start year and filled by initData; updateLevels looks up the end-wheel contents
     * here.
     */
    protected Map<String, String[]> mEndDatasMap = new HashMap<String, String[]>();

    /**
     * Anchor view used to place the time popup at the bottom of the screen.
     */
    private View mView;
    private Intent intent;
    /**
     * Id of the record being edited, taken from the "id" extra and sent with the update request.
     */
    private String mId;

    private String mUid, mToken;

    private static final String TAG = "info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_work_history);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        getUidAndToken();
        initId();
        setupView();
        setupListener();
        setUpData();
    }

    private void getUidAndToken() {
        mUid = DataUtils.getUid();
        mToken = DataUtils.getAssessToken();
    }

    private void initId() {
        intent = getIntent();
        mId = intent.getStringExtra("id");
    }

    private void setupView() {
        // The popup layout is inflated only once here and reused; each open wraps it in a new
        // PopupWindow.
        mView = findViewById(R.id.add_work_exp_activity_layout);

        mPopupViewTime = getLayoutInflater().inflate(R.layout.time_popupwindow_layout, null);
        mTextViewOk = (TextView) mPopupViewTime.findViewById(R.id.time_popupwindow_textview_ok);
        mTextViewCancle = (TextView) mPopupViewTime.findViewById(R.id.time_popupwindow_textview_cancle);
        mWheelStartTime = (WheelView) mPopupViewTime.findViewById(R.id.time_popoupwindow_start_time);
        mWheelEndTime = (WheelView) mPopupViewTime.findViewById(R.id.time_popoupwindow_end_time);

        mImageButtonBack = (ImageButton) findViewById(R.id.change_work_exp_activity_imagebutton_back);
        mTextViewSave = (TextView) findViewById(R.id.change_work_exp_activity_textview_save);

        mTextViewStartTime = (TextView) findViewById(R.id.change_reward_activity_textview_starttime);
        mTextViewEndTime = (TextView) findViewById(R.id.change_reward_activity_textview_endtime);
        mEditTextContent = (EditText) findViewById(R.id.change_reward_activity_edittext_descr);
        // Prefilling from the extras lets save pass its empty check without the picker ever being
        // opened.
        mTextViewStartTime.setText(intent.getStringExtra("starttime"));
        mTextViewEndTime.setText(intent.getStringExtra("endtime"));
        mEditTextContent.setText(intent.getStringExtra("experience"));
    }

    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mTextViewStartTime.setOnClickListener(this);
        mTextViewEndTime.setOnClickListener(this);
        mTextViewSave.setOnClickListener(this);
        // Cancel and OK live inside the popup view, so they can be wired here before the popup is
        // ever shown.
        mTextViewCancle.setOnClickListener(this);
        mTextViewOk.setOnClickListener(this);
        mWheelStartTime.addChangingListener(this);
        mWheelEndTime.addChangingListener(this);
    }

    /**
     * Gives each of the 26 start years a map entry that points to the full mEndDatas array.
     */
    private void initData() {
        for (int i = 0; i < mStartDatas.length; i++) {
            mEndDatasMap.put(mStartDatas[i], mEndDatas);
        }
    }

    private void setUpData() {
        // initData must run before updateLevels; otherwise the lookup returns null and the end
        // wheel gets one blank item.
        initData();
        mWheelStartTime.setVisibleItems(9);
        mWheelEndTime.setVisibleItems(9);
        mWheelStartTime.setViewAdapter(new ArrayWheelAdapter<String>(this, mStartDatas));
        updateLevels();
    }

    /**
     * Reads the start wheel's index, for example 5 gives "1995". It then looks up that year's end
     * list, gives the end wheel a new adapter for it and moves that wheel back to its first item.
     */
    private void updateLevels() {
        int pCurrent = mWheelStartTime.getCurrentItem();
        mCurrentStartTime = mStartDatas[pCurrent];
        String[] levels = mEndDatasMap.get(mCurrentStartTime);
        // A single blank entry keeps the end wheel from being empty when a start year has no map
        // entry.
        if (levels == null) {
            levels = new String[] { "" };
        }
        mWheelEndTime.setViewAdapter(new ArrayWheelAdapter<String>(this, levels));
        mWheelEndTime.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.change_work_exp_activity_imagebutton_back:
            finish();
            break;
        case R.id.change_work_exp_activity_textview_save:
            save();
            break;

        // Both the start field and the end field open the same popup, which picks both years at
        // once; the newest PopupWindow is the one that Cancel and OK dismiss.
        case R.id.change_reward_activity_textview_starttime:
            mPopupWindowTime = new PopupWindow();
            PopupWindowUtils.showPopupWindowAtBottom(mPopupWindowTime, this, mView, mPopupViewTime);
            break;

        case R.id.change_reward_activity_textview_endtime:
            mPopupWindowTime = new PopupWindow();
            PopupWindowUtils.showPopupWindowAtBottom(mPopupWindowTime, this, mView, mPopupViewTime);
            break;
        // Cancel closes the popup and leaves both fields as they were.
        case R.id.time_popupwindow_textview_cancle:
            mPopupWindowTime.dismiss();
            break;
        // OK overwrites both fields with the years tracked from the wheels.
        case R.id.time_popupwindow_textview_ok:
            mTextViewStartTime.setText(mCurrentStartTime);
            mTextViewEndTime.setText(mCurrentEndTime);

            mPopupWindowTime.dismiss();
            break;

        default:
            break;
        }
    }

    /**
     * All three fields must be non-empty; otherwise a toast is shown and no request is sent.
     */
    private void save() {

        if (mEditTextContent.getText().length() == 0 || mTextViewStartTime.getText().length() == 0
                || mTextViewEndTime.getText().length() == 0) {
            ToastUtils.showToastShort("输入内容不能为空！");
        } else {
            updateWorkHistory();
        }
    }

    private void updateWorkHistory() {
        // Sends the record id, the token, the description and both year strings exactly as they
        // appear on screen.
        TecHttpApi.updateWorkHistory(getApplicationContext(), mId, mToken, mEditTextContent.getText().toString(),
                mTextViewStartTime.getText().toString(), mTextViewEndTime.getText().toString(), new HttpUtils.OnConnectionListerner() {

                    @Override
                    public void onSuccessConnection(String response) {
                        ToastUtils.debugToast("修改工作经历成功：" + response);
                        LogUtils.debugLog(TAG, "修改工作经历成功：" + response);
                        ErrorResult result;
                        try {
                            // A reply that cannot be parsed becomes an ErrorResult holding the
                            // generic failure text, so the check below shows a toast instead of
                            // closing the screen.
                            result = ResultUtils.parseObject(response, ErrorResult.class);
                        } catch (JSONException e) {
                            result = new ErrorResult();
                            result.setError(getString(R.string.net_request_failed_error));
                        }
                        // Success needs both error and error_code to be absent; a reply with only
                        // error_code shows the generic failure text, because getError is null.
                        if (result.getError() == null && result.getError_code() == null) {
                            finish();
                        } else {
                            ToastUtils.showToastShort(result.getError() != null ? result.getError()
                                    : getString(R.string.net_request_failed_error));
                        }
                    }

                    // A failed request only produces debug output here, and the screen stays open.
                    @Override
                    public void onFailConnection(String response, int code) {
                        ToastUtils.debugToast("修改工作经历失败：" + response);
                        LogUtils.debugLog(TAG, "修改工作经历失败：" + response);

                    }

                    @Override
                    public void isConnection(boolean isConnection, String error) {
                        if (!isConnection)
                            ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(
                                    R.string.net_connect_failed_error));
                    }
                });
    }

    /**
     * A change on the start wheel rebuilds the end wheel. A change on the end wheel reads
     * mEndDatas at the new index (index 3 gives "1993"), which matches the adapter because every
     * map value is that array.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mWheelStartTime) {
            updateLevels();
        } else if (wheel == mWheelEndTime) {
            mCurrentEndTime = mEndDatas[mWheelEndTime.getCurrentItem()];

        }
    }

}
