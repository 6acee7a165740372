/*
 * Drives the merchant's recharge and send flow through the real screens under Robolectric, against
 * the stub server. Each test registers and logs in a fresh phone, makes it a merchant with a shop,
 * and recharges through the cashier. It then fills the send form by opening each row's screen,
 * typing, confirming and handing that screen's result back to the form, as startActivityForResult
 * would. The checks read the toasts the app shows and the server's records of sends, balance and
 * log.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.example.redpacket.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Merchants recharge their balance and send red packets from it. */
@RunWith(RobolectricTestRunner.class)
public class SendRedTest {

    /**
     * Set afresh in setUp for each test; the merchant, recharge and backend lookups all key on it.
     */
    private String phone;
    /**
     * Assigned only by merchantWithShop, so it is null in tests that never call it.
     */
    private ShopSetActivity shopSet;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs backend() before register, so the stub server is started before the register screen
        // asks it for a code.
        backend();
        phone = register("secret1");
        main = login(phone, "secret1");
    }

    /** A merchant with a shop of this name. */
    private void merchantWithShop(String name) throws Exception {
        // Binds exactly two devices because pickDevice asserts two rows in the picker, and
        // fillShop ticks row 1, the second one.
        shopSet = merchantWithDevices(main, phone, "HDTX0001", "HDTX0002");
        fillShop(shopSet, name);
        click(shopSet, R.id.bu_addshop);
        // The shop is added by a server round trip, so the test waits for the toast rather than
        // checking right after the click.
        waitForToast("店铺添加成功");
    }

    /** Taps a row of the send form and returns the screen it opens. */
    private static <T extends Activity> T row(Activity send, int row, Class<T> type) throws Exception {
        click(send, row);
        // nextStarted waits for the intent the row's click started; building the screen from it
        // lets back() use screen.getIntent() as the request.
        return Robolectric.buildActivity(type, nextStarted()).setup().get();
    }

    /** Hands the screen's result back to the send form. */
    private static void back(Activity send, Activity screen) {
        // Fails here with a clear message rather than handing a null result to the form.
        assertFalse("no result", shadowOf(screen).getResultIntent() == null);
        shadowOf(send).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Fills the send form through its screens: amount, count, the first shop (with delivery row), slogan. */
    private void fill(BunSendActivity send, String money, String count, int delivery, String slogan) throws Exception {
        SendRedMActivity amount = row(send, R.id.rl_user_sendmoney, SendRedMActivity.class);
        type(amount, R.id.et_sendred_get, money);
        click(amount, R.id.bu_sendred_sure);
        // Only the amount screen is waited on: it checks the balance with the server before
        // finishing, as the first test's "余额充足" toast shows.
        waitFor(amount::isFinishing);
        back(send, amount);
        SendRedNumActivity num = row(send, R.id.rl_user_sendrednum, SendRedNumActivity.class);
        type(num, R.id.et_sendred_num, count);
        click(num, R.id.bu_sendred_numsure);
        back(send, num);
        SendRedShoplistActivity where = row(send, R.id.rl_user_selsetshop, SendRedShoplistActivity.class);
        // A delivery of 0 leaves the delivery choice as it is; otherwise it is the view id to
        // click, such as R.id.ll_cb_ch.
        if (delivery != 0) {
            click(where, delivery);
        }
        // Picks the first shop in the list, which is the only one merchantWithShop adds.
        shadowOf((ListView) where.findViewById(R.id.lv_sendred_shoplist)).performItemClick(0);
        back(send, where);
        SendRedShopInActivity in = row(send, R.id.rl_user_sendredin, SendRedShopInActivity.class);
        type(in, R.id.et_sendred_shopin, slogan);
        click(in, R.id.bu_sendred_sure);
        back(send, in);
    }

    /** Sends the form, confirms the dialog and waits for the server's answer. */
    private static void send(Activity send, String answer) throws Exception {
        click(send, R.id.bu_sendred_send);
        // The send button asks for confirmation in a dialog before anything reaches the server.
        clickText(dialog(), "确定");
        waitForToast(answer);
    }

    @Test
    public void anAmountAboveTheBalanceOffersTheRechargeWhichRaisesItOnlyWhenPaid() throws Exception {
        merchantWithDevices(main, phone);
        SendRedMActivity amount = Robolectric.buildActivity(SendRedMActivity.class,
                new Intent().putExtra("code", "1").putExtra("Code", "")).setup().get();
        click(amount, R.id.bu_sendred_sure);
        waitForToast("请输入金额");
        type(amount, R.id.et_sendred_get, "30");
        click(amount, R.id.bu_sendred_sure);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), "余额不足，是否充值") != null);
        clickText(dialog(), "充值");
        MoneyRechargeActivity pay = open(MoneyRechargeActivity.class);
        assertEquals("最低充值10元", ((android.widget.EditText) pay.findViewById(R.id.et_recharge_money)).getHint().toString());
        pay(phone, pay, "50");
        assertEquals("余额：50.00", text(pay, R.id.tv_recharge_balance));
        // The recharge screen returns result code 1 and the paid amount as the "data" extra.
        assertEquals(1, shadowOf(pay).getResultCode());
        assertEquals("50", shadowOf(pay).getResultIntent().getStringExtra("data"));
        assertEquals(50, backend().income.merchantBalance(phone), 0);

        // The second tap passes because the balance is now 50, which covers the 30 entered.
        click(amount, R.id.bu_sendred_sure);
        waitForToast("余额充足");
        assertEquals(1, shadowOf(amount).getResultCode());
        assertEquals("30", shadowOf(amount).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void sendAPublicThenAPasswordPacketFromAShop() throws Exception {
        merchantWithShop("李记小馆");
        pay(phone, Robolectric.buildActivity(MoneyRechargeActivity.class, new Intent().putExtra("min", "10")).setup().get(), "100");
        BunSendActivity send = Robolectric.buildActivity(BunSendActivity.class).setup().get();
        fill(send, "10", "3", R.id.ll_cb_ch, "欢迎光临");
        click(send, R.id.bu_sendred_send);
        assertNotNull(find(dialog(), "店铺：李记小馆\n金额：10\n红包个数：3"));
        clickText(dialog(), "确定");
        waitForToast("红包发送成功");
        assertFalse(((CheckBox) send.findViewById(R.id.usercb_money)).isChecked());

        click(send, R.id.tv_f_sendred_two);//口令红包：单个至少1元
        assertEquals("单个红包金额:1-5000元", text(send, R.id.tv_f_sendred_t));
        fill(send, "20", "2", 0, "芝麻开门");
        send(send, "红包发送成功");
        assertEquals(Arrays.asList("李记小馆,1,3,欢迎光临,3,1000", "李记小馆,2,1,芝麻开门,2,2000"), backend().sends.sent(phone));
        // The balance is 100 recharged minus 10 and 20 sent, which gives 70.
        assertEquals(70, backend().income.merchantBalance(phone), 0.001);
        assertEquals(Arrays.asList("充值 100.00", "发红包 -10.00", "发红包 -20.00"), backend().sends.log(phone));
    }

    @Test
    public void theCountScreenAndTheServerRefuseWhatIsOutOfRange() throws Exception {
        merchantWithShop("李记小馆");
        // Recharges only 20 yuan, so the amount of 30 injected later exceeds the balance.
        pay(phone, Robolectric.buildActivity(MoneyRechargeActivity.class, new Intent().putExtra("min", "10")).setup().get(), "20");
        BunSendActivity send = Robolectric.buildActivity(BunSendActivity.class).setup().get();
        click(send, R.id.rl_user_sendrednum);
        waitForToast("请先输入红包金额");
        click(send, R.id.bu_sendred_send);
        waitForToast("输入有误");
        fill(send, "10", "1", 0, "欢迎光临");
        click(send, R.id.tv_f_sendred_two);//口令红包：10元最多10个
        SendRedNumActivity num = row(send, R.id.rl_user_sendrednum, SendRedNumActivity.class);
        assertEquals("10", text(num, R.id.bu_sendred_maxnum));
        type(num, R.id.et_sendred_num, "11");
        click(num, R.id.bu_sendred_numsure);
        waitForToast("请输入区间内的红包个数");
        // Eleven digits exceed the int range; the screen must stay open rather than return a
        // count.
        type(num, R.id.et_sendred_num, "99999999999");//more than a number can hold
        click(num, R.id.bu_sendred_numsure);
        assertFalse(num.isFinishing());

        //what the screens would not hand back, the server refuses
        send.onActivityResult(2, 2, new Intent().putExtra("data", "11"));
        // The injected count of 11 exceeds the maximum of 10 for a 10-yuan password packet, so the
        // server refuses it.
        send(send, "红包个数应在1-10之间");
        send.onActivityResult(2, 2, new Intent().putExtra("data", "2"));
        send.onActivityResult(1, 1, new Intent().putExtra("data", "10001"));
        // 10001 yuan over 2 packets is 5000.5 each, just over the 5000 limit.
        send(send, "单个红包金额:1-5000元");
        send.onActivityResult(1, 1, new Intent().putExtra("data", "30"));
        // An amount of 30 exceeds the balance of 20.
        send(send, "余额不足");
        send.onActivityResult(1, 1, new Intent().putExtra("data", "10"));
        send.onActivityResult(3, 3, new Intent().putExtra("data", "9999").putExtra("shopname", "别家").putExtra("delivery", "1"));
        // Shop identity 9999 is injected directly, so the server finds no such shop.
        send(send, "店铺不存在");
        // Every refused send leaves the 20 recharged untouched.
        assertEquals(20, backend().income.merchantBalance(phone), 0);
    }
}
