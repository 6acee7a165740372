package com.example.redpacket.stub;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend's recharges: an order for an amount, paid through the billing service (the PayTask stand-in), then
 * the recharge record credits the amount to the balance once. An unpaid order credits nothing. Users here
 * (OrderNumberInterfaceByPreson, UserRec); a merchant's recharge can reuse order() and settle().
 */
class Recharge {

    static class Order {
        String number;
        int owner;
        long cents;
        boolean settled;
    }

    final Map<String, Order> orders = new HashMap<>();
    private static int next = 1;

    Order order(int owner, String money) {
        Order o = new Order();
        o.owner = owner;
        o.cents = Math.round(Double.parseDouble(money) * 100);
        o.number = "HB" + System.currentTimeMillis() + (next++);
        if (o.cents <= 0) {
            throw new IllegalArgumentException("money");
        }
        orders.put(o.number, o);
        return o;
    }

    /** Null when the order may be credited to this owner (and it is marked settled), else the refusal. */
    JSONObject settle(int owner, String number) {
        Order o = orders.get(number);
        if (o == null || o.owner != owner) {
            return Backend.fail(404, "订单不存在");
        }
        if (o.settled) {
            return Backend.fail(409, "订单已入账");
        }
        if (!PayTask.isPaid(number)) {
            return Backend.fail(402, "订单未支付");
        }
        o.settled = true;
        return null;
    }

    /** The latest order of this owner (what the owner would pay at the cashier). */
    String last(int owner) {
        String last = null;
        for (Order o : orders.values()) {
            if (o.owner == owner && (last == null || o.number.compareTo(last) > 0)) {
                last = o.number;
            }
        }
        return last;
    }

    static void routes(Backend b) {
        Recharge rc = new Recharge();
        b.recharge = rc;
        b.routes.put("System/BusinessCar/Userlaunches", r -> {//个人订单编号
            Backend.Account a = Cards.account(b, r.i("userIdentity"));
            return Backend.ok("下单成功", new JSONObject().put("orderNumber", rc.order(a.identity, r.p("money")).number));
        });
        b.routes.put("System/BusinessCar/Userlaunch", r -> {//用户充值
            Backend.Account a = Cards.account(b, r.i("userIdentity"));
            JSONObject refused = rc.settle(a.identity, r.p("orderNumber"));
            if (refused != null) {
                return refused;
            }
            a.totalamount = (Math.round(a.totalamount * 100) + rc.orders.get(r.p("orderNumber")).cents) / 100.0;
            return Backend.ok("充值成功", new JSONObject().put("sumMoney", String.format("%.2f", a.totalamount)));
        });
    }
}
