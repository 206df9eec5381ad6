/*
 * Keeps the single Application instance in a static field set in onCreate, so any screen can reach
 * it and the app Context, and keeps a list of registered activities that exit() finishes together.
 */
package com.lorrara.LorraRaTec.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局Context和已打开的界面，exit()关闭全部界面。
 */
public class LorraRaTecApplication extends Application {

    private static LorraRaTecApplication mInstance;

    private final List<Activity> mActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static accessors depend on this assignment, which happens when the process creates
        // its Application.
        mInstance = this;
    }

    public static LorraRaTecApplication getInstatnce() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    /**
     * 添加界面到界面池
     */
    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    /**
     * 关闭所有界面，退出应用
     */
    public void exit() {
        for (Activity activity : mActivityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
    }
}
