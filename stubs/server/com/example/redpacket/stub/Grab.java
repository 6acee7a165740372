/*
 * Part of the backend stand-in (see Backend.java): finding red packets and cards and opening packets: the merchants'
 * packets near a position (radar) or near the phone's beacons (shake), the cards whose bound devices are near, the
 * wish tree's daily sign-in and shake (merchants' nationwide public packets and users' card packets), opening or keeping a
 * packet (once per user, so the radar and the beacon shake offer the newest one the session's user hasn't opened;
 * the share's money goes to the user's balance and income log), and the kept, unopened list.
 */
package com.example.redpacket.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Grab {

    /** The tables packets live in: merchants' packets (MerchantSends) and users' card packets (Cards). */
    static final String SHOP = "merchant_red", CARD = "card_red";
    /** How near a shop the radar finds its packets, in km; rows a page of the unopened list. */
    private static final double NEAR_KM = 5;
    private static final int PAGE = 5;

    private final Backend backend;
    private final Random random = new Random();
    /** The day each user last signed in at the wish tree, and last shook it for a packet. */
    private final Map<Integer, String> signedIn = new HashMap<>(), shaken = new HashMap<>();
    /** Where shops stand {latitude, longitude}, by shop identity. */
    private final Map<Integer, double[]> places = new HashMap<>();
    /** The packets each user opened, and those kept to open later, as "table:identity". */
    private final Map<Integer, Set<String>> opened = new HashMap<>();
    private final Map<Integer, List<String>> kept = new HashMap<>();

    Grab(Backend b) {
        backend = b;
        b.routes.put("System/BusinessCar/Bluelaunch", this::nearCards);
        b.routes.put("System/UsersGrabRed/Signlaunch", r -> {//许愿树签到，一天一次
            Backend.Account a = user(r.i("identity"));
            if (today().equals(signedIn.put(a.identity, today()))) {
                return Backend.fail(401, "今天已经签到过了，明天再来");
            }
            return Backend.ok("签到成功", null);
        });
        b.routes.put("System/UsersGrabRed/Userlaunch", this::wishTree);
        b.routes.put("System/LatLon/Launch", this::radar);
        b.routes.put("System/LatLon/SelectLaunch", r -> {//雷达：点开一家店的红包，这个用户没拆过的最新的
            for (int id = backend.sends.sent.size(); id >= 1; id--) {//最新的红包
                if (backend.sends.sent.get(id - 1).shop == r.i("identity") && left(SHOP, id) && !openedBy(r, id)) {
                    return Backend.ok("", new JSONObject().put("list", new JSONArray().put(json(SHOP, id))));
                }
            }
            return Backend.fail(404, "红包已被抢完");
        });
        b.routes.put("System/ShakeEnvelopes/Bluelaunch", this::nearPackets);
        b.routes.put("System/UsersGrabRed/ReceiveLaunch", this::open);
        b.routes.put("AppInterface/MemberCenter/getNotOpenedRedPacketsList", this::unopened);
    }

    private Backend.Account user(int identity) {
        Backend.Account a = backend.account(identity);
        if (a == null) {
            throw new IllegalArgumentException("no user " + identity);
        }
        return a;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The beacon names the phone found, sent comma-joined. */
    private static List<String> names(String promotionalNumber) {
        return Arrays.asList(promotionalNumber.split(","));
    }

    /** Whether the user of the request's login session opened this merchant's packet. */
    private boolean openedBy(Backend.Request r, int id) {
        return opened.getOrDefault(r.user, new HashSet<>()).contains(SHOP + ":" + id);
    }

    private <T> T of(Map<Integer, T> map, int user, T empty) {
        map.putIfAbsent(user, empty);
        return map.get(user);
    }

    /** The shares still to open of a packet, or null when there is no such packet. */
    private List<Long> shares(String table, int id) {
        List<?> list = SHOP.equals(table) ? backend.sends.sent : CARD.equals(table) ? backend.cards.packets : null;
        if (list == null || id < 1 || id > list.size()) {
            return null;
        }
        return SHOP.equals(table) ? backend.sends.sent.get(id - 1).packet.cents : backend.cards.packets.get(id - 1).cents;
    }

    private boolean left(String table, int id) {
        return !shares(table, id).isEmpty();
    }

    /** A packet as the app reads it: the packet and the shop (or the card's owner) that gives it. */
    private JSONObject json(String table, int id) throws Exception {
        JSONObject o = new JSONObject().put("identity", id).put("table", table).put("remove", 0);
        if (CARD.equals(table)) {//用户的名片红包
            Cards.Packet p = backend.cards.packets.get(id - 1);
            Backend.Account a = backend.account(p.sender);
            Map<String, String> card = backend.cards.card(a.identity).fields;
            String name = card.getOrDefault("fullName", a.nickName), address = card.getOrDefault("userAdress", "");
            return o.put("redstyle", 1).put("shopName", name).put("shopAddress", address).put("contactPhone", a.userName)
                    .put("shopIntroduction", p.slogan).put("userUrl", a.userUrl).put("shopUrl", card.getOrDefault("headportrait", a.userUrl))
                    .put("merchantAppellation", a.nickName).put("merchantphone", a.userName).put("detailedAddress", address)
                    .put("merchantText", p.slogan).put("merchantUrl1", "").put("merchantUrl2", "").put("merchantUrl3", "")
                    .put("ProLanguage", p.slogan);
        }
        MerchantSends.Sent p = backend.sends.sent.get(id - 1);
        Shops.Shop s = backend.shops.shop(p.shop);
        Merchants.Merchant m = backend.merchants.merchant(s.owner);
        o.put("redstyle", p.style).put("shopName", s.name).put("shopAddress", s.address).put("contactPhone", s.phone)
                .put("shopIntroduction", s.intro).put("userUrl", backend.account(s.owner).userUrl).put("shopUrl", s.url)
                .put("merchantAppellation", m.appellation).put("merchantphone", m.phone).put("detailedAddress", m.address)
                .put("merchantText", m.text).put("ProLanguage", p.packet.slogan);
        for (int i = 0; i < 3; i++) {
            o.put("merchantUrl" + (i + 1), m.urls[i]);
        }
        return o;
    }

    private JSONObject nearCards(Backend.Request r) throws Exception {//摇一摇名片：附近设备绑定的名片
        List<String> near = names(r.p("promotionalNumber"));
        Set<Integer> seen = new HashSet<>();
        JSONArray list = new JSONArray();
        for (JSONObject d : backend.cards.devices) {
            if (near.contains(d.getString("equipmentNumber")) && seen.add(d.getInt("Useridentity"))) {
                Backend.Account a = user(d.getInt("Useridentity"));
                list.put(backend.cards.cardJson(a).put("identity", a.identity).put("userName", a.userName));
            }
        }
        return list.length() == 0 ? Backend.fail(404, "附近没有名片") : Backend.ok("", list);
    }

    private JSONObject nearPackets(Backend.Request r) throws Exception {//摇一摇：附近店铺的设备，公众红包和口令红包各一个
        List<String> near = names(r.p("promotionalNumber"));
        Object[] found = {JSONObject.NULL, JSONObject.NULL};
        for (int id = backend.sends.sent.size(); id >= 1; id--) {//最新的红包
            MerchantSends.Sent p = backend.sends.sent.get(id - 1);
            if (found[p.style - 1] == JSONObject.NULL && left(SHOP, id) && !openedBy(r, id)
                    && !java.util.Collections.disjoint(near, backend.shops.shop(p.shop).devices)) {
                found[p.style - 1] = json(SHOP, id);
            }
        }
        if (found[0] == JSONObject.NULL && found[1] == JSONObject.NULL) {
            return Backend.fail(404, "附近没有红包，换个地方试试");
        }
        return Backend.ok("", new JSONObject().put("message", "摇到红包").put("0", found[0]).put("1", found[1]));
    }

    /** Km between two {latitude, longitude}. */
    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JSONObject radar(Backend.Request r) throws Exception {//雷达：附近有红包的店铺
        double[] at = {Double.parseDouble(r.p("latitude")), Double.parseDouble(r.p("longitude"))};
        Set<Integer> shops = new HashSet<>();
        JSONArray list = new JSONArray();
        for (int id = 1; id <= backend.sends.sent.size(); id++) {
            MerchantSends.Sent p = backend.sends.sent.get(id - 1);
            if (places.containsKey(p.shop) && km(at, places.get(p.shop)) <= NEAR_KM && left(SHOP, id) && shops.add(p.shop)) {
                Merchants.Merchant m = backend.merchants.merchant(backend.shops.shop(p.shop).owner);
                JSONArray img = new JSONArray();
                for (String url : m.urls) {
                    if (!url.isEmpty()) {
                        img.put(url);
                    }
                }
                list.put(new JSONObject().put("identity", p.shop).put("merchantAppellation", m.appellation)
                        .put("merchantphone", m.phone).put("Img", img.length() == 0 ? JSONObject.NULL : img));
            }
        }
        return Backend.ok("", new JSONObject().put("list", list));
    }

    private JSONObject wishTree(Backend.Request r) throws Exception {//许愿树：签到后每天摇一次，全国红包或名片红包
        Backend.Account a = user(r.i("identity"));
        if (!today().equals(signedIn.get(a.identity))) {
            return Backend.fail(401, "请先点树签到");
        }
        if (today().equals(shaken.get(a.identity))) {
            return Backend.fail(402, "今天已经摇过了，明天再来");
        }
        Set<String> mine = of(opened, a.identity, new HashSet<>());
        List<String> can = new ArrayList<>();
        for (int id = 1; id <= backend.sends.sent.size(); id++) {
            if (backend.sends.sent.get(id - 1).delivery == 2 && backend.sends.sent.get(id - 1).style == 1 && left(SHOP, id) && !mine.contains(SHOP + ":" + id)) {
                can.add(SHOP + ":" + id);
            }
        }
        for (int id = 1; id <= backend.cards.packets.size(); id++) {
            if (backend.cards.packets.get(id - 1).sender != a.identity && left(CARD, id) && !mine.contains(CARD + ":" + id)) {
                can.add(CARD + ":" + id);
            }
        }
        if (can.isEmpty()) {
            return Backend.fail(404, "暂时没有红包，明天再来");
        }
        shaken.put(a.identity, today());
        String[] pick = can.get(random.nextInt(can.size())).split(":");
        return Backend.ok("", new JSONArray().put(json(pick[0], Integer.parseInt(pick[1]))));
    }

    private JSONObject open(Backend.Request r) throws Exception {//拆红包(remove=1)或放进未拆红包(remove=2)
        Backend.Account a = user(r.i("identity"));
        String table = r.p("table"), key = table + ":" + r.i("tableIdentity");
        List<Long> shares = shares(table, r.i("tableIdentity"));
        List<String> later = of(kept, a.identity, new ArrayList<>());
        if (shares == null) {
            return Backend.fail(404, "红包不存在");
        }
        if (of(opened, a.identity, new HashSet<>()).contains(key)) {
            return Backend.fail(401, "您已经拆过这个红包了");
        }
        if (shares.isEmpty()) {
            later.remove(key);
            return Backend.fail(402, "红包已被抢完");
        }
        if (r.i("remove") == 2) {
            if (!later.contains(key)) {
                later.add(key);
            }
            return Backend.ok("已放入未拆红包", null);
        }
        JSONObject info = json(table, r.i("tableIdentity"));
        if (info.getInt("redstyle") == 2 && !r.p("verificationCode").equals(info.getString("ProLanguage"))) {
            return Backend.fail(403, "口令错误");
        }
        long cents = shares.remove(0);
        opened.get(a.identity).add(key);
        later.remove(key);
        a.totalamount = (Math.round(a.totalamount * 100) + cents) / 100.0;
        Backend.log(a.log, "拆红包 " + info.getString("shopName"), cents);
        return Backend.ok("拆红包成功", new JSONObject().put("0", new JSONObject().put("money", String.format("%.2f", cents / 100.0))
                .put("shopName", info.get("shopName")).put("merchantAppellation", info.get("merchantAppellation"))
                .put("shopUrl", info.get("shopUrl")).put("shopIntroduction", info.get("shopIntroduction"))));
    }

    private JSONObject unopened(Backend.Request r) throws Exception {//未拆红包：分页，带离店铺的距离
        Backend.Account a = user(r.i("uidentity"));
        List<String> mine = new ArrayList<>();
        for (String key : of(kept, a.identity, new ArrayList<>())) {
            String[] k = key.split(":");
            if (left(k[0], Integer.parseInt(k[1]))) {
                mine.add(key);
            }
        }
        int from = Math.min(mine.size(), (r.i("page") - 1) * PAGE);
        JSONArray list = new JSONArray();
        for (String key : mine.subList(from, Math.min(mine.size(), from + PAGE))) {
            String[] k = key.split(":");
            JSONObject p = json(k[0], Integer.parseInt(k[1]));
            double[] place = SHOP.equals(k[0]) ? places.get(backend.sends.sent.get(p.getInt("identity") - 1).shop) : null;
            String distance = "";
            if (place != null && !r.p("latitude").isEmpty() && !r.p("longitude").isEmpty()) {
                double d = km(new double[]{Double.parseDouble(r.p("latitude")), Double.parseDouble(r.p("longitude"))}, place);
                distance = d < 1 ? Math.round(d * 1000) + "m" : String.format("%.1fkm", d);
            }
            list.put(new JSONObject().put("envelopeIdentity", p.getInt("identity")).put("table", k[0])
                    .put("contactPhone", p.get("contactPhone")).put("shopAddress", p.get("shopAddress"))
                    .put("shopName", p.get("shopName")).put("proLanguage", p.get("ProLanguage")).put("distanceStr", distance)
                    .put("shopUrl", p.get("shopUrl")).put("userUrl", p.get("userUrl")).put("endDate", ""));
        }
        return Backend.ok(list.length() == 0 ? "没有数据" : "查询成功", list);
    }

    /** Back office: records where the shop of this name stands, so that the radar finds it. */
    public void place(String shopName, double latitude, double longitude) {
        synchronized (backend) {
            for (Shops.Shop s : backend.shops.shops) {
                if (s.name.equals(shopName)) {
                    places.put(s.identity, new double[]{latitude, longitude});
                }
            }
        }
    }
}
