package com.example.redpacket;

import static com.example.redpacket.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.example.redpacket.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: merchants recharge their balance and send red packets from it. */
@RunWith(RobolectricTestRunner.class)
public class SendRedTest {

    private String phone;

    @Before
    public void setUp() throws Exception {
        backend();
        phone = register("secret1");
        login(phone, "secret1");
        ApplayForActivity apply = Robolectric.buildActivity(ApplayForActivity.class).setup().get();
        int[] rows = {R.id.rl_applay_bunname, R.id.rl_applay_bunnikename, R.id.rl_applay_bunphone, R.id.rl_applay_bunaddress, R.id.rl_applay_bunin};
        String[] values = {"张三", "张记小吃", "13912345678", "人民路1号", "好吃不贵"};
        for (int i = 0; i < rows.length; i++) {//各项的编辑页带回结果码2-6
            click(apply, rows[i]);
            shadowOf(apply).receiveResult(nextStarted(), i + 2, new Intent().putExtra("data", values[i]));
        }
        click(apply, R.id.bu_becoembu);
        waitFor(apply::isFinishing);
        backend().merchants.approve(phone);
        click(Robolectric.buildActivity(MySetingActivity.class).setup().get(), R.id.tv_set_becomebu);
        open(BuSetActivity.class);//商家信息已取到
    }

    @Test
    public void anAmountAboveTheBalanceOffersTheRechargeWhichRaisesItOnlyWhenPaid() throws Exception {
        SendRedMActivity amount = Robolectric.buildActivity(SendRedMActivity.class,
                new Intent().putExtra("code", "1").putExtra("Code", "")).setup().get();
        click(amount, R.id.bu_sendred_sure);
        waitForToast("请输入金额");
        type(amount, R.id.et_sendred_get, "30");
        click(amount, R.id.bu_sendred_sure);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), "余额不足，是否充值") != null);
        clickText(dialog(), "充值");
        MoneyRechargeActivity pay = open(MoneyRechargeActivity.class);
        assertEquals("最低充值10元", ((android.widget.EditText) pay.findViewById(R.id.et_recharge_money)).getHint().toString());
        type(pay, R.id.et_recharge_money, "50");
        click(pay, R.id.bu_recharge_pay);
        waitFor(() -> text(pay, R.id.tv_recharge_state).endsWith("未支付，余额未变"));
        assertEquals(0, backend().sends.balance(phone), 0);
        PayTask.markPaid(backend().sends.lastOrder(phone));
        click(pay, R.id.bu_recharge_pay);
        waitFor(() -> "充值成功".equals(text(pay, R.id.tv_recharge_state)));
        assertEquals("余额：50.00", text(pay, R.id.tv_recharge_balance));
        assertEquals(1, shadowOf(pay).getResultCode());
        assertEquals("50", shadowOf(pay).getResultIntent().getStringExtra("data"));
        assertEquals(50, backend().sends.balance(phone), 0);

        click(amount, R.id.bu_sendred_sure);
        waitForToast("余额充足");
        assertEquals(1, shadowOf(amount).getResultCode());
        assertEquals("30", shadowOf(amount).getResultIntent().getStringExtra("data"));
    }
}
