// Stands in for the app's REST backend: the in-memory state and rules behind BackendServer.
package com.zalrevo.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class State {
    /** An answer with a result code other than 200; the message is what the app toasts. */
    static class Api extends RuntimeException {
        final int code;

        Api(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final String[] NOTICE = {"nmId", "userId", "consumerUserId", "producerUserId", "notifyType", "notifyTitle",
            "notifyContent", "notifyStatus", "createTime", "updateTime"};
    private static final long DAY = 86400000L;

    final Map<String, List<JSONObject>> t = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    private JSONObject progressTypes;
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 10000;

    State(String base) {
        JSONObject seed;
        try (InputStream in = State.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IllegalStateException("backend-seed.json is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            seed = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        progressTypes = seed.getJSONObject("progressTypes");
        JSONObject f = seed.getJSONObject("files");
        for (String k : f.keySet()) files.put(k, Base64.getDecoder().decode(f.getString(k)));
        long now = System.currentTimeMillis();
        for (String k : seed.keySet()) {
            if (!(seed.get(k) instanceof JSONArray)) continue;
            List<JSONObject> rows = seed.getJSONArray(k).toJavaList(JSONObject.class);
            for (JSONObject r : rows) {
                if (r.containsKey("daysAgo")) {
                    long time = now - r.getLongValue("daysAgo") * DAY;
                    r.remove("daysAgo");
                    r.put("createTime", time);
                    r.put("updateTime", "progress".equals(k) ? date(time) : (Object) time);
                    if ("progress".equals(k)) r.put("operTime", time);
                }
                for (Map.Entry<String, Object> e : r.entrySet())
                    if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("/files/"))
                        e.setValue(base + e.getValue());
            }
            t.put(k, rows);
        }
        t.put("feedback", new ArrayList<>());
    }

    // ---- helpers ----

    int next() {
        return ++seq;
    }

    List<JSONObject> all(String table, Predicate<JSONObject> p) {
        return t.get(table).stream().filter(p).collect(Collectors.toList());
    }

    JSONObject find(String table, String key, Object val) {
        for (JSONObject r : t.get(table)) if (String.valueOf(val).equals(String.valueOf(r.get(key)))) return r;
        return null;
    }

    JSONObject need(String table, String key, Object val, String message) {
        JSONObject r = find(table, key, val);
        if (r == null) throw new Api(1005, message);
        return r;
    }

    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (src.containsKey(k)) o.put(k, src.get(k));
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex() {
        return String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
    }

    static <T> List<T> page(List<T> list, Integer pageNo, int size) {
        int from = Math.max(0, (pageNo == null || pageNo < 1 ? 0 : pageNo - 1) * size);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static String phone(String p) {
        if (p == null || !p.trim().matches("1\\d{10}")) throw new Api(1005, "请输入正确的手机号");
        return p.trim();
    }

    // ---- users and accounts ----

    JSONObject user(int id) {
        return find("users", "userId", id);
    }

    JSONObject needUser(int id) {
        JSONObject u = user(id);
        if (u == null) throw new Api(1003, "用户不存在");
        return u;
    }

    JSONObject byPhone(String phone) {
        return find("users", "phone", phone);
    }

    static String chatAccount(JSONObject u) {
        return "u" + u.getIntValue("userId");
    }

    static String name(JSONObject u) {
        return !empty(u.getString("remarkName")) ? u.getString("remarkName")
                : !empty(u.getString("nickname")) ? u.getString("nickname") : u.getString("phone");
    }

    static boolean staff(JSONObject u) {
        int type = u.getIntValue("type");
        return type >= 2 && type <= 5 && u.getIntValue("companyId") > 0;
    }

    /** The user whose current token this is; any other token (an older login's, or none) gets 400. */
    JSONObject auth(String token) {
        JSONObject u = empty(token) ? null : find("users", "token", token);
        if (u == null) throw new Api(400, empty(token) ? "请先登录" : "已在其他位置登录");
        return u;
    }

    JSONObject userInfo(JSONObject u, boolean withToken) {
        JSONObject o = pick(u, "userId", "phone", "type", "nickname", "avatar", "createTime");
        if (withToken) o.put("token", u.getString("token"));
        o.put("userInfoCommon", obj("userId", u.get("userId"), "os", 1, "device", u.getString("device"),
                "chatAccount", chatAccount(u), "chatPwd", u.getString("sig")));
        JSONObject c = find("companies", "companyId", u.getIntValue("companyId"));
        if (c != null && staff(u)) {
            int id = u.getIntValue("userId");
            o.put("belongToInfo", obj("remarkName", u.getString("remarkName"), "companyName", c.getString("companyName"),
                    "companyId", c.get("companyId"), "logo", c.getString("logo"),
                    "serviceCount", all("orders", r -> related(r, id)).size(),
                    "caseCount", all("cases", r -> r.getIntValue("userId") == id).size()));
        }
        return o;
    }

    static JSONObject plainUser(JSONObject u) {
        JSONObject o = pick(u, "userId", "phone", "nickname", "avatar", "type", "device", "createTime");
        o.put("chatAccount", chatAccount(u));
        return o;
    }

    void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new Api(1004, "验证码错误");
    }

    String sms(JSONObject b) {
        String p = phone(b.getString("phone"));
        boolean known = byPhone(p) != null;
        if ("1".equals(b.getString("opeType")) && known) throw new Api(1001, "该手机号已注册");
        if ("2".equals(b.getString("opeType")) && !known) throw new Api(1003, "该手机号未注册");
        String code = String.format("%04d", rnd.nextInt(10000));
        codes.put(p, code);
        System.out.println("SMS code for " + p + ": " + code);
        return null;
    }

    Object login(JSONObject b) {
        JSONObject u = byPhone(b.getString("phone") == null ? null : b.getString("phone").trim());
        if (u == null) throw new Api(1003, "该手机号未注册");
        String pw = b.getString("password");
        if (pw == null || !md5(pw).equalsIgnoreCase(u.getString("password"))) throw new Api(1002, "账号或密码错误");
        u.put("token", hex());
        u.put("sig", hex());
        return userInfo(u, true);
    }

    Object register(JSONObject b) {
        String p = phone(b.getString("phone"));
        checkCode(p, b.getString("authCode"));
        if (byPhone(p) != null) throw new Api(1001, "该手机号已注册");
        if (empty(b.getString("password"))) throw new Api(1005, "请输入密码");
        JSONObject u = obj("userId", next(), "phone", p, "password", b.getString("password").toUpperCase(), "type", 0,
                "nickname", "用户" + p.substring(7), "device", b.getString("device"), "createTime", date(System.currentTimeMillis()));
        t.get("users").add(u);
        codes.remove(p);
        return plainUser(u);
    }

    Object changePassword(JSONObject b) {
        String p = phone(b.getString("phone"));
        checkCode(p, b.getString("authCode"));
        JSONObject u = byPhone(p);
        if (u == null) throw new Api(1003, "该手机号未注册");
        if (empty(b.getString("password")) || b.getString("password").length() < 6) throw new Api(1005, "密码长度过短");
        u.put("password", md5(b.getString("password")));
        codes.remove(p);
        return null;
    }

    Object userByPhone(String phone) {
        JSONObject u = byPhone(phone);
        if (u == null) throw new Api(1003, "该用户尚未注册");
        return plainUser(u);
    }

    Object changeUser(int id, JSONObject b) {
        JSONObject u = needUser(id);
        for (String k : new String[]{"nickname", "avatar"}) if (!empty(b.getString(k))) u.put(k, b.getString(k));
        return null;
    }

    Object feedback(int id, JSONObject b) {
        if (empty(b.getString("content"))) throw new Api(1005, "请填写反馈内容");
        t.get("feedback").add(obj("fbId", next(), "userId", id, "content", b.getString("content"),
                "labelType", b.getString("labelType"), "createTime", System.currentTimeMillis()));
        return null;
    }

    // ---- invites ----

    Object checkInvite(int id) {
        JSONObject u = needUser(id);
        if (staff(u)) throw new Api(1012, "您已是" + find("companies", "companyId", u.get("companyId")).getString("companyName") + "的员工");
        for (JSONObject i : t.get("invites"))
            if (i.getString("phone").equals(u.getString("phone")) && i.getIntValue("status") == 0)
                return obj("ciId", i.get("ciId"), "companyName", find("companies", "companyId", i.get("companyId")).getString("companyName"),
                        "userType", i.get("userType"));
        return null; // no pending invite: data stays empty
    }

    Object agreeInvite(int id, int ciId, JSONObject b) {
        JSONObject u = needUser(id), i = find("invites", "ciId", ciId);
        if (i == null || i.getIntValue("status") != 0 || !i.getString("phone").equals(u.getString("phone")))
            throw new Api(1005, "该邀请已失效");
        if ("2".equals(b.getString("status"))) {
            if (staff(u)) throw new Api(1012, "您已是公司员工");
            u.put("type", i.get("userType"));
            u.put("companyId", i.get("companyId"));
            u.put("remarkName", empty(i.getString("remarkName")) ? u.getString("nickname") : i.getString("remarkName"));
            i.put("status", 2);
        } else {
            i.put("status", 1);
        }
        return null;
    }

    // ---- follows and chat users ----

    JSONObject follow(int id, int followId) {
        for (JSONObject f : t.get("follows"))
            if (f.getIntValue("userId") == id && f.getIntValue("followUserId") == followId) return f;
        return null;
    }

    Object attention(int id, int followId) {
        needUser(followId);
        if (id == followId) throw new Api(1005, "不能关注自己");
        if (follow(id, followId) != null) throw new Api(1005, "已关注该用户");
        t.get("follows").add(obj("ufId", next(), "userId", id, "followUserId", followId, "status", 0));
        return null;
    }

    Object cancelAttention(int id, int followId) {
        JSONObject f = follow(id, followId);
        if (f == null) throw new Api(1005, "尚未关注该用户");
        t.get("follows").remove(f);
        return null;
    }

    Object remark(int id, int followId, JSONObject b) {
        JSONObject f = follow(id, followId);
        if (f == null) throw new Api(1005, "只有关注用户可以修改备注");
        f.put("remarkName", b.getString("remarkName"));
        return null;
    }

    /** Followed users after the cursor pageId (a ufId), 20 at a time. */
    Object follows(int id, Integer pageId) {
        return page(linkMen(id, pageId == null ? 0 : pageId), 1, 20);
    }

    /** Followed users whose shown name (remark, else the user's name) holds the text, 10 a page. */
    Object searchFollows(int id, String text, Integer pageNo) {
        return page(linkMen(id, 0).stream().filter(o -> o.getString("remarkName").contains(text.trim()))
                .collect(Collectors.toList()), pageNo, 10);
    }

    private List<JSONObject> linkMen(int id, int afterUfId) {
        List<JSONObject> list = all("follows", f -> f.getIntValue("userId") == id && f.getIntValue("ufId") > afterUfId);
        list.sort(Comparator.comparingInt(f -> f.getIntValue("ufId")));
        return list.stream().map(f -> {
            JSONObject o = pick(f, "ufId", "userId", "followUserId", "status"), u = user(f.getIntValue("followUserId"));
            o.put("remarkName", empty(f.getString("remarkName")) ? name(u) : f.getString("remarkName"));
            o.put("avatar", u.getString("avatar"));
            o.put("chatAccount", chatAccount(u));
            return o;
        }).collect(Collectors.toList());
    }

    JSONObject chatUser(JSONObject u, int viewer, boolean withSig) {
        JSONObject f = follow(viewer, u.getIntValue("userId"));
        JSONObject o = obj("userId", u.get("userId"), "chatAccount", chatAccount(u),
                "nickName", f != null && !empty(f.getString("remarkName")) ? f.getString("remarkName") : name(u),
                "avatar", u.getString("avatar"), "phone", u.getString("phone"), "isFollow", f != null);
        if (withSig) o.put("usersig", u.getString("sig"));
        return o;
    }

    Object chatUser(int viewer, Integer chatUserId, String account) {
        JSONObject u = chatUserId != null ? user(chatUserId)
                : account != null && account.matches("u\\d+") ? user(Integer.parseInt(account.substring(1))) : null;
        if (u == null) throw new Api(1003, "用户未开通聊天服务");
        return chatUser(u, viewer, false);
    }

    Object resetChat(JSONObject u) {
        u.put("sig", hex());
        return chatUser(u, u.getIntValue("userId"), true);
    }

    // ---- images, communities, styles, cases ----

    Object saveImages(int id, int target, int type, JSONArray urls) {
        for (Object url : urls)
            if (url != null && !empty(url.toString()))
                t.get("images").add(obj("imgId", next(), "typeId", target, "imgType", type, "imgUrl", url.toString(), "userId", id));
        return null;
    }

    Object deleteImages(JSONArray ids) {
        t.get("images").removeIf(i -> ids.contains(i.getInteger("imgId")));
        return null;
    }

    List<JSONObject> images(int target, int type) {
        return all("images", i -> i.getIntValue("typeId") == target && i.getIntValue("imgType") == type).stream()
                .map(i -> pick(i, "imgId", "typeId", "imgType", "imgUrl")).collect(Collectors.toList());
    }

    Object communities(String text, Integer pageNo) {
        return page(all("communities", c -> empty(text) || c.getString("cellName").contains(text.trim())
                || c.getString("cellAddress").contains(text.trim())), pageNo, 10);
    }

    Object postCase(JSONObject u, JSONObject b) {
        if (empty(b.getString("coverUrl"))) throw new Api(1005, "请上传封面图");
        if (find("styles", "dsId", b.getIntValue("dsId")) == null) throw new Api(1005, "请选择装修风格");
        JSONObject c = new JSONObject(b);
        c.putAll(obj("dcId", next(), "userId", u.get("userId"), "dciId", u.getIntValue("companyId"), "status", 1,
                "validFlag", 1, "createTime", date(System.currentTimeMillis())));
        t.get("cases").add(c);
        return null;
    }

    // ---- letters (consults) and notices ----

    List<JSONObject> letters(int viewer, Integer companyId, Integer type, String content) {
        List<JSONObject> list = all("letters", l -> l.getIntValue("takenBy") == 0 && l.getInteger("companyId").equals(companyId)
                && l.getInteger("type").equals(type) && (empty(content) || l.getString("content").contains(content)));
        list.sort(Comparator.comparingLong(l -> -l.getLongValue("createTime")));
        return list.stream().map(l -> {
            JSONObject o = pick(l, "plId", "userId", "createTime", "content"), u = user(l.getIntValue("userId"));
            o.putAll(obj("nickName", name(u), "avatar", u.getString("avatar"), "chatAccount", chatAccount(u),
                    "isFollow", follow(viewer, u.getIntValue("userId")) != null));
            return o;
        }).collect(Collectors.toList());
    }

    Object confirmLetter(int id, int plId) {
        JSONObject l = need("letters", "plId", plId, "该咨询不存在");
        int taken = l.getIntValue("takenBy");
        if (taken != 0 && taken != id) throw new Api(1011, "该咨询已被其他客服接待");
        l.put("takenBy", id);
        return null;
    }

    Object notices(int id) {
        List<JSONObject> list = all("notices", n -> n.getIntValue("userId") == id);
        list.sort(Comparator.comparingLong(n -> -n.getLongValue("createTime")));
        return list.stream().map(n -> pick(n, NOTICE)).collect(Collectors.toList());
    }

    int unread(int id) {
        return all("notices", n -> n.getIntValue("userId") == id && !n.getBooleanValue("read")).size();
    }

    Object readAll(int id) {
        for (JSONObject n : all("notices", n -> n.getIntValue("userId") == id)) n.put("read", true);
        return null;
    }

    /** notifyStatus 1 agrees, 2 refuses. Agreeing to a type-5 notice (another company's invite) leaves the current company. */
    Object updateNotice(int nmId, JSONObject b) {
        JSONObject n = need("notices", "nmId", nmId, "该通知不存在");
        if (n.getIntValue("notifyStatus") != 0) throw new Api(1005, "该通知已处理");
        int status = b.getIntValue("notifyStatus");
        n.putAll(obj("notifyStatus", status, "updateTime", System.currentTimeMillis(), "read", true));
        JSONObject invite = find("invites", "ciId", n.getIntValue("ciId"));
        if (status == 1 && n.getIntValue("notifyType") == 5) {
            JSONObject u = needUser(n.getIntValue("userId"));
            u.put("type", 0);
            u.remove("companyId");
            u.remove("remarkName");
        } else if (status == 2 && invite != null) {
            invite.put("status", 1);
        }
        return null;
    }

    void notice(int to, int from, String title, String content) {
        long now = System.currentTimeMillis();
        t.get("notices").add(obj("nmId", next(), "userId", to, "consumerUserId", to, "producerUserId", from, "notifyType", 1,
                "notifyTitle", title, "notifyContent", content, "notifyStatus", 0, "createTime", now, "updateTime", now));
    }

    // ---- orders (sites), contacts, progress ----

    int contactUser(JSONObject c) {
        JSONObject u = c.getIntValue("userId") != 0 ? null : byPhone(c.getString("phone"));
        return u != null ? u.getIntValue("userId") : c.getIntValue("userId");
    }

    boolean related(JSONObject o, int id) {
        return o.getIntValue("designerId") == id || t.get("contacts").stream()
                .anyMatch(c -> c.getIntValue("orderId") == o.getIntValue("orderId") && contactUser(c) == id);
    }

    Object orderList(JSONObject u, int id, String month, Integer status, Integer pageNo) {
        if (u.getIntValue("userId") == id && !staff(u)) throw new Api(399, "请先完成认证");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
        List<JSONObject> list = all("orders", o -> related(o, id) && (status == null || status == 4 || o.getIntValue("status") == status)
                && (empty(month) || f.format(new Date(o.getLongValue("createTime"))).equals(month)));
        list.sort(Comparator.comparingLong(o -> -o.getLongValue("createTime")));
        return page(list, pageNo, 10);
    }

    JSONObject order(int orderId) {
        return need("orders", "orderId", orderId, "该工地不存在");
    }

    Object orderInfo(int orderId) {
        return obj("decorateOrder", order(orderId), "decorateEffectPicture", images(orderId, 4),
                "decorateOrderContacts", contacts(orderId), "decorateOrderProgress", progress(orderId));
    }

    Object postOrder(JSONObject d, JSONObject b) {
        if (d.getIntValue("type") != 2 || !staff(d)) throw new Api(1005, "只有设计师可以新建工地");
        String p = phone(b.getString("phone"));
        if (empty(b.getString("userNickname"))) throw new Api(1005, "请填写业主姓名");
        if (empty(b.getString("communityName"))) throw new Api(1005, "请选择小区");
        JSONObject owner = byPhone(p);
        if (owner == null) {
            owner = obj("userId", next(), "phone", p, "type", 1, "nickname", b.getString("userNickname"), "createTime", date(System.currentTimeMillis()));
            t.get("users").add(owner);
        }
        long now = System.currentTimeMillis();
        int orderId = next(), designer = d.getIntValue("userId");
        JSONObject o = pick(b, "ciId", "communityName", "houseNumber", "houseArea", "enginCost", "contractType", "userNickname");
        o.putAll(obj("orderId", orderId, "designerId", designer, "designerName", name(d), "dciId", d.getIntValue("companyId"),
                "dciName", find("companies", "companyId", d.getIntValue("companyId")).getString("companyName"),
                "userId", owner.get("userId"), "description", b.getString("userNickname"), "status", 2,
                "createBy", String.valueOf(designer), "createTime", now, "updateTime", now));
        t.get("orders").add(o);
        t.get("contacts").add(obj("docId", next(), "orderId", orderId, "userId", owner.get("userId"), "userType", 1,
                "contactNickname", b.getString("userNickname"), "phone", p));
        t.get("contacts").add(obj("docId", next(), "orderId", orderId, "userId", designer, "userType", 2,
                "contactNickname", name(d), "phone", d.getString("phone")));
        JSONArray pics = b.getJSONArray("decorateEffectPicture");
        if (pics != null) saveImages(designer, orderId, 4, pics);
        return null;
    }

    List<JSONObject> contacts(int orderId) {
        return all("contacts", c -> c.getIntValue("orderId") == orderId).stream().map(c -> {
            JSONObject o = pick(c, "docId", "orderId", "contactNickname", "phone", "userType", "inviteUserId"), u = user(contactUser(c));
            o.put("userId", contactUser(c));
            if (u != null) o.put("avatar", u.getString("avatar"));
            return o;
        }).collect(Collectors.toList());
    }

    Object saveContact(JSONObject by, int orderId, JSONObject b) {
        JSONObject o = order(orderId);
        if (o.getIntValue("status") == 3) throw new Api(1005, "该工地已施工结束，无法进行操作");
        String p = phone(b.getString("phone"));
        if (empty(b.getString("contactNickname"))) throw new Api(1005, "请填写备注");
        if (all("contacts", c -> c.getIntValue("orderId") == orderId && p.equals(c.getString("phone"))).size() > 0)
            throw new Api(1005, "该成员已在工地中");
        JSONObject u = byPhone(p);
        t.get("contacts").add(obj("docId", next(), "orderId", orderId, "userId", u == null ? 0 : u.get("userId"),
                "userType", b.getIntValue("userType"), "contactNickname", b.getString("contactNickname"), "phone", p,
                "inviteUserId", by.getString("userId")));
        if (u != null) notice(u.getIntValue("userId"), by.getIntValue("userId"), "工地邀请",
                name(by) + "邀请您加入工地：" + o.getString("communityName") + o.getString("houseNumber"));
        return null;
    }

    Object deleteContact(int docId) {
        t.get("contacts").remove(need("contacts", "docId", docId, "该联系人不存在"));
        return null;
    }

    Object putContact(int docId, JSONObject b) {
        JSONObject c = need("contacts", "docId", docId, "该联系人不存在");
        for (String k : new String[]{"contactNickname", "phone"}) if (!empty(b.getString(k))) c.put(k, b.getString(k));
        return null;
    }

    Object progressTypes(int type) {
        JSONArray a = progressTypes.getJSONArray(String.valueOf(type));
        return a == null ? new JSONArray() : a;
    }

    List<JSONObject> progress(int orderId) {
        List<JSONObject> list = all("progress", p -> p.getIntValue("orderId") == orderId);
        list.sort(Comparator.comparingLong((JSONObject p) -> -p.getLongValue("operTime")).thenComparingInt(p -> -p.getIntValue("dopId")));
        return list;
    }

    /** A progress item of the site; finishing (the site's designer only) also closes the site (status 3). */
    Object saveProgress(JSONObject u, JSONObject b, boolean finish) {
        JSONObject o = order(b.getIntValue("orderId"));
        if (o.getIntValue("status") == 3) throw new Api(1005, "该工地已施工结束，无法进行操作");
        String name = b.getString("progressName");
        if (empty(name)) throw new Api(1005, "必须选择一种事项安排");
        if (finish && o.getIntValue("designerId") != u.getIntValue("userId")) throw new Api(1005, "只有本工地的设计师可以结束工程");
        int type = b.getIntValue("type");
        JSONArray steps = progressTypes.getJSONArray(type == 2 ? "1" : type == 3 ? "3" : type == 4 ? "2" : "4");
        int wstId = 0;
        for (int i = 0; steps != null && i < steps.size(); i++)
            if (name.equals(steps.getJSONObject(i).getString("whichStep"))) wstId = steps.getJSONObject(i).getIntValue("wstId");
        long now = System.currentTimeMillis();
        String oper = b.getString("operTime");
        t.get("progress").add(obj("dopId", next(), "orderId", o.get("orderId"), "progressName", name, "wstId", wstId,
                "operTime", oper != null && oper.matches("\\d+") ? Long.parseLong(oper) : now, "publisherType", type,
                "userId", u.get("userId"), "createBy", name(u), "createTime", now, "updateTime", date(now), "delFlag", 0, "validFlag", 1));
        if (finish) o.putAll(obj("status", 3, "updateTime", now));
        return null;
    }
}
