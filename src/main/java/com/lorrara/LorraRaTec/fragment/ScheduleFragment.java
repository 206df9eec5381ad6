/*
 * Loads the teacher's schedule page from the server address into a WebView, passing the uid and
 * access token from DataUtils as query parameters. The WebView sits in a public static field, so
 * other classes can reach it without holding a reference to the fragment.
 */
package com.lorrara.LorraRaTec.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseFragment;
import com.lorrara.LorraRaTec.utils.DataUtils;

/**
 * 课表页面：显示服务器生成的教师课表网页，主页的返回键在网页中后退
 */
public class ScheduleFragment extends BaseFragment {

    public static WebView mWebView;

    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_schedule, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The WebView is looked up here rather than in onCreateView, using the root view saved in
        // mView.
        mWebView = (WebView) mView.findViewById(R.id.schedule_fragment_webview);
        //网页中的链接在本页面打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getString(R.string.server_address) + "teacher/schedule?uid=" + DataUtils.getUid()
                + "&access_token=" + DataUtils.getAssessToken());
    }
}
