package com.lorrara.LorraRaTec.activity;

import static com.lorrara.LorraRaTec.activity.Devices.choose;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;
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
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Personal info: the profile from the backend, a new avatar, the introduction and the intro video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoTest {

    private ActivityController<PersonalInFoActivity> screen;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
        RewardScreensTest.MediaScanner.install();
        // what the "me" tab leaves in the cache: the teacher record from the backend
        CacheObject.USER_INFO_INSTANCE = JSON.parseObject(ProfileEditTest.teacher().toJSONString(), UserInfo.class);
        screen = Robolectric.buildActivity(PersonalInFoActivity.class).setup();
        TestBackend.settle();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTheProfileFromTheBackend() {
        assertEquals("张老师", text(R.id.personal_in_fo_activity_textview_name));
        assertEquals("1988年6月", text(R.id.personal_in_fo_activity_textview_birth));
        assertEquals("13800000000", text(R.id.personal_info_activity_textview_phone_num));
        assertEquals("teacher@example.com", text(R.id.personal_info_activity_textview_email_content));
        assertEquals("从事钢琴教学十年，擅长少儿启蒙。", text(R.id.personal_in_fo_activity_textview_person_intro_content));
        assertTrue(text(R.id.personal_in_fo_activity_textview_work_exp_content).startsWith("2008至2012  市少年宫钢琴教师\n"));
        assertEquals("2015年全市青年教师钢琴比赛一等奖", text(R.id.personal_in_fo_activity_textview_reword_content));
        assertEquals(1, ((ViewPager) screen.get().findViewById(R.id.personal_in_fo_activity_viewpager)).getAdapter().getCount());
        assertEquals("添加", text(R.id.personal_in_fo_activity_textview_my_video_modify));
    }

    @Test
    public void croppedCameraPictureBecomesTheAvatarOnTheImageHost() throws Exception {
        screen.get().findViewById(R.id.personal_in_fo_relativelayout_photo).performClick();
        choose(R.id.personal_info_activity_popupwindow_layout_button_camera);
        Devices.takePhoto(screen);
        ShadowActivity.IntentForResult clip = shadowOf(screen.get()).getNextStartedActivityForResult();
        ClipActivity clipActivity = Robolectric.buildActivity(ClipActivity.class, clip.intent).setup().get();
        clipActivity.findViewById(R.id.id_action_clip).performClick();
        await(clipActivity::isFinishing);
        Devices.give(screen, clip, shadowOf(clipActivity).getResultIntent());
        TestBackend.settle();
        assertEquals("图片上传成功！", ShadowToast.getTextOfLatestToast());
        Bitmap avatar = BitmapFactory.decodeStream(new URL("http://img-srv.example/Icon-1.jpg").openStream());
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertTrue(Color.blue(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2)) > 200);
        await(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith("http://img-srv.example/Icon-1.jpg")));
        // a gallery picture goes to the crop screen as the gallery's own file
        screen.get().findViewById(R.id.personal_in_fo_relativelayout_photo).performClick();
        choose(R.id.personal_info_activity_popupwindow_layout_button_pic);
        File gallery = Devices.picture(Environment.getExternalStorageDirectory() + "/DCIM/me.jpg", Color.RED);
        Devices.pick(screen, gallery);
        Intent next = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(ClipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(gallery.getPath(), next.getStringExtra("path"));
    }

    @Test
    public void editedIntroductionIsStoredAndShown() {
        screen.get().findViewById(R.id.personal_in_fo_activity_textvview_person_intro_modify).performClick();
        ChangeMyIntroActivity edit = Robolectric.buildActivity(ChangeMyIntroActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        EditText content = edit.findViewById(R.id.change_my_intro_activity_edittext_content);
        assertEquals("从事钢琴教学十年，擅长少儿启蒙。", content.getText().toString());
        content.setText("十年钢琴教学经验");
        edit.findViewById(R.id.change_my_intro_activity_textview_commit).performClick();
        TestBackend.settle();
        assertTrue(edit.isFinishing());
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("十年钢琴教学经验", ProfileEditTest.teacher().getString("introduction"));
        screen.pause().resume();
        assertEquals("十年钢琴教学经验", text(R.id.personal_in_fo_activity_textview_person_intro_content));
    }

    @Test
    public void recordedVideoIsUploadedStoredAndPlayed() throws Exception {
        screen.get().findViewById(R.id.personal_in_fo_activity_textview_my_video_modify).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(screen.get()).getNextStartedActivityForResult();
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, recorder.intent).setup().get();
        Intent recorded = shadowOf(capture).getResultIntent();
        Devices.give(screen, recorder, recorded);
        TestBackend.settle();
        assertTrue(screen.get().isFinishing());
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("http://img-srv.example/Video-1.mp4", ProfileEditTest.teacher().getString("video"));
        byte[] file = Files.readAllBytes(new File(recorded.getStringExtra("com.jmolsmobile.extraoutputfilename")).toPath());
        try (java.io.InputStream in = new URL("http://img-srv.example/Video-1.mp4").openStream()) {
            assertArrayEquals(file, in.readAllBytes());
        }
        // the next visit shows the video, and tapping its thumbnail plays it from the image host
        screen = Robolectric.buildActivity(PersonalInFoActivity.class).setup();
        TestBackend.settle();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.personal_info_activity_relativelayout_my_video_default).getVisibility());
        screen.get().findViewById(R.id.personal_in_fo_activity_iv_thumbnail).performClick();
        Intent play = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://img-srv.example/Video-1.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
    }
}
