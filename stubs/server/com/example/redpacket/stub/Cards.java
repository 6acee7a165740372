package com.example.redpacket.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The backend's name cards: each user's card and template, the card folder (cards others gave), the devices bound
 * to cards, and the card red packets that sendNameCard pays from the user's balance (opened through Grab).
 */
class Cards {

    static final String[] FIELDS = {"headportrait", "userAdress", "company", "position", "autograph", "fullName",
            "mailbox", "IdUrl", "titles", "landline"};

    /** One user's card: its fields by the names the app sends and reads, and its template (1-7). */
    static class Card {
        final Map<String, String> fields = new HashMap<>();
        int template = 1;
    }

    /** A card red packet: who sent it, its slogan and what is left in it, cent by cent per packet. */
    static class Packet {
        int sender;
        String slogan;
        final List<Long> cents = new ArrayList<>();
    }

    final Map<Integer, Card> cards = new HashMap<>();
    final Map<Integer, List<JSONObject>> folders = new HashMap<>();
    final List<JSONObject> devices = new ArrayList<>();
    final List<Packet> packets = new ArrayList<>();
    private final Random random = new Random();
    private int nextEntry = 1;

    static Backend.Account account(Backend b, int identity) {
        for (Backend.Account a : b.accounts.values()) {
            if (a.identity == identity) {
                return a;
            }
        }
        throw new IllegalArgumentException("no user " + identity);
    }

    Card card(int identity) {
        Card c = cards.get(identity);
        if (c == null) {
            cards.put(identity, c = new Card());
        }
        return c;
    }

    JSONObject cardJson(Backend.Account a) throws Exception {
        Card c = card(a.identity);
        JSONObject o = new JSONObject();
        for (String f : FIELDS) {
            o.put(f, c.fields.containsKey(f) ? c.fields.get(f) : "");
        }
        String number = "NC" + (100000 + a.identity);
        return o.put("cardNumber", number).put("template", c.template)
                .put("QRcodeUrl", System.getProperty("redpacket.http") + "/card/" + number);
    }

    List<JSONObject> folder(int identity) {
        List<JSONObject> f = folders.get(identity);
        if (f == null) {
            folders.put(identity, f = new ArrayList<>());
        }
        return f;
    }

    static void routes(Backend b) {
        Cards c = new Cards();
        b.cards = c;
        b.routes.put("System/BusinessCar/Landshow", r -> Backend.ok("", c.cardJson(account(b, r.i("identity")))));//名片
        b.routes.put("System/BusinessCar/UsersLaunch", r -> {//修改名片
            Backend.Account a = account(b, r.i("identity"));
            String phone = r.p("userName");
            if (phone.isEmpty()) {
                return Backend.fail(400, "请输入电话");
            }
            if (!phone.equals(a.userName)) {
                if (b.accounts.containsKey(phone)) {
                    return Backend.fail(401, "该手机号已注册");
                }
                if (!b.useCode(phone, r.p("verificationCode"))) {
                    return Backend.fail(402, "验证码错误");
                }
                b.accounts.remove(a.userName);
                a.userName = phone;
                b.accounts.put(phone, a);
            }
            Card card = c.card(a.identity);
            for (String f : FIELDS) {
                if (!r.p(f).isEmpty()) {
                    card.fields.put(f, r.p(f));
                }
            }
            if (!"1".equals(r.p("Ischange"))) {//不用自定义链接
                card.fields.remove("IdUrl");
                card.fields.remove("titles");
            }
            return Backend.ok("修改成功", c.cardJson(a));
        });
        b.routes.put("System/BusinessCar/choicelaunch", r -> {//选择模板
            int template = r.i("template");
            if (template < 1 || template > 7) {
                return Backend.fail(400, "模板有误");
            }
            c.card(account(b, r.i("identity")).identity).template = template;
            return Backend.ok("模板已保存", null);
        });
        b.routes.put("System/BusinessCar/BusinessCardLaunch", r ->//名片夹
                Backend.ok("", new JSONArray(c.folder(account(b, r.i("userIdentity")).identity))));
        b.routes.put("System/BusinessCar/saveCard", r -> {//交换名片：放进对方的名片夹
            Backend.Account to = account(b, r.i("userIdentity"));
            if (r.p("exchangePhone").isEmpty()) {
                return Backend.fail(400, "名片缺少电话");
            }
            List<JSONObject> f = c.folder(to.identity);
            for (Iterator<JSONObject> it = f.iterator(); it.hasNext(); ) {
                if (it.next().getString("exchangePhone").equals(r.p("exchangePhone"))) {
                    it.remove();
                }
            }
            f.add(new JSONObject().put("identity", c.nextEntry++).put("exchangeName", r.p("exchangeName"))
                    .put("exchangePhone", r.p("exchangePhone")).put("exchangePosition", r.p("exchangePosition"))
                    .put("exchangeCompany", r.p("exchangeCompany")));
            return Backend.ok("交换成功", null);
        });
        b.routes.put("System/BusinessCar/DelCard", r -> {//删除名片
            for (Iterator<JSONObject> it = c.folder(r.i("userIdentity")).iterator(); it.hasNext(); ) {
                if (it.next().getInt("identity") == r.i("identity")) {
                    it.remove();
                    return Backend.ok("删除成功", null);
                }
            }
            return Backend.fail(404, "名片不存在");
        });
        b.routes.put("System/BusinessCar/UserBanglaunch", r -> {//名片绑定设备
            account(b, r.i("Useridentity"));
            for (String k : new String[]{"equipmentSerialNumber", "major", "minor", "equipmentNumber", "subscriberPhon"}) {
                if (r.p(k).isEmpty()) {
                    return Backend.fail(400, "输入有误");
                }
            }
            for (JSONObject d : c.devices) {
                if (d.getString("equipmentSerialNumber").equals(r.p("equipmentSerialNumber"))) {
                    return Backend.fail(401, "该设备已绑定");
                }
            }
            c.devices.add(new JSONObject(r.params));
            return Backend.ok("绑定成功", null);
        });
        b.routes.put("System/BusinessCar/UserBangsel", r -> {//名片绑定的设备
            JSONArray list = new JSONArray();
            for (JSONObject d : c.devices) {
                if (d.getString("Useridentity").equals(r.p("Useridentity"))) {
                    list.put(new JSONObject().put("Useridentity", d.getString("Useridentity"))
                            .put("equipmentNumber", d.getString("equipmentNumber"))
                            .put("equipmentSerialNumber", d.getString("equipmentSerialNumber")));
                }
            }
            return Backend.ok("", list);
        });
        b.routes.put("System/BusinessCar/UserBangdel", r -> {//解绑设备
            for (Iterator<JSONObject> it = c.devices.iterator(); it.hasNext(); ) {
                JSONObject d = it.next();
                if (d.getString("Useridentity").equals(r.p("Useridentity"))
                        && d.getString("equipmentSerialNumber").equals(r.p("equipmentSerialNumber"))) {
                    it.remove();
                    return Backend.ok("解绑成功", null);
                }
            }
            return Backend.fail(404, "设备未绑定");
        });
        b.routes.put("System/BusinessCar/UserRedlaunch", r -> {//发名片红包：余额支付
            Backend.Account a = account(b, r.i("userIdentity"));
            long total = Math.round(Double.parseDouble(r.p("totalMoney")) * 100);
            int count = r.i("totalMall");
            if (count < 1 || total < count) {
                return Backend.fail(400, "每个红包至少0.01元");
            }
            if (Math.round(a.totalamount * 100) < total) {
                return Backend.fail(405, "余额不足");
            }
            a.totalamount = (Math.round(a.totalamount * 100) - total) / 100.0;
            c.packets.add(c.split(a.identity, r.p("ProLanguage"), total, count));
            return Backend.ok("名片红包已发出", null);
        });
    }

    /** Splits the total into count packets of at least one cent each, summing to the total. */
    Packet split(int sender, String slogan, long total, int count) {
        Packet p = new Packet();
        p.sender = sender;
        p.slogan = slogan;
        long left = total - count;//每个先分1分
        for (int i = count; i > 1; i--) {
            long extra = left == 0 ? 0 : (long) (random.nextDouble() * Math.min(left, 2 * left / i + 1));
            p.cents.add(1 + extra);
            left -= extra;
        }
        p.cents.add(1 + left);
        return p;
    }
}
