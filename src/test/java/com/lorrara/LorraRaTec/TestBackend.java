package com.lorrara.LorraRaTec;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorrara.LorraRaTec.model.cachemodel.LoginResult;
import com.lorrara.LorraRaTec.utils.CacheObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the backend replacement in this JVM, direct calls to it, the signed-in teacher, waiting for HTTP. */
public class TestBackend {

    /** Starts the backend (once per JVM) and reloads its seed state. */
    public static void start() {
        StubServer.start();
        call("stub/reset");
    }

    /** A form POST to the backend; the answer body (of any status) as a JSON object. */
    public static JSONObject call(String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return JSON.parseObject(body.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** The backend's next answer to path is this raw body (an empty, cut or non-JSON answer). */
    public static void answerNext(String path, String body) {
        call("stub/answer_next", "path", path, "body", body);
    }

    /** Signs the seed teacher in and keeps the token as the app does. */
    public static void signIn() {
        JSONObject token = call("oauth/token", "grant_type", "password", "username", "13800000000", "password", "abc123");
        CacheObject.LOGIN_INFO_INSTANCE = JSON.parseObject(token.toJSONString(), LoginResult.class);
    }

    /** Runs the main looper until no HTTP call is under way and nothing is left to run (at most about 10 s). */
    public static void settle() {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.isAlive() && "HttpUtils".equals(t.getName());
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
