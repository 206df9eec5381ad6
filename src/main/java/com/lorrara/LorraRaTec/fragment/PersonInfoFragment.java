/*
 * Shows a signed-in teacher's profile screen. It displays the name, cumulative teaching hours and
 * balance, the counts of students, unread messages and connected devices, and links that open
 * related activities. onActivityCreated reads uid and token once, binds the views and wires the
 * listeners; each onResume reloads the photo and, when online, starts four independent
 * asynchronous requests whose callbacks write into the labels. The profile request stores its
 * parsed result in CacheObject's static fields and, on success, writes it as JSON to a cache file;
 * that file is read back when offline or when the profile request fails, so the name and hours can
 * still be shown. A check box masks the balance text.
 */
package com.lorrara.LorraRaTec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.activity.MyAccountActivity;
import com.lorrara.LorraRaTec.activity.MyCommentActivity;
import com.lorrara.LorraRaTec.activity.MyDeviceActivity;
import com.lorrara.LorraRaTec.activity.MyMessagesActivity;
import com.lorrara.LorraRaTec.activity.MyStudentActivity;
import com.lorrara.LorraRaTec.activity.MyWalletActivity;
import com.lorrara.LorraRaTec.activity.ScanActivity;
import com.lorrara.LorraRaTec.activity.SettingActivity;
import com.lorrara.LorraRaTec.activity.WithDrawActivity;
import com.lorrara.LorraRaTec.base.BaseFragment;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.MoneyResult;
import com.lorrara.LorraRaTec.model.cachemodel.Result;
import com.lorrara.LorraRaTec.model.cachemodel.UserInfo;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.FileUtils;
import com.lorrara.LorraRaTec.utils.ImageLoaderUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.view.widget.CircleImageView;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.method.TecHttpApi;
import com.lorrara.net.utils.NetWorkUtils;

import java.io.File;

/**
 * Acts as its own click and check-change listener, so every registered view funnels into onClick
 * or onCheckedChanged, which tell views apart by id.
 */
public class PersonInfoFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /***
     * CircleImageView instance
     */
    private CircleImageView mCircleImageViewPhoto;
    /***
     * TextView instances
     */
    private TextView mTextViewName, mTextViewTeachTime, mTextViewMoney, mTextViewWithdraw, mTextViewAssess;
    /**
     * Count labels for students, unread messages and devices; each is cleared to empty text when
     * its count is "0".
     */
    private TextView mTextViewStudent, mTextViewMessage, mTextViewDevice;


    /**
     * Opens ScanActivity when clicked.
     */
    private ImageButton mImageButtonQRcode;

    /***
     * LinearLayout instances
     */
    private LinearLayout mLinearayoutPersonalInfo, mLinearayoutMyAssess, mLinearayoutMyStudent,
            mLinearayoutMyMessage, mLinearayoutMyDevice, mLinearayoutSetting, mLinearLayoutMoney;

    /**
     * check box
     */
    private CheckBox mCheckBox;

    /**
     * Root view inflated in onCreateView; setupView looks up every child through it, so it must be
     * set before onActivityCreated runs.
     */
    private View mView;

    /**
     * Empty until getUidAndToken runs in onActivityCreated; they are read only once per view
     * creation, so later changes in DataUtils are not seen by requests made on resume.
     */
    private String token = "", uid = "";

    /**
     * Reassigned on every initDate, and read later by the profile callbacks, which use whatever
     * file the latest initDate created.
     */
    private File mFileCache;

    /**
     * Display options used when loading the user photo.
     */
    private DisplayImageOptions options;

    /**
     * Tag shared by the debug logging and the Log.d calls in the cache-restore paths.
     */
    private final static String TAG = "data";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_person_info, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // uid and token are fetched here, before onResume runs, because the photo URL and all four
        // requests started from onResume depend on them.
        super.onActivityCreated(savedInstanceState);

        // get uid and token by static class.
        getUidAndToken();
        // init view
        setupView();
        // set view listener.
        setupListener();
    }


    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the message, student or device pages refetches
        // the counts and profile.
        super.onResume();
        // init data
        initDate();
        // get user_info pictures
        initGetPictures();
    }



    /**
     * get uid and token from static class method
     */
    private void getUidAndToken() {
        // Used only for the photo URL and the profile request; the count requests send the token
        // alone.
        uid = DataUtils.getUid();
        token = DataUtils.getAssessToken();
    }

    /**
     * get user_info pictures init
     */
    private void initGetPictures() {
        // Manager the picture load;
        options = ImageLoaderUtils.setDisplayImageOptions(R.mipmap.person_photo, R.mipmap.person_photo, R.mipmap.person_photo);
        // Load the user_info picture.
        ImageLoaderUtils.displayImage(mCircleImageViewPhoto, "http://img-srv.example/Icon-" + uid + ".jpg", options);
    }


    /**
     * init the view
     */
    private void setupView() {
        // Each cast must match the widget type in fragment_person_info, or the lookup throws
        // ClassCastException here.
        mCircleImageViewPhoto = (CircleImageView) mView.findViewById(R.id.person_info_fragment_circleimageview_photo);

        mTextViewName = (TextView) mView.findViewById(R.id.person_info_fragment_textview_name);


        mTextViewTeachTime = (TextView) mView.findViewById(R.id.person_info_fragment_textview_time);

        mImageButtonQRcode = (ImageButton) mView.findViewById(R.id.person_info_fragment_imagebutton_qrcode);

        mTextViewMoney = (TextView) mView.findViewById(R.id.person_info_fragment_textview_money);
        // Declared as a TextView, so the cast also accepts any subclass such as a Button placed
        // under this id.
        mTextViewWithdraw = (TextView) mView.findViewById(R.id.person_info_fragment_button_withdraw);

        mLinearayoutPersonalInfo = (LinearLayout) mView.findViewById(R.id.person_info_fragment_linearlayout_person_info);
        mLinearLayoutMoney = (LinearLayout) mView.findViewById(R.id.person_info_fragment_linearlayout_money);
        mLinearayoutMyAssess = (LinearLayout) mView.findViewById(R.id.person_info_fragment_linearlayout_my_assess);
        mLinearayoutMyStudent = (LinearLayout) mView.findViewById(R.id.person_info_fragment_linearlayout_my_student);
        mLinearayoutMyMessage = (LinearLayout) mView.findViewById(R.id.person_info_fragment_linearlayout_my_message);
        mLinearayoutMyDevice = (LinearLayout) mView.findViewById(R.id.person_info_fragment_linearlayout_my_device);
        mLinearayoutSetting = (LinearLayout) mView.findViewById(R.id.person_info_fragment_linearlayout_setting);

        mTextViewAssess = (TextView) mView.findViewById(R.id.person_info_fragment_textview_my_assess);
        mTextViewStudent = (TextView) mView.findViewById(R.id.person_info_fragment_textview_my_student);
        mTextViewMessage = (TextView) mView.findViewById(R.id.person_info_fragment_textview_my_message);
        mTextViewDevice = (TextView) mView.findViewById(R.id.person_info_fragment_textview_my_device);

        // Its checked state decides whether mTextViewMoney is shown masked; see onCheckedChanged.
        mCheckBox = (CheckBox) mView.findViewById(R.id.person_info_fragment_checkbox_show);

    }

    /**
     * This is listener to this fragment.
     */
    private void setupListener() {
        // Every clickable row and button registers this fragment; onClick picks the target
        // activity by view id.
        mLinearayoutPersonalInfo.setOnClickListener(this);
        mImageButtonQRcode.setOnClickListener(this);
        mImageButtonQRcode.setOnClickListener(this);
        mLinearayoutMyAssess.setOnClickListener(this);
        mLinearayoutMyStudent.setOnClickListener(this);
        mLinearayoutMyMessage.setOnClickListener(this);
        mLinearayoutMyDevice.setOnClickListener(this);
        mLinearayoutSetting.setOnClickListener(this);
        mTextViewWithdraw.setOnClickListener(this);
        // The whole balance row opens the wallet, while the withdraw text inside it opens the
        // withdraw page.
        mLinearLayoutMoney.setOnClickListener(this);

        // Only this check box is registered, so onCheckedChanged only ever sees its id.
        mCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * This is init the data , and you can get data from network.
     */
    private void initDate() {

        // The file named user_info_cache is both written by isGetTeacherInfoSuccess and read by
        // the offline and failure paths.
        mFileCache = FileUtils.createCacheFile("user_info_cache");

        // When connected, the four requests are started back to back without waiting on each
        // other, so their callbacks may arrive in any order and each updates only its own labels.
        if (NetWorkUtils.isConnection(getActivity().getApplicationContext())) {
            // init user info
            initUserInfo();

            /***
             * get student num
             */
            getStudentNum();

            // get unread message num.
            getMessageNum();

            // get device num.
            getDeviceNum();
        } else {
            // Offline path: only name and teaching hours are restored from the cache file; balance
            // and counts keep whatever text they had before.
            ToastUtils.showToastShort(getActivity().getString(R.string.net_connect_failed_error));
            String mJsonUserInfo = FileUtils.readFile(mFileCache);
            // A missing or empty cache file leaves all labels untouched.
            if (!TextUtils.isEmpty(mJsonUserInfo)) {
                Log.d(TAG, mJsonUserInfo);
                UserInfo mUserInfo;
                try {
                    // Unreadable JSON falls back to a fresh UserInfo, and the emptiness checks
                    // below then decide which labels change.
                    mUserInfo = JSON.parseObject(mJsonUserInfo, UserInfo.class);
                } catch (JSONException e) {
                    mUserInfo = new UserInfo();
                }
                // Replaces the shared static profile with the cached copy, so any other reader of
                // CacheObject sees this value too.
                CacheObject.USER_INFO_INSTANCE = mUserInfo;
                // Only non-empty values overwrite a label, so an empty field never blanks text
                // that is already shown.
                if (!TextUtils.isEmpty(CacheObject.USER_INFO_INSTANCE.getName())) {
                    mTextViewName.setText(CacheObject.USER_INFO_INSTANCE.getName());
                }
                if (!TextUtils.isEmpty(CacheObject.USER_INFO_INSTANCE.getCumclass())) {
                    // For example, a cumclass of "12" puts 12 between the cumulative-teaching
                    // prefix and the hours suffix.
                    mTextViewTeachTime.setText("已累计授课" + CacheObject.USER_INFO_INSTANCE.getCumclass() + "小时");
                }

            }
        }
    }

    /**
     * init user info http connect
     */
    private void initUserInfo() {
        // Sends both uid and token; success parses and publishes the profile, failure falls back
        // to the cache file.
        TecHttpApi.getTeacherInfo(LorraRaTecApplication.getContext(), uid, token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean connect, String message) {
            }

            @Override
            public void onSuccessConnection(String response) {
                ToastUtils.debugToast("获取用户信息成功：" + response);
                LogUtils.debugLog(TAG, "获取用户信息成功：" + response);
                UserInfo mUserInfo;
                MoneyResult mMoney;
                try {
                    // The same response body is read twice, once as the profile and once for the
                    // balance. If either parse fails, both fall back to empty objects, and the
                    // profile carries the request failure.
                    mUserInfo = ResultUtils.parseObject(response, UserInfo.class);
                    // MoneyResult is parsed with JSON directly rather than through ResultUtils,
                    // from the same response text as the profile.
                    mMoney = JSON.parseObject(response, MoneyResult.class);
                } catch (JSONException e) {
                    mUserInfo = new UserInfo();
                    mMoney = new MoneyResult();
                    mUserInfo.setError(LorraRaTecApplication.getContext().getString(R.string.net_request_failed_error));
                }
                // Both static instances are replaced before isGetTeacherInfoSuccess reads them, so
                // it always sees the values from this response.
                CacheObject.USER_INFO_INSTANCE = mUserInfo;
                CacheObject.MONEY_INSTANCE = mMoney;
                isGetTeacherInfoSuccess();
            }

            @Override
            public void onFailConnection(String msg, int errorCode) {
                // Failure path mirrors the offline branch of initDate; MONEY_INSTANCE is left as
                // it was.
                ToastUtils.debugToast("获取用户信息失败：" + msg);
                LogUtils.debugLog(TAG, "获取用户信息失败：" + msg);
                String mJsonUserInfo = FileUtils.readFile(mFileCache);
                // Nothing changes on screen when the cache file is empty or missing.
                if (!TextUtils.isEmpty(mJsonUserInfo)) {
                    Log.d(TAG, mJsonUserInfo);
                    Log.d(TAG, mJsonUserInfo);
                    UserInfo mUserInfo;
                    try {
                        mUserInfo = JSON.parseObject(mJsonUserInfo, UserInfo.class);
                    } catch (JSONException e) {
                        mUserInfo = new UserInfo();
                    }

                    // The cached copy replaces the shared profile even though the request failed.
                    CacheObject.USER_INFO_INSTANCE = mUserInfo;

                    if (!TextUtils.isEmpty(CacheObject.USER_INFO_INSTANCE.getName())) {
                        mTextViewName.setText(CacheObject.USER_INFO_INSTANCE.getName());
                    }
                    if (!TextUtils.isEmpty(CacheObject.USER_INFO_INSTANCE.getCumclass())) {
                        mTextViewTeachTime.setText("已累计授课" + CacheObject.USER_INFO_INSTANCE.getCumclass() + "小时");
                    }
                }

            }
        });

    }

    /**
     * get student num.
     */
    private void getStudentNum() {
        // Shows the student count, or clears the label when the count is "0".
        TecHttpApi.getStudentNum(LorraRaTecApplication.getContext(), token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean connect, String message) {
            }

            @Override
            public void onSuccessConnection(String response) {
                ToastUtils.debugToast("获取学生数成功：" + response);
                LogUtils.debugLog(TAG, "获取学生数成功：" + response);
                try {
                    Result result = ResultUtils.parseObject(response, Result.class);
                    // A reply counts as success only when both error and error_code are null;
                    // otherwise the server's error text is toasted.
                    if (result.getError() == null && result.getError_code() == null) {
                        if (!TextUtils.isEmpty(result.getResult())) {
                            // For example, "5" shows the count with a students suffix, "0" shows
                            // nothing, and an empty result leaves the label as it was.
                            if ("0".equals(result.getResult())) {
                                mTextViewStudent.setText("");
                            } else {
                                mTextViewStudent.setText(result.getResult() + "个学生");
                            }
                        }
                    } else {
                        ToastUtils.showToastLong(result.getError());
                    }
                } catch (JSONException ignored) {

                }
            }

            @Override
            public void onFailConnection(String msg, int errorCode) {
                ToastUtils.debugToast("获取学生数失败：" + msg);
                LogUtils.debugLog(TAG, "获取学生数失败：" + msg);
            }
        });
    }


    /**
     * get message un read num;
     */
    private void getMessageNum() {
        // Shows the unread-message count, or clears the label when the count is "0".
        ComHttpApi.getUnreadMessageNum(LorraRaTecApplication.getContext(), token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean connect, String message) {

            }

            @Override
            public void onSuccessConnection(String response) {
                ToastUtils.debugToast("获取未读消息数成功：" + response);
                LogUtils.debugLog(TAG, "获取未读消息数成功：" + response);
                try {
                    Result result = ResultUtils.parseObject(response, Result.class);
                    // Same success rule as the other count requests: error and error_code must
                    // both be null.
                    if (result.getError() == null && result.getError_code() == null) {
                        if (!TextUtils.isEmpty(result.getResult())) {
                            // For example, "3" is shown with an unread suffix, while "0" clears
                            // the label.
                            if (!"0".equals(result.getResult())) {
                                mTextViewMessage.setText(result.getResult() + "条未读");
                            } else {
                                mTextViewMessage.setText("");
                            }
                        }
                    } else {
                        ToastUtils.showToastLong(result.getError());
                    }
                } catch (JSONException ignored) {

                }
            }

            @Override
            public void onFailConnection(String msg, int errorCode) {
                ToastUtils.debugToast("获取未读消息数失败：" + msg);
                LogUtils.debugLog(TAG, "获取未读消息数失败：" + msg);
            }
        });
    }

    /***
     * get connected device num.
     */
    private void getDeviceNum() {
        // Shows the connected-device count, or clears the label when the count is "0".
        ComHttpApi.getDeviceNum(LorraRaTecApplication.getContext(), token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean connect, String message) {

            }

            @Override
            public void onSuccessConnection(String response) {
                ToastUtils.debugToast("获取设备数成功：" + response);
                LogUtils.debugLog(TAG, "获取设备数成功：" + response);
                try {
                    Result result = ResultUtils.parseObject(response, Result.class);
                    if (result.getError() == null && result.getError_code() == null) {
                        if (!TextUtils.isEmpty(result.getResult())) {
                            // For example, "2" is shown with a connecting-devices suffix, while
                            // "0" clears the label.
                            if (!"0".equals(result.getResult())) {
                                mTextViewDevice.setText(result.getResult() + "个设备正在连接");
                            } else {
                                mTextViewDevice.setText("");
                            }
                        }
                    } else {
                        ToastUtils.showToastLong(result.getError());
                    }
                } catch (JSONException ignored) {

                }
            }

            @Override
            public void onFailConnection(String msg, int errorCode) {
                ToastUtils.debugToast("获取设备数失败：" + msg);
                LogUtils.debugLog(TAG, "获取设备数失败：" + msg);
            }

        });
    }

    /**
     * Judge whether the operation is successful
     */
    private void isGetTeacherInfoSuccess() {
        // Success means the profile has neither an error nor an error_code; both fields come from
        // the response parsed in initUserInfo, or from the fallback set there.
        boolean isSuccess = CacheObject.USER_INFO_INSTANCE.getError() == null & CacheObject.USER_INFO_INSTANCE.getError_code() == null;
        if (isSuccess) {
            // Only a successful profile is written to the cache file, so a failed reply never
            // replaces the last good copy.
            String mJsonUserInfo = JSON.toJSONString(CacheObject.USER_INFO_INSTANCE);
            FileUtils.writeFile(mFileCache, mJsonUserInfo);

            if (!TextUtils.isEmpty(CacheObject.USER_INFO_INSTANCE.getName())) {
                mTextViewName.setText(CacheObject.USER_INFO_INSTANCE.getName());
            }
            if (!TextUtils.isEmpty(CacheObject.USER_INFO_INSTANCE.getCumclass())) {
                mTextViewTeachTime.setText("已累计授课" + CacheObject.USER_INFO_INSTANCE.getCumclass() + "小时");
            }
            // The balance comes from MONEY_INSTANCE, parsed from the same profile response, and is
            // only set when non-empty.
            if (!TextUtils.isEmpty(CacheObject.MONEY_INSTANCE.getMoney())) {
                mTextViewMoney.setText(CacheObject.MONEY_INSTANCE.getMoney());
            }
        } else {
            // Shown when the server reported an error or the answer could not be read. The labels
            // keep their previous text.
            ToastUtils.showToastShort(CacheObject.USER_INFO_INSTANCE.getError());
        }
    }

    /**
     * Opens the page that belongs to the clicked view.
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {
        // Views whose ids match no case fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.person_info_fragment_linearlayout_money:
                Intent intentWallet = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(intentWallet);
                break;

            case R.id.person_info_fragment_linearlayout_person_info:
                Intent intentPersonalInfo = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intentPersonalInfo);
                break;

            case R.id.person_info_fragment_imagebutton_qrcode:
                // Starts scanning from the QR-code button in the header.
                startActivity(new Intent(getActivity(), ScanActivity.class));
                break;

            // Matches the withdraw text view registered in setupListener.
            case R.id.person_info_fragment_button_withdraw:
                Intent intentWithDraw = new Intent(getActivity(), WithDrawActivity.class);
                startActivity(intentWithDraw);
                break;

            case R.id.person_info_fragment_linearlayout_my_assess:
                Intent intentComment = new Intent(getActivity(), MyCommentActivity.class);
                startActivity(intentComment);
                break;

            case R.id.person_info_fragment_linearlayout_my_student:
                Intent intentyStudent = new Intent(getActivity(), MyStudentActivity.class);
                startActivity(intentyStudent);
                break;

            case R.id.person_info_fragment_linearlayout_my_message:
                Intent intentyMessages = new Intent(getActivity(), MyMessagesActivity.class);
                startActivity(intentyMessages);
                break;

            case R.id.person_info_fragment_linearlayout_my_device:
                Intent intentDevice = new Intent(getActivity(), MyDeviceActivity.class);
                startActivity(intentDevice);
                break;

            case R.id.person_info_fragment_linearlayout_setting:
                Intent intentSetting = new Intent(getActivity(), SettingActivity.class);
                startActivity(intentSetting);
                break;
            default:
                break;
        }
    }

    /**
     * Hides or shows the money text when the check box changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching on the id keeps room for more check boxes; today only the show check box
        // reaches here.
        switch (buttonView.getId()) {
            case R.id.person_info_fragment_checkbox_show:
                if (isChecked) {
                    // Checked masks the balance with password dots; the mask applies to the
                    // current text and to any text set later.
                    mTextViewMoney.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    // A null transformation shows the balance as plain text again.
                    mTextViewMoney.setTransformationMethod(null);
                }
                break;
            default:
                break;
        }
    }
}
