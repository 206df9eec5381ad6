/*
 * Drives the launch, entrance, password sign-in, SMS sign-in and registration screens under
 * Robolectric against a test backend that setUp starts before every test. Screens are built
 * through open. Taps go through click, which settles pending backend work, and started reads the
 * next screen from the shadow's queue of started activities. Session state is checked in the
 * shared preferences file the screens use, and storedSessionUid asks the backend which user the
 * stored access token belongs to. SMS codes are read back from the backend's inbox, and tearDown
 * runs out the countdown threads that the send-code buttons leave running.
 */
package com.lorrara.LorraRaTec.activity;

import static com.lorrara.LorraRaTec.activity.Steps.type;
import static com.lorrara.LorraRaTec.TestBackend.call;
import static com.lorrara.LorraRaTec.TestBackend.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, entrance, password and SMS sign-in, registration, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // Started before every test so the requests each screen sends during setup have a backend
        // to reach.
        TestBackend.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, failed ones included, so countdown threads started by one test's
        // send-code tap do not run on into the next.
        endCountdowns();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume. The requests it sends from
        // there are not settled here, unlike in click.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Settling after the tap lets the backend replies and the UI work posted for the click
        // land before the test reads toasts, dialogs or started screens.
        settle();
    }

    static String started(Activity a) {
        // peek leaves the intent on the queue, so repeated calls see the same screen. The result
        // is a short class name such as ".activity.MainActivity", or null when nothing was
        // started.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    static SharedPreferences stored() {
        // Mode 0 is MODE_PRIVATE, and the file name is the one the launch and sign-in screens read
        // and write, so tests can seed the session or inspect it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_info_sharedpres", 0);
    }

    /** The stored session's uid, as the backend sees the stored access token. */
    static String storedSessionUid() {
        // The backend resolves the stored token itself, so this passes only for a token it issued
        // to that user, not merely because the uid key is set.
        return call("user/update", "access_token", stored().getString("access_token", null)).getString("uid");
    }

    /** The screens' resend countdown threads run 60 s: run them out now; each must end by itself after showing zero. */
    static void endCountdowns() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] s = t.getStackTrace();
            // A countdown thread is recognised by the frame just above its bottom stack frame
            // lying in a class of the activity package.
            boolean countdown = s.length > 1 && s[s.length - 2].getClassName().startsWith("com.lorrara.LorraRaTec.activity.");
            // Up to 1000 interrupts, each followed by a 5 ms join, give the thread about 5 s of
            // repeated wake-ups to count down to zero and end by itself.
            for (int i = 0; countdown && i < 1000 && t.isAlive(); i++) {
                t.interrupt();
                t.join(5);
            }
            // Fails only for a countdown thread still alive after all tries; other threads are
            // never asserted on.
            assertFalse(countdown && t.isAlive());
        }
    }

    /** The latest code sent to a phone or e-mail address, as the user reads it there. */
    static String inbox(String to) {
        // stub/inbox hands back the latest code the backend recorded for that address, so the test
        // types the same code a user would receive.
        return call("stub/inbox", "to", to).getString("code");
    }

    private Activity launch() throws InterruptedException {
        Activity a = open(LaunchPageActivity.class, new Intent(Intent.ACTION_MAIN));
        // Polls up to 100 times at 100 ms intervals, about 10 s, settling each round, because the
        // launch page may start its next screen only after later posted or background work.
        for (int i = 0; i < 100 && started(a) == null; i++) {
            Thread.sleep(100);
            settle();
        }
        return a;
    }

    private JSONObject storeSession(long expires) {
        // Gets a real token pair from the backend by password grant for 13800000000, so a later
        // refresh or user/update meets tokens the backend knows. The uid "1" is written directly.
        JSONObject token = call("oauth/token", "grant_type", "password", "username", "13800000000", "password", "abc123");
        stored().edit().putString("access_token", token.getString("access_token"))
                .putString("refresh_token", token.getString("refresh_token")).putString("uid", "1")
                .putLong("expires", expires).commit();
        return token;
    }

    @Test
    public void launchWithoutTokenOpensEntrance() throws Exception {
        assertEquals(".activity.EntranceActivity", started(launch()));
    }

    @Test
    public void launchWithUnexpiredTokenOpensMain() throws Exception {
        // One hour past now, so the launch page can use the stored token without a refresh.
        storeSession(System.currentTimeMillis() / 1000 + 3600);
        assertEquals(".activity.MainActivity", started(launch()));
    }

    @Test
    public void launchWithExpiredTokenRefreshesThenOpensMain() throws Exception {
        // An expiry ten seconds in the past forces a refresh. The new token must differ from the
        // old one, still resolve to uid 1, and carry an expiry later than now.
        String old = storeSession(System.currentTimeMillis() / 1000 - 10).getString("access_token");
        assertEquals(".activity.MainActivity", started(launch()));
        assertNotEquals(old, stored().getString("access_token", null));
        assertEquals("1", storedSessionUid());
        assertTrue(stored().getLong("expires", 0) > System.currentTimeMillis() / 1000);
    }

    @Test
    public void launchWithRefusedRefreshOpensEntrance() throws Exception {
        // An expiry of 1 s after the epoch is long past, and the refresh token "gone" is one the
        // backend never issued, so the refresh is refused.
        storeSession(1);
        stored().edit().putString("refresh_token", "gone").commit();
        assertEquals(".activity.EntranceActivity", started(launch()));
    }

    @Test
    public void launchWithEmptyRefreshAnswerOpensEntrance() throws Exception {
        storeSession(1);
        // The next oauth/token reply has an empty body, so the refresh yields no token and launch
        // must fall back to the entrance.
        TestBackend.answerNext("oauth/token", "");
        assertEquals(".activity.EntranceActivity", started(launch()));
    }

    @Test
    public void entranceOpensSignInAndRegister() {
        EntranceActivity a = open(EntranceActivity.class, null);
        click(a, R.id.entrance_activity_button_login);
        // getNextStartedActivity removes the sign-in intent from the queue, so the later started()
        // sees the register screen opened by the second tap.
        assertEquals(".activity.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
        click(a, R.id.entrance_activity_button_register);
        assertEquals(".activity.PhoneRegisterActivity", started(a));
    }

    @Test
    public void loginButtonEnablesOnlyForValidMobileAndPassword() {
        LoginActivity a = open(LoginActivity.class, null);
        assertFalse(a.findViewById(R.id.login_activity_button_login).isEnabled());
        // The button turns on only with the 11-digit mobile and "abc123". It stays off with "abc"
        // and goes off again when the mobile is cut to seven digits.
        type(a, R.id.login_activity_edittext_useraccount, "13800000000");
        type(a, R.id.login_activity_edittext_password, "abc");
        assertFalse(a.findViewById(R.id.login_activity_button_login).isEnabled());
        type(a, R.id.login_activity_edittext_password, "abc123");
        assertTrue(a.findViewById(R.id.login_activity_button_login).isEnabled());
        type(a, R.id.login_activity_edittext_useraccount, "1380000");
        assertFalse(a.findViewById(R.id.login_activity_button_login).isEnabled());
    }

    private LoginActivity login(String account, String password) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.login_activity_edittext_useraccount, account);
        type(a, R.id.login_activity_edittext_password, password);
        click(a, R.id.login_activity_button_login);
        return a;
    }

    @Test
    public void teacherSignsInAndMainOpensWithTokenStored() {
        assertEquals(".activity.MainActivity", started(login("13800000000", "abc123")));
        assertEquals("1", storedSessionUid());
        // The account is kept under "user", while nothing is kept under "pswd".
        assertEquals("13800000000", stored().getString("user", null));
        assertNull(stored().getString("pswd", null));
    }

    @Test
    public void wrongPasswordShowsPasswordError() {
        LoginActivity a = login("13800000000", "wrong1");
        assertEquals(a.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertNull(started(a));
        // Assumes the screen showed a progress dialog, which must be dismissed once the refusal
        // comes back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nonTeacherIsRefused() {
        // 13900000000 has a valid password but is not a teacher, so the screen must refuse it and
        // store no access token.
        LoginActivity a = login("13900000000", "abc123");
        assertEquals("非教师用户无法登陆！", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));
        assertNull(stored().getString("access_token", null));
    }

    @Test
    public void smsCodeSignsIn() {
        MsgVertificationloginActivity a = open(MsgVertificationloginActivity.class, null);
        type(a, R.id.msg_vertification_activity_edittext_phonenum, "13800000000");
        assertFalse(a.findViewById(R.id.msg_vertification_activity_button_login).isEnabled());
        click(a, R.id.msg_vertification_activity_button_security_code);
        // The send tap must leave the code field empty; the code is typed from the backend inbox,
        // as a user would read it.
        assertEquals(0, ((EditText) a.findViewById(R.id.msg_vertification_activity_edittext_security_code)).length());
        type(a, R.id.msg_vertification_activity_edittext_security_code, inbox("13800000000"));
        click(a, R.id.msg_vertification_activity_button_login);
        assertEquals(".activity.MainActivity", started(a));
        assertEquals("1", storedSessionUid());
    }

    private PhoneRegisterActivity registerWithCode(String mobile) {
        PhoneRegisterActivity a = open(PhoneRegisterActivity.class, null);
        type(a, R.id.phone_register_activity_edittext_phonenum, mobile);
        click(a, R.id.phone_register_activity_button_security_code);
        type(a, R.id.phone_register_activity_edittext_security_code, inbox(mobile));
        // The later agreement test refuses registration after a single tap on the box, so the box
        // starts checked and mobile plus code are enough to enable the button.
        assertTrue(a.findViewById(R.id.phone_register_activity_button_register).isEnabled());
        return a;
    }

    @Test
    public void unreadableSendAnswerShowsTheFailure() {
        // An HTML body makes the sms/send reply unreadable as JSON, and the screen must show the
        // generic network-failure toast.
        TestBackend.answerNext("sms/send", "<html>");
        PhoneRegisterActivity a = open(PhoneRegisterActivity.class, null);
        type(a, R.id.phone_register_activity_edittext_phonenum, "13700000000");
        click(a, R.id.phone_register_activity_button_security_code);
        assertEquals(a.getString(R.string.net_request_failed_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerSignsTheNewTeacherIn() {
        PhoneRegisterActivity a = registerWithCode("13700000000");
        click(a, R.id.phone_register_activity_button_register);
        assertEquals(".activity.MainActivity", started(a));
        JSONObject user = call("user/update", "access_token", stored().getString("access_token", null));
        assertEquals("13700000000", user.getString("mobile"));
        // The backend must hold the new mobile and role 1 for the new user. The stored uid must
        // match the uid the backend resolves from the stored token.
        assertEquals(1, user.getIntValue("role"));
        assertEquals(user.getString("uid"), stored().getString("uid", null));
    }

    @Test
    public void registerWithoutAgreementIsRefusedAndTheAgreementOpens() {
        PhoneRegisterActivity a = registerWithCode("13700000000");
        // There is no settle here because the box toggles locally. This one tap unchecks the
        // agreement.
        a.findViewById(R.id.phone_register_activity_checkbox_agreement).performClick();
        click(a, R.id.phone_register_activity_button_register);
        assertEquals("请同意用户许可协议！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(a));
        // The agreement link must open the agreement screen even after the refusal.
        click(a, R.id.phone_register_activity_agreement_protocol);
        assertEquals(".activity.AgreementProtol", started(a));
    }
}
