/*
 * Robolectric tests for the main screen's three tabs and its back key, the "me" tab's figures and
 * rows, and the settings screen, all run on a signed-in backend. The assertTab helper checks which
 * tab is showing by looking for one marker view per tab. The assertOpens helper clicks a list of
 * views and checks, in order, which screen each one starts. The offline test hosts the "me"
 * fragment alone in a plain FragmentActivity, so that only that fragment's toasts are counted.
 */
package com.lorrara.LorraRaTec.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;
import com.lorrara.LorraRaTec.fragment.PersonInfoFragment;
import com.lorrara.LorraRaTec.fragment.ScheduleFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lorrara.LorraRaTec.TestBackend.settle;
import static com.lorrara.LorraRaTec.activity.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and back key, the "me" tab, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling lets the fragments' backend requests finish before callers read their texts.
        settle();
        return main;
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are sent, and the looper is then idled so any work posted
        // by the back handling runs before the asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Views and screens are paired by index, and each click's started intent is taken and checked
     * before the next click.
     */
    private static void assertOpens(Activity activity, int[] ids, Class<?>... screens) {
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static void assertTab(MainActivity main, int shown) {
        // Each marker is a view only present in one tab: index 0 is the "me" tab's name, 1 the
        // course grid, 2 the schedule web view. Exactly the one at the shown index must be
        // visible.
        int[] tabs = {R.id.person_info_fragment_textview_name, R.id.girdview_time, R.id.schedule_fragment_webview};
        for (int tab = 0; tab < tabs.length; tab++) {
            assertEquals(tab == shown, main.findViewById(tabs[tab]).isShown());
        }
    }

    @Test
    public void meTabShowsFirstAndEachRadioButtonShowsItsTab() {
        MainActivity main = main();
        assertTab(main, 0);
        int[] buttons = {R.id.main_activity_radiobutton_course_manage, R.id.main_activity_radiobutton_schedule,
                R.id.main_activity_radiobutton_person_info};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The buttons go course, schedule, me, so (i + 1) % 3 maps i = 0, 1, 2 to tabs 1, 2,
            // 0.
            assertTab(main, (i + 1) % 3);
        }
    }

    @Test
    public void backStepsTheScheduleBackAndClosesOnlyWhenItCant() {
        MainActivity main = main();
        main.findViewById(R.id.main_activity_radiobutton_schedule).performClick();
        // The schedule's web view is reached through ScheduleFragment's static field.
        String week = ScheduleFragment.mWebView.getUrl();
        // The web view's history (Robolectric keeps none by itself): the page, then its link to the next week.
        shadowOf(ScheduleFragment.mWebView).pushEntryToHistory(week);
        shadowOf(ScheduleFragment.mWebView).pushEntryToHistory(week + "&week=1");
        // The first back goes back in the web view to the week page and leaves the screen open;
        // the second, with no history left, closes it.
        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals(week, ScheduleFragment.mWebView.getUrl());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void meTabShowsTheTeacherAndTheCountsAndTheCheckboxHidesTheBalance() {
        MainActivity main = main();
        // These figures come from the signed-in teacher's data seeded on the backend.
        assertEquals("张老师", text(main, R.id.person_info_fragment_textview_name));
        assertEquals("已累计授课36小时", text(main, R.id.person_info_fragment_textview_time));
        assertEquals("1280.00", text(main, R.id.person_info_fragment_textview_money));
        assertEquals("2个学生", text(main, R.id.person_info_fragment_textview_my_student));
        assertEquals("2条未读", text(main, R.id.person_info_fragment_textview_my_message));
        assertEquals("1个设备正在连接", text(main, R.id.person_info_fragment_textview_my_device));
        TextView money = (TextView) main.findViewById(R.id.person_info_fragment_textview_money);
        // Checking hides the balance by applying a PasswordTransformationMethod, and unchecking
        // removes the transformation entirely.
        main.findViewById(R.id.person_info_fragment_checkbox_show).performClick();
        assertTrue(money.getTransformationMethod() instanceof PasswordTransformationMethod);
        main.findViewById(R.id.person_info_fragment_checkbox_show).performClick();
        assertNull(money.getTransformationMethod());
    }

    @Test
    public void eachRowOfTheMeTabOpensItsScreen() {
        assertOpens(main(), new int[]{R.id.person_info_fragment_linearlayout_money, R.id.person_info_fragment_linearlayout_person_info,
                        R.id.person_info_fragment_button_withdraw, R.id.person_info_fragment_linearlayout_my_assess,
                        R.id.person_info_fragment_linearlayout_my_student, R.id.person_info_fragment_linearlayout_my_message,
                        R.id.person_info_fragment_linearlayout_my_device, R.id.person_info_fragment_linearlayout_setting,
                        R.id.person_info_fragment_imagebutton_qrcode},
                MyWalletActivity.class, MyAccountActivity.class, WithDrawActivity.class, MyCommentActivity.class, MyStudentActivity.class,
                MyMessagesActivity.class, MyDeviceActivity.class, SettingActivity.class, ScanActivity.class);
    }

    @Test
    public void offlineMeTabWarnsOnceAndShowsTheSavedTeacher() {
        main();
        // Connectivity is cut after the main screen has loaded, so the saved teacher data is
        // already present.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Resetting the toasts means the single toast counted below can only come from the
        // fragment added next.
        ShadowToast.reset();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setContentView(R.layout.activity_main);
        // The fragment is committed synchronously in a bare host, so its start-up network check
        // runs before the asserts.
        host.getSupportFragmentManager().beginTransaction().add(R.id.main_activity_framelayout_fragment, new PersonInfoFragment()).commitNow();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("网络未连接！", ShadowToast.getTextOfLatestToast());
        assertEquals("张老师", text(host, R.id.person_info_fragment_textview_name));
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertOpens(setting, new int[]{R.id.setting_activity_textview_change_password, R.id.setting_activity_textview_setting_pay_psd,
                        R.id.setting_activity_textview_change_pay_psd, R.id.setting_activity_textview_share,
                        R.id.setting_activity_textview_feedback, R.id.setting_activity_textview_about_us},
                ChangePasswordActivity.class, SettingPayPsdActivity.class, ChangePayPsdActivity.class, ShareWithFrindsActivity.class,
                FeedbackActivity.class, AboutUsActivity.class);
        // The back button finishes the settings screen rather than starting another screen.
        setting.findViewById(R.id.setting_activity_imagebutton_back).performClick();
        assertTrue(setting.isFinishing());
    }
}
