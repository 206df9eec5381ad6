package com.lorrara.LorraRaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;
import com.lorrara.LorraRaTec.utils.CacheObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Introduction and course price: edited on their screens, stored by the backend, shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
        CacheObject.USER_INFO_INSTANCE = null;
        CacheObject.MONEY_INSTANCE = null;
    }

    /** The teacher record as the backend holds it (an update with no fields answers it whole). */
    static JSONObject teacher() {
        return TestBackend.call("teacher/update_info", "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token());
    }

    private static <T extends Activity> T commit(Class<T> screen, Intent intent, int edit, String text, int button) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) activity.findViewById(edit)).setText(text);
        activity.findViewById(button).performClick();
        TestBackend.settle();
        return activity;
    }

    @Test
    public void introductionIsStoredAndCached() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeMyIntroActivity.class).putExtra("content", "旧的简介");
        ChangeMyIntroActivity activity = Robolectric.buildActivity(ChangeMyIntroActivity.class, intent).setup().get();
        EditText content = activity.findViewById(R.id.change_my_intro_activity_edittext_content);
        assertEquals("旧的简介", content.getText().toString());
        content.setText("十年钢琴教学经验");
        activity.findViewById(R.id.change_my_intro_activity_textview_commit).performClick();
        TestBackend.settle();
        assertTrue(activity.isFinishing());
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("十年钢琴教学经验", teacher().getString("introduction"));
        assertEquals("十年钢琴教学经验", CacheObject.USER_INFO_INSTANCE.getIntroduction());
        assertEquals("150", CacheObject.MONEY_INSTANCE.getCourse_price());
    }

    @Test
    public void emptyIntroductionIsNotSent() {
        ChangeMyIntroActivity activity = commit(ChangeMyIntroActivity.class, new Intent(), R.id.change_my_intro_activity_edittext_content, "",
                R.id.change_my_intro_activity_textview_commit);
        assertFalse(activity.isFinishing());
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coursePriceIsStored() {
        ChangeCoursePriceActivity activity = commit(ChangeCoursePriceActivity.class, new Intent(), R.id.change_course_price_activity_editext_price,
                "180", R.id.change_course_price_activity_textview_ok);
        assertTrue(activity.isFinishing());
        assertEquals("180", teacher().getString("course_price"));
        assertEquals("180", CacheObject.MONEY_INSTANCE.getCourse_price());
    }

    @Test
    public void malformedPriceIsRefusedAndKept() {
        ChangeCoursePriceActivity activity = commit(ChangeCoursePriceActivity.class, new Intent(), R.id.change_course_price_activity_editext_price,
                "12.345", R.id.change_course_price_activity_textview_ok);
        assertFalse(activity.isFinishing());
        assertEquals("修改用户信息失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("150", teacher().getString("course_price"));
    }
}
