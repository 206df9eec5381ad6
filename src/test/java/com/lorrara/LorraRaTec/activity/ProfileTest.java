/*
 * Tests the account screens of a signed-in teacher: My Account with its price and links, the
 * course-price editor, personal info, the avatar from camera or gallery through the crop screen,
 * the introduction editor and video recording. setUp starts the backend, signs in and fills the
 * cache from the teacher record as the me tab would; teacher() reads that record again so a test
 * can check what the backend stored. Screens are built with Robolectric, TestBackend.settle lets
 * pending backend calls answer before assertions, and answerNext makes one answer unreadable to
 * cover failures.
 */
package com.lorrara.LorraRaTec.activity;

import static com.lorrara.LorraRaTec.activity.Steps.choose;
import static com.lorrara.LorraRaTec.activity.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.MediaScanner;
import com.lorrara.LorraRaTec.TestBackend;
import com.lorrara.LorraRaTec.model.cachemodel.MoneyResult;
import com.lorrara.LorraRaTec.model.cachemodel.UserInfo;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

/** My account, personal info (profile, avatar, introduction, video) and the course price, against the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Kept as a controller, not only the activity, so tests can pause and resume the info screen
     * to make it reload, and hand it to Steps helpers.
     */
    private ActivityController<PersonalInFoActivity> info;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
        MediaScanner.install();
        // what the "me" tab leaves in the cache: the teacher record from the backend
        CacheObject.USER_INFO_INSTANCE = JSON.parseObject(teacher().toJSONString(), UserInfo.class);
        // Both cache objects are parsed from the same teacher JSON, each taking the fields its own
        // class declares.
        CacheObject.MONEY_INSTANCE = JSON.parseObject(teacher().toJSONString(), MoneyResult.class);
    }

    private static JSONObject teacher() {
        // Uses the access token from the cached sign-in, so it works only after TestBackend.signIn
        // in setUp.
        return TestBackend.call("teacher/info", "access_token", CacheObject.LOGIN_INFO_INSTANCE.getAccess_token());
    }

    private PersonalInFoActivity info() {
        // setup runs create, start and resume; settle then lets the info request answer so the
        // screen shows backend values.
        info = Robolectric.buildActivity(PersonalInFoActivity.class).setup();
        TestBackend.settle();
        return info.get();
    }

    private static <T extends Activity> T commit(Class<T> screen, Intent intent, int edit, String text, int button) {
        // Returns the activity after the backend has answered, so callers can check isFinishing
        // and the latest toast.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Steps.type(activity, edit, text);
        activity.findViewById(button).performClick();
        TestBackend.settle();
        return activity;
    }

    @Test
    public void myAccountShowsThePriceAndOpensItsScreens() {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The cached price of 150 is shown with the yuan sign and two decimals.
        assertEquals("￥150.00", text(account, R.id.activity_my_account_ltextview_price));
        int[] rows = {R.id.activity_my_account_linearlayout_personinfo, R.id.activity_my_account_linearlayout_vertification,
                R.id.activity_my_account_linearlayout_price, R.id.activity_my_account_linearlayout_service};
        Class<?>[] screens = {PersonalInFoActivity.class, QualityCertificationActivity.class, ChangeCoursePriceActivity.class,
                ContactCusServiceActivity.class};
        // rows and screens are paired by index, so each row's click must start the screen at the
        // same position.
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newCoursePriceIsStoredAndShownInMyAccount() {
        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class).setup();
        account.get().findViewById(R.id.activity_my_account_linearlayout_price).performClick();
        Intent open = shadowOf(account.get()).getNextStartedActivity();
        ChangeCoursePriceActivity price = commit(ChangeCoursePriceActivity.class, open, R.id.change_course_price_activity_editext_price,
                "180", R.id.change_course_price_activity_textview_ok);
        // The editor shows the current price as its hint, and it finishes once the backend has
        // taken "180".
        assertEquals("150.00", ((EditText) price.findViewById(R.id.change_course_price_activity_editext_price)).getHint().toString());
        assertTrue(price.isFinishing());
        assertEquals("180", teacher().getString("course_price"));
        // Pausing and resuming makes My Account read the price again; the new value shows as
        // entered, "￥180", with no decimals added.
        account.pause().resume();
        assertEquals("￥180", text(account.get(), R.id.activity_my_account_ltextview_price));
    }

    @Test
    public void malformedPriceIsRefusedAndKept() {
        // "12.345" has three decimals; it is refused with the failure toast, the editor stays open
        // and the stored price remains "150.00".
        ChangeCoursePriceActivity activity = commit(ChangeCoursePriceActivity.class, new Intent(), R.id.change_course_price_activity_editext_price,
                "12.345", R.id.change_course_price_activity_textview_ok);
        assertFalse(activity.isFinishing());
        assertEquals("修改用户信息失败！", ShadowToast.getTextOfLatestToast());
        assertEquals("150.00", teacher().getString("course_price"));
    }

    @Test
    public void personalInfoShowsTheProfileFromTheBackend() {
        PersonalInFoActivity screen = info();
        assertEquals("张老师", text(screen, R.id.personal_in_fo_activity_textview_name));
        assertEquals("1988年6月", text(screen, R.id.personal_in_fo_activity_textview_birth));
        assertEquals("13800000000", text(screen, R.id.personal_info_activity_textview_phone_num));
        assertEquals("teacher@example.com", text(screen, R.id.personal_info_activity_textview_email_content));
        assertEquals("从事钢琴教学十年，擅长少儿启蒙。", text(screen, R.id.personal_in_fo_activity_textview_person_intro_content));
        // Only the start of the work experience is compared, since the text goes on after its
        // first line.
        assertTrue(text(screen, R.id.personal_in_fo_activity_textview_work_exp_content).startsWith("2008至2012  市少年宫钢琴教师\n"));
        assertEquals("2015年全市青年教师钢琴比赛一等奖", text(screen, R.id.personal_in_fo_activity_textview_reword_content));
        // The pager holds a single page for this teacher record.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.personal_in_fo_activity_viewpager)).getAdapter().getCount());
    }

    @Test
    public void phoneRowWorksBeforeTheAnswerAndAnUnreadableAnswerKeepsTheLastGoodOne() {
        // No settle before the click: the phone row must respond while the info request is still
        // pending.
        info = Robolectric.buildActivity(PersonalInFoActivity.class).setup();
        info.get().findViewById(R.id.personal_info_activity_relativelayout_phone).performClick();
        TestBackend.settle();
        // The next user/info answer is unreadable; after resume the phone number still shows the
        // value from the earlier good answer.
        TestBackend.answerNext("user/info", "<html>");
        info.pause().resume();
        TestBackend.settle();
        assertEquals("13800000000", text(info.get(), R.id.personal_info_activity_textview_phone_num));
    }

    @Test
    public void croppedCameraPictureBecomesTheAvatarOnTheImageHost() throws Exception {
        info().findViewById(R.id.personal_in_fo_relativelayout_photo).performClick();
        choose(R.id.personal_info_activity_popupwindow_layout_button_camera);
        // takePhoto answers the camera request, after which the screen asks the crop screen for a
        // result.
        Steps.takePhoto(info);
        ShadowActivity.IntentForResult clip = shadowOf(info.get()).getNextStartedActivityForResult();
        ClipActivity clipActivity = Robolectric.buildActivity(ClipActivity.class, clip.intent).setup().get();
        clipActivity.findViewById(R.id.id_action_clip).performClick();
        // Clipping ends in the background, so the test waits until the crop screen is finishing
        // before passing its result back to the info screen.
        Steps.await(clipActivity::isFinishing);
        Steps.give(info, clip, shadowOf(clipActivity).getResultIntent());
        TestBackend.settle();
        assertEquals("图片上传成功！", ShadowToast.getTextOfLatestToast());
        // The uploaded avatar is read back from the image host; the crop yields a square, so equal
        // sides show that the cropped picture reached the host.
        Bitmap avatar = BitmapFactory.decodeStream(new URL("http://img-srv.example/Icon-1.jpg").openStream());
        assertEquals(avatar.getWidth(), avatar.getHeight());
        // The image loader fills its memory cache in the background; startsWith is used because a
        // cache key may carry more after the URL.
        Steps.await(() -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().iterator().next().startsWith("http://img-srv.example/Icon-1.jpg"));
        // a gallery picture goes to the crop screen as the gallery's own file
        info.get().findViewById(R.id.personal_in_fo_relativelayout_photo).performClick();
        choose(R.id.personal_info_activity_popupwindow_layout_button_pic);
        File gallery = Steps.picture(Environment.getExternalStorageDirectory() + "/DCIM/me.jpg");
        Steps.pick(info, gallery);
        Intent next = shadowOf(info.get()).getNextStartedActivityForResult().intent;
        assertEquals(ClipActivity.class.getName(), next.getComponent().getClassName());
        // The crop screen gets the gallery file's own path in the "path" extra.
        assertEquals(gallery.getPath(), next.getStringExtra("path"));
    }

    @Test
    public void editedIntroductionIsStoredAndShownButAnEmptyOneIsNot() {
        info().findViewById(R.id.personal_in_fo_activity_textvview_person_intro_modify).performClick();
        Intent open = shadowOf(info.get()).getNextStartedActivity();
        // An empty introduction is refused on the screen with a toast, and the editor stays open.
        ChangeMyIntroActivity edit = commit(ChangeMyIntroActivity.class, open, R.id.change_my_intro_activity_edittext_content, "",
                R.id.change_my_intro_activity_textview_commit);
        assertFalse(edit.isFinishing());
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        // The editor was opened with the current introduction in the "content" extra.
        assertEquals("从事钢琴教学十年，擅长少儿启蒙。", open.getStringExtra("content"));
        // One unreadable update answer gives the failure toast; the same intent is then reused for
        // the retry, which succeeds.
        TestBackend.answerNext("teacher/update_info", "<html>");
        edit = commit(ChangeMyIntroActivity.class, open, R.id.change_my_intro_activity_edittext_content, "十年钢琴教学经验",
                R.id.change_my_intro_activity_textview_commit);
        assertFalse(edit.isFinishing());
        assertEquals("修改用户信息失败！", ShadowToast.getTextOfLatestToast());
        edit = commit(ChangeMyIntroActivity.class, open, R.id.change_my_intro_activity_edittext_content, "十年钢琴教学经验",
                R.id.change_my_intro_activity_textview_commit);
        assertTrue(edit.isFinishing());
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("十年钢琴教学经验", teacher().getString("introduction"));
        // Resuming the info screen reloads it, and it shows the stored introduction.
        info.pause().resume();
        assertEquals("十年钢琴教学经验", text(info.get(), R.id.personal_in_fo_activity_textview_person_intro_content));
    }

    @Test
    public void recordedVideoIsUploadedStoredAndPlayed() throws Exception {
        info().findViewById(R.id.personal_in_fo_activity_textview_my_video_modify).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(info.get()).getNextStartedActivityForResult();
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, recorder.intent).setup().get();
        // The recorder's result intent goes back to the info screen, which uploads the video and
        // stores its address on the backend.
        Steps.give(info, recorder, shadowOf(capture).getResultIntent());
        TestBackend.settle();
        assertTrue(info.get().isFinishing());
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("http://img-srv.example/Video-1.mp4", teacher().getString("video"));
        // The image host answers 200 for the uploaded file.
        assertEquals(200, Steps.served("Video-1.mp4"));
        // the next visit shows the video, and tapping its thumbnail plays it from the image host
        View thumbnail = info().findViewById(R.id.personal_in_fo_activity_iv_thumbnail);
        assertEquals(View.VISIBLE, info.get().findViewById(R.id.personal_info_activity_relativelayout_my_video_default).getVisibility());
        thumbnail.performClick();
        Intent play = shadowOf(info.get()).getNextStartedActivity();
        // The thumbnail opens a view intent for the stored address with a video MIME type.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://img-srv.example/Video-1.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
    }
}
