/*
 * Reads and writes whole text files as UTF-8, with names resolved in the application's cache
 * directory; I/O failures become null or false instead of exceptions.
 */
package com.lorrara.LorraRaTec.utils;

import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/**
 * 缓存文件读写
 */
public class FileUtils {

    public static File createCacheFile(String name) {
        // Only builds the File object inside the cache directory; the file itself is not created
        // here.
        return new File(LorraRaTecApplication.getContext().getCacheDir(), name);
    }

    /**
     * 读取文件内容，文件不存在时返回null
     */
    public static String readFile(File file) {
        // A missing file raises FileNotFoundException, which is an IOException, so it lands in the
        // catch and yields null.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(File file, String content) {
        try (OutputStream out = new FileOutputStream(file)) {
            // Opening the stream truncates existing content, so afterwards the file holds only
            // this text.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
