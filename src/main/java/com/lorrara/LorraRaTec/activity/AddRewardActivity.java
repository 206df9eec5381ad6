/*
 * Lets the user add a certificate or award from a typed description and one picture taken by
 * camera or chosen from the gallery. The picture popup hands mPath to GetPictureUtils.
 * onActivityResult processes the returned image with ZipImage, shows it, gives it a timestamped
 * name and wraps it in a FormImage. Saving first sends the description and image name with
 * createTeacherPrize, and uploadImage sends the picture only when that reply has no error. The
 * screen closes when the upload reports status success, and a loading dialog covers both requests.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.lorrara.LorraRaTec.model.cachemodel.Result;
import com.lorrara.LorraRaTec.model.cachemodel.RewardResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DateUtil;
import com.lorrara.LorraRaTec.utils.DialogUtils;
import com.lorrara.LorraRaTec.utils.GetPictureUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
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
import java.io.IOException;

/**
 * 添加证书/获奖
 * 
 * @Description 添加证书/获奖
 */
public class AddRewardActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG                       = "data";

    private Intent              intent;
    private ImageButton         mImageButtonBack;
    private TextView            mTextViewSave;
    private EditText            mEditTextDirections;
    private ImageView           mImageViewAddPic;
    /**
     * Path handed to both picture sources and read back after the camera returns; it depends only
     * on the uid, so each new photo reuses the same file.
     */
    private String              mPath               = "";
    private View                mView;
    private PopupWindow         mPopupWindow;
    private GetPictureUtils     mPictureUtils;
    private View                mPopupview;
    private Button              mButtonCamera;
    private Button              mButtonPicture;
    private Button              mButtonCancle;
    private String              mUid                = "";
    private String              mToken              = "";
    /**
     * File at mPath; onActivityResult turns it into the Uri whose path is processed and decoded
     * after a camera capture.
     */
    private File                mFilePhoto;
    private String              mImageName          = "";
    /**
     * Set together with mImageName once a picture is chosen; save treats null here as no picture
     * selected.
     */
    private FormImage           mFormImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reward);
        LorraRaTecApplication.getInstatnce().addActivity(this);

        getTokenAndUid();

        // Must follow getTokenAndUid because setPicture builds mPath from mUid, which is still
        // empty before that call.
        setPicture();

        setupView();
        setupListener();
    }

    /**
     * @Title: setPicture
     * @Description: 获取图片操作初始化
     * @return void
     */
    private void setPicture() {
        intent = getIntent();
        mPictureUtils = new GetPictureUtils(this);
        // Example: uid 42 gives the external storage root followed by /Award-42.jpg.
        mPath = Environment.getExternalStorageDirectory() + "/Award-" + mUid + ".jpg";
        mFilePhoto = new File(mPath);
    }

    /**
     * @Title: getTokenAndUid
     * @Description: TODO(获取网络令牌及用户信息)
     * @return void
     */
    private void getTokenAndUid() {
        mToken = DataUtils.getAssessToken();
        mUid = DataUtils.getUid();
    }

    /**
     * @Title: setupView
     * @Description: TODO(添加证书/获奖页面UI初始化)
     * @return void
     */
    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.add_reward_activity_imagebutton_back);
        mImageViewAddPic = (ImageView) findViewById(R.id.add_reward_activity_imageview_add);
        mEditTextDirections = (EditText) findViewById(R.id.add_reward_activity_edittex_directions);
        mTextViewSave = (TextView) findViewById(R.id.add_reward_activity_textview_save);

        mView = findViewById(R.id.add_reward_activity_relativelayout);
        mPopupview = getLayoutInflater().inflate(R.layout.popupwindow_layout_get_picture_1, null);
        mButtonCamera = (Button) mPopupview.findViewById(R.id.popupwindow_layout_get_picture_1_button_camera);
        mButtonPicture = (Button) mPopupview.findViewById(R.id.popupwindow_layout_get_picture_1_button_pic);
        mButtonCancle = (Button) mPopupview.findViewById(R.id.popupwindow_layout_get_picture_1_button_cancle);
    }

    /**
     * @Title: setupListener
     * @Description: TODO(添加证书/获奖页面监听器初始化)
     * @return void
     */
    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mImageViewAddPic.setOnClickListener(this);
        mTextViewSave.setOnClickListener(this);
        mButtonCamera.setOnClickListener(this);
        mButtonPicture.setOnClickListener(this);
        mButtonCancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_reward_activity_imagebutton_back:
                AddRewardActivity.this.finish();
                break;

            case R.id.add_reward_activity_textview_save:
                save();
                break;

            case R.id.add_reward_activity_imageview_add:
                // A new PopupWindow is made on each tap; the camera, gallery and cancel buttons
                // all dismiss whichever one was made last.
                mPopupWindow = new PopupWindow();
                PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this, mView, mPopupview);
                break;

            case R.id.popupwindow_layout_get_picture_1_button_camera:
                // 相机获取
                mPictureUtils.getPhotoFromCamera(mPath);
                // The popup is closed right after the picker is launched; the chosen picture comes
                // back later through onActivityResult.
                mPopupWindow.dismiss();
                break;

            case R.id.popupwindow_layout_get_picture_1_button_pic:
                // 手机相册获取
                mPictureUtils.getPhotoFromPicture(mPath);
                mPopupWindow.dismiss();
                break;

            case R.id.popupwindow_layout_get_picture_1_button_cancle:
                mPopupWindow.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * @Title: save
     * @Description: 保存数据并上传
     * @return void
     */
    private void save() {
        // Checks run in order: description first, then picture. Only when both are present does
        // the loading dialog appear and the request start.
        if (!TextUtils.isEmpty(mEditTextDirections.getText())) {
            // 图片存在
            if (mFormImage != null) {

                DialogUtils.showLoadingDialog(this);

                // Only the image name goes with the record; the picture itself is sent afterwards
                // by uploadImage under that same name.
                TecHttpApi.createTeacherPrize(getApplicationContext(), mUid, mToken,
                        mEditTextDirections.getText().toString(), mImageName, new HttpUtils.OnConnectionListerner() {

                            @Override
                            public void onSuccessConnection(String response) {
                                ToastUtils.debugToast("添加曾获奖励成功：" + response);
                                LogUtils.debugLog(TAG, "添加曾获奖励成功：" + response);
                                RewardResult mResult;
                                try {
                                    // A reply fastjson cannot parse becomes a result that carries
                                    // the generic request-failed message, so it takes the error
                                    // branch and closes the dialog.
                                    mResult = ResultUtils.parseObject(response, RewardResult.class);
                                } catch (JSONException e) {
                                    mResult = new RewardResult();
                                    mResult.setError(getString(R.string.net_request_failed_error));
                                }

                                // Both error fields null means the record was accepted; the dialog
                                // stays open because the upload still follows.
                                if (mResult.getError_code() == null && mResult.getError() == null) {
                                    uploadImage();
                                } else {
                                    ToastUtils.showToastShort(mResult.getError());
                                    DialogUtils.hideLoadingDialog();
                                }
                            }

                            @Override
                            public void onFailConnection(String response, int errorCode) {
                                ToastUtils.debugToast("添加曾获奖励失败：" + response);
                                LogUtils.debugLog(TAG, "添加曾获奖励失败：" + response);
                                DialogUtils.hideLoadingDialog();
                            }

                            @Override
                            public void isConnection(boolean isConnection, String response) {
                                // Only a false connection state hides the dialog here; a true one
                                // leaves it to the success or failure callbacks.
                                if (!isConnection) {
                                    ToastUtils.showToastShort(LorraRaTecApplication.getContext()
                                            .getString(R.string.net_connect_failed_error));
                                    DialogUtils.hideLoadingDialog();
                                }

                            }
                        });
            } else {
                ToastUtils.showToastShort("请选择上传的图片！");
            }
        } else {
            ToastUtils.showToastShort("请输入描述！");
        }

    }

    /**
     * @Title: uploadImage
     * @Description: 图片上传
     * @return void
     */
    private void uploadImage() {
        // 提交照片
        ComHttpApi.uploadeFile(getApplicationContext(), mFormImage, new HttpUtils.OnConnectionListerner() {

            @Override
            public void onSuccessConnection(String response) {
                LogUtils.debugLog(TAG, "提交照片成功：" + response);
                ToastUtils.debugToast("提交照片成功：" + response);
                // The dialog is hidden before parsing, so it closes whatever the upload reply
                // contains.
                DialogUtils.hideLoadingDialog();
                Result result;
                try {
                    result = ResultUtils.parseObject(response, Result.class);
                } catch (JSONException e) {
                    result = new Result();
                    result.setError(getString(R.string.net_request_failed_error));
                }
                if (result.getError_code() == null && result.getError() == null) {
                    // Closes the screen only on status "success"; a reply with no error but
                    // another status leaves the screen open without a toast.
                    if ("success".equals(result.getStatus())) {
                        AddRewardActivity.this.finish();
                        ToastUtils.showToastShort("提交成功！");
                    }
                } else {
                    ToastUtils.showToastShort("图片上传失败！");
                }
            }

            @Override
            public void onFailConnection(String response, int errorCode) {
                ToastUtils.showToastShort("照片提交失败！");
                ToastUtils.debugToast("提交照片失败：" + response);
                LogUtils.debugLog(TAG, "提交照片失败：" + response);
                DialogUtils.hideLoadingDialog();
            }

            @Override
            public void isConnection(boolean isConnection, String response) {
                // Hides the dialog on every connection report, whether or not a connection was
                // made.
                DialogUtils.hideLoadingDialog();

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery returns another result code and changes nothing, so any
        // earlier picture and name stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GetPictureUtils.REQUEST_CAMERA:
                    // 相机操作

                    Uri CameraUri = Uri.fromFile(mFilePhoto);
                    // The camera wrote to mFilePhoto, which has the same path as mPath; ZipImage
                    // processes the file at that path before it is decoded for display and upload.
                    ZipImage.zipImage(CameraUri.getPath());
                    Bitmap mbp = BitmapFactory.decodeFile(CameraUri.getPath());
                    mImageViewAddPic.setImageBitmap(mbp);
                    // Example: uid 42 gives Award-42- followed by the 14-digit yyyyMMddHHmmss time
                    // and .jpg, so pictures chosen in different seconds get different names.
                    mImageName = "Award-" + mUid + "-" + DateUtil.getTimeByForm("yyyyMMddHHmmss") + ".jpg";
                    mFormImage = new FormImage(mbp, mImageName);
                    break;

                case GetPictureUtils.REQUEST_PICTURE:
                    // 读取相册缩放图片
                    ContentResolver resolver = getContentResolver();
                    Bitmap bit = null;
                    // The gallery reply carries the picked content Uri. UriUtils turns it into a
                    // file path for ZipImage, while the bitmap itself is read from the Uri through
                    // the ContentResolver.
                    Uri uri = data.getData();
                    String uriPath = UriUtils.getPath(this, uri);
                    ZipImage.zipImage(uriPath);
                    try {
                        bit = MediaStore.Images.Media.getBitmap(resolver, uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unreadable picture is not taken; the earlier picture and name stay.
                        break;
                    }
                    mImageViewAddPic.setImageBitmap(bit);
                    mImageName = "Award-" + mUid + "-" + DateUtil.getTimeByForm("yyyyMMddHHmmss") + ".jpg";
                    mFormImage = new FormImage(bit, mImageName);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * A landscape configuration is rewritten as portrait before the superclass sees it;
     * configuration is the same object as newConfig, so setTo copies the object onto itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Configuration configuration = newConfig;
            configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(configuration);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        super.onConfigurationChanged(newConfig);
    }

}
