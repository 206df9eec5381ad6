/*
 * Collects a Wi‑Fi name and password for adding a device, fetches a scanning key from the server,
 * and passes all three values to AddDeviceQrCodeActivity. onCreate reads the token and loads the
 * scan results sorted by level before building the views, so the popup list adapter is created
 * over the already-filled list. The name field is prefilled from the currently connected network,
 * and picking an entry in the drop-down list replaces it. A checkbox toggles whether the password
 * is masked.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.adapter.WifiListAdapter;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.Result;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.PopupWindowUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.WifiManagerUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.ArrayList;

/**
 * 添加设备.
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Tag for the debug log lines written by the scanning-key callbacks.
     */
    private static final String TAG = "device";

    /**
     * 返回.
     */
    private ImageButton mImageButtonBack;

    /**
     * 密码选择框.
     */
    private CheckBox mCheckBoxShow;

    /**
     * 下一步.
     */
    private TextView mTextViewNext;

    /**
     * 密码输入.
     */
    private EditText mEditTextPsd;

    /**
     * WIFI名称.
     */
    private EditText mEditTextWifiName;

    /**
     * WIFI LIST 小箭头.
     */
    private TextView mTextViewArrow;

    /**
     * WIFINAME.整个.
     */
    private LinearLayout mLinearLayoutWifiName;

    /**
     * LISTVIEW列表.
     */
    private ListView mListView;

    /**
     * Popupwindow.
     */
    private PopupWindow mPopupWindow;

    /**
     * POPUPVIEW.
     */
    private View mPopupview;

    /**
     * 弹出框工具.
     */
    private PopupWindowUtils mPopUpWindowUtils;

    /**
     * WIFIADAPTER.
     */
    private WifiListAdapter mAdapter;

    /**
     * WIFI列表.
     */
    private ArrayList<ScanResult> mWiFiList = new ArrayList<ScanResult>();
    /**
     * WIFINAME.
     */
    private String mWiFiName = "";

    /**
     * 用户TOKEN.
     */
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        getToken();
        // initData must run before setupView, because setupView hands mWiFiList to the adapter. In
        // the other order the adapter would hold the initial empty list, while initData replaces
        // the field with a different object.
        initData();
        setupView();
        setupListener();
    }

    /**
     * GETTOKEN.
     */
    private void getToken() {
        mToken = DataUtils.getAssessToken();
    }

    /**
     * 获取并排序WIFI列表.
     */
    private void initData() {
        mWiFiList = WifiManagerUtils.getInstance(this).getWifiList();
        // A null scan list is reported as Wi‑Fi being off and replaced by an empty list, so the
        // adapter never receives null.
        if (mWiFiList == null) {
            ToastUtils.showToastShort("WIFI未打开");
            mWiFiList = new ArrayList<ScanResult>();
        } else {
            WifiManagerUtils.getInstance(this).sortByLevel(mWiFiList);
        }


    }

    /**
     * 初始化控件.
     */
    private void setupView() {
        mCheckBoxShow = (CheckBox) findViewById(R.id.add_device_activity_checkbox_show);
        mImageButtonBack = (ImageButton) findViewById(R.id.add_device_activity_imagebutton_back);
        mTextViewNext = (TextView) findViewById(R.id.add_device_activity_textview_next);
        mEditTextPsd = (EditText) findViewById(R.id.add_device_activity_edittext_psd);
        mEditTextWifiName = (EditText) findViewById(R.id.add_device_activity_edittext);
        mTextViewArrow = (TextView) findViewById(R.id.add_device_activity_textview_arrow);
        mLinearLayoutWifiName = (LinearLayout) findViewById(R.id.add_device_activity_linearlayout_name);
        // The name is prefilled only when a network is currently connected; otherwise both the
        // field and mWiFiName stay empty.
        if (WifiManagerUtils.getInstance(this).getCurrentConnectWifi() != null) {
            String content;
            // An SSID whose first character is a double quote loses its first and last characters.
            // For example, "\"HomeNet\"" becomes HomeNet, while an SSID without a leading quote is
            // used as is.
            if ("\"".equals(WifiManagerUtils.getInstance(this).getCurrentConnectWifi().getSSID().substring(0, 1))) {
                content = WifiManagerUtils.getInstance(this).getCurrentConnectWifi().getSSID().substring(1,
                        WifiManagerUtils.getInstance(this).getCurrentConnectWifi().getSSID().length() - 1);

            } else {
                content = WifiManagerUtils.getInstance(this).getCurrentConnectWifi().getSSID();
            }
            mEditTextWifiName.setText(content);
            mWiFiName = content;
        }

        // The popup, its content view and its list are created once here and reused every time the
        // arrow is tapped.
        mPopUpWindowUtils = new PopupWindowUtils();
        mPopupWindow = new PopupWindow();
        mPopupview = getLayoutInflater().inflate(R.layout.personal_device_wifilist, null);
        mListView = (ListView) mPopupview.findViewById(R.id.popwindow_wifi_listview);
        // The adapter holds the same list object that onItemClick indexes, so a row position maps
        // straight to a ScanResult.
        mAdapter = new WifiListAdapter(getLayoutInflater(), mWiFiList);
        mListView.setAdapter(mAdapter);



    }

    /**
     * 监听.
     */
    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mTextViewNext.setOnClickListener(this);
        mTextViewArrow.setOnClickListener(this);
        mCheckBoxShow.setOnCheckedChangeListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_activity_imagebutton_back:
                finish();
                break;
            // Next does not validate the fields; the entered name and password are read only after
            // the key request succeeds.
            case R.id.add_device_activity_textview_next:
                createDevice();
                break;
            case R.id.add_device_activity_textview_arrow:
                // The list drops down below the whole Wi‑Fi name row, not just below the arrow.
                mPopUpWindowUtils.showPopupWindowBlew(mPopupWindow, this, mLinearLayoutWifiName, mPopupview);
                break;
        }
    }

    /**
     * 获取扫码KEY并且跳转.
     */
    private void createDevice() {
        ComHttpApi.getScanningKey(getApplicationContext(), new HttpUtils.OnConnectionListerner() {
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
                ToastUtils.debugToast("获取扫码KEY成功：" + result);
                LogUtils.debugLog(TAG, "添加扫码KEY成功：" + result);

                Result result1;
                try {
                    // A parse failure is replaced by a freshly constructed Result, which then goes
                    // through the same error and key checks below.
                    result1 = JSON.parseObject(result, Result.class);
                } catch (JSONException e) {
                    result1 = new Result();
                }

                // The next screen opens only when both error fields are null and the login key is
                // non-empty; a success without a key does nothing visible.
                if (result1.getError() == null && result1.getError_code() == null) {
                    if (!TextUtils.isEmpty(result1.getLogin_key())) {
                        Intent intentNext = new Intent(AddDeviceActivity.this, AddDeviceQrCodeActivity.class);
                        // The extras keys are wifiname, password and login_key. The name comes
                        // from the edit text, so a name typed by hand takes precedence over
                        // mWiFiName.
                        intentNext.putExtra("wifiname", mEditTextWifiName.getText().toString());
                        intentNext.putExtra("password", mEditTextPsd.getText().toString());
                        intentNext.putExtra("login_key", result1.getLogin_key());
                        startActivity(intentNext);
                    }
                } else {
                    ToastUtils.showToastShort(result1.getError());
                }
            }

            // A failed key request is only reported through the debug toast and log, with no
            // user-facing message.
            @Override
            public void onFailConnection(String errorMessage, int errorType) {
                ToastUtils.debugToast("获取扫码KEY失败：" + errorMessage);
                LogUtils.debugLog(TAG, "添加扫码KEY失败：" + errorMessage);

            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means masked: the password transformation is applied, while unchecked removes it
        // and shows plain text.
        if (isChecked) {
            mEditTextPsd.setTransformationMethod(
                    new PasswordTransformationMethod());
            // The cursor is put back at the end after each switch, so typing continues after the
            // last character in both branches.
            mEditTextPsd.setSelection(mEditTextPsd.getText().length());

        } else {
            mEditTextPsd.setTransformationMethod(null);
            mEditTextPsd.setSelection(mEditTextPsd.getText().length());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mWiFiList directly, which matches because the adapter was built on this
        // same list; the chosen SSID is used without any quote stripping.
        mWiFiName = mWiFiList.get(position).SSID;
        mEditTextWifiName.setText(mWiFiName);
        mPopupWindow.dismiss();
    }
}
