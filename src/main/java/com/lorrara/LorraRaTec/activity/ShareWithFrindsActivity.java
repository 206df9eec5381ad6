/*
 * Shows a share screen whose share button opens the ShareSDK one-key share panel with a fixed
 * title, text, image, link, comment and site name. onCreate finds the back button, the share
 * button and three platform icons, and sends all their clicks to the single onClick.
 */
package com.lorrara.LorraRaTec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

/**
 * 分享到朋友
 */
public class ShareWithFrindsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回
     */
    private ImageButton mImageButtonBack;
    /**
     * QQ分享
     */
    private ImageView mImageViewQQShare;
    /**
     * 微信分享
     */
    private ImageView mImageViewWeiXinShare;
    /**
     * 微博分享
     */
    private ImageView mImageViewSinaShare;
    /**
     * 分享按钮，打开分享界面
     */
    private ImageButton mImageButtonShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_with_frinds);
        // Registers with the application's activity list before the views are found, the same step
        // the payment-password screen takes.
        LorraRaTecApplication.getInstatnce().addActivity(this);
        mImageButtonBack = (ImageButton) findViewById(R.id.share_with_friends_activity_imagebutton_back);
        mImageViewQQShare = (ImageView) findViewById(R.id.share_with_friends_activity_imageview_qq_share);
        mImageViewWeiXinShare = (ImageView) findViewById(R.id.share_with_friends_activity_imageview_weixin_share);
        mImageViewSinaShare = (ImageView) findViewById(R.id.share_with_friends_activity_imageview_sina_share);
        mImageButtonShare = (ImageButton) findViewById(R.id.share_with_friends_activity_imagebutton_share);

        mImageButtonBack.setOnClickListener(this);
        mImageViewQQShare.setOnClickListener(this);
        mImageViewWeiXinShare.setOnClickListener(this);
        mImageViewSinaShare.setOnClickListener(this);
        mImageButtonShare.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The back button closes this screen; the share button builds and shows the panel.
        switch (v.getId()) {
            case R.id.share_with_friends_activity_imagebutton_back:
                finish();
                break;
            case R.id.share_with_friends_activity_imagebutton_share:
                showShare();
                break;
        }
    }

    private void showShare() {
        // ShareSDK is initialized with this activity on every share tap, before the OnekeyShare is
        // built.
        ShareSDK.initSDK(this);
        // Each tap gets a new OnekeyShare with the same fixed content, and every field is set
        // before show opens the panel with this activity as its context.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("欢迎来到声悦坊");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.shengyuefang.example");
        // text是分享文本
        oks.setText("我是分享的内容哦！");
        //分享网络图片
        oks.setImageUrl("http://dashboard.mob.com/images/dashboard/public/pic-a-1.png");
        // url是分享的链接
        oks.setUrl("http://shengyuefang.example");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite("声悦坊");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://shengyuefang.example");
        // 启动分享GUI
        oks.show(this);
    }
}
