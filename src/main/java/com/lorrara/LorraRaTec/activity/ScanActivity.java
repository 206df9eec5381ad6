/*
 * Opens the camera as soon as the screen is created, saving the photo to a fixed file path, then
 * decodes a QR code from that file and shows its text or a not-found message. A cancelled or
 * failed capture closes the screen, and results for other request codes are ignored.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.utils.GetPictureUtils;
import com.lorrara.LorraRaTec.utils.ZipImage;

/**
 * 扫一扫：用相机拍下二维码，识别后显示其中的内容
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mImageButtonBack;

    private TextView mTextViewResult;

    /**
     * 相机照片的保存路径
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        mImageButtonBack = (ImageButton) findViewById(R.id.scan_activity_imagebutton_back);
        mTextViewResult = (TextView) findViewById(R.id.scan_activity_textview_result);
        mImageButtonBack.setOnClickListener(this);
        // The camera writes to this file and decodeQrCode reads it back, so both must use the same
        // path; each scan overwrites the previous photo.
        mPath = Environment.getExternalStorageDirectory() + "/lorrara/scan.jpg";
        new GetPictureUtils(this).getPhotoFromCamera(mPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GetPictureUtils.REQUEST_CAMERA) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        String text = decodeQrCode(mPath);
        mTextViewResult.setText(text != null ? text : "未识别到二维码");
    }

    /**
     * 识别图片中的二维码，没有识别到返回null
     */
    private String decodeQrCode(String path) {
        // The photo goes through ZipImage before it is loaded; decodeFile returns null for a
        // missing or unreadable file, and that is reported as no code found.
        ZipImage.zipImage(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ZXing reads ARGB ints row by row, so the array holds width*height pixels with a stride
        // equal to width; a 1000x800 photo needs 800,000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // A ReaderException (no code found, or a checksum or format failure) becomes null,
            // which onActivityResult shows as the not-found text.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_activity_imagebutton_back:
                finish();
                break;
            default:
                break;
        }
    }
}
