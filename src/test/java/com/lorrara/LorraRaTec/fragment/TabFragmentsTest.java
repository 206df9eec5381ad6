package com.lorrara.LorraRaTec.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;
import com.lorrara.LorraRaTec.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.TreeSet;

import static com.lorrara.LorraRaTec.TestBackend.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course tab (in a plain host with the main screen's layout), the schedule tab, and the lecture rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentsTest {

    // Cell = 7 * slot + weekday - 1 (slot 0 = 08:00, 45 minutes each). Seed: open Mon 08:00 and Wed 09:30, booked Tue 10:15 and Fri 19:15.
    private static final int MON_0800 = 0, TUE_0845 = 8, WED_0930 = 16, TUE_1015 = 22, WED_1100 = 30, FRI_1915 = 109;

    /**
     * show() replaces both fields on each call; tests use controller to pause and resume the
     * latest host.
     */
    private FragmentActivity host;
    private ActivityController<FragmentActivity> controller;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
    }

    private FragmentActivity show(Fragment fragment) {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        // activity_main supplies the fragment container and the tab bar
        // (main_activity_relativelayout_tab) that the edit test expects the fragment to hide.
        host.setContentView(R.layout.activity_main);
        // commitNow runs the transaction right away, so the fragment's view exists before settle()
        // lets the backend answer reach it.
        host.getSupportFragmentManager().beginTransaction().add(R.id.main_activity_framelayout_fragment, fragment).commitNow();
        settle();
        return host;
    }

    private String cell(int index) {
        GridView grid = (GridView) host.findViewById(R.id.girdview_time);
        // With a null convertView, the adapter builds a new view for any index, so cells that
        // would lie below the visible area can still be read.
        return ((TextView) grid.getAdapter().getView(index, null, grid)).getText().toString();
    }

    private void tap(int index) {
        GridView grid = (GridView) host.findViewById(R.id.girdview_time);
        // Passes the built cell view, with the index as both position and id, to the grid's
        // item-click listener, as a real tap would.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
    }

    private static String get(String pathAndQuery) throws Exception {
        // The "\\A" delimiter makes the whole body one token; next() throws NoSuchElementException
        // if the body is empty.
        try (Scanner in = new Scanner(new URL("http://127.0.0.1/" + pathAndQuery).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The teacher's lectures this week as "status week HH:mm". */
    private static TreeSet<String> lectures() throws Exception {
        TreeSet<String> found = new TreeSet<>();
        for (Object o : JSON.parseArray(get("lecture/list?access_token=" + DataUtils.getAssessToken()))) {
            JSONObject l = (JSONObject) o;
            // Characters 11 to 15 of start_time are the HH:mm that follow a 10-character date and
            // a separator. For example, an open lecture (status 0) in week 3 at 09:30 becomes "0 3
            // 09:30".
            found.add(l.getString("status") + " " + l.getString("week") + " " + l.getString("start_time").substring(11, 16));
        }
        return found;
    }

    @Test
    public void openAndBookedSlotsFromTheBackendShowInTheWeekGrid() {
        show(new CourseManageFragment());
        assertEquals("可约", cell(MON_0800));
        // WED_0930 is 16 = 7 × 2 + 3 − 1: 09:30 is slot 2 in 45-minute steps from 08:00, and
        // Wednesday is weekday 3.
        assertEquals("可约", cell(WED_0930));
        assertEquals("已约", cell(TUE_1015));
        assertEquals("已约", cell(FRI_1915));
        // A cell with no lecture shows an empty string.
        assertEquals("", cell(TUE_0845));
    }

    @Test
    public void editTapTwoFreeCellsAndSaveStoresExactlyTheOpenSlots() throws Exception {
        show(new CourseManageFragment());
        // The first tap on the edit toggle enters edit mode, which hides the tab bar; the second
        // tap below saves and turns the label back to "编辑".
        host.findViewById(R.id.textview_edit).performClick();
        assertEquals(View.GONE, host.findViewById(R.id.main_activity_relativelayout_tab).getVisibility());
        tap(TUE_0845);
        tap(WED_1100);
        // Tapping a booked cell in edit mode must leave it booked, as the next line checks.
        tap(TUE_1015);
        assertEquals("已约", cell(TUE_1015));
        host.findViewById(R.id.textview_edit).performClick();
        settle();
        assertEquals("编辑", ((TextView) host.findViewById(R.id.textview_edit)).getText().toString());
        // Exactly six lectures are expected: the two seeded open slots, the two newly opened ones,
        // and the two booked ones (status 1), unchanged. For example, TUE_0845 is cell 8, which is
        // weekday 2 at 08:45, giving "0 2 08:45".
        assertEquals(new TreeSet<>(Arrays.asList("0 1 08:00", "0 2 08:45", "0 3 09:30", "0 3 11:00", "1 2 10:15", "1 5 19:15")),
                lectures());
        // A new host reloads from the backend, which shows that the grid's state comes from what
        // was stored.
        show(new CourseManageFragment());
        assertEquals("可约", cell(TUE_0845));
        assertEquals("可约", cell(WED_1100));
        assertEquals("已约", cell(TUE_1015));
    }

    @Test
    public void resumingInEditModeKeepsBookedSlotsLockedAndAnUnreadableListIsAFailure() {
        show(new CourseManageFragment());
        host.findViewById(R.id.textview_edit).performClick();
        // Pausing and resuming while still in edit mode must not unlock booked cells.
        controller.pause().resume();
        settle();
        tap(TUE_1015);
        assertEquals("已约", cell(TUE_1015));
        // The next lecture/list answer is "<html>", which cannot be read as JSON, so the fragment
        // shown next must report a failed request.
        TestBackend.answerNext("lecture/list", "<html>");
        show(new CourseManageFragment());
        assertEquals("网络请求失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduleTabLoadsTheSchedulePageListingTheBookedLessons() throws Exception {
        show(new ScheduleFragment());
        String url = shadowOf(ScheduleFragment.mWebView).getLastLoadedUrl();
        assertEquals("http://127.0.0.1/teacher/schedule?uid=1&access_token=" + DataUtils.getAssessToken(), url);
        // Fetches the page the WebView loaded and checks that it lists both booked lessons, each
        // 45 minutes long.
        String page = get(url.substring("http://127.0.0.1/".length()));
        assertTrue(page, page.contains("<ul><li>周二 10:15-11:00 李同学</li><li>周五 19:15-20:00 李同学</li></ul>"));
    }
}
