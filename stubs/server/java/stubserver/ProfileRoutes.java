package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import static stubserver.StubServer.route;

/**
 * Teacher profiles (by uid): gender, birth, school, major, introduction and video address, and the identity (verify1) and
 * degree (verify2) verifications: "0" none, "1" under review, "2" passed, "-1" refused. The course price is kept in the
 * wallet record (WalletRoutes); an update answers the whole teacher record (LectureRoutes.teacherRecord).
 */
class ProfileRoutes {

    static void register() {
        route("user/info", q -> AccountRoutes.view(q.user()));
        route("teacher/update_info", q -> {
            JSONObject user = q.user();
            JSONObject profile = profile(user.getString("uid"));
            String price = q.param("course_price");
            if (price != null && !price.matches("\\d+(\\.\\d{1,2})?")) {
                throw new StubServer.Refusal("30001", "课时价格格式错误");
            }
            for (String field : Arrays.asList("introduction", "video")) {
                if (q.param(field) != null) {
                    profile.put(field, q.param(field));
                }
            }
            if (price != null) {
                WalletRoutes.wallet(user).put("course_price", price);
            }
            return LectureRoutes.teacherRecord(user);
        });
        route("teacher/verify_status", q -> {
            JSONObject profile = profile(q.user().getString("uid"));
            return new JSONObject().fluentPut("verify1", profile.get("verify1")).fluentPut("verify2", profile.get("verify2"));
        });
        route("teacher/verify_identity", q -> verify(q, "identity", "verify1", "name", "id_card"));
        route("teacher/verify_degree", q -> verify(q, "degree", "verify2", "school", "degree", "teach_age"));
        route("stub/verifications", q -> new JSONObject().fluentPut("list", Store.list("verifications")));
    }

    /** Stores a submission (its fields and the picture names of "[a, b]") and puts that verification under review. */
    private static JSONObject verify(Req q, String type, String status, String... fields) throws Exception {
        JSONObject profile = profile(q.user().getString("uid"));
        JSONObject submission = new JSONObject().fluentPut("uid", profile.get("uid")).fluentPut("type", type);
        for (String field : fields) {
            submission.put(field, q.need(field));
        }
        String images = q.need("images").replaceAll("^\\[|]$", "").trim();
        submission.put("images", new JSONArray(images.isEmpty() ? Arrays.asList() : Arrays.asList((Object[]) images.split(",\\s*"))));
        Store.list("verifications").add(submission);
        profile.put(status, "1");
        return new JSONObject().fluentPut("status", "success");
    }

    /** The teacher's profile record, made empty on first use. */
    static JSONObject profile(String uid) {
        JSONObject profile = Store.find("profiles", "uid", uid);
        if (profile == null) {
            profile = new JSONObject().fluentPut("uid", uid).fluentPut("verify1", "0").fluentPut("verify2", "0");
            for (String field : Arrays.asList("gender", "birth_yes", "birth_month", "school_name", "major", "introduction", "video")) {
                profile.put(field, "");
            }
            Store.list("profiles").add(profile);
        }
        return profile;
    }
}
