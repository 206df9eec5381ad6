/*
 * Edits an existing award entry whose id, title and previous image name come from the launching
 * intent. The user edits the description and picks a replacement picture from the camera or
 * gallery through a bottom popup. onActivityResult runs ZipImage on the picked file, shows it as a
 * preview and wraps the bitmap in a FormImage under a timestamped name. Save first sends the
 * update with that image name and uploads the image only if the update succeeds, with one loading
 * dialog spanning both requests. A landscape configuration change is passed on as portrait.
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

public class ChangeRewardActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "data";
	
	private Intent intent;
	/**
	 * All start as empty strings rather than null; initData overwrites mImageOldName, mId and
	 * mTitle from intent extras.
	 */
	private String mUid = "", mToken = "", mPath = "", mImageName = "", mImageOldName = "", mId = "", mTitle = "";
	
	private PopupWindow mPopupWindow;
	private GetPictureUtils mPictureUtils;
	private FormImage mFormImage;
	private File mFilePhoto;
	
	private View mView;
	private View mPopupview;
	private Button mButtonCamera;
	private Button mButtonPicture;
	private Button mButtonCancle;
	
	private ImageButton mImageButtonBack;
	private TextView mTextViewSave;
	private ImageView mImageViewAddPic;
	private EditText mEditTextDirections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_reward);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		
		// Must run before setPicture, whose path embeds mUid; run later, the path would use the
		// empty default and become "/Award-.jpg".
		getTokenAndUid();
		setPicture();
		setupView();
		setupListener();
		initData();
	}
	
	/**
	 * 用于装载获取的图片的类的初始化，并得到一个新的文件
	 */
	private void setPicture(){
		mPictureUtils = new GetPictureUtils(this);
		// 新建文件命名为Award-用户uid，jpg为文件后缀
		mPath = Environment.getExternalStorageDirectory()+"/Award-"+mUid
				+".jpg";
		mFilePhoto = new File(mPath);
	}
	
	/**
	 * 获取本地uid与token
	 */
	private void getTokenAndUid() {
		mToken = DataUtils.getAssessToken();
		mUid = DataUtils.getUid();
	}
	
	/**
	 * 初始化需要用到的组件
	 */
	private void setupView() {
		mImageButtonBack = (ImageButton)findViewById(R.id.change_reward_activity_imagebutton_back);
		mImageViewAddPic = (ImageView)findViewById(R.id.change_reward_activity_imageview_add);
		mEditTextDirections = (EditText)findViewById(R.id.change_reward_activity_edittex_directions);
		mTextViewSave = (TextView)findViewById(R.id.change_reward_activity_textview_save);
		
		mView = findViewById(R.id.change_reward_activity_relativelayout);
		// The popup content is inflated once; its three buttons report to this activity's onClick
		// like the main views.
		mPopupview = getLayoutInflater().inflate(R.layout.popupwindow_layout_get_picture_1, null);
		mButtonCamera = (Button)mPopupview.findViewById(R.id.popupwindow_layout_get_picture_1_button_camera);
		mButtonPicture = (Button)mPopupview.findViewById(R.id.popupwindow_layout_get_picture_1_button_pic);
		mButtonCancle = (Button)mPopupview.findViewById(R.id.popupwindow_layout_get_picture_1_button_cancle);
	}
	
	/**
	 * 为获取到的组件设置监听器
	 */
	private void setupListener() {
		mImageButtonBack.setOnClickListener(this);
		mImageViewAddPic.setOnClickListener(this);
		mTextViewSave.setOnClickListener(this);
		
		mButtonCamera.setOnClickListener(this);
		mButtonPicture.setOnClickListener(this);
		mButtonCancle.setOnClickListener(this);
	}
	
	/**
	 * 取得数据并初始化界面
	 */
	private void initData() {
		intent = getIntent();
		mImageOldName = intent.getStringExtra("name");
		mId = intent.getStringExtra("id");
		mTitle = intent.getStringExtra("title");
		mEditTextDirections.setText(mTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_reward_activity_imagebutton_back:
			finish();
			break;
			
		case R.id.change_reward_activity_textview_save:
			save();
			break;
		
		case R.id.change_reward_activity_imageview_add:
			// A new window is created on every tap. The camera, gallery and cancel buttons dismiss
			// whichever window was created last; they are reachable only while a popup is shown.
			mPopupWindow = new PopupWindow();
			PopupWindowUtils.showPopupWindowAtBottom(mPopupWindow, this, mView, mPopupview);
			break;
			
		case R.id.popupwindow_layout_get_picture_1_button_camera:
			//调用相机，进行拍摄获取图片，并根据路径装入数据
			mPictureUtils.getPhotoFromCamera(mPath);
			mPopupWindow.dismiss();
			break;
			
		case R.id.popupwindow_layout_get_picture_1_button_pic:
			//调用图库，进行获取图片，并根据路径装入数据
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
	 * 保存数据
	 */
	private void save() {
		// The description is checked before the image, so an empty description gives its own
		// message even when no image is chosen.
		if (mEditTextDirections.getText() != null && mEditTextDirections.getText().length() != 0) {
			// mFormImage is set only in onActivityResult, so saving needs a successfully picked
			// picture.
			if (mFormImage != null) {
				DialogUtils.showLoadingDialog(this);
				// The update carries the new image name before the file itself is uploaded;
				// uploadImage runs only if this request reports no error.
				TecHttpApi.updateTeacherPrize(getApplicationContext(), mToken, mId, mEditTextDirections.getText().toString(), mImageName, new HttpUtils.OnConnectionListerner() {
					@Override
					public void onFailConnection(String response, int responseCode) {
						ToastUtils.debugToast("修改曾获奖励失败：" + response);
						LogUtils.debugLog(TAG, "修改曾获奖励失败：" + response);
						DialogUtils.hideLoadingDialog();
					}
					
					@Override
					public void onSuccessConnection(String response) {
						ToastUtils.debugToast("修改曾获奖励成功：" + response);
						LogUtils.debugLog(TAG, "修改曾获奖励成功：" + response);
						
						RewardResult result;
						try {
							result = ResultUtils.parseObject(response, RewardResult.class);
						} catch (JSONException e) {
							result = new RewardResult();
							result.setError(getString(R.string.net_request_failed_error));
						}
						if (result.getError_code() == null && result.getError() == null) {
							// The loading dialog stays open into the upload and is hidden by the
							// upload's listener.
							uploadImage();
						}else{
							ToastUtils.showToastShort(result.getError());
							DialogUtils.hideLoadingDialog();
						}
						
					}
					
					@Override
					public void isConnection(boolean status, String message) {
						if (!status) {
							ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
							DialogUtils.hideLoadingDialog();
						}
					}
					
				});
			}else {
				ToastUtils.showToastShort("请选择上传的图片！");
			}
		}else {
			ToastUtils.showToastShort("请输入描述！");
		}
	}
	
	/**
	 * 上传图片
	 */
	private void uploadImage() {
		//调用方法，上传图片
		ComHttpApi.uploadeFile(getApplicationContext(), mFormImage, new HttpUtils.OnConnectionListerner() {
			@Override
			public void onSuccessConnection(String response) {
				LogUtils.debugLog(TAG, "提交照片成功：" + response);
				ToastUtils.debugToast("提交照片成功：" + response);
				// Hidden on any upload response, before parsing.
				DialogUtils.hideLoadingDialog();
				Result result;
				try {
					result = ResultUtils.parseObject(response, Result.class);
				} catch (JSONException e) {
					result = new Result();
					result.setError(getString(R.string.net_request_failed_error));
				}
				//如果没有错误，那么获取当前操作状态，如果操作成功，提示提交成功
				if ((result.getError_code() == null) && (result.getError() == null)) {
					// The screen closes only when status is "success"; an error-free response with
					// any other status does nothing visible.
					if ("success".equals(result.getStatus())) {
						finish();
						ToastUtils.showToastShort("提交成功！");
					}
				}else{
					ToastUtils.showToastShort("图片上传失败！");
				}
			}
			
			@Override
			public void onFailConnection(String response, int responseCode) {
				ToastUtils.showToastShort("照片提交失败！");
				ToastUtils.debugToast("提交照片失败："+response);
				LogUtils.debugLog(TAG, "提交照片失败：" + response);
				DialogUtils.hideLoadingDialog();
			}
			
			@Override
			public void isConnection(boolean status, String message) {
				// Hides the dialog whatever the status, unlike the listener in save, which hides
				// it only when status is false.
				DialogUtils.hideLoadingDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery result is ignored, keeping any earlier preview and
		// mFormImage.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			//如果请求为拍摄照片
			case GetPictureUtils.REQUEST_CAMERA:
				// ZipImage.zipImage runs on the captured file before it is decoded, so the preview
				// and the upload both use the file as it stands after that call.
				ZipImage.zipImage(Uri.fromFile(mFilePhoto).getPath());
				Bitmap photo = BitmapFactory.decodeFile(Uri.fromFile(mFilePhoto).getPath());
				mImageViewAddPic.setImageBitmap(photo);
				// The name follows Award-<uid>-<yyyyMMddHHmmss>.jpg, so each pick gets a new name
				// unless two fall in the same second.
				mImageName = "Award-"+mUid+"-"+DateUtil.getTimeByForm("yyyyMMddHHmmss")+".jpg";
				mFormImage = new FormImage(photo, mImageName);
				break;
			
			//如果请求为打开图库
			case GetPictureUtils.REQUEST_PICTURE:
				ContentResolver resolver = getContentResolver();
				//取得获取的图片Uri
				Uri originalUri = data.getData();
				// ZipImage works on the file path resolved from the Uri, while the bitmap itself
				// is read through the content resolver from the Uri.
				ZipImage.zipImage(UriUtils.getPath(this, originalUri));
				Bitmap photo2 = null;
				//尝试从图片Uri中获取图片，并放置到设置的ImageView中
				try {
					// On an IOException the switch is left before the preview, name and mFormImage
					// are touched, so the previous picture stays in use.
					photo2 = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				} catch (IOException e) {
					e.printStackTrace();
					//图片读取失败时不采用，保留原来的图片
					break;
				}
				mImageViewAddPic.setImageBitmap(photo2);
				mImageName = "Award-"+mUid+"-"+DateUtil.getTimeByForm("yyyyMMddHHmmss")+".jpg";
				mFormImage = new FormImage(photo2, mImageName);
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A landscape configuration is rewritten to portrait before it reaches super; a portrait
		// one passes through unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Configuration config = newConfig;
			config.orientation = Configuration.ORIENTATION_PORTRAIT;
				// 设置竖屏显示
			newConfig.setTo(config);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		super.onConfigurationChanged(newConfig);
	}
}
