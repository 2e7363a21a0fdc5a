// Stand-in for the bike-sharing backend (/mobilebikeapi): stations with piles, accounts, rides, wallet and messages in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class BikeApi implements HttpHandler {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final JsonObject seed;
    private final StubServer server;
    private final List<JsonObject> sites = new ArrayList<>(), messages = new ArrayList<>(), rides = new ArrayList<>();
    /** Feedback received, newest last: the request fields plus "phone" and "time". */
    public final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, JsonObject> active = new HashMap<>(), payOrders = new HashMap<>();
    private final String apk, apkSize;
    private int seq;
    /** Test switches, each for the next request to a path: answer that HTTP status with no content at all, or answer as usual with the body left out. */
    public final Map<String, Integer> emptyReplies = new java.util.concurrent.ConcurrentHashMap<>();
    public final Set<String> bodiless = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    public BikeApi(JsonObject seed, StubServer server) {
        this.seed = seed;
        this.server = server;
        for (JsonElement e : seed.getAsJsonArray("sites")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            JsonArray bikes = s.getAsJsonArray("bikes"), piles = new JsonArray();
            for (int i = 0; i < s.get("piles").getAsInt(); i++) {
                JsonObject p = new JsonObject();
                p.addProperty("code", String.format("Q%s%02d", s.get("code").getAsString(), i + 1));
                if (i < bikes.size()) p.add("bike", bikes.get(i));
                piles.add(p);
            }
            s.add("pileList", piles);
            s.addProperty("image", server.storeFile("site" + s.get("code").getAsString() + ".png", png(120, 90, s.hashCode())));
            sites.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            if (m.has("pic") && m.get("pic").getAsBoolean()) m.addProperty("pic", server.storeFile("msg.png", png(337, 127, m.hashCode())));
            else m.remove("pic");
            messages.add(m);
        }
        String v = seed.getAsJsonObject("version").get("version").getAsString();
        byte[] bytes = ("placeholder apk of version " + v).getBytes(StandardCharsets.UTF_8);
        apkSize = String.format(Locale.ROOT, "%.2fKB", bytes.length / 1024.0);
        apk = server.storeFile("etravel-" + v + ".apk", bytes);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/mobilebikeapi", "");
        Integer status = emptyReplies.remove(path);
        if (status != null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        try {
            synchronized (this) { reply = route(ex); }
            if (bodiless.remove(path)) reply.add("body", JsonNull.INSTANCE);
        } catch (Fail f) {
            reply = envelope(false, f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            reply = envelope(false, "1", "请求参数错误: " + e.getMessage(), null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonObject route(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getRawPath().replaceFirst("^/mobilebikeapi", "");
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        JsonElement body = raw.length == 0 || multipart ? null : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
        JsonObject in = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String token = ex.getRequestHeaders().getFirst("accessToken");
        JsonObject acc = server.accountOf(token);
        switch (p) {
            case "/app/user/userRegister": return register(in);
            case "/app/user/login": return login(in);
            case "/app/info/getServiceTel": return ok("", data(seed.get("serviceTel")));
            case "/app/cycguide/notice": case "/app/cycguide/pact": case "/app/cycguide/security":
                return ok("", data(seed.getAsJsonObject("guides").get(p.substring(p.lastIndexOf('/') + 1))));
            case "/app/visitor/getAllSteInfo": return ok("", data(siteBeans("")));
            case "/app/visitor/searchSite": {
                JsonArray found = siteBeans(str(in, "param"));
                return ok("", data(found.size() == 0 ? null : found));
            }
            case "/app/message/lastUpdate": {
                List<JsonObject> list = visibleMessages(acc);
                return ok("", data(list.isEmpty() ? JsonNull.INSTANCE : list.get(0).get("time")));
            }
            case "/app/user/getArea": return ok("", data(seed.get("areas")));
            case "/app/android": return version();
            case "/pile/return": {
                JsonObject r = endRide(str(in, "phone"), str(in, "pile"));
                if (r == null) throw fail("没有进行中的骑行或车桩不可用");
                return ok("还车成功", data(orderItem(r)));
            }
            case "/app/user/info/getUserInfo": return ok("", data(userinfo(need(acc))));
            case "/app/user/info/updatePassword": {
                JsonObject me = need(acc);
                if (!Objects.equals(str(me, "password"), str(in, "oldPassword"))) throw fail("原密码错误");
                checkPassword(str(in, "newPassword"));
                me.addProperty("password", str(in, "newPassword"));
                server.logout(token);
                return ok("密码修改成功，请重新登录", null);
            }
            case "/app/user/info/updateUserName": {
                JsonObject me = need(acc);
                String name = str(in, "username");
                if (name == null || name.trim().isEmpty()) throw fail("请输入姓名");
                me.addProperty("name", name.trim());
                return ok("修改成功", null);
            }
            case "/app/user/info/updateUserImg": {
                JsonObject me = need(acc);
                if (str(in, "picPath") == null || str(in, "picPath").isEmpty()) throw fail("请先上传头像");
                me.addProperty("imgPath", str(in, "picPath"));
                return ok("头像修改成功", null);
            }
            case "/app/order/getAllOrder": return allOrders(need(acc), query(ex.getRequestURI().getRawQuery()));
            case "/app/order/getCurrentOrder": return token == null ? ok("当前没有骑行", data(JsonNull.INSTANCE)) : currentOrder(need(acc));
            case "/app/user/money/getWallet": return ok("", data(wallet(need(acc))));
            case "/app/user/money/returnDeposit": return returnDeposit(need(acc));
            case "/app/user/money/convertAmount": return convert(need(acc), in);
            case "/app/user/money/chargeMoney": {
                JsonObject me = need(acc);
                double amount = in.has("amount") ? in.get("amount").getAsDouble() : 0;
                if (amount <= 0) throw fail("请输入充值金额");
                return payOrder(me, "charge", amount, str(in, "mark"));
            }
            case "/upload/photo/uploadPic": {
                need(acc);
                String name = upload(raw, type);
                JsonArray names = new JsonArray();
                names.add(name);
                JsonObject d = new JsonObject();
                d.add("success", names);
                return ok("上传成功", data(d));
            }
            case "/app/user/feedback": return feedback(need(acc), in);
            case "/app/user/feedback/getQRCode": return ok("", data(lastPile(str(need(acc), "phone"))));
            case "/app/user/unlock/open": return open(need(acc), str(in, "param"));
            case "/app/user/setPushCID": {
                need(acc).addProperty("pushCid", str(in, "param") == null ? "" : str(in, "param"));
                return ok("设置成功", null);
            }
            default:
        }
        String arg;
        if ((arg = arg(p, "/app/user/authenticationCode/")) != null) {
            if (!arg.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            if (server.accounts.containsKey(arg)) throw fail("该手机号已注册");
            server.sendSms(arg);
            return ok("验证码已发送", null);
        }
        if ((arg = arg(p, "/app/user/loginMessage/")) != null) {
            if (!server.accounts.containsKey(arg)) throw fail("该手机号未注册");
            server.sendSms(arg);
            return ok("验证码已发送", null);
        }
        if ((arg = arg(p, "/app/message/messagePage/")) != null) {
            List<JsonObject> list = visibleMessages(acc);
            JsonArray items = new JsonArray();
            int page = Math.max(1, Integer.parseInt(arg));
            for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) {
                JsonObject m = list.get(i), o = new JsonObject();
                o.add("title", m.get("title"));
                o.add("content", m.get("content"));
                o.addProperty("pic", m.has("pic") ? fileUrl(str(m, "pic")) : "");
                o.add("createdateLabelValue", m.get("time"));
                items.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("list", items);
            return ok("", data(d));
        }
        if ((arg = arg(p, "/app/order/getOrder/")) != null) {
            String phone = str(need(acc), "phone");
            for (JsonObject r : rides)
                if (r.get("id").getAsString().equals(arg) && phone.equals(str(r, "phone"))) return ok("", data(orderItem(r)));
            throw fail("订单不存在");
        }
        if ((arg = arg(p, "/app/user/money/payDeposit/")) != null) {
            JsonObject me = need(acc);
            if ("1".equals(str(me, "depositStatus"))) throw fail("押金已交纳");
            return payOrder(me, "deposit", seed.get("deposit").getAsDouble(), arg);
        }
        if ((arg = arg(p, "/pay/notify/")) != null) {
            if (!payNotify(arg)) throw fail("订单不存在或已支付");
            return ok("支付成功", null);
        }
        throw new Fail("404", "没有这个接口: " + p);
    }

    // ---- accounts

    private JsonObject register(JsonObject in) {
        String phone = str(in, "mobile"), name = str(in, "username");
        if (phone == null || !phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        if (server.accounts.containsKey(phone)) throw fail("该手机号已注册");
        if (name == null || name.isEmpty()) throw fail("请输入姓名");
        checkPassword(str(in, "password"));
        if (!server.checkSms(phone, str(in, "securityCode"))) throw fail("验证码错误");
        JsonObject a = new JsonObject();
        a.addProperty("phone", phone);
        a.addProperty("password", str(in, "password"));
        a.addProperty("name", name);
        if (in.has("area") && in.get("area").isJsonObject()) {
            String id = str(in.getAsJsonObject("area"), "id");
            for (JsonElement e : seed.getAsJsonArray("areas"))
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) a.add("area", e);
        }
        server.accounts.put(phone, a);
        return ok("注册成功", null);
    }

    private JsonObject login(JsonObject in) {
        String phone = str(in, "phone");
        JsonObject a = phone == null ? null : server.accounts.get(phone);
        if (a == null) throw fail("该手机号未注册");
        if ("2".equals(str(in, "label"))) {
            if (!server.checkSms(phone, str(in, "securityCode"))) throw fail("验证码错误");
        } else if (!Objects.equals(str(a, "password"), str(in, "password"))) throw fail("密码错误");
        JsonObject t = new JsonObject();
        t.addProperty("token", server.newToken(phone));
        t.add("data", userinfo(a));
        return ok("登录成功", t);
    }

    private static void checkPassword(String pwd) {
        if (pwd == null || !pwd.matches("[A-Za-z0-9]{8,15}")) throw fail("密码必须是8-15位英文字母与数字的组合");
    }

    private JsonObject need(JsonObject acc) {
        if (acc == null) throw new Fail("403", "登陆失效，请重新登录");
        return acc;
    }

    private JsonObject userinfo(JsonObject a) {
        JsonObject u = moneyFields(a, new JsonObject());
        u.addProperty("customerId", str(a, "phone"));
        u.addProperty("phoneNumber", str(a, "phone"));
        u.addProperty("username", str(a, "name"));
        u.addProperty("email", str(a, "email") == null ? "" : str(a, "email"));
        u.addProperty("imgPath", str(a, "imgPath") == null ? "" : fileUrl(str(a, "imgPath")));
        return u;
    }

    // ---- wallet and payment

    private JsonObject moneyFields(JsonObject a, JsonObject o) {
        o.addProperty("amount", money(num(a, "amount")));
        o.addProperty("integral", String.valueOf((long) num(a, "integral")));
        o.addProperty("depositStatus", "1".equals(str(a, "depositStatus")) ? "1" : "0");
        o.addProperty("cashPledge", money(num(a, "cashPledge")));
        o.addProperty("cashPledgeAmount", money(seed.get("deposit").getAsDouble()));
        return o;
    }

    private JsonObject wallet(JsonObject a) {
        JsonObject w = moneyFields(a, new JsonObject());
        JsonObject pts = seed.getAsJsonObject("points");
        JsonArray rules = new JsonArray();
        rules.add("每完成一次骑行可获得" + pts.get("perRide").getAsInt() + "积分");
        rules.add("每" + pts.get("perYuan").getAsInt() + "积分可兑换1元余额");
        w.add("integralRule", rules);
        JsonArray recs = new JsonArray();
        JsonArray mine = a.has("bikeRecords") ? a.getAsJsonArray("bikeRecords") : new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) recs.add(mine.get(i));
        w.add("records", recs);
        return w;
    }

    private static void record(JsonObject a, String title, double amount) {
        if (!a.has("bikeRecords")) a.add("bikeRecords", new JsonArray());
        JsonObject r = new JsonObject();
        r.addProperty("title", title);
        r.addProperty("amount", (amount >= 0 ? "+" : "") + money(amount));
        r.addProperty("time", now());
        a.getAsJsonArray("bikeRecords").add(r);
    }

    private JsonObject returnDeposit(JsonObject me) {
        if (!"1".equals(str(me, "depositStatus"))) throw fail("未交纳押金");
        if (active.containsKey(str(me, "phone"))) throw fail("骑行中不能退押金");
        if (num(me, "amount") < 0) throw fail("请先补足欠费");
        record(me, "退还押金", num(me, "cashPledge"));
        me.addProperty("depositStatus", "0");
        me.addProperty("cashPledge", 0);
        return ok("押金已退还", null);
    }

    private JsonObject convert(JsonObject me, JsonObject in) {
        int points = in.has("integral") ? in.get("integral").getAsInt() : 0;
        if (points <= 0) throw fail("当前兑换积分为0,请增加兑换积分");
        if (points > num(me, "integral")) throw fail("账户积分不足");
        double yuan = points / seed.getAsJsonObject("points").get("perYuan").getAsDouble();
        me.addProperty("integral", (long) num(me, "integral") - points);
        me.addProperty("amount", num(me, "amount") + yuan);
        record(me, "积分兑换(" + points + "积分)", yuan);
        return ok("兑换成功", null);
    }

    /** Makes a pay order; nothing is paid until payNotify(order number) is called. */
    private JsonObject payOrder(JsonObject me, String kind, double amount, String payType) {
        if (!"1".equals(payType) && !"2".equals(payType)) throw fail("不支持的支付方式");
        String no = "P" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
        JsonObject o = new JsonObject();
        o.addProperty("phone", str(me, "phone"));
        o.addProperty("kind", kind);
        o.addProperty("amount", amount);
        payOrders.put(no, o);
        String subject = kind.equals("charge") ? "余额充值" : "交纳押金", notify = server.baseUrl() + "/mobilebikeapi/pay/notify/" + no;
        String order;
        if ("1".equals(payType)) {
            order = "method=alipay.trade.app.pay&out_trade_no=" + no + "&total_amount=" + money(amount)
                    + "&subject=" + enc(subject) + "&notify_url=" + enc(notify);
        } else {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "YOUR_WECHAT_APP_ID");
            wx.addProperty("partnerid", "stubpartner");
            wx.addProperty("prepayid", no);
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("sign", Integer.toHexString((no + money(amount)).hashCode()).toUpperCase());
            order = wx.toString();
        }
        return ok("", data(new com.google.gson.JsonPrimitive(order)));
    }

    /** The payment provider's notice that an order was paid: credits the top-up or marks the deposit paid. */
    public synchronized boolean payNotify(String orderNo) {
        JsonObject o = payOrders.remove(orderNo);
        JsonObject a = o == null ? null : server.accounts.get(str(o, "phone"));
        if (a == null) return false;
        double amount = num(o, "amount");
        if (str(o, "kind").equals("charge")) {
            a.addProperty("amount", num(a, "amount") + amount);
            record(a, "余额充值", amount);
        } else {
            a.addProperty("depositStatus", "1");
            a.addProperty("cashPledge", amount);
            record(a, "交纳押金", -amount);
        }
        return true;
    }

    // ---- stations, rides

    private JsonArray siteBeans(String text) {
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject s : sites) {
            if (!str(s, "name").toLowerCase(Locale.ROOT).contains(t) && !str(s, "address").toLowerCase(Locale.ROOT).contains(t)) continue;
            JsonArray piles = s.getAsJsonArray("pileList");
            int bikes = 0;
            for (JsonElement p : piles) if (p.getAsJsonObject().has("bike")) bikes++;
            JsonObject b = new JsonObject();
            b.add("latitude", s.get("lat"));
            b.add("longitude", s.get("lng"));
            b.add("siteName", s.get("name"));
            b.add("address", s.get("address"));
            b.addProperty("allPile", String.valueOf(piles.size()));
            b.addProperty("leisureBike", String.valueOf(bikes));
            b.addProperty("leisurePile", String.valueOf(piles.size() - bikes));
            b.addProperty("siteImagePath", fileUrl(str(s, "image")));
            list.add(b);
        }
        return list;
    }

    private JsonObject open(JsonObject me, String qr) {
        String phone = str(me, "phone");
        if (!"1".equals(str(me, "depositStatus"))) throw fail("未交纳押金");
        if (num(me, "amount") <= 0) throw fail("余额不足");
        if (active.containsKey(phone)) throw fail("您有未结束的骑行");
        String code = qr == null ? "" : qr.substring(qr.lastIndexOf('/') + 1).trim();
        for (JsonObject s : sites)
            for (JsonElement e : s.getAsJsonArray("pileList")) {
                JsonObject pile = e.getAsJsonObject();
                if (!code.equalsIgnoreCase(str(pile, "code")) && !code.equalsIgnoreCase(str(pile, "bike"))) continue;
                if (!pile.has("bike")) throw fail("该车桩没有可用车辆");
                JsonObject r = new JsonObject();
                r.addProperty("id", String.valueOf(++seq));
                r.addProperty("orderCode", "R" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + seq);
                r.addProperty("phone", phone);
                r.add("bikeCode", pile.remove("bike"));
                r.addProperty("startMillis", System.currentTimeMillis());
                r.addProperty("startTime", now());
                r.add("startSiteCode", s.get("name"));
                r.add("startPileCode", pile.get("code"));
                active.put(phone, r);
                return ok("开锁成功", null);
            }
        throw fail("无效的二维码");
    }

    /** Ends the phone's ride at the start station (or at any free pile), charging its fee; null when not riding. */
    public JsonObject endRide(String phone) {
        return endRide(phone, null);
    }

    /** Ends the phone's ride by locking the bike into the given pile (null: a free pile, start station first). */
    public synchronized JsonObject endRide(String phone, String pileCode) {
        JsonObject r = phone == null ? null : active.get(phone), a = phone == null ? null : server.accounts.get(phone);
        if (r == null || a == null) return null;
        JsonObject site = null, pile = null;
        for (int pass = 0; pass < 2 && pile == null; pass++)
            for (JsonObject s : sites)
                for (JsonElement e : s.getAsJsonArray("pileList")) {
                    JsonObject p = e.getAsJsonObject();
                    boolean wanted = pileCode != null ? pileCode.equalsIgnoreCase(str(p, "code"))
                            : pass == 1 || str(s, "name").equals(str(r, "startSiteCode"));
                    if (pile == null && wanted && !p.has("bike")) { site = s; pile = p; }
                }
        if (pile == null) return null;
        long secs = (System.currentTimeMillis() - r.get("startMillis").getAsLong()) / 1000;
        double fee = fee(secs);
        pile.add("bike", r.get("bikeCode"));
        r.addProperty("cyclingTime", secs);
        r.addProperty("chargeLabelValue", money(fee));
        r.addProperty("overTime", now());
        r.add("overSiteCode", site.get("name"));
        r.add("overPileCode", pile.get("code"));
        active.remove(phone);
        rides.add(r);
        a.addProperty("amount", num(a, "amount") - fee);
        a.addProperty("integral", (long) num(a, "integral") + seed.getAsJsonObject("points").get("perRide").getAsInt());
        record(a, "骑行扣费", -fee);
        addMessage(phone, "骑行结束", "您骑行的" + str(r, "bikeCode") + "号车已还至" + str(site, "name") + "，骑行" + duration(secs)
                + "，扣费" + money(fee) + "元。");
        return r;
    }

    private double fee(long secs) {
        JsonObject f = seed.getAsJsonObject("fee");
        long unit = f.get("unitMinutes").getAsLong() * 60;
        return Math.max(1, (secs + unit - 1) / unit) * f.get("perUnit").getAsDouble();
    }

    private JsonObject currentOrder(JsonObject me) {
        JsonObject r = active.get(str(me, "phone"));
        if (r == null) return ok("当前没有骑行", data(JsonNull.INSTANCE));
        long secs = (System.currentTimeMillis() - r.get("startMillis").getAsLong()) / 1000;
        JsonObject o = new JsonObject();
        o.add("bikeCode", r.get("bikeCode"));
        o.addProperty("cyclingTime", secs);
        o.addProperty("chargeLabelValue", money(fee(secs)));
        return ok("", data(o));
    }

    private JsonObject allOrders(JsonObject me, Map<String, String> q) {
        List<JsonObject> mine = new ArrayList<>();
        long total = 0;
        for (JsonObject r : rides)
            if (str(me, "phone").equals(str(r, "phone"))) { mine.add(0, r); total += r.get("cyclingTime").getAsLong(); }
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "10"))), page = Math.max(1, Integer.parseInt(q.getOrDefault("pageNum", "1")));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) items.add(orderItem(mine.get(i)));
        JsonObject d = new JsonObject();
        d.add("pageRidingOrderList", items);
        d.addProperty("totalTime", duration(total));
        return ok("", data(d));
    }

    private static JsonObject orderItem(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.remove("phone");
        o.remove("startMillis");
        return o;
    }

    private JsonElement lastPile(String phone) {
        if (active.containsKey(phone)) return active.get(phone).get("startPileCode");
        for (int i = rides.size() - 1; i >= 0; i--) if (phone.equals(str(rides.get(i), "phone"))) return rides.get(i).get("overPileCode");
        return JsonNull.INSTANCE;
    }

    private JsonObject feedback(JsonObject me, JsonObject in) {
        String content = str(in, "content"), names = str(in, "imgNames");
        if (content == null || content.trim().isEmpty()) throw fail("请描述您遇到的问题");
        if (in.has("type") && in.get("type").getAsInt() == 1 && (str(in, "qrCode") == null || str(in, "qrCode").isEmpty())) throw fail("请扫描车桩二维码");
        if (names != null && !names.isEmpty() && names.split(",").length > 3) throw fail("最多上传3张图片");
        JsonObject f = in.deepCopy();
        f.addProperty("phone", str(me, "phone"));
        f.addProperty("time", now());
        feedbacks.add(f);
        return ok("感谢您的反馈", null);
    }

    // ---- messages, version

    /** Adds a message for one phone (null: for everyone); its time becomes the newest for lastUpdate. */
    public synchronized void addMessage(String phone, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("phone", phone);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("time", now());
        messages.add(m);
    }

    private List<JsonObject> visibleMessages(JsonObject acc) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages)
            if (str(m, "phone") == null || (acc != null && str(m, "phone").equals(str(acc, "phone")))) list.add(m);
        list.sort((x, y) -> str(y, "time").compareTo(str(x, "time")));
        return list;
    }

    /** Sets the version the update check answers with. */
    public synchronized void setVersion(String version) {
        seed.getAsJsonObject("version").addProperty("version", version);
    }

    private JsonObject version() {
        JsonObject v = seed.getAsJsonObject("version").deepCopy();
        v.addProperty("size", apkSize);
        v.addProperty("url", fileUrl(apk));
        return ok("", data(v));
    }

    // ---- helpers

    private String upload(byte[] raw, String type) {
        if (type == null || !type.contains("boundary=")) throw fail("图片上传失败");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"fileObj\"")) continue;
            String h = part.substring(0, head), file = "upload.jpg";
            int fn = h.indexOf("filename=\"");
            if (fn >= 0) file = new String(h.substring(fn + 10, h.indexOf('"', fn + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (data.isEmpty()) break;
            return server.storeFile(file, data.getBytes(StandardCharsets.ISO_8859_1));
        }
        throw fail("图片上传失败");
    }

    private String fileUrl(String name) {
        return server.baseUrl() + "/files/" + name;
    }

    private static byte[] png(int w, int h, int seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) img.setRGB(x, y, (seed & 0x7f7f7f) + (x * 64 / w << 8) + y * 64 / h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String arg(String path, String prefix) {
        return path.startsWith(prefix) && path.length() > prefix.length()
                ? URLDecoder.decode(path.substring(prefix.length()), StandardCharsets.UTF_8).trim() : null;
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String duration(long secs) {
        return secs >= 3600 ? secs / 3600 + "小时" + secs % 3600 / 60 + "分钟" : secs / 60 + "分钟";
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static double num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static Fail fail(String msg) {
        return new Fail("1", msg);
    }

    private static JsonObject data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("data", d == null ? JsonNull.INSTANCE : d);
        return o;
    }

    private static JsonObject ok(String msg, JsonElement body) {
        return envelope(true, "0", msg, body);
    }

    private static JsonObject envelope(boolean success, String code, String msg, JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("errorCode", code);
        o.addProperty("msg", msg);
        o.add("body", body == null ? JsonNull.INSTANCE : body);
        return o;
    }
}
