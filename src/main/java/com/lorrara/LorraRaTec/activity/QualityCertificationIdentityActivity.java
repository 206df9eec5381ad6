/*
 * Collects a real name, an ID number and two ID card photos, then submits them in a strict chain:
 * the text fields first, then photo one, then photo two. Each photo comes from the camera or the
 * gallery through a bottom popup and is compressed and cropped. When the crop result arrives, the
 * photo becomes a FormImage whose generated file name is also kept in mImages. The position field
 * remembers which slot the popup was opened for, because the camera and crop results reach
 * onActivityResult without naming a slot. A loading dialog stays up across the chain and is hidden
 * at whichever step fails, or when photo two succeeds.
 */
package com.lorrara.LorraRaTec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

/**
 * 身份认证页面
 */
public class QualityCertificationIdentityActivity extends BaseActivity implements View.OnClickListener {
	//tag
	private static final String TAG = "quality";
	//返回
	private ImageButton mImageButtonBack;
	//姓名输入框
	private EditText mEditTextName;
	//id输入框
	private EditText mEditTextIDCard;
	//下一步
	private TextView mTextViewNext;
	//添加图片1
	private ImageView mImageViewAddPic1;
	//添加图片2
	private ImageView mImageViewAddPic2;
	//PopupWindow
	private PopupWindow mPopupWindow;
	//popup view
	private View mView;
	//popup layout
	private View mPopupview1;
	//打开照相机1
	private Button mButtonCamera1;
	//打开图库1
	private Button mButtonPicture1;
	//取消
	private Button mButtonCancle1;
	
	/**
	 * Popup content for the second photo slot, with its own camera, gallery and cancel buttons.
	 */
	private View mPopupview2;
	//打开照相机2
	private Button mButtonCamera2;
	//打开图库2
	private Button mButtonPicture2;
	//取消
	private Button mButtonCancle2;
	//获取图片工具类
	private GetPictureUtils mGetPictureUtils;
	// 用来存放拍照的图片文件(1)
	private File mFilePhoto1;
	// 用来存放拍照的图片文件(2)
	private File mFilePhoto2;
	//position
	private int position = 1;
	//图片1的文件路径
	private String mPath1;
	//图片2的文件路径
	private String mPath2;
	//用户的UID
	private String mUid;
	//用户的token
	private String mToken;
	
	//存储认证的图片1
	private FormImage mFormImage1;
	//存储认证的图片2
	private FormImage mFormImage2;
	
	/**
	 * Holds the generated names of the chosen photos, one per slot. The list is sent as its
	 * toString form, e.g. "[Identify_1-…, Identify_2-…]", together with the text fields, before
	 * the photos themselves are uploaded.
	 */
	private List<String> mImages = new ArrayList<>();

	
	
	/**
	 * Credentials are read first because initPictureFile, run from onResume, builds the photo file
	 * paths from mUid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_certification_identity);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		
		//获得uid和token
		getUidAndToken();
		
		//实例化控件
		setupView();
		//注册监听器
		setupListener();
	}

	
	/**
	 * This runs on every return to the screen, including after the camera, gallery and crop
	 * screens. GetPictureUtils and both photo File objects are therefore rebuilt each time; the
	 * paths stay the same because they depend only on mUid.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//初始化文件
		initPictureFile();
	}
	
	
	/**
	 * 获得uid和token
	 */
	private void getUidAndToken(){
		//获得uid
		mUid = DataUtils.getUid();
		//获得token
		mToken = DataUtils.getAssessToken();
	}
	
	
	/**
	 * 实例化控件
	 */
	private void setupView(){
		//返回键
		mImageButtonBack = (ImageButton) findViewById(R.id.quality_certification_activity_identity_imagebutton_back);
		//姓名词
		mEditTextName = (EditText) findViewById(R.id.quality_certification_activity_identity_edittext_name);
		//ID输入框
		mEditTextIDCard = (EditText) findViewById(R.id.quality_certification_activity_identity_edittext_id);
		//下一步
		mTextViewNext = (TextView) findViewById(R.id.quality_certification_identity_activity_textview_next);
		//添加图片1
		mImageViewAddPic1 = (ImageView) findViewById(R.id.quality_certification_identity_activity_imageview_pic1);
		//添加图片2
		mImageViewAddPic2 = (ImageView) findViewById(R.id.quality_certification_identity_activity_imageview_pic2);

		
		//添加图片布局
		mView = findViewById(R.id.quality_certification_activity_linearlayout);
		//popupview1
		mPopupview1 = getLayoutInflater().inflate(R.layout.popupwindow_layout_get_picture_1, null);
		// The popup layouts are inflated once with no parent, and their buttons are wired to this
		// activity's onClick, so their ids are handled in the same switch as the page's own views.
		mButtonCamera1 = (Button) mPopupview1.findViewById(R.id.popupwindow_layout_get_picture_1_button_camera);
		mButtonPicture1 = (Button) mPopupview1.findViewById(R.id.popupwindow_layout_get_picture_1_button_pic);
		mButtonCancle1 = (Button) mPopupview1.findViewById(R.id.popupwindow_layout_get_picture_1_button_cancle);
		//popupview2
		mPopupview2 = getLayoutInflater().inflate(R.layout.popupwindow_layout_get_picture_2, null);
		mButtonCamera2 = (Button) mPopupview2.findViewById(R.id.popupwindow_layout_get_picture_2_button_camera);
		mButtonPicture2 = (Button) mPopupview2.findViewById(R.id.popupwindow_layout_get_picture_2_button_pic);
		mButtonCancle2 = (Button) mPopupview2.findViewById(R.id.popupwindow_layout_get_picture_2_button_cancle);
	}
	
	
	/**
	 * 设置监听器
	 */
	private void setupListener(){
		//返回
		mImageButtonBack.setOnClickListener(this);
		//下一步
		mTextViewNext.setOnClickListener(this);
		//添加图片1
		mImageViewAddPic1.setOnClickListener(this);
		//添加图片2
		mImageViewAddPic2.setOnClickListener(this);
		//照相1
		mButtonCamera1.setOnClickListener(this);
		//图库1
		mButtonPicture1.setOnClickListener(this);
		//取消1
		mButtonCancle1.setOnClickListener(this);
		//照相2
		mButtonCamera2.setOnClickListener(this);
		//图库2
		mButtonPicture2.setOnClickListener(this);
		//取消2
		mButtonCancle2.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化图片文件
	 */
	private void initPictureFile(){
		// Each slot gets a fixed file named by uid; for uid 42 the files are RealName1-42.jpg and
		// RealName2-42.jpg. The camera writes to that path, and after cropping the slot's
		// ImageView shows that file.
		mGetPictureUtils = new GetPictureUtils(QualityCertificationIdentityActivity.this);
		//身份证照片存放在本应用自己的目录，不放在公共存储中
		mPath1 = getExternalFilesDir(null)+"/RealName1-"+mUid+".jpg";
		mPath2 = getExternalFilesDir(null)+"/RealName2-"+mUid+".jpg";
		mFilePhoto1 = new File(mPath1);
		mFilePhoto2 = new File(mPath2);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键
		case R.id.quality_certification_activity_identity_imagebutton_back:
			finish();
			break;
		//下一步
		case R.id.quality_certification_identity_activity_textview_next:
			//提交数据
			commit();
			break;
		//添加图片1
		case R.id.quality_certification_identity_activity_imageview_pic1:
			//选择图片来源
			mPopupWindow = new PopupWindow();
			// position records the slot for onActivityResult. Popup one is only shown with
			// position 1 and popup two with position 2, so the slot-specific buttons and position
			// always agree.
			position = 1;
			PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this, mView, mPopupview1);
			break;
		case R.id.quality_certification_identity_activity_imageview_pic2:
			//选择图片来源
			mPopupWindow = new PopupWindow();
			position = 2;
			PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this, mView, mPopupview2);
			break;
		case R.id.popupwindow_layout_get_picture_1_button_camera:
			// 从相机 获取照片
			mGetPictureUtils.getPhotoFromCamera(mPath1);
			mPopupWindow.dismiss();
			break;
		case R.id.popupwindow_layout_get_picture_1_button_pic:
			// 从相册 获取照片
			mGetPictureUtils.getPhotoFromPicture(mPath1);
			mPopupWindow.dismiss();
			break;
		case R.id.popupwindow_layout_get_picture_1_button_cancle:
			mPopupWindow.dismiss();
			break;
		case R.id.popupwindow_layout_get_picture_2_button_camera:
			// 从相机 获取照片
			mGetPictureUtils.getPhotoFromCamera(mPath2);
			mPopupWindow.dismiss();
			break;
		case R.id.popupwindow_layout_get_picture_2_button_pic:
			// 从相册 获取照片
			mGetPictureUtils.getPhotoFromPicture(mPath2);
			mPopupWindow.dismiss();
			break;
		case R.id.popupwindow_layout_get_picture_2_button_cancle:
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 点击提交数据的操作
	 */
	private void commit(){
		// The checks run in order: empty name or ID number first, then both photos, and only then
		// the network. The loading dialog is shown before the connectivity check and hidden again
		// if that check fails.
		if(mEditTextName.getText().length() == 0 || mEditTextIDCard.getText().length() == 0){
			ToastUtils.showToastShort("输入内容不能为空！");
		} else if(mFormImage1 == null || mFormImage2 == null){
			ToastUtils.showToastShort("请上传身份证图片！");
		} else {
			DialogUtils.showLoadingDialog(this);
			if(NetWorkUtils.isConnection()){
				uploadVerifyInfo();
			} else {
				DialogUtils.hideLoadingDialog();
				ToastUtils.showToastShort("网络未连接！");
			}
		}
		
	}
	
	
	//上传认证的信息
	private void uploadVerifyInfo(){
		//上传认证的信息
		TecHttpApi.uploadIdentityVerifyInfo(getApplicationContext(), mUid, mToken, mEditTextName.getText().toString(), mEditTextIDCard.getText().toString(), mImages.toString(), new HttpUtils.OnConnectionListerner() {
			
			// The text fields and the mImages name list go first; the photos are uploaded only
			// after this call reports no error.
			@Override
			public void onSuccessConnection(String result) {
				LogUtils.debugLog(TAG, "提交的认证成功："+result);
				ToastUtils.debugToast("提交的认证成功："+result);
				ErrorResult mErrorResult;
				try {
					// Only the error fields are inspected here. A JSONException becomes a Result
					// carrying the request-failed message, so it takes the failure branch.
					mErrorResult = ResultUtils.parseObject(result, Result.class);
				} catch (JSONException e) {
					mErrorResult = new Result();
					mErrorResult.setError(getString(R.string.net_request_failed_error));
				}
				if(mErrorResult.getError_code() != null || mErrorResult.getError() != null){
					ToastUtils.showToastShort("提交认证失败！");
					DialogUtils.hideLoadingDialog();
				} else {
					// On success the chain continues with photo one, and the loading dialog stays
					// visible until a later step hides it.
					if(mFormImage1 != null){
						uploadImageOne();
					}
				}
			}
			
			@Override
			public void onFailConnection(String result, int failCode) {
				ToastUtils.debugToast("提交的认证失败："+result);
				LogUtils.debugLog(TAG, "提交的认证失败："+result);
				ToastUtils.showToastShort("提交认证失败！");
				DialogUtils.hideLoadingDialog();
			}

			// This callback is empty; connectivity is checked in commit before the request starts.
			@Override
			public void isConnection(boolean flag, String message) {
				
			}
		});
	}
	
	
	//上传图片
	private void uploadImageOne(){
		//上传图片
		ComHttpApi.uploadeFile(getApplicationContext(), mFormImage1, new HttpUtils.OnConnectionListerner() {
			
			@Override
			public void onSuccessConnection(String result) {
				LogUtils.debugLog(TAG, "提交照片成功1："+result);
				ToastUtils.debugToast("提交照片成功1："+result);
				Result mResult;
				try {
					mResult = ResultUtils.parseObject(result, Result.class);
				} catch (JSONException e) {
					mResult = new Result();
					mResult.setError(getString(R.string.net_request_failed_error));
				}
				// Photo one counts as uploaded only when no error field is set and status equals
				// "success"; any other status ends the chain with a toast.
				if(mResult.getError_code() != null || mResult.getError() != null){
					ToastUtils.showToastShort("图片上传失败！");
					DialogUtils.hideLoadingDialog();
				} else {
					//如果成功则上传第二章图片
					if("success".equals(mResult.getStatus())){
						if(mFormImage2 != null){
							// Photo two is uploaded only after photo one succeeds, so any failure
							// above leaves photo two unsent.
							uploadImageTwo();
						}
					} else {
						ToastUtils.showToastShort("图片上传失败！");
						DialogUtils.hideLoadingDialog();
					}
				}
			}
			
			@Override
			public void onFailConnection(String result, int failCode) {
				ToastUtils.showToastShort("照片提交失败！");
				ToastUtils.debugToast("提交照片失败1："+result);
				LogUtils.debugLog(TAG, "提交照片失败1："+result);
				DialogUtils.hideLoadingDialog();
			}

			@Override
			public void isConnection(boolean flag, String message) {
				
			}
		});
	}
	
	
	//上传图片
	private void uploadImageTwo(){
		//上传图片
		ComHttpApi.uploadeFile(getApplicationContext(), mFormImage2, new HttpUtils.OnConnectionListerner() {
			
			@Override
			public void onSuccessConnection(String result) {
				LogUtils.debugLog(TAG, "提交照片成功2："+result);
				ToastUtils.debugToast("提交照片成功2："+result);
				Result mResult;
				try {
					mResult = ResultUtils.parseObject(result, Result.class);
				} catch (JSONException e) {
					mResult = new Result();
					mResult.setError(getString(R.string.net_request_failed_error));
				}
				if(mResult.getError_code() != null || mResult.getError() != null){
					ToastUtils.showToastShort("图片上传失败！");
					DialogUtils.hideLoadingDialog();
				} else {
					// Success of photo two ends the chain: the screen finishes, the dialog is
					// hidden and a success toast appears.
					if("success".equals(mResult.getStatus())){
						//如果图片2也上传成功，那么就可以进行提交成功
						finish();
						DialogUtils.hideLoadingDialog();
						ToastUtils.showToastShort("提交成功！");
					} else {
						ToastUtils.showToastShort("图片上传失败！");
						DialogUtils.hideLoadingDialog();
					}
				}
			}
			
			@Override
			public void onFailConnection(String result, int failCode) {
				ToastUtils.showToastShort("照片提交失败！");
				ToastUtils.debugToast("提交照片失败2："+result);
				LogUtils.debugLog(TAG, "提交照片失败2："+result);
				DialogUtils.hideLoadingDialog();
			}

			@Override
			public void isConnection(boolean flag, String message) {
				
			}
		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored, leaving the slot's previous photo and name in
		// place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case GetPictureUtils.REQUEST_PICTURE:
				// For a gallery pick, the file behind the returned Uri is compressed and then that
				// Uri is cropped; the crop result later lands in the slot chosen by position.
				Uri Image = data.getData();
				// 通过Uri获取真实的图片路径
				File mFile = UriUtils.getFilePath(QualityCertificationIdentityActivity.this, Image);
				// 压缩图片
				ZipImage.zipImage(mFile.getAbsolutePath());
				// 裁剪图片
				mGetPictureUtils.startPhotoZoom(Image);
				break;
			// 如果是调用相机拍照时
			case GetPictureUtils.REQUEST_CAMERA:
				Log.d("data", "显示的图片位置：" + position);
				// The camera reply does not say which slot it serves, so position decides which
				// fixed file is compressed and passed to the crop screen.
				switch (position) {
				case 1:
					Log.d("data", "位置为1时：" + position);
					// 压缩图片
					Uri uri1 = Uri.fromFile(mFilePhoto1);
					String mPhotoPath1 = uri1.getPath();
					ZipImage.zipImage(mPhotoPath1);
					Uri uri1_2 = Uri.fromFile(mFilePhoto1);
					// 裁剪图片
					mGetPictureUtils.startPhotoZoom(uri1_2);
					break;
				case 2:
					Log.d("data", "位置为2时：" + position);
					// 压缩图片
					Uri uri2 = Uri.fromFile(mFilePhoto2);
					String mPhotoPath2 = uri2.getPath();
					ZipImage.zipImage(mPhotoPath2);
					Uri uri2_2 = Uri.fromFile(mFilePhoto2);
					// 裁剪图片
					mGetPictureUtils.startPhotoZoom(uri2_2);
					break;
				default:
					break;
				}
				break;
			// 取得裁剪后的图片
			case GetPictureUtils.REQUEST_ZOOM:
				Log.d("data", "显示的图片位置：" + position);
				// A null data skips the update, so the slot keeps its old FormImage and name.
				if (data != null) {
					switch (position) {
					case 1:
						Log.d("data", "位置为1时：" + position);
						//把图片转换为位图
						Bitmap mBitmap11 = mGetPictureUtils.setPicToView(data, mFilePhoto1);
						mImageViewAddPic1.setImageURI(Uri.fromFile(mFilePhoto1));
						// Slot two's picker is made visible here, once photo one has been cropped.
						mImageViewAddPic2.setVisibility(View.VISIBLE);
						// The upload name combines the slot, the uid and a 14-digit timestamp,
						// e.g. uid 42 gives Identify_1-42 followed by the timestamp and .jpg. A
						// retake therefore gets a new name.
						String mImageName1 = "Identify_1-"+mUid+DateUtil.getTimeByForm("yyyyMMddHHmmss")+".jpg";
						//重新拍照时，换下旧图片的名字
						if(mFormImage1 != null){
							mImages.remove(mFormImage1.getFileName());
						}
						mImages.add(mImageName1);
						mFormImage1 = new FormImage(mBitmap11, mImageName1);
						break;
					case 2:
						Log.d("data", "位置为2时：" + position);
						Bitmap mBitmap22 = mGetPictureUtils.setPicToView(data, mFilePhoto2);
						mImageViewAddPic2.setImageURI(Uri.fromFile(mFilePhoto2));
						String mImageName2 = "Identify_2-"+mUid+DateUtil.getTimeByForm("yyyyMMddHHmmss")+".jpg";
						// Same replacement as slot one, except that here the FormImage is built
						// before the new name is added.
						if(mFormImage2 != null){
							mImages.remove(mFormImage2.getFileName());
						}
						mFormImage2 = new FormImage(mBitmap22, mImageName2);
						mImages.add(mImageName2);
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
	

}
