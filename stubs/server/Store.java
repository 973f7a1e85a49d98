// Replacement server standing in for the app's API: the in-memory store behind each path, seeded from server/seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

/** Each public-facing method answers one path; it returns the rspData (or a Reply with its rspDesc) or throws Fail. */
class Store {
    static final Gson GSON = new Gson();
    static final String SITE = "http://api.example/";
    static final String[] TIMES = {"ctime", "pay_time_end", "order_serve_time", "order_finish_time"};

    /** An error answer: code goes to rspCode (for the upload, the HTTP status), the message to rspDesc. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static class Reply {
        final String desc;
        final Object data;

        Reply(String desc, Object data) {
            this.desc = desc;
            this.data = data;
        }
    }

    static class Part {
        String name, filename, contentType;
        byte[] data;
    }

    final long started = now();
    final JsonObject seed;
    final List<JsonObject> users, binds, channels, banners, articles, products, crops, parts, diseases, cases,
            comments, likes, favorites, orders, evaluations;
    final List<JsonObject> feedbacks = new ArrayList<>(), clients = new ArrayList<>();
    final String photoBase, cdnBase;
    final Map<String, String> smsActive = new HashMap<>(), smsLog = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Random random = new Random();

    Store() {
        seed = new JsonParser().parse(new InputStreamReader(
                Store.class.getClassLoader().getResourceAsStream("server/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        users = list("users");
        binds = list("binds");
        channels = list("channels");
        banners = list("banners");
        articles = list("articles");
        products = list("products");
        crops = list("crops");
        parts = list("crop_part");
        diseases = list("diseases");
        cases = list("cases");
        comments = list("comments");
        likes = list("likes");
        favorites = list("favorites");
        orders = list("orders");
        evaluations = list("evaluations");
        photoBase = s(seed.getAsJsonObject("images"), "photo");
        cdnBase = s(seed.getAsJsonObject("images"), "cdn");
        // The seed cases' photos (one plain placeholder image) are kept files, served like uploaded ones.
        byte[] seedPhoto = Base64.getDecoder().decode(s(seed.getAsJsonObject("images"), "seed_photo"));
        for (JsonObject c : cases) {
            if (s(c, "crop_photo_url").isEmpty()) files.put(photo(c).substring(photoBase.length()), seedPhoto);
        }
        // Every other picture that the seed or the store's rows name is a plain placeholder, one solid colour for
        // each kind (the key's folder), so that the kinds can be told apart.
        List<Object> naming = new ArrayList<>(Collections.singletonList(seed));
        for (JsonObject a : articles) naming.add(newsRow(a));
        for (JsonObject g : products) naming.add(productRow(g));
        for (JsonObject c : crops) naming.add(cropRow(c));
        for (JsonObject d : diseases) naming.add(Arrays.asList(diseasePhoto(d), diseaseInfo(d, "")));
        Matcher url = Pattern.compile(Pattern.quote(cdnBase) + "[^\"]+").matcher(GSON.toJson(naming));
        Map<String, byte[]> kinds = new HashMap<>();
        while (url.find()) {
            String key = url.group().substring(cdnBase.length());
            String kind = key.substring(0, key.indexOf('/'));
            if (!kinds.containsKey(kind)) kinds.put(kind, solid(0.5f + kinds.size() * 0.618f));
            files.put(key, kinds.get(kind));
        }
    }

    /** A small PNG square of one plain colour of that hue. */
    static byte[] solid(float hue) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, Color.HSBtoRGB(hue, 0.4f, 0.85f));
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The seed's records; a negative time is seconds before the start, kept as a numeric string of seconds. */
    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject();
            for (String t : TIMES) {
                if (o.has(t) && o.get(t).isJsonPrimitive() && o.get(t).getAsJsonPrimitive().isNumber()
                        && o.get(t).getAsLong() < 0) {
                    o.addProperty(t, String.valueOf(started + o.get(t).getAsLong()));
                }
            }
            out.add(o);
        }
        return out;
    }

    // ---- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key, int def) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String need(JsonObject p, String key, String desc) throws Fail {
        String v = s(p, key);
        if (v.isEmpty()) throw new Fail(1001, desc);
        return v;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (s(o, key).equals(value) && !value.isEmpty()) return o;
        return null;
    }

    static List<JsonObject> where(List<JsonObject> list, String... kv) {
        List<JsonObject> out = new ArrayList<>();
        outer:
        for (JsonObject o : list) {
            for (int k = 0; k < kv.length; k += 2) if (!s(o, kv[k]).equals(kv[k + 1])) continue outer;
            out.add(o);
        }
        return out;
    }

    static String nextId(List<JsonObject> list, String key) {
        long max = 0;
        for (JsonObject o : list) max = Math.max(max, Long.parseLong(s(o, key)));
        return String.valueOf(max + 1);
    }

    /** Newest first: by ctime (or the given time key), then by id. */
    static List<JsonObject> newest(List<JsonObject> list, final String timeKey, final String idKey) {
        List<JsonObject> out = new ArrayList<>(list);
        Collections.sort(out, (a, b) -> {
            int c = Long.compare(num(s(b, timeKey)), num(s(a, timeKey)));
            return c != 0 ? c : Long.compare(num(s(b, idKey)), num(s(a, idKey)));
        });
        return out;
    }

    static long num(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Rows (page-1)*pageSize on; page from 1, pageSize 20 by default. limitId is accepted but never shifts the rows. */
    static <T> List<T> page(List<T> all, JsonObject p) {
        int page = Math.max(1, i(p, "page", 1));
        int size = i(p, "pageSize", 20);
        if (size <= 0) size = 20;
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Reply listed(JsonObject data, List<?> rows, String emptyDesc) {
        return new Reply(rows.isEmpty() ? emptyDesc : "成功", data);
    }

    static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    // ---- users

    JsonObject user(String uid) {
        return find(users, "uid", uid);
    }

    JsonObject needUser(JsonObject p) throws Fail {
        String uid = s(p, "uid");
        if (uid.isEmpty()) throw new Fail(1001, "请先登录");
        JsonObject u = user(uid);
        if (u == null) throw new Fail(1002, "用户不存在");
        return u;
    }

    /** The user if a uid is given (unknown: Fail), else null. */
    JsonObject optUser(JsonObject p) throws Fail {
        return s(p, "uid").isEmpty() ? null : needUser(p);
    }

    static String display(JsonObject u) {
        if (u == null) return "";
        return s(u, "nickname").isEmpty() ? s(u, "username") : s(u, "nickname");
    }

    JsonObject userBean(JsonObject u, JsonObject bind) {
        if (bind == null && !where(binds, "uid", s(u, "uid")).isEmpty()) bind = where(binds, "uid", s(u, "uid")).get(0);
        return obj("uid", s(u, "uid"), "username", s(u, "username"), "nickname", s(u, "nickname"), "mobile", s(u, "mobile"),
                "avatar", s(u, "avatar"), "openId", bind == null ? "" : s(bind, "3rd_openid"),
                "typeId", bind == null ? "" : s(bind, "3rd_type_id"), "ctime", s(u, "ctime"), "status", "1");
    }

    JsonObject newUser(String mobile, String nickname, String avatar) {
        String name = mobile.isEmpty() ? nickname : "用户" + mobile.substring(7);
        JsonObject u = obj("uid", nextId(users, "uid"), "username", name, "nickname", nickname.isEmpty() ? name : nickname,
                "mobile", mobile, "avatar", avatar, "ctime", String.valueOf(now()));
        users.add(u);
        return u;
    }

    JsonObject newBind(JsonObject u, String openId, String typeId, String nickname) {
        JsonObject b = obj("id", nextId(binds, "id"), "uid", s(u, "uid"), "3rd_type_id", typeId, "3rd_openid", openId,
                "nickname", nickname, "ctime", String.valueOf(now()));
        binds.add(b);
        return b;
    }

    JsonObject bindOf(String openId, String typeId) {
        List<JsonObject> l = where(binds, "3rd_openid", openId, "3rd_type_id", typeId);
        return l.isEmpty() ? null : l.get(0);
    }

    static void checkMobile(String mobile) throws Fail {
        if (!mobile.matches("1\\d{10}")) throw new Fail(1003, "手机号码格式不正确");
    }

    Object sendSms(JsonObject p) throws Fail {
        String mobile = s(p, "mobile");
        checkMobile(mobile);
        String code = String.format("%06d", random.nextInt(1000000));
        smsActive.put(mobile, code);
        smsLog.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return new Reply("验证码已发送", new JsonObject());
    }

    /** Mobile + smscode; openId + typeId (+ nickname, avatar); all six binds the mobile to the third-party account. */
    Object login(JsonObject p) throws Fail {
        String mobile = s(p, "mobile"), code = s(p, "smscode"), openId = s(p, "openId"), typeId = s(p, "typeId");
        String nickname = s(p, "nickname"), avatar = s(p, "avatar");
        boolean byMobile = !mobile.isEmpty() || !code.isEmpty(), third = !openId.isEmpty();
        if (!byMobile && !third) throw new Fail(1001, "缺少登录信息");
        if (third && typeId.isEmpty()) throw new Fail(1001, "缺少登录方式");
        JsonObject bind = third ? bindOf(openId, typeId) : null;
        JsonObject u;
        if (byMobile) {
            checkMobile(mobile);
            String sent = smsActive.get(mobile);
            if (sent == null) throw new Fail(1004, "请先获取验证码");
            if (!sent.equals(code)) throw new Fail(1004, "验证码错误");
            u = find(users, "mobile", mobile);
            if (third) {
                JsonObject owner = bind == null ? null : user(s(bind, "uid"));
                if (owner != null && u != null && owner != u) throw new Fail(1005, "该手机号已绑定其他账号");
                if (u == null && owner != null) {
                    if (!s(owner, "mobile").isEmpty()) throw new Fail(1005, "该账号已绑定其他手机号");
                    owner.addProperty("mobile", mobile);
                    u = owner;
                }
                if (u == null) u = newUser(mobile, nickname, avatar);
                if (bind == null) bind = newBind(u, openId, typeId, nickname);
            } else if (u == null) {
                u = newUser(mobile, "", "");
            }
            smsActive.remove(mobile);
            return new Reply("登录成功", userBean(u, bind));
        }
        if (bind == null) {
            u = newUser("", nickname.isEmpty() ? "农友" : nickname, avatar);
            bind = newBind(u, openId, typeId, nickname);
        }
        return new Reply("登录成功", userBean(user(s(bind, "uid")), bind));
    }

    Object thirdLogin(JsonObject p) throws Fail {
        JsonObject bind = bindOf(need(p, "openId", "缺少登录信息"), need(p, "typeId", "缺少登录方式"));
        if (bind == null) throw new Fail(1006, "该账号尚未注册");
        return userBean(user(s(bind, "uid")), bind);
    }

    Object bindList(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : where(binds, "uid", s(u, "uid"))) {
            JsonObject r = b.deepCopy();
            r.addProperty("status", "1");
            rows.add(r);
        }
        return obj("userInfo", userBean(u, null), "list", rows);
    }

    Object updateUserInfo(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        String nickname = s(p, "nickname"), avatar = s(p, "avatar");
        if (nickname.isEmpty() && avatar.isEmpty()) throw new Fail(1001, "没有要修改的内容");
        if (!nickname.isEmpty()) u.addProperty("nickname", nickname);
        if (!avatar.isEmpty()) u.addProperty("avatar", avatar);
        return new Reply("修改成功", userBean(u, null));
    }

    Object userCenter(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        String uid = s(u, "uid");
        int serving = 0;
        for (JsonObject o : paidOrders(uid)) if (!finished(o)) serving++;
        int follows = 0;
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("fans").entrySet()) {
            if (e.getValue().getAsJsonArray().contains(new JsonPrimitive(uid))) follows++;
        }
        return obj("userInfo", userBean(u, null),
                "extend", obj("diseaseCount", String.valueOf(where(cases, "uid", uid).size()),
                        "fansCount", String.valueOf(fanIds(uid).size()),
                        "favoriteCount", String.valueOf(favoriteRows(uid).size()),
                        "myServeCount", String.valueOf(serving), "followCount", String.valueOf(follows)),
                "other", obj("needUpload", s(seed.getAsJsonObject("version"), "needUpload")));
    }

    List<String> fanIds(String uid) {
        List<String> out = new ArrayList<>();
        JsonArray a = seed.getAsJsonObject("fans").getAsJsonArray(uid);
        if (a != null) for (JsonElement e : a) if (user(e.getAsString()) != null) out.add(e.getAsString());
        return out;
    }

    Object fansList(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        List<JsonObject> rows = new ArrayList<>();
        for (String id : fanIds(s(u, "uid"))) {
            JsonObject f = user(id);
            rows.add(obj("uid", id, "avatar", s(f, "avatar"), "username", display(f), "nickname", s(f, "nickname")));
        }
        rows = page(rows, p);
        return listed(obj("list", rows), rows, "暂无粉丝");
    }

    Object feedback(JsonObject p) throws Fail {
        optUser(p);
        String content = need(p, "content", "请填写反馈内容");
        feedbacks.add(obj("id", String.valueOf(feedbacks.size() + 1), "uid", s(p, "uid"), "type", s(p, "type"),
                "photo_url", s(p, "photo_url"), "username", s(p, "username"), "mobile", s(p, "mobile"),
                "content", content, "ctime", String.valueOf(now())));
        return new Reply("感谢您的反馈", new JsonObject());
    }

    Object setClient(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        String clientid = need(p, "clientid", "缺少推送标识");
        clients.removeAll(where(clients, "uid", s(u, "uid"), "type", s(p, "type")));
        clients.add(obj("uid", s(u, "uid"), "clientid", clientid, "type", s(p, "type")));
        return new Reply("绑定成功", new JsonObject());
    }

    // ---- content rows (the keys TownListBean reads)

    JsonObject crop(String id) {
        return find(crops, "crops_id", id);
    }

    JsonObject disease(String caseId) {
        return find(diseases, "case_id", caseId);
    }

    String photo(JsonObject c) {
        String url = s(c, "crop_photo_url");
        return url.isEmpty() ? photoBase + "snsAndroid/seed_" + s(c, "id") + ".jpg" : url;
    }

    String count(List<JsonObject> list, String type, String id) {
        return String.valueOf(where(list, "type", type, "object_id", id).size());
    }

    JsonObject newsRow(JsonObject a) {
        String id = s(a, "newsid");
        return obj("newsid", id, "limitId", id, "name", s(a, "name"), "sname", s(a, "sname"),
                "cover", cdnBase + "news/" + id + ".jpg", "views", s(a, "views"), "comments", count(comments, "10", id),
                "sharings", s(a, "sharings"), "collections", count(favorites, "10", id), "likeCount", count(likes, "10", id),
                "ctime", s(a, "ctime"));
    }

    JsonObject caseRow(JsonObject c) {
        String id = s(c, "id");
        JsonObject d = disease(s(c, "case_id"));
        String place = s(c, "address");
        return obj("case_id", s(c, "case_id"), "limitId", id, "name", s(d, "case_name"),
                "sname", s(crop(s(d, "crops_id")), "crops_name") + (place.isEmpty() ? "" : " · " + place),
                "cover", photo(c), "views", s(c, "views"), "comments", count(comments, "40", id),
                "collections", count(favorites, "40", id), "likeCount", count(likes, "40", id), "ctime", s(c, "ctime"));
    }

    JsonObject productRow(JsonObject g) {
        String id = s(g, "pid");
        return obj("pid", id, "limitId", id, "name", s(g, "name"), "sname", s(g, "sname"),
                "cover", cdnBase + "goods/" + id + ".jpg", "jumpUrl", s(g, "jumpUrl"), "price", s(g, "price"));
    }

    JsonObject cropRow(JsonObject c) {
        String id = s(c, "crops_id");
        return obj("crops_id", id, "limitId", id, "name", s(c, "crops_name"),
                "sname", where(diseases, "crops_id", id).size() + "种常见病害", "cover", cdnBase + "crop/" + s(c, "type") + ".png");
    }

    List<JsonObject> rows(String kind, String channelId) {
        List<JsonObject> out = new ArrayList<>();
        if ("news".equals(kind)) {
            for (JsonObject a : newest(articles, "ctime", "newsid")) {
                if (channelId == null || a.getAsJsonArray("channels").contains(new JsonPrimitive(channelId))) out.add(newsRow(a));
            }
        } else if ("case".equals(kind)) {
            for (JsonObject c : newest(cases, "ctime", "id")) out.add(caseRow(c));
        } else if ("product".equals(kind)) {
            for (JsonObject g : products) out.add(productRow(g));
        } else if ("crop".equals(kind)) {
            for (JsonObject c : crops) out.add(cropRow(c));
        }
        return out;
    }

    Object channels(JsonObject p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : channels) rows.add(obj("channelId", s(c, "channelId"), "channelName", s(c, "channelName"),
                "type", s(c, "type"), "style", s(c, "style")));
        return obj("channels", rows);
    }

    Object channelList(JsonObject p) throws Fail {
        JsonObject ch = find(channels, "channelId", s(p, "channelId"));
        if (ch == null) throw new Fail(2001, "频道不存在");
        List<JsonObject> rows = page(rows(s(ch, "kind"), s(ch, "channelId")), p);
        JsonObject out = obj("list", rows);
        if (i(p, "page", 1) <= 1) {
            List<JsonObject> slides = new ArrayList<>();
            for (JsonObject b : where(banners, "channelId", s(ch, "channelId"))) {
                JsonObject slide = b.deepCopy();
                slide.remove("channelId");
                slides.add(slide);
            }
            out.add("slides", GSON.toJsonTree(slides));
        }
        return listed(out, rows, "频道建设中");
    }

    Object search(JsonObject p) throws Fail {
        String words = need(p, "keywords", "请输入搜索内容").toLowerCase();
        String type = s(p, "type");
        String kind = "special".equals(type) ? "crop" : type;
        if (!Arrays.asList("news", "case", "product", "crop").contains(kind)) throw new Fail(1001, "搜索类型错误");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : rows(kind, null)) if (s(r, "name").toLowerCase().contains(words)) hits.add(r);
        hits = page(hits, p);
        return listed(obj("list", hits), hits, "没有找到相关内容");
    }

    Object newsInfo(JsonObject p) throws Fail {
        JsonObject a = find(articles, "newsid", s(p, "newsid"));
        if (a == null) throw new Fail(2002, "文章不存在");
        a.addProperty("views", String.valueOf(num(s(a, "views")) + 1));
        JsonObject info = newsRow(a);
        String id = s(a, "newsid");
        info.addProperty("isFavorite", where(favorites, "uid", s(p, "uid"), "type", "10", "object_id", id).isEmpty() ? 0 : 1);
        info.addProperty("content", s(a, "content"));
        info.addProperty("shareTitle", s(a, "name"));
        info.addProperty("shareCover", s(info, "cover"));
        info.addProperty("shareUrl", SITE + "share/news/" + id + ".html");
        List<JsonObject> related = new ArrayList<>();
        for (JsonObject o : newest(articles, "ctime", "newsid")) {
            boolean shared = false;
            for (JsonElement ch : o.getAsJsonArray("channels")) shared |= a.getAsJsonArray("channels").contains(ch);
            if (shared && o != a) related.add(newsRow(o));
        }
        return obj("info", info, "list", page(related, p));
    }

    Object cropCategorys(JsonObject p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : crops) rows.add(cropBean(c));
        return obj("crops", rows, "crop_part", parts);
    }

    JsonObject cropBean(JsonObject c) {
        return obj("crops_id", s(c, "crops_id"), "crops_name", s(c, "crops_name"), "type", s(c, "type"),
                "crop_image", cdnBase + "crop/" + s(c, "type") + ".png");
    }

    Object servCropList(JsonObject p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : where(crops, "service", "1")) rows.add(cropBean(c));
        return obj("list", rows);
    }

    // ---- comments, likes, favourites (type 10 news, 30 crop, 40 case, 50 comment)

    String objectName(String type, String id) {
        if ("10".equals(type)) return s(find(articles, "newsid", id), "name");
        if ("30".equals(type)) return s(crop(id), "crops_name");
        if ("40".equals(type)) return s(disease(s(find(cases, "id", id), "case_id")), "case_name");
        if ("50".equals(type)) return s(find(comments, "id", id), "content");
        return "";
    }

    String objectCover(String type, String id) {
        if ("10".equals(type) && find(articles, "newsid", id) != null) return cdnBase + "news/" + id + ".jpg";
        if ("40".equals(type) && find(cases, "id", id) != null) return photo(find(cases, "id", id));
        return "";
    }

    String owner(String type, String id) {
        if ("40".equals(type)) return s(find(cases, "id", id), "uid");
        if ("50".equals(type)) return s(find(comments, "id", id), "uid");
        return "";
    }

    boolean exists(String type, String id) {
        switch (type) {
            case "10": return find(articles, "newsid", id) != null;
            case "30": return crop(id) != null;
            case "40": return find(cases, "id", id) != null;
            case "50": return find(comments, "id", id) != null;
            default: return true;
        }
    }

    JsonObject commentRow(JsonObject c, String viewer) {
        String id = s(c, "id"), type = s(c, "type"), oid = s(c, "object_id");
        JsonObject u = user(s(c, "uid")), to = user(s(c, "to_uid"));
        JsonObject quoted = find(comments, "id", s(c, "to_commentid"));
        String name = s(c, "object_name");
        return obj("id", id, "limitId", id, "uid", s(c, "uid"), "avatar", s(u, "avatar"), "username", display(u),
                "content", s(c, "content"), "ctime", s(c, "ctime"), "type", type, "object_id", oid,
                "object_name", name.isEmpty() ? objectName(type, oid) : name, "parentid", s(c, "parentid"),
                "level", s(c, "level"), "likeCount", count(likes, "50", id),
                "isLike", where(likes, "uid", viewer, "type", "50", "object_id", id).isEmpty() ? "0" : "1",
                "reply_number", where(comments, "parentid", id).size(), "to_uid", s(c, "to_uid"), "to_username", display(to),
                "to_comment", quoted == null ? s(c, "to_comment") : s(quoted, "content"),
                "to_commentid", (int) num(s(c, "to_commentid")), "cover", objectCover(type, oid), "status", "1");
    }

    Object commentList(JsonObject p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : newest(where(comments, "type", s(p, "type"), "object_id", s(p, "object_id"),
                "parentid", s(p, "parentid")), "ctime", "id")) {
            rows.add(commentRow(c, s(p, "uid")));
        }
        rows = page(rows, p);
        return listed(obj("list", rows), rows, "暂无评论，快来抢沙发吧");
    }

    Object comment(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        String content = need(p, "content", "评论内容不能为空");
        String type = need(p, "type", "缺少评论对象"), oid = need(p, "object_id", "缺少评论对象");
        if (!exists(type, oid)) throw new Fail(2002, "评论的内容不存在");
        String toUid = s(p, "to_uid");
        if (toUid.isEmpty()) toUid = s(find(comments, "id", s(p, "to_commentid")), "uid");
        if (toUid.isEmpty()) toUid = s(find(comments, "id", s(p, "parentid")), "uid");
        if (toUid.isEmpty()) toUid = owner(type, oid);
        String id = nextId(comments, "id");
        comments.add(obj("id", id, "uid", s(u, "uid"), "type", type, "object_id", oid, "object_name", s(p, "object_name"),
                "parentid", s(p, "parentid"), "level", s(p, "level"), "content", content, "ctime", String.valueOf(now()),
                "to_uid", toUid, "to_commentid", s(p, "to_commentid"), "to_comment", s(p, "to_comment")));
        return new Reply("评论成功", obj("object_id", oid, "id", id));
    }

    /** action 1 adds (kept once), 2 removes. */
    Object toggle(List<JsonObject> list, JsonObject p, String added, String removed) throws Fail {
        JsonObject u = needUser(p);
        String type = need(p, "type", "缺少操作对象"), oid = need(p, "object_id", "缺少操作对象");
        String action = s(p, "action");
        List<JsonObject> mine = where(list, "uid", s(u, "uid"), "type", type, "object_id", oid);
        if ("1".equals(action)) {
            if (!exists(type, oid)) throw new Fail(2002, "内容不存在");
            if (mine.isEmpty()) list.add(obj("id", nextId(list, "id"), "uid", s(u, "uid"), "type", type, "object_id", oid,
                    "object_name", s(p, "object_name"), "ctime", String.valueOf(now())));
            return new Reply(added, obj("object_id", oid));
        }
        if ("2".equals(action)) {
            list.removeAll(mine);
            return new Reply(removed, obj("object_id", oid));
        }
        throw new Fail(1001, "操作类型错误");
    }

    Object likes(JsonObject p) throws Fail {
        return toggle(likes, p, "点赞成功", "已取消点赞");
    }

    Object favorite(JsonObject p) throws Fail {
        return toggle(favorites, p, "收藏成功", "已取消收藏");
    }

    List<JsonObject> favoriteRows(String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : newest(where(favorites, "uid", uid), "ctime", "id")) {
            String type = s(f, "type"), id = s(f, "object_id");
            JsonObject row = null;
            if ("10".equals(type) && find(articles, "newsid", id) != null) row = newsRow(find(articles, "newsid", id));
            if ("30".equals(type) && crop(id) != null) row = cropRow(crop(id));
            if ("40".equals(type) && find(cases, "id", id) != null) row = caseRow(find(cases, "id", id));
            if (row != null) rows.add(row);
        }
        return rows;
    }

    Object favoriteList(JsonObject p) throws Fail {
        List<JsonObject> rows = page(favoriteRows(s(needUser(p), "uid")), p);
        return listed(obj("list", rows), rows, "暂无收藏");
    }

    /** Comments others wrote to this user. */
    Object myCommentList(JsonObject p) throws Fail {
        String uid = s(needUser(p), "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : newest(where(comments, "to_uid", uid), "ctime", "id")) {
            if (!uid.equals(s(c, "uid"))) rows.add(commentRow(c, uid));
        }
        rows = page(rows, p);
        return listed(obj("list", rows), rows, "暂无评论");
    }

    /** Likes others gave to this user's comments and cases. */
    Object likeList(JsonObject p) throws Fail {
        String uid = s(needUser(p), "uid");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : newest(likes, "ctime", "id")) {
            String type = s(l, "type"), oid = s(l, "object_id");
            if (!uid.equals(owner(type, oid)) || uid.equals(s(l, "uid"))) continue;
            JsonObject u = user(s(l, "uid"));
            String name = s(l, "object_name");
            rows.add(obj("id", s(l, "id"), "uid", s(l, "uid"), "avatar", s(u, "avatar"), "username", display(u),
                    "ctime", s(l, "ctime"), "type", type, "object_id", oid,
                    "object_name", name.isEmpty() ? objectName(type, oid) : name, "cover", objectCover(type, oid)));
        }
        rows = page(rows, p);
        return listed(obj("list", rows), rows, "暂无点赞");
    }

    // ---- diagnosis and users' cases

    String key(String url) {
        int scheme = url.indexOf("://");
        int slash = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
        return slash < 0 ? url : url.substring(slash + 1);
    }

    /** Stand-in for recognition: the chosen crop's seeded diseases, scored from the uploaded photo's bytes. */
    Object imageRecognition(JsonObject p) throws Fail {
        needUser(p);
        JsonObject c = crop(need(p, "crops_id", "请选择作物"));
        if (c == null) throw new Fail(2001, "作物不存在");
        byte[] image = files.get(key(need(p, "crop_photo_url", "请先上传图片")));
        if (image == null) throw new Fail(2004, "图片不存在，请重新上传");
        List<JsonObject> found = new ArrayList<>();
        CRC32 crc = new CRC32();
        crc.update(image);
        Random score = new Random(crc.getValue());
        for (JsonObject d : where(diseases, "crops_id", s(c, "crops_id"))) {
            double v = 40 + score.nextDouble() * 58;
            found.add(obj("case_key", s(d, "case_key"), "case_id", s(d, "case_id"), "case_name", s(d, "case_name"),
                    "case_photo", diseasePhoto(d), "score", v,
                    "probability", String.format("%.1f%%", v), "jumpFlag", 1));
        }
        Collections.sort(found, (a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        for (JsonObject f : found) f.remove("score");
        if (found.isEmpty()) {
            found.add(obj("case_name", "暂不支持识别" + s(c, "crops_name") + "的病害，换个作物试试", "jumpFlag", 2));
        }
        return obj("diseases", found);
    }

    String diseasePhoto(JsonObject d) {
        return cdnBase + "disease/" + s(d, "case_id") + ".jpg";
    }

    List<JsonObject> productsOf(JsonObject d) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement pid : d.getAsJsonArray("products")) {
            JsonObject g = find(products, "pid", pid.getAsString());
            if (g != null) rows.add(productRow(g));
        }
        return rows;
    }

    JsonObject diseaseInfo(JsonObject d, String photoUrl) {
        String id = s(d, "case_id");
        JsonObject c = crop(s(d, "crops_id"));
        return obj("id", "", "case_id", id, "case_key", s(d, "case_key"), "case_name", s(d, "case_name"),
                "crops_id", s(c, "crops_id"), "crops_name", s(c, "crops_name"), "crop_photo_url", photoUrl,
                "images", Arrays.asList(cdnBase + "disease/" + id + "_1.jpg", cdnBase + "disease/" + id + "_2.jpg"),
                "summary", s(d, "summary"), "symptom", s(d, "symptom"), "reason", s(d, "reason"), "method", s(d, "method"),
                "origin", s(d, "origin"), "comments", "0", "isFavorite", 0, "isServiceCrop", i(c, "service", 0));
    }

    Object diseaseDetail(JsonObject p) throws Fail {
        optUser(p);
        JsonObject d = find(diseases, "case_key", need(p, "case_key", "缺少病害"));
        if (d == null) throw new Fail(2002, "病害不存在");
        return obj("diseaseInfo", diseaseInfo(d, s(p, "crop_photo_url")), "list", productsOf(d));
    }

    JsonObject share(JsonObject c) {
        JsonObject d = disease(s(c, "case_id"));
        return obj("shareTitle", s(d, "case_name") + "，看看这个病例", "shareSummary", s(d, "summary"),
                "shareCover", photo(c), "shareUrl", SITE + "share/case/" + s(c, "id") + ".html");
    }

    Object createUserCase(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        JsonObject d = disease(need(p, "case_id", "缺少病害"));
        if (d == null) throw new Fail(2002, "病害不存在");
        String url = need(p, "crop_photo_url", "缺少作物照片");
        JsonElement lat = p.get("lat"), lng = p.get("lng");
        JsonObject c = obj("id", nextId(cases, "id"), "uid", s(u, "uid"), "case_id", s(d, "case_id"),
                "crops_position_id", s(p, "crops_position_id"), "lat", lat == null ? JsonNull.INSTANCE : lat,
                "lng", lng == null ? JsonNull.INSTANCE : lng, "address", s(p, "address"), "crop_photo_url", url,
                "probability", s(p, "probability"), "ctime", String.valueOf(now()), "views", "0");
        cases.add(c);
        return new Reply("已保存到我的病例", obj("shareInfo", share(c)));
    }

    JsonObject caseOf(String id) throws Fail {
        JsonObject c = find(cases, "id", id);
        if (c == null) throw new Fail(2003, "病例不存在");
        return c;
    }

    Object userCaseDetail(JsonObject p) throws Fail {
        JsonObject c = caseOf(s(p, "object_id"));
        c.addProperty("views", String.valueOf(num(s(c, "views")) + 1));
        JsonObject d = disease(s(c, "case_id"));
        JsonObject info = diseaseInfo(d, photo(c));
        String id = s(c, "id");
        JsonObject u = user(s(c, "uid"));
        info.addProperty("id", id);
        info.addProperty("uid", s(c, "uid"));
        info.addProperty("avatar", s(u, "avatar"));
        info.addProperty("username", display(u));
        info.addProperty("address", s(c, "address"));
        info.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(num(s(c, "ctime")) * 1000)));
        info.addProperty("probability", s(c, "probability"));
        info.add("images", GSON.toJsonTree(Collections.singletonList(photo(c))));
        info.addProperty("comments", count(comments, "40", id));
        info.addProperty("isFavorite", where(favorites, "uid", s(p, "uid"), "type", "40", "object_id", id).isEmpty() ? 0 : 1);
        for (Map.Entry<String, JsonElement> e : share(c).entrySet()) info.add(e.getKey(), e.getValue());
        return obj("useCaseInfo", info, "diseaseInfo", diseaseInfo(d, photo(c)), "productList", productsOf(d));
    }

    JsonObject pathologyRow(JsonObject c) {
        JsonObject d = disease(s(c, "case_id"));
        JsonObject u = user(s(c, "uid"));
        String id = s(c, "id");
        return obj("limitId", id, "caseId", id, "case_id", s(c, "case_id"), "uid", s(c, "uid"), "username", display(u),
                "avatar", s(u, "avatar"), "crops_id", s(d, "crops_id"), "crops_name", s(crop(s(d, "crops_id")), "crops_name"),
                "case_name", s(d, "case_name"), "reason", s(d, "reason"), "crop_photo_url", photo(c), "views", s(c, "views"),
                "comments", count(comments, "40", id), "ctime", s(c, "ctime"), "address", s(c, "address"),
                "lat", s(c, "lat"), "lng", s(c, "lng"), "probability", s(c, "probability"));
    }

    /** Cases inside the map's bounds (south-west left, north-east right), newest first, at most pageSize. */
    Object neighborList(JsonObject p) throws Fail {
        double[] b = new double[4];
        String[] keys = {"leftLat", "leftLng", "rightLat", "rightLng"};
        try {
            for (int k = 0; k < 4; k++) b[k] = Double.parseDouble(s(p, keys[k]));
        } catch (NumberFormatException e) {
            throw new Fail(1001, "地图范围错误");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : newest(cases, "ctime", "id")) {
            if (s(c, "lat").isEmpty() || s(c, "lng").isEmpty()) continue;
            double lat = Double.parseDouble(s(c, "lat")), lng = Double.parseDouble(s(c, "lng"));
            if (lat >= Math.min(b[0], b[2]) && lat <= Math.max(b[0], b[2]) && lng >= Math.min(b[1], b[3]) && lng <= Math.max(b[1], b[3])) {
                rows.add(pathologyRow(c));
            }
        }
        int size = i(p, "pageSize", 20);
        rows = rows.subList(0, Math.min(rows.size(), size <= 0 ? 20 : size));
        return listed(obj("list", rows), rows, "附近暂无病例");
    }

    Object myCaseList(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : newest(where(cases, "uid", s(u, "uid")), "ctime", "id")) rows.add(pathologyRow(c));
        rows = page(rows, p);
        return listed(obj("userInfo", userBean(u, null), "list", rows), rows, "还没有病例，拍照识别一下吧");
    }

    Object delMyCase(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        JsonObject c = caseOf(need(p, "caseId", "缺少病例"));
        if (!s(c, "uid").equals(s(u, "uid"))) throw new Fail(2005, "只能删除自己的病例");
        cases.remove(c);
        return new Reply("删除成功", new JsonObject());
    }

    // ---- expert hotline orders

    List<JsonObject> paidOrders(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : where(orders, "uid", uid)) if (!"0".equals(s(o, "pay_status"))) out.add(o);
        return out;
    }

    static boolean finished(JsonObject o) {
        return "1".equals(s(o, "answer_status")) && "1".equals(s(o, "comment_status"));
    }

    /** type 1: orders in progress (waiting for the call or for a rating); 2: answered and rated. */
    Object myServe(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        String type = s(p, "type");
        if (!"1".equals(type) && !"2".equals(type)) throw new Fail(1001, "订单类型错误");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : newest(paidOrders(s(u, "uid")), "pay_time_end", "oid")) {
            if (finished(o) != "2".equals(type)) continue;
            JsonObject r = o.deepCopy();
            r.addProperty("id", s(o, "oid"));
            r.addProperty("crops_name", s(crop(s(o, "crops_id")), "crops_name"));
            r.addProperty("pay_status", "1");
            r.addProperty("username", display(u));
            r.addProperty("u_mobile", s(u, "mobile"));
            rows.add(r);
        }
        rows = page(rows, p);
        return listed(obj("list", rows), rows, "暂无服务订单");
    }

    Object addServiceComment(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        List<JsonObject> mine = where(orders, "uid", s(u, "uid"), "oid", need(p, "oid", "缺少订单"));
        if (mine.isEmpty()) throw new Fail(2006, "订单不存在");
        JsonObject o = mine.get(0);
        if (!"1".equals(s(o, "answer_status")) || !"2".equals(s(o, "comment_status"))) throw new Fail(2007, "该订单暂不能评价");
        String level = s(p, "evaluate_level");
        if (!Arrays.asList("1", "2", "3", "5").contains(level)) throw new Fail(1001, "请选择评价等级");
        evaluations.add(obj("evid", nextId(evaluations, "evid"), "oid", s(o, "oid"), "uid", s(u, "uid"),
                "evaluate_level", level, "evaluate_content", s(p, "evaluate_content"), "ctime", String.valueOf(now())));
        o.addProperty("comment_status", "1");
        return new Reply("评价成功", new JsonObject());
    }

    Object serviceCommentList(JsonObject p) {
        String level = s(p, "evaluate_level");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : newest(evaluations, "ctime", "evid")) {
            if (!level.isEmpty() && !level.equals(s(e, "evaluate_level"))) continue;
            JsonObject r = e.deepCopy();
            r.addProperty("username", display(user(s(e, "uid"))));
            r.addProperty("status", "1");
            rows.add(r);
        }
        rows = page(rows, p);
        return listed(obj("list", rows), rows, "暂无评价");
    }

    /** Billing stand-in: makes an order and its prepay parameters; no payment ever arrives, so the order stays unpaid. */
    Object wxPay(JsonObject p) throws Fail {
        JsonObject u = needUser(p);
        JsonObject c = crop(need(p, "crops_id", "请选择作物"));
        if (c == null) throw new Fail(2001, "作物不存在");
        String oid = nextId(orders, "oid");
        int fee = seed.getAsJsonObject("service").getAsJsonObject("priceInfo").get("price").getAsInt();
        orders.add(obj("oid", oid, "uid", s(u, "uid"), "crops_id", s(c, "crops_id"), "crops_case_id", s(p, "crops_case_id"),
                "answer_phone", s(p, "answer_phone"), "total_fee", fee, "pay_status", "0", "pay_time_end", "",
                "answer_status", "2", "comment_status", "2", "ctime", String.valueOf(now())));
        String prepay = "wx" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String stamp = String.valueOf(now());
        String sign;
        try {
            // WeChat Pay builds an app payment sign by sorting the payment parameters by key into
            // key=value pairs joined with &, appending the merchant key, and taking the uppercase
            // MD5 of that string. This stub takes the uppercase MD5 of prepayid, noncestr,
            // timestamp and the order id run together, with no key names and no merchant key.
            byte[] md5 = MessageDigest.getInstance("MD5").digest((prepay + nonce + stamp + oid).getBytes(StandardCharsets.UTF_8));
            sign = String.format("%032X", new java.math.BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new Reply("下单成功，待支付", obj("appid", "wx-godargo", "partnerid", "godargo-mch", "prepayid", prepay,
                "packages", "Sign=WXPay", "package", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp, "sign", sign,
                "oid", oid));
    }

    // ---- Qiniu form upload

    Object qiniuToken(JsonObject p) throws Fail {
        needUser(p);
        long deadline = now() + 3600;
        byte[] sig = new byte[15];
        random.nextBytes(sig);
        String policy = obj("scope", "godargo", "deadline", deadline).toString();
        // In a Qiniu upload token the middle part is the URL-safe Base64 of an HMAC-SHA1 of the
        // encoded policy under the account's secret key. Here it is 15 random bytes, so a token
        // can only be checked by looking up its exact text in tokens, where its deadline is kept.
        String token = "godargo:" + b64(sig) + ":" + b64(policy.getBytes(StandardCharsets.UTF_8));
        tokens.put(token, deadline);
        return obj("uptoken", token);
    }

    static String text(Part part) {
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    /** Keeps the "file" part under "key" (or its hash) if "token" is one issued and unexpired; Fail codes are HTTP statuses. */
    JsonObject upload(Map<String, Part> form) throws Fail {
        // Qiniu checks a token by its signature and by the deadline inside its encoded policy.
        // This stub checks neither: it accepts only the exact text it issued, and it compares the
        // deadline recorded at issue with the current time.
        Long deadline = tokens.get(text(form.get("token")));
        if (deadline == null) throw new Fail(401, "bad token");
        if (deadline < now()) throw new Fail(401, "expired token");
        Part file = form.get("file");
        if (file == null) throw new Fail(400, "file not specified");
        CRC32 crc = new CRC32();
        crc.update(file.data);
        if (form.containsKey("crc32") && !text(form.get("crc32")).equals(String.valueOf(crc.getValue()))) {
            throw new Fail(406, "crc32 not match");
        }
        String hash;
        try {
            // For a file up to 4 MB, Qiniu's hash is the URL-safe Base64 of the byte 0x16 followed
            // by the file's SHA-1; larger files are hashed from the SHA-1s of their 4 MB blocks.
            // This stub encodes the plain SHA-1 of the whole file at any size. So for the same
            // bytes its hash differs from Qiniu's, and so does the key built from it when no key
            // is given.
            hash = b64(MessageDigest.getInstance("SHA-1").digest(file.data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String key = form.containsKey("key") ? text(form.get("key")) : hash;
        byte[] old = files.get(key);
        if (old != null && !Arrays.equals(old, file.data)) throw new Fail(614, "file exists");
        files.put(key, file.data);
        return obj("key", key, "hash", hash);
    }

    Object copy(String name) {
        return seed.getAsJsonObject(name).deepCopy();
    }
}
