/*
 * Checks the student list, student detail, ratings and message screens against the test backend,
 * with start and signIn called before every test. Screens are built through open, which settles
 * the requests sent during setup. Rows are read through row, which scrolls a RecyclerView to a
 * position and settles so the holder there is bound. Several tests reopen a screen, or rebind a
 * row, to show that a change such as a read mark or a clear is held beyond the view that made it.
 */
package com.lorrara.LorraRaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;
import com.lorrara.LorraRaTec.view.widget.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StudentsMessagesTest {

    @Before
    public void setUp() {
        TestBackend.start();
        // start runs before signIn; every test here needs both before any screen is opened.
        TestBackend.signIn();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Unlike the open in SignInTest, this settles after setup, so the list or detail request
        // sent while the screen is created has been answered before views are read.
        TestBackend.settle();
        return activity;
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView view = (RecyclerView) activity.findViewById(list);
        // Scrolling first makes the RecyclerView lay out the row at that position. Without it
        // findViewHolderForAdapterPosition can return null and the itemView access would throw.
        view.scrollToPosition(position);
        TestBackend.settle();
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void studentListShowsNameOrMaskedMobileAndOpensDetail() {
        MyStudentActivity activity = open(MyStudentActivity.class, null);
        // Row 0 shows the student's name. Row 1 shows the mobile with its middle four digits
        // masked, 137****5678.
        assertEquals("李同学", text(row(activity, R.id.my_student_activity_recyclerview, 0), R.id.recyclerview_my_student_textview_name));
        View second = row(activity, R.id.my_student_activity_recyclerview, 1);
        assertEquals("137****5678", text(second, R.id.recyclerview_my_student_textview_name));
        second.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the student id as the string extra "suid", here "3" for row
        // 1.
        assertEquals("3", next.getStringExtra("suid"));
    }

    @Test
    public void aStudentListAnswerThatCannotBeReadIsToldAndTheShownRowsStay() {
        MyStudentActivity activity = open(MyStudentActivity.class, null);
        // Tries an HTML body and then an empty one, each on its own refresh, and each must bring
        // the network-failure toast.
        for (String body : new String[]{"<html>", ""}) {
            TestBackend.answerNext("student/list", body);
            activity.onRefresh();
            TestBackend.settle();
            assertEquals(activity.getString(R.string.net_request_failed_error), ShadowToast.getTextOfLatestToast());
        }
        // Row 0 still opens student "2", so the failed refreshes left the rows shown before in
        // place.
        row(activity, R.id.my_student_activity_recyclerview, 0).performClick();
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("suid"));
    }

    @Test
    public void studentDetailShowsCountsAndUntakenLessonTimes() {
        StudentDetailActivity activity = open(StudentDetailActivity.class,
                new Intent().putExtra("suid", "2"));
        assertEquals("李同学", text(activity.getWindow().getDecorView(), R.id.student_detail_activity_textview_name));
        // Age, used and unused lesson counts come from the record for suid 2. Each unused-lesson
        // row splits its date and time across two text views.
        assertEquals("9岁", text(activity.getWindow().getDecorView(), R.id.student_detail_activity_textview_age));
        assertEquals("已上课时：3节", text(activity.getWindow().getDecorView(), R.id.student_detail_activity_textview_used_period));
        assertEquals("未上课时：2节", text(activity.getWindow().getDecorView(), R.id.student_detail_activity_textview_unused_period));
        View first = row(activity, R.id.student_detail_activity_recyclerview, 0);
        assertEquals("2027-01-02", text(first, R.id.recyclerview_student_detail_unused_time1));
        assertEquals("16:30", text(first, R.id.recyclerview_student_detail_unused_time2));
        assertEquals("2027-01-09", text(row(activity, R.id.student_detail_activity_recyclerview, 1), R.id.recyclerview_student_detail_unused_time1));
    }

    @Test
    public void anotherTeachersStudentIsRefused() {
        // suid 1 is not one of this teacher's students, and the refusal must appear as the toast
        // "学生不存在".
        open(StudentDetailActivity.class, new Intent().putExtra("suid", "1"));
        assertEquals("学生不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingsShowOnRingsWithCompositeAndRanking() {
        MyCommentActivity activity = open(MyCommentActivity.class, null);
        int[] rings = {R.id.my_comment_activity_progressbar_ontime, R.id.my_comment_activity_progressbar_profession,
                R.id.my_comment_activity_progressbar_teaching, R.id.my_comment_activity_progressbar_classroom};
        int[] scores = {98, 95, 92, 90};
        for (int i = 0; i < 4; i++) {
            RoundProgressBar ring = (RoundProgressBar) activity.findViewById(rings[i]);
            // The progress is read by reflection from the ring's mCurrentProgress field. The four
            // rings must hold 98, 95, 92 and 90, in the order of the rings array.
            assertEquals(scores[i], (int) ReflectionHelpers.getField(ring, "mCurrentProgress"));
        }
        View screen = activity.getWindow().getDecorView();
        assertEquals("98", text(screen, R.id.my_comment_activity_textview_ontime));
        // The composite 4.8 and the ranking line are checked as shown text; this test does not
        // compute them from the four ring scores.
        assertEquals("4.8", text(screen, R.id.my_comment_activity_textview_composite));
        assertEquals("高于同行业85%", text(screen, R.id.my_comment_activity_textview_compare));
    }

    @Test
    public void messageListShowsTimeDateTextAndUnreadDot() {
        MyMessagesActivity activity = open(MyMessagesActivity.class, null);
        View newest = row(activity, R.id.my_messages_activity_recyclerview, 0);
        assertEquals("18:45", text(newest, R.id.my_messages_activity_recyclerview_time));
        // The message time and its date are shown in separate views, the date in 年月日 form.
        assertEquals("2026年12月16日", text(newest, R.id.my_messages_activity_recyclerview_date));
        assertEquals("您本月的课时费已结算到钱包。", text(newest, R.id.my_messages_activity_recyclerview_msg));
        // Row 0 is unread and shows the dot, while row 2 is read and hides it with GONE, so it
        // takes no space.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.my_messages_activity_imageview_note).getVisibility());
        View read = row(activity, R.id.my_messages_activity_recyclerview, 2);
        assertEquals(View.GONE, read.findViewById(R.id.my_messages_activity_imageview_note).getVisibility());
    }

    @Test
    public void lookExpandsAndMarksReadAndTheDotStaysGone() {
        MyMessagesActivity activity = open(MyMessagesActivity.class, null);
        View row = row(activity, R.id.my_messages_activity_recyclerview, 1);
        row.findViewById(R.id.my_messages_activity_recyclerview_look).performClick();
        TestBackend.settle();
        // After the look tap the label reads "收起", the text may use unlimited lines, and the
        // unread dot is gone.
        assertEquals("收起", text(row, R.id.my_messages_activity_recyclerview_look));
        assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.my_messages_activity_recyclerview_msg)).getMaxLines());
        assertEquals(View.GONE, row.findViewById(R.id.my_messages_activity_imageview_note).getVisibility());
        ((RecyclerView) activity.findViewById(R.id.my_messages_activity_recyclerview)).getAdapter().notifyItemChanged(1);
        TestBackend.settle();
        assertEquals(View.GONE, row(activity, R.id.my_messages_activity_recyclerview, 1)
                .findViewById(R.id.my_messages_activity_imageview_note).getVisibility());
        // A fresh screen loads the list again, so the dot staying gone there shows the read mark
        // reached the backend.
        MyMessagesActivity again = open(MyMessagesActivity.class, null);
        assertEquals(View.GONE, row(again, R.id.my_messages_activity_recyclerview, 1)
                .findViewById(R.id.my_messages_activity_imageview_note).getVisibility());
    }

    @Test
    public void aReusedRowDoesNotKeepAnotherMessagesExpandedState() {
        MyMessagesActivity activity = open(MyMessagesActivity.class, null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_messages_activity_recyclerview);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        holder.itemView.findViewById(R.id.my_messages_activity_recyclerview_look).performClick();
        TestBackend.settle();
        // Binding position 2 into the holder just expanded for position 0 is what recycling does.
        // The holder must come back with the "查看" label and a one-line message.
        list.getAdapter().onBindViewHolder(holder, 2);
        assertEquals("查看", text(holder.itemView, R.id.my_messages_activity_recyclerview_look));
        assertEquals(1, ((TextView) holder.itemView.findViewById(R.id.my_messages_activity_recyclerview_msg)).getMaxLines());
    }

    @Test
    public void clearEmptiesTheList() {
        MyMessagesActivity activity = open(MyMessagesActivity.class, null);
        activity.findViewById(R.id.my_messages_activitytextview_clear).performClick();
        TestBackend.settle();
        assertEquals("清空消息成功！", ShadowToast.getTextOfLatestToast());
        // The adapter must be empty right after the clear. The reopened screen must also load zero
        // messages, so the clear was done on the backend too.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.my_messages_activity_recyclerview)).getAdapter().getItemCount());
        MyMessagesActivity again = open(MyMessagesActivity.class, null);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.my_messages_activity_recyclerview)).getAdapter().getItemCount());
    }
}
