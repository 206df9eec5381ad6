/*
 * Drives the work-history screens under Robolectric against the test backend, which is started and
 * signed in before each test. Each test opens the list activity, then either works a child screen
 * started from it (add or change) or taps the delete buttons on its rows, lets the backend answer
 * with TestBackend.settle, and reads the list again. rows() is the shared way to read the list: it
 * settles pending work first, then lays the RecyclerView out so its rows have view holders. After
 * a child screen closes, the tests call pause().resume() on the list and expect to see what the
 * backend now holds. The assertions expect the seeded history to hold two entries.
 */
package com.lorrara.LorraRaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kankan.wheel.widget.WheelView;
import stubserver.StubServer;

/** Work history: the list, adding an entry with years picked on the wheels, changing and deleting entries. */
@RunWith(RobolectricTestRunner.class)
public class WorkHistoryScreensTest {

    /**
     * Built fresh for each test in setUp. The tests cycle it with pause().resume() and expect the
     * list to show the backend's current entries afterwards.
     */
    private ActivityController<WorkHistoryActivity> list;

    @Before
    public void setUp() {
        // The backend has to be running and signed in before setup() below, because setup() takes
        // the activity through create, start and resume at once.
        TestBackend.start();
        TestBackend.signIn();
        list = Robolectric.buildActivity(WorkHistoryActivity.class).setup();
    }

    /**
     * Settling first lets backend answers reach the adapter. The explicit measure and layout give
     * the list a 1000×2000 area, so rows within that height get view holders.
     */
    private RecyclerView rows() {
        TestBackend.settle();
        RecyclerView rows = list.get().findViewById(R.id.work_history_activity_recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no laid-out holder, such as
     * a position past the end, so this then throws NullPointerException.
     */
    private static View row(RecyclerView rows, int position, int id) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position, id)).getText().toString();
    }

    @Test
    public void addEntryWithYearsPickedOnTheWheels() {
        // Lets the first load of the list finish before the add button is tapped.
        rows();
        list.get().findViewById(R.id.work_history_activity_textiew_add).performClick();
        // getNextStartedActivity returns the intent the list fired, so the add screen is built
        // with the same extras it would be launched with.
        AddWorkExpActivity screen = Robolectric.buildActivity(AddWorkExpActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.add_reward_activity_edittext_descr)).setText("艺术中心钢琴教师");
        screen.findViewById(R.id.add_reward_activity_textview_starttime).performClick();
        // Tapping the start time opens a popup window; its content view holds the two year wheels
        // and the OK button.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.time_popoupwindow_start_time)).setCurrentItem(20);
        ((WheelView) popup.findViewById(R.id.time_popoupwindow_end_time)).setCurrentItem(25);
        // The row text checked at the end shows wheel positions 20 and 25 as "2010 年至2015年".
        popup.findViewById(R.id.time_popupwindow_textview_ok).performClick();
        screen.findViewById(R.id.add_work_exp_activity_textview_save).performClick();
        assertFalse(screen.isFinishing()); // it closes once the server has the entry
        // Lets the save request complete, after which the screen finishes itself.
        TestBackend.settle();
        assertTrue(screen.isFinishing());

        list.pause().resume();
        RecyclerView rows = rows();
        // Three rows: the two seeded entries, with the new one appended at position 2.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("艺术中心钢琴教师", text(rows, 2, R.id.change_work_exp_activity_recyclerview_item_textview_content));
        assertEquals("2010 年至2015年", text(rows, 2, R.id.change_work_exp_activity_recyclerview_item_textview_time));
    }

    @Test
    public void changeEntryStoresTheNewText() {
        // The modify icon on row 0 starts the change screen, whose text field arrives filled with
        // that row's current text.
        row(rows(), 0, R.id.change_work_exp_activity_recyclerview_item_imageview_modify).performClick();
        ChangeWorkHistoryActivity screen = Robolectric.buildActivity(ChangeWorkHistoryActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        EditText text = screen.findViewById(R.id.change_reward_activity_edittext_descr);
        assertEquals("市少年宫钢琴教师", text.getText().toString());
        text.setText("区少年宫钢琴教师");
        screen.findViewById(R.id.change_work_exp_activity_textview_save).performClick();
        TestBackend.settle();
        assertTrue(screen.isFinishing());

        list.pause().resume();
        RecyclerView rows = rows();
        assertEquals("区少年宫钢琴教师", text(rows, 0, R.id.change_work_exp_activity_recyclerview_item_textview_content));
        // Only the text changed, so the seeded years of row 0 stay as they were.
        assertEquals("2008 年至2012年", text(rows, 0, R.id.change_work_exp_activity_recyclerview_item_textview_time));
    }

    @Test
    public void deletingEveryEntryLeavesTheNote() {
        View delete = row(rows(), 0, R.id.change_work_exp_activity_recyclerview_item_imageview_delete);
        synchronized (StubServer.class) { // the backend has not answered the delete yet: the list is not asked for again
            delete.performClick();
            // Runs everything the click has posted so far; the existing comment explains why no
            // refresh may show yet.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(list.get().<SwipeRefreshLayout>findViewById(R.id.work_history_activity_swiperefreshlayout).isRefreshing());
        }
        // The lock is released at this point, so settling inside rows() lets the delete finish and
        // the list reload with the one remaining entry.
        RecyclerView rows = rows();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("音乐学校钢琴教师", text(rows, 0, R.id.change_work_exp_activity_recyclerview_item_textview_content));
        row(rows, 0, R.id.change_work_exp_activity_recyclerview_item_imageview_delete).performClick();
        rows = rows();
        assertEquals(0, rows.getAdapter().getItemCount());
        // With no rows left, the list is hidden and the note view is shown in its place.
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.work_history_activity_textview_note).getVisibility());
    }
}
