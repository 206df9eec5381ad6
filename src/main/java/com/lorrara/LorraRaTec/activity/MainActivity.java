/*
 * Main screen that hosts three fragments in one frame layout and switches between them with a
 * radio group. All three are created in setupView and added in one transaction that leaves only
 * the person-info fragment visible. Each radio change commits a new transaction that shows one
 * fragment and hides the other two. The back key steps back in the web view history held by
 * ScheduleFragment, or exits the app through the application object when there is none. setupView
 * must run before setupListener and initFragment because both use the views and fragments it
 * creates.
 */
package com.lorrara.LorraRaTec.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.fragment.CourseManageFragment;
import com.lorrara.LorraRaTec.fragment.PersonInfoFragment;
import com.lorrara.LorraRaTec.fragment.ScheduleFragment;
import com.lorrara.LorraRaTec.utils.DataUtils;

/**
 * 主页activity
 */

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mRadioGroup;
    private PersonInfoFragment mPersonInfoFragment;
    private CourseManageFragment mCourseManageFragment;
    private ScheduleFragment mScheduleFragment;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    /**
     * Filled by getUidAndToken from DataUtils during onCreate.
     */
    private String token = "";
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //添加Activity到管理池中
        LorraRaTecApplication.getInstatnce().addActivity(this);
        getUidAndToken();
        setupView();
        setupListener();
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 获取UID和Token
     */
    private void getUidAndToken() {
        uid = DataUtils.getUid();
        token = DataUtils.getAssessToken();
    }

    /**
     * 初始化各个Fragment
     */
    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();


        mFragmentTransaction = mFragmentManager.beginTransaction();
        // All three fragments share one container, and each keeps its own state because switching
        // only shows and hides them.
        mFragmentTransaction.add(R.id.main_activity_framelayout_fragment, mCourseManageFragment);
        mFragmentTransaction.add(R.id.main_activity_framelayout_fragment, mScheduleFragment);
        mFragmentTransaction.add(R.id.main_activity_framelayout_fragment, mPersonInfoFragment);

        // Leaves the person-info fragment as the one visible after the first commit.
        mFragmentTransaction.hide(mCourseManageFragment);
        mFragmentTransaction.hide(mScheduleFragment);

        mFragmentTransaction.commit();

    }

    /**
     * 设置UI
     */
    private void setupView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.main_activity_radiogroup);
        mPersonInfoFragment = new PersonInfoFragment();
        mCourseManageFragment = new CourseManageFragment();
        mScheduleFragment = new ScheduleFragment();
    }

    /**
     * 设置事件监听
     */
    private void setupListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A fresh transaction is begun for each change, because a committed transaction cannot be
        // reused.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        switch (checkedId) {
            case R.id.main_activity_radiobutton_person_info:
                mFragmentTransaction.show(mPersonInfoFragment);
                mFragmentTransaction.hide(mCourseManageFragment);
                mFragmentTransaction.hide(mScheduleFragment);
                break;
            case R.id.main_activity_radiobutton_course_manage:
                mFragmentTransaction.show(mCourseManageFragment);
                mFragmentTransaction.hide(mScheduleFragment);
                mFragmentTransaction.hide(mPersonInfoFragment);
                break;
            case R.id.main_activity_radiobutton_schedule:
                mFragmentTransaction.show(mScheduleFragment);
                mFragmentTransaction.hide(mPersonInfoFragment);
                mFragmentTransaction.hide(mCourseManageFragment);
                break;
            // An unknown id commits an empty transaction and changes nothing.
            default:
                break;
        }
        mFragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ScheduleFragment.mWebView is a static field. When it is null or has no history, the
            // back key exits the app. Otherwise it goes back one page. Every back press is
            // consumed by returning true.
            if (ScheduleFragment.mWebView == null) {
                LorraRaTecApplication.getInstatnce().exit();
                return true;
            } else if (!ScheduleFragment.mWebView.canGoBack()) {
                LorraRaTecApplication.getInstatnce().exit();
                return true;
            } else {
                ScheduleFragment.mWebView.goBack();
                return true;
            }
        }

        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
