package com.example.redpacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.redpacket.stub.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** Idles the main looper until the condition holds (the server's answer has arrived), or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
}
