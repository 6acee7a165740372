/*
 * Part of the backend stand-in (see Backend.java): merchants' shops (each with its photo, business licence and
 * the merchant's devices chosen for it) and the shops' sub-accounts.
 */
package com.example.redpacket.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Shops {

    static class Shop {
        int identity;
        int owner;//商家的用户identity
        String name, address, phone, intro, url, licenseUrl;
        List<String> devices;
    }

    static class Child {
        int identity, shopId;
        String userName, password, nickName;
    }

    private final Backend backend;
    final List<Shop> shops = new ArrayList<>();
    private final List<Child> children = new ArrayList<>();
    private int nextShop = 1, nextChild = 1;

    Shops(Backend backend, Map<String, Backend.Route> routes) {
        this.backend = backend;
        routes.put("System/MerchantShop/Selectequipment", r -> {//可绑定到店铺的设备
            Merchants.Merchant m = backend.merchants.merchant(r.i("userIdentity"));
            if (m == null) {
                return Backend.fail(404, "您还不是商家");
            }
            if (m.devices.isEmpty()) {
                return Backend.fail(404, "请先绑定设备");
            }
            JSONArray list = new JSONArray();
            for (String number : m.devices) {
                list.put(new JSONObject().put("equipmentNumber", number));
            }
            return Backend.ok("查询成功", new JSONObject().put("list", list));
        });
        routes.put("System/MerchantShop/ShopLaunch", this::add);
        routes.put("System/MerchantTotal/Shoplaunch", this::list);
        routes.put("System/MerchantShop/Updatelaunch", this::update);
        routes.put("System/MerchantShop/AppUserShopSelectlaunch", r -> Backend.ok("查询成功",
                new JSONObject().put("list", children(shop(r.i("merchantShopIndentity")), false))));
        routes.put("System/MerchantShop/AppUserSelectCode", r -> {//商家查询账号和密码
            Shop s = shop(r.i("merchantShopIndentity"));
            return s == null ? Backend.fail(404, "店铺不存在")
                    : Backend.ok("查询成功", new JSONObject().put("shopName", s.name).put("list", children(s, true)));
        });
        routes.put("System/MerchantShop/AppUserlaunch", this::addChild);
        routes.put("System/MerchantShop/AppUserDelete", r -> {
            Child c = null;
            for (Child each : children) {
                if (each.identity == r.i("identity")) {
                    c = each;
                }
            }
            if (c == null) {
                return Backend.fail(404, "子帐号不存在");
            }
            children.remove(c);
            return Backend.ok("删除成功", null);
        });
    }

    private JSONObject add(Backend.Request r) throws Exception {//添加店铺
        Merchants.Merchant m = backend.merchants.merchant(r.i("userIdentity"));
        if (m == null) {
            return Backend.fail(404, "您还不是商家");
        }
        Shop s = new Shop();
        s.owner = r.i("userIdentity");
        s.devices = Arrays.asList(r.p("promotionalNumber").split(","));
        if (!fill(s, r) || r.p("shopName").isEmpty() || r.p("shopAddress").isEmpty() || r.p("shopIntroduction").isEmpty()) {
            return Backend.fail(400, "输入有误");
        }
        if (!m.devices.containsAll(s.devices)) {
            return Backend.fail(400, "请选择您已绑定的设备");
        }
        if (s.licenseUrl == null) {
            return Backend.fail(400, "请上传营业执照");
        }
        if (s.url == null) {
            return Backend.fail(400, "请上传店铺照片");
        }
        s.identity = nextShop++;
        shops.add(s);
        return Backend.ok("", new JSONObject().put("message", "店铺添加成功").put("list", json(s)));
    }

    /** Takes the fields and photos that the request holds; false when the phone is not 11 digits. */
    private static boolean fill(Shop s, Backend.Request r) {
        if (r.params.containsKey("contactPhone") && !r.p("contactPhone").matches("\\d{11}")) {
            return false;
        }
        s.name = r.params.getOrDefault("shopName", s.name);
        s.address = r.params.getOrDefault("shopAddress", s.address);
        s.intro = r.params.getOrDefault("shopIntroduction", s.intro);
        s.phone = r.params.getOrDefault("contactPhone", s.phone);
        if (r.p("shopUrl").startsWith("/upload/")) {
            s.url = r.p("shopUrl");
        }
        if (r.p("businessLicenseUrl").startsWith("/upload/")) {
            s.licenseUrl = r.p("businessLicenseUrl");
        }
        return true;
    }

    private JSONObject list(Backend.Request r) throws Exception {//商家的店铺，可分页
        if (backend.merchants.merchant(r.i("userIdentity")) == null) {
            return Backend.fail(404, "您还不是商家");
        }
        List<Shop> mine = new ArrayList<>();
        for (Shop s : shops) {
            if (s.owner == r.i("userIdentity")) {
                mine.add(s);
            }
        }
        int from = 0, to = mine.size();
        if (r.params.containsKey("p")) {
            from = Math.min(to, (r.i("p") - 1) * r.i("page_size"));
            to = Math.min(to, from + r.i("page_size"));
        }
        JSONArray list = new JSONArray();
        for (Shop s : mine.subList(from, to)) {
            list.put(json(s));
        }
        return Backend.ok("查询成功", new JSONObject().put("list", list));
    }

    private JSONObject update(Backend.Request r) throws Exception {//修改店铺
        Shop s = shop(r.i("identity"));
        if (s == null || !fill(s, r)) {
            return Backend.fail(400, "修改失败");
        }
        return Backend.ok("修改成功", new JSONObject().put("list", json(s)));
    }

    private JSONObject addChild(Backend.Request r) throws Exception {//添加子帐号
        Shop s = shop(r.i("merchantShopIndentity"));
        if (s == null || s.owner != r.i("userIdentity")) {
            return Backend.fail(404, "店铺不存在");
        }
        Child c = new Child();
        c.shopId = s.identity;
        c.userName = r.p("userName");
        c.password = r.p("password");
        c.nickName = r.p("nickName");
        if (c.userName.isEmpty() || c.password.isEmpty() || c.nickName.isEmpty()) {
            return Backend.fail(400, "输入不可为空");
        }
        for (Child each : children) {
            if (each.userName.equals(c.userName)) {
                return Backend.fail(401, "该帐号已存在");
            }
        }
        c.identity = nextChild++;
        children.add(c);
        return Backend.ok("", new JSONObject().put("message", "子帐号添加成功"));
    }

    private JSONArray children(Shop s, boolean withPassword) throws Exception {
        JSONArray list = new JSONArray();
        for (Child c : children) {
            if (s != null && c.shopId == s.identity) {
                JSONObject o = new JSONObject().put("identity", c.identity).put("nickName", c.nickName).put("userName", c.userName);
                list.put(withPassword ? o.put("password", c.password) : o);
            }
        }
        return list;
    }

    Shop shop(int identity) {
        for (Shop s : shops) {
            if (s.identity == identity) {
                return s;
            }
        }
        return null;
    }

    private static JSONObject json(Shop s) throws Exception {
        return new JSONObject().put("identity", s.identity).put("shopName", s.name).put("shopAddress", s.address)
                .put("contactPhone", s.phone).put("shopIntroduction", s.intro).put("shopUrl", s.url)
                .put("businessLicenseUrl", s.licenseUrl);
    }

    /** What the server holds for the shop of this name: name, address, phone, intro, url, licence, devices, children. */
    public String held(String shopName, String field) {
        synchronized (backend) {
            for (Shop s : shops) {
                if (s.name.equals(shopName)) {
                    switch (field) {
                        case "address": return s.address;
                        case "phone": return s.phone;
                        case "intro": return s.intro;
                        case "url": return s.url;
                        case "licence": return s.licenseUrl;
                        case "devices": return String.join(",", s.devices);
                        default://children
                            return String.valueOf(children.stream().filter(c -> c.shopId == s.identity).count());
                    }
                }
            }
            return null;
        }
    }
}
