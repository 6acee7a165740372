package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.redpacket.activity.WXLoginBindPhoneActivity;
import com.example.redpacket.activity.WXbindNextActivity;
import com.example.redpacket.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.wechat.utils.WechatSignIn;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    @Before
    public void setUp() throws Exception {
        backend();
        // WechatSignIn.openid is static, so it is set here to keep sign-ins from an earlier test
        // from being recognised.
        WechatSignIn.openid = "wx-" + newPhone();
    }

    /** Signs in with WeChat from the start screen and returns the WeChat callback screen. */
    private static WXEntryActivity signIn() throws Exception {
        LoginBeforeActivity start = Robolectric.buildActivity(LoginBeforeActivity.class).setup().get();
        click(start, R.id.bu_before_wx);
        return open(WXEntryActivity.class);
    }

    /** Enters the phone on the bind screen and returns the code screen. */
    private static WXbindNextActivity bindPhone(String phone) throws Exception {
        // Expects the entry screen to have sent an unbound user to the bind screen.
        WXLoginBindPhoneActivity bind = open(WXLoginBindPhoneActivity.class);
        type(bind, R.id.et_find_pay_no, phone);
        click(bind, R.id.bu_find_pay_next);
        WXbindNextActivity next = open(WXbindNextActivity.class);
        // The password is typed before the code, which each test enters itself.
        type(next, R.id.et_forget_newpwd, "wxpass1");
        return next;
    }

    @Test
    public void firstWechatLoginBindsAPhoneThenTheNextGoesStraightIn() throws Exception {
        String phone = newPhone();
        signIn();
        WXbindNextActivity next = bindPhone(phone);
        type(next, R.id.et_forgetpwd_msg, backend().code(phone));
        click(next, R.id.iv_forget_getnewpwd);
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup();
        open(MainActivity.class);
        assertEquals(phone, AppContext.userinfo.getUserName());
        // A phone new to the backend gets the password typed on the code screen.
        assertEquals("wxpass1", backend().password(phone));

        // Clearing the signed-in user makes the next assertion prove that the second sign-in
        // logged in again, with no bind step for the now bound openid.
        AppContext.userinfo = new com.example.redpacket.entity.Userinfo();
        signIn();
        open(MainActivity.class);
        assertEquals(phone, AppContext.userinfo.getUserName());
    }

    @Test
    public void aWechatLoginTheServerDoesNotAnswerSaysSoAndCloses() throws Exception {
        // The backend is shared across tests, so the finally block puts it back up.
        backend().down = true;
        try {
            WXEntryActivity entry = signIn();
            waitForToast("网络连接超时");
            assertTrue(entry.isFinishing());
        } finally {
            backend().down = false;
        }
    }

    @Test
    public void aWrongCodeIsRefusedAndAnExistingAccountKeepsItsPassword() throws Exception {
        String phone = register("secret1");
        signIn();
        WXbindNextActivity next = bindPhone(phone);
        // A code that was not sent must be refused.
        type(next, R.id.et_forgetpwd_msg, "0000");
        click(next, R.id.iv_forget_getnewpwd);
        waitForToast("验证码错误");
        type(next, R.id.et_forgetpwd_msg, backend().code(phone));
        click(next, R.id.iv_forget_getnewpwd);
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup();
        open(MainActivity.class);
        assertEquals(phone, AppContext.userinfo.getUserName());
        // An account that already existed keeps its own password; "wxpass1" is not applied.
        assertEquals("secret1", backend().password(phone));
    }
}
