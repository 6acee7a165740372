/*
 * Part of the backend stand-in (see Backend.java): events (created by the back office), merchants sponsoring them
 * (the sponsorship becomes the event's red packets), users shaking for and opening an event packet (once per user
 * and event), and the merchants' rankings computed from the packets they sent.
 */
package com.example.redpacket.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Events {

    static final String TABLE = "event_red";
    private static final int PAGE = 10;

    static class Event {
        int identity;
        String name, text, start, end;
        boolean open = true;
        final List<Packet> packets = new ArrayList<>();
        /** What each sponsorship gave: {shopName, money}. */
        final List<String[]> sponsors = new ArrayList<>();
        /** The users who opened a packet of this event. */
        final Set<Integer> users = new HashSet<>();
    }

    static class Packet {
        int identity;
        long cents;
        Merchants.Merchant merchant;
        String shopName, shopUrl;
        Integer openedBy;
    }

    private final Backend backend;
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    private int nextEvent = 1, nextPacket = 1;

    Events(Backend backend, Map<String, Backend.Route> routes) {
        this.backend = backend;
        routes.put("RankingList/RankingList/judgmentWhetherEvent", r -> running().isEmpty() ? Backend.fail(404, "暂无活动") : Backend.ok("有活动", null));
        routes.put("RankingList/RankingList/getEventList", this::list);
        routes.put("RankingList/RankingList/getEventInfo", this::info);
        routes.put("RankingList/RankingList/joinEvent", r -> {//参加条件：进行中的活动、商家、有店铺；返回可赞助的店铺
            Event e = events.get(r.i("eventIdentity"));
            int owner = owner(r.i("merchantIdentity"));
            if (e == null || !e.open) {
                return Backend.fail(404, "活动已结束");
            }
            if (owner < 0) {
                return Backend.fail(403, "您还不是商家");
            }
            JSONArray list = new JSONArray();
            for (Shops.Shop shop : backend.shops.shops) {
                if (shop.owner == owner) {
                    list.put(new JSONObject().put("shopName", shop.name).put("identity", shop.identity));
                }
            }
            return list.length() == 0 ? Backend.fail(404, "请先添加店铺") : Backend.ok("符合条件", new JSONObject().put("list", list));
        });
        routes.put("RankingList/RankingList/doJoinEvent", this::sponsor);
        routes.put("RankingList/EventRedEnvelope/getEventRedEnvelope", this::shake);
        routes.put("RankingList/EventRedEnvelope/openRedPackets", this::open);
        routes.put("RankingList/RankingList/getMerchantRankingList", r -> ranks());
        routes.put("AppInterface/MemberCenter/getMerchantRankingList", r -> {//活动排行
            JSONArray list = new JSONArray();
            for (Merchants.Merchant m : sponsorRanking()) {
                list.put(new JSONObject().put("placing", list.length() + 1).put("merchantIdentity", m.identity)
                        .put("merchantAppellation", m.appellation).put("merchantphone", m.phone));
            }
            return Backend.ok("查询成功", new JSONObject().put("list", list));
        });
        routes.put("System/Merchant/getRankMerchantInfo", r -> {//排行中商家的信息
            List<Merchants.Merchant> ranking = sponsorRanking();
            for (Merchants.Merchant m : ranking) {
                if (m.identity == r.i("merchantIdentity")) {
                    return Backend.ok("查询成功", new JSONObject().put("placing", ranking.indexOf(m) + 1)
                            .put("merchantAppellation", m.appellation).put("merchantphone", m.phone)
                            .put("detailedAddress", m.address).put("merchantText", m.text));
                }
            }
            return Backend.fail(404, "该商家不在排行中");
        });
    }

    /** Back office: starts an event of 30 days from today; returns its identity. */
    public int create(String name, String text) {
        synchronized (backend) {
            Event e = new Event();
            e.identity = nextEvent++;
            e.name = name;
            e.text = text;
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            e.start = day.format(new Date());
            e.end = day.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
            events.put(e.identity, e);
            return e.identity;
        }
    }

    /** Back office: ends every running event. */
    public void endAll() {
        synchronized (backend) {
            for (Event e : events.values()) {
                e.open = false;
            }
        }
    }

    /** Running events, newest first. */
    private List<Event> running() {
        List<Event> list = new ArrayList<>();
        for (Event e : events.values()) {
            if (e.open) {
                list.add(0, e);
            }
        }
        return list;
    }

    private JSONObject list(Backend.Request r) throws Exception {
        List<Event> running = running();
        int from = (r.i("page") - 1) * PAGE;
        if (from < 0 || from >= running.size()) {
            return Backend.fail(404, from == 0 ? "暂无活动" : "没有更多活动了");
        }
        JSONArray list = new JSONArray();
        for (Event e : running.subList(from, Math.min(from + PAGE, running.size()))) {
            list.put(new JSONObject().put("identity", e.identity).put("eventName", e.name).put("startTime", e.start).put("endTime", e.end));
        }
        return Backend.ok("查询成功", list);
    }

    private JSONObject info(Backend.Request r) throws Exception {
        Event e = events.get(r.i("eventIdentity"));
        if (e == null) {
            return Backend.fail(404, "活动不存在");
        }
        JSONArray sponsors = new JSONArray();
        for (String[] s : e.sponsors) {
            sponsors.put(new JSONObject().put("shopName", s[0]).put("sponsorMoney", s[1]));
        }
        return Backend.ok("查询成功", new JSONObject().put("identity", e.identity).put("eventName", e.name)
                .put("eventText", e.text).put("startTime", e.start).put("endTime", e.end)
                .put("redCount", unopened(e).size()).put("sponsorList", sponsors));
    }

    private static List<Packet> unopened(Event e) {
        List<Packet> list = new ArrayList<>();
        for (Packet p : e.packets) {
            if (p.openedBy == null) {
                list.add(p);
            }
        }
        return list;
    }

    /** The user identity of the approved merchant with this merchant identity, or -1. */
    private int owner(int merchantIdentity) {
        for (Backend.Account a : backend.accounts.values()) {
            Merchants.Merchant m = backend.merchants.merchant(a.identity);
            if (m != null && m.identity == merchantIdentity) {
                return a.identity;
            }
        }
        return -1;
    }

    /** A merchant sponsors an event from one of its shops: the money leaves its balance and becomes the packets. */
    private JSONObject sponsor(Backend.Request r) throws Exception {
        Event e = events.get(r.i("eventIdentity"));
        int owner = owner(r.i("merchantIdentity"));
        Shops.Shop shop = backend.shops.shop(r.i("merchantShopIdentity"));
        if (e == null || !e.open) {
            return Backend.fail(404, "活动已结束");
        }
        if (owner < 0 || shop == null || shop.owner != owner) {
            return Backend.fail(403, "请选择您的店铺");
        }
        Merchants.Merchant m = backend.merchants.merchant(owner);
        long cents = Math.round(Double.parseDouble(r.p("sponsorMoney")) * 100), balance = Math.round(m.totalamount * 100);
        int count = r.i("redEnvelopeNumber");
        long max = cents / MerchantSends.least("1");
        if (count < 1 || count > max) {
            return Backend.fail(400, "红包个数应在1-" + max + "之间");
        }
        if (cents > balance) {
            return Backend.fail(402, "余额不足，请先充值");
        }
        m.totalamount = (balance - cents) / 100.0;
        Backend.log(m.log, "赞助活动 " + e.name, -cents);
        m.redEnvelopeNum += count;
        for (int i = 0; i < count; i++) {
            Packet p = new Packet();
            p.identity = nextPacket++;
            p.cents = cents / count + (i < cents % count ? 1 : 0);
            p.merchant = m;
            p.shopName = shop.name;
            p.shopUrl = shop.url;
            e.packets.add(p);
        }
        e.sponsors.add(new String[]{shop.name, String.format("%.2f", cents / 100.0)});
        return Backend.ok("赞助成功", null);
    }

    /** A shake hands out one of the event's unopened packets; opening it decides who gets it. */
    private JSONObject shake(Backend.Request r) throws Exception {
        Event e = events.get(r.i("eventIdentity"));
        if (e == null || !e.open) {
            return Backend.fail(404, "活动已结束");
        }
        List<Packet> left = unopened(e);
        if (left.isEmpty()) {
            return Backend.fail(404, "活动红包已被抢完");
        }
        Packet p = left.get(0);
        return Backend.ok("摇到活动红包", new JSONObject().put("redPacketsIdentity", p.identity).put("table", TABLE)
                .put("redrmbs", String.format("%.2f", p.cents / 100.0)).put("merchantIdentity", p.merchant.identity)
                .put("merchantAppellation", p.merchant.appellation).put("shopName", p.shopName).put("shopUrl", p.shopUrl));
    }

    private JSONObject open(Backend.Request r) throws Exception {
        Backend.Account a = backend.account(r.i("uidentity"));
        if (a == null) {
            return Backend.fail(403, "请先登录");
        }
        for (Event e : events.values()) {
            for (Packet p : e.packets) {
                if (TABLE.equals(r.p("table")) && p.identity == r.i("redPacketsIdentity") && r.i("remove") == 1) {
                    if (p.openedBy != null) {
                        return Backend.fail(400, "红包已被领取");
                    }
                    if (!e.users.add(a.identity)) {
                        return Backend.fail(400, "您已领取过本活动的红包");
                    }
                    p.openedBy = a.identity;
                    a.totalamount = (Math.round(a.totalamount * 100) + p.cents) / 100.0;
                    Backend.log(a.log, "活动红包 " + e.name, p.cents);
                    return Backend.ok("领取成功", new JSONObject().put("money", String.format("%.2f", p.cents / 100.0)));
                }
            }
        }
        return Backend.fail(404, "红包不存在");
    }

    /** Approved merchants, each with the number of red packets it sent (sent from its shops or given to events). */
    private Map<Merchants.Merchant, Integer> sent() {
        Map<Merchants.Merchant, Integer> sent = new LinkedHashMap<>();
        for (Backend.Account a : backend.accounts.values()) {
            Merchants.Merchant m = backend.merchants.merchant(a.identity);
            if (m != null) {
                sent.put(m, m.redEnvelopeNum);
            }
        }
        return sent;
    }

    private JSONObject ranks() throws Exception {
        Map<Merchants.Merchant, Integer> sent = sent();
        List<Merchants.Merchant> order = new ArrayList<>(sent.keySet());
        order.sort((x, y) -> sent.get(y) - sent.get(x) != 0 ? sent.get(y) - sent.get(x) : x.identity - y.identity);
        Object top = JSONObject.NULL, rest = JSONObject.NULL;
        for (Merchants.Merchant m : order) {
            JSONArray urls = new JSONArray();
            for (String u : m.urls) {
                if (!u.isEmpty()) {
                    urls.put(u);
                }
            }
            JSONObject o = new JSONObject().put("merchantIdentity", m.identity).put("merchantAppellation", m.appellation)
                    .put("redCount", sent.get(m)).put("merchantphone", m.phone);
            if (top == JSONObject.NULL) {
                top = o.put("rankingUrlArray", urls);
            } else {
                rest = rest == JSONObject.NULL ? new JSONArray() : rest;
                ((JSONArray) rest).put(o.put("rankingUrlStr", urls.length() > 0 ? urls.getString(0) : ""));
            }
        }
        return Backend.ok("查询成功", new JSONObject().put("rankings", top).put("rankingList", rest));
    }

    /** Merchants that sponsored events, by the number of event packets they gave. */
    private List<Merchants.Merchant> sponsorRanking() {
        Map<Merchants.Merchant, Integer> given = new LinkedHashMap<>();
        for (Event e : events.values()) {
            for (Packet p : e.packets) {
                given.merge(p.merchant, 1, Integer::sum);
            }
        }
        List<Merchants.Merchant> order = new ArrayList<>(given.keySet());
        order.sort((x, y) -> given.get(y) - given.get(x));
        return order;
    }
}
