/*
 * Robolectric tests drive the account screens against a fake server from the Screens helpers. They
 * cover registration and login, login from saved details, password reset and change, server
 * refusals, on-screen input checks, a screen rotation, and shake-sensor events. Tests read
 * verification codes and stored passwords from backend() and check toasts, started activities,
 * AppContext.userinfo and saved preferences.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.example.redpacket.activity.ChangePwdActivity;
import com.example.redpacket.activity.ForGetNextActivity;
import com.example.redpacket.event.ShakeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; later backend() calls read codes and passwords from it.
        backend();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginBeforeActivity start = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        click(start, R.id.bu_before_reg);
        // Tapping register on the start screen must start RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        String phone = register("secret1");
        MainActivity main = login(phone, "secret1");
        assertEquals(phone, AppContext.userinfo.getUserName());
        assertTrue(AppContext.userinfo.getIdentity() > 0);
        // The main screen shows the account as "帐号:" followed by the phone.
        assertEquals("帐号:" + phone, ((android.widget.TextView) main.findViewById(R.id.tv_main_account)).getText().toString());
    }

    @Test
    public void aTurnedScreenShowsOneTabAtATime() throws Exception {
        MainActivity main = login(register("secret1"), "secret1");
        // Recreating the activity stands in for a rotation; idling the main looper runs the
        // pending lifecycle work.
        main.recreate();//转屏
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated instance is a new object, taken as the last entry in
        // AppContext.acActivityList.
        main = (MainActivity) AppContext.acActivityList.get(AppContext.acActivityList.size() - 1);
        click(main, R.id.tv_main_card);
        ViewGroup content = main.findViewById(R.id.fl_main_content);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // Exactly one visible child shows that the recreated screen did not stack tab views.
        assertEquals(1, shown);
    }

    @Test
    public void savedLoginLogsInAtStart() throws Exception {
        String phone = register("secret1");
        login(phone, "secret1");
        // Clears the in-memory user so only the saved login can restore it.
        AppContext.userinfo = new com.example.redpacket.entity.Userinfo();
        Robolectric.buildActivity(LoginBeforeActivity.class).setup();
        // LoginActivity is started with the intent the start screen produced, so it logs in from
        // the saved details.
        Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup();
        open(MainActivity.class);
        assertEquals(phone, AppContext.userinfo.getUserName());
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
        String phone = register("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        click(login, R.id.tv_login_forget);
        ForGetNextActivity next = open(ForGetNextActivity.class);
        type(next, R.id.et_forget_newpwd, "newpass1");
        // The code the server sent for this phone.
        type(next, R.id.et_forgetpwd_msg, backend().code(phone));
        click(next, R.id.iv_forget_getnewpwd);
        open(LoginBeforeActivity.class);
        // The server stores the new password, and logging in with it must succeed.
        assertEquals("newpass1", backend().password(phone));
        login(phone, "newpass1");
    }

    @Test
    public void changePasswordFromTheMainScreen() throws Exception {
        String phone = register("secret1");
        MainActivity main = login(phone, "secret1");
        click(main, R.id.tv_main_account);
        ChangePwdActivity change = open(ChangePwdActivity.class);
        type(change, R.id.et_change_pwd, "other22");
        type(change, R.id.et_change_cpwd, "other22");
        click(change, R.id.iv_change_pwd);
        open(LoginActivity.class);
        // The change reached the server's stored password.
        assertEquals("other22", backend().password(phone));
    }

    @Test
    public void theServerRefusesWrongCodesTakenPhonesAndWrongPasswords() throws Exception {
        String phone = register("secret1");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_reg_phone, phone);
        type(reg, R.id.et_reg_msg, "1");
        type(reg, R.id.et_reg_pwd, "x");
        click(reg, R.id.bu_reg);
        // A taken phone is refused whatever code was typed.
        waitForToast("该手机号已注册");
        String fresh = newPhone();
        type(reg, R.id.et_reg_phone, fresh);
        click(reg, R.id.tv_reg_msg);
        waitForToast("验证码已发送");
        // The code field still holds "1" from above, so the fresh phone gets a wrong code.
        click(reg, R.id.bu_reg);
        waitForToast("验证码错误");
        type(reg, R.id.et_reg_phone, phone);//a code is good for its own phone only
        type(reg, R.id.et_reg_msg, backend().code(fresh));
        click(reg, R.id.bu_reg);
        waitForToast("该手机号已注册");
        // The refused attempts left the fresh phone unregistered.
        assertNull(backend().password(fresh));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_pwd, "wrong");
        click(login, R.id.bu_login);
        waitForToast("密码错误");
        type(login, R.id.et_login_phone, newPhone());
        click(login, R.id.tv_login_forget);
        waitForToast("该手机号未注册");
        // No refusal starts an activity, and nothing is written to SETTING_Infos.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void emptyAndMismatchedInputIsRefusedOnTheScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.bu_login);
        // Tapping login with both fields empty.
        waitForToast("输入不能为空");
        click(login, R.id.tv_login_forget);
        waitForToast("请输入手机号");
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(change, R.id.et_change_pwd, "aaaaaa");
        type(change, R.id.et_change_cpwd, "bbbbbb");
        click(change, R.id.iv_change_pwd);
        waitForToast("两次密码输入不一致");
        // Input refused on screen never starts another activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * isOpen values from each ShakeEvent, in arrival order.
     */
    private final List<Boolean> shakes = new ArrayList<>();

    @Subscribe
    public void onShake(ShakeEvent e) {
        shakes.add(e.getIsOpen());
    }

    @Test
    public void theShakeTabSwitchesTheSensor() throws Exception {
        // Registered before the activity is built, so the event sent on creation is captured;
        // unregistered in finally so other tests get no events.
        EventBus.getDefault().register(this);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            click(main, R.id.tv_main_shake);
            click(main, R.id.tv_main_card);
            assertEquals(List.of(false, false, true, false), shakes);//建立时、回到主界面、摇一摇页、名片页
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
