/*
 * Part of the backend stand-in (see Backend.java): finding red packets and cards and opening packets: the cards whose
 * bound devices are near the phone, the wish tree's daily sign-in.
 */
package com.example.redpacket.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Grab {

    private final Backend backend;
    /** The day each user last signed in at the wish tree. */
    private final Map<Integer, String> signedIn = new HashMap<>();

    Grab(Backend b) {
        backend = b;
        b.routes.put("System/BusinessCar/Bluelaunch", this::nearCards);
        b.routes.put("System/UsersGrabRed/Signlaunch", r -> {//许愿树签到，一天一次
            Backend.Account a = user(r.i("identity"));
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (today.equals(signedIn.put(a.identity, today))) {
                return Backend.fail(401, "今天已经签到过了，明天再来");
            }
            return Backend.ok("签到成功", null);
        });
    }

    private Backend.Account user(int identity) {
        Backend.Account a = backend.account(identity);
        if (a == null) {
            throw new IllegalArgumentException("no user " + identity);
        }
        return a;
    }

    /** The beacon names the phone found, sent comma-joined. */
    static List<String> names(String promotionalNumber) {
        return Arrays.asList(promotionalNumber.split(","));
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
}
