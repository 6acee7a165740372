/*
 * Robolectric tests for events (活动) and merchant ranking. They check ranking order by packets
 * sent, the radar link and the empty-event toast, event list and detail with the shake screen, and
 * that a failed pull-up reloads the same page. They also cover sponsoring from the detail popup or
 * a separate sponsor screen, and a user opening a sponsored packet only once. setUp logs in a new
 * user. merchant() swaps in an approved merchant whose shop id it keeps in shopId for later
 * backend posts. List rows are read by rendering every adapter view and flattening its texts, so
 * rows are matched by substring.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.redpacket.activity.AcActivity;
import com.example.redpacket.activity.AcJointivity;
import com.example.redpacket.activity.MoneyRechargeActivity;
import com.example.redpacket.activity.OpenACRedActivity;
import com.example.redpacket.activity.RadarActivity;
import com.example.redpacket.activity.RankActivity;
import com.example.redpacket.activity.SendRedMActivity;
import com.example.redpacket.activity.SendRedNumActivity;
import com.example.redpacket.activity.SendRedShoplistActivity;
import com.example.redpacket.activity.SharkACredActivity;
import com.example.redpacket.entity.Shop;
import com.example.redpacket.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Screen of the current login. merchant() replaces it when a merchant logs in.
     */
    private MainActivity main;
    /**
     * Shop created by the latest merchant() call. The ranking test launches packets from it.
     */
    private int shopId;

    @Before
    public void setUp() throws Exception {
        backend();
        String phone = register("secret1");
        main = login(phone, "secret1");
    }

    /** Logs in a new user whose merchant application the back office approved, with a device and a shop. */
    private String merchant(String appellation) throws Exception {
        // Registers and logs in a new user, makes them a merchant, then creates a shop. The shop's
        // beacon name is HDTX followed by the phone.
        String phone = register("secret1");
        main = login(phone, "secret1");
        Screens.merchant(main, phone, appellation);
        shopId = shopWithBeacon(AppContext.userinfo.getIdentity(), AppContext.buinfo.getMerchantIdentity(), appellation + "店", "HDTX" + phone);
        return phone;
    }

    /** The merchant pays this amount in on the recharge screen. */
    private static void recharge(String phone, String yuan) throws Exception {
        // MoneyRechargeActivity is started with a "min" extra of "10", and pay completes a payment
        // of the given yuan on it.
        pay(phone, Robolectric.buildActivity(MoneyRechargeActivity.class, new Intent().putExtra("min", "10")).setup().get(), yuan);
    }

    /** Opens the event list from the home tab and the detail of this event. */
    private AcActivity eventDetail(String name) throws Exception {
        click(main, R.id.home_ac);
        AcActivity ac = open(AcActivity.class);
        // lv_ac_list wraps the list for pulling; its child at index 1 is the ListView.
        ListView lv = (ListView) ((ViewGroup) ac.findViewById(R.id.lv_ac_list)).getChildAt(1);
        waitFor(() -> indexOf(rows(lv), name) >= 0);
        int row = indexOf(rows(lv), name);
        // The row is clicked by position with no view, using the row index as both position and
        // id.
        lv.performItemClick(null, row, row);
        waitFor(() -> ac.findViewById(R.id.ll_ac_det).getVisibility() == View.VISIBLE);
        return ac;
    }

    /** The texts of a list's rows as they show. */
    private static List<String> rows(ListView lv) {
        // Each position is rendered with getView(i, null, lv), so rows that are scrolled off
        // screen are counted too.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString() : shown(row));
        }
        return texts;
    }

    /**
     * Joins the texts of a view tree depth-first, separated by spaces. For example, a group
     * holding "A" and a group of "B" and "C" gives "A B C". Views that are neither text nor group
     * add nothing.
     */
    private static String shown(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(shown(((ViewGroup) v).getChildAt(i))).append(' ');
        }
        return s.toString().trim();
    }

    /** Shakes the phone as the accelerometer reports it, with Bluetooth on if the phone has it. */
    private static void shakePhone(SharkACredActivity a) {
        // getDefaultAdapter is null when Bluetooth support is switched off in the shadow. In that
        // case the shake goes ahead without enabling anything.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }
        // Calls the screen's sensor listener directly with a strong sideways reading (x 25) on top
        // of gravity on z.
        a.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{25f, 0f, 9.8f}).build());
    }

    /**
     * Index of the first row that contains part, or −1 if no row does.
     */
    private static int indexOf(List<String> rows, String part) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rankingShowsMerchantsByPacketsSent() throws Exception {
        // The nanoTime suffix keeps these names from matching rows left by other tests.
        String fewer = "甲店" + System.nanoTime(), more = "乙店" + System.nanoTime();
        for (String name : new String[]{fewer, more}) {
            recharge(merchant(name), "10");
            // Launches packets directly through the backend: 2 for the first merchant and 5 for
            // the second, each launch with 10 yuan.
            assertEquals(200, post("System/MerchantTotal/RedLaunch", "merchantIdentity", AppContext.buinfo.getMerchantIdentity(), "redstyle", 1,
                    "totalMall", name == fewer ? 2 : 5, "totalMoney", "10", "delivery", 1, "ProLanguage", "开业大吉",
                    "merchantShopIdentity", shopId).getInt("status"));
        }
        // Clears the app's cached ranking so RankActivity fetches it anew.
        Constants.ranklisttafter.clear();
        click(main, R.id.bu_hone_rank);
        RankActivity rank = open(RankActivity.class);
        List<String> rows = rows((ListView) rank.findViewById(R.id.lv_rank_bu));
        // The top merchant is shown in tv_rank_one apart from the list. Prepending it lets the
        // index checks cover the whole ranking.
        rows.add(0, ((TextView) rank.findViewById(R.id.tv_rank_one)).getText().toString());
        assertTrue(rows.toString(), indexOf(rows, more) >= 0 && indexOf(rows, more) < indexOf(rows, fewer));
        assertTrue(rows.get(indexOf(rows, more)).contains("发出红包5个"));
        assertTrue(rows.get(indexOf(rows, fewer)).contains("发出红包2个"));
    }

    @Test
    public void homeTabOpensTheRadarAndSaysWhenThereIsNoEvent() throws Exception {
        click(main, R.id.fl_radar);
        // The radar button starts RadarActivity.
        assertEquals(RadarActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With every event ended, opening the event tab only toasts that there are none.
        backend().events.endAll();
        click(main, R.id.home_ac);
        waitForToast("暂无活动");
    }

    @Test
    public void eventListAndDetail() throws Exception {
        String name = "春节活动" + System.nanoTime();
        // create returns the event id, which the shake intent must carry as the string extra
        // "acid".
        int id = backend().events.create(name, "摇一摇抢商家赞助的红包");
        AcActivity ac = eventDetail(name);
        assertEquals(name, text(ac, R.id.tv_ac_name));
        assertEquals("摇一摇抢商家赞助的红包", text(ac, R.id.tv_ac_text));
        // No merchant has sponsored yet, so the detail counts no packets left.
        assertEquals("剩余红包0个", text(ac, R.id.tv_ac_count));
        click(ac, R.id.bu_ac_shake);
        Intent shake = nextStarted();
        assertEquals(SharkACredActivity.class.getName(), shake.getComponent().getClassName());
        assertEquals(String.valueOf(id), shake.getStringExtra("acid"));
        shakePhone(Robolectric.buildActivity(SharkACredActivity.class, shake).setup().get());
        waitForToast("活动红包已被抢完");//还没有商家赞助
        // Clears the first toast so the next wait must see a new one.
        ShadowToast.reset();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);//没有蓝牙的手机也能摇
        try {
            shakePhone(Robolectric.buildActivity(SharkACredActivity.class, shake).setup().get());
            waitForToast("活动红包已被抢完");
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
        click(ac, R.id.ll_tBack);//详情返回列表
        assertEquals(View.VISIBLE, ac.findViewById(R.id.lv_ac_list).getVisibility());
    }

    @Test
    public void aPullUpThatFailedLoadsThatPageNextTime() throws Exception {
        backend().events.endAll();
        // With 25 events, the first page holds 第25 to 第16, and the next page starts at 第15.
        for (int n = 1; n <= 25; n++) {//每页10个，最新的在前
            backend().events.create("第" + n + "个活动", "");
        }
        click(main, R.id.home_ac);
        AcActivity ac = open(AcActivity.class);
        ListView lv = (ListView) ((ViewGroup) ac.findViewById(R.id.lv_ac_list)).getChildAt(1);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        // The first pull-up fails while the backend is down. The next pull-up must load that same
        // page instead of skipping past it.
        backend().down = true;
        try {
            pullUp(ac, lv);
            waitForToast("网络连接超时");
        } finally {
            backend().down = false;
        }
        pullUp(ac, lv);
        waitFor(() -> lv.getAdapter().getCount() > 10);
        // Row 10 is the first row of the second page, so it must be 第15个活动.
        assertTrue(rows(lv).get(10).startsWith("第15个活动"));
    }

    /** A finger scrolls the event list to its end and pulls it up. */
    private static void pullUp(AcActivity ac, ListView lv) {
        // Selects the last row and drains the main looper so the list sits at its end. Then it
        // drags up 400 px from the middle of the wrapper.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View view = ac.findViewById(R.id.lv_ac_list);
        pull(view, view.getHeight() / 2f, view.getHeight() / 2f - 400);
    }

    /** Taps "参加活动" in the detail, picks the shop in the popup, types money and count and sponsors. */
    private static void sponsor(AcActivity ac, String shop, String money, String count) throws Exception {
        // Clearing toasts first lets the wait below tell a fresh toast or popup from an old one.
        ShadowToast.reset();
        click(ac, R.id.bu_ac_join);
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View pop = popup();
        Spinner shops = pop.findViewById(R.id.pop_sp_bu);
        // The merchant's shop must be the spinner's first entry. The selection listener is called
        // directly to pick it.
        assertEquals(shop, ((Shop) shops.getAdapter().getItem(0)).getShopName());
        shops.getOnItemSelectedListener().onItemSelected(shops, null, 0, 0);
        ((TextView) pop.findViewById(R.id.et_pop_sponsor_money)).setText(money);
        ((TextView) pop.findViewById(R.id.et_pop_sponsor_num)).setText(count);
        pop.findViewById(R.id.tv_pop_now_sponsor).performClick();
    }

    /** Shakes on the event's shake screen and taps the packet it found; returns the packet screen. */
    private static OpenACRedActivity shakeAndOpen(SharkACredActivity shake) throws Exception {
        // Shakes, opens the found packet, taps it, and waits for the loading dialog to close
        // before the result is read.
        shakePhone(shake);
        OpenACRedActivity open = open(OpenACRedActivity.class);
        click(open, R.id.openac_red);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return open;
    }

    @Test
    public void merchantSponsorsAnEventAndAUserOpensItsPacketOnce() throws Exception {
        String name = "店庆" + System.nanoTime(), appellation = "张记" + System.nanoTime();
        int id = backend().events.create(name, "赞助商家的红包");
        String phone = merchant(appellation);
        AcActivity ac = eventDetail(name);
        // 1.00 yuan split into 2 packets. With a zero balance the sponsor is refused.
        sponsor(ac, appellation + "店", "1.00", "2");
        waitForToast("余额不足，请先充值");
        recharge(phone, "10");
        sponsor(ac, appellation + "店", "1.00", "2");
        waitForToast("赞助成功");
        waitFor(() -> "剩余红包2个".equals(text(ac, R.id.tv_ac_count)));
        assertTrue(text(ac, R.id.tv_ac_sponsors).contains(appellation + "店 1.00元"));
        // After recharging 10, sponsoring 1.00 leaves 10 − 1.00 = 9.00.
        assertEquals(9.0, backend().income.merchantBalance(phone), 0.001);
        // The merchant's send log records the sponsorship with the event name and −1.00.
        assertTrue(backend().sends.log(phone).contains("赞助活动 " + name + " -1.00"));

        // In the event ranking, tapping the merchant row opens a dialog with the shop's address.
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();//活动排行
        click(rank, R.id.rb_rank_ac);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = rank.findViewById(R.id.lv_rank_ac);
        waitFor(() -> indexOf(rows(lv), appellation) >= 0);
        lv.performItemClick(null, indexOf(rows(lv), appellation), 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(dialog()).contains("地址：人民路1号"));

        // A new user shakes on this event and gets one of the 2 packets: 1.00 / 2 = 0.50 yuan.
        String user = register("secret1");
        login(user, "secret1");
        SharkACredActivity shake = Robolectric.buildActivity(SharkACredActivity.class,
                new Intent().putExtra("acid", String.valueOf(id))).setup().get();
        OpenACRedActivity open = shakeAndOpen(shake);
        assertEquals(appellation + "店", text(open, R.id.openac_red_in));
        assertEquals("0.50元", text(open, R.id.openac_red_money));
        assertEquals(0.5, backend().balance(user), 0.001);
        OpenACRedActivity again = shakeAndOpen(shake);//第二个红包：同一用户不能再领
        // The second open shows no amount and leaves the balance at 0.50.
        assertEquals(View.GONE, again.findViewById(R.id.openac_red_money).getVisibility());
        assertEquals(0.5, backend().balance(user), 0.001);
    }

    /** Taps a row of the sponsor screen, does what the screen it opens asks and hands its result back. */
    private static void choose(AcJointivity sponsorScreen, int row, Class<? extends Activity> type, int field, String value, int button) throws Exception {
        // Taps a row, builds the screen it started from the same intent, and either taps that
        // screen's first list item (when value is null) or types value and taps button. After the
        // screen finishes, its result code and intent are delivered back to the sponsor screen.
        click(sponsorScreen, row);
        Intent request = nextStarted();
        Activity screen = Robolectric.buildActivity(type, request).setup().get();
        if (value == null) {
            shadowOf((ListView) screen.findViewById(field)).performItemClick(0);
        } else {
            type(screen, field, value);
            click(screen, button);
        }
        waitFor(screen::isFinishing);
        shadowOf(sponsorScreen).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void merchantSponsorsFromTheSponsorScreen() throws Exception {
        String name = "周年庆" + System.nanoTime(), appellation = "李记" + System.nanoTime();
        backend().events.create(name, "商家赞助");
        String phone = merchant(appellation);
        recharge(phone, "10");
        click(eventDetail(name), R.id.bu_ac_sponsor);
        AcJointivity sponsorScreen = open(AcJointivity.class);
        click(sponsorScreen, R.id.rl_bun_num);
        // Tapping the count row before any amount is set is refused.
        waitForToast("请先输入红包金额");
        // Shop, amount and count are chosen in that order, since count needs an amount first.
        choose(sponsorScreen, R.id.rl_bun_seleshop, SendRedShoplistActivity.class, R.id.lv_sendred_shoplist, null, 0);
        choose(sponsorScreen, R.id.rl_bun_money, SendRedMActivity.class, R.id.et_sendred_get, "3", R.id.bu_sendred_sure);
        choose(sponsorScreen, R.id.rl_bun_num, SendRedNumActivity.class, R.id.et_sendred_num, "3", R.id.bu_sendred_numsure);
        click(sponsorScreen, R.id.bu_ac_zz);
        waitForToast("赞助成功");
        assertTrue(sponsorScreen.isFinishing());
        // Sponsoring 3 yuan from a balance of 10 leaves 7.
        assertEquals(7.0, backend().income.merchantBalance(phone), 0.001);
    }
}
