/*
 * Tests the money screens: the merchant's BunIncomeActivity with its totals and a log paged by
 * pulling the list up and down, binding Alipay and withdrawing, changing the bound account,
 * resetting the pay password, the RedPInComeActivity tabs, and a user's own IncomMyActivity. setUp
 * registers and logs in a new phone before each test. creditedMerchant builds log lines by
 * recharging, merchantIncome opens the income screen from the merchant centre, and boundWithdrawal
 * binds an account and opens the withdrawal screen. Log rows are checked by pairing the adapter's
 * items with the amounts held in the static Constants.bunGetReninfoMoney list.
 */
package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.redpacket.activity.MoneyRechargeActivity;
import com.example.redpacket.activity.BindAlipayActivity;
import com.example.redpacket.activity.BunIncomeActivity;
import com.example.redpacket.activity.ChangeBindpayActivity;
import com.example.redpacket.activity.FindPayNextActivity;
import com.example.redpacket.activity.FindPayPwdActivity;
import com.example.redpacket.activity.IncomMyActivity;
import com.example.redpacket.activity.MoneyWithdrawalActivity;
import com.example.redpacket.activity.OpenDirActivity;
import com.example.redpacket.activity.RedPInComeActivity;
import com.example.redpacket.activity.SharkGetActivity;
import com.example.redpacket.activity.UserPersonActivity;
import com.example.redpacket.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    /**
     * The phone returned by register; the helpers use it to look up codes and balances in the
     * backend.
     */
    private String phone;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend();
        phone = register("secret1");
        main = login(phone, "secret1");
    }

    /** The merchant centre's 我的钱罐. */
    private BunIncomeActivity merchantIncome() throws Exception {
        click(merchantCentre(main), R.id.rl_user_income);
        return open(BunIncomeActivity.class);
    }

    private static ListView log(BunIncomeActivity income) {
        // The PullToRefreshListView wraps the real list: child 1 is the ListView, and child 0 is
        // the refresh header that aFailedFirstPageKeepsThePageCounter waits on.
        return (ListView) ((PullToRefreshListView) income.findViewById(R.id.lv_income_bun)).getChildAt(1);
    }

    /** A finger pulls the income list down (dy > 0, at its top) or up (dy < 0, scrolled to its end). */
    private static void pull(BunIncomeActivity income, float dy) {
        ListView list = log(income);
        // The pull only counts from the matching end, so the list is scrolled to its last row
        // before a pull up and to its first before a pull down; idling the main looper lets the
        // selection take effect before the gesture.
        list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        View view = income.findViewById(R.id.lv_income_bun);
        // The gesture starts at the view's vertical middle and moves by dy; for example, a height
        // of 800 with dy -400 drags from y 400 to y 0.
        Screens.pull(view, view.getHeight() / 2f, view.getHeight() / 2f + dy);
    }

    /** The money column of the log's row. */
    private static String money(BunIncomeActivity income, int row) {
        // The two lists must stay aligned by index: for 12 recharges, row 0 yields "120.00|充值"
        // because the newest line comes first.
        return Constants.bunGetReninfoMoney.get(row) + "|" + log(income).getAdapter().getItem(row);
    }

    /** A merchant who recharged 10, 20 .. 10n yuan, one log line each. */
    private void creditedMerchant(int n) throws Exception {
        merchant(main, phone, "张记小吃");
        for (int i = 1; i <= n; i++) {
            // Recharge i pays 10*i yuan through a fresh MoneyRechargeActivity whose minimum is
            // "10"; for n = 12 the total is 10 × (1+…+12) = 780, the figure the first test
            // expects.
            pay(phone, Robolectric.buildActivity(MoneyRechargeActivity.class, new Intent().putExtra("min", "10")).setup().get(), String.valueOf(10 * i));
        }
    }

    @Test
    public void merchantIncomeShowsTheFiguresAndPagesTheLog() throws Exception {
        creditedMerchant(12);
        BunIncomeActivity income = merchantIncome();
        assertEquals("我的钱罐", text(income, R.id.title_dhttitle));
        assertEquals("780.0", text(income, R.id.bun_income_rednum));
        assertEquals("0", text(income, R.id.bun_income_pnum));
        assertEquals("780.0", text(income, R.id.tv_income_bun_bunmoney));
        // Only the first page of 10 lines is loaded, newest first, so row 0 is the 120 recharge.
        assertEquals(10, log(income).getCount());
        assertEquals("120.00|充值", money(income, 0));
        // Pulling up at the end fetches page two, which adds the two oldest lines; row 11 is then
        // the first recharge of 10.
        pull(income, -400);
        waitFor(() -> log(income).getCount() == 12);
        assertEquals("10.00|充值", money(income, 11));
        // Pulling down reloads from page one, so the count drops back to 10 and the 12 rows are
        // not kept.
        pull(income, 400);
        waitFor(() -> log(income).getCount() == 10);
        // Here the help link leads to the merchant help page, not the personal one.
        click(income, R.id.ll_help2);
        assertEquals("http://www.app-help.example/shops_help/index.html", nextStarted().getStringExtra("path"));
    }

    @Test
    public void aFailedFirstPageKeepsThePageCounter() throws Exception {
        creditedMerchant(12);
        BunIncomeActivity income = merchantIncome();
        int merchant = AppContext.buinfo.getMerchantIdentity();
        // Pointing AppContext.buinfo at an identity with no record makes the reload of the first
        // page fail.
        AppContext.buinfo.setMerchantIdentity(merchant + 1000);
        pull(income, 400);
        View loading = ((PullToRefreshListView) income.findViewById(R.id.lv_income_bun)).getChildAt(0);
        // The header going GONE marks the end of the failed request; the 10 rows already loaded
        // stay.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(10, log(income).getCount());
        AppContext.buinfo.setMerchantIdentity(merchant);
        // With the identity restored, a pull up must fetch page two. If the failure had reset the
        // counter, rows 0-9 would come back; instead row 10 is the second recharge, 20.00.
        pull(income, -400);
        waitFor(() -> log(income).getCount() == 12);
        assertEquals("20.00|充值", money(income, 10));
    }

    /** From the income's 提现: no account yet, so Alipay is bound with a pay password and a code; then 提现 opens the withdrawal. */
    private MoneyWithdrawalActivity boundWithdrawal(android.app.Activity income) throws Exception {
        // No account is bound yet, so this button leads to the Alipay binding; after the bind, the
        // same button at 209 opens the withdrawal.
        click(income, R.id.bu_gotorecharge);
        BindAlipayActivity bind = open(BindAlipayActivity.class);
        click(bind, R.id.tv_bindpay_getmsg);
        // The code field is filled only after the backend has issued a code for this phone.
        waitFor(() -> backend().code(phone) != null);
        type(bind, R.id.et_bindapi_alipay, "zhang@example.com");
        // 123456 is the pay password that every later withdrawal in these tests uses unless it is
        // reset.
        type(bind, R.id.et_bindapi_pwd, "123456");
        type(bind, R.id.et_bindapi_spwd, "123456");
        type(bind, R.id.et_bindapi_msg, backend().code(phone));
        click(bind, R.id.bu_bind_alipaysure);
        waitForToast("绑定成功");
        // A successful bind finishes the binding screen and returns to the income screen.
        assertTrue(bind.isFinishing());
        click(income, R.id.bu_gotorecharge);
        return open(MoneyWithdrawalActivity.class);
    }

    /**
     * The toast is the only success or failure signal checked; the callers compare the balances
     * themselves.
     */
    private static void withdraw(MoneyWithdrawalActivity w, String money, String password, String answer) throws Exception {
        type(w, R.id.et_withdrawal_money, money);
        type(w, R.id.et_withdrawal_pwd, password);
        click(w, R.id.bu_withdrawal_sure);
        waitForToast(answer);
    }

    @Test
    public void bindAlipayThenWithdrawAndTheLogShowsIt() throws Exception {
        creditedMerchant(3);
        BunIncomeActivity income = merchantIncome();
        MoneyWithdrawalActivity w = boundWithdrawal(income);
        assertEquals("提现到支付宝：zhang@example.com", text(w, R.id.tv_withdrawal_card));
        // Three recharges give 10 + 20 + 30 = 60.00 yuan.
        assertEquals("可提现余额：60.00元", text(w, R.id.tv_withdrawal_balance));
        withdraw(w, "2.5", "123456", "提现成功");
        // 60.00 − 2.50 = 57.50. The label is refreshed on the same screen, and the server's
        // merchant balance matches it.
        assertEquals("可提现余额：57.50元", text(w, R.id.tv_withdrawal_balance));
        assertEquals(57.5, backend().income.merchantBalance(phone), 0.001);
        // A pull down reloads the log with the withdrawal at the top as a fourth, negative line
        // that names the bound account.
        pull(income, 400);
        waitFor(() -> log(income).getCount() == 4);
        assertEquals("-2.50|提现到支付宝zhang@example.com", money(income, 0));
    }

    @Test
    public void withdrawingMoreThanTheBalanceOrWithAWrongPayPasswordIsRefused() throws Exception {
        creditedMerchant(3);
        MoneyWithdrawalActivity w = boundWithdrawal(merchantIncome());
        // 60.01 is one cent over the 60.00 balance.
        withdraw(w, "60.01", "123456", "余额不足");
        // A valid amount with the wrong pay password is refused too, and neither attempt changes
        // the balance on the server or on screen.
        withdraw(w, "1", "654321", "交易密码错误");
        assertEquals(60, backend().income.merchantBalance(phone), 0.001);
        assertEquals("可提现余额：60.00元", text(w, R.id.tv_withdrawal_balance));
    }

    @Test
    public void changeTheBoundAccountWithThePayPassword() throws Exception {
        creditedMerchant(1);
        BunIncomeActivity income = merchantIncome();
        click(boundWithdrawal(income), R.id.tv_withdrawal_change);
        ChangeBindpayActivity change = open(ChangeBindpayActivity.class);
        type(change, R.id.et_new_pay, "li@example.com");
        // 000000 is not the pay password set while binding, so the first try must be refused.
        type(change, R.id.et_pay_pwd, "000000");
        click(change, R.id.bu_pay_sure);
        waitForToast("交易密码错误");
        type(change, R.id.et_pay_pwd, "123456");
        click(change, R.id.bu_pay_sure);
        waitForToast("支付宝修改成功");
        assertTrue(change.isFinishing());
        click(income, R.id.bu_gotorecharge);
        // The withdrawal screen receives the bound account as its card extra, so the new address
        // has to reach it after the change.
        assertEquals("li@example.com", open(MoneyWithdrawalActivity.class).getIntent().getStringExtra("card"));
    }

    @Test
    public void resetThePayPasswordWithACodeThenWithdraw() throws Exception {
        // Two recharges put 10 + 20 = 30 yuan in the balance.
        creditedMerchant(2);
        click(boundWithdrawal(merchantIncome()), R.id.tv_withdrawal_forget);
        FindPayPwdActivity find = open(FindPayPwdActivity.class);
        type(find, R.id.et_find_pay_no, phone);
        click(find, R.id.bu_find_pay_next);
        FindPayNextActivity next = open(FindPayNextActivity.class);
        String code = backend().code(phone);
        type(next, R.id.et_paypwd_msg, code);
        // A five-digit password draws the input error before anything else is checked.
        type(next, R.id.et_pay_newpwd, "65432");
        click(next, R.id.bu_payget_getnewpwd);
        waitForToast("输入有误");
        type(next, R.id.et_pay_newpwd, "654321");
        // This picks a code that differs from the real one, whatever the real one is.
        type(next, R.id.et_paypwd_msg, "000000".equals(code) ? "111111" : "000000");
        click(next, R.id.bu_payget_getnewpwd);
        waitForToast("验证码错误");
        type(next, R.id.et_paypwd_msg, code);
        click(next, R.id.bu_payget_getnewpwd);
        waitForToast("交易密码已重设");
        MoneyWithdrawalActivity w = open(MoneyWithdrawalActivity.class);
        withdraw(w, "1", "654321", "提现成功");
        // 30 − 1 = 29, withdrawn with the new password 654321.
        assertEquals(29, backend().income.merchantBalance(phone), 0.001);
    }

    /** The rows of the tab shown last. */
    private static int rows(RedPInComeActivity screen) {
        // Both tabs are shown in the ll_income_f_two container, so this counts whichever tab's
        // list was put there last.
        return ((ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.ll_income_f_two)).getListView().getCount();
    }

    @Test
    public void incomeTabsShowTheUsersAndTheMerchantsLogsAndRefuseANonMerchant() throws Exception {
        RedPInComeActivity screen = Robolectric.buildActivity(RedPInComeActivity.class).setup().get();
        // The user is not a merchant yet, so the merchant tab is refused and the personal tab
        // stays checked.
        click(screen, R.id.rb_income_m);
        waitForToast("对不起，您无此权限");
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_income_p)).isChecked());

        creditedMerchant(2);
        // bunGetReninfo is a static list that outlives the screens; it is cleared so the check at
        // 307 sees only what the new screen loads.
        Constants.bunGetReninfo.clear();
        RedPInComeActivity merchant = Robolectric.buildActivity(RedPInComeActivity.class).setup().get();
        assertEquals("红包收入详情", text(merchant, R.id.tv_dhttitle));
        click(merchant, R.id.rb_income_m);
        merchant.getSupportFragmentManager().executePendingTransactions();//the tab is shown before the answer comes
        // Two recharges give two rows.
        waitFor(() -> rows(merchant) == 2);
        assertEquals("充值", Constants.bunGetReninfo.get(0));
    }

    /** My income's rows: what|amount|date each. */
    private static String rows(IncomMyActivity mine) {
        ListView list = mine.findViewById(R.id.lv_incommy);
        String s = "";
        // Rows are built through the adapter rather than read from visible children, so rows off
        // screen are included; each one adds what|amount|date followed by ";".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s += text(row, R.id.tv_income_what) + "|" + text(row, R.id.tv_income_money) + "|" + text(row, R.id.tv_income_date) + ";";
        }
        return s;
    }

    @Test
    public void aUserSeesTheOpenedPacketsAndTheTotalThenWithdrawsPartOfIt() throws Exception {
        double[] at = somewhere();
        // The shop is placed at the point from somewhere(), and the radar below is started at that
        // same point so that it finds this shop.
        int[] shop = merchantShop("收益小馆" + phone, "HDTXI" + phone, at[0], at[1]);
        send(shop, 1, 1, "5", 1, "欢迎光临");
        send(shop, 1, 1, "3", 1, "欢迎光临");
        for (int n = 0; n < 2; n++) {//雷达找到店，拆最新的红包
            shadowOf(radar(at)).performItemClick(0);
            openPublic(open(SharkGetActivity.class));
            open(OpenDirActivity.class);
        }
        click(main, R.id.tv_main_my);
        click(main, R.id.iv_userf_persion);
        UserPersonActivity person = open(UserPersonActivity.class);
        click(person, R.id.rl_user_income);
        IncomMyActivity mine = open(IncomMyActivity.class);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), packet = "拆红包 收益小馆" + phone;
        // The total is 5 + 3 = 8.00, and both packet rows carry today's date in the yyyy-MM-dd
        // form built at 337.
        assertEquals("8.00", text(mine, R.id.tv_incommy_total));
        assertEquals(packet + "|5.00|" + today + ";" + packet + "|3.00|" + today + ";", rows(mine));
        // The user's income screen takes the same bind-then-withdraw route as the merchant's.
        MoneyWithdrawalActivity w = boundWithdrawal(mine);
        assertEquals("可提现余额：8.00元", text(w, R.id.tv_withdrawal_balance));
        withdraw(w, "2", "123456", "提现成功");
        assertEquals("可提现余额：6.00元", text(w, R.id.tv_withdrawal_balance));
        // This is the user's balance, read through balance rather than the income.merchantBalance
        // that the merchant tests use.
        assertEquals(6, backend().balance(phone), 0.001);
        click(person, R.id.rl_user_income);
        // Reopening from the personal centre shows 8 − 2 = 6.00, with the withdrawal as the newest
        // row.
        IncomMyActivity again = open(IncomMyActivity.class);
        assertEquals("6.00", text(again, R.id.tv_incommy_total));
        assertTrue(rows(again).startsWith("提现到支付宝zhang@example.com|-2.00|" + today + ";" + packet + "|5.00|"));
    }
}
