package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;

import com.example.redpacket.activity.SerchNameCListActivity;
import com.example.redpacket.activity.WishTreeActivity;
import com.example.redpacket.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Finding, shaking for and opening red packets (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class GrabTest {

    private String phone;

    @Before
    public void setUp() throws Exception {
        backend();
        //a fresh process's event bus: the screens of earlier tests are never destroyed, so their shake tabs stay subscribed
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        phone = register("secret1");
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Shakes the phone: two readings far apart, a little more than the screens' sampling interval apart. */
    private static void shake() throws Exception {
        for (float v : new float[]{-20, 20}) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{v, v, v}).build());
            Thread.sleep(120);
        }
    }

    /** A Bluetooth scan finds a device with this name. */
    private static void found(Activity a, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:" + name.substring(name.length() - 2));
        shadowOf(device).setName(name);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server as another phone's app would, and returns its answer. */
    static JSONObject call(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.Url + endpoint + "/alt/json").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void shakeInCardModeNearACardsDeviceListsThatCard() throws Exception {
        String other = register("secret2");
        int otherId = call("System/AppUser/login", "userName=" + other + "&password=secret2").getJSONObject("show_data").getInt("identity");
        call("System/BusinessCar/UserBanglaunch", "Useridentity=" + otherId + "&equipmentSerialNumber=SN-9&major=1&minor=2&equipmentNumber=HDTX09&subscriberPhon=" + other);
        MainActivity main = login(phone, "secret1");
        click(main, R.id.tv_main_shake);
        click(main, R.id.shark_namec);
        shake();//开始扫描，还没有找到设备
        waitForToast("附近没有名片");
        found(main, "HDTX09");
        shake();
        SerchNameCListActivity list = open(SerchNameCListActivity.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_serch_namec_list)).getAdapter().getCount());
        assertEquals(otherId, Constants.serchnameclist.get(0).getIdentity());
        assertEquals(other, Constants.serchnameclist.get(0).getUserName());
    }

    @Test
    public void theWishTreeSignsInOnceADay() throws Exception {
        MainActivity main = login(phone, "secret1");
        click(main, R.id.tv_main_shake);
        click(main, R.id.shark_wishtree);
        WishTreeActivity tree = open(WishTreeActivity.class);
        click(tree, R.id.iv_tree_wish);
        waitForToast("签到成功");
        click(tree, R.id.iv_tree_wish);
        waitForToast("今天已经签到过了，明天再来");
    }
}
