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

    private static long nextPhone = 13800000000L + (System.nanoTime() % 1000000) * 100;

    public static Backend backend() throws Exception {
        return Backend.start();
    }

    public static String newPhone() {
        return String.valueOf(nextPhone++);
    }

    /** Idles the main looper until the condition holds (the server's answer has arrived), or fails after 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen to change");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity started and returns its intent. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity started, checks its class and creates it. */
    public static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent = nextStarted();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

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
        waitFor(() -> backend().code(phone) != null);
        type(reg, R.id.et_reg_msg, backend().code(phone));
        type(reg, R.id.et_reg_pwd, password);
        click(reg, R.id.bu_reg);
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
        View v = find(root, text);
        org.junit.Assert.assertNotNull("no view shows " + text, v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View dialog() {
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
        org.junit.Assert.assertTrue(editor.isFinishing());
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

    /** The merchant application screen with every required row filled. */
    public static com.example.redpacket.activity.ApplayForActivity applyFilled() throws Exception {
        com.example.redpacket.activity.ApplayForActivity apply = Robolectric.buildActivity(com.example.redpacket.activity.ApplayForActivity.class).setup().get();
        edit(apply, R.id.rl_applay_bunname, "张三");
        edit(apply, R.id.rl_applay_bunnikename, "张记小吃");
        edit(apply, R.id.rl_applay_bunphone, "13912345678");
        edit(apply, R.id.rl_applay_bunaddress, "人民路1号");
        edit(apply, R.id.rl_applay_bunin, "好吃不贵");
        return apply;
    }

    /** The user applies, the back office approves, and the merchant binds devices of these numbers (made unique). */
    public static com.example.redpacket.activity.ShopSetActivity merchantWithDevices(MainActivity main, String phone, String... numbers) throws Exception {
        com.example.redpacket.activity.ApplayForActivity apply = applyFilled();
        click(apply, R.id.bu_becoembu);
        waitFor(apply::isFinishing);
        backend().merchants.approve(phone);
        click(profile(main), R.id.tv_set_becomebu);
        open(com.example.redpacket.activity.BuSetActivity.class);
        for (String number : numbers) {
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
        org.junit.Assert.assertEquals(2, devices.getAdapter().getCount());
        devices.getAdapter().getView(row, null, devices).performClick();
        click(pick, R.id.bu_cxbbu);
        shadowOf(shopSet).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** Pays this amount on the merchant's recharge screen: first unpaid, then paid at the cashier. */
    public static void pay(String phone, MoneyRechargeActivity pay, String money) throws Exception {
        double before = backend().income.merchantBalance(phone);
        type(pay, R.id.et_recharge_money, money);
        click(pay, R.id.bu_recharge_pay);
        waitFor(() -> text(pay, R.id.tv_recharge_state).endsWith("未支付，余额未变"));
        org.junit.Assert.assertEquals(before, backend().income.merchantBalance(phone), 0);
        PayTask.markPaid(backend().sends.lastOrder(phone));
        click(pay, R.id.bu_recharge_pay);
        waitFor(() -> "充值成功".equals(text(pay, R.id.tv_recharge_state)));
    }
}
