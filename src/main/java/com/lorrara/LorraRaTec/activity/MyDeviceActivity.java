/*
 * Lists the user's devices. On each resume and each pull-to-refresh, it fetches the device list
 * with the cached access token, rebuilds the RecyclerView adapter from the parsed list and stops
 * the refresh spinner. Tapping a row opens ManageDeviceActivity with that device's id taken from
 * mDatas, and the add label opens AddDeviceActivity. A body that is not a JSON array is parsed
 * again as an ErrorResult whose message is toasted. Every failure path clears the spinner as well.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.adapter.RecyclerViewDeviceAdapter;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.DeviceResult;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备Activity
 */

public class MyDeviceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RecyclerViewDeviceAdapter.DeviceItemClickListener {
    //定义类的TAG
    private static final String TAG = "device";
    //返回键
    private ImageButton mImageButtonBack;
    //控件
    private TextView mTextViewAdd;//添加设备
    private RecyclerView mRecyclerView;//设备列表
    //下拉刷新
    private SwipeRefreshLayout mSwipeRefreshLayout;

    //数据
    private RecyclerViewDeviceAdapter mAdapter;//适配器

    /**
     * Read once in onCreate by getToken, before onResume sends the first request.
     */
    private String token = "";

    /**
     * Starts empty so the first adapter has a list to show before any response; refreshData
     * replaces it as a whole on a successful parse.
     */
    private List<DeviceResult> mDatas = new ArrayList<>();//列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        getToken();
        setupView();
        setupListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the layout's message queue, so the indicator is switched on once the view is
        // attached, and the load starts in the same runnable.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }


    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.my_device_activity_imagebutton_back);
        mTextViewAdd = (TextView) findViewById(R.id.my_device_activity_textview_add);
        //下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_device_activity_swipeLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setProgressBackgroundColor(R.color.white);
        //列表
        mRecyclerView = (RecyclerView) findViewById(R.id.my_device_activity_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This first adapter wraps the initial empty list; refreshData later installs a new
        // adapter instead of updating this one.
        mAdapter = new RecyclerViewDeviceAdapter(mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setupListener() {
        mTextViewAdd.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mImageButtonBack.setOnClickListener(this);
        // This binds the listener only to the initial adapter; refreshData sets it again on each
        // new adapter it creates.
        mAdapter.setOnItemClickListener(this);
    }

    private void getToken() {
        token = DataUtils.getAssessToken();
    }

    private void refreshData() {
        ComHttpApi.getDeviceList(LorraRaTecApplication.getContext(), token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String mResult) {
                // Only a lost connection acts here: it stops the spinner and toasts, and no
                // success or fail callback is relied on to do it.
                if (!isConnection) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String mResult) {
                LogUtils.debugLog(TAG, "获取设备列表成功：" + mResult);
                ToastUtils.debugToast("获取设备列表成功：" + mResult);
                try {
                    // mDatas is reassigned to the parsed list, so onItemClick indexes the same
                    // list the current adapter shows; an empty body (null) keeps both as they were.
                    List<DeviceResult> datas = JSON.parseArray(mResult, DeviceResult.class);
                    if (datas != null) {
                        mDatas = datas;
                        LogUtils.debugLog(TAG, "快快快快快快" + mDatas.size());
                        mAdapter = new RecyclerViewDeviceAdapter(mDatas);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mAdapter.setOnItemClickListener(MyDeviceActivity.this);
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                    }
                } catch (JSONException e) {
                    try {
                        // The body was not an array, so it is read as an error object and its
                        // message is toasted; if that parse also fails, the generic request-failed
                        // text is shown.
                        ErrorResult errorResult = JSON.parseObject(mResult, ErrorResult.class);
                        ToastUtils.showToastShort(errorResult.getError());
                    } catch (JSONException e1) {
                        ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                    }
                    // Placed after the inner try, so the spinner stops whichever fallback branch
                    // ran.
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailConnection(String mError, int errorCode) {
                LogUtils.debugLog(TAG, "获取设备列表失败：" + mError);
                ToastUtils.debugToast("获取设备列表失败：" + mError);
                // This failure path only logs for debugging and shows no user toast, but it still
                // stops the spinner.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The pull gesture has already turned the spinner on, so unlike onResume this goes
        // straight to the request.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_device_activity_imagebutton_back:
                finish();
                break;
            case R.id.my_device_activity_textview_add:
                Intent intentDevice = new Intent(this, AddDeviceActivity.class);
                startActivity(intentDevice);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int postion) {
        LogUtils.debugLog(TAG, "点击了事件");
        Intent intent = new Intent(this, ManageDeviceActivity.class);
        // postion indexes mDatas, which refreshData keeps pointed at the list the current adapter
        // displays. The selected device's id is passed under the "id" extra.
        intent.putExtra("id", mDatas.get(postion).getId());
        startActivity(intent);
    }
}
