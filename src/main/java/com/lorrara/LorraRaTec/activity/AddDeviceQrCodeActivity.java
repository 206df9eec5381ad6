/*
 * Builds a QR code from the Wi-Fi name, Wi-Fi password, login key and uid, shows it, and polls the
 * server until another device has scanned it. onCreate reads the stored token and uid and then the
 * Intent extras. It packs them into a JSON string, writes the QR image to a file on a background
 * thread, and decodes that file onto the ImageView on the UI thread. onResume starts a thread that
 * calls getScanningToken with the login key every two seconds. A reply with no error fields and a
 * non-empty access_token sets the volatile isSuccess flag and opens MyDeviceActivity, and onStop
 * interrupts the thread.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.LoginResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.QRCodeUtil;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成二维码，用户扫描绑定
 * 
 * @Description 用于生成当前WIFI网络及当前设备的二维码用于中控终端的扫描
 */
public class AddDeviceQrCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String          TAG = "                device";
    private Intent                       mIntent;
	/**
	 * content holds the JSON text encoded in the QR code and stays empty until getContent runs, so
	 * getContent has to come before generateQRCode in onCreate.
	 */
	private String  token = "",uid = "",wifiName = "",wifiPsd = "",loginkey = ""
			,content = "";
    private ImageButton                  mImageButtonBack;
    private ImageView                    mImageViewQRCode;
    private Button                       mButtonVoice;
    
	/**
	 * Written from the HTTP callback and read by the polling thread; volatile makes the write
	 * visible to the loop. Nothing in this class resets it, so once it is true, later onResume
	 * calls start threads that exit at once without a request.
	 */
	private volatile boolean isSuccess = false;
	
	/**
	 * Holds the latest polling thread so that onStop can interrupt it; onResume replaces it with a
	 * new one.
	 */
	private Thread mThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_qr_code);
        LorraRaTecApplication.getInstatnce().addActivity(this);
    	//获取网络令牌及用户UID
    	getTokenAndUid();
    	//初始化UI
    	setupView();
    	//初始化监听器
		setupListener();
		//获取生成二维码内容
		getContent();
        // 生成二维码
        generateQRCode();
    }

	/**
	 * Each time the screen comes to the front, a new polling thread starts. onStop ends it by
	 * interrupting it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//监听结果
		monitorResult();

	}

	/**   
	 * @Title: getTokenAndUid   
	 * @Description: TODO(获取网络令牌及用户UID)   
	 * @return void      
	 */
	private void getTokenAndUid() {
		token = DataUtils.getAssessToken();
		uid = DataUtils.getUid();
	}

	/**   
	 * @Title: setupView   
	 * @Description: TODO(初始化UI)   
	 * @return void      
	 */
	private void setupView() {
		mIntent = getIntent();
		// A missing extra gives null here, and JSONObject.put with a null value removes the key,
		// so the QR content then lacks that field.
		wifiName = mIntent.getStringExtra("wifiname");
		wifiPsd = mIntent.getStringExtra("password");
		loginkey = mIntent.getStringExtra("login_key");
		
		
		mImageButtonBack = (ImageButton) findViewById(R.id.add_device_qrcode_activity_imagebutton_back);
        mImageViewQRCode = (ImageView) findViewById(R.id.add_device_qrcode_activity_imageview_qrcode);
        
	}
    /**   
     * @Title: setupListener   
     * @Description: TODO(初始化监听器)   
     * @return void      
     */
    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
    }

    /**   
     * @Title: getContent   
     * @Description: TODO(获取生成二维码内容)   
     * @return void      
     */
    private void getContent() {
		JSONObject object = new JSONObject();
		try {
			object.put("wifiname", wifiName);
			object.put("wifipsd", wifiPsd);
			object.put("login_key", loginkey);
			object.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		content = object.toString();
		
	}
    /**   
     * @Title: generateQRCode   
     * @Description: TODO(生成二维码)   
     * @return void      
     */
    private void generateQRCode() {
        // The file name is fixed, so each generation overwrites the previous image in the same
        // directory.
        final String filePath = getFileRoot(this) + File.separator + "qr_code.jpg";
        // 内容含WIFI密码，只记录长度
        LogUtils.debugLog(TAG, "生成二维码的内容长度：" + content.length());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Rendered at 800 by 800 pixels with a null fourth argument; the ImageView is only
                // filled when this returns true, otherwise it stays empty.
                boolean success = QRCodeUtil.createQRImage(content, 800, 800, null, filePath);
                if (success) {
                    // Views may only be touched on the UI thread, so decoding and display are
                    // posted back there from the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap qrBitmap = BitmapFactory.decodeFile(filePath);
                            mImageViewQRCode.setImageBitmap(qrBitmap);
                        }
                    });
                }
            }
        }).start();
    }
    
    //根据是否有SD卡返回存储位置
    private String getFileRoot(Context context) {
        // App-specific external storage is used when media is mounted, but getExternalFilesDir can
        // still return null; the internal files directory is the fallback in both cases.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }
    /**   
     * @Title: monitorResult   
     * @Description: TODO(监测用户是否扫描成功)   
     * @return void      
     */
	private void monitorResult() {
		mThread = new Thread(new Runnable() {
			
			public void run() {
				// Polls every 2000 ms until isSuccess. An interrupt (onStop) ends the thread at
				// its next sleep.
				while(!isSuccess){
					try {
						//线程休眠两秒钟
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
					//未绑定成功才发送请求
					if (!isSuccess) {
						LogUtils.debugLog(TAG, " 1s发送一次请求");
						// The answer arrives through the listener below, not as a return value;
						// isSuccess is only set there.
						ComHttpApi.getScanningToken(getApplicationContext(),
								loginkey, new HttpUtils.OnConnectionListerner() {
									
									public void onSuccessConnection(String response) {
										// A reply that comes in after an earlier one already
										// succeeded is ignored, so MyDeviceActivity is not opened
										// a second time.
										if (isSuccess) return;
										//连接成功、可能成功也可能不成功
										LogUtils.debugLog(TAG,"获取扫码授权成功："+response);
										ToastUtils.debugToast("获取扫码授权成功："+response);
										//获取令牌成功，处理后续事件
										LoginResult result;
										// A response that fastjson cannot parse, or an empty one, is
										// treated as an empty result. It fails the access_token check
										// below, so polling continues.
										try {
											result = ResultUtils.parseObject(response, LoginResult.class);
										} catch (com.alibaba.fastjson.JSONException e) {
											//等待其他设备扫描中
											result = new LoginResult();
										}
										// Success needs both error fields to be null and a
										// non-empty access_token. Any other reply leaves isSuccess
										// false, and the loop asks again after the next two-second
										// sleep.
										if(result.getError_code()==null&&result.getError()==null){
										if (!TextUtils.isEmpty(result
												.getAccess_token())) {
											
											isSuccess = true;
											
											//授权成功
											ToastUtils.showToastLong("绑定成功！");
											
											Intent intentMyDevices = new Intent(
													AddDeviceQrCodeActivity.this,
													MyDeviceActivity.class);
											startActivity(intentMyDevices);

											return;
										}
										}
									}

									// Connection failures are only logged; the flag stays false,
									// so polling goes on.
									public void onFailConnection(String response,
											int errorCode) {
										//链接或其他原因连接不成功
										LogUtils.debugLog(TAG,"获取扫码授权失败："+response);
										ToastUtils.debugToast("获取扫码授权失败："+response);
										return;
										
									}

									
									public void isConnection(boolean isConnection,String response) {
										if (!isConnection) {
											ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
										}
									}
									
								});
					}
				}
			}
		});
		mThread.start();
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_device_qrcode_activity_imagebutton_back:
                AddDeviceQrCodeActivity.this.finish();
                break;

            default:
                break;
        }
    }
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.debugLog(TAG, "关闭线程！");
		// The interrupted thread leaves at its sleep; isSuccess stays as it is, so onResume polls again.
		mThread.interrupt();
		mThread = null;
	}
	
}
