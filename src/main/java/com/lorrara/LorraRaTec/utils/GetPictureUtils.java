/*
 * Launches camera, gallery and crop activities from the given Activity using request codes 50, 52
 * and 53; results arrive in that Activity's onActivityResult, and the crop result is passed to
 * setPicToView, which saves the returned bitmap as a JPEG through ImageTools.
 */
package com.lorrara.LorraRaTec.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照、从相册选图和裁剪图片。请求码：相机50，相册52，裁剪53。
 */
public class GetPictureUtils {

    public static final int REQUEST_CAMERA = 50;

    public static final int REQUEST_PICTURE = 52;

    public static final int REQUEST_ZOOM = 53;

    private File mFile;

    private Activity mActivity;

    public GetPictureUtils(Activity activity) {
        mActivity = activity;
    }

    public GetPictureUtils(File file, Activity activity) {
        mFile = file;
        mActivity = activity;
    }

    /**
     * 打开相机，照片保存到path
     */
    public void getPhotoFromCamera(String path) {
        File file = new File(path);
        // Creates any missing parent folders so the camera app has a place to write the photo.
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the photo goes into this file; the caller reads it from path once
        // REQUEST_CAMERA comes back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 打开相册选图，结果的data.getData()为图片的Uri
     */
    public void getPhotoFromPicture(String path) {
        // Only the parent folders of path are created; the picked image is returned as a Uri and
        // is not copied to path.
        new File(path).getParentFile().mkdirs();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_PICTURE);
    }

    /**
     * 裁剪图片，结果的data中"data"为裁剪后的位图
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with 300×300 output gives a square crop, and return-data asks for the
        // bitmap in the result extras instead of a file.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        mActivity.startActivityForResult(intent, REQUEST_ZOOM);
    }

    /**
     * 取出裁剪后的位图并保存到file
     */
    public Bitmap setPicToView(Intent data, File file) {
        // Null when the crop activity returned no bitmap; then nothing is saved and null is
        // returned.
        Bitmap photo = data.getParcelableExtra("data");
        if (photo != null) {
            ImageTools.savePhotoToSDCard(photo, file.getPath());
        }
        return photo;
    }
}
