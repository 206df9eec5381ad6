/*
 * Robolectric tests for the device screens, run on a signed-in backend. Adding a device goes
 * through several steps. Faked Wi-Fi scan results fill the add screen's popup list, and the next
 * step starts the QR screen. The test decodes that screen's QR image with ZXing and replays its
 * fields to device/scan as a scanning device would. It then waits for the screen's background
 * polling to open the device list. The pollers helper counts those polling threads by their stack
 * traces, to show they end when the screen stops and come back when it restarts. The list and
 * management screens are also driven directly, including unbinding and unreadable list answers.
 */
package com.lorrara.LorraRaTec.activity;

import static com.lorrara.LorraRaTec.TestBackend.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Devices: the list, unbinding, and adding a classroom device over Wi-Fi and a QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScreensTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
    }

    private static WifiManager wifi() {
        // Taken from the application context; this is the same manager the screens query for scan
        // results and Wi-Fi state.
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult net(String ssid, int level) {
        // The BSSID is derived from the signal level, so the three fake networks get distinct
        // addresses: -50 gives "02:00:00:00:00:50". Every network is on 2437 MHz with WPA2.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:" + (-level), "[WPA2-PSK]", level, 2437);
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole decor view, so text inside list rows and fragments is found as well.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Idles the main looper until the screen starts another one (at most about 10 s); the polling runs every 2 s. */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // 200 rounds of 50 ms give roughly 10 s. Each round first idles the main looper so work
        // posted from the polling threads runs, and null is returned if nothing was started in
        // that time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** What the QR code on the screen holds, read as a scanner would (waits for the image). */
    private static JSONObject scanQr(Activity activity) throws Exception {
        ImageView image = activity.findViewById(R.id.add_device_qrcode_activity_imageview_qrcode);
        // The QR image is produced asynchronously, so the loop waits up to about 10 s, idling the
        // looper, until the view has a drawable.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The ARGB pixels go into an RGBLuminanceSource, and HybridBinarizer turns them into the
        // binary image that QRCodeReader decodes; the decoded text is parsed as JSON.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return JSON.parseObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    /** Polling threads of the QR screen that are alive (they spend their time asleep between polls). */
    private static int pollers() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            String trace = Arrays.toString(stack);
            // A thread counts only if its stack passes through an inner class of
            // AddDeviceQrCodeActivity and is also sleeping; a poller caught mid-request is not
            // counted.
            n += trace.contains(AddDeviceQrCodeActivity.class.getName() + "$") && trace.contains("sleep") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void addDeviceOverWifiAndQrCode() throws Exception {
        // The scan results are given out of order so the test can check the popup's sort by signal
        // strength: -50, then -70, then -90.
        shadowOf(wifi()).setScanResults(Arrays.asList(net("走廊", -90), net("教室", -50), net("办公室", -70)));
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        add.findViewById(R.id.add_device_activity_textview_arrow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.popwindow_wifi_listview);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_item_tittle)).getText().toString();
        }
        assertArrayEquals(new String[]{"教室", "办公室", "走廊"}, rows);
        // Position 1 in the sorted list is "办公室"; choosing it closes the popup and copies the name
        // into the Wi-Fi field.
        list.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("办公室", ((EditText) add.findViewById(R.id.add_device_activity_edittext)).getText().toString());
        ((EditText) add.findViewById(R.id.add_device_activity_edittext_psd)).setText("12345678");
        add.findViewById(R.id.add_device_activity_textview_next).performClick();
        TestBackend.settle();

        ActivityController<AddDeviceQrCodeActivity> qr =
                Robolectric.buildActivity(AddDeviceQrCodeActivity.class, shadowOf(add).getNextStartedActivity()).setup();
        JSONObject held = scanQr(qr.get());
        assertEquals("12345678", held.getString("wifipsd"));
        // Replays the QR code's login_key, uid and wifiname to device/scan, which stands for a
        // classroom device scanning the code; the screen learns of the binding only through its
        // polling.
        call("device/scan", "login_key", held.getString("login_key"), "uid", held.getString("uid"), "wifiname", held.getString("wifiname"));
        Intent next = waitForStart(qr.get());
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(MyDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The screen is destroyed so its polling does not keep running into the list screen built
        // next.
        qr.pause().stop().destroy();

        MyDeviceActivity devices = Robolectric.buildActivity(MyDeviceActivity.class, next).setup().get();
        TestBackend.settle();
        assertTrue(shows(devices, "办公室"));
        // The list now shows the newly bound "办公室" beside the seeded "三年级一班".
        assertTrue(shows(devices, "三年级一班"));
    }

    @Test
    public void deviceListOpensManagementWhereUnbindingTakesTheDeviceOff() {
        MyDeviceActivity devices = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        TestBackend.settle();
        assertTrue(shows(devices, "三年级一班"));
        assertTrue(shows(devices, "连接时间:2017-03-01 08:30:00"));
        assertTrue(shows(devices, "已连接"));
        ((RecyclerView) devices.findViewById(R.id.my_device_activity_recyclerview)).getChildAt(0).performClick();
        Intent manage = shadowOf(devices).getNextStartedActivity();
        assertEquals(ManageDeviceActivity.class.getName(), manage.getComponent().getClassName());

        ManageDeviceActivity screen = Robolectric.buildActivity(ManageDeviceActivity.class, manage).setup().get();
        screen.findViewById(R.id.manage_device_activity_button_unbind).performClick();
        TestBackend.settle();
        assertEquals("解除绑定成功！", ShadowToast.getTextOfLatestToast());
        // A newly built list, loaded from the backend again, no longer contains the unbound
        // device.
        MyDeviceActivity again = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        TestBackend.settle();
        assertFalse(shows(again, "三年级一班"));
    }

    @Test
    public void aListAnswerThatCannotBeReadIsToldAndTheShownDevicesStay() {
        MyDeviceActivity devices = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        TestBackend.settle();
        // Both an HTML body and an empty body must give the generic network failure toast.
        for (String body : new String[]{"<html>", ""}) {
            TestBackend.answerNext("device/list", body);
            // onRefresh is called directly, which triggers the reload without a swipe gesture.
            devices.onRefresh();
            TestBackend.settle();
            assertEquals(devices.getString(R.string.net_request_failed_error), ShadowToast.getTextOfLatestToast());
        }
        ((RecyclerView) devices.findViewById(R.id.my_device_activity_recyclerview)).getChildAt(0).performClick();
        assertEquals(ManageDeviceActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pollingStopsWithTheScreenAndResumesWithIt() throws Exception {
        // The QR screen is started with a hand-built intent whose login_key comes straight from
        // the backend, skipping the add screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceQrCodeActivity.class)
                .putExtra("wifiname", "教室").putExtra("password", "12345678")
                .putExtra("login_key", call("device/scanning_key").getString("login_key"));
        ActivityController<AddDeviceQrCodeActivity> qr = Robolectric.buildActivity(AddDeviceQrCodeActivity.class, intent).setup();
        JSONObject held = scanQr(qr.get());
        qr.pause().stop();
        // Gives the stopped threads 200 ms to finish before they are counted.
        Thread.sleep(200);
        assertEquals(0, pollers());
        // After restart and resume, polling runs again; the start of MyDeviceActivity after
        // device/scan below is the proof.
        qr.restart().resume();
        call("device/scan", "login_key", held.getString("login_key"), "uid", held.getString("uid"), "wifiname", held.getString("wifiname"));
        assertEquals(MyDeviceActivity.class.getName(), waitForStart(qr.get()).getComponent().getClassName());
        qr.pause().stop().destroy();
        Thread.sleep(200);
        assertEquals(0, pollers());
    }

    @Test
    public void wifiOffIsToldAndTheListStaysEmpty() {
        // Wi-Fi is turned off before the screen is built, so its check at creation shows the toast
        // and the network list has no rows.
        wifi().setWifiEnabled(false);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        assertEquals("WIFI未打开", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.add_device_activity_textview_arrow).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(0, ((ListView) popup.getContentView().findViewById(R.id.popwindow_wifi_listview)).getAdapter().getCount());
    }
}
