/*
 * Tests becoming a merchant and keeping its profile: applying through ApplayForActivity with the
 * backend's approve and reject steps, the MySetingActivity profile (nickname, city, avatar,
 * merchant check), the BuSetActivity merchant settings with up to three photos from the picker or
 * the camera, binding a nearby Bluetooth device, refusing empty input on screen, and logging out.
 * Each test starts with a newly registered, logged-in user. Results are checked in AppContext and
 * in what backend().merchants holds for the phone, and uploaded pictures are fetched back over
 * Constants.HTTP so their bytes can be compared.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.example.redpacket.activity.ApplayForActivity;
import com.example.redpacket.activity.BUNACtivity;
import com.example.redpacket.activity.BuSetActivity;
import com.example.redpacket.activity.BunBindListActivity;
import com.example.redpacket.activity.BunBindctivity;
import com.example.redpacket.activity.MySetingActivity;
import com.example.redpacket.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

    private String phone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend();
        phone = register("secret1");
        main = login(phone, "secret1");
    }

    @Test
    public void applyWaitForTheBackOfficeThenTheCheckOpensTheMerchantSettings() throws Exception {
        ApplayForActivity apply = applyFilled("张记小吃");
        // On top of the filled form, an invite code and a picture are added before submitting.
        edit(apply, R.id.rl_applay_invitecode, "13800000001");
        pickPicture(apply, R.id.iv_applay_openc);
        click(apply, R.id.bu_becoembu);
        waitForToast("申请已提交，请等待审核");
        assertTrue(apply.isFinishing());
        // Before approval, the shop's text is already held by the backend under the applicant's
        // phone.
        assertEquals("好吃不贵", backend().merchants.held(phone, "text"));

        MySetingActivity set = profile(main);
        click(set, R.id.tv_become_bu_selet);
        // While the application is pending, the check only reports that it is being processed; the
        // approval comes after it, so the tap at 579 finds the approval and opens the settings.
        waitForToast("正在处理...");
        backend().merchants.approve(phone);
        click(set, R.id.tv_set_becomebu);
        BuSetActivity buSet = open(BuSetActivity.class);
        // An approved merchant has isMerchant 2, compared with 1 after the rejection in the next
        // test.
        assertEquals(2, AppContext.userinfo.getIsMerchant());
        assertEquals("张三", AppContext.buinfo.getMerchantName());
        assertEquals("13912345678", AppContext.buinfo.getMerchantPhone());
        // A new merchant has no photos yet.
        assertEquals(0, AppContext.buinfo.getUrlList().size());
        assertEquals("商家设置", ((android.widget.TextView) buSet.findViewById(R.id.tv_dhttitle)).getText().toString());
    }

    @Test
    public void noApplicationThenARejectedOneShowTheirMessages() throws Exception {
        MySetingActivity set = profile(main);
        click(set, R.id.tv_become_bu_selet);
        waitForToast("您还没有申请成为商家");
        ApplayForActivity apply = applyFilled("张记小吃");
        edit(apply, R.id.rl_applay_bunphone, "1391234567");//the screen warns but keeps it: the server refuses it
        // Clears earlier toasts so that the wait below can only match a toast raised by this
        // submit.
        ShadowToast.reset();
        click(apply, R.id.bu_becoembu);
        waitForToast("请输入有效电话号码");
        // A refused application keeps the screen open so the phone number can be corrected.
        assertFalse(apply.isFinishing());
        edit(apply, R.id.rl_applay_bunphone, "13912345678");
        click(apply, R.id.bu_becoembu);
        waitFor(apply::isFinishing);
        ApplayForActivity again = applyFilled("张记小吃");//one pending application at a time
        click(again, R.id.bu_becoembu);
        waitForToast("您的申请正在审核中");
        // After the rejection, the check reports the failure, isMerchant is 1 and no screen is
        // started.
        backend().merchants.reject(phone);
        click(set, R.id.tv_set_becomebu);
        waitForToast("未通过...");
        assertEquals(1, AppContext.userinfo.getIsMerchant());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changeNicknameAndCity() throws Exception {
        MySetingActivity set = profile(main);
        type(set, R.id.et_set_newnikename, "小王");
        click(set, R.id.iv_set_changenikename);
        waitForToast("昵称修改成功");
        assertEquals("小王", AppContext.userinfo.getNickName());
        // The new nickname is stored both in AppContext and in the backend under nickName.
        assertEquals("小王", backend().merchants.held(phone, "nickName"));
        type(set, R.id.et_set_newcity, "杭州");
        click(set, R.id.iv_set_changecity);
        waitForToast("城市修改成功");
        assertEquals("杭州", backend().merchants.held(phone, "city"));
    }

    @Test
    public void withTheServerDownTheNicknameAndTheCheckSaySoAndStopWaiting() throws Exception {
        MySetingActivity set = profile(main);
        // down is cleared in finally so that a failed assertion does not leave the backend
        // unreachable after this test.
        backend().down = true;
        try {
            type(set, R.id.et_set_newnikename, "小王");
            click(set, R.id.iv_set_changenikename);
            waitForToast("网络不给力，请稍后再试");
            // Each failure must also close the waiting dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            click(set, R.id.tv_become_bu_selet);
            waitForToast("查询失败，稍后再试！");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend().down = false;
        }
    }

    @Test
    public void avatarUploadShowsTheServedPicture() throws Exception {
        MySetingActivity set = profile(main);
        pickPicture(set, R.id.user_head_portrait);
        // Picking an avatar starts a crop request, and the test answers it with a 340×340 bitmap
        // in the data extra.
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitForToast("头像修改成功");
        String url = backend().merchants.held(phone, "userUrl");
        assertEquals(url, AppContext.userinfo.getUserUrl());
        // The screen saves the cropped picture as hdtx/tx.jpg on external storage, and the server
        // must serve back exactly those bytes.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "hdtx/tx.jpg");
        try (InputStream served = new URL(Constants.HTTP + url).openStream()) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), served.readAllBytes());
        }
        String shown = ImageLoader.getInstance().getLoadingUriForView((android.widget.ImageView) set.findViewById(R.id.user_head_portrait));
        // The image loader's URI for the avatar is the served URL followed by a "_" suffix.
        assertTrue(shown, shown.startsWith(Constants.HTTP + url + "_"));
    }

    @Test
    public void merchantSettingsSaveTextAndAPhoto() throws Exception {
        BuSetActivity buSet = merchant(main, phone, "张记小吃");
        edit(buSet, R.id.rl_bunc_add, "解放路2号");
        edit(buSet, R.id.rl_bunc_bunin, "新菜上市");
        edit(buSet, R.id.rl_bunc_phone, "1391234");//warned and dropped: the rest is saved
        pickPicture(buSet, R.id.iv_change_buninfo_pic);
        click(buSet, R.id.bu_changebun_info);
        waitForToast("修改成功");
        // The phone keeps its approved value because the short number was dropped, and untouched
        // fields such as the name keep theirs.
        assertEquals("13912345678", backend().merchants.held(phone, "phone"));
        assertEquals("解放路2号", backend().merchants.held(phone, "address"));
        assertEquals("张三", backend().merchants.held(phone, "name"));
        assertEquals("新菜上市", AppContext.buinfo.getMerchantText());
        String url = backend().merchants.held(phone, "url1");
        // The single photo is stored as url1 and mirrored in AppContext's list.
        assertEquals(java.util.List.of(url), AppContext.buinfo.getUrlList());
        try (InputStream served = new URL(Constants.HTTP + url).openStream()) {
            assertArrayEquals(Files.readAllBytes(PICTURE.toPath()), served.readAllBytes());
        }
        click(buSet, R.id.bu_changebun_info);//saved: nothing is left to change, the photo is not sent again
        waitForToast("无修改信息");
    }

    @Test
    public void atMostThreePhotosAndEachPickHasItsOwnSlot() throws Exception {
        BuSetActivity buSet = merchant(main, phone, "张记小吃");
        // Three picks fill all three slots, and a fourth tap on the photo button gets the limit
        // toast.
        for (int i = 0; i < 3; i++) {
            pickPicture(buSet, R.id.iv_change_buninfo_pic);
        }
        click(buSet, R.id.iv_change_buninfo_pic);
        waitForToast("最多上传3张图片");
        click(buSet, R.id.bu_changebun_info);
        waitForToast("修改成功");
        assertEquals(3, AppContext.buinfo.getUrlList().size());
        // The third slot holds an uploaded path under /upload/.
        assertTrue(backend().merchants.held(phone, "url3").startsWith("/upload/"));
    }

    @Test
    public void eachCameraShotIsAPhotoOfItsOwn() throws Exception {
        // External storage is marked as mounted before the camera option is used.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        BuSetActivity buSet = merchant(main, phone, "张记小吃");
        byte[][] shots = new byte[2][];
        for (int n = 0; n < 2; n++) {
            click(buSet, R.id.iv_change_buninfo_pic);
            ShadowDialog.getLatestDialog().findViewById(R.id.openCamera).performClick();
            Intent camera = nextStarted();
            // The test plays the camera. It writes a PNG to the file named in EXTRA_OUTPUT and
            // returns RESULT_OK with no data, so the screen has to take the shot from that file.
            File photo = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
            photo.getParentFile().mkdirs();
            try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
                // Widths of 4 and 5 make the two shots differ, so the byte comparison tells them
                // apart.
                Bitmap.createBitmap(4 + n, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shots[n] = Files.readAllBytes(photo.toPath());
            shadowOf(buSet).receiveResult(camera, Activity.RESULT_OK, null);
        }
        click(buSet, R.id.bu_changebun_info);
        waitForToast("修改成功");
        for (int n = 0; n < 2; n++) {
            // Shot n must be served from url(n+1), in the order the shots were taken.
            try (InputStream served = new URL(Constants.HTTP + backend().merchants.held(phone, "url" + (n + 1))).openStream()) {
                assertArrayEquals(shots[n], served.readAllBytes());
            }
        }
    }

    @Test
    public void bindABeaconFoundNearby() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BuSetActivity buSet = merchant(main, phone, "张记小吃");
        click(buSet, R.id.ll_bindcxb);
        BunBindListActivity list = open(BunBindListActivity.class);
        // Three broadcasts go out: this device, one with another name, and this device again. The
        // list ends with one row, so both the other device and the repeated address are left out.
        found("00:11:22:33:44:55", "HDTX0007");
        found("00:11:22:33:44:66", "Headphones");
        found("00:11:22:33:44:55", "HDTX0007");
        ListView lv = list.findViewById(R.id.lv_bunbindlist);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        BunBindctivity bind = open(BunBindctivity.class);
        assertEquals("HDTX0007", ((android.widget.TextView) bind.findViewById(R.id.tv_bunbindcxb_name)).getText().toString());
        type(bind, R.id.et_bunbind_Id, "SN-1");
        type(bind, R.id.et_bunbind_ma, "10");
        type(bind, R.id.et_bunbind_mi, "70000");
        click(bind, R.id.bu_bunbind_bind);
        // 70000 is above 65535, the largest 16-bit value, so the minor is refused.
        waitForToast("major、minor应在0-65535之间");
        type(bind, R.id.et_bunbind_mi, "7");
        click(bind, R.id.bu_bunbind_bind);
        waitForToast("绑定成功");
        assertTrue(bind.isFinishing());
        // The backend records the bound device by its name.
        assertEquals("HDTX0007", backend().merchants.held(phone, "devices"));
        // A second bind of the same device, built directly with its name as the po extra, is
        // refused.
        BunBindctivity twice = Robolectric.buildActivity(BunBindctivity.class, new Intent().putExtra("po", "HDTX0007")).setup().get();
        type(twice, R.id.et_bunbind_Id, "SN-1");
        type(twice, R.id.et_bunbind_ma, "10");
        type(twice, R.id.et_bunbind_mi, "7");
        click(twice, R.id.bu_bunbind_bind);
        waitForToast("该设备已被绑定");
    }

    private static void found(String address, String name) {
        // Discovery is simulated by broadcasting ACTION_FOUND with a device whose name is set on
        // its shadow; idling the main looper lets the receiver run before the test goes on.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyFieldsAreRefusedOnTheScreen() throws Exception {
        // Each screen refuses an incomplete form by itself: an application with only a name, an
        // empty nickname, a bind without major and minor, and merchant settings with nothing
        // changed. No screen is started by any of them.
        ApplayForActivity apply = Robolectric.buildActivity(ApplayForActivity.class).setup().get();
        edit(apply, R.id.rl_applay_bunname, "张三");
        click(apply, R.id.bu_becoembu);
        waitForToast("输入有误！");
        MySetingActivity set = profile(main);
        click(set, R.id.iv_set_changenikename);
        waitForToast("输入不可为空");
        BunBindctivity bind = Robolectric.buildActivity(BunBindctivity.class, new Intent().putExtra("po", "HDTX1")).setup().get();
        type(bind, R.id.et_bunbind_Id, "SN-1");
        click(bind, R.id.bu_bunbind_bind);
        waitForToast("输入有误");
        BuSetActivity buSet = merchant(main, phone, "张记小吃");
        click(buSet, R.id.bu_changebun_info);
        waitForToast("无修改信息");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logOutClosesEveryScreenAndGoesBackToTheStart() throws Exception {
        MySetingActivity set = profile(main);
        // The profile's log-out finishes both the profile and the main screen, starts
        // LoginBeforeActivity and resets the identity to 0.
        click(set, R.id.ll_myzx);
        assertTrue(main.isFinishing());
        assertTrue(set.isFinishing());
        assertEquals(LoginBeforeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, AppContext.userinfo.getIdentity());
        assertTrue(set.getSharedPreferences("SETTING_Infos", 0).getAll().isEmpty());//the start does not log in again
    }
}
