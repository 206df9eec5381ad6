/*
 * Shows a teacher their students in a pull-to-refresh list, loaded with the stored access token,
 * and opens a student's detail screen on tap. onCreate reads the token and wires up the views.
 * onResume and each pull call refreshData, whose callbacks parse the reply, swap in a new list and
 * adapter, and clear the spinner. Item taps index into mDatas, so that list must stay in step with
 * the adapter on screen.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.adapter.RecyclerViewStudentAdapter;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.StudentResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师端加载所有的学生
 *
 */
public class MyStudentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RecyclerViewStudentAdapter.StudnetItemClickListener {
    private static final String TAG = "student";
    private ImageButton mImageButtonBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerViewStudentAdapter mAdapter;
    /**
     * Set only once, in onCreate through getToken, so a token stored later is not used until the
     * activity is created again.
     */
    private String token = "";
    /**
     * Starts empty, so the first adapter shows no rows; refreshData replaces this reference rather
     * than adding to it.
     */
    private List<StudentResult> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_student);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        // The order matters: setupListener uses the views and the adapter that setupView creates.
        getToken();
        setupView();
        setupListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting queues the work on the layout's message queue, so the spinner is switched on
        // once the view is attached. The load runs on every resume, including the return from a
        // student's detail screen.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
    }

    /**
     * 获得令牌
     */
    private void getToken() {
        token = DataUtils.getAssessToken();
    }

    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.my_student_activity_imagebutton_back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_student_activity_swipeLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setProgressBackgroundColor(R.color.white);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_student_activity_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Bound to the initial empty mDatas; the first successful load replaces this adapter.
        mAdapter = new RecyclerViewStudentAdapter(mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setupListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mImageButtonBack.setOnClickListener(this);
        mAdapter.setOnItemClickListener(this);
    }


    /**
     * 获得学生列表
     */
    private void refreshData() {
        TecHttpApi.getStudentList(LorraRaTecApplication.getContext(), token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean connection, String cause) {
                // Only a failed connection is handled here; after a good connection, the success
                // or fail callback stops the spinner.
                if (!connection) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showToastShort(getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String result) {
                LogUtils.debugLog(TAG, "获取学生列表成功：" + result);
                ToastUtils.debugToast("获取学生列表成功：" + result);
                try {
                    // The body is expected to be a JSON array of students; any other shape throws
                    // JSONException and goes to the error-object path below.
                    List<StudentResult> datas = JSON.parseArray(result, StudentResult.class);
                    // mDatas is replaced, not filled, so the old adapter still holds the old list
                    // and a new adapter is built; an empty body (null) keeps both as they were.
                    if (datas != null) {
                        mDatas = datas;
                        LogUtils.debugLog(TAG, "" + mDatas.size());
                        LogUtils.debugLog(TAG, "快快快快快快" + mDatas.size());
                        mSwipeRefreshLayout.setRefreshing(false);
                        mAdapter = new RecyclerViewStudentAdapter(mDatas);
                        mRecyclerView.setAdapter(mAdapter);
                        // The new adapter needs the listener set again, or taps on the new rows
                        // would do nothing.
                        mAdapter.setOnItemClickListener(MyStudentActivity.this);
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                    }
                } catch (JSONException e) {
                    // A reply that is not an array is read as an error object, and its getError
                    // text is shown; if that parse also fails, a generic failure message is shown.
                    try {
                        ErrorResult errorResult = JSON.parseObject(result, ErrorResult.class);
                        ToastUtils.showToastShort(errorResult.getError());
                    } catch (JSONException e1) {
                        ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                    }
                    // Placed after both inner branches, so the spinner stops on either parse
                    // failure.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailConnection(String result, int httpCode) {
                LogUtils.debugLog(TAG, "获取学生列表失败：" + result);
                ToastUtils.debugToast("获取学生列表失败：" + result);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_student_activity_imagebutton_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The pull gesture already shows the spinner, so only the load needs to start.
        refreshData();
    }

    @Override
    public void onItemClick(View view, int postion) {
        LogUtils.debugLog(TAG, "点击了事件");
        Intent intent = new Intent(this, StudentDetailActivity.class);
        // postion indexes mDatas, which matches the list the current adapter was built from,
        // because a successful load replaces both together; the tapped student's uid is passed
        // under the key "suid".
        intent.putExtra("suid", mDatas.get(postion).getUid());
        startActivity(intent);
    }
}
