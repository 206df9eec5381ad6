package com.lorrara.LorraRaTec.activity;

import static com.lorrara.LorraRaTec.activity.Devices.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Identity and degree verification: pictures per slot, the submission with their names, and the status shown after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
        RewardScreensTest.MediaScanner.install();
    }

    private static QualityCertificationActivity overview() {
        QualityCertificationActivity activity = Robolectric.buildActivity(QualityCertificationActivity.class).setup().get();
        TestBackend.settle();
        return activity;
    }

    private static String text(QualityCertificationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last submission of that type; each picture name in it is served by the image host. */
    private static JSONObject submitted(String type) throws Exception {
        JSONArray list = TestBackend.call("stub/verifications").getJSONArray("list");
        JSONObject last = null;
        for (int i = 0; i < list.size(); i++) {
            last = type.equals(list.getJSONObject(i).getString("type")) ? list.getJSONObject(i) : last;
        }
        for (Object name : last.getJSONArray("images")) {
            assertEquals(200, Devices.served((String) name));
        }
        return last;
    }

    @Test
    public void identityPicturesAreUploadedWithTheSubmission() throws Exception {
        QualityCertificationActivity overview = overview();
        assertEquals("未认证", text(overview, R.id.quality_certification_activity_textview_identity_status));
        overview.findViewById(R.id.quality_certification_activity_linearlayout_identity).performClick();
        ActivityController<QualityCertificationIdentityActivity> screen =
                Robolectric.buildActivity(QualityCertificationIdentityActivity.class, shadowOf(overview).getNextStartedActivity()).setup();
        QualityCertificationIdentityActivity activity = screen.get();
        activity.findViewById(R.id.quality_certification_identity_activity_imageview_pic1).performClick();
        choose(R.id.popupwindow_layout_get_picture_1_button_camera);
        Devices.takePhoto(screen);
        Devices.crop(screen);
        activity.findViewById(R.id.quality_certification_identity_activity_imageview_pic2).performClick();
        choose(R.id.popupwindow_layout_get_picture_2_button_pic);
        File gallery = Devices.picture(Environment.getExternalStorageDirectory() + "/DCIM/back.jpg", Color.RED);
        Devices.pick(screen, gallery);
        Devices.crop(screen);
        ((EditText) activity.findViewById(R.id.quality_certification_activity_identity_edittext_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.quality_certification_activity_identity_edittext_id)).setText("110101198806010022");
        activity.findViewById(R.id.quality_certification_identity_activity_textview_next).performClick();
        TestBackend.settle();
        assertTrue(activity.isFinishing());
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        JSONObject submission = submitted("identity");
        assertEquals("110101198806010022", submission.getString("id_card"));
        assertEquals(2, submission.getJSONArray("images").size());
        assertTrue(submission.getJSONArray("images").getString(0).startsWith("Identify_1-1"));
        overview = overview();
        assertEquals(" 审核中", text(overview, R.id.quality_certification_activity_textview_identity_status));
        assertFalse(overview.findViewById(R.id.quality_certification_activity_linearlayout_identity).isEnabled());
    }

    @Test
    public void degreeSubmissionTurnsARefusalIntoReview() throws Exception {
        QualityCertificationActivity overview = overview();
        assertEquals("拒绝", text(overview, R.id.quality_certification_activity_textview_degree_status));
        overview.findViewById(R.id.quality_certification_activity_linearlayout_degree).performClick();
        ActivityController<QualityCertificationDegreeActivity> screen =
                Robolectric.buildActivity(QualityCertificationDegreeActivity.class, shadowOf(overview).getNextStartedActivity()).setup();
        QualityCertificationDegreeActivity activity = screen.get();
        activity.findViewById(R.id.quality_certification_degree_activity_imageview_pic1).performClick();
        choose(R.id.popupwindow_layout_get_picture_1_button_camera);
        Devices.takePhoto(screen);
        Devices.crop(screen);
        ((EditText) activity.findViewById(R.id.quality_certification_degree_activity_identity_edittext_school)).setText("中央音乐学院");
        ((EditText) activity.findViewById(R.id.quality_certification_degree_activity_edittext_degree)).setText("硕士");
        ((EditText) activity.findViewById(R.id.quality_certification_degree_activity_edittext_teach_time)).setText("8");
        activity.findViewById(R.id.quality_certification_activity_degree_textview_fnish).performClick();
        TestBackend.settle();
        assertTrue(activity.isFinishing());
        JSONObject submission = submitted("degree");
        assertEquals("硕士", submission.getString("degree"));
        assertEquals(1, submission.getJSONArray("images").size());
        assertEquals(" 审核中", text(overview(), R.id.quality_certification_activity_textview_degree_status));
    }
}
