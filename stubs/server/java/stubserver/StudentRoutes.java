package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

import static stubserver.StubServer.route;

/**
 * A teacher's students with their lessons (status "1" taken, "0" booked and not yet taken) and the teacher's ratings;
 * seed/students.json keeps both per teacher uid ("students", "ratings").
 */
class StudentRoutes {

    static void register() {
        route("student/list", q -> {
            JSONArray answer = new JSONArray();
            for (Object student : perUser("students", q.user().getString("uid"))) {
                answer.add(view((JSONObject) student));
            }
            return answer;
        });
        route("student/detail", q -> view(student(q)));
        route("student/course_list", q -> {
            String status = q.need("status");
            JSONArray answer = new JSONArray();
            for (Object lesson : student(q).getJSONArray("lessons")) {
                if (status.equals(((JSONObject) lesson).getString("status"))) {
                    answer.add(lesson);
                }
            }
            answer.sort(Comparator.comparing(lesson -> ((JSONObject) lesson).getString("start_time")));
            return answer;
        });
        route("comment/detail", q -> {
            JSONObject ratings = Store.data.getJSONObject("ratings").getJSONObject(q.user().getString("uid"));
            if (ratings == null) {
                throw new StubServer.Refusal("40002", "暂无评价");
            }
            return ratings;
        });
    }

    /** The list under key for one user, e.g. perUser("students", teacherUid).size() is the teacher's student count. */
    static JSONArray perUser(String key, String uid) {
        JSONObject byUser = Store.data.getJSONObject(key);
        if (byUser == null) {
            Store.data.put(key, byUser = new JSONObject());
        }
        JSONArray list = byUser.getJSONArray(uid);
        if (list == null) {
            byUser.put(uid, list = new JSONArray());
        }
        return list;
    }

    /** The signed-in teacher's student named by the field suid. */
    private static JSONObject student(Req q) throws Exception {
        String teacher = q.user().getString("uid");
        String suid = q.need("suid");
        for (Object student : perUser("students", teacher)) {
            if (suid.equals(((JSONObject) student).getString("uid"))) {
                return (JSONObject) student;
            }
        }
        throw new StubServer.Refusal("40001", "学生不存在");
    }

    /** A student as the app reads it: the lessons counted into cumclass (taken) and unused_period (not yet taken). */
    private static JSONObject view(JSONObject student) {
        int taken = 0;
        int untaken = 0;
        for (Object lesson : student.getJSONArray("lessons")) {
            if ("1".equals(((JSONObject) lesson).getString("status"))) {
                taken++;
            } else {
                untaken++;
            }
        }
        return new JSONObject().fluentPut("uid", student.getString("uid")).fluentPut("realname", student.getString("realname"))
                .fluentPut("mobile", student.getString("mobile")).fluentPut("age", student.getString("age"))
                .fluentPut("cumclass", taken).fluentPut("unused_period", untaken);
    }
}
