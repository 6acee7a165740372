/*
 * Part of the backend stand-in (see Backend.java): merchants' recharges (an order, paid through the billing
 * stand-in, then the recharge record raises the merchant's balance) and the red packets merchants send from it.
 */
package com.example.redpacket.stub;

import org.json.JSONObject;

public class MerchantSends {

    /** The least a merchant recharges at a time, in yuan (SelectMinM). */
    static final String MIN_RECHARGE = "10";
    private final Backend backend;
    private final Recharge recharge = new Recharge();

    MerchantSends(Backend b) {
        backend = b;
        b.routes.put("System/MerchantRechargeRecord/Selectlaunch", r ->//商家额度
                Backend.ok("", new JSONObject().put("minMoney", MIN_RECHARGE)));
        b.routes.put("System/MerchantRechargeRecord/launches", r -> {//商家订单编号
            Merchants.Merchant m = b.merchants.merchant(r.i("userIdentity"));
            if (m == null) {
                return Backend.fail(404, "您还不是商家");
            }
            if (cents(r.p("money")) < cents(MIN_RECHARGE)) {
                return Backend.fail(400, "最低充值" + MIN_RECHARGE + "元");
            }
            return Backend.ok("下单成功", new JSONObject().put("orderNumber", recharge.order(m.identity, r.p("money")).number));
        });
        b.routes.put("System/MerchantRechargeRecord/launchs", r -> {//商家充值创想币
            Merchants.Merchant m = b.merchants.merchant(r.i("userIdentity"));
            if (m == null) {
                return Backend.fail(404, "您还不是商家");
            }
            JSONObject refused = recharge.settle(m.identity, r.p("orderNumber"));
            if (refused != null) {
                return refused;
            }
            long paid = recharge.orders.get(r.p("orderNumber")).cents;
            m.totalamount = (Math.round(m.totalamount * 100) + paid) / 100.0;
            Backend.log(m.log, "充值", paid);
            return Backend.ok("充值成功", new JSONObject().put("sumMoney", String.format("%.2f", m.totalamount)));
        });
        b.routes.put("System/MerchantTotal/ShopMoneylaunch", r -> {//余额是否足够
            Merchants.Merchant m = b.merchants.merchant(r.i("userIdentity"));
            long want = cents(r.p("totalMoney"));
            if (m == null) {
                return Backend.fail(404, "您还不是商家");
            }
            if (want <= 0) {
                return Backend.fail(400, "请输入金额");
            }
            return want > Math.round(m.totalamount * 100) ? Backend.fail(405, "余额不足") : Backend.ok("余额充足", null);
        });
        b.routes.put("System/MerchantTotal/Maxlaunch", r ->//最多红包个数：每个不少于单个红包的最低金额
                Backend.ok("", new JSONObject().put("num", cents(r.p("totalMoney")) / least(r.p("redstyle")))));
    }

    static long cents(String money) {
        return Math.round(Double.parseDouble(money) * 100);
    }

    /** The least one packet holds, in cents: 0.2 yuan public (redstyle 1, the default), 1 yuan 口令 (redstyle 2). */
    static long least(String redstyle) {
        return "2".equals(redstyle) ? 100 : 20;
    }

    /** The latest recharge order of this phone's merchant (what the merchant would pay at the cashier). */
    public String lastOrder(String phone) {
        synchronized (backend) {
            return recharge.last(backend.merchants.merchant(backend.accounts.get(phone).identity).identity);
        }
    }

    /** The balance the server holds for this phone's merchant. */
    public double balance(String phone) {
        synchronized (backend) {
            return backend.merchants.merchant(backend.accounts.get(phone).identity).totalamount;
        }
    }
}
