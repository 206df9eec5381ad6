/*
 * Shows the user's message list and lets them clear it. On resume and on pull-to-refresh,
 * updateeMessage fetches the list with the cached token, stops the spinner and replaces the
 * adapter with one built on the parsed list. The clear label calls deleteMessage and, on success,
 * reloads through getMessage; getMessage parses the body the same way but never touches the
 * spinner. A body that is not a JSON array is read as an ErrorResult, and its message is toasted
 * when present. A body that fits neither shape is ignored without a toast.
 */
package com.lorrara.LorraRaTec.activity;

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
import com.lorrara.LorraRaTec.adapter.RecyclerViewMessageAdapter;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.MessageResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息Activity
 */

public class MyMessagesActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    //定义类的TAG
    private static final String TAG = "messaage";
    //返回按钮
    private ImageButton mImageButtonBack;
    //定义控件
    private RecyclerView mRecyclerViewMessages;//消息列表
    private RecyclerViewMessageAdapter mAdapter;//消息列表适配器
    //刷新控件
    private SwipeRefreshLayout mSwipeRefreshLayout;
    //清空按钮
    private TextView mTextViewClear;

    /**
     * Each successful parse replaces this list rather than changing it; the adapter built in
     * setupView keeps the initial empty list until the first response arrives.
     */
    private List<MessageResult> mDatas = new ArrayList<>();
    private String token = "";
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_messages);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        getTokenAndUid();
        setupView();
        setupListener();
    }

    private void getTokenAndUid() {
        token = DataUtils.getAssessToken();
        uid = DataUtils.getUid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the layout's queue so the spinner is turned on after the view is attached;
        // updateeMessage then turns it off on every callback path.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                updateeMessage();
            }
        });
    }

    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.my_messages_activity_imagebutton_back);
        mRecyclerViewMessages = (RecyclerView) findViewById(R.id.my_messages_activity_recyclerview);
        mRecyclerViewMessages.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerViewMessageAdapter(mDatas);
        mRecyclerViewMessages.setAdapter(mAdapter);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_messages_activity_swipeLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setProgressBackgroundColor(R.color.white);
        mTextViewClear = (TextView) findViewById(R.id.my_messages_activitytextview_clear);
    }

    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mTextViewClear.setOnClickListener(this);

    }

    /**
     * Reload used after a clear. It parses the same way as updateeMessage but leaves the refresh
     * indicator alone, since a clear starts from a tap and never turns the spinner on.
     */
    private void getMessage() {
        ComHttpApi.getMessageList(getApplicationContext(), token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String mResult) {
                if (!isConnection) {
                    ToastUtils.showToastLong(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String mResult) {
                ToastUtils.debugToast("获取消息列表成功：" + mResult);
                LogUtils.debugLog(TAG, "获取消息列表成功：" + mResult);
                try {
                    mDatas = JSON.parseArray(mResult, MessageResult.class);
                    // A new adapter is built and set instead of notifying the old one, because
                    // mDatas now refers to a different list object from the one the old adapter
                    // holds.
                    mRecyclerViewMessages.setLayoutManager(new LinearLayoutManager(MyMessagesActivity.this));
                    mAdapter = new RecyclerViewMessageAdapter(mDatas);
                    mRecyclerViewMessages.setAdapter(mAdapter);
                } catch (JSONException e) {
                    // Parsing as an array fails when the server returns an error object, so the
                    // body is re-read as ErrorResult, and its message is shown only when it is
                    // non-null. A body that fits neither shape is dropped silently.
                    try {
                        ErrorResult errorResult = JSON.parseObject(mResult, ErrorResult.class);
                        if (errorResult.getError() != null)
                            ToastUtils.showToastLong(errorResult.getError());
                    } catch (JSONException e1) {
                    }
                }
            }

            @Override
            public void onFailConnection(String mError, int errorCode) {
                // A failed reload after clearing only writes debug output; the user sees no
                // message and the old list stays on screen.
                ToastUtils.debugToast("获取消息列表失败：" + mError);
                LogUtils.debugLog(TAG, "获取消息列表失败：" + mError);
            }
        });
    }

    /**
     * 更新消息
     */
    private void updateeMessage() {
        ComHttpApi.getMessageList(getApplicationContext(), token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String mResult) {
                if (!isConnection) {
                    ToastUtils.showToastLong(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccessConnection(String mResult) {
                ToastUtils.debugToast("获取消息列表成功：" + mResult);
                LogUtils.debugLog(TAG, "获取消息列表成功：" + mResult);
                // Stopped before parsing, so every delivered response ends the refresh, whether or
                // not the body parses.
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    mDatas = JSON.parseArray(mResult, MessageResult.class);
                    mRecyclerViewMessages.setLayoutManager(new LinearLayoutManager(MyMessagesActivity.this));
                    mAdapter = new RecyclerViewMessageAdapter(mDatas);
                    // Same replacement as in getMessage: a fresh adapter over the new list object,
                    // with the layout manager set again.
                    mRecyclerViewMessages.setAdapter(mAdapter);
                } catch (JSONException e) {
                    try {
                        ErrorResult errorResult = JSON.parseObject(mResult, ErrorResult.class);
                        if (errorResult.getError() != null)
                            ToastUtils.showToastLong(errorResult.getError());
                    } catch (JSONException e1) {
                    }
                }
            }

            @Override
            public void onFailConnection(String mError, int errorCode) {
                ToastUtils.debugToast("获取消息列表失败：" + mError);
                LogUtils.debugLog(TAG, "获取消息列表失败：" + mError);
                // Clears the spinner on a failed request; there is no user toast, only debug
                // output.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_messages_activity_imagebutton_back:
                finish();
                break;
            case R.id.my_messages_activitytextview_clear:
                clearMessage();
                break;
            default:
                break;
        }
    }

    private void clearMessage() {
        // deleteMessage takes only the token. On a delivered response, getMessage reloads the
        // list; on a failure, the displayed list is left unchanged.
        ComHttpApi.deleteMessage(getApplicationContext(), token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String mResult) {
                if (!isConnection) {
                    ToastUtils.showToastLong(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String mResult) {
                ToastUtils.debugToast("清空消息成功："+mResult);
                LogUtils.debugLog(TAG, "清空消息成功:" + mResult);
                // Any delivered response is treated as a success here; mResult is used only for
                // debug output before the reload.
                ToastUtils.showToastLong("清空消息成功！");
                getMessage();
            }

            @Override
            public void onFailConnection(String mError, int errorCode) {
                ToastUtils.debugToast("清空消息失败："+mError);
                LogUtils.debugLog(TAG, "清空消息失败:" + mError);
                ToastUtils.showToastLong("清空消息失败！");
            }
        });
    }

    @Override
    public void onRefresh() {
        // The gesture has already switched the indicator on, so this goes straight to
        // updateeMessage, which switches it off on every callback.
        updateeMessage();
    }

}
