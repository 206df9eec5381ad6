package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;

import static stubserver.StubServer.route;

/**
 * Messages per user (seed/students.json "messages", per uid): created_at, message, status "0" unread / "1" read.
 * The unread count is the number of the user's messages whose status is "0".
 */
class MessageRoutes {

    static void register() {
        route("message/list", q -> {
            JSONArray answer = new JSONArray(new ArrayList<>(messages(q)));
            answer.sort(Comparator.comparing((Object m) -> ((JSONObject) m).getString("created_at")).reversed());
            return answer;
        });
        route("message/update_status", q -> {
            String id = q.need("id");
            for (Object m : messages(q)) {
                if (id.equals(((JSONObject) m).getString("id"))) {
                    return ((JSONObject) m).fluentPut("status", "1");
                }
            }
            throw new StubServer.Refusal("50001", "消息不存在");
        });
        route("message/delete", q -> {
            messages(q).clear();
            return new JSONObject().fluentPut("status", "success");
        });
    }

    /** The signed-in user's messages. */
    static JSONArray messages(Req q) throws StubServer.HttpFailure {
        return StudentRoutes.perUser("messages", q.user().getString("uid"));
    }
}
