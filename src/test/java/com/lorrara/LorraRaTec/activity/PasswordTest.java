/*
 * Drives the forgotten-password screens (by phone, and by e-mail reached through the phone
 * screen's link) and the change-password screen by typing and clicking, then proves the result by
 * signing in on the backend with the new or the old password. setUp starts the backend before each
 * test, and tearDown ends countdowns so none run on into the next test. Both forgot flows end in
 * setNewPassword, which opens the new-password screen from the intent the code check started.
 */
package com.lorrara.LorraRaTec.activity;

import static com.lorrara.LorraRaTec.TestBackend.call;
import static com.lorrara.LorraRaTec.activity.SignInTest.click;
import static com.lorrara.LorraRaTec.activity.SignInTest.inbox;
import static com.lorrara.LorraRaTec.activity.SignInTest.open;
import static com.lorrara.LorraRaTec.activity.SignInTest.started;
import static com.lorrara.LorraRaTec.activity.SignInTest.stored;
import static com.lorrara.LorraRaTec.activity.SignInTest.storedSessionUid;
import static com.lorrara.LorraRaTec.activity.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forgotten password by phone and by e-mail, and change password, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Ends any countdowns the screens left running, before the next test begins.
        SignInTest.endCountdowns();
    }

    /**
     * Signs in on the backend with the password grant and returns the uid from its answer, so a
     * test can prove which password the account now accepts.
     */
    private static String signInWith(String account, String password) {
        return call("oauth/token", "grant_type", "password", "username", account, "password", password).getString("uid");
    }

    /** On the new-password screen that the code check opened: new password twice, commit; the user is signed in with it. */
    private static void setNewPassword(Activity checked) {
        // The code-check screen must already have started this screen; its intent is taken from
        // the shadow and opened as the new-password screen.
        Intent next = shadowOf(checked).getNextStartedActivity();
        ForgetPasswordInputActivity a = open(ForgetPasswordInputActivity.class, next);
        type(a, R.id.forget_password_input_activity_edittext_password, "newpw1");
        type(a, R.id.forget_password_input_activity_edittext_confirm_password, "newpw1");
        // Both fields hold the same text, so the commit button is expected to be enabled before it
        // is clicked.
        assertTrue(a.findViewById(R.id.forget_password_find_by_phone_activity_button_commit).isEnabled());
        click(a, R.id.forget_password_find_by_phone_activity_button_commit);
        assertEquals(".activity.MainActivity", started(a));
        // Success means the main screen started, session uid "1" is stored, and no "pswd" entry is
        // kept in the stored preferences.
        assertEquals("1", storedSessionUid());
        assertNull(stored().getString("pswd", null));
    }

    @Test
    public void forgotPasswordByPhone() {
        ForgetPasswordFindByPhoneActivity a = open(ForgetPasswordFindByPhoneActivity.class, null);
        type(a, R.id.forget_password_find_by_phone_activity_edittext_phonenum, "13800000000");
        click(a, R.id.forget_password_find_by_phone_button_security_code);
        // The code typed is what inbox returns for the same number that the preceding click
        // requested a code for.
        type(a, R.id.forget_password_find_by_phone_activity_edittext_security_code, inbox("13800000000"));
        click(a, R.id.forget_password_find_by_phone_activity_button_next);
        setNewPassword(a);
        // The phone number and the e-mail address both sign in as uid "1", so both flows reset the
        // same account.
        assertEquals("1", signInWith("13800000000", "newpw1"));
    }

    @Test
    public void forgotPasswordByEmailFromThePhoneScreensLink() {
        ForgetPasswordFindByPhoneActivity phone = open(ForgetPasswordFindByPhoneActivity.class, null);
        // The e-mail flow is entered through the phone screen's link, and the e-mail screen is
        // opened with the intent that click started.
        click(phone, R.id.forget_password_find_by_phone_activity_textview_email);
        ForgetPasswordFindByEmailActivity a = open(ForgetPasswordFindByEmailActivity.class,
                shadowOf(phone).getNextStartedActivity());
        type(a, R.id.forget_password_find_by_email_activity_edittext_email, "teacher@example.com");
        click(a, R.id.forget_password_find_by_email_button_security_code);
        type(a, R.id.forget_password_find_by_email_activity_edittext_security_code, inbox("teacher@example.com"));
        click(a, R.id.forget_password_find_by_email_activity_button_next);
        setNewPassword(a);
        assertEquals("1", signInWith("teacher@example.com", "newpw1"));
    }

    private static String changePassword(String old) {
        // Signs in first, because the change is made for the signed-in account.
        TestBackend.signIn();
        ChangePasswordActivity a = open(ChangePasswordActivity.class, null);
        type(a, R.id.change_password_activity_edittext_old_password, old);
        type(a, R.id.change_password_activity_edittext_new_password, "newpw1");
        type(a, R.id.change_password_activity_edittext_confirm_password, "newpw1");
        click(a, R.id.change_password_activity_button_commit);
        // The outcome is shown in an alert dialog, so its message is returned for the test to
        // compare.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void changePasswordStoresTheNewOne() {
        // "abc123" is the account's current password; after the change the backend accepts
        // "newpw1" and the session stays with uid "1".
        assertEquals("修改成功", changePassword("abc123"));
        assertEquals("1", signInWith("13800000000", "newpw1"));
        assertEquals("1", storedSessionUid());
        assertNull(stored().getString("pswd", null));
    }

    @Test
    public void changePasswordWithWrongOldShowsTheRefusal() {
        // A wrong old password brings the refusal message, and the check below shows "abc123"
        // still signs in, so nothing changed.
        assertEquals("原密码错误", changePassword("wrong1"));
        assertEquals("1", signInWith("13800000000", "abc123"));
    }
}
