package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 (port 80, or -Dstub.port) that keeps its
 * state in memory (seeded from the files in SEEDS) and computes every answer from that state and the request.
 * Every API call is a form POST to a path; GET /<name> serves an uploaded file, or a page when a route has that path
 * (its fields in the query; a route that answers a String answers HTML). Start it alone with main().
 */
public class StubServer {

    /** Seed files (class path), one JSON object each; their top-level keys are merged into one store. */
    static final String[] SEEDS = {
            "seed/accounts.json",
            "seed/profile.json",
            "seed/devices.json",
            "seed/wallet.json",
            "seed/teacher_records.json",
            "seed/students.json",
            "seed/lectures.json",
    };

    /** Each group of routes registers itself here, one line each. */
    private static void registerAll() {
        AccountRoutes.register();
        ProfileRoutes.register();
        DeviceRoutes.register();
        WalletRoutes.register();
        TeacherRecordRoutes.register();
        StudentRoutes.register();
        MessageRoutes.register();
        LectureRoutes.register();
    }

    interface Route {
        Object answer(Req q) throws Exception;
    }

    /** A business refusal: 200 {"error": message, "error_code": code}. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An HTTP-level failure: the status with a JSON body. */
    static class HttpFailure extends Exception {
        final int status;
        final Object body;

        HttpFailure(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, String> NEXT = new HashMap<>();
    private static HttpServer server;
    private static boolean started;

    static void route(String path, Route r) {
        ROUTES.put(path, r);
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        reset();
        registerAll();
        route("stub/reset", q -> {
            reset();
            return new JSONObject().fluentPut("status", "success");
        });
        route("stub/answer_next", q -> { // test support: the next call to path gets this raw body (a broken answer)
            NEXT.put(q.need("path"), q.params().getOrDefault("body", ""));
            return new JSONObject().fluentPut("status", "success");
        });
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 80)), 0);
        } catch (BindException taken) {
            return; // an instance already runs in this JVM (e.g. loaded by another class loader)
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // a daemon starter makes the dispatcher thread a daemon too
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer on http://127.0.0.1:" + Integer.getInteger("stub.port", 80) + "/");
        Thread.currentThread().join();
    }

    /** Reloads the state from the seed files. */
    static synchronized void reset() {
        Store.load(SEEDS);
        NEXT.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if ("GET".equals(ex.getRequestMethod()) && !ROUTES.containsKey(path)) {
                serveFile(ex, path);
                return;
            }
            Route r = ROUTES.get(path);
            if (r == null) {
                throw new HttpFailure(404, new JSONObject().fluentPut("error", "not_found").fluentPut("error_code", "404"));
            }
            Req q = new Req(ex);
            synchronized (StubServer.class) {
                body = NEXT.containsKey(path) ? NEXT.remove(path) : r.answer(q);
            }
        } catch (Refusal e) {
            body = new JSONObject().fluentPut("error", e.getMessage()).fluentPut("error_code", e.code);
        } catch (HttpFailure e) {
            status = e.status;
            body = e.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new JSONObject().fluentPut("error", e.toString()).fluentPut("error_code", "500");
        }
        send(ex, status, body instanceof String ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8",
                (body instanceof String ? (String) body : JSON.toJSONString(body)).getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = Store.files.get(name);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        send(ex, 200, ext.equals("png") ? "image/png" : ext.equals("mp4") ? "video/mp4"
                : ext.startsWith("jp") ? "image/jpeg" : "application/octet-stream", data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
