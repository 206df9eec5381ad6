/*
 * Lets the user release a device's binding. The screen reads the device id from its launching
 * Intent and the access token from the cached login result. When the unbind button is pressed, it
 * sends an update request that sets the device status to "0" and reports the outcome with toasts.
 * The back button closes the screen. A reply parsed with ResultUtils counts as success only when
 * both its error and error_code are null.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.DeviceResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.HashMap;

/**
 * 解除设备绑定
 *
 */
public class ManageDeviceActivity extends BaseActivity implements View.OnClickListener {
    // --field--
    private int id;
    /**
     * Captured once in onCreate from the shared login cache, so a token stored there later is not
     * seen while this screen lives.
     */
    private String mToken;
    private static final String TAG = "device";

    // --Intent--
    private Intent mIntent;

    // --widget--
    private ImageButton mImageButtonBack;
    private LinearLayout mLinearLayoutChange;
    private LinearLayout mLinearLayoutDetail;
    private LinearLayout mLinearLayoutUpdate;
    private Button mButtonUnBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_device);
        LorraRaTecApplication.getInstatnce().addActivity(this);

        mIntent = getIntent();
        // Falls back to 0 when the launching Intent carries no "id" extra, and the request then
        // targets device "0".
        id = mIntent.getIntExtra("id", 0);
        mToken = CacheObject.LOGIN_INFO_INSTANCE.getAccess_token();

        //绑定控件
        mImageButtonBack = (ImageButton) findViewById(R.id.manage_device_activity_imagebutton_back);
        mLinearLayoutChange = (LinearLayout) findViewById(R.id.manage_device_activity_linearlayout_change);
        mLinearLayoutDetail = (LinearLayout) findViewById(R.id.manage_device_activity_linearlayout_look);
        mLinearLayoutUpdate = (LinearLayout) findViewById(R.id.manage_device_activity_linearlayout_update);
        mButtonUnBind = (Button) findViewById(R.id.manage_device_activity_button_unbind);

        //设置监听器
        mImageButtonBack.setOnClickListener(this);
        mLinearLayoutChange.setOnClickListener(this);
        mLinearLayoutDetail.setOnClickListener(this);
        mLinearLayoutUpdate.setOnClickListener(this);
        mButtonUnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_device_activity_imagebutton_back://返回
                finish();
                break;
            case R.id.manage_device_activity_button_unbind://解除绑定
                unBindDevice();
                break;
            default:
                break;
        }
    }

    /**
     * 解除绑定设备
     */
    private void unBindDevice() {
        HashMap<String, String> parameter = new HashMap<>();
        // Status "0" is the only body field. The device id is passed separately as a string, so id
        // 15 becomes "15".
        parameter.put("status", "0");
        LogUtils.debugLog(TAG,id+"");
        ComHttpApi.updateDevice(getApplicationContext(), mToken, id+"", parameter, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnectionState, String connectionUrl) {
                // Only a failed connection check gives user feedback here. A successful check is
                // silent, and the outcome arrives through the success or failure callback.
                if (!isConnectionState) {
                    ToastUtils.showToastLong(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String successContent) {
                LogUtils.debugLog(TAG,"解除绑定成功："+successContent);
                ToastUtils.debugToast("解除绑定成功："+successContent);

                DeviceResult deviceResult;
                try{
                    deviceResult= ResultUtils.parseObject(successContent,DeviceResult.class);
                }catch (JSONException e){
                    deviceResult=new DeviceResult();
                    deviceResult.setError(getString(R.string.net_request_failed_error));
                }

                // Both error fields must be null for success. A parsed reply with only error_code
                // set still goes to the else branch, which toasts getError().
                if(deviceResult.getError()==null&&deviceResult.getError_code()==null){
                    ToastUtils.showToastLong("解除绑定成功！");
                }else {
                    ToastUtils.showToastLong(deviceResult.getError());
                }
            }

            @Override
            public void onFailConnection(String failErrorMessage, int errorCode) {
                // The server's detail goes only to the debug log and debug toast. The user sees a
                // short fixed failure message.
                LogUtils.debugLog(TAG,"解除绑定失败："+failErrorMessage);
                ToastUtils.debugToast("解除绑定失败："+failErrorMessage);
                ToastUtils.showToastShort("解除绑定失败！");
            }
        });
    }
}
