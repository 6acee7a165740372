/*
 * Part of the backend stand-in (see Backend.java): the income of users and merchants (balance, figures, and the
 * income log by pages, newest first), the payout account (Alipay or bank card) with its 6-character pay password,
 * and withdrawals, which take the money off the balance and write a line in the log.
 */
package com.example.redpacket.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Income {

    /** Log lines a page. */
    static final int PAGE = 10;

    /** A user's payout account. */
    static class Payout {
        int employ;//1 支付宝, 2 银行卡
        String alipayCard = "", alipayName = "", bankCardNumber = "", bankCardName = "", bankCardDeposit = "";
        String password;//交易密码，未设置为null
    }

    private final Backend b;
    /** By the user's identity. */
    final Map<Integer, Payout> payouts = new HashMap<>();

    Income(Backend b) {
        this.b = b;
        b.routes.put("AppInterface/MemberCenter/getMerchantAssetsInfo", r -> {//商家资产
            Merchants.Merchant m = b.merchants.merchant(r.i("uidentity"));
            if (m == null) {
                return Backend.fail(404, "您还不是商家");
            }
            return Backend.ok("", page(m.log, 1).put("redEnvelopeNum", m.redEnvelopeNum).put("bindingNum", m.devices.size())
                    .put("amountProfit", m.totalamount).put("totalamount", m.totalamount));
        });
        b.routes.put("AppInterface/MemberCenter/getMerchantLogList", r -> {//商家收支记录
            Merchants.Merchant m = b.merchants.byIdentity(r.i("merchantIdentity"));
            return m == null ? Backend.fail(404, "商家不存在") : Backend.ok("", page(m.log, r.i("page")));
        });
        b.routes.put("AppInterface/MemberCenter/getRedPacketsIncomeInfo", r -> {//个人红包资产
            Backend.Account a = Cards.account(b, r.i("uidentity"));
            return Backend.ok("", page(a.log, 1).put("sumMoney", String.format("%.2f", a.totalamount)));
        });
        b.routes.put("System/AppuerCard/launch", this::bind);
        b.routes.put("System/AppuerCard/Selectshow", r -> {//查询提现账户
            Payout p = payouts.get(r.i("appuserIdentity"));
            if (p == null) {
                return Backend.fail(500, "请先绑定提现账户");
            }
            return Backend.ok("", new JSONObject().put("list", new JSONArray().put(new JSONObject().put("defaultEmploy", p.employ)
                    .put("alipayCard", p.alipayCard).put("alipayName", p.alipayName).put("bankCardNumber", p.bankCardNumber)
                    .put("bankCardName", p.bankCardName).put("bankCardDeposit", p.bankCardDeposit))));
        });
        b.routes.put("System/AppuerCard/EndUplaunch", r -> {//修改提现账户
            Payout p = payouts.get(r.i("appuserIdentity"));
            JSONObject refused = check(p, r.p("passwords"));
            if (refused != null) {
                return refused;
            }
            if (r.p("alipayCard").isEmpty()) {
                return Backend.fail(400, "输入有误");
            }
            p.employ = 1;
            p.alipayCard = r.p("alipayCard");
            return Backend.ok("支付宝修改成功", null);
        });
        b.routes.put("System/AppuerCard/ForgetLang", r -> {//找回交易密码
            Backend.Account a = Cards.account(b, r.i("appuserIdentity"));
            Payout p = payouts.get(a.identity);
            if (p == null) {
                return Backend.fail(500, "请先绑定提现账户");
            }
            if (r.p("passwords").length() != 6) {
                return Backend.fail(400, "交易密码为6位");
            }
            if (!b.useCode(a.userName, r.p("verificationCode"))) {
                return Backend.fail(402, "验证码错误");
            }
            p.password = r.p("passwords");
            return Backend.ok("交易密码已重设", null);
        });
        b.routes.put("System/UserWithdrawalCash/launch", r -> {//个人提现
            Backend.Account a = Cards.account(b, r.i("appuserIdentity"));
            JSONObject refused = withdraw(a.identity, a.log, a.totalamount, r);
            if (refused != null) {
                return refused;
            }
            a.totalamount = less(a.totalamount, r);
            return Backend.ok("提现成功", new JSONObject().put("totalamount", String.format("%.2f", a.totalamount)));
        });
        b.routes.put("System/UserWithdrawalCash/businesslaunch", r -> {//商家提现
            Merchants.Merchant m = b.merchants.merchant(r.i("appuserIdentity"));
            if (m == null) {
                return Backend.fail(404, "您还不是商家");
            }
            JSONObject refused = withdraw(r.i("appuserIdentity"), m.log, m.totalamount, r);
            if (refused != null) {
                return refused;
            }
            m.totalamount = less(m.totalamount, r);
            return Backend.ok("提现成功", new JSONObject().put("totalamount", String.format("%.2f", m.totalamount)));
        });
    }

    /** Binds a payout account: Alipay with a pay password set by SMS code, or (no password sent) Alipay or bank card. */
    private JSONObject bind(Backend.Request r) throws Exception {
        Backend.Account a = Cards.account(b, r.i("appuserIdentity"));
        if (payouts.containsKey(a.identity)) {
            return Backend.fail(401, "您已绑定提现账户");
        }
        Payout p = new Payout();
        p.employ = r.i("defaultEmploy");
        if (p.employ == 1) {
            p.alipayCard = r.p("alipayCard");
            p.alipayName = r.p("alipayName");
            if (p.alipayCard.isEmpty()) {
                return Backend.fail(400, "请输入支付宝帐号");
            }
        } else {
            p.bankCardNumber = r.p("bankCardNumber");
            p.bankCardName = r.p("bankCardName");
            p.bankCardDeposit = r.p("bankCardDeposit");
            if (p.bankCardNumber.isEmpty() || p.bankCardName.isEmpty() || p.bankCardDeposit.isEmpty()) {
                return Backend.fail(400, "输入有误");
            }
        }
        if (r.params.containsKey("passwords")) {
            if (r.p("passwords").length() != 6) {
                return Backend.fail(400, "交易密码为6位");
            }
            if (!b.useCode(a.userName, r.p("verificationCode"))) {
                return Backend.fail(402, "验证码错误");
            }
            p.password = r.p("passwords");
        }
        payouts.put(a.identity, p);
        return Backend.ok("绑定成功", null);
    }

    /** Null when the account is bound and the pay password right, else the refusal. */
    private static JSONObject check(Payout p, String password) {
        if (p == null) {
            return Backend.fail(500, "请先绑定提现账户");
        }
        if (p.password == null) {
            return Backend.fail(403, "请先设置交易密码");
        }
        return p.password.equals(password) ? null : Backend.fail(401, "交易密码错误");
    }

    /** Null, and the withdrawal written in the log, when it may be paid out of this balance; else the refusal. */
    private JSONObject withdraw(int user, List<String[]> log, double balance, Backend.Request r) {
        Payout p = payouts.get(user);
        JSONObject refused = check(p, r.p("passwords"));
        if (refused != null) {
            return refused;
        }
        long cents = Math.round(Double.parseDouble(r.p("money")) * 100);
        if (cents <= 0) {
            return Backend.fail(400, "请输入提现金额");
        }
        if (cents > Math.round(balance * 100)) {
            return Backend.fail(402, "余额不足");
        }
        Backend.log(log, "提现到" + (p.employ == 1 ? "支付宝" + p.alipayCard : "银行卡" + p.bankCardNumber), -cents);
        return null;
    }

    private static double less(double balance, Backend.Request r) {
        return (Math.round(balance * 100) - Math.round(Double.parseDouble(r.p("money")) * 100)) / 100.0;
    }

    /** A page of a log, newest first: the three lists the app reads. */
    private static JSONObject page(List<String[]> log, int page) throws Exception {
        JSONArray what = new JSONArray(), money = new JSONArray(), date = new JSONArray();
        for (int i = log.size() - 1 - (page - 1) * PAGE; i >= 0 && i > log.size() - 1 - page * PAGE; i--) {
            what.put(log.get(i)[0]);
            money.put(log.get(i)[1]);
            date.put(log.get(i)[2]);
        }
        return new JSONObject().put("infoList", what).put("infoMoneyList", money).put("infoDateList", date);
    }

    /** The balance the server holds for the merchant of this phone's user. */
    public double merchantBalance(String phone) {
        synchronized (b) {
            return b.merchants.merchant(b.accounts.get(phone).identity).totalamount;
        }
    }
}
