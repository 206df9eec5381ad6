/*
 * Shows one student's profile and course list, for the student id passed in the launching Intent
 * under "suid". onCreate reads that id and the stored token, binds the views, starts the photo
 * load and wires the back button. onResume then sends two separate requests, one for the profile
 * fields and one for the course list, so both refresh each time the screen returns to the
 * foreground. Each response is parsed with fastjson. An error object or a body that cannot be
 * parsed ends in a toast instead of view updates.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.adapter.RecyclerViewUnUsedPeriod;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.StudentCourseResult;
import com.lorrara.LorraRaTec.model.cachemodel.StudentResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.view.DividerItemDecoration;
import com.lorrara.LorraRaTec.view.widget.CircleImageView;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:学生详情Activity
 */
public class StudentDetailActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView mImageViewPhoto;
    private ImageButton mImageButtonBack;
    private TextView mTextViewName;
    private TextView mTextViewAge;
    private TextView mTextViewVIP;
    private TextView mTextViewUsedPeriod;
    private TextView mTextViewUnUsedPeriod;
    /**
     * Rows come from mDatas through RecyclerViewUnUsedPeriod, and the adapter is replaced whenever
     * a new course list arrives.
     */
    private RecyclerView mRecyclerView;//时间列表

    private RecyclerViewUnUsedPeriod mAdapter;

    /**
     * suid is the student being shown. uid and token belong to the signed-in user and are filled
     * once in getUidAndToken, before any request reads them.
     */
    private Intent mIntent = null;
    private String suid = "";
    private String uid = "";
    private String token = "";
    /**
     * Starts as an empty list so the adapter built in setupView has data before the first
     * response. initTime later points this field at a freshly parsed list instead of filling this
     * one.
     */
    private List<StudentCourseResult> mDatas = new ArrayList<>();

    //Log
    private static final String TAG = "student";

    /**
     * The order matters: getUidAndToken must run before initPhoto and before the requests in
     * onResume, because all of them build on suid and token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);
        //添加Activity到集合中
        LorraRaTecApplication.getInstatnce().addActivity(this);
        //获取UID和Token
        getUidAndToken();
        //初始化界面
        setupView();
        //添加照片
        initPhoto();
        //设置监听
        setupListener();
    }

    /**
     * Both requests run on every resume, not only once in onCreate, so returning to this screen
     * reloads the profile and the course list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //获取学生基本信息数据
        initBaseData();
        //获取学生时间数据
        initTime();
    }

    /**
     * 获取UID和Token
     */
    private void getUidAndToken() {
        //获取Intent
        mIntent = getIntent();
        // getStringExtra returns null when the caller did not put a "suid" extra.
        suid = mIntent.getStringExtra("suid");
        uid = DataUtils.getUid();
        token = DataUtils.getAssessToken();
    }

    /**
     * 加载界面
     */
    private void setupView() {
        mImageViewPhoto = (CircleImageView) findViewById(R.id.student_detail_activity_imageview_photo);
        mImageButtonBack = (ImageButton) findViewById(R.id.student_detail_activity_imagebutton_back);
        mTextViewName = (TextView) findViewById(R.id.student_detail_activity_textview_name);
        mTextViewAge = (TextView) findViewById(R.id.student_detail_activity_textview_age);
        mTextViewVIP = (TextView) findViewById(R.id.student_detail_activity_textview_vip);
        mTextViewUsedPeriod = (TextView) findViewById(R.id.student_detail_activity_textview_used_period);
        mTextViewUnUsedPeriod = (TextView) findViewById(R.id.student_detail_activity_textview_unused_period);

        mRecyclerView = (RecyclerView) findViewById(R.id.student_detail_activity_recyclerview);
        // A vertical linear list with a divider between rows.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        //设置适配器
        mAdapter = new RecyclerViewUnUsedPeriod(mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 加载头像
     */
    private void initPhoto() {
        //添加头像
        HttpUtils.addImageRequest(LorraRaTecApplication.getContext(),
                "http://img-srv.example/Icon-" + suid + ".jpg",
                mImageViewPhoto, R.mipmap.person_photo, R.mipmap.person_photo);
    }

    /**
     * 添加监听
     */
    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param v views
     */
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen and
        // returns to the previous one.
        switch (v.getId()) {
            case R.id.student_detail_activity_imagebutton_back:
                finish();
                break;
        }
    }

    /**
     * 获取学生基本信息数据
     */
    private void initBaseData() {
        // Fetches the profile for suid with the user's token. The listener below gets a
        // connectivity report, then either the raw body or a failure.
        TecHttpApi.getStudentDetail(getApplicationContext(), suid, token, new HttpUtils.OnConnectionListerner() {

            @Override
            public void isConnection(boolean isConnect, String message) {
                // Only a lost connection is reported to the user; a true value is ignored.
                if (!isConnect) {
                    ToastUtils.showToastLong(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String response) {
                ToastUtils.debugToast("获取学生详情成功：" + response);
                LogUtils.debugLog(TAG, "获取学生详情成功" + response);
                //解析数据
                StudentResult result = null;
                try {
                    // A body fastjson cannot parse, or an empty one, is replaced with a StudentResult
                    // carrying the request-failed error, so the error check below shows it.
                    result = ResultUtils.parseObject(response, StudentResult.class);
                } catch (com.alibaba.fastjson.JSONException e) {
                    result = new StudentResult();
                    result.setError(getString(R.string.net_request_failed_error));
                }
                //判断是否有错误
                if (result.getError_code() == null && result.getError() == null) {
                    //设置User
                    if (!TextUtils.isEmpty(result.getRealname())) {
                        // The real name is preferred. Without one, a masked mobile number is
                        // shown, and without either the name view keeps its layout text.
                        mTextViewName.setText(result.getRealname());//姓名
                    } else if (!TextUtils.isEmpty(result.getMobile())) {
                        // Keeps the first three and last four characters and replaces the middle,
                        // e.g. "13812345678" becomes "138****5678".
                        mTextViewName.setText(result.getMobile().substring(0, 3) + "****" + result.getMobile().substring(result.getMobile().length() - 4, result.getMobile().length()));
                    }
                    //年龄
                    if (!TextUtils.isEmpty(result.getAge())) {
                        // The age gets a "岁" suffix, e.g. "8" shows as "8岁". An empty age leaves
                        // the view untouched.
                        mTextViewAge.setText(result.getAge() + "岁");
                    }
                    // Used and unused period counts are shown as the server sends them, inside
                    // fixed labels.
                    mTextViewUsedPeriod.setText("已上课时：" + result.getCumclass() + "节");
                    mTextViewUnUsedPeriod.setText("未上课时：" + result.getUnused_period() + "节");

                } else {
                    ToastUtils.showToastShort(result.getError());
                }
            }

            @Override
            public void onFailConnection(String errorMsg, int errorCode) {
                ToastUtils.debugToast("获取学生详情失败：" + errorMsg);
                LogUtils.debugLog(TAG, "获取学生详情失败" + errorMsg);
                // A transport failure shows only the generic request-failed message; the detail
                // goes to the debug toast and log.
                ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_request_failed_error));
            }
        });

    }

    /**
     * 获取学生时间数据
     */
    private void initTime() {
        // Requests the course list for suid with the fixed argument "0" and the user's token.
        TecHttpApi.getStudentCourseList(getApplicationContext(), suid,"0",token, new HttpUtils.OnConnectionListerner() {

            // Unlike initBaseData, a lost connection produces no toast here.
            @Override
            public void isConnection(boolean isConnect, String message) {

            }

            @Override
            public void onSuccessConnection(String response) {
                ToastUtils.debugToast("获取课程列表成功：" + response);
                LogUtils.debugLog(TAG, "获取课程列表成功" + response);
                //解析数据
                try {
                    //学生Model
                    mDatas = JSON.parseArray(response,StudentCourseResult.class);
                    if (mDatas != null && !mDatas.isEmpty()) {
                        // Logs the first course's start time, and only when the list has at least
                        // one entry.
                        LogUtils.debugLog(TAG,mDatas.get(0).getStart_time());
                    }
                    //设置适配器
                    if(mDatas!=null){
                        // A new adapter is needed because mDatas now refers to the newly parsed
                        // list, and the old adapter still holds the previous one.
                        mAdapter = new RecyclerViewUnUsedPeriod(mDatas);
                        mRecyclerView.setAdapter(mAdapter);
                        // A null parse result skips this block, so the previous rows stay on
                        // screen.
                        mAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // If the body is neither a course array nor an error object, the list stays
                    // as it was and the request-failed error is shown.
                    try {
                        //解析错误
                        ErrorResult errorResult = JSON.parseObject(response, ErrorResult.class);
                        //不带错误码
                        ToastUtils.showToastShort(errorResult.getError());
                    } catch (JSONException eToRror) {
                        //带错误码
                        ToastUtils.showToastShort(getString(R.string.net_request_failed_error));
                    }
                }
            }

            @Override
            public void onFailConnection(String errorMsg, int errorCode) {
                // Failure is only logged. No toast is shown and the list keeps its earlier rows.
                ToastUtils.debugToast("获取课程列表失败：" + errorMsg);
                LogUtils.debugLog(TAG, "获取课程列表失败:" + errorMsg);
            }

        });
    }
}
