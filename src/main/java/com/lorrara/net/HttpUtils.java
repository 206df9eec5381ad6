/*
 * Sends form and multipart POST requests to the server address from the app's string resources,
 * and loads images from URLs. Each request runs on a new thread named HttpUtils, and its results
 * reach the caller on the main thread. post and upload only build a body and content type, and
 * request does the exchange. The listener always gets isConnection first; a failed exchange stops
 * there, while a completed one goes on to the success or failure callback by status.
 * TestBackend.settle waits for threads with this name.
 */
package com.lorrara.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.net.utils.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求：每个请求在工作线程中执行，结果回调到主线程。
 */
public class HttpUtils {

    /**
     * Marks the part edges in upload bodies and is repeated in the Content-Type header so the
     * server can split the parts.
     */
    private static final String BOUNDARY = "----LorraRaTecFormBoundary";

    /**
     * 请求回调。isConnection最先回调一次：false表示没有网络或连不上服务器，之后不再回调；
     * true之后，2xx回调onSuccessConnection，否则回调onFailConnection。
     */
    public interface OnConnectionListerner {
        void isConnection(boolean isConnected, String msg);

        void onSuccessConnection(String response);

        void onFailConnection(String response, int statusCode);
    }

    /**
     * 以表单方式POST键值对（值为null的不发送）
     */
    public static void post(Context context, String path, OnConnectionListerner listener, String... keyValues) {
        request(context, path, "application/x-www-form-urlencoded; charset=UTF-8",
                formBody(keyValues).getBytes(), listener);
    }

    /**
     * 以multipart/form-data上传文件（字段名file）和键值对
     */
    public static void upload(Context context, String path, String fileName, byte[] data,
                              OnConnectionListerner listener, String... keyValues) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Pairs are read two at a time: a trailing key without a value is ignored, and a pair
            // with a null value is skipped, so ("a","1","b",null) writes only the part for a.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + keyValues[i]
                            + "\"\r\n\r\n" + keyValues[i + 1] + "\r\n").getBytes("UTF-8"));
                }
            }
            // The file always comes last, under the field name file, followed by the closing
            // boundary with its trailing dashes.
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write(data);
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // The stream is in memory and UTF-8 is always available, so this checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        request(context, path, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray(), listener);
    }

    private static String formBody(String... keyValues) {
        StringBuilder body = new StringBuilder();
        try {
            // For example, ("a","x y","b",null,"c","1") yields "a=x+y&c=1"; the & is chosen by the
            // current length, so a skipped first pair leaves no leading separator.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
                            .append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private static void request(Context context, String path, final String contentType, final byte[] body,
                                final OnConnectionListerner listener) {
        // The Handler is bound to the main looper, so every callback runs on the main thread
        // whichever thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        // With no connected network the listener hears isConnection(false) and no thread is
        // started.
        if (!NetWorkUtils.isConnection(context)) {
            handler.post(() -> listener.isConnection(false, "网络未连接"));
            return;
        }
        // path is appended with no separator added, so the resource value and the path must join
        // into a valid URL.
        final String url = context.getString(R.string.server_address) + path;
        new Thread(() -> {
            final int status;
            final String response;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // A connect timeout after 10 s or a read stall of 30 s raises IOException, which
                // is reported as isConnection(false).
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                status = connection.getResponseCode();
                // A status of 400 or above is read from the error stream, which can be null; read
                // returns an empty string in that case.
                response = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                connection.disconnect();
            } catch (IOException e) {
                handler.post(() -> listener.isConnection(false, e.toString()));
                return;
            }
            handler.post(() -> {
                listener.isConnection(true, url);
                // Only 2xx counts as success; for example 201 goes to onSuccessConnection, and 404
                // goes to onFailConnection with the error body and 404.
                if (status / 100 == 2) {
                    listener.onSuccessConnection(response);
                } else {
                    listener.onFailConnection(response, status);
                }
            });
        }, "HttpUtils").start();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream gives "".
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * 加载网络图片：先显示默认图，加载失败显示错误图
     */
    public static void addImageRequest(Context context, final String url, final ImageView imageView,
                                       int defaultResId, final int errorResId) {
        // The placeholder is set at once on the calling thread, which therefore has to be the main
        // thread because it touches the view.
        imageView.setImageResource(defaultResId);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Only status 200 is decoded; any other status, an IOException or data that
                // BitmapFactory cannot decode leaves bitmap null, and the error image is shown.
                if (connection.getResponseCode() == 200) {
                    bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                }
                connection.disconnect();
            } catch (IOException e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            handler.post(() -> {
                if (result != null) {
                    imageView.setImageBitmap(result);
                } else {
                    imageView.setImageResource(errorResId);
                }
            });
        }, "HttpUtils").start();
    }
}
