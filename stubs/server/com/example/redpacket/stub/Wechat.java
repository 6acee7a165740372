package com.example.redpacket.stub;

import org.json.JSONObject;

/** The backend's WeChat login: an openid is bound to the account of a phone, proved by an SMS code. */
class Wechat {

    static void routes(Backend b) {
        b.routes.put("System/AppUser/WeixinVerifi", r -> {//微信用户获取验证码
            if (r.p("userName").isEmpty()) {
                return Backend.fail(400, "请输入电话号码");
            }
            b.sendCode(r.p("userName"));
            return Backend.ok("验证码已发送", null);
        });
        b.routes.put("System/AppUser/UserLonging", r -> {//微信绑定手机
            String phone = r.p("userName");
            if (r.p("AppOpenID").isEmpty() || phone.isEmpty() || r.p("password").isEmpty()) {
                return Backend.fail(400, "输入不能为空");
            }
            if (!b.useCode(phone, r.p("verificationCode"))) {
                return Backend.fail(402, "验证码错误");
            }
            Backend.Account a = b.accounts.get(phone);
            if (a == null) {
                a = b.newAccount(phone, r.p("password"));
            }
            a.wxId = r.p("AppOpenID");
            return Backend.ok("绑定成功", null);
        });
        b.routes.put("System/AppUser/WeixinLonging", r -> {//微信登录：IsOpenId 1 未绑定，2 已登录
            for (Backend.Account a : b.accounts.values()) {
                if (r.p("AppOpenID").equals(a.wxId)) {
                    r.signIn = a.identity;
                    return new JSONObject().put("IsOpenId", 2).put("show_data", Backend.userJson(a));
                }
            }
            return new JSONObject().put("IsOpenId", 1);
        });
    }
}
