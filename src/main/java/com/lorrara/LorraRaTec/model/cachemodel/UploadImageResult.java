/*
 * Carries the status string returned for an image upload, next to ErrorResult's inherited members.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 上传图片的结果
 */
public class UploadImageResult extends ErrorResult {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
