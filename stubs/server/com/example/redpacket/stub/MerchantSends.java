/*
 * Part of the backend stand-in (see Backend.java): merchants' recharges (an order, paid through the billing
 * stand-in, then the recharge record raises the merchant's balance) and the red packets merchants send from it.
 */
package com.example.redpacket.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MerchantSends {

    /** The least a merchant recharges at a time, in yuan (SelectMinM). */
    static final String MIN_RECHARGE = "10";
    private final Backend backend;
    private final Recharge recharge = new Recharge();

    /** A red packet a merchant sent from a shop, opened through Grab; a 口令 packet opens with its slogan. */
    static class Sent {
        int shop;
        int style;//1 公众, 2 口令
        int delivery;//1 本店, 2 全国, 3 渠道
        String date;
        /** sender = the merchant's identity, slogan = ProLanguage, cents = the shares still to open. */
        Cards.Packet packet;
    }

    final List<Sent> sent = new ArrayList<>();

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
        b.routes.put("System/MerchantTotal/RedLaunch", this::send);
        b.routes.put("System/MerchantTotal/Maxlaunch", r ->//最多红包个数：每个不少于单个红包的最低金额
                Backend.ok("", new JSONObject().put("num", cents(r.p("totalMoney")) / least(r.p("redstyle")))));
    }

    private JSONObject send(Backend.Request r) throws Exception {//发红包：余额支付，分成红包个数份
        Merchants.Merchant m = backend.merchants.byIdentity(r.i("merchantIdentity"));
        int style = r.i("redstyle"), count = r.i("totalMall");
        long total = cents(r.p("totalMoney"));
        int delivery = r.p("delivery").isEmpty() ? 1 : r.i("delivery");
        if (m == null) {
            return Backend.fail(404, "您还不是商家");
        }
        if (style < 1 || style > 2 || delivery < 1 || delivery > 3 || r.p("ProLanguage").isEmpty()) {
            return Backend.fail(400, "输入有误");
        }
        if (count < 1 || count > total / least(r.p("redstyle"))) {
            return Backend.fail(400, "红包个数应在1-" + total / least(r.p("redstyle")) + "之间");
        }
        if (total > count * 500000L) {
            return Backend.fail(400, style == 1 ? "单个红包金额:0.2-5000元" : "单个红包金额:1-5000元");
        }
        Shops.Shop shop = backend.shops.shop(r.i("merchantShopIdentity"));
        if (shop == null || backend.merchants.merchant(shop.owner) != m) {
            return Backend.fail(403, "店铺不存在");
        }
        if (total > Math.round(m.totalamount * 100)) {
            return Backend.fail(405, "余额不足");
        }
        m.totalamount = (Math.round(m.totalamount * 100) - total) / 100.0;
        Backend.log(m.log, "发红包", -total);
        m.redEnvelopeNum += count;
        Sent p = new Sent();
        p.shop = r.i("merchantShopIdentity");
        p.style = style;
        p.delivery = delivery;
        p.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        p.packet = backend.cards.split(m.identity, r.p("ProLanguage"), total, count);
        sent.add(p);
        return Backend.ok("红包发送成功", null);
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

    /** The red packets this phone's merchant sent: "shop name, style, delivery, slogan, shares, total in cents". */
    public List<String> sent(String phone) {
        synchronized (backend) {
            Merchants.Merchant m = backend.merchants.merchant(backend.accounts.get(phone).identity);
            List<String> list = new ArrayList<>();
            for (Sent p : sent) {
                if (p.packet.sender == m.identity) {
                    long total = 0;
                    for (long c : p.packet.cents) {
                        total += c;
                    }
                    list.add(backend.shops.shop(p.shop).name + "," + p.style + "," + p.delivery + "," + p.packet.slogan
                            + "," + p.packet.cents.size() + "," + total);
                }
            }
            return list;
        }
    }

    /** The income log of this phone's merchant: "what money" a line. */
    public List<String> log(String phone) {
        synchronized (backend) {
            List<String> list = new ArrayList<>();
            for (String[] line : backend.merchants.merchant(backend.accounts.get(phone).identity).log) {
                list.add(line[0] + " " + line[1]);
            }
            return list;
        }
    }
}
