// Stand-in for the car-rental "MobileApi" backend (POST /mobileapi/a/MobileApi/<Name>): in-memory state seeded from seed.json's "car" section.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CarApi implements HttpHandler {
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String PREFIX = "/mobileapi/a/MobileApi/";
    private static final java.util.Set<String> MANAGER_CALLS = java.util.Set.of("findCarList", "UpdateCarState", "OffHire", "FindOrderListByCar",
            "UpdateOrderState", "GetAssertCategory", "GetAssertinfo", "VindicateCar", "UpdateCarassert");
    private final StubServer server;
    private final JsonObject seed;
    private final JsonArray branches, categories, cars, setmeals, discounts, assertCategories, orders, delrs;
    private final JsonArray coupons = new JsonArray(), bills = new JsonArray(), asserts = new JsonArray();
    private final JsonObject protocol = new JsonObject();
    private final Map<String, JsonObject> payments = new HashMap<>();
    private int seq = 1000;

    /** A refused call: becomes {"success":false,"errorCode":code,"msg":reason}. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public CarApi(JsonObject seed, StubServer server) {
        this.seed = seed;
        this.server = server;
        branches = seed.getAsJsonArray("branches");
        categories = seed.getAsJsonArray("categories");
        cars = seed.getAsJsonArray("cars");
        setmeals = seed.getAsJsonArray("setmeals");
        discounts = seed.getAsJsonArray("discounts");
        assertCategories = seed.getAsJsonArray("assertCategories");
        orders = seed.getAsJsonArray("orders");
        delrs = seed.getAsJsonArray("delrs");
        JsonObject p = seed.getAsJsonObject("protocol");
        String file = server.storeFile("protocol.html", p.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
        protocol.add("name", p.get("name"));
        protocol.addProperty("url", server.baseUrl() + "/files/" + file);
        protocol.add("amount", p.get("amount"));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/mobileapi/files/")) { // uploads are loaded as host + path; the files live at /files/
            ex.getResponseHeaders().set("Location", server.baseUrl() + path.substring("/mobileapi".length()));
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        JsonObject reply;
        try {
            if (!path.startsWith(PREFIX)) throw new Fail("404", "接口不存在");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            reply = call(path.substring(PREFIX.length()), q, ex, body);
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail("500", "服务器错误：" + e);
            if (f != e) e.printStackTrace();
            reply = kv("errorCode", f.code, "msg", f.getMessage());
            reply.addProperty("success", false);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject call(String name, Map<String, String> q, HttpExchange ex, byte[] body) {
        switch (name) {
            case "Login": {
                JsonObject acct = server.accounts.get(q.getOrDefault("phone", ""));
                must(acct != null, "该手机号未注册");
                must(java.util.Objects.equals(str(acct, "password"), q.get("password")), "密码错误");
                JsonObject b = new JsonObject();
                b.addProperty("token", server.newToken(str(acct, "phone")));
                b.addProperty("iscarmanger", String.valueOf(isManager(acct)));
                b.add("udata", udataOut(acct));
                return ok("登录成功", b);
            }
            case "SendMss":
                server.sendSms(phone(q.get("phone")));
                return ok("验证码已发送", null);
            case "PersonRegister": {
                String phone = phone(q.get("phone"));
                must(!server.accounts.containsKey(phone), "该手机号已注册");
                must(!blank(q.get("password")), "请输入密码");
                must(server.checkSms(phone, q.get("code")), "验证码错误");
                JsonObject acct = new JsonObject(), u = new JsonObject();
                acct.addProperty("phone", phone);
                acct.addProperty("password", q.get("password"));
                acct.addProperty("name", q.getOrDefault("name", ""));
                u.addProperty("clienType", "1".equals(q.get("clientype")) ? "1" : "0");
                for (String k : new String[]{"company", "blf", "icaf", "icar", "diaf", "diac"}) u.addProperty(k, q.get(k));
                u.addProperty("audState", "0");
                u.addProperty("regDate", now());
                acct.add("udata", u);
                udata(acct);
                server.accounts.put(phone, acct);
                return ok("注册成功", null);
            }
            case "ForgetPassword": {
                JsonObject acct = server.accounts.get(phone(q.get("phone")));
                must(acct != null, "该手机号未注册");
                must(!blank(q.get("password")), "请输入新密码");
                must(server.checkSms(str(acct, "phone"), q.get("code")), "验证码错误");
                acct.addProperty("password", q.get("password"));
                return ok("密码重置成功", null);
            }
            case "UploadPhotoid": {
                byte[] pic = part(ex.getRequestHeaders().getFirst("Content-Type"), body, "pic");
                must(pic != null && pic.length > 0, "请选择图片");
                return ok("上传成功", kv("path", "/files/" + server.storeFile("pic.png", pic)));
            }
            case "PayNotify": // called by the payment stand-in once a paystr / prepayid has been paid
                return payNotify(q.get("out_trade_no"));
        }
        JsonObject acct = server.accountOf(q.get("token"));
        if (acct == null) throw new Fail("401", "登录已失效，请重新登录");
        JsonObject u = udata(acct);
        String me = str(acct, "phone");
        switch (name) {
            case "GetUserInfo": {
                return ok("获取成功", obj("udata", udataOut(acct)));
            }
            case "AmendPassword":
                must(java.util.Objects.equals(str(acct, "password"), q.get("outPassword")), "原密码错误");
                must(!blank(q.get("newPassword")), "请输入新密码");
                acct.addProperty("password", q.get("newPassword"));
                return ok("密码修改成功", null);
            case "UpdateEmail":
                must(q.getOrDefault("mrail", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "请输入正确的邮箱");
                must(server.checkSms(me, q.get("code")), "验证码错误");
                u.addProperty("mrail", q.get("mrail"));
                return ok("邮箱绑定成功", null);
            case "UpdateUserInfo":
                for (String k : new String[]{"mrail", "blf", "icaf", "icar", "diaf", "diac", "company"})
                    if (q.get(k) != null) u.addProperty(k, q.get(k));
                if (!blank(q.get("name"))) acct.addProperty("name", q.get("name"));
                return ok("修改成功", null);
            case "UpdateBillInfo":
                must(!"1".equals(str(u, "clienType")) || !blank(q.get("taxpayerNum")), "请填写纳税人识别号");
                String[] keys = {"billhead", "billHead", "taxpayernum", "taxpayerNum", "recipients", "recipients", "rephone", "rephone", "address", "address", "postalcode", "postalCode"};
                for (int i = 0; i < keys.length; i += 2) must(i == 2 || !blank(q.get(keys[i + 1])), "请完善发票信息");
                for (int i = 0; i < keys.length; i += 2) u.addProperty(keys[i], q.get(keys[i + 1]));
                return ok("保存成功", null);
            case "findDict": {
                JsonObject b = new JsonObject();
                JsonArray d = seed.getAsJsonObject("dict").getAsJsonArray(q.getOrDefault("dictType", ""));
                b.add("dictValue", d == null ? new JsonArray() : d);
                return ok("获取成功", b);
            }
            case "BranchList": {
                JsonObject b = new JsonObject();
                JsonArray cities = new JsonArray();
                for (JsonElement e : branches) if (!cities.contains(e.getAsJsonObject().get("city"))) cities.add(e.getAsJsonObject().get("city"));
                b.add("list", branches); // every city's branches, so the app can switch city within the list
                b.add("city", cities);
                return ok("获取成功", b);
            }
            case "FindUsableSetmeal": {
                JsonArray list = new JsonArray();
                for (JsonElement e : filter(setmeals, x -> blank(q.get("city")) || q.get("city").equals(str(x, "city")))) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.addProperty("endTime", mealEnd(m));
                    list.add(pub(m));
                }
                return ok("获取成功", list(list));
            }
            case "GainProtocol": {
                JsonArray list = new JsonArray();
                list.add(protocol);
                return ok("获取成功", list(list));
            }
            case "findCar": {
                LocalDateTime a = time(q.get("startTime")), b = time(q.get("endTime"));
                must(b.isAfter(a), "还车时间需要大于取车时间");
                JsonArray list = new JsonArray();
                for (JsonElement e : cars) {
                    JsonObject c = e.getAsJsonObject();
                    if (str(c, "branch").equals(q.get("gainBranchID")) && "0".equals(str(c, "carState")) && free(c, a, b)) list.add(carOut(c));
                }
                return ok("获取成功", obj("newCar", list));
            }
            case "CreateOrder":
                return createOrder(q, acct, u);
            case "FindAllOrderList":
                return ok("获取成功", list(orderList(o -> me.equals(str(o, "_phone")))));
            case "FindOrder":
                return findOrder(myOrder(q, me));
            case "CancelOrder": {
                JsonObject o = myOrder(q, me);
                must("0".equals(str(o, "orderState")), "当前订单状态不能取消");
                LocalDateTime start = time(str(o, "startDate")), t = LocalDateTime.now();
                boolean late = t.isAfter(start.minusHours(1)) && t.isAfter(time(str(o, "createDate")).plusHours(1));
                if (late) charge(o, start, time(str(o, "endDate")));
                else o.addProperty("cost", 0);
                o.addProperty("deduction", 0);
                addMoney(u, "balance", -num(o, "cost"));
                o.addProperty("orderState", "5");
                return ok(late ? "订单已取消，已从余额扣除时长费用" + fmt(num(o, "cost")) + "元" : "订单已取消", null);
            }
            case "SeekCar": {
                JsonObject o = myOrder(q, me), c = byId(cars, str(o, "_car"));
                must("0".equals(str(o, "orderState")), "当前订单状态不能寻车");
                return ok("车辆" + str(c, "carNum") + "已鸣笛闪灯，位于" + str(byId(branches, str(c, "branch")), "site"), null);
            }
            case "StartCar": {
                JsonObject o = myOrder(q, me), c = byId(cars, str(o, "_car"));
                must("0".equals(str(o, "orderState")), "当前订单状态不能用车");
                must("0".equals(str(c, "carState")) && str(c, "branch").equals(str(o, "_gain")), "车辆暂不可用，请联系客服");
                must(!LocalDateTime.now().isAfter(time(str(o, "endDate"))), "订单已过期，请重新预订");
                o.addProperty("_started", true);
                return ok("请拍摄车辆照片", null);
            }
            case "ReturnCar": {
                JsonObject o = myOrder(q, me);
                must(inUse(o), "当前订单状态不能还车");
                o.addProperty("_returning", true);
                return ok("请拍摄车辆照片后还车", null);
            }
            case "UploadPicture": {
                JsonObject o = myOrder(q, me);
                boolean pickUp = "1".equals(q.get("pictureType"));
                must(pickUp ? o.has("_started") && "0".equals(str(o, "orderState")) : o.has("_returning") && inUse(o), "当前订单状态不能上传照片");
                must(q.getOrDefault("picture1", "").split("\\|").length >= (pickUp ? 3 : 5), "请上传完整的车辆照片");
                o.addProperty(pickUp ? "_pics1" : "_pics2", q.get("picture1") + "|" + q.getOrDefault("picture2", ""));
                return ok("照片上传成功", null);
            }
            case "OpenCarDoor": {
                JsonObject o = myOrder(q, me);
                must("0".equals(str(o, "orderState")) && o.has("_pics1"), "请先上传车辆照片");
                o.addProperty("orderState", "1");
                o.addProperty("truestartdate", now());
                return ok("车门已打开，祝您用车愉快", null);
            }
            case "ShutCarDoor": {
                JsonObject o = myOrder(q, me);
                must(inUse(o) && o.has("_pics2"), "请先上传车辆照片");
                returnOrder(o);
                return ok("车门已关闭，还车成功", null);
            }
            case "PayByAlipay":
                return pay(q, acct, false);
            case "WXPay":
                return pay(q, acct, true);
            case "CreatePayOrder": {
                double money;
                if ("4".equals(q.get("orderType"))) {
                    must(num(u, "cashPle") <= 0, "您已缴纳押金");
                    money = seed.get("deposit").getAsDouble();
                } else {
                    must("3".equals(q.get("orderType")), "订单类型错误");
                    money = parse(q.get("money"));
                    must(money > 0, "请输入正确的金额");
                }
                JsonObject p = kv("id", "P" + (++seq), "_phone", me, "_kind", q.get("orderType"));
                p.addProperty("cost", r2(money));
                payments.put(str(p, "id"), p);
                return ok("下单成功", obj("order", pub(p)));
            }
            case "ReturnCashpledge":
                must(num(u, "cashPle") > 0, "您还未缴纳押金");
                must(orderList(o -> me.equals(str(o, "_phone")) && "0123".contains(str(o, "orderState"))).size() == 0, "您有未完成的订单，暂不能退押金");
                must(filter(delrs, d -> me.equals(str(d, "_phone")) && "02".contains(str(d, "delrState"))).size() == 0, "您有未处理的违章，暂不能退押金");
                u.addProperty("cashPle", 0);
                return ok("押金退还申请已提交，将原路退回", null);
            case "GetDicount":
                return ok("获取成功", list(discounts));
            case "ExchangeDiscount": {
                JsonObject d = need(discounts, q.get("discountID"), "优惠券不存在");
                int n = (int) parse(q.get("quantity"));
                must(n > 0 && n < 100, "请输入正确的数量");
                int cost = n * d.get("creditexchange").getAsInt();
                must(u.get("integral").getAsInt() >= cost, "积分不足");
                u.addProperty("integral", u.get("integral").getAsInt() - cost);
                for (int i = 0; i < n; i++) {
                    JsonObject c = kv("id", String.valueOf(++seq), "createDate", now(), "_phone", me);
                    c.add("discounts", d);
                    coupons.add(c);
                }
                return ok("兑换成功，消耗" + cost + "积分", null);
            }
            case "FindUsableDiscounts":
                return ok("获取成功", list(publist(filter(coupons, c -> me.equals(str(c, "_phone")) && usable(c)))));
            case "FindBillOrderList":
                return ok("获取成功", list(orderList(o -> me.equals(str(o, "_phone")) && "4".equals(str(o, "orderState")) && blank(str(o, "billid")))));
            case "AddBill":
                return addBill(q, acct, u);
            case "FindBill": {
                JsonArray list = new JsonArray();
                for (JsonElement e : filter(bills, b -> me.equals(str(b, "_phone")))) {
                    JsonObject b = pub(e.getAsJsonObject());
                    b.add("customerID", nameOf(me));
                    list.add(b);
                }
                return ok("获取成功", list(list));
            }
            case "FindDelr": {
                JsonArray list = new JsonArray();
                for (JsonElement e : filter(delrs, d -> me.equals(str(d, "_phone")))) {
                    JsonObject d = pub(e.getAsJsonObject());
                    d.add("carID", carOut(byId(cars, str(e.getAsJsonObject(), "_car"))));
                    list.add(d);
                }
                return ok("获取成功", list(list));
            }
            case "DisposeDelr": {
                JsonObject d = need(delrs, q.get("delrID"), "违章记录不存在");
                must(me.equals(str(d, "_phone")), "违章记录不存在");
                must("0".equals(str(d, "delrState")) || "2".equals(str(d, "delrState")), "该违章已在处理中或已处理");
                if ("0".equals(q.get("disType"))) {
                    must(!blank(q.get("cov")), "请上传处理凭证");
                    d.addProperty("cov", q.get("cov"));
                } else {
                    must(num(u, "balance") >= num(d, "money"), "余额不足，请先充值");
                    addMoney(u, "balance", -num(d, "money"));
                }
                d.addProperty("disType", q.get("disType"));
                d.addProperty("delrState", "0".equals(q.get("disType")) ? "3" : "1");
                d.addProperty("updateDate", now());
                return ok("0".equals(q.get("disType")) ? "凭证已提交，等待审核" : "已申请代办，罚款已从余额扣除", null);
            }
        }
        if (!MANAGER_CALLS.contains(name)) throw new Fail("404", "接口不存在");
        must(isManager(acct), "不是管理员账户");
        switch (name) {
            case "findCarList": {
                String branch = blank(q.get("branchID")) ? str(u, "branch") : q.get("branchID");
                JsonArray list = new JsonArray();
                for (JsonElement e : cars) {
                    JsonObject c = e.getAsJsonObject();
                    if (str(c, "branch").equals(branch) && str(c, "carNum").toUpperCase().contains(q.getOrDefault("carnum", "").trim().toUpperCase())) list.add(carOut(c));
                }
                return ok("获取成功", list(list));
            }
            case "UpdateCarState": {
                JsonObject c = need(cars, q.get("carID"), "车辆不存在");
                must(!c.has("_prev"), "车辆维护中，请先结束维护");
                must("0".equals(q.get("carState")) || "1".equals(q.get("carState")), "车辆状态错误");
                c.addProperty("carState", q.get("carState"));
                return ok("0".equals(q.get("carState")) ? "起租成功" : "停租成功", null);
            }
            case "OffHire": {
                JsonObject c = need(cars, q.get("carID"), "车辆不存在");
                must("0".equals(str(c, "carState")), "车辆已停租");
                must(carOrders(c, "12").size() == 0, "车辆使用中，无法停租");
                c.addProperty("carState", "1");
                c.add("_offHire", kv("picture", q.get("picture"), "details", q.get("details"), "time", now()));
                return ok("停租成功", null);
            }
            case "FindOrderListByCar": {
                String car = need(cars, q.get("carID"), "车辆不存在").get("id").getAsString();
                return ok("获取成功", list(orderList(o -> car.equals(str(o, "_car")))));
            }
            case "UpdateOrderState":
                return updateOrderState(q);
            case "GetAssertCategory":
                return ok("获取成功", list(assertCategories));
            case "GetAssertinfo": {
                String car = q.getOrDefault("carID", "");
                return ok("获取成功", list(newestFirst(publist(filter(asserts, a -> car.equals(str(a, "_car")))))));
            }
            case "VindicateCar": {
                must(!blank(q.get("carID")), "请选择车辆");
                JsonObject c = need(cars, q.get("carID"), "车辆不存在"), cat = need(assertCategories, q.get("assertCategoryID"), "请选择维护类型");
                must(!c.has("_prev"), "车辆正在维护中");
                must(carOrders(c, "12").size() == 0, "车辆使用中，无法维护");
                JsonObject a = kv("id", String.valueOf(++seq), "startime", now(), "endtime", "", "remarks", q.getOrDefault("details", ""), "_car", str(c, "id"));
                a.add("assertCategory", cat);
                a.add("user", nameOf(str(acct, "phone")));
                asserts.add(a);
                c.addProperty("_prev", str(c, "carState"));
                c.addProperty("carState", "2");
                return ok("已开始维护，车门已打开", null);
            }
            case "UpdateCarassert": {
                must(!blank(q.get("carID")), "请选择车辆");
                JsonObject c = need(cars, q.get("carID"), "车辆不存在");
                JsonArray open = filter(asserts, a -> str(c, "id").equals(str(a, "_car")) && blank(str(a, "endtime")));
                must(open.size() > 0, "该车辆没有进行中的维护");
                JsonObject a = open.get(0).getAsJsonObject();
                a.addProperty("endtime", now());
                JsonObject cat = byId(assertCategories, q.get("assertCategoryID"));
                if (cat != null) a.add("assertCategory", cat);
                if (!blank(q.get("details"))) a.addProperty("remarks", (str(a, "remarks") + " " + q.get("details")).trim());
                c.add("carState", c.remove("_prev"));
                return ok("维护已结束，车门已关闭", null);
            }
        }
        throw new Fail("404", "接口不存在");
    }

    // ---- orders ----

    private JsonObject createOrder(Map<String, String> q, JsonObject acct, JsonObject u) {
        String me = str(acct, "phone");
        JsonObject c = need(cars, q.get("carID"), "请选择车型");
        JsonObject gain = need(branches, q.get("gainBranchID"), "请选择取车网点");
        need(branches, q.get("returnBranchID"), "请选择还车网点");
        LocalDateTime a = time(q.get("startTime")), b = time(q.get("endTime"));
        must(a.isAfter(LocalDateTime.now().minusMinutes(10)), "取车时间需要大于当前时间");
        must(b.isAfter(a), "还车时间需要大于取车时间");
        must(num(u, "cashPle") > 0, "请先缴纳押金");
        must(orderList(o -> me.equals(str(o, "_phone")) && "0123".contains(str(o, "orderState"))).size() == 0, "您有未完成的订单");
        must("0".equals(str(c, "carState")) && str(c, "branch").equals(str(gain, "id")), "该车辆暂不可租");
        must(free(c, a, b), "该车辆在所选时间段已被预订");
        String id = String.valueOf(++seq);
        JsonObject o = kv("id", id, "oid", "ZC" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id,
                "startDate", a.format(FMT), "endDate", b.format(FMT), "createDate", now(), "orderType", q.getOrDefault("orderType", "0"),
                "area", q.getOrDefault("area", "false"), "orderState", "0", "_phone", me, "_car", str(c, "id"), "_gain", str(gain, "id"), "_ret", q.get("returnBranchID"));
        if (!blank(q.get("activeid"))) o.addProperty("_meal", need(setmeals, q.get("activeid"), "套餐不可用").get("id").getAsString());
        o.addProperty("deduction", "1".equals(q.get("isdeduction")) ? protocol.get("amount").getAsDouble() : 0);
        charge(o, a, b);
        orders.add(o);
        return ok("预订成功", obj("order", orderOut(o)));
    }

    private JsonObject findOrder(JsonObject o) {
        JsonObject b = obj("order", orderOut(o));
        JsonArray items = new JsonArray(), summary = new JsonArray();
        double total = num(o, "cost") + num(o, "deduction"), pc = pc(o);
        String state = str(o, "orderState");
        items.add(kv("label", "时长费", "pre", o.get("_units").getAsLong() + "×15分钟×" + fmt(price(o)) + "元" + (pc != 1 ? "×" + pc : ""), "content", fmt(num(o, "cost")) + "元"));
        if (num(o, "deduction") > 0) items.add(kv("label", str(protocol, "name"), "pre", "1次", "content", fmt(num(o, "deduction")) + "元"));
        summary.add(kv("label", "订单总额", "content", fmt(total) + "元", "color", "#333333"));
        if (num(o, "_off") > 0) summary.add(kv("label", "优惠券", "content", "-" + fmt(num(o, "_off")) + "元", "color", "#333333"));
        if ("4".equals(state)) summary.add(kv("label", "已支付", "content", fmt(num(o, "balancepay") + num(o, "alipay")) + "元", "color", "#ff6640"));
        else if (!"5".equals(state)) summary.add(kv("label", "待支付", "content", fmt(total) + "元", "color", "#ff6640"));
        b.add("items", items);
        b.add("summary", summary);
        return ok("获取成功", b);
    }

    private JsonObject updateOrderState(Map<String, String> q) {
        JsonObject o = need(orders, q.get("orderID"), "订单不存在");
        must(str(o, "_car").equals(q.get("carID")), "车辆与订单不符");
        if ("1".equals(q.get("orderState"))) {
            must("0".equals(str(o, "orderState")), "当前订单状态不能取车");
            o.addProperty("orderState", "1");
            o.addProperty("truestartdate", now());
            return ok("取车成功", null);
        }
        must("3".equals(q.get("orderState")), "订单状态错误");
        must(inUse(o), "当前订单状态不能还车");
        double lng = parse(q.get("lng")), lat = parse(q.get("lat"));
        String[] gcs = str(byId(branches, str(o, "_ret")), "gcs").split(",");
        double dx = (lng - Double.parseDouble(gcs[0])) * 111 * Math.cos(Math.toRadians(lat)), dy = (lat - Double.parseDouble(gcs[1])) * 111;
        must("true".equals(q.get("iscoerce")) || lng == 0 || lat == 0 || Math.hypot(dx, dy) <= 2, "当前位置不在还车网点附近，请使用强制还车");
        returnOrder(o);
        o.addProperty("track", lng + "," + lat);
        return ok("true".equals(q.get("iscoerce")) ? "强制还车成功" : "还车成功", null);
    }

    private void returnOrder(JsonObject o) {
        LocalDateTime t = LocalDateTime.now(), a = time(str(o, "startDate")), b = time(str(o, "endDate"));
        LocalDateTime picked = o.has("truestartdate") ? time(str(o, "truestartdate")) : a;
        o.addProperty("trueenddate", t.format(FMT));
        charge(o, picked.isBefore(a) ? picked : a, t.isAfter(b) ? t : b);
        o.addProperty("orderState", "3");
        byId(cars, str(o, "_car")).addProperty("branch", str(o, "_ret"));
    }

    private JsonObject orderOut(JsonObject o) {
        if ("1".equals(str(o, "orderState")) && LocalDateTime.now().isAfter(time(str(o, "endDate")))) o.addProperty("orderState", "2");
        JsonObject r = pub(o);
        r.add("carid", carOut(byId(cars, str(o, "_car"))));
        r.add("gainbranch", byId(branches, str(o, "_gain")));
        r.add("returnbranch", byId(branches, str(o, "_ret")));
        r.add("customerid", nameOf(str(o, "_phone")));
        return r;
    }

    /** Matching orders, newest first. */
    private JsonArray orderList(Predicate<JsonObject> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : filter(orders, p)) list.add(orderOut(e.getAsJsonObject()));
        return newestFirst(list);
    }

    private JsonObject myOrder(Map<String, String> q, String me) {
        JsonObject o = need(orders, q.get("orderID"), "订单不存在");
        must(me.equals(str(o, "_phone")), "订单不存在");
        return o;
    }

    private boolean inUse(JsonObject o) {
        orderOut(o); // refreshes the overdue state
        return "12".contains(str(o, "orderState"));
    }

    private JsonArray carOrders(JsonObject c, String states) {
        return filter(orders, o -> str(c, "id").equals(str(o, "_car")) && inUse(o) && states.contains(str(o, "orderState")));
    }

    /** True when no booked or running order of the car overlaps [a, b). */
    private boolean free(JsonObject c, LocalDateTime a, LocalDateTime b) {
        for (JsonElement e : filter(orders, o -> str(c, "id").equals(str(o, "_car")) && "012".contains(str(o, "orderState")))) {
            JsonObject o = e.getAsJsonObject();
            LocalDateTime end = time(str(o, "endDate"));
            if (!"0".equals(str(o, "orderState")) && LocalDateTime.now().isAfter(end)) end = LocalDateTime.now().plusHours(1);
            if (a.isBefore(end) && b.isAfter(time(str(o, "startDate")))) return false;
        }
        return true;
    }

    /** Time fee: the category price per started 15 minutes, times the package factor. */
    private void charge(JsonObject o, LocalDateTime a, LocalDateTime b) {
        long units = (Math.max(1, ChronoUnit.MINUTES.between(a, b)) - 1) / 15 + 1;
        o.addProperty("_units", units);
        o.addProperty("cost", r2(price(o) * units * pc(o)));
    }

    private double price(JsonObject o) {
        return num(byId(categories, str(byId(cars, str(o, "_car")), "carCategory")), "price");
    }

    private double pc(JsonObject o) {
        JsonObject m = byId(setmeals, str(o, "_meal"));
        return m == null ? 1 : num(m, "packPc");
    }

    private String mealEnd(JsonObject m) {
        return LocalDateTime.of(LocalDate.now().plusDays(m.get("_days").getAsLong()), LocalTime.parse(str(m, "_returnTime"))).format(FMT);
    }

    // ---- payments ----

    private JsonObject pay(Map<String, String> q, JsonObject acct, boolean wx) {
        String me = str(acct, "phone");
        JsonObject u = udata(acct), p = payments.get(q.getOrDefault("orderID", ""));
        if (p == null) {
            JsonObject o = myOrder(q, me);
            must("3".equals(str(o, "orderState")), "当前订单状态无需支付");
            JsonObject coupon = null;
            String cid = q.get("couponID");
            if (!blank(cid) && !"null".equals(cid)) {
                coupon = byId(coupons, cid);
                must(coupon != null && me.equals(str(coupon, "_phone")) && usable(coupon), "优惠券不可用");
            }
            double off = 0, total = num(o, "cost") + num(o, "deduction");
            if (coupon != null) {
                JsonObject d = coupon.getAsJsonObject("discounts");
                off = "2".equals(str(d, "type")) ? Math.min(num(d, "money"), total) : num(o, "cost") > num(d, "money") ? num(d, "money") : 0;
            }
            double due = r2(total - off);
            p = kv("id", "P" + (++seq), "_phone", me, "_kind", "order", "_order", str(o, "id"), "_coupon", off > 0 ? str(coupon, "id") : null);
            p.addProperty("cost", due);
            p.addProperty("_off", off);
            if (num(u, "balance") >= due) { // the balance covers it: paid here, no paystr
                addMoney(u, "balance", -due);
                settle(p, "balancepay");
                JsonObject b = new JsonObject();
                b.addProperty("paystr", "");
                b.addProperty("paymoney", due);
                return ok("余额支付成功", b);
            }
            payments.put(str(p, "id"), p);
        } else {
            must(me.equals(str(p, "_phone")), "订单不存在");
            must(!p.has("_paid"), "该订单已支付");
        }
        String id = str(p, "id"), kind = str(p, "_kind");
        String subject = "4".equals(kind) ? "租车押金" : "3".equals(kind) ? "余额充值" : "租车订单" + str(byId(orders, str(p, "_order")), "oid");
        // The order string has no sign or sign_type and gives out_trade_no, total_amount and
        // subject as top-level parameters, unlike a real Alipay alipay.trade.app.pay order string,
        // which is signed and carries these fields inside biz_content.
        String paystr = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + id + "&total_amount=" + String.format("%.2f", num(p, "cost"))
                + "&subject=" + enc(subject) + "&notify_url=" + enc(server.baseUrl() + PREFIX + "PayNotify");
        JsonObject b = new JsonObject();
        b.addProperty("paystr", paystr);
        b.addProperty("paymoney", num(p, "cost"));
        if (wx) {
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            // The sign here is only the hex hashCode of the payment id plus timestamp, and
            // noncestr is a hashCode too, unlike WeChat Pay, whose app payment request must carry
            // a signature computed over all these fields with the merchant key.
            b.add("wechatPay", kv("appid", "stub", "partnerid", "stub", "prepayid", id, "spackage", "Sign=WXPay",
                    "noncestr", Integer.toHexString(paystr.hashCode()), "timestamp", ts, "sign", Integer.toHexString((id + ts).hashCode())));
        }
        return ok("下单成功", b);
    }

    private JsonObject payNotify(String id) {
        JsonObject p = payments.get(id == null ? "" : id);
        must(p != null, "支付订单不存在");
        must(!"order".equals(str(p, "_kind")) || "3".equals(str(byId(orders, str(p, "_order")), "orderState")) || p.has("_paid"), "订单已支付");
        if (!p.has("_paid")) settle(p, "alipay");
        return ok("success", null);
    }

    /** Applies a paid payment: deposit, top-up, or a rental order (which then ends and earns points). */
    private void settle(JsonObject p, String via) {
        JsonObject u = udata(server.accounts.get(str(p, "_phone")));
        double money = num(p, "cost");
        p.addProperty("_paid", true);
        if ("4".equals(str(p, "_kind"))) u.addProperty("cashPle", money);
        else if ("3".equals(str(p, "_kind"))) addMoney(u, "balance", money);
        else {
            JsonObject o = byId(orders, str(p, "_order"));
            o.addProperty("orderState", "4");
            o.addProperty(via, money);
            o.addProperty("_off", num(p, "_off"));
            JsonObject coupon = byId(coupons, str(p, "_coupon"));
            if (coupon != null) coupon.addProperty("_used", true);
            u.addProperty("integral", u.get("integral").getAsInt() + (int) money);
        }
    }

    private boolean usable(JsonObject c) {
        return !c.has("_used") && time(str(c, "createDate")).plusDays(c.getAsJsonObject("discounts").get("indate").getAsLong()).isAfter(LocalDateTime.now());
    }

    private JsonObject addBill(Map<String, String> q, JsonObject acct, JsonObject u) {
        String me = str(acct, "phone");
        must(!blank(str(u, "billhead")) && !blank(str(u, "recipients")) && !blank(str(u, "address")), "请先完善发票信息");
        double sum = 0;
        JsonArray chosen = new JsonArray();
        for (String id : q.getOrDefault("orderIdList", "").split(",")) {
            if (blank(id)) continue;
            JsonObject o = need(orders, id.trim(), "订单不存在");
            must(me.equals(str(o, "_phone")) && "4".equals(str(o, "orderState")) && blank(str(o, "billid")), "订单" + str(o, "oid") + "不能开票");
            chosen.add(o);
            sum += num(o, "balancepay") + num(o, "alipay");
        }
        must(chosen.size() > 0, "请选择订单");
        JsonObject b = kv("id", String.valueOf(++seq), "createDate", now(), "billState", "0", "billHead", str(u, "billhead"), "taxpayerNum", str(u, "taxpayernum"),
                "recipients", str(u, "recipients"), "phone", str(u, "rephone"), "address", str(u, "address"), "postalCode", str(u, "postalcode"), "_phone", me);
        b.addProperty("comMon", r2(sum));
        bills.add(b);
        for (JsonElement o : chosen) o.getAsJsonObject().addProperty("billid", str(b, "id"));
        return ok("开票申请已提交，金额" + fmt(sum) + "元", null);
    }

    // ---- accounts ----

    /** The account's car-side profile, created with empty wallet values for accounts made elsewhere. */
    private JsonObject udata(JsonObject acct) {
        if (!acct.has("udata")) acct.add("udata", new JsonObject());
        JsonObject u = acct.getAsJsonObject("udata");
        for (String k : new String[]{"balance", "cashPle", "integral"}) if (!u.has(k)) u.addProperty(k, 0);
        if (!u.has("clienType")) u.addProperty("clienType", "0");
        if (!u.has("audState")) u.addProperty("audState", "0");
        return u;
    }

    private JsonObject udataOut(JsonObject acct) {
        JsonObject u = pub(udata(acct));
        u.addProperty("id", str(acct, "phone"));
        u.addProperty("phone", str(acct, "phone"));
        u.addProperty("name", str(acct, "name"));
        if (u.has("branch")) u.add("branch", byId(branches, str(u, "branch")));
        return u;
    }

    private boolean isManager(JsonObject acct) {
        JsonObject u = udata(acct);
        return u.has("_manager") && u.get("_manager").getAsBoolean();
    }

    private JsonObject nameOf(String phone) {
        JsonObject acct = server.accounts.get(phone);
        return kv("name", acct == null ? "" : str(acct, "name"));
    }

    private String phone(String phone) {
        must(phone != null && phone.trim().matches("1\\d{10}"), "请输入正确的手机号");
        return phone.trim();
    }

    // ---- helpers ----

    private JsonObject carOut(JsonObject c) {
        if (c == null) return null;
        JsonObject r = pub(c), branch = byId(branches, str(c, "branch"));
        r.add("branch", branch);
        r.addProperty("city", str(branch, "city"));
        r.add("carCategory", byId(categories, str(c, "carCategory")));
        return r;
    }

    private static JsonObject ok(String msg, JsonElement body) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("errorCode", "0");
        r.addProperty("msg", msg);
        if (body != null) r.add("body", body);
        return r;
    }

    private static JsonObject list(JsonArray a) {
        return obj("list", a);
    }

    private static JsonObject obj(String k, JsonElement v) {
        JsonObject r = new JsonObject();
        r.add(k, v);
        return r;
    }

    private static void must(boolean ok, String msg) {
        if (!ok) throw new Fail("1", msg);
    }

    private static JsonObject byId(JsonArray a, String id) {
        for (JsonElement e : a) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject need(JsonArray a, String id, String msg) {
        JsonObject o = byId(a, id);
        must(o != null, msg);
        return o;
    }

    private static JsonArray filter(JsonArray a, Predicate<JsonObject> p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) if (p.test(e.getAsJsonObject())) r.add(e);
        return r;
    }

    /** A copy without the internal "_" keys. */
    private static JsonObject pub(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue().deepCopy());
        return r;
    }

    private static JsonArray publist(JsonArray a) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) r.add(pub(e.getAsJsonObject()));
        return r;
    }

    private static JsonArray newestFirst(JsonArray a) {
        JsonArray r = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) r.add(a.get(i));
        return r;
    }

    private static JsonObject kv(String... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.addProperty(kv[i], kv[i + 1]);
        return r;
    }

    private static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static double num(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsDouble();
    }

    private static void addMoney(JsonObject u, String k, double d) {
        u.addProperty(k, r2(num(u, k) + d));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double r2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String fmt(double d) {
        return String.format("%.1f", d);
    }

    private static String now() {
        return LocalDateTime.now().format(FMT);
    }

    private static LocalDateTime time(String s) {
        try {
            return LocalDateTime.parse(s.trim(), FMT);
        } catch (RuntimeException e) {
            throw new Fail("1", "时间格式错误");
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The bytes of the multipart part with this name, or null. */
    private static byte[] part(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String p : s.split(java.util.regex.Pattern.quote(boundary))) {
            int h = p.indexOf("\r\n\r\n");
            if (h < 0 || !p.substring(0, h).contains("name=\"" + name + "\"")) continue;
            String data = p.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
