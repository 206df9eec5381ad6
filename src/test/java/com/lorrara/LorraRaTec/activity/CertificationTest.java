/*
 * Robolectric tests for identity and degree verification, run with native graphics on a signed-in
 * backend with MediaScanner installed before each test. The overview helper opens the
 * certification overview and settles so its status rows are filled from the backend. The open
 * helper clicks a row and builds the started screen, and it returns the controller because Steps
 * feeds camera, gallery and crop results through it. After a screen submits, the submission helper
 * reads what the backend stored and checks that every picture name in it is served by the image
 * host.
 */
package com.lorrara.LorraRaTec.activity;

import static com.lorrara.LorraRaTec.activity.Steps.choose;
import static com.lorrara.LorraRaTec.activity.Steps.text;
import static com.lorrara.LorraRaTec.activity.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.MediaScanner;
import com.lorrara.LorraRaTec.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Identity and degree verification: pictures per slot, the submission with their names, and the status shown after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
        MediaScanner.install();
    }

    private static QualityCertificationActivity overview() {
        QualityCertificationActivity activity = Robolectric.buildActivity(QualityCertificationActivity.class).setup().get();
        // Settling lets the status request finish before callers read the status texts.
        TestBackend.settle();
        return activity;
    }

    private static <T extends android.app.Activity> ActivityController<T> open(QualityCertificationActivity overview, int row, Class<T> screen) {
        overview.findViewById(row).performClick();
        // The controller, not the activity, is returned because Steps.takePhoto, pick and crop
        // take the controller.
        return Robolectric.buildActivity(screen, shadowOf(overview).getNextStartedActivity()).setup();
    }

    /** The submission the backend stored; each picture name in it is served by the image host. */
    private static JSONObject submission() throws Exception {
        // Only the first stored verification is read; each test makes one successful submission on
        // a fresh backend, so that entry is the one just sent.
        JSONObject submission = TestBackend.call("stub/verifications").getJSONArray("list").getJSONObject(0);
        for (Object name : submission.getJSONArray("images")) {
            // A 200 answer for a name shows that the upload reached the image host under the name
            // that was submitted.
            assertEquals(200, Steps.served((String) name));
        }
        return submission;
    }

    @Test
    public void identityPicturesAreUploadedWithTheSubmission() throws Exception {
        QualityCertificationActivity overview = overview();
        // The identity row starts unverified on the seeded backend.
        assertEquals("未认证", text(overview, R.id.quality_certification_activity_textview_identity_status));
        ActivityController<QualityCertificationIdentityActivity> screen =
                open(overview, R.id.quality_certification_activity_linearlayout_identity, QualityCertificationIdentityActivity.class);
        QualityCertificationIdentityActivity activity = screen.get();
        activity.findViewById(R.id.quality_certification_identity_activity_imageview_pic1).performClick();
        // Each picture slot opens a popup; the camera choice is followed by a photo result and
        // then a crop result, and both must arrive for the slot to be filled.
        choose(R.id.popupwindow_layout_get_picture_1_button_camera);
        Steps.takePhoto(screen);
        Steps.crop(screen);
        activity.findViewById(R.id.quality_certification_identity_activity_imageview_pic2).performClick();
        choose(R.id.popupwindow_layout_get_picture_2_button_pic);
        // The back picture comes from the gallery path instead of the camera, covering the second
        // popup button.
        Steps.pick(screen, Steps.picture(Environment.getExternalStorageDirectory() + "/DCIM/back.jpg"));
        Steps.crop(screen);
        // Retaking the front replaces the first slot, so the submission below holds two pictures,
        // not three.
        activity.findViewById(R.id.quality_certification_identity_activity_imageview_pic1).performClick(); // a retaken front
        choose(R.id.popupwindow_layout_get_picture_1_button_camera);
        Steps.takePhoto(screen);
        Steps.crop(screen);
        // the identity pictures stay in the app's own storage
        assertEquals(0, Environment.getExternalStorageDirectory().list((dir, name) -> name.startsWith("RealName")).length);
        type(activity, R.id.quality_certification_activity_identity_edittext_name, "张三");
        type(activity, R.id.quality_certification_activity_identity_edittext_id, "110101198806010022");
        activity.findViewById(R.id.quality_certification_identity_activity_textview_next).performClick();
        TestBackend.settle();
        assertTrue(activity.isFinishing());
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        JSONObject submission = submission();
        assertEquals("110101198806010022", submission.getString("id_card"));
        assertEquals(2, submission.getJSONArray("images").size());
        overview = overview();
        // The status text carries a leading space, and the row is disabled while the review is
        // pending, so a second submission cannot be started.
        assertEquals(" 审核中", text(overview, R.id.quality_certification_activity_textview_identity_status));
        assertFalse(overview.findViewById(R.id.quality_certification_activity_linearlayout_identity).isEnabled());
    }

    @Test
    public void degreeSubmissionTurnsARefusalIntoReview() throws Exception {
        QualityCertificationActivity overview = overview();
        // The degree row starts out refused on the seeded backend.
        assertEquals("拒绝", text(overview, R.id.quality_certification_activity_textview_degree_status));
        ActivityController<QualityCertificationDegreeActivity> screen =
                open(overview, R.id.quality_certification_activity_linearlayout_degree, QualityCertificationDegreeActivity.class);
        QualityCertificationDegreeActivity activity = screen.get();
        activity.findViewById(R.id.quality_certification_degree_activity_imageview_pic1).performClick();
        choose(R.id.popupwindow_layout_get_picture_1_button_camera);
        Steps.takePhoto(screen);
        Steps.crop(screen);
        type(activity, R.id.quality_certification_degree_activity_identity_edittext_school, "中央音乐学院");
        type(activity, R.id.quality_certification_degree_activity_edittext_degree, "硕士");
        type(activity, R.id.quality_certification_degree_activity_edittext_teach_time, "8");
        // a refused submission and an unreadable upload answer are shown, and the screen is usable again
        String[][] failures = {{"teacher/verify_degree", "{\"error\":\"资料不全\"}", "提交认证失败！"}, {"file/upload", "<html>", "图片上传失败！"}};
        for (String[] failure : failures) {
            TestBackend.answerNext(failure[0], failure[1]);
            activity.findViewById(R.id.quality_certification_activity_degree_textview_fnish).performClick();
            TestBackend.settle();
            assertEquals(failure[2], ShadowToast.getTextOfLatestToast());
            // The dialog is closed after each failure, which is what lets the next click in the
            // loop submit again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // With no canned answer left, this third click reaches the backend normally and succeeds.
        activity.findViewById(R.id.quality_certification_activity_degree_textview_fnish).performClick();
        TestBackend.settle();
        assertTrue(activity.isFinishing());
        JSONObject submission = submission();
        assertEquals("硕士", submission.getString("degree"));
        // Only the first picture slot was filled on this screen, so one name is submitted.
        assertEquals(1, submission.getJSONArray("images").size());
        assertEquals(" 审核中", text(overview(), R.id.quality_certification_activity_textview_degree_status));
    }
}
