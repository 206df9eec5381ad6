package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import static stubserver.StubServer.route;

/**
 * A teacher's rewards (title, image name) and work history (experience, start and end years), and file uploads:
 * an uploaded file is kept in Store.files under its file name, so GET /<name> serves it.
 */
class TeacherRecordRoutes {

    static void register() {
        keepSeedFile("Award-1-20160301120000.png");
        route("file/upload", q -> {
            if (q.file == null || q.fileName == null || q.fileName.isEmpty()) {
                throw new StubServer.Refusal("10001", "参数错误");
            }
            Store.files.put(q.fileName, q.file);
            return new JSONObject().fluentPut("status", "success");
        });
        route("teacher/prize/list", q -> list(q, "prizes"));
        route("teacher/prize/create", q -> create(q, "prizes").fluentPut("title", q.need("title")).fluentPut("img_name", q.need("img_name")));
        route("teacher/prize/update", q -> own(q, "prizes").fluentPut("title", q.need("title")).fluentPut("img_name", q.need("img_name")));
        route("teacher/prize/delete", q -> delete(q, "prizes"));
        route("teacher/work_history/list", q -> list(q, "work_history"));
        route("teacher/work_history/create", q -> years(q, create(q, "work_history")));
        route("teacher/work_history/update", q -> years(q, own(q, "work_history")));
        route("teacher/work_history/delete", q -> delete(q, "work_history"));
    }

    /** The records of the teacher named by uid, as a JSON array. */
    private static JSONArray list(Req q, String key) throws Exception {
        q.user();
        String uid = q.need("uid");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < Store.list(key).size(); i++) {
            if (uid.equals(Store.list(key).getJSONObject(i).getString("uid"))) {
                answer.add(Store.list(key).getJSONObject(i));
            }
        }
        return answer;
    }

    /** A new record of the signed-in teacher (uid must be theirs). */
    private static JSONObject create(Req q, String key) throws Exception {
        String uid = q.user().getString("uid");
        if (!uid.equals(q.need("uid"))) {
            throw new StubServer.Refusal("30002", "无权操作");
        }
        JSONObject record = new JSONObject().fluentPut("id", "" + Store.nextId()).fluentPut("uid", uid);
        Store.list(key).add(record);
        return record;
    }

    /** The record with the given id, if it belongs to the signed-in teacher. */
    private static JSONObject own(Req q, String key) throws Exception {
        JSONObject record = Store.find(key, "id", q.need("id"));
        if (record == null || !record.getString("uid").equals(q.user().getString("uid"))) {
            throw new StubServer.Refusal("30001", "记录不存在");
        }
        return record;
    }

    private static JSONObject delete(Req q, String key) throws Exception {
        Store.list(key).remove(own(q, key));
        return new JSONObject().fluentPut("status", "success");
    }

    private static JSONObject years(Req q, JSONObject record) throws Exception {
        return record.fluentPut("experience", q.need("experience")).fluentPut("starttime", q.need("starttime"))
                .fluentPut("endtime", q.need("endtime"));
    }

    /** A picture that the seed data names, as if it had been uploaded. */
    private static void keepSeedFile(String name) {
        try (InputStream in = TeacherRecordRoutes.class.getClassLoader().getResourceAsStream("seed/" + name)) {
            Store.files.put(name, Req.readAll(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
