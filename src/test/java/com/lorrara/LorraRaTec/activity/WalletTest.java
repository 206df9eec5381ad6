/*
 * Exercises the wallet screens under Robolectric: the balances and their hide toggle, paged trade
 * records, adding and changing the bank card, and withdrawals, all against the test backend with a
 * signed-in teacher. setUp fills CacheObject.MONEY_INSTANCE from teacher/info and clears
 * CacheObject.BIND_BANK_INFO before each test. Tests that need a card bind one either on the
 * backend or through the add screen. Each next screen is built from the intent the previous one
 * started, so extras travel between screens as they would in the app. Failures show up as a toast
 * while the screen stays open.
 */
package com.lorrara.LorraRaTec.activity;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.TestBackend;
import com.lorrara.LorraRaTec.model.cachemodel.MoneyResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

/** The wallet: balances, trade records, the bank card line, withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.signIn();
        // What the "me" tab caches from the teacher's record before it opens the wallet.
        CacheObject.MONEY_INSTANCE = JSON.parseObject(call("teacher/info", "access_token", DataUtils.getAssessToken())
                .toJSONString(), MoneyResult.class);
        // Cleared before each test so a card cached by an earlier test does not decide whether the
        // wallet shows the add line or the change line.
        CacheObject.BIND_BANK_INFO = null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return a;
    }

    private static ActivityController<MyWalletActivity> wallet() {
        // Returns the controller rather than the activity so a test can pause and resume the
        // wallet, as when another screen covers it and then returns.
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class).setup();
        settle();
        return c;
    }

    /** Picks a bank on the popup's wheel, fills in name, card number and phone, and commits (ids in that order). */
    private static void bindCard(Activity a, int bank, String card, int bankRow, int name, int num, int phone, int commit) {
        // The bank is picked by index on the popup's wheel and confirmed with the popup's OK
        // button. The change screen's popup uses the same add-screen ids.
        a.findViewById(bankRow).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.add_bank_activity_data)).setCurrentItem(bank);
        popup.findViewById(R.id.add_bank_activity_textview_ok).performClick();
        type(a, name, "张老师");
        type(a, num, card);
        type(a, phone, "13800000000");
        // The commit button must already be enabled with all fields filled; otherwise the tap
        // would do nothing and later checks could pass without a bind.
        assertTrue(a.findViewById(commit).isEnabled());
        a.findViewById(commit).performClick();
        settle();
    }

    @Test
    public void walletShowsBalancesAndCheckboxHidesThem() {
        MyWalletActivity a = wallet().get();
        // The three figures fit together: 1280.00 available and 300.00 frozen make the 1580.00
        // total.
        assertEquals("1280.00", text(a, R.id.my_wallet_activity_edittext_money));
        assertEquals("1580.00", text(a, R.id.my_wallet_activity_textview_total_money));
        assertEquals("300.00", text(a, R.id.my_wallet_activity_textview_frezon_money));
        TextView money = (TextView) a.findViewById(R.id.my_wallet_activity_edittext_money);
        a.findViewById(R.id.my_wallet_activity_checkbox_show).performClick();
        // Checking the box masks the balance with a password transformation. Checking it again
        // leaves no transformation at all.
        assertTrue(money.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.findViewById(R.id.my_wallet_activity_checkbox_show).performClick();
        assertNull(money.getTransformationMethod());
    }

    @Test
    public void tradeRecordsLoadPageByPageToTheLastShortPage() {
        MyWalletActivity a = wallet().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.my_wallet_activity_recyclerview);
        // The first page holds 20 records plus one footer row for the load-more view.
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2016-04-19 10:00:00", text(newest, R.id.my_wallet_activity_textview_time));
        assertEquals("充值", text(newest, R.id.my_wallet_activity_textview_type));

        // Scrolling far past the end loads the next page: 20 more records, then a short page of 5.
        // One more scroll adds nothing, so 45 records is the end.
        list.scrollBy(0, 100000);
        settle();
        assertEquals(40 + 1, list.getAdapter().getItemCount());
        // The list must keep its scroll position when rows are added rather than jump back to the
        // top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        list.scrollBy(0, 100000);
        settle();
        assertEquals(45 + 1, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        settle();
        assertEquals(45 + 1, list.getAdapter().getItemCount());
        View oldest = list.findViewHolderForAdapterPosition(44).itemView;
        assertEquals("2016-01-02 09:00:00", text(oldest, R.id.my_wallet_activity_textview_time));
        // Position 44 is the oldest record, and the footer at position 45 shows the nothing-more
        // text.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(45).itemView
                .findViewById(R.id.view_load_more_textview_noting).getVisibility());
    }

    @Test
    public void bankLineAddsACardAndChangesIt() {
        ActivityController<MyWalletActivity> c = wallet();
        MyWalletActivity w = c.get();
        assertEquals(View.VISIBLE, w.findViewById(R.id.my_wallet_activity_linearlayout_bank_add).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.my_wallet_activity_linearlayout_bank_change).getVisibility());

        w.findViewById(R.id.my_wallet_activity_linearlayout_bank_add).performClick();
        // The add screen is built from the intent the wallet started, with whatever extras the
        // wallet put on it.
        AddBankActivity add = start(AddBankActivity.class, shadowOf(w).getNextStartedActivity());
        // Wheel item 3 gives 中国建设银行, and the bank line shows the bank with the card's last four
        // digits, 8901.
        bindCard(add, 3, "6222020012345678901", R.id.add_bank_activity_linearlayout_bank, R.id.add_bank_activity_edittext_name,
                R.id.add_bank_activity_edittext_num, R.id.add_bank_activity_edittext_phone_num, R.id.add_bank_activity_button_commit);
        assertTrue(add.isFinishing());
        // Pausing and resuming the wallet plays its return from the add screen, and the bank line
        // must then be reloaded.
        c.pause().resume();
        settle();
        assertEquals("中国建设银行(8901)", text(w, R.id.my_wallet_activity_textview_bank_name));
        assertEquals(View.GONE, w.findViewById(R.id.my_wallet_activity_linearlayout_bank_add).getVisibility());

        w.findViewById(R.id.my_wallet_activity_linearlayout_bank_change).performClick();
        ChangeBankActivity change = start(ChangeBankActivity.class, shadowOf(w).getNextStartedActivity());
        assertEquals("中国建设银行(8901)", text(change, R.id.change_bank_activity_textview_bank_name));
        // The card number is typed with spaces, yet the last four digits shown are still 6789.
        bindCard(change, 4, "6225 8801 2345 6789", R.id.change_bank_activity_linearlayout_bank,
                R.id.change_bank_activity_edittext_name, R.id.change_bank_activity_edittext_num,
                R.id.change_bank_activity_edittext_phone_num, R.id.change_bank_activity_button_commit);
        assertTrue(change.isFinishing());
        c.pause().resume();
        settle();
        assertEquals("招商银行(6789)", text(w, R.id.my_wallet_activity_textview_bank_name));
    }

    @Test
    public void bindAnswersThatCantBeReadAreFailures() {
        AddBankActivity add = start(AddBankActivity.class, null);
        // An HTML body here, and an empty one for the change screen, make the bind reply
        // unreadable. Each screen must stay open and show the network-failure toast.
        TestBackend.answerNext("wallet/bind_bank", "<html>");
        bindCard(add, 3, "6222020012345678901", R.id.add_bank_activity_linearlayout_bank, R.id.add_bank_activity_edittext_name,
                R.id.add_bank_activity_edittext_num, R.id.add_bank_activity_edittext_phone_num, R.id.add_bank_activity_button_commit);
        assertFalse(add.isFinishing());
        assertEquals("网络请求失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        ChangeBankActivity change = start(ChangeBankActivity.class, null);
        TestBackend.answerNext("wallet/bind_bank", "");
        bindCard(change, 4, "6225880123456789", R.id.change_bank_activity_linearlayout_bank,
                R.id.change_bank_activity_edittext_name, R.id.change_bank_activity_edittext_num,
                R.id.change_bank_activity_edittext_phone_num, R.id.change_bank_activity_button_commit);
        assertFalse(change.isFinishing());
        assertEquals("网络请求失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }

    private WithDrawActivity withdrawScreen() {
        // Binds a card directly on the backend, so the withdraw screen has a bank line without
        // going through the add screen.
        call("wallet/bind_bank", "access_token", DataUtils.getAssessToken(), "b_id", "1", "card", "6222020012345678901",
                "name", "张老师", "phone", "13800000000");
        MyWalletActivity w = wallet().get();
        w.findViewById(R.id.my_wallet_activity_textview_withdraw).performClick();
        WithDrawActivity a = start(WithDrawActivity.class, shadowOf(w).getNextStartedActivity());
        assertEquals("中国工商银行(8901)", text(a, R.id.whithdraw_activity_textview_bank_name));
        // The withdrawable amount is the 1280.00 available balance cached in setUp.
        assertEquals("可提现金额￥1280.00", text(a, R.id.whithdraw_activity_textview_money));
        return a;
    }

    @Test
    public void withdrawalWithinBalanceShowsResultAndNewRecord() {
        WithDrawActivity a = withdrawScreen();
        type(a, R.id.withdraw_activity_edittext_money, "200");
        a.findViewById(R.id.withdraw_activity_button_withdraw).performClick();
        settle();
        WithDrawResultActivity result = start(WithDrawResultActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("￥200", text(result, R.id.withdraw_result_activity_textview_withdraw_money));
        // Withdrawing 200 from 1280.00 leaves 1080.00 on the account line.
        assertEquals("账户余额：￥1080.00元", text(result, R.id.whithdraw_result_activity_textview_money));

        result.findViewById(R.id.whithdraw_result_activity_imagebutton_back).performClick();
        // The result screen's back button starts a wallet screen, so the wallet is built from that
        // intent to read the updated figures.
        MyWalletActivity w = start(MyWalletActivity.class, shadowOf(result).getNextStartedActivity());
        assertEquals("1080.00", text(w, R.id.my_wallet_activity_edittext_money));
        // The frozen amount grows by the withdrawal, 300.00 + 200 = 500.00, while the available
        // balance falls to 1080.00.
        assertEquals("500.00", text(w, R.id.my_wallet_activity_textview_frezon_money));
        View newest = ((RecyclerView) w.findViewById(R.id.my_wallet_activity_recyclerview)).findViewHolderForAdapterPosition(0).itemView;
        // The newest trade record is the withdrawal: amount 200.00 and balance after it 1080.00.
        assertEquals("提现", text(newest, R.id.my_wallet_activity_textview_type));
        assertEquals("200.00", text(newest, R.id.my_wallet_activity_edittext_money));
        assertEquals("1080.00", text(newest, R.id.my_wallet_activity_textview_overage_num));
    }

    @Test
    public void withdrawalOverBalanceShowsTheRefusal() {
        WithDrawActivity a = withdrawScreen();
        // 1280.01 is one cent over the 1280.00 balance. The refusal must start no screen and leave
        // the backend's money at 1280.00.
        type(a, R.id.withdraw_activity_edittext_money, "1280.01");
        a.findViewById(R.id.withdraw_activity_button_withdraw).performClick();
        settle();
        assertEquals("可提现余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("1280.00", call("teacher/info", "access_token", DataUtils.getAssessToken()).getString("money"));
    }

    @Test
    public void withdrawalAnswerThatCantBeReadIsAFailure() {
        WithDrawActivity a = withdrawScreen();
        type(a, R.id.withdraw_activity_edittext_money, "200");
        // Set after typing and just before the tap, so only the withdraw request gets the
        // unreadable reply.
        TestBackend.answerNext("wallet/withdraw", "<html>");
        a.findViewById(R.id.withdraw_activity_button_withdraw).performClick();
        settle();
        assertEquals("网络请求失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
