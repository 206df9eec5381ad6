/*
 * Crops an image whose file path arrives in the "path" extra. The file is decoded into a bitmap
 * and shown in ClipImageLayout. The clip action then crops it on a background thread, saves a JPEG
 * named after the user id under external storage, and returns that path with RESULT_OK. If the
 * path is empty, the file is missing or decoding fails, only a toast is shown and the clip action
 * is never wired.
 */
package com.lorrara.LorraRaTec.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.ImageTools;
import com.lorrara.LorraRaTec.view.widget.ClipImageLayout;

import java.io.File;

/**
 * 裁剪图片
 */
public class ClipActivity extends Activity
{

	private ClipImageLayout mClipImageLayout;
	private String path;
	/**
	 * Part of the output file name built in the clip handler.
	 */
	private String uid = "";
	private String token = "";
	/**
	 * Shown from the clip tap until the crop has been saved.
	 */
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		getUidAndToken();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("请稍后...");
		path = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(path) || !new File(path).exists())
		{
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		} else
		{
			Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
			if (bitmap == null)
			{
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			} else
			{
				mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
				mClipImageLayout.setBitmap(bitmap);

				((TextView) findViewById(R.id.id_action_clip)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						loadingDialog.show();
						// The crop and the file write run off the main thread; this thread then
						// sets the result and finishes the activity.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								Bitmap bitmap = mClipImageLayout.clip();
								// For uid "42" this gives <external storage>/lorrara/Icon-42.jpg,
								// so the same user always gets the same path.
								String path = Environment.getExternalStorageDirectory().toString()
										+ File.separator + "lorrara/Icon-" + uid + ".jpg";
								ImageTools.savePhotoToSDCard(bitmap, path);
								loadingDialog.dismiss();
								Intent intent = new Intent();
								// The caller reads the saved file's location from the "path"
								// extra.
								intent.putExtra("path", path);
								ClipActivity.this.setResult(RESULT_OK, intent);
								finish();
							}
						}).start();
					}
				});
			}
		}
	}

	private void getUidAndToken()
	{
		uid = DataUtils.getUid();
		token = DataUtils.getAssessToken();
	}
}
