/*
 * Collects a user's degree credentials: school, degree and teaching-years text plus up to four
 * cropped photos, then submits them to the server. Each photo slot works the same way: tapping its
 * image sets the shared position field and opens a bottom popup; the popup's camera or gallery
 * button starts the picker, and onActivityResult uses position to route the compressed, cropped
 * result into that slot's file, bitmap and name. The chosen file names build up in mImages. commit
 * validates the text and checks connectivity, and uploadVerifyInfo sends the text and the name
 * list. On success it uploads the slot bitmaps one at a time, each callback starting the next,
 * while a single loading dialog stays up until a terminal branch hides it.
 */
package com.lorrara.LorraRaTec.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.Result;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DateUtil;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.GetPictureUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.NetWorkUtils;
import com.lorrara.LorraRaTec.utils.PopupWindowUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.utils.UriUtils;
import com.lorrara.LorraRaTec.utils.ZipImage;
import com.lorrara.net.FormImage;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.method.TecHttpApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QualityCertificationDegreeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag for every debug line written through LogUtils in the upload callbacks.
     */
    private static final String TAG = "quality";

    //申明控件
    private ImageButton mImageButtonBack;
    private TextView mTextViewFinish;

    /**
     * Root layout of the screen, used only as the anchor when a picture popup is shown at the
     * bottom.
     */
    private View mView;
    /**
     * Replaced with a fresh instance on every slot tap; the camera, gallery and cancel handlers
     * dismiss whichever instance was created last.
     */
    private PopupWindow mPopupWindow;
    /**
     * Each slot has its own inflated popup whose buttons carry distinct ids, so onClick can tell
     * which slot's path to hand to the picker.
     */
    private View mPopupview1;
    private Button mButtonCamera1;//拍照
    private Button mButtonPicture1;//本地照片
    private Button mButtonCancle1;//取消

    private View mPopupview2;
    private Button mButtonCamera2;//拍照
    private Button mButtonPicture2;//本地照片
    private Button mButtonCancle2;//取消

    private View mPopupview3;
    private Button mButtonCamera3;//拍照
    private Button mButtonPicture3;//本地照片
    private Button mButtonCancle3;//取消

    private View mPopupview4;
    private Button mButtonCamera4;//拍照
    private Button mButtonPicture4;//本地照片
    private Button mButtonCancle4;//取消

    //申明控件
    private EditText mEditTextSchool;//毕业院校
    private EditText mEditTextDegree;//学历
    private EditText mEditTextTeachAge;//教龄

    private GetPictureUtils mPictureUtils;//获取图片工具类
    private static final int PICTURE_FROM_GALLERY = 0x5501;//本地相册返回

    /**
     * Each stays null until its slot finishes cropping; the null checks in the upload callbacks
     * use this to decide where the image chain stops.
     */
    private FormImage mFormImage1;//发送服务器的图片
    private FormImage mFormImage2;//发送服务器的图片
    private FormImage mFormImage3;//发送服务器的图片
    private FormImage mFormImage4;//发送服务器的图片

    /**
     * Point at the same locations as mPath1 to mPath4 and are rebuilt with them. onActivityResult
     * compresses, crops, stores and displays each slot's picture through its file.
     */
    private File mFilePhoto1;
    private File mFilePhoto2;
    private File mFilePhoto3;
    private File mFilePhoto4;

    private List<File> mFilePhoto;
    /**
     * Target path given to the camera or gallery picker for slot 1; the other three follow the
     * same pattern with their own index.
     */
    private String mPath1;//拍摄照片文件临时存放路径
    private String mPath2;//拍摄照片文件临时存放路径
    private String mPath3;//拍摄照片文件临时存放路径
    private String mPath4;//拍摄照片文件临时存放路径
    private String[] mPath;

    private ImageView mImageViewAddPic1;
    private ImageView mImageViewAddPic2;
    private ImageView mImageViewAddPic3;
    private ImageView mImageViewAddPic4;
    /**
     * Server-side names of the chosen photos, in the order they were last set. uploadVerifyInfo
     * sends it as a single string.
     */
    private List<String> mImages;
    private ProgressDialog mProgressDialog;
    private String mUid;
    private String mToken;

    /**
     * Slot awaiting a picker result. onClick writes it before showing a popup, and
     * onActivityResult reads it on the camera and crop returns, so only one slot can be in
     * progress at a time.
     */
    private int position = 1;
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_certification_degree);
        // Registers this screen with the application object, which keeps its own list of
        // activities.
        LorraRaTecApplication.getInstatnce().addActivity(this);

        // Must run before initPictureFile, because every photo path ends with mUid.
        getUidAndToken();
        setupView();
        setupListener();

        // Also called from onResume, which runs right after onCreate, so on first launch the paths
        // and picture helper are built twice.
        initPictureFile();
        // Starts empty, so submitting with no photos sends the string "[]".
        mImages = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the picture helper and paths every time the screen returns, including after the
        // camera or crop screen closes. This happens before the result is handled, and the paths
        // come out the same because mUid does not change.
        initPictureFile();
    }

    private void getUidAndToken() {
        mUid = DataUtils.getUid();
        mToken = DataUtils.getAssessToken();
    }

    private void initPictureFile() {
        // A new helper bound to this activity; its request constants are the codes
        // onActivityResult switches on.
        mPictureUtils = new GetPictureUtils(this);

        // Paths sit directly in the external storage root and are named by slot and user id. For
        // uid "42", slot 1 becomes "<root>/EduBackground_1-42.jpg". Taking a new photo for a slot
        // reuses that slot's path.
        mPath1 = Environment.getExternalStorageDirectory() + "/EduBackground_1-" + mUid + ".jpg";//设置拍摄照片保存到xxx USER路径；依据用户名命名；
        mPath2 = Environment.getExternalStorageDirectory() + "/EduBackground_2-" + mUid + ".jpg";//设置拍摄照片保存到xxx USER路径；依据用户名命名；
        mPath3 = Environment.getExternalStorageDirectory() + "/EduBackground_3-" + mUid + ".jpg";//设置拍摄照片保存到xxx USER路径；依据用户名命名；
        mPath4 = Environment.getExternalStorageDirectory() + "/EduBackground_4-" + mUid + ".jpg";//设置拍摄照片保存到xxx USER路径；依据用户名命名；

        mFilePhoto1 = new File(mPath1);//设置拍照照片转向Path路径
        mFilePhoto2 = new File(mPath2);//设置拍照照片转向Path路径
        mFilePhoto3 = new File(mPath3);//设置拍照照片转向Path路径
        mFilePhoto4 = new File(mPath4);//设置拍照照片转向Path路径
    }


    /**
     * Finds the screen's controls and inflates the four popup layouts once with no parent; the
     * same popup views are then reused every time a slot is tapped.
     */
    private void setupView() {
        //设置控件
        mImageButtonBack = (ImageButton) findViewById(R.id.quality_certification_activity_degree_imagebutton_back);
        mTextViewFinish = (TextView) findViewById(R.id.quality_certification_activity_degree_textview_fnish);

        mImageViewAddPic1 = (ImageView) findViewById(R.id.quality_certification_degree_activity_imageview_pic1);
        mImageViewAddPic2 = (ImageView) findViewById(R.id.quality_certification_degree_activity_imageview_pic2);
        mImageViewAddPic3 = (ImageView) findViewById(R.id.quality_certification_degree_activity_imageview_pic3);
        mImageViewAddPic4 = (ImageView) findViewById(R.id.quality_certification_degree_activity_imageview_pic4);

        //布局本身view
        mView = findViewById(R.id.quality_certification_activity_degree_linearlayout);

        //图片控件
        mPopupview1 = this.getLayoutInflater().inflate(
                R.layout.popupwindow_layout_get_picture_1, null);
        mButtonCamera1 = (Button) mPopupview1.findViewById(R.id.popupwindow_layout_get_picture_1_button_camera);
        mButtonPicture1 = (Button) mPopupview1.findViewById(R.id.popupwindow_layout_get_picture_1_button_pic);
        mButtonCancle1 = (Button) mPopupview1.findViewById(R.id.popupwindow_layout_get_picture_1_button_cancle);

        mPopupview2 = this.getLayoutInflater().inflate(
                R.layout.popupwindow_layout_get_picture_2, null);
        mButtonCamera2 = (Button) mPopupview2.findViewById(R.id.popupwindow_layout_get_picture_2_button_camera);
        mButtonPicture2 = (Button) mPopupview2.findViewById(R.id.popupwindow_layout_get_picture_2_button_pic);
        mButtonCancle2 = (Button) mPopupview2.findViewById(R.id.popupwindow_layout_get_picture_2_button_cancle);

        mPopupview3 = this.getLayoutInflater().inflate(
                R.layout.popupwindow_layout_get_picture_3, null);
        mButtonCamera3 = (Button) mPopupview3.findViewById(R.id.popupwindow_layout_get_picture_3_button_camera);
        mButtonPicture3 = (Button) mPopupview3.findViewById(R.id.popupwindow_layout_get_picture_3_button_pic);
        mButtonCancle3 = (Button) mPopupview3.findViewById(R.id.popupwindow_layout_get_picture_3_button_cancle);

        mPopupview4 = this.getLayoutInflater().inflate(
                R.layout.popupwindow_layout_get_picture_4, null);
        mButtonCamera4 = (Button) mPopupview4.findViewById(R.id.popupwindow_layout_get_picture_4_button_camera);
        mButtonPicture4 = (Button) mPopupview4.findViewById(R.id.popupwindow_layout_get_picture_4_button_pic);
        mButtonCancle4 = (Button) mPopupview4.findViewById(R.id.popupwindow_layout_get_picture_4_button_cancle);

        //EditText
        mEditTextSchool = (EditText) findViewById(R.id.quality_certification_degree_activity_identity_edittext_school);
        mEditTextDegree = (EditText) findViewById(R.id.quality_certification_degree_activity_edittext_degree);
        mEditTextTeachAge = (EditText) findViewById(R.id.quality_certification_degree_activity_edittext_teach_time);
    }


    /**
     * Routes every clickable control, including the popup buttons, to the single onClick switch
     * below.
     */
    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mTextViewFinish.setOnClickListener(this);

        mImageViewAddPic1.setOnClickListener(this);
        mImageViewAddPic2.setOnClickListener(this);
        mImageViewAddPic3.setOnClickListener(this);
        mImageViewAddPic4.setOnClickListener(this);

        mButtonCamera1.setOnClickListener(this);
        mButtonPicture1.setOnClickListener(this);
        mButtonCancle1.setOnClickListener(this);

        mButtonCamera2.setOnClickListener(this);
        mButtonPicture2.setOnClickListener(this);
        mButtonCancle2.setOnClickListener(this);

        mButtonCamera3.setOnClickListener(this);
        mButtonPicture3.setOnClickListener(this);
        mButtonCancle3.setOnClickListener(this);

        mButtonCamera4.setOnClickListener(this);
        mButtonPicture4.setOnClickListener(this);
        mButtonCancle4.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; slot images open popups, popup buttons launch pickers, and the
        // finish text submits.
        switch (v.getId()) {
            case R.id.quality_certification_activity_degree_imagebutton_back:
                finish();
                break;
            case R.id.quality_certification_activity_degree_textview_fnish:
                // Starts validation and submission; the loading dialog from this path stays up
                // until an upload callback reaches an end state.
                commit();
                break;
            //第一张照片
            case R.id.quality_certification_degree_activity_imageview_pic1:
                // position is assigned before the popup opens so that whichever picker result
                // arrives later lands in slot 1.
                mPopupWindow = new PopupWindow();
                position = 1;
                PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this, mView, mPopupview1);
                break;
            //第二张照片
            case R.id.quality_certification_degree_activity_imageview_pic2:
                mPopupWindow = new PopupWindow();
                position = 2;
                PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this, mView, mPopupview2);
                break;
            //第三张照片
            case R.id.quality_certification_degree_activity_imageview_pic3:
                mPopupWindow = new PopupWindow();
                position = 3;
                PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this, mView, mPopupview3);
                break;
            //第四张张照片
            case R.id.quality_certification_degree_activity_imageview_pic4:
                mPopupWindow = new PopupWindow();
                position = 4;
                PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this, mView, mPopupview4);
                break;
            case R.id.popupwindow_layout_get_picture_1_button_camera:
                // Launches the camera with slot 1's path. The popup is dismissed right after
                // launch because the result comes back through onActivityResult, not here.
                mPictureUtils.getPhotoFromCamera(mPath1);
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_1_button_pic:
                // Launches the gallery picker. The gallery result in onActivityResult does not
                // read this path; it works from the returned URI.
                mPictureUtils.getPhotoFromPicture(mPath1);
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_1_button_cancle:
                // Cancel just closes the popup; position keeps the value set when the slot was
                // tapped.
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_2_button_camera:
                // Slots 2 to 4 repeat slot 1's handling with their own paths; position was already
                // set when their image was tapped.
                mPictureUtils.getPhotoFromCamera(mPath2);
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_2_button_pic:
                mPictureUtils.getPhotoFromPicture(mPath2);
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_2_button_cancle:
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_3_button_camera:
                mPictureUtils.getPhotoFromCamera(mPath3);
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_3_button_pic:
                mPictureUtils.getPhotoFromPicture(mPath3);
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_3_button_cancle:
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_4_button_camera:
                mPictureUtils.getPhotoFromCamera(mPath4);
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_4_button_pic:
                mPictureUtils.getPhotoFromPicture(mPath4);
                mPopupWindow.dismiss();
                break;
            case R.id.popupwindow_layout_get_picture_4_button_cancle:
                mPopupWindow.dismiss();
                break;

            default:
                break;

        }
    }


    /**
     * 提交数据
     */
    private void commit() {

        // Requires all three fields to be non-empty by raw length, so a field holding only a space
        // (length 1) passes.
        if (mEditTextSchool.getText().length() != 0
                && mEditTextDegree.getText().length() != 0
                && mEditTextTeachAge.getText().length() != 0
                ) {
            // The dialog is shown before the connectivity check, so the offline branch must hide
            // it again.
            DialogUtils.showLoadingDialog(this);
            if (NetWorkUtils.isConnection()) {
                // Sends the text first; the photo uploads only start from this call's success
                // callback.
                uploadVerifyInfo();

            } else {
                ToastUtils.showToastShort("网络未连接！");
                DialogUtils.hideLoadingDialog();
            }
        } else {
            // No dialog was shown on this branch, so there is nothing to hide.
            ToastUtils.showToastShort("输入内容不能为空！");

        }


    }


    /**
     * @description 上传认证信息
     */
    private void uploadVerifyInfo() {

        // Posts the three text fields with the user id and token. The photo names go as
        // mImages.toString(), which uses List formatting: two names A.jpg and B.jpg are sent as
        // "[A.jpg, B.jpg]".
        TecHttpApi.uploadDegreeVerifyInfo(getApplicationContext(),
                mUid,
                mToken,
                mEditTextSchool.getText().toString(),
                mEditTextDegree.getText().toString(),
                mEditTextTeachAge.getText().toString(),
                mImages.toString(),
                new HttpUtils.OnConnectionListerner() {
                    // Connection-status callback left empty; only the success and failure
                    // callbacks drive the flow.
                    @Override
                    public void isConnection(boolean result, String msg) {
                    }

                    @Override
                    public void onSuccessConnection(String response) {
                        LogUtils.debugLog(TAG, "提交的认证成功：" + response);
                        ToastUtils.debugToast("提交的认证成功：" + response);
                        ErrorResult errorResul;
                        try {
                            // A response that is not valid JSON makes parseObject throw, and the
                            // catch turns it into a failure.
                            errorResul = ResultUtils.parseObject(response, ErrorResult.class);
                        } catch (JSONException e) {
                            // The fallback object carries an error message, so the check below
                            // treats a parse failure as a rejected submission.
                            errorResul = new ErrorResult();
                            errorResul.setError(getString(R.string.net_request_failed_error));
                        }
                        // Success means the response has neither error_code nor error. Status is
                        // not checked here, unlike the image uploads.
                        if (errorResul.getError_code() == null && errorResul.getError() == null) {
                            // The image chain starts only if slot 1 holds a photo; with no photos,
                            // submission ends here.
                            if (mFormImage1 != null) {
                                uploadImageOne();
                            } else {
                                // The screen is finished before the dialog is hidden and the toast
                                // shown; both go through utility classes rather than this
                                // activity's views.
                                finish();
                                DialogUtils.hideLoadingDialog();
                                ToastUtils.showToastShort("提交成功！");
                            }

                        } else {
                            // Server-reported errors and parse failures both end here. Nothing is
                            // retried, and the user must tap finish again.
                            ToastUtils.showToastShort("提交认证失败！");
                            DialogUtils.hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailConnection(String error, int type) {
                        // Transport failure: the debug toast and log get the raw error, and the
                        // user sees the generic failure toast.
                        ToastUtils.debugToast("提交的认证失败：" + error);
                        LogUtils.debugLog(TAG, "提交的认证失败：" + error);
                        ToastUtils.showToastShort("提交认证失败！");
                        DialogUtils.hideLoadingDialog();
                    }
                });
    }


    /**
     * Uploads slot 1's bitmap under its recorded name. On success it continues to slot 2 only if
     * that slot is filled; otherwise the submission is complete. The chain stops at the first
     * empty slot, so later slots are uploaded only when every earlier one is filled.
     */
    private void uploadImageOne() {
        ComHttpApi.uploadeFile(getApplicationContext(), mFormImage1, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean result, String msg) {

            }

            @Override
            public void onSuccessConnection(String response) {
                LogUtils.debugLog(TAG, "提交照片成功1：" + response);
                ToastUtils.debugToast("提交照片成功1：" + response);
                Result result;
                try {
                    // Parsed as Result rather than ErrorResult because the file upload also
                    // reports a status field.
                    result = ResultUtils.parseObject(response, Result.class);
                } catch (JSONException e) {
                    result = new Result();
                    result.setError(getString(R.string.net_request_failed_error));
                }
                // An image counts as uploaded only if there is no error_code, no error and the
                // status is exactly "success". A missing status fails the equals check because the
                // literal is the receiver.
                if (result.getError_code() == null && result.getError() == null) {
                    if ("success".equals(result.getStatus())) {
                        if (mFormImage2 != null) {
                            uploadImageTwo();
                        } else {
                            finish();
                            DialogUtils.hideLoadingDialog();
                            ToastUtils.showToastShort("提交成功！");
                        }

                    } else {
                        // A response with no error fields but a status other than "success" is
                        // still a failure and stops the chain.
                        ToastUtils.showToastShort("图片上传失败！");
                        DialogUtils.hideLoadingDialog();
                    }
                } else {
                    ToastUtils.showToastShort("图片上传失败！");
                    DialogUtils.hideLoadingDialog();
                }

            }

            @Override
            public void onFailConnection(String error, int type) {
                // Any transport failure ends the whole chain, and slots already uploaded are not
                // rolled back.
                ToastUtils.showToastShort("照片提交失败！");
                ToastUtils.debugToast("提交照片失败1：" + error);
                LogUtils.debugLog(TAG, "提交照片失败1：" + error);
                DialogUtils.hideLoadingDialog();
            }
        });
    }

    /**
     * Same checks as uploadImageOne for slot 2; on success it moves to slot 3 if that slot is
     * filled.
     */
    private void uploadImageTwo() {
        ComHttpApi.uploadeFile(getApplicationContext(), mFormImage2, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean result, String msg) {

            }

            @Override
            public void onSuccessConnection(String response) {
                LogUtils.debugLog(TAG, "提交照片成功2：" + response);
                ToastUtils.debugToast("提交照片成功2：" + response);
                Result result;
                try {
                    result = ResultUtils.parseObject(response, Result.class);
                } catch (JSONException e) {
                    result = new Result();
                    result.setError(getString(R.string.net_request_failed_error));
                }
                if (result.getError_code() == null && result.getError() == null) {
                    if ("success".equals(result.getStatus())) {
                        if (mFormImage3 != null) {
                            uploadImageThree();
                        } else {
                            finish();
                            DialogUtils.hideLoadingDialog();
                            ToastUtils.showToastShort("提交成功！");
                        }

                    } else {
                        ToastUtils.showToastShort("图片上传失败！");
                        DialogUtils.hideLoadingDialog();
                    }
                } else {
                    ToastUtils.showToastShort("图片上传失败！");
                    DialogUtils.hideLoadingDialog();
                }

            }

            @Override
            public void onFailConnection(String error, int type) {
                ToastUtils.showToastShort("照片提交失败！");
                ToastUtils.debugToast("提交照片失败2：" + error);
                LogUtils.debugLog(TAG, "提交照片失败2：" + error);
                DialogUtils.hideLoadingDialog();
            }
        });
    }

    /**
     * Same checks for slot 3; on success it moves to slot 4 if that slot is filled.
     */
    private void uploadImageThree() {
        ComHttpApi.uploadeFile(getApplicationContext(), mFormImage3, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean result, String msg) {

            }

            @Override
            public void onSuccessConnection(String response) {
                LogUtils.debugLog(TAG, "提交照片成功3：" + response);
                ToastUtils.debugToast("提交照片成功3：" + response);
                Result result;
                try {
                    result = ResultUtils.parseObject(response, Result.class);
                } catch (JSONException e) {
                    result = new Result();
                    result.setError(getString(R.string.net_request_failed_error));
                }
                if (result.getError_code() == null && result.getError() == null) {
                    if ("success".equals(result.getStatus())) {
                        if (mFormImage4 != null) {
                            uploadImageFour();
                        } else {
                            finish();
                            DialogUtils.hideLoadingDialog();
                            ToastUtils.showToastShort("提交成功！");
                        }

                    } else {
                        ToastUtils.showToastShort("图片上传失败！");
                        DialogUtils.hideLoadingDialog();
                    }
                } else {
                    ToastUtils.showToastShort("图片上传失败！");
                    DialogUtils.hideLoadingDialog();
                }

            }

            @Override
            public void onFailConnection(String error, int type) {
                ToastUtils.showToastShort("照片提交失败！");
                ToastUtils.debugToast("提交照片失败3：" + error);
                LogUtils.debugLog(TAG, "提交照片失败3：" + error);
                DialogUtils.hideLoadingDialog();
            }
        });
    }

    /**
     * Last link of the chain: there is no slot after 4, so success always finishes the screen.
     */
    private void uploadImageFour() {
        ComHttpApi.uploadeFile(getApplicationContext(), mFormImage4, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean result, String msg) {

            }

            @Override
            public void onSuccessConnection(String response) {
                LogUtils.debugLog(TAG, "提交照片成功4：" + response);
                ToastUtils.debugToast("提交照片成功4：" + response);
                Result result;
                try {
                    result = ResultUtils.parseObject(response, Result.class);
                } catch (JSONException e) {
                    result = new Result();
                    result.setError(getString(R.string.net_request_failed_error));
                }
                if (result.getError_code() == null && result.getError() == null) {
                    if ("success".equals(result.getStatus())) {
                        finish();
                        DialogUtils.hideLoadingDialog();
                        ToastUtils.showToastShort("提交成功！");
                    } else {
                        ToastUtils.showToastShort("图片上传失败！");
                        DialogUtils.hideLoadingDialog();
                    }
                } else {
                    ToastUtils.showToastShort("图片上传失败！");
                    DialogUtils.hideLoadingDialog();
                }

            }

            @Override
            public void onFailConnection(String error, int type) {
                ToastUtils.showToastShort("照片提交失败！");
                ToastUtils.debugToast("提交照片失败4：" + error);
                LogUtils.debugLog(TAG, "提交照片失败4：" + error);
                DialogUtils.hideLoadingDialog();
            }
        });
    }

    /**
     * 照相返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The early return drops cancelled pickers, leaving the slot's previous photo, name and
        // bitmap unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {//-1代表操作成功
            return;
        }
        // Handles the three picker stages in turn: capture or pick, then crop, with the crop
        // result stored into the slot.
        switch (requestCode) {
            //拍照返回
            case GetPictureUtils.REQUEST_CAMERA:
                Log.d("data", "显示的图片位置：" + position);
                // Camera results have no URI to read, so position picks which slot file the camera
                // wrote to.
                switch (position) {
                    case 1:
                        Log.d("data", "位置为1时：" + position);
                        // The captured file is passed to ZipImage.zipImage by path before the crop
                        // screen is opened on that same file.
                        ZipImage.zipImage(Uri.fromFile(mFilePhoto1).getPath());
                        mPictureUtils.startPhotoZoom(Uri.fromFile(mFilePhoto1));
                        break;
                    case 2:
                        Log.d("data", "位置为2时：" + position);
                        ZipImage.zipImage(Uri.fromFile(mFilePhoto2).getPath());
                        mPictureUtils.startPhotoZoom(Uri.fromFile(mFilePhoto2));
                        break;
                    case 3:
                        ZipImage.zipImage(Uri.fromFile(mFilePhoto3).getPath());
                        mPictureUtils.startPhotoZoom(Uri.fromFile(mFilePhoto3));
                        Log.d("data", "位置为3时：" + position);
                        break;
                    case 4:
                        ZipImage.zipImage(Uri.fromFile(mFilePhoto4).getPath());
                        mPictureUtils.startPhotoZoom(Uri.fromFile(mFilePhoto4));
                        Log.d("data", "位置为3时：" + position);
                        break;
                    default:
                        break;

                }
                break;
            //从相册返回
            case GetPictureUtils.REQUEST_PICTURE:
                // The gallery returns a content URI. UriUtils resolves it to a file whose path
                // goes to zipImage, while cropping starts on the original URI. position is not
                // needed until the crop returns.
                Uri uri = data.getData();
                File photo = UriUtils.getFilePath(this, uri);
                ZipImage.zipImage(photo.getAbsolutePath());
                mPictureUtils.startPhotoZoom(uri);
                break;
            //裁剪图片返回
            case GetPictureUtils.REQUEST_ZOOM:
                Log.d("data", "显示的图片位置：" + position);
                // A crop that returns no data leaves the slot unchanged.
                if (data != null) {
                    switch (position) {
                        case 1:
                            Log.d("data", "位置为1时：" + position);
                            // setPicToView receives the crop data and the slot's file; the
                            // returned bitmap becomes the upload body, and the same file is shown
                            // in the slot image.
                            Bitmap zoomBitmap1 = mPictureUtils.setPicToView(data, mFilePhoto1);
                            mImageViewAddPic1.setImageURI(Uri.fromFile(mFilePhoto1));
                            // Filling a slot makes the next slot's image visible, so slots are
                            // normally filled in order, which matches the order of the upload
                            // chain.
                            mImageViewAddPic2.setVisibility(View.VISIBLE);
                            // The name is "EduBackground-" plus the uid plus a 14-digit
                            // yyyyMMddHHmmss timestamp. For uid "42" that gives "EduBackground-42"
                            // followed by the 14 digits and ".jpg". Two crops within the same
                            // second produce equal names.
                            String photoFileName1 = "EduBackground-" + mUid + DateUtil.getTimeByForm("yyyyMMddHHmmss") + ".jpg";
                            // A retaken photo replaces its slot's earlier name in the list.
                            if (mFormImage1 != null) {
                                mImages.remove(mFormImage1.getFileName());
                            }
                            // Add-after-remove moves a retaken slot to the end of the list. With
                            // slots 1 and 2 set as [n1, n2], retaking slot 1 gives [n2, n1'].
                            mImages.add(photoFileName1);
                            // The same name goes into mImages and into the FormImage, so the name
                            // list sent with the text matches the names of the uploaded files.
                            mFormImage1 = new FormImage(zoomBitmap1, photoFileName1);
                            break;

                        case 2:
                            Log.d("data", "位置为2时：" + position);
                            Bitmap zoomBitmap2 = mPictureUtils.setPicToView(data, mFilePhoto2);
                            mImageViewAddPic2.setImageURI(Uri.fromFile(mFilePhoto2));
                            mImageViewAddPic3.setVisibility(View.VISIBLE);
                            String photoFileName2 = "EduBackground-" + mUid + DateUtil.getTimeByForm("yyyyMMddHHmmss") + ".jpg";
                            // List.remove(Object) drops only the first equal entry. If two slots
                            // share a name from the same second, this can remove the other slot's
                            // entry.
                            if (mFormImage2 != null) {
                                mImages.remove(mFormImage2.getFileName());
                            }
                            mImages.add(photoFileName2);
                            mFormImage2 = new FormImage(zoomBitmap2, photoFileName2);
                            break;

                        // Slot 3 follows the same steps and reveals slot 4.
                        case 3:
                            Log.d("data", "位置为3时：" + position);
                            Bitmap zoomBitmap3 = mPictureUtils.setPicToView(data, mFilePhoto3);
                            mImageViewAddPic3.setImageURI(Uri.fromFile(mFilePhoto3));
                            mImageViewAddPic4.setVisibility(View.VISIBLE);
                            String photoFileName3 = "EduBackground-" + mUid + DateUtil.getTimeByForm("yyyyMMddHHmmss") + ".jpg";
                            if (mFormImage3 != null) {
                                mImages.remove(mFormImage3.getFileName());
                            }
                            mImages.add(photoFileName3);
                            mFormImage3 = new FormImage(zoomBitmap3, photoFileName3);
                            break;
                        case 4:
                            Log.d("data", "位置为3时：" + position);
                            Bitmap zoomBitmap4 = mPictureUtils.setPicToView(data, mFilePhoto4);
                            // Slot 4 is the last slot, so it has no further image to reveal.
                            mImageViewAddPic4.setImageURI(Uri.fromFile(mFilePhoto4));
                            String photoFileName4 = "EduBackground-" + mUid + DateUtil.getTimeByForm("yyyyMMddHHmmss") + ".jpg";
                            if (mFormImage4 != null) {
                                mImages.remove(mFormImage4.getFileName());
                            }
                            mImages.add(photoFileName4);
                            mFormImage4 = new FormImage(zoomBitmap4, photoFileName4);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }


}
