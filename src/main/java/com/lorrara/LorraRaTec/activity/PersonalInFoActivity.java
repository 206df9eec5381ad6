/*
 * Shows a teacher's profile and lets the user edit it. Name, gender, birth date, school, major and
 * intro come from the cached CacheObject.USER_INFO_INSTANCE. Phone/email, work history and prize
 * list are fetched from the server on every onResume, and phone/email and work history fall back
 * to local cache files when the connection fails. Clicks open edit screens, an avatar picker popup
 * or a video recorder, and results come back through onActivityResult. The avatar goes from camera
 * or gallery to ClipActivity and then to upload; a video goes from capture to upload and then to a
 * profile update. uid and token are read first in onCreate because the file paths and every
 * request are built from them.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.adapter.RewardPicViewPagerAdapter;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.MoneyResult;
import com.lorrara.LorraRaTec.model.cachemodel.RewardResult;
import com.lorrara.LorraRaTec.model.cachemodel.TecHistoryResult;
import com.lorrara.LorraRaTec.model.cachemodel.UploadImageResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserBaseResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserInfo;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.FileUtils;
import com.lorrara.LorraRaTec.utils.GetPictureUtils;
import com.lorrara.LorraRaTec.utils.ImageLoaderUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.PopupWindowUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.UriUtils;
import com.lorrara.LorraRaTec.utils.ZipImage;
import com.lorrara.LorraRaTec.view.widget.CircleImageView;
import com.lorrara.net.FormImage;
import com.lorrara.net.FormVideo;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.method.TecHttpApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One click listener serves both the activity's views and the buttons inside the avatar popup,
 * dispatching on view id in onClick.
 */
public class PersonalInFoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the debug logs below; two offline branches pass the literal "data" instead,
     * which is the same string.
     */
    public static final String TAG = "data";
    /**
     * 个人信息相关
     */
    private CircleImageView mCircleImageViewPhoto;
    private ImageButton mImageButtonBack;
    private RelativeLayout mRelativeLayoutPhoto;
    private RelativeLayout mRelativeLayoutPhone;
    private RelativeLayout mRelativeLayouteEmail;
    private RelativeLayout mRelativeLayoutReward;
    private ViewPager mViewPagerReward;
    private TextView mTextViewName;

    private TextView mTextViewGender;
    private TextView mTextViewBirth;
    private TextView mTextViewGraduatedSchool;
    private TextView mTextViewMajor;
    private TextView mTextViewReward;
    private TextView mTextViewRewardNote;
    private TextView mTextVIewWorkHistory;
    private TextView mTextViewURL;
    private RelativeLayout mRelativelayoutURL;
    private ImageView mImageViewURL;
    private TextView mTextViewPhoneNum;
    private TextView mTextViewMyIntro;
    private TextView mTextViewPhoneEmail;
    private RelativeLayout mRelativeLayoutTitle;

    private TextView mTextViewRewardAddOrChange;
    private TextView mTextViewWorkExpAddOrChange, mTextViewMyIntroAddOrChange, mTextViewMyVideoAddOrChange;

    /**
     * 修改头像相关
     */
    private Bitmap bitmap;
    /**
     * Read once in onCreate and never refreshed; they go into every request and into the avatar
     * and video file names.
     */
    private String uid;
    private String token;
    /**
     * A new PopupWindow is created on each click of the photo row, and the three popup buttons
     * dismiss whichever one is current, so they can only work after the photo row has been
     * clicked.
     */
    private PopupWindow mPopupWindow;
    private Button mButtonCamera, mButtonPicture, mButtonCancle;
    /**
     * Local avatar path set in initFile; the gallery branch of onActivityResult declares a local
     * variable of the same name that hides this field.
     */
    private String path;
    private GetPictureUtils mPictureUtils;
    private File file;
    private View mPopupview;

    private UserInfo mUserInfo;

    /**
     * Request codes for startActivityForResult; they share one switch with GetPictureUtils'
     * REQUEST_* constants in onActivityResult, so their values must not equal those, or the switch
     * will not compile.
     */
    public static final int INTENT_CHANGGE_PHONE = 0x7701;
    public static final int INTENT_CHANGGE_EMAIL = 0x7702;
    public static final int INTENT_CHANGGE_REWARD = 0x7703;
    public static final int INTENT_CHANGGE_WORK_EXP = 0x7704;
    public static final int INTENT_CHANGGE_MY_INTRO = 0x7705;
    public static final int INTENT_CHANGGE_MY_VIDEO = 0x7706;

    private LayoutInflater mInflater;
    private List<View> mViews;
    private RewardPicViewPagerAdapter mPagerAdapter;

    /**
     * Server address of the uploaded video, built from uid in initFile; it is the value sent to
     * updateTeacherInfo and the one played when no local recording exists.
     */
    private String mVideoFilename = null;
    /**
     * Local path of the last recorded video; it stays null until a capture returns RESULT_OK, and
     * getThumbnail and the thumbnail click branch on that null.
     */
    private String filename = null;

    /**
     * Holds the last successful phone/email response as JSON; it is read back when the network or
     * the server fails.
     */
    private File mFileUserBaseInfoCache;

    /**
     * Starts as an empty object rather than null so onClick can call getMobile/getEmail before any
     * response has arrived.
     */
    private UserBaseResult mUserBaseResult = new UserBaseResult();

    /**
     * Both lists are replaced wholesale by each parse result; the reward pager listener indexes
     * mRewardList by page position.
     */
    private List<TecHistoryResult> mWorkHistoryList = new ArrayList<>();
    private List<RewardResult> mRewardList = new ArrayList<>();
    /**
     * Holds the raw work history JSON from the last response that had at least one entry.
     */
    private File mFileUserHistoryCache;
    /**
     * Built in initGetPictures and reused by uploadImage to redisplay the new avatar with the same
     * placeholders.
     */
    private DisplayImageOptions options;
    /**
     * Root layout, used only as the anchor for the avatar popup.
     */
    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_in_fo);
        // The activity registers itself with the application object.
        LorraRaTecApplication.getInstatnce().addActivity(this);

        // Must run before initFile, whose local avatar path and video address embed uid.
        getUidAndToken();
        // Views are looked up here before setUpListener attaches to them. The cache files are also
        // created here, before any onResume load can read them.
        setUpViews();
        setUpListener();
        // Only sets up paths and the picture helper; loading happens in onResume, so every return
        // from an edit screen reloads the data.
        initFile();
    }

    /**
     * 初始化文件
     */
    private void initFile() {
        // Local avatar file on external storage, for example "<external
        // root>/lorrara/Icon-42.jpg" for uid 42. The camera and gallery pickers write to it, and
        // case 50 of onActivityResult reads it back through file.
        path = Environment.getExternalStorageDirectory().toString() + File.separator + "lorrara/Icon-" + uid + ".jpg";
        // Uses the same "Video-<uid>.mp4" name that uploadVideo gives the FormVideo, so the
        // address stored by updateVideo names the uploaded file.
        mVideoFilename = "http://img-srv.example/Video-" + uid + ".mp4";
        file = new File(path);
        // The picker helper is bound to the avatar file and this activity; its results arrive in
        // onActivityResult under GetPictureUtils.REQUEST_CAMERA and REQUEST_PICTURE.
        mPictureUtils = new GetPictureUtils(file, this);
    }

    /**
     * 获取用户的uid和token
     */
    private void getUidAndToken() {
        uid = DataUtils.getUid();
        token = DataUtils.getAssessToken();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws the avatar and cached user info and starts three asynchronous
        // requests; each callback updates only its own section, so the order in which they finish
        // does not matter.
        initGetPictures();
        initUserInfo();
        initUserBaseInfo();
        getWorkHistory();
        getReward();
    }

    /**
     * 绑定控件
     */
    private void setUpViews() {

        // Both cache files are created on each onCreate; the offline branches below read them, and
        // the success branches write them.
        mFileUserBaseInfoCache = FileUtils.createCacheFile("user_base_info_cache");
        mFileUserHistoryCache = FileUtils.createCacheFile("user_history_cache");

        mRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.personal_in_fo_activity_relativelayout_title);

        mCircleImageViewPhoto = (CircleImageView) findViewById(R.id.person_info_fragment_circleimageview_photo);
        mImageButtonBack = (ImageButton) findViewById(R.id.personal_in_fo_activity_imagebutton_back);
        mRelativeLayoutPhoto = (RelativeLayout) findViewById(R.id.personal_in_fo_relativelayout_photo);
        mRelativeLayoutPhone = (RelativeLayout) findViewById(R.id.personal_info_activity_relativelayout_phone);
        mRelativeLayouteEmail = (RelativeLayout) findViewById(R.id.personal_info_activity_relativelayout_email);
        mViewPagerReward = (ViewPager) findViewById(R.id.personal_in_fo_activity_viewpager);

        mTextViewRewardAddOrChange = (TextView) findViewById(R.id.personal_in_fo_activity_textview_reward_modify);
        mTextViewWorkExpAddOrChange = (TextView) findViewById(R.id.personal_in_fo_activity_textview_work_exp_modify);
        mTextViewMyIntroAddOrChange = (TextView) findViewById(R.id.personal_in_fo_activity_textvview_person_intro_modify);
        mTextViewMyVideoAddOrChange = (TextView) findViewById(R.id.personal_in_fo_activity_textview_my_video_modify);

        mTextViewPhoneNum = (TextView) findViewById(R.id.personal_info_activity_textview_phone_num);
        mTextViewPhoneEmail = (TextView) findViewById(R.id.personal_info_activity_textview_email_content);
        mTextViewName = (TextView) findViewById(R.id.personal_in_fo_activity_textview_name);
        mTextViewGender = (TextView) findViewById(R.id.personal_in_fo_activity_textview_sex);
        mTextViewBirth = (TextView) findViewById(R.id.personal_in_fo_activity_textview_birth);
        mTextViewGraduatedSchool = (TextView) findViewById(R.id.personal_info_activity_textview_graduated_school_content);
        mTextViewMajor = (TextView) findViewById(R.id.personal_info_activity_textview_professional_content);
        mTextViewReward = (TextView) findViewById(R.id.personal_in_fo_activity_textview_reword_content);
        mTextViewRewardNote = (TextView) findViewById(R.id.personal_info_activity_textview_reward);
        mRelativeLayoutReward = (RelativeLayout) findViewById(R.id.personal_info_activity_relativelayout_reward_sub);
        mTextVIewWorkHistory = (TextView) findViewById(R.id.personal_in_fo_activity_textview_work_exp_content);
        mTextViewURL = (TextView) findViewById(R.id.personal_info_activity_textview_my_video_default);
        mRelativelayoutURL = (RelativeLayout) findViewById(R.id.personal_info_activity_relativelayout_my_video_default);
        mImageViewURL = (ImageView) findViewById(R.id.personal_in_fo_activity_iv_thumbnail);
        mTextViewMyIntro = (TextView) findViewById(R.id.personal_in_fo_activity_textview_person_intro_content);

        mInflater = getLayoutInflater();
        // The popup content is inflated once and reused by every PopupWindow made in onClick, so
        // its buttons are found through mPopupview, not through the activity.
        mPopupview = getLayoutInflater().inflate(R.layout.personal_info_activity_popupwindow_layout, null);
        mButtonCamera = (Button) mPopupview.findViewById(R.id.personal_info_activity_popupwindow_layout_button_camera);
        mButtonPicture = (Button) mPopupview.findViewById(R.id.personal_info_activity_popupwindow_layout_button_pic);
        mButtonCancle = (Button) mPopupview.findViewById(R.id.personal_info_activity_popupwindow_layout_button_cancle);

        mView = findViewById(R.id.personal_in_fo_activity_layout);

    }

    /**
     * 设置监听器
     */
    private void setUpListener() {
        mButtonCamera.setOnClickListener(this);
        mButtonPicture.setOnClickListener(this);
        mButtonCancle.setOnClickListener(this);
        mImageButtonBack.setOnClickListener(this);
        mRelativeLayoutPhoto.setOnClickListener(this);
        mRelativeLayoutPhone.setOnClickListener(this);
        mRelativeLayouteEmail.setOnClickListener(this);
        mTextViewRewardAddOrChange.setOnClickListener(this);
        mTextViewWorkExpAddOrChange.setOnClickListener(this);
        mTextViewMyIntroAddOrChange.setOnClickListener(this);
        mTextViewMyVideoAddOrChange.setOnClickListener(this);
        mImageViewURL.setOnClickListener(this);

        // Keeps the reward title under the pager in step with the visible page.
        mViewPagerReward.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Relies on getReward building exactly one page per mRewardList entry in list
                // order, so page n shows the picture of entry n.
                mTextViewReward.setText(mRewardList.get(position).getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 获取用户头像图片
     */
    private void initGetPictures() {
        // The same mipmap is used for the loading, empty and failed states.
        options = ImageLoaderUtils.setDisplayImageOptions(R.mipmap.person_photo, R.mipmap.person_photo, R.mipmap.person_photo);
        // The avatar is loaded by the server file name "Icon-<uid>.jpg", the same name uploadImage
        // sends, so a re-display after upload shows the new picture.
        ImageLoaderUtils.displayImage(mCircleImageViewPhoto, "http://img-srv.example/Icon-" + uid + ".jpg", options);
    }

    /**
     * 获取用户信息
     */
    private void initUserInfo() {

        // With no cached instance, an empty UserInfo keeps the checks below from running on null;
        // any field that is empty leaves the layout's default text in place.
        if (CacheObject.USER_INFO_INSTANCE != null) {
            mUserInfo = CacheObject.USER_INFO_INSTANCE;
        } else {
            mUserInfo = new UserInfo();
        }

        if (!TextUtils.isEmpty(mUserInfo.getName())) {
            mTextViewName.setText(mUserInfo.getName());
        }

        if (!TextUtils.isEmpty(mUserInfo.getGender())) {
            mTextViewGender.setText(mUserInfo.getGender());
        }

        // The birth date is shown only when year and month are both non-empty and not "0". For
        // example, year "1990" and month "5" become "1990年5月", while month "0" leaves the default
        // text.
        if (!TextUtils.isEmpty(mUserInfo.getBirth_yes()) && !TextUtils.isEmpty(mUserInfo.getBirth_month()) && !"0".equals(mUserInfo.getBirth_yes()) && !"0".equals(mUserInfo.getBirth_month())) {
            mTextViewBirth.setText(mUserInfo.getBirth_yes() + "年" + mUserInfo.getBirth_month() + "月");
        }

        if (!TextUtils.isEmpty(mUserInfo.getSchool_name())) {
            mTextViewGraduatedSchool.setText(mUserInfo.getSchool_name());
        }

        if (!TextUtils.isEmpty(mUserInfo.getMajor())) {
            mTextViewMajor.setText(mUserInfo.getMajor());
        }

        // The edit label reads "update" when an intro exists and "add" otherwise; the video label
        // below follows the same rule.
        if (!TextUtils.isEmpty(mUserInfo.getIntroduction())) {
            mTextViewMyIntro.setText(mUserInfo.getIntroduction());
            mTextViewMyIntroAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.update));
        } else {
            mTextViewMyIntroAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
        }

        // When a video is recorded in the profile, the thumbnail container replaces the
        // placeholder text.
        if (!TextUtils.isEmpty(mUserInfo.getVideo())) {
            mTextViewMyVideoAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.update));
            mTextViewURL.setVisibility(View.GONE);
            mRelativelayoutURL.setVisibility(View.VISIBLE);
        } else {
            mTextViewURL.setVisibility(View.VISIBLE);
            mRelativelayoutURL.setVisibility(View.GONE);
            mTextViewMyVideoAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
        }
    }

    /**
     * 获取用户基本信息(电话和邮箱)
     */

    private void initUserBaseInfo() {
        // Offline path: isConnection with false shows a toast and restores phone/email from the
        // cache file. onSuccessConnection parses the response and hands it to
        // isGetUserBaseInfoSuccess. onFailConnection only logs, leaving the views as they were.
        ComHttpApi.getUserInfo(getApplicationContext(), uid, token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isSuccess, String tag) {
                if (!isSuccess) {
                    ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                    // An empty or missing cache skips the restore, so the phone and email views
                    // keep whatever they showed before.
                    String result = FileUtils.readFile(mFileUserBaseInfoCache);

                    if (!TextUtils.isEmpty(result)) {
                        Log.d("data", result);
                        UserBaseResult userBaseResult;
                        try {
                            userBaseResult = JSON.parseObject(result, UserBaseResult.class);
                        } catch (JSONException e) {
                            // A corrupt cache still ends in initMobileAndEmail, but with an empty
                            // object.
                            userBaseResult = new UserBaseResult();
                        }
                        CacheObject.USER_BASE_INFO_INSTANCE = userBaseResult;
                        initMobileAndEmail();
                    }
                }
            }

            @Override
            public void onSuccessConnection(String userInfoResult) {
                ToastUtils.debugToast("获取用户基础信息成功：" + userInfoResult);
                LogUtils.debugLog(TAG, "获取用户基础信息成功：" + userInfoResult);
                UserBaseResult userBaseResult;
                try {
                    // A response that cannot be parsed becomes a result carrying an error message,
                    // so isGetUserBaseInfoSuccess takes its error branch and falls back to the
                    // cache.
                    userBaseResult = ResultUtils.parseObject(userInfoResult, UserBaseResult.class);
                } catch (JSONException e) {
                    userBaseResult = new UserBaseResult();
                    userBaseResult.setError(getString(R.string.net_request_failed_error));
                }
                CacheObject.USER_BASE_INFO_INSTANCE = userBaseResult;
                isGetUserBaseInfoSuccess();
            }

            @Override
            public void onFailConnection(String errorMessage, int code) {
                ToastUtils.debugToast("获取用户基础信息失败：" + errorMessage);
                LogUtils.debugLog(TAG, "获取用户基础信息失败：" + errorMessage);
            }
        });
    }

    private void isGetUserBaseInfoSuccess() {
        // Success means neither error nor error_code is set; only then is the result written to
        // the cache, so the cache always holds the last good response.
        if (CacheObject.USER_BASE_INFO_INSTANCE.getError() == null && CacheObject.USER_BASE_INFO_INSTANCE.getError_code() == null) {
            String userBaseInfo = JSON.toJSONString(CacheObject.USER_BASE_INFO_INSTANCE);
            FileUtils.writeFile(mFileUserBaseInfoCache, userBaseInfo);
            initMobileAndEmail();
        } else {
            // Shows the server's error, then restores from the cache exactly as the offline branch
            // does.
            ToastUtils.showToastShort(CacheObject.USER_BASE_INFO_INSTANCE.getError());
            String result = FileUtils.readFile(mFileUserBaseInfoCache);
            if (!TextUtils.isEmpty(result)) {
                Log.d(TAG, result);
                UserBaseResult userBaseResult;
                try {
                    userBaseResult = JSON.parseObject(result, UserBaseResult.class);
                } catch (JSONException e) {
                    userBaseResult = new UserBaseResult();
                }
                CacheObject.USER_BASE_INFO_INSTANCE = userBaseResult;
                initMobileAndEmail();
            }
        }
    }

    /**
     * 初始化电话和邮箱
     */
    private void initMobileAndEmail() {
        // Also refreshes mUserBaseResult, which onClick reads to choose the phone and email
        // screens.
        mUserBaseResult = CacheObject.USER_BASE_INFO_INSTANCE;
        if (!TextUtils.isEmpty(mUserBaseResult.getMobile())) {
            mTextViewPhoneNum.setText(mUserBaseResult.getMobile());
        } else {
            // Empty values show "去绑定" in green (ARGB 255, 6, 191, 4). The else branches never
            // reset the color, so once set it stays set while the activity lives.
            mTextViewPhoneNum.setText("去绑定");
            mTextViewPhoneNum.setTextColor(Color.argb(255, 6, 191, 4));
        }

        if (!TextUtils.isEmpty(mUserBaseResult.getEmail())) {
            mTextViewPhoneEmail.setText(mUserBaseResult.getEmail());
        } else {
            mTextViewPhoneEmail.setText("去绑定");
            mTextViewPhoneEmail.setTextColor(Color.argb(255, 6, 191, 4));
        }
    }

    /***
     * 获取工作经历
     */
    private void getWorkHistory() {
        // Offline path: the cached JSON array is parsed and rendered the same way as a live
        // response. When there is no cache, or the list is empty, the label becomes "add". A cache
        // that does not parse changes nothing.
        TecHttpApi.getWorkHistory(getApplicationContext(), uid, token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isSuccess, String tag) {
                if (!isSuccess) {
                    String result = FileUtils.readFile(mFileUserHistoryCache);
                    if (!TextUtils.isEmpty(result)) {
                        Log.d("data", result);

                        try {
                            mWorkHistoryList = JSON.parseArray(result, TecHistoryResult.class);
                            if (mWorkHistoryList != null && mWorkHistoryList.size() != 0) {
                                mTextViewWorkExpAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.update));
                                StringBuffer buffer = new StringBuffer();
                                for (TecHistoryResult history : mWorkHistoryList) {
                                    // Each entry becomes one line "start至end  experience". For
                                    // example, entries (2015, 2017, A) and (2017, 2019, B) give
                                    // "2015至2017  A" and "2017至2019  B" on separate lines.
                                    buffer.append(history.getStarttime() + "至" + history.getEndtime() + "  " + history.getExperience() + "\n");
                                    // setText runs on every pass with the growing buffer, so the
                                    // final text contains all lines.
                                    mTextVIewWorkHistory.setText(buffer);
                                }
                            } else {
                                mTextViewWorkExpAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
                            }
                        } catch (JSONException e) {
                        }
                    } else {
                        mTextViewWorkExpAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
                    }
                }
            }

            @Override
            public void onSuccessConnection(String result) {
                ToastUtils.debugToast("获取用户工作经历成功：" + result);
                LogUtils.debugLog(TAG, "获取用户工作经历成功：" + result);
                try {
                    mWorkHistoryList = JSON.parseArray(result, TecHistoryResult.class);
                    if (mWorkHistoryList != null && mWorkHistoryList.size() != 0) {
                        mTextViewWorkExpAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.update));
                        // Only a non-empty list is cached, so an empty response leaves the
                        // previous cache file untouched.
                        FileUtils.writeFile(mFileUserHistoryCache, result);
                        StringBuffer buffer = new StringBuffer();
                        for (TecHistoryResult history : mWorkHistoryList) {
                            buffer.append(history.getStarttime() + "至" + history.getEndtime() + "  " + history.getExperience() + "\n");
                            mTextVIewWorkHistory.setText(buffer);
                        }
                    } else {
                        mTextViewWorkExpAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
                    }
                } catch (JSONException e) {
                    // A body that is not an array is retried as an ErrorResult to show the
                    // server's message; if that fails too, only the "add" label changes.
                    mTextViewWorkExpAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
                    try {
                        ErrorResult errorResult = JSON.parseObject(result, ErrorResult.class);
                        ToastUtils.showToastShort(errorResult.getError());
                    } catch (JSONException ex) {
                    }
                }
            }

            @Override
            public void onFailConnection(String errorMessage, int errorCode) {
                ToastUtils.debugToast("获取用户工作经历失败：" + errorMessage);
                LogUtils.debugLog(TAG, "获取用户工作经历失败：" + errorMessage);
                mTextViewWorkExpAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
            }
        });
    }

    /***
     * 获取曾获奖励列表
     */
    private void getReward() {
        // The reward section has no cache. Every isConnection call, whatever its flag, resets the
        // view to the empty "add" state, and only onSuccessConnection with a non-empty list shows
        // the pager.
        TecHttpApi.getTeacherPrizeList(getApplicationContext(), uid, token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isSuccess, String tag) {
                mTextViewRewardNote.setVisibility(View.VISIBLE);
                mRelativeLayoutReward.setVisibility(View.GONE);
                mTextViewRewardAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
            }

            @Override
            public void onSuccessConnection(String result) {
                ToastUtils.debugToast("获取曾获奖项列表成功：" + result);
                LogUtils.debugLog(TAG, "获取曾获奖项列表成功：" + result);
                try {
                    mRewardList = JSON.parseArray(result, RewardResult.class);
                    if (mRewardList != null && mRewardList.size() != 0) {
                        // The pager starts on page 0, so the first title is set here directly;
                        // later titles come from onPageSelected.
                        mTextViewReward.setText(mRewardList.get(0).getTitle());
                        mTextViewRewardNote.setVisibility(View.GONE);
                        mRelativeLayoutReward.setVisibility(View.VISIBLE);
                        mTextViewRewardAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.update));
                        // Pages are rebuilt from scratch on each load, one inflated layout per
                        // reward, each image requested by the entry's img_name with person_photo
                        // as placeholder and error image.
                        mViews = new ArrayList<>();
                        for (int i = 0; i < mRewardList.size(); i++) {
                            View viewPager = mInflater.inflate(R.layout.person_in_fo_activity_viewpager, null);
                            final ImageView imageView = (ImageView) viewPager.findViewById(R.id.person_info_activity_viewpager_imageview);
                            HttpUtils.addImageRequest(LorraRaTecApplication.getContext(), "http://img-srv.example/" + mRewardList.get(i).getImg_name(), imageView, R.mipmap.person_photo, R.mipmap.person_photo);
                            mViews.add(viewPager);
                        }
                        // A new adapter replaces the previous one together with its pages.
                        mPagerAdapter = new RewardPicViewPagerAdapter(mViews);
                        mViewPagerReward.setAdapter(mPagerAdapter);
                    } else {
                        mTextViewRewardNote.setVisibility(View.VISIBLE);
                        mRelativeLayoutReward.setVisibility(View.GONE);
                        mTextViewRewardAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
                    }
                } catch (JSONException e) {
                    try {
                        ErrorResult errorResult = JSON.parseObject(result, ErrorResult.class);
                        ToastUtils.showToastShort(errorResult.getError());
                    } catch (JSONException ex) {
                    }
                    mTextViewRewardNote.setVisibility(View.VISIBLE);
                    mRelativeLayoutReward.setVisibility(View.GONE);
                    mTextViewRewardAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
                }

            }

            @Override
            public void onFailConnection(String errorMessage, int errorCode) {
                ToastUtils.debugToast("获取曾获奖项列表失败：" + errorMessage);
                LogUtils.debugLog(TAG, "获取曾获奖项列表失败：" + errorMessage);
                mTextViewRewardNote.setVisibility(View.VISIBLE);
                mRelativeLayoutReward.setVisibility(View.GONE);
                mTextViewRewardAddOrChange.setText(LorraRaTecApplication.getContext().getString(R.string.add));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_in_fo_activity_imagebutton_back:
                finish();
                break;
            case R.id.personal_in_fo_relativelayout_photo:
                mPopupWindow = new PopupWindow();
                // PopupWindowUtils shows the shared popup content at the bottom, anchored to the
                // root layout.
                PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, PersonalInFoActivity.this, mView, mPopupview);
                break;
            case R.id.personal_info_activity_relativelayout_phone:
                // With a known number, BindPhoneActivity is opened with it and its result updates
                // the text in onActivityResult. With none, ChangePhoneActivity is started without
                // a result, and the onResume reload shows any change. Email below follows the same
                // pattern.
                if (!TextUtils.isEmpty(mUserBaseResult.getMobile())) {
                    LogUtils.debugLog(TAG, (mUserBaseResult.getMobile() + "    " + TextUtils.isEmpty(mUserBaseResult.getMobile())));
                    Intent intentPhone = new Intent(PersonalInFoActivity.this, BindPhoneActivity.class);
                    intentPhone.putExtra("phone", mUserBaseResult.getMobile());
                    startActivityForResult(intentPhone, INTENT_CHANGGE_PHONE);
                } else {
                    Intent intentPhone = new Intent(PersonalInFoActivity.this, ChangePhoneActivity.class);
                    startActivity(intentPhone);
                }
                break;
            case R.id.personal_info_activity_relativelayout_email:
                if (!TextUtils.isEmpty(mUserBaseResult.getEmail())) {
                    LogUtils.debugLog(TAG, (mUserBaseResult.getEmail() + "    " + TextUtils.isEmpty(mUserBaseResult.getEmail())));
                    Intent intentEmail = new Intent(PersonalInFoActivity.this, BindEmailActivity.class);
                    intentEmail.putExtra("email", mUserBaseResult.getEmail());
                    startActivityForResult(intentEmail, INTENT_CHANGGE_EMAIL);
                } else {
                    Intent intentEmail = new Intent(PersonalInFoActivity.this, ChangeEmailActivity.class);
                    startActivity(intentEmail);
                }
                break;
            case R.id.personal_in_fo_activity_textview_reward_modify:
                // Started without a result; getReward in onResume refreshes the list on return.
                Intent intentReward = new Intent(PersonalInFoActivity.this, RewardActivity.class);
                startActivity(intentReward);
                break;
            case R.id.personal_in_fo_activity_textview_work_exp_modify:
                Intent intentWorkExp = new Intent(PersonalInFoActivity.this, WorkHistoryActivity.class);
                startActivityForResult(intentWorkExp, INTENT_CHANGGE_WORK_EXP);
                break;
            case R.id.personal_in_fo_activity_textvview_person_intro_modify:
                Intent intentMyIntro = new Intent(PersonalInFoActivity.this, ChangeMyIntroActivity.class);
                // Passes the text currently shown, which is the layout default when no intro has
                // been set.
                intentMyIntro.putExtra("content", mTextViewMyIntro.getText().toString());
                startActivityForResult(intentMyIntro, INTENT_CHANGGE_MY_INTRO);
                break;
            case R.id.personal_in_fo_activity_textview_my_video_modify:
                startVideoCaptureActivity();//录制视频
                break;
            case R.id.personal_in_fo_activity_iv_thumbnail:
                // A recording from this session is played first. Otherwise the server video is
                // played when the cached user info records one.
                if (filename != null) {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(Uri.parse(filename), "video/*");
                    // With no app able to play video, the tap does nothing.
                    try {
                        startActivity(videoIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else if (CacheObject.USER_INFO_INSTANCE.getVideo() != null) {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(Uri.parse(mVideoFilename), "video/*");
                    try {
                        startActivity(videoIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                break;
            case R.id.personal_info_activity_popupwindow_layout_button_camera:
                // The helper writes the photo to path. The popup is dismissed straight after
                // launch, and the result comes back in onActivityResult.
                mPictureUtils.getPhotoFromCamera(path);
                mPopupWindow.dismiss();
                break;
            case R.id.personal_info_activity_popupwindow_layout_button_pic:
                mPictureUtils.getPhotoFromPicture(path);
                mPopupWindow.dismiss();
                break;
            case R.id.personal_info_activity_popupwindow_layout_button_cancle:
                mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 更新状态和缩略图
     */
    private void updateStatusAndThumbnail() {
        // Shows a frame of the local recording, or the placeholder when there is none or no frame
        // could be made.
        Bitmap thumbnail = getThumbnail();
        if (thumbnail != null) {
            mImageViewURL.setImageBitmap(thumbnail);
        } else {
            mImageViewURL.setImageResource(R.mipmap.thumbnail_placeholder);
        }
    }

    // Returns null if the filename hasn't been set or if creating the
    // thumbnail failed.
    private Bitmap getThumbnail() {
        return filename == null ? null : ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    }

    private void startVideoCaptureActivity() {
        CaptureConfiguration config = createCaptureConfiguration();
        Intent intent = new Intent(this, VideoCaptureActivity.class);
        intent.putExtra(VideoCaptureActivity.EXTRA_CAPTURE_CONFIGURATION, config);
        // On the first capture filename is null; after one recording it holds the previous
        // recording's path.
        intent.putExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME, filename);
        startActivityForResult(intent, INTENT_CHANGGE_MY_VIDEO);
    }

    private CaptureConfiguration createCaptureConfiguration() {
        // The recording is 720p at medium quality; 1 and 10 are passed as the duration and file
        // size limits of CaptureConfiguration.
        PredefinedCaptureConfigurations.CaptureResolution resolution = PredefinedCaptureConfigurations.CaptureResolution.RES_720P;
        PredefinedCaptureConfigurations.CaptureQuality quality = PredefinedCaptureConfigurations.CaptureQuality.MEDIUM;
        int fileDuration = 1;
        int filesize = 10;
        CaptureConfiguration config = new CaptureConfiguration(resolution, quality, fileDuration, filesize);
        return config;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled or failed results of every request code
        // are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                /** 头像剪切相关 */
                case GetPictureUtils.REQUEST_CAMERA://from Camera
                    // Camera branch: the avatar file is first passed to ZipImage, then decoded
                    // into the bitmap field and opened in ClipActivity for cropping, with
                    // REQUEST_ZOOM as the next result.
                    ZipImage.zipImage(Uri.fromFile(file).getPath());
                    bitmap = BitmapFactory.decodeFile(Uri.fromFile(file).getPath());
                    Intent intent = new Intent(PersonalInFoActivity.this, ClipActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, GetPictureUtils.REQUEST_ZOOM);
                    break;
                case GetPictureUtils.REQUEST_PICTURE://From 相册
                    if (data != null) {
                        ContentResolver resolver = getContentResolver();
                        Uri uri = data.getData();
                        // The content URI is resolved to a file path through UriUtils, both for
                        // ZipImage and for the path handed to ClipActivity.
                        ZipImage.zipImage(UriUtils.getPath(PersonalInFoActivity.this, uri));
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // This local path hides the field, so ClipActivity receives the gallery
                        // file rather than the avatar file.
                        String path = UriUtils.getPath(getApplicationContext(), uri);
                        Intent intent1 = new Intent(PersonalInFoActivity.this, ClipActivity.class);
                        intent1.putExtra("path", path);
                        startActivityForResult(intent1, GetPictureUtils.REQUEST_ZOOM);
                    }
                    break;
                case GetPictureUtils.REQUEST_ZOOM://clip Image
                    if (data != null) {
                        // ClipActivity returns the cropped file's path in the "path" extra. The
                        // file is decoded twice, once for display and once for upload; a null
                        // decode shows a failure toast and skips the upload.
                        String temppath = data.getStringExtra("path");
                        mCircleImageViewPhoto.setImageBitmap(getLoacalBitmap(temppath));
                        bitmap = getLoacalBitmap(temppath);
                        if (bitmap != null) {
                            uploadImage(bitmap);
                        } else {
                            ToastUtils.showToastShort("上传头像失败！");
                        }
                    }
                    break;

                /** 修改电话和邮箱相关 */
                case INTENT_CHANGGE_PHONE:
                    // The new phone, email and intro values are taken from the child activity's
                    // extras and shown directly, with no server reload.
                    mTextViewPhoneNum.setText(data.getStringExtra("phone"));
                    break;
                case INTENT_CHANGGE_EMAIL:
                    mTextViewPhoneEmail.setText(data.getStringExtra("email"));
                    break;
                case INTENT_CHANGGE_MY_INTRO:
                    mTextViewMyIntro.setText(data.getStringExtra("intro"));
                    break;
                case INTENT_CHANGGE_MY_VIDEO:
                    if (resultCode == RESULT_OK) {
                        // The path of the new recording comes from the capture activity's
                        // EXTRA_OUTPUT_FILENAME extra.
                        filename = data.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME);
                    } else if (resultCode == RESULT_CANCELED) {
                        filename = null;
                    } else if (resultCode == VideoCaptureActivity.RESULT_ERROR) {
                        filename = null;
                    }
                    //上传视频
                    uploadVideo();
                    updateStatusAndThumbnail();
                    break;
            }
        }
    }

    // 加载本地图片
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the file cannot be opened, since the catch returns the still-null
        // bitmap, or when BitmapFactory cannot decode it. try-with-resources closes the stream in
        // both cases.
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url)) {
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only the bitmap last stored in the field by the picker or clip branches.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * 上传头像操作
     */
    private void uploadImage(Bitmap bitmap) {
        // The upload name matches the server file name that initGetPictures loads, so a successful
        // upload replaces the shown avatar.
        FormImage formImage = new FormImage(bitmap, "Icon-" + uid + ".jpg");
        ComHttpApi.uploadeFile(getApplicationContext(), formImage, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isSuccess, String tag) {
                if (!isSuccess) {
                    ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String result) {
                LogUtils.debugLog(TAG, "图片上传成功：" + result);
                ToastUtils.debugToast("图片上传成功：" + result);
                UploadImageResult uploadImageResult;
                try {
                    uploadImageResult = ResultUtils.parseObject(result, UploadImageResult.class);
                } catch (JSONException e) {
                    uploadImageResult = new UploadImageResult();
                    uploadImageResult.setError(getString(R.string.net_request_failed_error));
                }
                // Success needs no error fields and a status of "success". The image loader cache
                // is cleared first so the redisplay fetches the new file instead of the cached old
                // one.
                if (uploadImageResult.getError_code() == null && uploadImageResult.getError() == null) {
                    if ("success".equals(uploadImageResult.getStatus())) {
                        ImageLoaderUtils.clearCache();
                        ImageLoaderUtils.displayImage(mCircleImageViewPhoto, "http://img-srv.example/Icon-" + uid + ".jpg", options);
                        ToastUtils.showToastShort("图片上传成功！");
                    }
                } else {
                    ToastUtils.showToastShort(uploadImageResult.getError());
                }
            }

            @Override
            public void onFailConnection(String errorMessage, int errorCode) {
                LogUtils.debugLog(TAG, "图片上传失败：" + errorMessage);
                ToastUtils.debugToast("图片上传失败：" + errorMessage);
            }
        });
    }

    /**
     * 上传视频
     */
    private void uploadVideo() {

        // The loading dialog stays up until a callback below hides it. On success control passes
        // to updateVideo, whose callbacks hide it instead.
        DialogUtils.showLoadingDialog(PersonalInFoActivity.this);
        // The local recording is sent under the name "Video-<uid>.mp4", matching mVideoFilename.
        FormVideo formVideo = new FormVideo("Video-" + uid + ".mp4", filename);
        ComHttpApi.uploadeVideo(getApplicationContext(), formVideo, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isSuccess, String tag) {
                if (!isSuccess) {
                    ToastUtils.showToastLong(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onSuccessConnection(String result) {
                ToastUtils.debugToast("上传视频成功：" + result);
                LogUtils.debugLog(TAG, "上传视频成功：" + result);
                UploadImageResult uploadResult;
                try {
                    uploadResult = ResultUtils.parseObject(result, UploadImageResult.class);
                } catch (JSONException e) {
                    uploadResult = new UploadImageResult();
                    uploadResult.setError(getString(R.string.net_request_failed_error));
                }
                if (uploadResult.getError_code() == null && uploadResult.getError() == null) {
                    updateVideo();
                } else {
                    ToastUtils.showToastShort(uploadResult.getError());
                    DialogUtils.hideLoadingDialog();
                }
            }

            @Override
            public void onFailConnection(String errorMessage, int errorCode) {
                ToastUtils.debugToast("上传视频失败：" + errorMessage);
                LogUtils.debugLog(TAG, "上传视频失败：" + errorMessage);
                DialogUtils.hideLoadingDialog();
            }
        });
    }

    /**
     * 修改视频URL
     */
    private void updateVideo() {
        // Stores mVideoFilename as the profile's video through updateTeacherInfo; every callback
        // hides the loading dialog opened by uploadVideo.
        TecHttpApi.updateTeacherInfo(getApplicationContext(), uid, token, null, mVideoFilename, null, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isSuccess, String tag) {
                DialogUtils.hideLoadingDialog();
            }

            @Override
            public void onSuccessConnection(String result) {
                ToastUtils.debugToast("修改用户信息成功：" + result);
                LogUtils.debugLog(TAG, "修改用户信息成功：" + result);
                DialogUtils.hideLoadingDialog();
                UserInfo userInfo;
                try {
                    userInfo = ResultUtils.parseObject(result, UserInfo.class);
                } catch (JSONException e) {
                    userInfo = new UserInfo();
                    userInfo.setError(getString(R.string.net_request_failed_error));
                }
                // On success, the cached user info is replaced by the response. The same response
                // is also parsed as MoneyResult into CacheObject.MONEY_INSTANCE, and then the
                // activity closes.
                if (userInfo.getError() == null && userInfo.getError_code() == null) {
                    CacheObject.USER_INFO_INSTANCE = userInfo;
                    CacheObject.MONEY_INSTANCE = JSON.parseObject(result, MoneyResult.class);
                    finish();
                    ToastUtils.showToastShort("修改成功！");
                } else {
                    ToastUtils.showToastShort("修改用户信息失败！");
                }
            }

            @Override
            public void onFailConnection(String errorMessage, int errorCode) {
                ToastUtils.debugToast("修改用户信息失败：" + errorMessage);
                LogUtils.debugLog(TAG, "修改用户信息失败：" + errorMessage);
                ToastUtils.showToastShort("修改用户信息失败！");
                DialogUtils.hideLoadingDialog();
            }
        });
    }
}
