/*
 * Pairs an upload file name with a local path; getData reads the entire file into memory on every
 * call and throws IOException if the file cannot be read.
 */
package com.lorrara.net;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 要上传的视频：文件名和本地路径
 */
public class FormVideo {

    private String mFileName;

    private String mFilePath;

    public FormVideo(String fileName, String filePath) {
        mFileName = fileName;
        mFilePath = filePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public byte[] getData() throws IOException {
        return Files.readAllBytes(new File(mFilePath).toPath());
    }
}
