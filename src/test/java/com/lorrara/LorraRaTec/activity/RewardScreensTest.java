/*
 * Tests the reward list, its add and change screens and deleting a row, with pictures supplied by
 * answering the camera or album request with a generated JPEG. setUp opens the list after sign-in.
 * reload pauses and resumes it and lays out the RecyclerView so rows exist, and assertRow compares
 * a row's title and the size of its loaded picture with what the edit screen showed. picture and
 * pick are static and package-visible, so other tests can use them.
 */
package com.lorrara.LorraRaTec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.MediaScanner;
import com.lorrara.LorraRaTec.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Rewards: the list, adding and changing one with a picture from the camera or gallery, deleting one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardScreensTest {

    /**
     * The list screen opened in setUp; reload resumes this same screen so it fetches the rewards
     * again.
     */
    private ActivityController<RewardActivity> list;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
        MediaScanner.install();
        list = Robolectric.buildActivity(RewardActivity.class).setup();
        TestBackend.settle();
    }

    /** A picture file of the given width, as a camera or gallery would leave it. */
    static File picture(File file, int width) throws Exception {
        // The parent folders may not exist yet, so they are made before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Height is fixed at 20 and the width comes from the caller, so tests leave pictures
            // of different sizes that assertRow can tell apart.
            Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens the picture popup and taps camera or album; answers the started request with the picture. */
    static void pick(Activity screen, int addId, boolean camera, int width) throws Exception {
        screen.findViewById(addId).performClick();
        // The popup is found through the application shadow as the latest popup window shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(camera
                ? R.id.popupwindow_layout_get_picture_1_button_camera : R.id.popupwindow_layout_get_picture_1_button_pic).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Camera requests use code 50 and album requests 52; any other code means the screen
        // started something else.
        assertEquals(camera ? 50 : 52, started.requestCode);
        if (camera) {
            // For the camera the picture is written to the output path the request named and the
            // result carries no data; for the album the result data is the file's URI.
            picture(new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width);
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        } else {
            File file = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg"), width);
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
    }

    private RecyclerView reload() {
        list.pause().resume();
        TestBackend.settle();
        RecyclerView rows = list.get().findViewById(R.id.reward_activity_recyclerview);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null for every row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // A second settle lets the row pictures load once layout has bound the rows.
        TestBackend.settle();
        return rows;
    }

    private static View row(RecyclerView rows, int position, int id) {
        // The position must have been laid out by reload, or the view holder is null and this
        // throws.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The row shows the title, and the picture loaded from the image host has the size of the one the screen showed. */
    private static void assertRow(RecyclerView rows, int position, String title, Activity screen, int previewId) {
        assertEquals(title, ((TextView) row(rows, position, R.id.change_reward_activity_recyclerview_item_textview_descr)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(previewId)).getDrawable()).getBitmap();
        Bitmap loaded = ((BitmapDrawable) ((ImageView) row(rows, position, R.id.change_reward_activity_recyclerview_item_imageview)).getDrawable()).getBitmap();
        // The sizes are compared as one "WxH" string, so a failure shows both sides.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), loaded.getWidth() + "x" + loaded.getHeight());
    }

    @Test
    public void addRewardWithCameraPictureShowsTheNewRowAndItsPicture() throws Exception {
        list.get().findViewById(R.id.reward_activity_textview_add).performClick();
        AddRewardActivity screen = Robolectric.buildActivity(AddRewardActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.add_reward_activity_edittex_directions)).setText("省级优秀教师");
        pick(screen, R.id.add_reward_activity_imageview_add, true, 40);
        screen.findViewById(R.id.add_reward_activity_textview_save).performClick();
        TestBackend.settle();
        // Saving uploads the picture and the reward, then shows the success toast and finishes.
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        RecyclerView rows = reload();
        // Two rows: the reward the backend already held at position 0, and the new one at position
        // 1.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertRow(rows, 1, "省级优秀教师", screen, R.id.add_reward_activity_imageview_add);
    }

    @Test
    public void unreadableUploadAnswerIsAFailure() throws Exception {
        AddRewardActivity screen = Robolectric.buildActivity(AddRewardActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.add_reward_activity_edittex_directions)).setText("省级优秀教师");
        pick(screen, R.id.add_reward_activity_imageview_add, false, 40);
        // The upload answer is unreadable, so the picture upload counts as failed and the screen
        // stays open.
        TestBackend.answerNext("file/upload", "<html>");
        screen.findViewById(R.id.add_reward_activity_textview_save).performClick();
        TestBackend.settle();
        assertEquals("图片上传失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void savingWithoutDescriptionAsksForOne() {
        AddRewardActivity screen = Robolectric.buildActivity(AddRewardActivity.class).setup().get();
        // No settle: an empty description is refused before anything is sent.
        screen.findViewById(R.id.add_reward_activity_textview_save).performClick();
        assertEquals("请输入描述！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeRewardWithGalleryPictureStoresTextAndPicture() throws Exception {
        RecyclerView rows = reload();
        row(rows, 0, R.id.change_reward_activity_recyclerview_item_imageview_modify).performClick();
        ChangeRewardActivity screen = Robolectric.buildActivity(ChangeRewardActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        EditText text = screen.findViewById(R.id.change_reward_activity_edittex_directions);
        // The change screen opens filled with the row's current text.
        assertEquals("2015年全市青年教师钢琴比赛一等奖", text.getText().toString());
        text.setText("2015年全省青年教师钢琴比赛一等奖");
        pick(screen, R.id.change_reward_activity_imageview_add, false, 36);
        screen.findViewById(R.id.change_reward_activity_textview_save).performClick();
        TestBackend.settle();
        assertTrue(screen.isFinishing());
        rows = reload();
        // Changing keeps a single row, with the new text and picture in place of the old ones.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertRow(rows, 0, "2015年全省青年教师钢琴比赛一等奖", screen, R.id.change_reward_activity_imageview_add);
    }

    @Test
    public void deleteRewardRemovesTheRow() {
        RecyclerView rows = reload();
        row(rows, 0, R.id.change_reward_activity_recyclerview_item_imageview_delete).performClick();
        TestBackend.settle();
        // With its only row deleted the list is empty, and the note view shows.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.reward_activity_textview_note).getVisibility());
    }
}
