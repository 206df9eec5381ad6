package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The backend replacement's state: the merged seed data plus what requests add (users, codes, tokens, ...), and the
 * uploaded files, which survive a reset.
 */
class Store {

    static JSONObject data = new JSONObject();
    static final Map<String, byte[]> files = new HashMap<>();
    private static int lastId;

    static void load(String[] seeds) {
        data = new JSONObject();
        lastId = 1000;
        for (String seed : seeds) {
            try (InputStream in = Store.class.getClassLoader().getResourceAsStream(seed)) {
                data.putAll(JSON.parseObject(new String(Req.readAll(in), StandardCharsets.UTF_8)));
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("seed " + seed, e);
            }
        }
    }

    /** The list stored under key (made empty when missing). */
    static JSONArray list(String key) {
        JSONArray list = data.getJSONArray(key);
        if (list == null) {
            data.put(key, list = new JSONArray());
        }
        return list;
    }

    /** The first record in list(key) whose field equals value (compared as text), or null. */
    static JSONObject find(String key, String field, Object value) {
        for (int i = 0; i < list(key).size(); i++) {
            JSONObject o = list(key).getJSONObject(i);
            if (value != null && String.valueOf(value).equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }

    static int nextId() {
        return ++lastId;
    }

    /** A random token string. */
    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
