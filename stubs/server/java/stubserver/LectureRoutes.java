package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.route;

/**
 * Lecture times (list "lectures": uid = the teacher, start_time/end_time "yyyy-MM-dd HH:mm:ss", week 1-7 Monday first,
 * status 0 open / 1 booked by the student suid), the teacher's schedule page, the teacher record and the "me" tab's counts.
 */
class LectureRoutes {

    private static final long DAY = 24 * 60 * 60;
    private static final long SLOT = 45 * 60;
    private static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register() {
        route("lecture/list", q -> week(q.user().getString("uid"), 0));
        route("lecture/create", LectureRoutes::create);
        route("teacher/schedule", LectureRoutes::schedule);
        route("teacher/info", q -> teacherRecord(q.user()));
        route("student/num", q -> count(StudentRoutes.perUser("students", q.user().getString("uid")), null, null));
        route("message/unread_num", q -> count(StudentRoutes.perUser("messages", q.user().getString("uid")), "status", "0"));
        route("device/num", q -> count(Store.list("devices"), "uid", q.user().getString("uid"), "status", "1", "login_status", "1"));
    }

    /** The teacher's open slots become exactly the "start/end," pairs sent (Unix seconds); booked ones stay. */
    private static Object create(Req q) throws Exception {
        String uid = q.user().getString("uid");
        List<long[]> pairs = new ArrayList<>();
        for (String pair : (q.param("times") == null ? "" : q.param("times")).split(",")) {
            if (!pair.isEmpty() && !pair.matches("\\d+/\\d+")) {
                throw new StubServer.Refusal("10001", "参数错误");
            } else if (!pair.isEmpty()) {
                pairs.add(new long[]{Long.parseLong(pair.split("/")[0]), Long.parseLong(pair.split("/")[1])});
            }
        }
        lectures().removeIf(o -> uid.equals(((JSONObject) o).getString("uid")) && ((JSONObject) o).getIntValue("status") == 0);
        for (long[] p : pairs) {
            if (find(uid, format(p[0])) == null) {
                lectures().add(lecture(uid, p[0], p[1], 0));
            }
        }
        return week(uid, 0);
    }

    /** An HTML page of the teacher's booked lessons in one week (param week: weeks from now), with links to the weeks around. */
    private static String schedule(Req q) throws Exception {
        JSONObject user = q.user();
        int offset = q.param("week") == null ? 0 : Integer.parseInt(q.param("week"));
        String link = "<a href=\"?uid=" + user.getString("uid") + "&access_token=" + q.param("access_token") + "&week=";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>课表</title></head><body><p>")
                .append(link).append(offset - 1).append("\">上一周</a> ").append(format(monday(offset)), 0, 10).append(" 至 ")
                .append(format(monday(offset) + 6 * DAY), 0, 10).append(' ').append(link).append(offset + 1).append("\">下一周</a></p><ul>");
        int booked = 0;
        for (Object o : week(user.getString("uid"), offset)) {
            JSONObject lecture = (JSONObject) o;
            if (lecture.getIntValue("status") == 1) {
                JSONObject student = Store.find("users", "uid", lecture.getString("suid"));
                html.append("<li>").append(WEEK_DAYS[lecture.getIntValue("week") - 1]).append(' ')
                        .append(lecture.getString("start_time"), 11, 16).append('-').append(lecture.getString("end_time"), 11, 16)
                        .append(' ').append(student == null ? "" : student.getString("name").replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</li>");
                booked++;
            }
        }
        return html.append(booked == 0 ? "<li>没有已预约的课程</li>" : "").append("</ul></body></html>").toString();
    }

    /** The whole teacher record: the user's fields, the profile (ProfileRoutes) and the wallet's balances (money, course_price, ...). */
    static JSONObject teacherRecord(JSONObject user) {
        return AccountRoutes.view(user).fluentPutAll(ProfileRoutes.profile(user.getString("uid")))
                .fluentPutAll(WalletRoutes.balances(WalletRoutes.wallet(user)));
    }

    /** {"result": "<n>"}: the records of list whose fields (pairs of name and value) all match. */
    private static JSONObject count(JSONArray list, String... fieldValues) {
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            boolean match = true;
            for (int f = 0; f + 1 < fieldValues.length && fieldValues[f] != null; f += 2) {
                match &= fieldValues[f + 1].equals(list.getJSONObject(i).getString(fieldValues[f]));
            }
            n += match ? 1 : 0;
        }
        return new JSONObject().fluentPut("result", String.valueOf(n));
    }

    /**
     * The lecture list. The seed's "lecture_seed" slots (weeks: weeks from now, week: 1-7, time: "HH:mm") become dated
     * lectures on the first use after a load, so they fall in the weeks around the current one.
     */
    private static JSONArray lectures() {
        JSONArray seed = (JSONArray) Store.data.remove("lecture_seed");
        for (int i = 0; seed != null && i < seed.size(); i++) {
            JSONObject s = seed.getJSONObject(i);
            String[] time = s.getString("time").split(":");
            long start = monday(s.getIntValue("weeks")) + (s.getIntValue("week") - 1) * DAY
                    + Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60;
            Store.list("lectures").add(lecture(s.getString("uid"), start, start + SLOT, s.getIntValue("status"))
                    .fluentPut("suid", s.getString("suid")));
        }
        return Store.list("lectures");
    }

    /** The teacher's lectures in the week that is offset weeks from now, by start time. */
    private static JSONArray week(String uid, int offset) {
        JSONArray week = new JSONArray();
        for (Object o : lectures()) {
            long start = parse(((JSONObject) o).getString("start_time"));
            if (uid.equals(((JSONObject) o).getString("uid")) && start >= monday(offset) && start < monday(offset + 1)) {
                week.add(o);
            }
        }
        week.sort((a, b) -> ((JSONObject) a).getString("start_time").compareTo(((JSONObject) b).getString("start_time")));
        return week;
    }

    private static JSONObject find(String uid, String startTime) {
        for (Object o : lectures()) {
            if (uid.equals(((JSONObject) o).getString("uid")) && startTime.equals(((JSONObject) o).getString("start_time"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject lecture(String uid, long start, long end, int status) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start * 1000);
        return new JSONObject().fluentPut("id", Store.nextId()).fluentPut("uid", uid).fluentPut("start_time", format(start))
                .fluentPut("end_time", format(end)).fluentPut("week", (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)
                .fluentPut("status", status);
    }

    /** Monday 00:00 (local time) of the week offset weeks from now, in Unix seconds. */
    private static long monday(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 7 * offset - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        return c.getTimeInMillis() / 1000;
    }

    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException(time, e);
        }
    }
}
