package com.example.redpacket.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The backend's help pages (the red-packet agreement, users' feedback) and the personal centre's profile. */
class Help {

    static final String AGREEMENT = "<h3>红包协议</h3><p>商家发出的红包从商家余额中扣除；用户领取的红包计入个人余额，"
            + "可提现到绑定的支付宝帐号。每个红包每位用户只能领取一次。</p>";
    /** Feedback received: "identity: text". */
    final List<String> feedback = new ArrayList<>();

    Help(Backend b) {
        b.routes.put("AppInterface/MemberCenter/getRedAgreement", r -> Backend.ok("", new JSONObject().put("agreement", AGREEMENT)));
        b.routes.put("AppInterface/MemberCenter/addFeedback", r -> {//用户反馈
            String text = r.p("feedbackContent");
            if (text.isEmpty() || text.length() > 100) {
                return Backend.fail(400, "反馈内容为1-100字");
            }
            if (b.account(r.i("uidentity")) == null) {
                return Backend.fail(403, "请先登录");
            }
            feedback.add(r.p("uidentity") + ": " + text);
            return Backend.ok("反馈成功", null);
        });
        b.routes.put("System/AppUser/cquireUserInfo", r -> {//个人资料：头像、昵称和名片上的公司、职位、地址、签名、邮箱
            Backend.Account a = b.account(r.i("userId"));
            if (a == null) {
                return Backend.fail(403, "用户不存在");
            }
            JSONObject card = b.cards.cardJson(a);
            return Backend.ok("", new JSONObject().put("userUrl", a.userUrl).put("nickName", a.nickName)
                    .put("userCompany", card.get("company")).put("userPosition", card.get("position"))
                    .put("userCompanyAddress", card.get("userAdress")).put("userAutograph", card.get("autograph"))
                    .put("userMailbox", card.get("mailbox")));
        });
    }
}
