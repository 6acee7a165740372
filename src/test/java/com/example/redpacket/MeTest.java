/*
 * Each test starts from a newly registered user, logged in and on the me tab of MainActivity.
 * reaches taps a row and checks which class the next started intent targets. confirm waits for a
 * dialog that holds some text and taps one of its buttons. merchantCentre applies, has the backend
 * approve, and opens the merchant centre. Shares are checked on the newest entry recorded in
 * ShareSDK.shared.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.example.redpacket.activity.ApplayForActivity;
import com.example.redpacket.activity.BuSetActivity;
import com.example.redpacket.activity.BunBindListActivity;
import com.example.redpacket.activity.BunIncomeActivity;
import com.example.redpacket.activity.BunSendActivity;
import com.example.redpacket.activity.HelpSuActivity;
import com.example.redpacket.activity.IncomMyActivity;
import com.example.redpacket.activity.NameCardBoxActivity;
import com.example.redpacket.activity.PwdShoplistActivity;
import com.example.redpacket.activity.RedNoOpenActivity;
import com.example.redpacket.activity.ShopSetActivity;
import com.example.redpacket.activity.UserBunActivity;
import com.example.redpacket.activity.UserPersonActivity;
import com.example.redpacket.activity.UserSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The "me" tab: the personal centre, the merchant centre, their rows, share and log out. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * This is the help page that the personal centre carries and that its help row passes on.
     */
    private static final String PERSONAL_HELP = "http://www.app-help.example/personal_help/index.html";
    private String phone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend();
        phone = register("secret1");
        main = login(phone, "secret1");
        click(main, R.id.tv_main_my);
    }

    /** Waits for a dialog showing this text and taps its button. */
    private static void confirm(String text, String button) throws Exception {
        // Both checks are needed because an earlier dialog may still be the latest one; the wait
        // continues until the latest dialog holds this text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), text) != null);
        clickText(dialog(), button);
    }

    /** Taps the row and checks that it starts this screen; returns the extra "helpurl" or "path" it carries. */
    private static String reaches(Activity from, int row, Class<?> screen) throws Exception {
        click(from, row);
        android.content.Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Only the helpurl extra is read, so a screen started with a path extra gives null here.
        return next.getStringExtra("helpurl");
    }

    private static Map<String, String> lastShare() {
        // This reads the newest share. When nothing has been shared, the index is -1 and get
        // throws.
        return ShareSDK.shared.get(ShareSDK.shared.size() - 1);
    }

    private UserBunActivity merchantCentre() throws Exception {
        apply("张记小吃");
        // While the application is pending, tapping the merchant icon only shows the processing
        // toast, so the approval comes after that tap and the centre is opened afterwards.
        click(main, R.id.iv_userf_bun);
        waitForToast("正在处理...");
        backend().merchants.approve(phone);
        return Screens.merchantCentre(main);
    }

    @Test
    public void meTabOpensBothCentresAndANonMerchantIsOfferedTheApplication() throws Exception {
        click(main, R.id.iv_userf_persion);
        UserPersonActivity person = open(UserPersonActivity.class);
        assertEquals(PERSONAL_HELP, person.getIntent().getStringExtra("helpurl"));
        assertEquals("帐号:" + phone, text(person, R.id.userp_username));
        click(main, R.id.iv_userf_bun);
        // A non-merchant who taps the merchant icon gets the application notice, and confirming it
        // opens ApplayForActivity.
        confirm("申请需知", "确定");
        open(ApplayForActivity.class);
        UserBunActivity bun = merchantCentre();
        assertEquals("http://www.app-help.example/shops_help/index.html", bun.getIntent().getStringExtra("helpurl"));
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertNotNull("the grade badge", ((TextView) bun.findViewById(R.id.userp_nikename)).getCompoundDrawables()[2]);
    }

    @Test
    public void eachRowOfThePersonalCentreReachesItsScreen() throws Exception {
        UserSetActivity card = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        type(card, R.id.et_ncard_company, "红包科技");
        click(card, R.id.ll_savencard);
        waitForToast("修改成功");
        // The local company is cleared so that the value UserSetActivity shows below can only have
        // come from the server.
        AppContext.userinfo.setCompany(null);
        click(main, R.id.iv_userf_persion);
        UserPersonActivity person = open(UserPersonActivity.class);
        click(person, R.id.ll_user_pset);
        assertEquals("红包科技", text(open(UserSetActivity.class), R.id.et_ncard_company));//the server's profile
        reaches(person, R.id.rl_user_income, IncomMyActivity.class);
        reaches(person, R.id.rl_user_noopen, RedNoOpenActivity.class);
        reaches(person, R.id.rl_user_myuserbox, NameCardBoxActivity.class);
        assertEquals(PERSONAL_HELP, reaches(person, R.id.rl_user_helps, HelpSuActivity.class));
        click(person, R.id.rl_user_mybuncard);
        // The card's QR code appears in a popup window, so the test waits for one to exist.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(text(popup(), R.id.tv_qrcode_text)
                .endsWith("/card/NC" + (100000 + AppContext.userinfo.getIdentity())));
        click(person, R.id.rl_user_myshare);
        assertEquals("全民摇红包", lastShare().get("title"));
        assertEquals("http://www.share-app.example/", lastShare().get("url"));
    }

    @Test
    public void eachRowOfTheMerchantCentreReachesItsScreenAndItLogsOut() throws Exception {
        UserBunActivity bun = merchantCentre();
        reaches(bun, R.id.ll_user_bunset, BuSetActivity.class);
        reaches(bun, R.id.tv_sendred, BunSendActivity.class);
        reaches(bun, R.id.tv_getpwd, PwdShoplistActivity.class);
        reaches(bun, R.id.rl_user_income, BunIncomeActivity.class);
        reaches(bun, R.id.rl_user_bind, BunBindListActivity.class);
        reaches(bun, R.id.rl_user_shopset, ShopSetActivity.class);
        assertEquals("http://www.app-help.example/shops_help/index.html", reaches(bun, R.id.rl_user_helps, HelpSuActivity.class));
        click(bun, R.id.rl_user_myshare);
        // The merchant centre shares a different URL from the personal centre's.
        assertEquals("http://www.app-home.example/", lastShare().get("url"));
        click(bun, R.id.tv_logout);
        confirm("是否退出？", "确定");
        assertEquals(LoginBeforeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(bun.isFinishing());
        // Logging out leaves the SETTING_Infos preferences empty.
        assertTrue(bun.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, AppContext.buinfo.getMerchantIdentity());//the next user does not sponsor as this merchant
    }

    @Test
    public void logOutReturnsToTheEntryAndTheNextStartDoesNotLogIn() throws Exception {
        // The saved password exists before the log-out; the end of the test shows that the next
        // start no longer uses it.
        assertTrue(main.getSharedPreferences("SETTING_Infos", Context.MODE_PRIVATE).contains("password"));
        click(main, R.id.iv_userf_persion);
        UserPersonActivity person = open(UserPersonActivity.class);
        click(person, R.id.tv_logout);
        confirm("是否退出？", "确定");
        assertEquals(LoginBeforeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(person.isFinishing());
        assertEquals(0, AppContext.userinfo.getIdentity());
        Robolectric.buildActivity(LoginBeforeActivity.class).setup();
        // With the login cleared, building the entry screen must not start any other screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
