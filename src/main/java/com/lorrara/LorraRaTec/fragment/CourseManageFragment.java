/*
 * Shows a week of lecture slots as a grid of 21 start times by 7 weekdays, loads their states from
 * the server and lets the user mark slots and upload them. onActivityCreated reads the
 * credentials, computes this week's Monday at 08:00, builds the time and cell lists and binds them
 * to adapters; onResume then fetches lectures into the shared mCourses list. The edit button
 * enters edit mode by negating every cell, taps then flip cells between 0 and -2, and leaving edit
 * mode negates back and uploads every cell equal to 0 as a start/end pair in seconds.
 */
package com.lorrara.LorraRaTec.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.adapter.GridViewLectureTimeAdapter;
import com.lorrara.LorraRaTec.adapter.ListViewTimeAdapter;
import com.lorrara.LorraRaTec.adapter.Utility;
import com.lorrara.LorraRaTec.base.BaseFragment;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.LectureTimeResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DateUtil;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程管理页面
 */
public class CourseManageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "data";
    /**
     * Root view kept from onCreateView; setupView finds the list, grid and edit button inside it.
     */
    private View mView;
    /**
     * Tab bar from the host activity's layout, hidden while editing and shown again on save.
     */
    private RelativeLayout mRelativeLayoutTab;
    private ListView mListView;
    private GridView mGridView;
    private TextView mTextViewEdit;
    private ListViewTimeAdapter mListAdapter; //时间列表
    private GridViewLectureTimeAdapter mGridViewLectureTimeAdapter;//课程列表
    /**
     * Display labels for the 21 rows; replaced in initListViewData before the list adapter is
     * built.
     */
    private List<String> mTimes = new ArrayList<>();
    /**
     * Same times as mTimes but zero-padded, so they compare equal to server start times formatted
     * as HH:mm, e.g. 09:30 rather than 9:30.
     */
    private List<String> mTimesJudge = new ArrayList<>();
    /**
     * One cell per row and weekday at index 7 * row + weekday - 1; 2 means no lecture, 0 and 1
     * come from server status, and edit mode holds the negated values.
     */
    private List<Integer> mCourses = new ArrayList<>();
    /**
     * Last list parsed from the server; only read inside the fetch callback.
     */
    private List<LectureTimeResult> mLecturesFromNet = new ArrayList<>();
    /**
     * Reused buffer for the upload body, emptied at the start of each upload.
     */
    private StringBuffer mLecturesUploadNet = new StringBuffer();
    /**
     * Read once in onActivityCreated and sent with every fetch and upload.
     */
    private String uid;
    private String token;
    /**
     * Seconds since the epoch at setup time.
     */
    private long mCurrentTimeStamp;
    /**
     * In seconds, at the same clock time as the current moment.
     */
    private long mMondayCurrentTimeStamp;//这一周星期一的时间戳
    /**
     * In milliseconds, at 08:00 that Monday; uploadLectureTime divides it by 1000.
     */
    private long mMondayTimeStamp;//默认这一周星期一的时间戳
    /**
     * 1 for Monday through 7 for Sunday.
     */
    private int mCurrentWeek;

    /**
     * Flipped by the edit button; onItemClick ignores taps while it is false.
     */
    private boolean isEditable;//状态：是否可以编各科
    /**
     * Set on each tap; false only when the tapped cell is -1, so that cell is left unchanged.
     */
    private boolean isSetting;//状态：是否是被设置时间 -1引起无反应点击事件
    /**
     * Carries the tapped cell's current choice, true for 0 and false for -2, and is inverted
     * before the new value is written back.
     */
    private boolean isOptional;//状态：是否可选课  0可选 -2不选

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, since the framework adds the returned view to the container
        // itself.
        mView = inflater.inflate(R.layout.fragment_course_manage, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取用户基础信息
        getUidAndToken();
        getMondatTimeStamp();
        // Must run before setupView: it replaces mTimes and mCourses with new lists, and the
        // adapters must receive those lists rather than the discarded field-initialized ones.
        initListViewData();
        setupView();
        setupListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched on every resume outside edit mode, whose cells hold negated values and unsaved
        // taps. This runs after onActivityCreated, so uid, token and the grid adapter already exist.
        if (!isEditable) {
            initGridViewCourse();
        }
    }


    /**
     * Binds the adapters directly to mTimes and mCourses, so later in-place set calls show after
     * notifyDataSetChanged without handing over new data.
     */
    private void setupView() {
        // Looked up in the activity rather than mView, because the tab bar lives outside this
        // fragment's layout.
        mRelativeLayoutTab = (RelativeLayout) getActivity().findViewById(R.id.main_activity_relativelayout_tab);
        mListView = (ListView) mView.findViewById(R.id.list_time);
        mGridView = (GridView) mView.findViewById(R.id.girdview_time);
        mTextViewEdit = (TextView) mView.findViewById(R.id.textview_edit);
        mListAdapter = new ListViewTimeAdapter(getActivity().getLayoutInflater(), mTimes);
        mGridViewLectureTimeAdapter = new GridViewLectureTimeAdapter(mCourses, getActivity().getLayoutInflater());
        mListView.setAdapter(mListAdapter);
        mGridView.setAdapter(mGridViewLectureTimeAdapter);
        mListView.setDivider(null);
        //解决ScrollView和ListView的嵌套冲突
        Utility.setListViewHeightBasedOnChildren(mListView);
    }

    private void setupListener() {
        // The fragment itself handles the edit button click and the grid cell taps.
        mTextViewEdit.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * 获取Uid和token信息
     */
    private void getUidAndToken() {
        uid = DataUtils.getUid();
        token = DataUtils.getAssessToken();
    }

    /**
     * 实时获取当前星期，并设置星期一的时间戳
     */
    private void getMondatTimeStamp() {
        //数字1-7代表星期1-星期日
        mCurrentWeek = DateUtil.getWeekDay(new Date());
        // Seconds, so the day offset below is in seconds too.
        mCurrentTimeStamp = System.currentTimeMillis() / 1000;
        // Moves back (week - 1) days; e.g. on Wednesday (3) that is -2 * 86400 = -172800 seconds,
        // landing on Monday at the same clock time.
        mMondayCurrentTimeStamp = mCurrentTimeStamp + (1 - mCurrentWeek) * 24 * 60 * 60;
        // The Monday's date is rebuilt as text so the time can be reset to 08:00, the first row's
        // start.
        int year = DateUtil.getYear(new Date(mMondayCurrentTimeStamp * 1000));
        int month = DateUtil.getMonth(new Date(mMondayCurrentTimeStamp * 1000));
        int day = DateUtil.getDay(new Date(mMondayCurrentTimeStamp * 1000));
        // Builds yyyy-MM-dd 08:00:00 text, adding a leading zero to a month below 10 or, when the
        // month has two digits, to a day below 10, and parses it to milliseconds.
        if (month < 10) {
            mMondayTimeStamp = DateUtil.parseDateTime(year + "-0" + month + "-" + day + " 08:00:00").getTime();
        } else if (day < 10) {
            mMondayTimeStamp = DateUtil.parseDateTime(year + "-" + month + "-0" + day + " 08:00:00").getTime();
        } else {
            mMondayTimeStamp = DateUtil.parseDateTime(year + "-" + month + "-" + day + " 08:00:00").getTime();
        }
        DateUtil.parseDateTime("2016-03-21 08:00:00").getTime();
        LogUtils.debugLog(TAG, year + "_" + month + "_" + day);
    }


    /**
     * 初始化ListView数据
     */
    private void initListViewData() {
        // Fresh lists on each call, so running it again does not double the rows.
        mTimes = new ArrayList<>();
        mTimesJudge = new ArrayList<>();
        // 21 rows from 8:00 to 23:00, each 45 minutes after the last; mTimesJudge must keep the
        // same order and length.
        mTimes.add("8:00");
        mTimesJudge.add("08:00");
        mTimes.add("8:45");
        mTimesJudge.add("08:45");
        mTimes.add("9:30");
        mTimesJudge.add("09:30");
        mTimes.add("10:15");
        mTimesJudge.add("10:15");

        mTimes.add("11:00");
        mTimesJudge.add("11:00");
        mTimes.add("11:45");
        mTimesJudge.add("11:45");
        mTimes.add("12:30");
        mTimesJudge.add("12:30");

        mTimes.add("13:15");
        mTimesJudge.add("13:15");
        mTimes.add("14:00");
        mTimesJudge.add("14:00");
        mTimes.add("14:45");
        mTimesJudge.add("14:45");
        mTimes.add("15:30");
        mTimesJudge.add("15:30");

        mTimes.add("16:15");
        mTimesJudge.add("16:15");
        mTimes.add("17:00");
        mTimesJudge.add("17:00");
        mTimes.add("17:45");
        mTimesJudge.add("17:45");
        mTimes.add("18:30");
        mTimesJudge.add("18:30");
        mTimes.add("19:15");
        mTimesJudge.add("19:15");
        mTimes.add("20:00");
        mTimesJudge.add("20:00");
        mTimes.add("20:45");
        mTimesJudge.add("20:45");
        mTimes.add("21:30");
        mTimesJudge.add("21:30");
        mTimes.add("22:15");
        mTimesJudge.add("22:15");
        mTimes.add("23:00");
        mTimesJudge.add("23:00");
        // 21 rows times 7 weekdays gives 147 cells, all starting at 2 (no lecture) until server
        // data arrives.
        mCourses = new ArrayList<>();
        for (int i = 0; i < 21 * 7; i++) {
            mCourses.add(2);
        }
        LogUtils.debugLog(TAG, "时间尺寸：" + mTimes.size() + "课程尺寸：" + mCourses.size());
    }

    /**
     * 初始化GridView课程显示
     */
    private void initGridViewCourse() {
        // The loading dialog stays up until one of the callbacks below hides it.
        DialogUtils.showLoadingDialog(getActivity());
        TecHttpApi.getLectureList(getActivity().getApplicationContext(), uid, token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean connale, String errorMassage) {
                // No connection: tell the user and close the dialog.
                if (!connale) {
                    ToastUtils.showToastShort(getActivity().getString(R.string.net_connect_failed_error));
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onSuccessConnection(String result) {
                LogUtils.debugLog(TAG, "获取授课时间列表成功：" + result);
                ToastUtils.debugToast("获取授课时间列表成功：" + result);
                try {
                    // Replaces the previous list; cells are only written for returned lectures, so
                    // slots missing from the response keep their old values.
                    mLecturesFromNet = JSON.parseArray(result, LectureTimeResult.class);
                    DialogUtils.hideLoadingDialog();
                    if (mLecturesFromNet != null && mLecturesFromNet.size() > 0) {
                        for (LectureTimeResult lecture : mLecturesFromNet
                                ) {
                            // The server's start time is cut down to HH:mm so it can be matched
                            // against mTimesJudge.
                            String startTime = DateUtil.formatDate(DateUtil.parseDateTime(lecture.getStart_time()), "HH:mm");
                            int lectureWeek = 0;
                            int lectureTimes = 0;

                            lectureWeek = lecture.getWeek();//1-7代表星期一到星期日

                            // No break: the last matching row wins, and a time with no match
                            // leaves lectureTimes at 0, the 08:00 row.
                            for (int i = 0; i < mTimesJudge.size(); i++) {
                                if (mTimesJudge.get(i).equals(startTime)) {
                                    lectureTimes = i;
                                }
                            }
                            // Row-major index; e.g. a Tuesday (2) lecture at 09:30 (row 2) lands
                            // at 7 * 2 + 2 - 1 = 15.
                            int index = 7 * lectureTimes + lectureWeek - 1;
                            // Only statuses 0 and 1 are written; any other status leaves the cell
                            // as it was.
                            if (lecture.getStatus() == 0) {
                                mCourses.set(index, 0);
                            } else if (lecture.getStatus() == 1) {
                                mCourses.set(index, 1);
                            }
                            // mCourses is the adapter's own list, so a notify is enough to redraw.
                            mGridViewLectureTimeAdapter.notifyDataSetChanged();
                            Log.d("date", startTime);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON array is read as an error object, or else is a
                    // request failure.
                    ErrorResult errorResult;
                    try {
                        errorResult = JSON.parseObject(result,ErrorResult.class);
                    } catch (JSONException ex) {
                        // Neither shape parsed, so the generic request-failed message is shown
                        // instead.
                        errorResult = new ErrorResult();
                        errorResult.setError(getActivity().getString(R.string.net_request_failed_error));
                    }
                    ToastUtils.showToastShort(errorResult.getError());
                    DialogUtils.hideLoadingDialog();
                }

            }

            @Override
            public void onFailConnection(String result, int failType) {
                LogUtils.debugLog(TAG, "获取授课时间列表失败：" + result);
                ToastUtils.debugToast("获取授课时间列表失败：" + result);
                // Hides the dialog; the two calls above only log and debug-toast the response.
                DialogUtils.hideLoadingDialog();
            }
        });
    }


    /**
     * Collects every cell equal to 0, whether set by the server or by a tap, into one string of
     * start/end pairs in seconds and posts it; cells holding 1 or 2 are left out.
     */
    private void uploadLectureTime() {
        DialogUtils.showLoadingDialog(getActivity());
        // Clears text left from an earlier upload so pairs are not sent twice.
        mLecturesUploadNet.delete(0, mLecturesUploadNet.length());
        for (int i = 0; i < mCourses.size(); i++) {
            if (mCourses.get(i) == 0) {
                //GridView的数据是从左到右，从上到下依次输出的
                //时间
                int times = (i + 1) / 7;
                //星期
                int week = (i + 1) % 7;//1-7代表星期一到星期日
                // Same as row = i / 7 and weekday = i % 7 + 1; e.g. i = 6 gives 7 / 7 = 1 and 7 %
                // 7 = 0, which this branch turns into Sunday on row 0.
                if (week == 0) {
                    week = 7;
                    times -= 1;
                }
                //星期一的时间戳 + 天数偏移 + 课时偏移（每节45分钟）
                long starttime = ((mMondayTimeStamp / 1000) + (week - 1) * 24 * 60 * 60 + times * 45 * 60);
                long endtime = ((mMondayTimeStamp / 1000) + (week - 1) * 24 * 60 * 60 + (times + 1) * 45 * 60);
                // Every pair ends with a comma, so the body has a trailing comma, and it is empty
                // when no cell is 0.
                mLecturesUploadNet.append(starttime + "/" + endtime + ",");
            }
        }
        LogUtils.debugLog(TAG, "提交的时间列表：" + mLecturesUploadNet.toString());
        TecHttpApi.createLectureTime(getActivity().getApplicationContext(), uid, token, mLecturesUploadNet.toString(), new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean connale, String errorMassage) {
                if (!connale) {
                    ToastUtils.showToastShort(getActivity().getString(R.string.net_connect_failed_error));
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onSuccessConnection(String result) {
                LogUtils.debugLog(TAG, "提交授课时间成功：" + result);
                ToastUtils.debugToast("提交授课时间成功：" + result);
                try {
                    // The parsed list is discarded; parsing only tells a success array apart from
                    // an error object.
                    JSON.parseArray(result, LectureTimeResult.class);
                    DialogUtils.hideLoadingDialog();
                } catch (JSONException e) {
                    ErrorResult errorResult;
                    try {
                        errorResult = JSON.parseObject(result,ErrorResult.class);
                    } catch (JSONException ex) {
                        errorResult = new ErrorResult();
                        errorResult.setError(getActivity().getString(R.string.net_request_failed_error));
                    }
                    ToastUtils.showToastShort(errorResult.getError());
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onFailConnection(String result, int failType) {
                LogUtils.debugLog(TAG, "提交授课时间失败：" + result);
                ToastUtils.debugToast("提交授课时间失败：" + result);
                DialogUtils.hideLoadingDialog();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_edit:

                // Flipped first, so the check below knows whether this click entered or left edit
                // mode.
                isEditable = !isEditable;

                // Negation swaps between view and edit values, 2 with -2 and 1 with -1, leaving 0
                // unchanged; onItemClick relies on the negative forms.
                for (int i = 0; i < 21 * 7; i++) {
                    mCourses.set(i, mCourses.get(i) * (-1));
                }
                LogUtils.debugLog(TAG, mCourses.size() + "");
                mGridViewLectureTimeAdapter.notifyDataSetChanged();
                // Leaving edit mode restores the tab bar and uploads; the grid is not refetched
                // until the next onResume.
                if (!isEditable) {
                    mRelativeLayoutTab.setVisibility(View.VISIBLE);
                    mTextViewEdit.setText("编辑");
                    uploadLectureTime();
                } else {
                    mRelativeLayoutTab.setVisibility(View.GONE);
                    mTextViewEdit.setText("保存");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.debugLog(TAG, "点击了事件！");
        // Taps outside edit mode are ignored.
        if (isEditable) {
            LogUtils.debugLog(TAG, "点击了事件， 是可以编辑的");
            // -1 is a cell that held 1 before editing; it is left as it is.
            if (mCourses.get(position) == -1) {

                LogUtils.debugLog(TAG, "点击了事件" + mCourses.get(position) + "    这是已被选的课程！");
                isSetting = false;
            } else {
                isSetting = true;
                // Any value other than 0 and -2 keeps isOptional from the previous tap.
                if (mCourses.get(position) == 0) {
                    isOptional = true;
                    LogUtils.debugLog(TAG, "点击了事件" + mCourses.get(position) + "    课程没有被选！  isSetting" + isSetting + "isOptional" + isOptional);
                } else if (mCourses.get(position) == -2) {
                    isOptional = false;
                    LogUtils.debugLog(TAG, "点击了事件" + mCourses.get(position) + "    课程没有被选！  isSetting" + isSetting + "isOptional" + isOptional);
                }
            }

            if (isSetting) {
                LogUtils.debugLog(TAG, "可以编辑的：" + mCourses.get(position) + "     " + isOptional);
                // Inverting makes each tap a toggle, 0 to -2 and -2 to 0; after saving, -2 becomes
                // 2 and is not uploaded.
                isOptional = !isOptional;
                if (isOptional) {
                    mCourses.set(position, 0);
                } else {
                    mCourses.set(position, -2);
                }
            }

            LogUtils.debugLog(TAG, mCourses.size() + "");
            mGridViewLectureTimeAdapter.notifyDataSetChanged();
        }
    }
}
