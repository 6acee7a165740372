/*
 * Stand-in for the billing service: the payment SDK's PayTask (Alipay's com.alipay.sdk.app.PayTask, which pays an
 * order the app's server made). No money moves here: every order answers UNPAID ("6001") unless a test's own call
 * to markPaid marks it paid, as a person paying at the cashier would; then it answers "9000". The backend
 * stand-in asks isPaid before it credits a recharge (a user's UserRec, a merchant's BusinessRec).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayTask {

    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    /**
     * The activity is ignored: this stub never opens a payment screen, unlike Alipay's.
     */
    public PayTask(Activity activity) {
    }

    /** Pays the order: resultStatus "9000" when it is paid, "6001" when it is not. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean done = isPaid(orderInfo);
        result.put("resultStatus", done ? "9000" : "6001");
        result.put("memo", done ? "支付成功" : "订单未支付");
        result.put("result", orderInfo);
        return result;
    }

    /** The billing back office: the order has been paid. */
    public static void markPaid(String orderInfo) {
        paid.add(orderInfo);
    }

    public static boolean isPaid(String orderInfo) {
        return orderInfo != null && paid.contains(orderInfo);
    }
}
