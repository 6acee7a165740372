/*
 * Robolectric tests for finding and opening red packets. They cover the location radar, shaking
 * near a beacon, password packets, the paged unopened list, dropping location updates when that
 * list closes early, shaking for cards near a bound device, and the wish tree's daily sign-in.
 * setUp resets the default EventBus, registers an accelerometer with the shadow SensorManager, and
 * registers a phone. Each test sets up merchant shops and packets before logging that phone in.
 * shake() feeds two opposite accelerometer readings to every listener. found() plays a Bluetooth
 * scan by broadcasting found devices, then discovery finished, and draining the main looper.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.redpacket.activity.OpenDirActivity;
import com.example.redpacket.activity.RedNoOpenActivity;
import com.example.redpacket.activity.RedNoOpenHelpActivity;
import com.example.redpacket.activity.SerchNameCListActivity;
import com.example.redpacket.activity.SharkGetActivity;
import com.example.redpacket.activity.WishTreeActivity;
import com.example.redpacket.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;


/** Finding, shaking for and opening red packets. */
@RunWith(RobolectricTestRunner.class)
public class GrabTest {

    /**
     * Phone registered in setUp. It is not logged in until a test does so.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        backend();
        //a fresh process's event bus: the screens of earlier tests are never destroyed, so their shake tabs stay subscribed
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static field makes EventBus.getDefault() build a new instance on its next
        // call.
        bus.set(null, null);
        // Adds an accelerometer to the shadow sensor manager for the screens' shake listeners.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        phone = register("secret1");
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Shakes the phone: two readings far apart, a little more than the screens' sampling interval apart. */
    private static void shake() throws Exception {
        // Readings of −20 and then 20 on every axis, each sent to all listeners registered with
        // the sensor manager.
        for (float v : new float[]{-20, 20}) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{v, v, v}).build());
            Thread.sleep(120);
        }
    }

    /** The Bluetooth scan finds devices with these names, then finishes. */
    private static void found(Activity a, String... names) {
        for (String name : names) {
            // The address ends with the name's last two characters, so equal names give the same
            // device. For example, HDTX09 gives 00:11:22:33:44:09.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:" + name.substring(name.length() - 2));
            shadowOf(device).setName(name);
            a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // The finished broadcast ends the scan. Draining the looper lets the screen act on what it
        // found.
        a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRadarFindsAPacketNearThePositionAndOpensItIntoTheBalance() throws Exception {
        double[] at = somewhere();
        int[] shop = merchantShop("雷达小馆" + phone, "HDTXR" + phone, at[0] + 0.01, at[1]);//约1.1公里
        send(shop, 1, 1, "3", 1, "欢迎光临");//较早的红包
        send(shop, 1, 2, "10", 1, "欢迎光临");//最新的，拆一份后还剩一份
        login(phone, "secret1");
        ListView list = radar(at);
        // The shop shows as one row even though it has two packets.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        SharkGetActivity get = open(SharkGetActivity.class);
        assertEquals("您好，我是雷达小馆" + phone, text(get, R.id.tv_sharkget_shopname));
        openPublic(get);
        OpenDirActivity dir = open(OpenDirActivity.class);
        // The first packet gives whatever share it gives, so the expected text is built from the
        // balance formatted to two decimals.
        double first = backend().balance(phone);
        assertEquals(String.format("%.2f元", first), text(dir, R.id.et_dir_getpwd));
        // The user's income list begins with 拆红包 and the shop name.
        JSONObject income = post("AppInterface/MemberCenter/getRedPacketsIncomeInfo", "uidentity", AppContext.userinfo.getIdentity());
        assertEquals("拆红包 雷达小馆" + phone, income.getJSONObject("show_data").getJSONArray("infoList").getString(0));
        shadowOf(radar(at)).performItemClick(0);//同一家店：这个用户还没拆过的较早的红包
        openPublic(open(SharkGetActivity.class));
        assertEquals("3.00元", text(open(OpenDirActivity.class), R.id.et_dir_getpwd));
        // Opening the earlier 3-yuan packet adds exactly 3 to the balance.
        assertEquals(first + 3, backend().balance(phone), 0.001);
    }

    @Test
    public void shakeNearABeaconGetsAPacketThatOpensOncePerUser() throws Exception {
        // The beacon name ends with the last six digits of the phone.
        String beacon = "HDTXB" + phone.substring(phone.length() - 6);
        send(merchantShop("摇摇小馆" + phone, beacon, 0, 0), 1, 2, "2", 1, "欢迎光临");
        MainActivity main = login(phone, "secret1");
        click(main, R.id.tv_main_shake);
        shake();
        found(main);
        // A scan that finds nothing toasts that there is no packet nearby.
        waitForToast("附近没有红包，换个地方试试");
        shake();
        found(main, beacon, beacon);//the scan reports the beacon twice
        waitForToast("恭喜摇到红包");
        SharkGetActivity get = open(SharkGetActivity.class);
        shake();//the beacon is no longer near
        found(main);
        waitForToast("附近没有红包，换个地方试试");
        openPublic(get);
        open(OpenDirActivity.class);
        // Opening the same packet a second time is refused.
        openPublic(get);
        waitForToast("您已经拆过这个红包了");
        // A delta of 0.99 accepts any balance from 0.01 to 1.99, so only one share can have been
        // added.
        assertEquals(1, backend().balance(phone), 0.99);
    }

    @Test
    public void aPasswordPacketIsKeptRefusesAWrongCodeAndItsLastShareLeavesNothing() throws Exception {
        double[] at = somewhere();
        send(merchantShop("口令小馆" + phone, "HDTXP" + phone, at[0], at[1]), 2, 1, "12", 1, "恭喜发财大吉大利");
        login(phone, "secret1");
        ListView list = radar(at);
        shadowOf(list).performItemClick(0);
        SharkGetActivity get = open(SharkGetActivity.class);
        click(get, R.id.iv_sharkget_o);//放进未拆红包，再输口令拆开
        OpenDirActivity dir = open(OpenDirActivity.class);
        assertEquals("恭喜发财大吉大利", text(dir, R.id.open_dir_in));
        // The code without its last character is refused, and the field is cleared.
        type(dir, R.id.et_dir_getpwd, "恭喜发财大吉大");
        waitForToast("口令错误");
        assertEquals("", text(dir, R.id.et_dir_getpwd));
        type(dir, R.id.et_dir_getpwd, "恭喜发财大吉大利");
        // The right code opens the packet, and the same field then shows the amount.
        waitFor(() -> "12.00元".equals(text(dir, R.id.et_dir_getpwd)));
        // Half a second of real time plus a drained looper gives any delayed handling of the
        // field's new text time to run before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12.00元", text(dir, R.id.et_dir_getpwd));//显示的金额不会再当口令发出去
        assertEquals(12, backend().balance(phone), 0.001);
        assertEquals(0, radar(at).getAdapter().getCount());//最后一份拆走了，雷达再也找不到
    }

    @Test
    public void theUnopenedListPagesAndOpensAPacket() throws Exception {
        double[] at = somewhere();
        int[] shop = merchantShop("未拆小馆" + phone, "HDTXU" + phone, at[0], at[1] + 0.01);
        login(phone, "secret1");
        // Each new packet is read as the first entry of the shop's SelectLaunch list and received
        // for this user, so six land in the unopened list.
        for (int n = 1; n <= 6; n++) {
            send(shop, 2, 1, "1", 1, "口令口令口令" + n);
            JSONObject packet = post("System/LatLon/SelectLaunch", "identity", shop[1]).getJSONObject("show_data").getJSONArray("list").getJSONObject(0);
            post("System/UsersGrabRed/ReceiveLaunch", "identity", AppContext.userinfo.getIdentity(),
                    "tableIdentity", packet.getInt("identity"), "table", packet.getString("table"), "remove", 2);
        }
        // Clears Constants.item so the unopened screen starts from an empty list.
        Constants.item.clear();
        locate(at);
        RedNoOpenActivity mine = Robolectric.buildActivity(RedNoOpenActivity.class).setup().get();
        View pulled = mine.findViewById(R.id.list_noopen_redlist);
        ListView list = (ListView) ((android.view.ViewGroup) pulled).getChildAt(1);
        // The first page shows 5 of the 6. Dragging from y 400 up to 50 loads the sixth.
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertTrue(text(list.getChildAt(0), R.id.tv_noopen_item_distance).endsWith("m"));//定位后才查，带距离
        pull(pulled, 400, 50);
        waitFor(() -> list.getAdapter().getCount() == 6);
        list.performItemClick(null, 5, 5);
        OpenDirActivity dir = open(OpenDirActivity.class);
        assertEquals("口令口令口令6", text(dir, R.id.open_dir_in));
        assertEquals("13912345679", text(dir, R.id.open_dir_phone));
        type(dir, R.id.et_dir_getpwd, "口令口令口令6");
        // Typing the sixth packet's code opens it for 1.00 yuan.
        waitFor(() -> "1.00元".equals(text(dir, R.id.et_dir_getpwd)));
        click(mine, R.id.ll_sendredHelp);
        assertEquals(RedNoOpenHelpActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theUnopenedListClosedBeforeAFixStopsLocating() throws Exception {
        ActivityController<RedNoOpenActivity> mine = Robolectric.buildActivity(RedNoOpenActivity.class).setup();//还没有定位结果
        click(mine.get(), R.id.ll_tBack);
        mine.pause().stop().destroy();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Closing the screen before any fix must leave no location listener registered.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shakeInCardModeNearACardsDeviceListsThatCard() throws Exception {
        String other = register("secret2");
        // Logs the other user in through the backend only, to learn their identity without
        // changing who the app has logged in.
        int otherId = post("System/AppUser/login", "userName", other, "password", "secret2").getJSONObject("show_data").getInt("identity");
        // Binds device HDTX09 to the other user. A card-mode scan that finds that name should list
        // their card.
        post("System/BusinessCar/UserBanglaunch", "Useridentity", otherId, "equipmentSerialNumber", "SN-9", "major", 1, "minor", 2, "equipmentNumber", "HDTX09", "subscriberPhon", other);
        MainActivity main = login(phone, "secret1");
        click(main, R.id.tv_main_shake);
        // Switches the shake tab to card mode.
        click(main, R.id.shark_namec);
        shake();
        found(main);//扫描完，没有找到设备
        waitForToast("附近没有名片");
        shake();
        found(main, "HDTX09");
        SerchNameCListActivity list = open(SerchNameCListActivity.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_serch_namec_list)).getAdapter().getCount());
        // The found card is put in Constants.serchnameclist with the other user's identity and
        // phone.
        assertEquals(otherId, Constants.serchnameclist.get(0).getIdentity());
        assertEquals(other, Constants.serchnameclist.get(0).getUserName());
    }

    @Test
    public void theWishTreeSignsInOnceADayThenShakesForAPacket() throws Exception {
        int[] shop = merchantShop("全国小馆" + phone, "HDTXW" + phone, 0, 0);
        for (int n = 0; n < 30; n++) {//全国口令红包：许愿树的拆没有口令，摇不到
            send(shop, 2, 1, "1", 2, "口令口令口令");
        }
        // This nationwide non-password packet is the only one a wish-tree shake can get.
        send(shop, 1, 1, "1", 2, "全国都能摇到");
        login(phone, "secret1");
        WishTreeActivity tree = Robolectric.buildActivity(WishTreeActivity.class).setup().get();
        shake();
        // Shaking before signing in at the tree is refused.
        waitForToast("请先点树签到");
        click(tree, R.id.iv_tree_wish);
        waitForToast("签到成功");
        click(tree, R.id.iv_tree_wish);
        // A second sign-in on the same day is refused.
        waitForToast("今天已经签到过了，明天再来");
        shake();
        SharkGetActivity get = open(SharkGetActivity.class);
        assertTrue(text(get, R.id.tv_sharkget_shopname).startsWith("您好，我是"));
        openPublic(get);
        open(OpenDirActivity.class);
    }
}
