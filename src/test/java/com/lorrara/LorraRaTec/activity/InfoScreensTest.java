/*
 * Robolectric tests for four screens that need no backend: the about screen's link to the service
 * agreement, the customer service layout, feedback submission, and the share chooser.
 */
package com.lorrara.LorraRaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorrara.LorraRaTec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void aboutUsServiceItemOpensAgreement() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        activity.findViewById(R.id.about_us_activity_textview_service_item).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The service item starts AgreementProtol directly.
        assertEquals(AgreementProtol.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void customerServicePageShowsItsLayout() {
        ContactCusServiceActivity activity = Robolectric.buildActivity(ContactCusServiceActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "客服电话", View.FIND_VIEWS_WITH_TEXT);
        // The screen is checked to have inflated its layout with the phone label and to stay open.
        assertFalse(found.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feedbackCommitClosesWithToast() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_activity_edittext_content)).setText("希望课表能按周查看");
        activity.findViewById(R.id.feedback_activity_textview_commit).performClick();
        // The commit closes the screen and shows the toast at once, with no settle step.
        assertTrue(activity.isFinishing());
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonStartsChooserWithTitleTextAndLink() {
        ShareWithFrindsActivity activity = Robolectric.buildActivity(ShareWithFrindsActivity.class).setup().get();
        activity.findViewById(R.id.share_with_friends_activity_imagebutton_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser whose EXTRA_INTENT is the actual ACTION_SEND intent with
        // its subject and text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("欢迎来到声悦坊", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("我是分享的内容哦！ http://shengyuefang.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
