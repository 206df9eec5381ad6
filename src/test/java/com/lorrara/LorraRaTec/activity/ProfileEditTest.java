package com.lorrara.LorraRaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;
import com.lorrara.LorraRaTec.model.cachemodel.MoneyResult;
import com.lorrara.LorraRaTec.utils.CacheObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My account and the course price; the introduction editor refuses an empty text. */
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
    public void emptyIntroductionIsNotSent() {
        ChangeMyIntroActivity activity = commit(ChangeMyIntroActivity.class, new Intent(), R.id.change_my_intro_activity_edittext_content, "",
                R.id.change_my_intro_activity_textview_commit);
        assertFalse(activity.isFinishing());
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myAccountShowsThePriceAndOpensItsScreens() {
        CacheObject.MONEY_INSTANCE = JSON.parseObject(teacher().toJSONString(), MoneyResult.class);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("￥150.00", ((TextView) account.findViewById(R.id.activity_my_account_ltextview_price)).getText().toString());
        int[] rows = {R.id.activity_my_account_linearlayout_personinfo, R.id.activity_my_account_linearlayout_vertification,
                R.id.activity_my_account_linearlayout_price, R.id.activity_my_account_linearlayout_service};
        Class<?>[] screens = {PersonalInFoActivity.class, QualityCertificationActivity.class, ChangeCoursePriceActivity.class,
                ContactCusServiceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newCoursePriceIsStoredAndShownInMyAccount() {
        CacheObject.MONEY_INSTANCE = JSON.parseObject(teacher().toJSONString(), MoneyResult.class);
        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class).setup();
        account.get().findViewById(R.id.activity_my_account_linearlayout_price).performClick();
        Intent open = shadowOf(account.get()).getNextStartedActivity();
        ChangeCoursePriceActivity price = commit(ChangeCoursePriceActivity.class, open, R.id.change_course_price_activity_editext_price,
                "180", R.id.change_course_price_activity_textview_ok);
        assertEquals("150.00", ((EditText) price.findViewById(R.id.change_course_price_activity_editext_price)).getHint().toString());
        assertTrue(price.isFinishing());
        assertEquals("180", teacher().getString("course_price"));
        account.pause().resume();
        assertEquals("￥180", ((TextView) account.get().findViewById(R.id.activity_my_account_ltextview_price)).getText().toString());
    }

    @Test
    public void malformedPriceIsRefusedAndKept() {
        ChangeCoursePriceActivity activity = commit(ChangeCoursePriceActivity.class, new Intent(), R.id.change_course_price_activity_editext_price,
                "12.345", R.id.change_course_price_activity_textview_ok);
        assertFalse(activity.isFinishing());
        assertEquals("修改用户信息失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("150.00", teacher().getString("course_price"));
    }
}
