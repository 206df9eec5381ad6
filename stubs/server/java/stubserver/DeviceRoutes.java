package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.StubServer.route;

/**
 * Classroom devices (central terminals) bound to teachers. A binding: the app asks for a login_key and shows it in a
 * QR code with the teacher's uid and the Wi-Fi name; the terminal, which is a device, scans it: its stand-in is the
 * path device/scan, called with what the QR holds. The app's polling with that login_key then answers an access_token.
 */
class DeviceRoutes {

    static void register() {
        route("device/scanning_key", q -> {
            JSONObject key = new JSONObject().fluentPut("login_key", Store.token());
            Store.list("scan_keys").add(key);
            return key;
        });
        route("device/scan", q -> {
            JSONObject key = Store.find("scan_keys", "login_key", q.need("login_key"));
            JSONObject user = Store.find("users", "uid", q.need("uid"));
            if (key == null || key.containsKey("access_token") || user == null) {
                throw new StubServer.Refusal("60001", "二维码无效");
            }
            JSONObject token = new JSONObject().fluentPut("access_token", Store.token()).fluentPut("uid", user.getString("uid"))
                    .fluentPut("expires", System.currentTimeMillis() / 1000 + 7200);
            Store.list("tokens").add(token);
            JSONObject device = new JSONObject().fluentPut("id", Store.nextId()).fluentPut("uid", user.getString("uid"))
                    .fluentPut("wifi_name", q.need("wifiname")).fluentPut("login_status", 1).fluentPut("status", "1")
                    .fluentPut("login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .fluentPut("access_token", token.get("access_token"));
            Store.list("devices").add(device);
            key.put("access_token", token.get("access_token"));
            return view(device);
        });
        route("device/scanning_token", q -> {
            JSONObject key = Store.find("scan_keys", "login_key", q.need("login_key"));
            if (key == null || !key.containsKey("access_token")) {
                throw new StubServer.Refusal("60002", "等待设备扫描");
            }
            return new JSONObject().fluentPut("access_token", key.get("access_token"));
        });
        route("device/list", q -> {
            String uid = q.user().getString("uid");
            JSONArray list = new JSONArray();
            for (Object o : Store.list("devices")) {
                JSONObject device = (JSONObject) o;
                if (uid.equals(device.getString("uid")) && "1".equals(device.getString("status"))) {
                    list.add(view(device));
                }
            }
            return list;
        });
        route("device/update", q -> {
            JSONObject device = Store.find("devices", "id", q.need("id"));
            if (device == null || !q.user().getString("uid").equals(device.getString("uid"))) {
                throw new StubServer.Refusal("60003", "设备不存在");
            }
            if ("0".equals(q.need("status"))) {
                device.fluentPut("status", "0").fluentPut("login_status", 0);
                Store.list("tokens").remove(Store.find("tokens", "access_token", device.get("access_token")));
            }
            return view(device);
        });
    }

    /** A device as answered: without its terminal's token and owner. */
    private static JSONObject view(JSONObject device) {
        JSONObject v = (JSONObject) device.clone();
        v.remove("access_token");
        v.remove("uid");
        return v;
    }
}
