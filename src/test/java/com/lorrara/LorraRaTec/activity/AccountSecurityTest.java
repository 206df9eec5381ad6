/*
 * Robolectric tests that drive the bound phone and e-mail screens and the two pay password screens
 * against TestBackend, each starting from a fresh backend and a signed-in user. The generic change
 * helper goes through the whole round trip. It opens the change screen from the bound screen for a
 * result, requests a code, and commits a wrong code and then the right one. It then hands the
 * result back so the bound screen shows the new value. Pay password tests check the stored
 * password by asking the backend directly through payPassword rather than through any screen.
 */
package com.lorrara.LorraRaTec.activity;

import static com.lorrara.LorraRaTec.activity.Steps.text;
import static com.lorrara.LorraRaTec.activity.Steps.type;
import static com.lorrara.LorraRaTec.TestBackend.call;
import static com.lorrara.LorraRaTec.TestBackend.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;
import com.lorrara.LorraRaTec.utils.CacheObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bound phone and e-mail, changing them with a code, setting and changing the pay password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    @Before
    public void setUp() {
        // Each test runs against a newly started backend with a signed-in user; the direct backend
        // calls below pass the access token held in CacheObject.LOGIN_INFO_INSTANCE.
        TestBackend.start();
        TestBackend.signIn();
    }

    @After
    public void tearDown() throws InterruptedException {
        // SignInTest's countdown cleanup runs after every test, since several tests here press
        // code buttons.
        SignInTest.endCountdowns();
    }

    /**
     * Asks the backend whether the given pay password matches for uid 1 and returns its "error"
     * field; the tests read a null result as a match.
     */
    private static String payPassword(String password) {
        return call("user/check_pay_password", "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token(),
                "uid", "1", "pay_password", password).getString("error");
    }

    /** Opens the change screen from the bound screen, gets a code for the new value, commits; returns the bound screen. */
    private static <B extends Activity, C extends Activity> void change(Class<B> bound, String extra, String shown, Class<C> changer,
            int valueId, int codeButtonId, int codeId, int commitId, String value) {
        // The extra key doubles as a switch: "phone" selects the bind_phone view ids and anything
        // else selects the bind_email ids, both here and for the change button below.
        B bind = Robolectric.buildActivity(bound, new Intent().putExtra(extra, shown)).setup().get();
        int textId = extra.equals("phone") ? R.id.bind_phone_activity_textview_phone : R.id.bind_email_activity_textview_email;
        assertEquals(shown, text(bind, textId));
        bind.findViewById(extra.equals("phone") ? R.id.bind_phone_activity_button_change : R.id.bind_email_activity_button_change)
                .performClick();
        // The started intent is kept because it is used twice: once to build the change screen and
        // once to deliver that screen's result back to the bound screen.
        ShadowActivity.IntentForResult started = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(changer.getName(), started.intent.getComponent().getClassName());

        C change = Robolectric.buildActivity(changer, started.intent).setup().get();
        type(change, valueId, value);
        change.findViewById(codeButtonId).performClick();
        settle();
        // Requesting a code leaves the field empty, so the test fetches the code sent to the new
        // value from SignInTest.inbox.
        assertEquals("", text(change, codeId));
        String code = SignInTest.inbox(value);
        // Builds a code that always differs from the real one by changing only its first
        // character: "482913" becomes "182913", and "123456" becomes "223456".
        type(change, codeId, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        change.findViewById(commitId).performClick();
        settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(change, codeId, code);
        change.findViewById(commitId).performClick();
        settle();
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // After a successful commit the progress dialog must be closed, not merely covered by the
        // finishing screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric does not route results between screens by itself, so the change screen's
        // result code and intent are handed to the bound screen here; only then does its text show
        // the new value.
        shadowOf(bind).receiveResult(started.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals(value, text(bind, textId));
    }

    @Test
    public void changeBoundPhoneWithCode() {
        // The phone variant starts from 13800000000 and moves the account to 13700000001.
        change(BindPhoneActivity.class, "phone", "13800000000", ChangePhoneActivity.class,
                R.id.change_phone_activity_edittext_phonenum, R.id.change_phone_activity_button_security_code,
                R.id.change_phone_activity_edittext_security_code, R.id.change_phone_activity_button_commit, "13700000001");
        assertEquals("13700000001", CacheObject.USER_BASE_INFO_INSTANCE.getMobile());
        // Signing in with the new number and the existing password "abc123" still yields uid 1,
        // which shows that the backend moved the same account rather than creating one.
        assertEquals("1", call("oauth/token", "grant_type", "password", "username", "13700000001", "password", "abc123")
                .getString("uid"));
    }

    @Test
    public void changeBoundEmailWithCode() {
        // The e-mail change screen's value, code button and code field use
        // change_password_activity ids, and its commit is a text view; these are the ids it is
        // found by.
        change(BindEmailActivity.class, "email", "teacher@example.com", ChangeEmailActivity.class,
                R.id.change_password_activity_edittext_email, R.id.change_password_activity_button_security_code,
                R.id.change_password_activity_edittext_security_code, R.id.change_email_activity_textview_commit,
                "new@example.com");
        assertEquals("new@example.com", CacheObject.USER_BASE_INFO_INSTANCE.getEmail());
    }

    @Test
    public void phoneAlreadyInUseIsRefusedAndDialogCloses() {
        // Built without extras, because this screen only needs a number that the backend already
        // has in use.
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        type(change, R.id.change_phone_activity_edittext_phonenum, "13900000000");
        change.findViewById(R.id.change_phone_activity_button_security_code).performClick();
        settle();
        // The code request is refused for a number in use, so no code is issued.
        assertEquals("该手机号已被使用", ShadowToast.getTextOfLatestToast());
        type(change, R.id.change_phone_activity_edittext_security_code, "123456");
        change.findViewById(R.id.change_phone_activity_button_commit).performClick();
        // Committing with a code that was never issued gives "验证码错误！" with a full-width
        // exclamation mark, a different text from the wrong-code toast in change.
        assertEquals("验证码错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(change.isFinishing());
    }

    @Test
    public void setPayPasswordStoresIt() {
        // The commit button stays disabled until both fields hold the same text; a mismatch also
        // shows the hint view.
        SettingPayPsdActivity a = Robolectric.buildActivity(SettingPayPsdActivity.class).setup().get();
        View commit = a.findViewById(R.id.setting_pay_password_activity_button_commit);
        assertFalse(commit.isEnabled());
        type(a, R.id.setting_pay_password_activity_edittext_new_password, "pay123");
        type(a, R.id.setting_pay_password_activity_edittext_confirm_password, "pay124");
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_pay_password_activity_textview_confirm_new_input).getVisibility());
        assertFalse(commit.isEnabled());
        type(a, R.id.setting_pay_password_activity_edittext_confirm_password, "pay123");
        assertEquals(View.GONE, a.findViewById(R.id.setting_pay_password_activity_textview_confirm_new_input).getVisibility());
        assertTrue(commit.isEnabled());
        // An empty body makes only the next user/update fail, so the first click shows the failure
        // toast and keeps the screen open, and the second click reaches the real backend.
        TestBackend.answerNext("user/update", "");
        commit.performClick();
        settle();
        assertEquals("修改支付密码失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        commit.performClick();
        settle();
        assertEquals("修改支付密码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The new pay password is confirmed by the backend itself, not by the screen's toast.
        assertNull(payPassword("pay123"));
    }

    /**
     * Both new fields are always "new456" and only the old password varies; the screen is returned
     * so the caller can check whether it is finishing.
     */
    private static ChangePayPsdActivity changePayPassword(String old) {
        ChangePayPsdActivity a = Robolectric.buildActivity(ChangePayPsdActivity.class).setup().get();
        type(a, R.id.change_pay_password_activity_edittext_new_password, "new456");
        type(a, R.id.change_pay_password_activity_edittext_confirm_password, "new456");
        type(a, R.id.change_pay_password_activity_edittext_old_password, old);
        a.findViewById(R.id.change_pay_password_activity_button_commit).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    @Test
    public void changePayPasswordRefusesWrongOldAndStoresNew() {
        // Stores "old123" as the pay password directly, giving the change screen a known old value
        // to test against.
        call("user/update", "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token(), "m_pay_password", "old123");
        ChangePayPsdActivity wrong = changePayPassword("old999");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        // A refused change leaves the stored pay password as it was.
        assertNull(payPassword("old123"));

        ChangePayPsdActivity right = changePayPassword("old123");
        assertEquals("修改支付密码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(right.isFinishing());
        assertNull(payPassword("new456"));
    }
}
