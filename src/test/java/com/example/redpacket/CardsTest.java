/*
 * Robolectric tests that drive the card screens end to end against the test backend. They cover
 * editing and viewing your own card and its QR code, changing the phone with an SMS code, and
 * switching templates. They also cover sending card red packets with a recharge, exchanging cards
 * and deleting them from the folder, and binding and unbinding a card device. Before each test,
 * setUp registers a new phone, logs it in and keeps the phone and MainActivity in fields. The
 * tests share the static AppContext.userinfo and Constants lists with the app, so several steps
 * set or clear them before a screen is built.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.redpacket.activity.*;
import com.example.redpacket.entity.Userinfo;
import com.example.redpacket.fragment.NameCardStyleFragment3;
import com.example.redpacket.fragment.TemplateFragment5;
import com.example.redpacket.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Phone registered in setUp. Tests check backend records against it, for example that it loses
     * its password after the phone change.
     */
    private String phone;
    /**
     * Main screen of the logged-in user. switchTheTemplateAndItIsKept replaces it with a freshly
     * built one.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // backend() comes before register and login, which post to it.
        backend();
        phone = register("secret1");
        main = login(phone, "secret1");
    }

    /**
     * Opens the card edit screen from the card preview's edit button and fills name, company and
     * position. It returns the screen unsaved, so callers can change more fields or tap save
     * themselves.
     */
    private UserSetActivity editCard(String name) throws Exception {
        waitFor(() -> AppContext.userinfo.getTemplate() != 0);//主界面的名片页已取到名片
        click(cardPreview(main), R.id.buname_edt);
        UserSetActivity set = open(UserSetActivity.class);
        type(set, R.id.et_ncard_fullname, name);
        type(set, R.id.et_ncard_company, "红包科技");
        type(set, R.id.et_ncard_position, "经理");
        return set;
    }

    @Test
    public void editMyCardThenSeeItAndItsQrCode() throws Exception {
        UserSetActivity set = editCard("张三");
        click(set, R.id.iv_ncard_topic);//头像：相册 -> 裁剪
        clickText(dialog(), "从相册选择");
        // The gallery pick is answered with a content Uri. The screen must then start a crop
        // request, whose action is checked next.
        Intent gallery = shadowOf(set).getNextStartedActivityForResult().intent;
        shadowOf(set).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
        Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Puts a few bytes at AppContext.PHOTO_TEMP so a file exists there when the crop result
        // arrives. The 4x4 bitmap in the "data" extra stands as the cropped photo.
        java.nio.file.Files.write(new java.io.File(AppContext.PHOTO_TEMP).toPath(), new byte[]{1, 2, 3});
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.RGB_565);
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        click(set, R.id.ll_savencard);
        waitForToast("修改成功");
        // Saving uploads the avatar. The headportrait path the app keeps afterwards must lie under
        // /upload/.
        assertTrue(AppContext.userinfo.getHeadportrait().startsWith("/upload/"));
        // A newly built MainActivity must show the saved name, company and position once its card
        // tab has loaded them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_main_card);
        waitFor(() -> "张三".equals(text(main, R.id.card_name)));
        assertEquals("红包科技", text(main, R.id.card_frim));
        assertEquals("经理", text(main, R.id.card_position));
        click(main, R.id.llay_card);
        // The QR text ends with /card/NC and the identity plus 100000. For example, identity 7
        // gives /card/NC100007.
        assertTrue(text(popup(), R.id.tv_qrcode_text).endsWith("/card/NC" + (100000 + AppContext.userinfo.getIdentity())));
        assertNotNull(((ImageView) popup().findViewById(R.id.iv_qrcode)).getDrawable());
    }

    @Test
    public void changingThePhoneNeedsItsSmsCode() throws Exception {
        // newPhone() has no account yet, so backend().password(newPhone) stays null until the
        // change goes through.
        String newPhone = newPhone();
        UserSetActivity set = editCard("李四");
        type(set, R.id.et_ncard_phone, newPhone);
        click(set, R.id.ll_savencard);
        // Saving with a changed phone opens a dialog for the SMS code instead of saving at once.
        waitFor(() -> dialog().findViewById(R.id.dialog_ed) != null);
        ((TextView) dialog().findViewById(R.id.dialog_ed)).setText("00000");
        clickText(dialog(), "确定");
        // With the wrong code "00000", the error toast shows and nothing is stored under the new
        // phone.
        waitForToast("验证码错误");
        assertEquals(null, backend().password(newPhone));
        // Saving again reopens the code dialog. This time the field gets the code the backend
        // actually sent to the new phone.
        click(set, R.id.ll_savencard);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ((TextView) dialog().findViewById(R.id.dialog_ed)).setText(backend().code(newPhone));
        clickText(dialog(), "确定");
        waitForToast("修改成功");
        // The account has moved: the password now answers for the new phone and the old phone has
        // none.
        assertEquals("secret1", backend().password(newPhone));
        assertEquals(null, backend().password(phone));
    }

    @Test
    public void switchTheTemplateAndItIsKept() throws Exception {
        FragmentActivity preview = cardPreview(main);
        // Before any change, the preview holds NameCardStyleFragment3 in ll_bsbs.
        assertTrue(preview.getSupportFragmentManager().findFragmentById(R.id.ll_bsbs) instanceof NameCardStyleFragment3);
        click(preview, R.id.buname_plate);
        clickText(popup(), "模板5");
        // Picking 模板5 from the plate popup must update the local user's template to 5.
        waitFor(() -> AppContext.userinfo.getTemplate() == 5);
        // Resetting the local template to 1 means the wait below passes only if the rebuilt
        // MainActivity fetches 5 back from the server.
        AppContext.userinfo.setTemplate(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppContext.userinfo.getTemplate() == 5);
        preview = cardPreview(main);
        assertTrue(preview.getSupportFragmentManager().findFragmentById(R.id.ll_bsbs) instanceof TemplateFragment5);
        // Exactly one child in ll_bsbs means the template-5 fragment replaced the old one rather
        // than being added beside it.
        assertEquals(1, ((ViewGroup) preview.findViewById(R.id.ll_bsbs)).getChildCount());
    }

    @Test
    public void sendACardWithRedPacketsRechargingWhenShort() throws Exception {
        NameCardBoxActivity box = Robolectric.buildActivity(NameCardBoxActivity.class).setup().get();
        type(box, R.id.et_sc_money, "5");
        click(box, R.id.bu_sendn_send);
        // With only the amount filled and count and message empty, sending is refused with 输入有误.
        waitForToast("输入有误");
        type(box, R.id.et_sc_sum, "3");
        type(box, R.id.et_sc_pro, "欢迎交换名片");
        click(box, R.id.bu_sendn_send);
        // Five yuan over 3 packets with a zero balance brings up the dialog that offers a
        // recharge.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), "余额不足，是否充值") != null);
        clickText(dialog(), "充值");
        MoneyPersonRechargeActivity pay = open(MoneyPersonRechargeActivity.class);
        type(pay, R.id.et_recharge_money, "0.5");
        click(pay, R.id.bu_recharge_pay);
        // Amounts below 1 yuan are refused before any order is made.
        waitForToast("最低充值1元");
        type(pay, R.id.et_recharge_money, "10");
        click(pay, R.id.bu_recharge_pay);
        // Paying before the order is marked paid only reports it unpaid, and the balance stays 0.
        waitFor(() -> text(pay, R.id.tv_recharge_state).endsWith("未支付，余额未变"));
        assertEquals(0, backend().balance(phone), 0);
        // markPaid flags the backend's last order for this user as paid. The next tap on pay
        // checks the order again and credits 10.
        PayTask.markPaid(backend().lastOrder(AppContext.userinfo.getIdentity()));
        click(pay, R.id.bu_recharge_pay);
        waitFor(() -> "充值成功".equals(text(pay, R.id.tv_recharge_state)));
        assertEquals("余额：10.00", text(pay, R.id.tv_recharge_balance));
        click(pay, R.id.bu_recharge_pay);//同一订单不再入账
        // Because the same order is not credited a second time, the balance stays at 10.
        assertEquals(10, backend().balance(phone), 0);
        click(box, R.id.bu_sendn_send);
        waitForToast("名片红包已发出");
        // Sending the 5-yuan card packet leaves 10 − 5 = 5.
        assertEquals(5, backend().balance(phone), 0.001);
    }

    @Test
    public void exchangeCardsThenOpenAndDeleteItInTheFolder() throws Exception {
        // Keeps the first user, because logging in the second user below replaces
        // AppContext.userinfo.
        Userinfo me = AppContext.userinfo;
        click(editCard("王五"), R.id.ll_savencard);
        waitForToast("修改成功");
        String other = register("secret2");
        login(other, "secret2");
        click(editCard("赵六"), R.id.ll_savencard);
        waitForToast("修改成功");
        Constants.serchnameclist.clear();//摇到了我的名片
        // Builds a search result carrying the first user's identity. SerchNameCListActivity lists
        // Constants.serchnameclist, so tapping row 0 opens that card for the second user.
        Userinfo found = new Userinfo();
        found.setIdentity(me.getIdentity());
        found.setFullName("王五");
        found.setTemplate(5);
        Constants.serchnameclist.add(found);
        SerchNameCListActivity list = Robolectric.buildActivity(SerchNameCListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_serch_namec_list);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        SrrchNameCardActivity card = open(SrrchNameCardActivity.class);
        click(card, R.id.bu_namef_exchange);
        waitForToast("交换成功");

        // Switches the app back to the first user locally without a new login, so the folder loads
        // for that identity.
        AppContext.userinfo = me;
        org.robolectric.android.controller.ActivityController<NameCardBoxActivity> boxScreen = Robolectric.buildActivity(NameCardBoxActivity.class).setup();
        NameCardBoxActivity box = boxScreen.get();
        click(box, R.id.rb_namecard_file);
        waitFor(() -> box.findViewById(R.id.lv_namecard_file) != null);
        // lv_namecard_file wraps the list for pulling; its child at index 1 is the ListView
        // itself.
        ListView folder = (ListView) ((ViewGroup) box.findViewById(R.id.lv_namecard_file)).getChildAt(1);
        waitFor(() -> folder.getChildCount() == 1);
        View pulled = box.findViewById(R.id.lv_namecard_file);
        // Pulling from y 50 to 400 drags the list down to reload the folder. The short pull that
        // follows acts as a tap during the reload.
        pull(pulled, 50, 400);
        pull(pulled, 20, 20);//a tap on the card before the folder has reloaded
        // The loading dialog must be gone and the folder must still hold exactly one row. A tap
        // during the reload must not add or drop entries.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && folder.getChildCount() == 1);
        // A folder row shows the name and the position separated by two spaces.
        assertEquals("赵六  经理", text(folder.getChildAt(0), R.id.tv_item_namec_name));
        folder.performItemClick(folder.getChildAt(0), 0, 0);
        NameFilectivity file = open(NameFilectivity.class);
        // The file opened from the folder belongs to the second user, so it shows that user's
        // phone.
        assertEquals(other, text(file, R.id.tv_namef_phone));
        click(file, R.id.tv_title_right);
        clickText(dialog(), "确认");
        waitForToast("删除成功");
        // A successful delete finishes the file screen.
        assertTrue(file.isFinishing());
        boxScreen.pause().resume();//回到名片盒
        pull(pulled, 20, 20);//a tap on the deleted card before the folder has reloaded
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());//名片夹已重新取到
        // After resume reloads the folder, its adapter is empty.
        assertEquals(0, folder.getAdapter().getCount());
    }

    @Test
    public void bindThenUnbindACardDevice() throws Exception {
        NameCardBoxActivity box = Robolectric.buildActivity(NameCardBoxActivity.class).setup().get();
        click(box, R.id.ll_device_edit);
        clickText(popup(), "绑定名片盒");
        BunBindNameListActivity near = open(BunBindNameListActivity.class);
        // A fake Bluetooth device named HDTX01 is broadcast as found. The nearby list must show it
        // as its only row.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("HDTX01");
        near.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView lv = (ListView) near.findViewById(R.id.lv_bunbindlist);
        waitFor(() -> lv.getChildCount() == 1);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        BunBindNamectivity bind = open(BunBindNamectivity.class);
        assertEquals("HDTX01", text(bind, R.id.tv_bunbindcxb_name));
        click(bind, R.id.bu_bunbind_bind);
        // Binding with serial, major, minor and phone all empty is refused.
        waitForToast("输入有误");
        type(bind, R.id.et_bunbindname_Id, "SN-1");
        type(bind, R.id.et_bunbindname_ma, "1");
        type(bind, R.id.et_bunbindname_mi, "2");
        type(bind, R.id.et_bunbindname_jh, phone);
        click(bind, R.id.bu_bunbind_bind);
        waitForToast("绑定成功");
        // The backend now lists serial SN-1 as this user's only card device.
        assertEquals(List.of("SN-1"), backend().cardDevices(AppContext.userinfo.getIdentity()));

        click(box, R.id.ll_device_edit);
        clickText(popup(), "解绑名片盒");
        Activity unbind = open(UnBindDeviceActivity.class);
        ListView devices = (ListView) unbind.findViewById(R.id.list_device);
        waitFor(() -> devices.getChildCount() == 1);
        assertEquals("HDTX01", text(devices.getChildAt(0), R.id.tv_user_item_set));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // While backend().down is set, the unbind request fails with a timeout toast and its
        // dialog must close. The finally block restores the backend so the retry and later tests
        // reach it.
        backend().down = true;
        try {
            clickText(dialog(), "确认");
            waitForToast("网络连接超时");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend().down = false;
        }
        // The row is tapped again once the backend is up, so the same device can still be unbound.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        clickText(dialog(), "确认");
        waitForToast("解绑成功");
        assertTrue(backend().cardDevices(AppContext.userinfo.getIdentity()).isEmpty());
    }
}
