package com.example.redpacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.example.redpacket.activity.MoneyRechargeActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.redpacket.stub.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** What the tests share: the stub server, the screens' clicks and waits for the server's answers. */
public class Screens {

    /**
     * Each run starts at its own base, so phones registered on the stub server by an earlier run
     * are not reused. For example, a nanoTime remainder of 123456 gives 13812345600. Starts are
     * 100 apart, so runs using under 100 phones each never overlap.
     */
    private static long nextPhone = 13800000000L + (System.nanoTime() % 1000000) * 100;

    public static Backend backend() throws Exception {
        return Backend.start();
    }

    public static String newPhone() {
        // Post-increment: every call returns a number not handed out before in this class's
        // lifetime.
        return String.valueOf(nextPhone++);
    }

    /** Idles the main looper until the condition holds (the server's answer has arrived), or fails after 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Answers posted to the main looper only run when it is idled, so idle before each
            // check, not after.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The timeout is checked only after the condition, so a condition that turns true on
            // the last pass still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen to change");
            }
            // Gives the server and network threads time to answer between passes.
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity started and returns its intent. */
    public static Intent nextStarted() throws Exception {
        // A one-slot array, because the lambda can only capture effectively final variables; it
        // carries the intent out.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // and no later wait sees this one again.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity started, checks its class and creates it. */
    public static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent = nextStarted();
        // The intent must name its component, or getComponent() is null and this throws.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the same intent so its extras reach the new screen; setup() runs create,
        // start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void waitForToast(String text) throws Exception {
        // Only the latest toast counts. If it already shows this text from an earlier step, the
        // wait returns at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The view must be a TextView or a subclass such as EditText.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Registers a new account through the register screen and returns its phone. */
    public static String register(String password) throws Exception {
        String phone = newPhone();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_reg_phone, phone);
        click(reg, R.id.tv_reg_msg);
        // The verification code arrives asynchronously; wait until the stub has recorded one for
        // this phone.
        waitFor(() -> backend().code(phone) != null);
        type(reg, R.id.et_reg_msg, backend().code(phone));
        type(reg, R.id.et_reg_pwd, password);
        click(reg, R.id.bu_reg);
        // Registering ends by starting the login screen. Opening it checks that and consumes the
        // intent, so later waits do not pick it up.
        open(LoginActivity.class);
        return phone;
    }

    /** Logs in through the login screen and returns the main screen. */
    public static MainActivity login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, password);
        click(login, R.id.bu_login);
        return open(MainActivity.class);
    }

    /** The profile settings as a user reaches them: the me tab, the personal centre, its avatar. */
    public static com.example.redpacket.activity.MySetingActivity profile(MainActivity main) throws Exception {
        click(main, R.id.tv_main_my);
        // Clicked on main because the me tab's views live in the main screen's window.
        click(main, R.id.iv_userf_persion);
        click(open(com.example.redpacket.activity.UserPersonActivity.class), R.id.user_head_uportrait);
        return open(com.example.redpacket.activity.MySetingActivity.class);
    }

    /** The card preview as a user reaches it: the card tab's preview row. */
    public static com.example.redpacket.activity.NameCardActivity cardPreview(MainActivity main) throws Exception {
        click(main, R.id.tv_main_card);
        click(main, R.id.tv_card_preview);
        return open(com.example.redpacket.activity.NameCardActivity.class);
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing this text in the latest dialog or popup. */
    public static void clickText(View root, String text) {
        // Depth-first, in child order: the first view whose whole text matches wins.
        View v = find(root, text);
        org.junit.Assert.assertNotNull("no view shows " + text, v);
        v.performClick();
        // Runs whatever the click posted before the caller checks its effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static View find(View v, String text) {
        // Whole-text equality, newlines included; a partial text never matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Non-groups skip the loop, because the instanceof check fails before any child is read.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View popup() {
        // Throws if no popup window has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A finger pulls the view from y0 to y1. */
    public static void pull(View v, float y0, float y1) {
        // All three events share downTime t and sit 10 ms apart at x = 10, so the view sees one
        // continuous gesture.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y0, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, y1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 10, y1, 0));
    }

    /** Posts a form to the stub server as another phone's app would, for what other screens set up; returns the answer. */
    public static org.json.JSONObject post(String path, Object... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The form alternates name, value; an odd length throws on the last name. Names go in as
        // given and only values are URL-encoded, e.g. "userName", 138… , "password", "pw" gives
        // userName=138…&password=pw.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(java.net.URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
        }
        // Every request goes to Constants.Url + path + "/alt/json".
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.example.redpacket.utils.Constants.Url + path + "/alt/json").openConnection();
        // With output enabled, HttpURLConnection sends a POST.
        c.setDoOutput(true);
        try (java.io.OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes("UTF-8"));
        }
        // For an HTTP error status getInputStream throws an IOException, so the caller gets an
        // exception rather than JSON.
        try (java.io.InputStream in = c.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Binds this beacon to the merchant and adds a shop with it, through the server; returns the shop's identity. */
    public static int shopWithBeacon(int user, int merchant, String shopName, String beacon) throws Exception {
        // The beacon is bound first; the shop launched next refers to it through
        // promotionalNumber.
        post("System/MerchantSetting/Bindinglaunch", "merchantIndentity", merchant, "equipmentSerialNumber", "SN" + beacon, "major", 1, "minor", 2, "equipmentNumber", beacon);
        return post("System/MerchantShop/ShopLaunch", "userIdentity", user, "shopName", shopName, "shopAddress", "人民路2号", "contactPhone", "13912345679",
                "shopIntroduction", "分店", "promotionalNumber", beacon, "shopUrl", "/upload/1.jpg", "businessLicenseUrl", "/upload/1.jpg")
                .getJSONObject("show_data").getJSONObject("list").getInt("identity");
    }

    /** A new merchant on another phone, set up through the server as the merchant's app would: a shop with this beacon, which
     * the back office records at (lat, lon), and 1000 yuan recharged (paid at the cashier) to send. Returns {merchant identity, shop identity}. */
    public static int[] merchantShop(String shopName, String beacon, double lat, double lon) throws Exception {
        String phone = newPhone();
        // Verifi has the server issue the code that the launch below must carry.
        post("System/AppUser/Verifi", "userName", phone);
        post("System/AppUser/launch", "userName", phone, "password", "pw", "verificationCode", backend().code(phone));
        int user = post("System/AppUser/login", "userName", phone, "password", "pw").getJSONObject("show_data").getInt("identity");
        post("System/ApplyMerchant/launch", "userId", user, "merchantName", "张三", "merchantAppellation", shopName + "老板",
                "merchantPhone", "13912345678", "detailedAddress", "人民路1号", "merchantText", "好吃");
        // The merchant identity is read only after the back office has approved the application.
        backend().merchants.approve(phone);
        int merchant = post("System/MerchantSetting/SelectShow", "userIdentity", user).getJSONObject("show_data").getJSONObject("list").getInt("identity");
        int shop = shopWithBeacon(user, merchant, shopName, beacon);
        String order = post("System/MerchantRechargeRecord/launches", "userIdentity", user, "money", 1000).getJSONObject("show_data").getString("orderNumber");
        // The order must be marked paid before launchs confirms it; an unpaid order leaves the
        // balance unchanged.
        PayTask.markPaid(order);
        post("System/MerchantRechargeRecord/launchs", "userIdentity", user, "orderNumber", order);
        backend().grab.place(shopName, lat, lon);
        // Returned in the order send() reads it: shop[0] merchant, shop[1] shop.
        return new int[]{merchant, shop};
    }

    /** The merchant sends packets from the shop: style 1 public / 2 口令, shares, total yuan, delivery (1 own shop, 2 national). */
    public static void send(int[] shop, int style, int shares, String yuan, int delivery, String slogan) throws Exception {
        org.json.JSONObject sent = post("System/MerchantTotal/RedLaunch", "merchantIdentity", shop[0], "merchantShopIdentity", shop[1],
                "redstyle", style, "totalMall", shares, "totalMoney", yuan, "delivery", delivery, "ProLanguage", slogan);
        // On failure the message shows the server's whole answer.
        org.junit.Assert.assertEquals(sent.toString(), 200, sent.getInt("status"));
    }

    /** A place of its own for each test: {latitude, longitude}. */
    public static double[] somewhere() {
        java.util.Random r = new java.util.Random();
        // Latitude 10–60, longitude 10–110, random, so one test's shops do not show on another's
        // radar.
        return new double[]{10 + r.nextDouble() * 50, 10 + r.nextDouble() * 100};
    }

    /** The phone's position, as the location service reports it. */
    public static void locate(double[] at) {
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(at[0]);
        l.setLongitude(at[1]);
        // Stamped now so the position reads as current.
        l.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** The radar at this position: its list of shops with packets. */
    public static android.widget.ListView radar(double[] at) throws Exception {
        // The position must be set before the radar screen is created so that it sees it.
        locate(at);
        Robolectric.buildActivity(com.example.redpacket.activity.RadarActivity.class).setup();
        return (android.widget.ListView) open(com.example.redpacket.activity.SerchREdListActivity.class).findViewById(R.id.lv_serchred_list);
    }

    /** Taps the public packet on the shake result screen, then 拆 in the popup. */
    public static void openPublic(com.example.redpacket.activity.SharkGetActivity get) {
        click(get, R.id.iv_sharkget_p);
        // The click must have shown the popup; otherwise popup() throws.
        popup().findViewById(R.id.iv_chai).performClick();
    }

    public static View dialog() {
        // Throws if no dialog has been shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A real picture on disk, as a gallery would hand it over. */
    public static final java.io.File PICTURE = new java.io.File("src/main/res/mipmap/ic_launcher.png");

    /** Taps a row that opens the one-field editor, types the text there, confirms, and hands the result back. */
    public static void edit(Activity caller, int row, String text) throws Exception {
        click(caller, row);
        Intent request = nextStarted();
        com.example.redpacket.activity.BUNACtivity editor = Robolectric.buildActivity(com.example.redpacket.activity.BUNACtivity.class, request).setup().get();
        type(editor, R.id.et_bun_data, text);
        click(editor, R.id.bu_bunwc);
        // The editor must finish on confirm, or no result is handed back.
        org.junit.Assert.assertTrue(editor.isFinishing());
        // receiveResult matches the request by the intent that started the editor, so it must be
        // that same intent.
        shadowOf(caller).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Taps the photo button, picks "from the gallery" in the bottom dialog, and hands back the picture. */
    public static void pickPicture(Activity caller, int button) throws Exception {
        click(caller, button);
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.openPhones).performClick();
        Intent request = nextStarted();
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(PICTURE.getAbsoluteFile())));
    }

    /** The merchant application screen with every required row filled, the shop sign (appellation) this one. */
    public static com.example.redpacket.activity.ApplayForActivity applyFilled(String appellation) throws Exception {
        com.example.redpacket.activity.ApplayForActivity apply = Robolectric.buildActivity(com.example.redpacket.activity.ApplayForActivity.class).setup().get();
        edit(apply, R.id.rl_applay_bunname, "张三");
        edit(apply, R.id.rl_applay_bunnikename, appellation);
        edit(apply, R.id.rl_applay_bunphone, "13912345678");
        edit(apply, R.id.rl_applay_bunaddress, "人民路1号");
        edit(apply, R.id.rl_applay_bunin, "好吃不贵");
        return apply;
    }

    /** Sends a filled merchant application. */
    public static void apply(String appellation) throws Exception {
        com.example.redpacket.activity.ApplayForActivity apply = applyFilled(appellation);
        click(apply, R.id.bu_becoembu);
        waitFor(apply::isFinishing);
    }

    /** The user applies, the back office approves, and the profile opens the merchant settings, which fill AppContext.buinfo. */
    public static com.example.redpacket.activity.BuSetActivity merchant(MainActivity main, String phone, String appellation) throws Exception {
        apply(appellation);
        backend().merchants.approve(phone);
        click(profile(main), R.id.tv_set_becomebu);
        return open(com.example.redpacket.activity.BuSetActivity.class);
    }

    /** The merchant centre, from the me tab's merchant button. */
    public static com.example.redpacket.activity.UserBunActivity merchantCentre(MainActivity main) throws Exception {
        click(main, R.id.tv_main_my);
        click(main, R.id.iv_userf_bun);
        return open(com.example.redpacket.activity.UserBunActivity.class);
    }

    /** The user becomes a merchant and binds devices of these numbers (made unique). */
    public static com.example.redpacket.activity.ShopSetActivity merchantWithDevices(MainActivity main, String phone, String... numbers) throws Exception {
        merchant(main, phone, "张记小吃");
        for (String number : numbers) {
            // The phone is appended so device numbers differ between accounts. With no numbers the
            // user only becomes a merchant.
            com.example.redpacket.activity.BunBindctivity bind = Robolectric.buildActivity(com.example.redpacket.activity.BunBindctivity.class, new Intent().putExtra("po", number + phone)).setup().get();
            type(bind, R.id.et_bunbind_Id, "SN-" + number);
            type(bind, R.id.et_bunbind_ma, "1");
            type(bind, R.id.et_bunbind_mi, "2");
            click(bind, R.id.bu_bunbind_bind);
            waitFor(bind::isFinishing);
        }
        return Robolectric.buildActivity(com.example.redpacket.activity.ShopSetActivity.class).setup().get();
    }

    /** Fills the add-shop form: texts, the second device, shop photo and licence. */
    public static void fillShop(Activity shopSet, String name) throws Exception {
        edit(shopSet, R.id.rl_shopset_shopname, name);
        edit(shopSet, R.id.rl_shopset_add, "人民路2号");
        edit(shopSet, R.id.rl_shopset_phone, "13912345679");
        edit(shopSet, R.id.rl_shopset_shopin, "分店");
        // Row 1, the second of the two devices pickDevice requires.
        pickDevice(shopSet, 1);
        pickPicture(shopSet, R.id.iv_shopset_upshoppic);
        pickPicture(shopSet, R.id.iv_shopset_openc);
    }

    /** Opens the device picker from the add-shop form, ticks this row of the merchant's two devices and confirms. */
    public static void pickDevice(Activity shopSet, int row) throws Exception {
        click(shopSet, R.id.rl_shopset_bind);
        Intent request = nextStarted();
        com.example.redpacket.activity.BindCXBActivity pick = Robolectric.buildActivity(com.example.redpacket.activity.BindCXBActivity.class, request).setup().get();
        android.widget.ListView devices = pick.findViewById(R.id.lv_bind_cxblist);
        // Exactly two devices must be bound, or the row index means nothing.
        org.junit.Assert.assertEquals(2, devices.getAdapter().getCount());
        // getView builds a fresh row; the click relies on the listener the adapter sets on that
        // row.
        devices.getAdapter().getView(row, null, devices).performClick();
        click(pick, R.id.bu_cxbbu);
        shadowOf(shopSet).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** Pays this amount on the merchant's recharge screen: first unpaid, then paid at the cashier. */
    public static void pay(String phone, MoneyRechargeActivity pay, String money) throws Exception {
        double before = backend().income.merchantBalance(phone);
        type(pay, R.id.et_recharge_money, money);
        click(pay, R.id.bu_recharge_pay);
        // The first click creates an unpaid order, and the server must leave the balance
        // unchanged.
        waitFor(() -> text(pay, R.id.tv_recharge_state).endsWith("未支付，余额未变"));
        org.junit.Assert.assertEquals(before, backend().income.merchantBalance(phone), 0);
        // Marks the order the first click created as paid; the second click then confirms it.
        PayTask.markPaid(backend().sends.lastOrder(phone));
        click(pay, R.id.bu_recharge_pay);
        waitFor(() -> "充值成功".equals(text(pay, R.id.tv_recharge_state)));
    }
}
