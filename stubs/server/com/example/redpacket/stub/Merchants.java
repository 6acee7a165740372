/*
 * Part of the backend stand-in (see Backend.java): merchant applications and their back office, merchant records
 * and settings, beacon devices bound to merchants, and the profile settings (nickname, city, avatar).
 */
package com.example.redpacket.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Merchants {

    /** An application to become a merchant, then (once approved) the merchant's record. */
    static class Merchant {
        int identity;
        String state = "3";//3 审核中, 2 未通过, 1 通过
        String name, appellation, phone, address, text, licenseUrl, inviter;
        String[] urls = {"", "", ""};
        String gradeName = "小红商";
        final List<String> devices = new ArrayList<>();
        double totalamount;//余额
        int redEnvelopeNum;//发出的红包个数
        /** Income log, oldest first: {what, money, date}. */
        final List<String[]> log = new ArrayList<>();
    }

    private final Backend backend;
    private final Map<String, Backend.Account> accounts;
    /** By the applicant's user identity. */
    private final Map<Integer, Merchant> merchants = new HashMap<>();
    /** Every bound device by its number (equipmentNumber): a device is bound to one merchant only. */
    private final Map<String, Merchant> devices = new HashMap<>();
    private int nextId = 1;

    Merchants(Backend backend, Map<String, Backend.Route> routes) {
        this.backend = backend;
        this.accounts = backend.accounts;
        routes.put("System/ApplyMerchant/launch", this::apply);
        routes.put("System/AppUser/SelectUser", r -> {//申请记录
            Merchant m = merchants.get(r.i("userId"));
            if (m == null) {
                return Backend.fail(404, "您还没有申请成为商家");
            }
            return Backend.ok("查询成功", new JSONObject().put("isAuditing", new JSONObject().put("isAuditing", m.state)));
        });
        routes.put("System/MerchantSetting/SelectShow", r -> {//商家信息
            Merchant m = merchant(r.i("userIdentity"));
            return m == null ? Backend.fail(404, "您还不是商家") : Backend.ok("查询成功", new JSONObject().put("list", record(m, "")));
        });
        routes.put("System/MerchantSetting/launch", this::settings);
        routes.put("System/MerchantSetting/Bindinglaunch", this::bind);
        routes.put("System/AppUser/updateUser", r -> {//修改昵称
            Backend.Account a = account(r.i("identity"));
            if (a == null || r.p("nickName").isEmpty()) {
                return Backend.fail(400, "修改失败").put("show_data", new JSONObject());
            }
            a.nickName = r.p("nickName");
            return Backend.ok("昵称修改成功", new JSONObject().put("nickName", a.nickName));
        });
        routes.put("System/AppUser/updateUserAdress", r -> {//修改城市
            Backend.Account a = account(r.i("identity"));
            if (a == null || r.p("userAdress").isEmpty()) {
                return Backend.fail(400, "修改失败");
            }
            a.userAdress = r.p("userAdress");
            return Backend.ok("城市修改成功", null);
        });
        routes.put("System/AppUser/updateUrl", r -> {//修改头像
            Backend.Account a = account(r.i("identity"));
            if (a == null || !r.p("userUrl").startsWith("/upload/")) {
                return Backend.fail(400, "请选择头像图片");
            }
            a.userUrl = r.p("userUrl");
            return Backend.ok("", new JSONObject().put("message", "头像修改成功").put("userUrl", a.userUrl));
        });
    }

    private JSONObject apply(Backend.Request r) throws Exception {
        Backend.Account a = account(r.i("userId"));
        if (a == null) {
            return Backend.fail(403, "用户不存在");
        }
        Merchant old = merchants.get(a.identity);
        if (old != null && !"2".equals(old.state)) {
            return Backend.fail(401, "1".equals(old.state) ? "您已是商家" : "您的申请正在审核中");
        }
        Merchant m = new Merchant();
        m.name = r.p("merchantName");
        m.appellation = r.p("merchantAppellation");
        m.phone = r.p("merchantPhone");
        m.address = r.p("detailedAddress");
        m.text = r.p("merchantText");
        if (m.name.isEmpty() || m.appellation.isEmpty() || m.phone.isEmpty() || m.address.isEmpty() || m.text.isEmpty()) {
            return Backend.fail(400, "输入有误！");
        }
        if (!m.phone.matches("\\d{11}")) {
            return Backend.fail(400, "请输入有效电话号码");
        }
        m.licenseUrl = r.p("businessLicenseUrl");
        m.inviter = r.p("subscriberPhon");
        merchants.put(a.identity, m);
        return Backend.ok("申请已提交，请等待审核", null);
    }

    private JSONObject settings(Backend.Request r) throws Exception {//修改商家信息
        Merchant m = merchant(r.i("userIdentity"));
        if (m == null) {
            return Backend.fail(404, "您还不是商家");
        }
        if (r.params.containsKey("merchantphone") && !r.p("merchantphone").matches("\\d{11}")) {
            return Backend.fail(400, "请输入有效电话号码");
        }
        m.name = r.params.getOrDefault("merchantName", m.name);
        m.address = r.params.getOrDefault("detailedAddress", m.address);
        m.phone = r.params.getOrDefault("merchantphone", m.phone);
        m.text = r.params.getOrDefault("merchantText", m.text);
        for (int i = 0; i < 3; i++) {
            if (r.p("merchantUrl" + (i + 1)).startsWith("/upload/")) {
                m.urls[i] = r.p("merchantUrl" + (i + 1));
            }
        }
        return Backend.ok("", new JSONObject().put("message", "修改成功").put("list", record(m, null)));
    }

    private JSONObject bind(Backend.Request r) throws Exception {//商家绑定设备
        Merchant m = byIdentity(r.i("merchantIndentity"));
        String number = r.p("equipmentNumber");
        if (m == null) {
            return Backend.fail(404, "您还不是商家");
        }
        if (!number.startsWith("HDTX") || r.p("equipmentSerialNumber").isEmpty()) {
            return Backend.fail(400, "输入有误");
        }
        int major = r.i("major"), minor = r.i("minor");
        if (major < 0 || major > 65535 || minor < 0 || minor > 65535) {
            return Backend.fail(400, "major、minor应在0-65535之间");
        }
        if (devices.containsKey(number)) {
            return Backend.fail(401, "该设备已被绑定");
        }
        devices.put(number, m);
        m.devices.add(number);
        return Backend.ok("绑定成功", null);
    }

    /** A merchant's record as the app reads it; absent photos are given as noPhoto ("" or null). */
    private static JSONObject record(Merchant m, Object noPhoto) throws Exception {
        JSONObject o = new JSONObject().put("identity", m.identity).put("merchantName", m.name)
                .put("merchantAppellation", m.appellation).put("merchantphone", m.phone)
                .put("detailedAddress", m.address).put("merchantText", m.text).put("Totalamount", m.totalamount)
                .put("gradeName", m.gradeName);
        for (int i = 0; i < 3; i++) {
            o.put("merchantUrl" + (i + 1), m.urls[i].isEmpty() ? (noPhoto == null ? JSONObject.NULL : noPhoto) : m.urls[i]);
        }
        return o;
    }

    private Backend.Account account(int identity) {
        return backend.account(identity);
    }

    /** The approved merchant of this user, or null. */
    Merchant merchant(int userIdentity) {
        Merchant m = merchants.get(userIdentity);
        return m != null && "1".equals(m.state) ? m : null;
    }

    /** The approved merchant with this merchant identity, or null. */
    Merchant byIdentity(int identity) {
        for (Merchant m : merchants.values()) {
            if ("1".equals(m.state) && m.identity == identity) {
                return m;
            }
        }
        return null;
    }

    private Merchant application(String phone) {
        Backend.Account a = accounts.get(phone);
        Merchant m = a == null ? null : merchants.get(a.identity);
        if (m == null || !"3".equals(m.state)) {
            throw new IllegalStateException("no pending application for " + phone);
        }
        return m;
    }

    /** Back office: approves the pending application of this phone's user, who becomes a merchant. */
    public void approve(String phone) {
        synchronized (backend) {
            Merchant m = application(phone);
            m.state = "1";
            m.identity = nextId++;
            accounts.get(phone).isMerchant = 2;
        }
    }

    /** Back office: rejects the pending application of this phone's user. */
    public void reject(String phone) {
        synchronized (backend) {
            application(phone).state = "2";
        }
    }

    /** Back office: sets the grade (小红商, 小东家, 大东家) of this phone's merchant. */
    public void grade(String phone, String gradeName) {
        synchronized (backend) {
            merchant(accounts.get(phone).identity).gradeName = gradeName;
        }
    }

    /** What the server holds for a user: the merchant's field (name, address, phone, text, url1..3, city, nickName). */
    public String held(String phone, String field) {
        synchronized (backend) {
            Backend.Account a = accounts.get(phone);
            Merchant m = merchants.get(a.identity);
            switch (field) {
                case "city": return a.userAdress;
                case "nickName": return a.nickName;
                case "userUrl": return a.userUrl;
                case "name": return m.name;
                case "address": return m.address;
                case "phone": return m.phone;
                case "text": return m.text;
                case "devices": return String.join(",", m.devices);
                default: return m.urls[Integer.parseInt(field.substring(3)) - 1];
            }
        }
    }
}
