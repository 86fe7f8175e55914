/*
 * Stand-in for the kindergarten's backend server, which cannot be had here. Written for this
 * project from what the app sends and reads; runs on the JDK's HTTP server with no other library.
 *
 * Its state (users and their tokens, verification codes, schools and classes, teachers,
 * children, albums and photos, files, notices with their praises and reads, articles, songs,
 * banners, favourites) starts from stubs/server/data.json and lives in memory. Every reply is
 * computed from that state and from what the app sent. A verification code is written to the
 * log, as the SMS would be.
 *
 * Requests come as the app sends them: a form field "data" holding JSON, plain form fields or
 * query parameters, or multipart for user/upload.json.
 *
 *   java stubs/server/babyserver/BabyServer.java [port] [data file]     (port 8090 by default)
 */
package babyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BabyServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final Map<String, Object> db;
    private final Map<Integer, byte[]> fileBytes = new ConcurrentHashMap<>();
    private final Map<Integer, String> fileTypes = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private HttpServer server;

    public BabyServer(Map<String, Object> data) {
        this.db = cast(integers(data));
        for (Map<String, Object> f : list("files")) {
            int id = num(f.get("id"));
            if ("audio".equals(f.get("type"))) {
                fileBytes.put(id, wav(num(f.get("seconds"))));
                fileTypes.put(id, "audio/wav");
            } else {
                fileBytes.put(id, png(str(f.get("color"))));
                fileTypes.put(id, "image/png");
            }
        }
        for (Map<String, Object> n : list("notices")) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, -num(n.get("daysAgo")));
            n.put("gmtCreate", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + str(n.get("time")));
        }
        for (Map<String, Object> t : list("teachers")) t.put("token", newToken());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("baby.port", 8090);
        String data = args.length > 1 ? args[1] : "stubs/server/data.json";
        BabyServer s = start(port, data);
        System.out.println("BabyServer on " + s.baseUrl());
    }

    /** Starts a server on 127.0.0.1 with the data file's state; port 0 takes a free port. */
    public static BabyServer start(int port, String dataFile) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        BabyServer s = new BabyServer(data);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.start();
        return s;
    }

    private static BabyServer forApp;

    /**
     * The server the app's start and the tests use: started once on a free port of 127.0.0.1 with
     * stubs/server/data.json, and named in the app's server setting (the property "baby.server").
     */
    public static synchronized BabyServer forApp() throws IOException {
        if (forApp == null) {
            forApp = start(0, "stubs/server/data.json");
            System.setProperty("baby.server", forApp.baseUrl());
        }
        return forApp;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The state, as the data file gives it and the requests have changed it. */
    public Map<String, Object> state() {
        return db;
    }

    public void stop() {
        server.stop(0);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, Object> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            if (p.get("data") instanceof String) {
                Object data = Json.parse((String) p.remove("data"));
                if (data instanceof Map) p.putAll(cast(data));
            }
            if (path.equals("/user/downloadFile.json")) {
                int id = num(p.get("fileId"));
                send(ex, fileBytes.get(id), fileTypes.get(id));
            } else if (path.equals("/doc/docDetailById.htm")) {
                send(ex, page(num(p.get("docId"))), "text/html; charset=utf-8");
            } else if (path.equals("/") && ex.getRequestMethod().equals("GET")) {
                send(ex, "stand-in package: not signed like the app".getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
            } else {
                Map<String, Object> reply = api(path, p, body, type);
                System.out.println("[BabyServer] " + path + " " + p + " -> flag " + reply.get("flag"));
                send(ex, Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, null, null);
        }
    }

    private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    // ------------------------------------------------------------------ the API

    private synchronized Map<String, Object> api(String path, Map<String, Object> p, byte[] body, String type) {
        Map<String, Object> me = userByToken(str(p.get("token")));
        switch (path) {
            case "/":
                return ok("", "message", Json.write(obj("err", 0, "ver", obj(db, "update").get("ver"))));
            case "/user/getCheckCode.json":
                return checkCode(p);
            case "/user/register.json":
                return register(p);
            case "/user/login.json": {
                Map<String, Object> u = find(list("users"), "phone", str(p.get("username")));
                if (u == null || !str(u.get("password")).equals(str(p.get("password")))) return fail("用户名或密码错误");
                u.put("token", newToken());
                return ok("登录成功", "token", u.get("token"));
            }
            case "/user/resetPassword.json": {
                Map<String, Object> u = find(list("users"), "phone", str(p.get("phone")));
                if (u == null) return reply(-1, "该手机号未注册");
                if (!codeMatches(p)) return reply(-1, "验证码错误");
                u.put("password", str(p.get("password")));
                u.remove("token");
                codes.remove(str(p.get("phone")));
                return ok("密码重置成功");
            }
            case "/user/upload.json": {
                int id = nextId("files");
                Object file = p.get("file");
                if (!(file instanceof byte[])) return reply(0, "没有文件");
                fileBytes.put(id, (byte[]) file);
                fileTypes.put(id, "image/jpeg");
                list("files").add(obj("id", id, "type", "upload"));
                Map<String, Object> r = obj("flag", "1", "message", "上传成功");
                r.put("attachmentId", String.valueOf(id));
                return r;
            }
            case "/school/queryAllSchool.json":
                return ok("", "responses", list("schools"));
            case "/school/queryTeacherInfoByClassId.json": {
                List<Object> teachers = new ArrayList<>();
                for (Map<String, Object> t : list("teachers")) {
                    if (ints(t.get("classIds")).contains(num(p.get("classId")))) teachers.add(teacherJson(t));
                }
                return ok("", "teachers", teachers);
            }
            case "/user/getTeacherProfile.json": {
                Map<String, Object> t = byId(list("teachers"), num(p.get("id")));
                return t == null ? fail("没有这位老师") : ok("", "teacher", teacherJson(t));
            }
            case "/main/queryMainInfo.json": {
                List<Object> docs = new ArrayList<>(), musics = new ArrayList<>();
                for (Map<String, Object> d : list("docs")) if (Boolean.TRUE.equals(d.get("recommend"))) docs.add(docJson(d, me));
                for (Map<String, Object> m : list("musics")) if (Boolean.TRUE.equals(m.get("recommend"))) musics.add(musicJson(m, me));
                return ok("", "mainPageInfo", obj("docs", docs, "musices", musics, "notices", new ArrayList<>()));
            }
            case "/banner/queryBanners.json": {
                List<Object> banners = new ArrayList<>();
                for (Map<String, Object> b : list("banners")) {
                    boolean music = "MUSIC".equals(b.get("type"));
                    Map<String, Object> item = byId(list(music ? "musics" : "docs"), num(b.get("contentId")));
                    Map<String, Object> content = music ? musicJson(item, me) : docJson(item, me);
                    content.put("picId", str(content.get("picId")));
                    banners.add(obj("id", b.get("id"), "type", b.get("type"), "picId", str(b.get("picId")),
                            "contentId", str(b.get("contentId")), "content", content));
                }
                return ok("", "banners", banners);
            }
            case "/doc/queryAllDocument.json": {
                List<Object> docs = new ArrayList<>();
                List<Map<String, Object>> all = list("docs");
                int start = p.containsKey("start") ? num(p.get("start")) : 0, size = p.containsKey("size") ? num(p.get("size")) : all.size();
                for (int i = start; i < Math.min(all.size(), start + size); i++) docs.add(docJson(all.get(i), me));
                return ok("", "docs", docs);
            }
        }
        if (path.equals("/user/queryNoticeMe.json") && "1".equals(str(p.get("role")))) {
            Map<String, Object> teacher = find(list("teachers"), "token", str(p.get("token")));
            if (teacher == null) teacher = byId(list("teachers"), num(p.get("id")));
            if (teacher == null) return fail("没有这位老师");
            List<Object> notices = new ArrayList<>();
            for (Map<String, Object> n : list("notices")) if (num(n.get("creatorId")) == num(teacher.get("id"))) notices.add(noticeJson(n, teacher));
            return ok("", "notices", notices);
        }
        if (me == null) return fail("请先登录!");
        switch (path) {
            case "/user/logout.json":
                me.remove("token");
                return ok("注销成功");
            case "/user/getCustomerProfile.json":
                return ok("", "customer", customerJson(me));
            case "/user/updateCustomer.json": {
                me.put("name", str(p.get("name")));
                if (p.containsKey("touxiang")) me.put("touxiang", str(p.get("touxiang")));
                Map<String, Object> child = list(me, "children").get(0);
                child.put("name", str(p.get("babayName")));
                child.put("nickName", str(p.get("nickName")));
                child.put("relationShip", str(p.get("relation")));
                child.put("age", str(p.get("babyAge")));
                return ok("修改成功");
            }
            case "/user/queryNotices.json": {
                List<Object> notices = new ArrayList<>();
                for (Map<String, Object> n : list("notices")) {
                    if (inMyClass(me, n) && (!p.containsKey("type") || str(p.get("type")).equals(n.get("type")))) notices.add(noticeJson(n, me));
                }
                return ok("", "notices", notices);
            }
            case "/user/queryNoticeMe.json":
                return ok("", "notices", noticesMe(me, p));
            case "/user/readNotice.json":
            case "/user/pariseNotice.json":
            case "/user/activityForward.json":
            case "/user/accessActivity.json":
                return noticeAction(path, me, p);
            case "/favorite/addFavorite.json": {
                String kind = str(p.get("type"));
                int id = num(p.get("id"));
                if (byId(list("MUSIC".equals(kind) ? "musics" : "docs"), id) == null) return fail("没有这项内容");
                if (favourite(me, kind, id) != null) return fail("已经收藏过了");
                list("favorites").add(obj("id", nextId("favorites"), "userId", me.get("id"), "type", kind, "contentId", id));
                return ok("收藏成功");
            }
            case "/favorite/deleteFavoriteByIds.json": {
                for (String id : str(p.get("ids")).split(",")) {
                    if (!id.trim().isEmpty()) list("favorites").remove(favourite(me, str(p.get("type")), (int) Double.parseDouble(id.trim())));
                }
                return ok("删除成功");
            }
            case "/favorite/queryFavoriteByType.json": {
                List<Object> favs = new ArrayList<>();
                String kind = str(p.get("type"));
                for (Map<String, Object> f : list("favorites")) {
                    if (!f.get("userId").equals(me.get("id")) || !kind.equals(f.get("type"))) continue;
                    Map<String, Object> item = byId(list("MUSIC".equals(kind) ? "musics" : "docs"), num(f.get("contentId")));
                    List<Object> one = new ArrayList<>();
                    one.add("MUSIC".equals(kind) ? musicJson(item, me) : docJson(item, me));
                    favs.add(obj("id", f.get("id"), "userId", str(me.get("id")), "contentId", str(f.get("contentId")),
                            "musics", "MUSIC".equals(kind) ? one : new ArrayList<>(), "docs", "MUSIC".equals(kind) ? new ArrayList<>() : one));
                }
                return ok("", "favorites", favs);
            }
        }
        return album(path, me, p);
    }

    private Map<String, Object> album(String path, Map<String, Object> me, Map<String, Object> p) {
        List<Map<String, Object>> albums = list("albums");
        String key = path.equals("/album/updateAlbum.json") || path.equals("/album/deleteAlbumByAlbumId.json") ? "id" : "albumId";
        Map<String, Object> album = byId(albums, num(p.get(key)));
        if (album != null && !album.get("userId").equals(me.get("id"))) album = null;
        switch (path) {
            case "/album/queryAlbumByToken.json": {
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> a : albums) if (a.get("userId").equals(me.get("id"))) mine.add(albumJson(a));
                return ok("", "albums", mine);
            }
            case "/album/createAlbum.json": {
                Map<String, Object> a = obj("id", nextId("albums"), "userId", me.get("id"), "title", str(p.get("title")),
                        "note", str(p.get("note")), "createTime", TIME.format(new Date()), "pics", new ArrayList<>());
                albums.add(a);
                return ok("创建相册成功", "album", albumJson(a));
            }
            case "/album/deleteAlbumPicByAlbumPicId.json":
                for (Map<String, Object> a : albums) {
                    Map<String, Object> pic = byId(list(a, "pics"), num(p.get("id")));
                    if (pic != null && a.get("userId").equals(me.get("id"))) {
                        list(a, "pics").remove(pic);
                        return ok("删除成功");
                    }
                }
                return fail("没有这张照片");
        }
        if (album == null) return fail("没有这个相册");
        switch (path) {
            case "/album/updateAlbum.json":
                album.put("title", str(p.get("title")));
                if (p.containsKey("note")) album.put("note", str(p.get("note")));
                return ok("修改相册成功");
            case "/album/deleteAlbumByAlbumId.json":
                albums.remove(album);
                return ok("删除相册成功");
            case "/album/saveAlbumPic.json":
            case "/album/updateAlbumPic.json": {
                int file = num(p.get("attachmentId"));
                if (!fileBytes.containsKey(file)) return fail("没有这个文件");
                Map<String, Object> pic = path.endsWith("saveAlbumPic.json") ? null : byId(list(album, "pics"), num(p.get("albumPicId")));
                if (pic == null) {
                    if (!path.endsWith("saveAlbumPic.json")) return fail("没有这张照片");
                    pic = obj("id", nextId("pics"), "createTime", TIME.format(new Date()));
                    list(album, "pics").add(pic);
                }
                pic.put("attachmentId", String.valueOf(file));
                pic.put("title", str(p.get("title")));
                pic.put("note", str(p.get("note")));
                return ok("上传成功");
            }
        }
        return fail("没有这个接口: " + path);
    }

    private Map<String, Object> checkCode(Map<String, Object> p) {
        String phone = str(p.get("phone"));
        boolean known = find(list("users"), "phone", phone) != null;
        boolean reset = "Y".equals(p.get("isResetAccount"));
        if (!phone.matches("1\\d{10}")) return fail("手机号码不正确");
        if (reset && !known) return fail("该手机号未注册");
        if (!reset && known) return fail("该手机号已注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[BabyServer] SMS to " + phone + ": 验证码 " + code);
        return ok("验证码已发送");
    }

    /** The last code sent to the phone (the SMS a user reads). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private boolean codeMatches(Map<String, Object> p) {
        String code = codes.get(str(p.get("phone")));
        return code != null && code.equals(str(p.get("checkCode")));
    }

    private Map<String, Object> register(Map<String, Object> p) {
        String phone = str(p.get("phone"));
        if (find(list("users"), "phone", phone) != null) return fail("该手机号已注册");
        if (!codeMatches(p)) return fail("验证码错误");
        if (str(p.get("password")).length() < 6) return fail("密码至少6位");
        Map<String, Object> school = byId(list("schools"), num(p.get("schoolId")));
        Map<String, Object> cls = school == null ? null : byId(list(school, "banJis"), num(p.get("classId")));
        if (cls == null) return fail("请选择学校和班级");
        List<Object> children = new ArrayList<>();
        children.add(obj("id", nextId("children"), "name", str(p.get("babayName")), "nickName", "", "gender", str(p.get("babyGender")),
                "age", "", "relationShip", "", "classId", cls.get("id")));
        Map<String, Object> u = obj("id", nextId("users"), "phone", phone, "password", str(p.get("password")), "name", "",
                "gender", 0, "city", str(p.get("city")), "touxiang", "", "children", children, "token", newToken());
        list("users").add(u);
        codes.remove(phone);
        return ok("注册成功", "token", u.get("token"));
    }

    private Map<String, Object> noticeAction(String path, Map<String, Object> me, Map<String, Object> p) {
        Map<String, Object> n = byId(list("notices"), num(p.get("noticeId")));
        if (n == null || !inMyClass(me, n) && !path.endsWith("accessActivity.json")) return fail("没有这条通知");
        Object myId = me.get("id");
        switch (path) {
            case "/user/readNotice.json":
                addOnce(n, "readers", myId);
                return ok("");
            case "/user/pariseNotice.json":
                return addOnce(n, "praisers", myId) ? ok("点赞成功") : fail("您已点赞!");
            case "/user/activityForward.json":
                n.put("forwardCnt", num(n.get("forwardCnt")) + 1);
                return ok("转发成功");
            default:
                addOnce(n, "accessors", myId);
                return ok("");
        }
    }

    private List<Object> noticesMe(Map<String, Object> me, Map<String, Object> p) {
        List<Object> notices = new ArrayList<>();
        String kind = p.containsKey("type") ? str(p.get("type")) : null;
        for (Map<String, Object> n : list("notices")) {
            if (kind != null && !kind.equals(n.get("type"))) continue;
            List<Integer> about = ints(n.get("studentIds"));
            about.retainAll(myChildIds(me));
            boolean mine = "START_REVIEW_NOTICE".equals(n.get("type")) && !about.isEmpty()
                    || ints(n.get("noticerIds")).contains(num(me.get("id")));
            if (mine && inMyClass(me, n)) notices.add(noticeJson(n, me));
        }
        return notices;
    }

    // ------------------------------------------------------------------ JSON as the app reads it

    private Map<String, Object> customerJson(Map<String, Object> u) {
        List<Object> children = new ArrayList<>();
        for (Map<String, Object> c : list(u, "children")) children.add(studentJson(c, u));
        return obj("id", u.get("id"), "phone", u.get("phone"), "username", u.get("phone"), "name", str(u.get("name")),
                "role", 2, "touxiang", str(u.get("touxiang")), "city", str(u.get("city")), "gender", num(u.get("gender")),
                "token", str(u.get("token")), "childrens", children);
    }

    private Map<String, Object> studentJson(Map<String, Object> c, Map<String, Object> parent) {
        Map<String, Object> cls = classById(num(c.get("classId")));
        Map<String, Object> school = cls == null ? null : byId(list("schools"), num(cls.get("schoolId")));
        return obj("id", c.get("id"), "classId", c.get("classId"), "schoolId", cls == null ? -1 : cls.get("schoolId"),
                "parentId", parent.get("id"), "name", str(c.get("name")), "nickName", str(c.get("nickName")),
                "gender", str(c.get("gender")), "age", str(c.get("age")), "relationShip", str(c.get("relationShip")),
                "parentName", str(parent.get("name")), "phone", str(parent.get("phone")),
                "className", cls == null ? "" : cls.get("name"), "schoolName", school == null ? "" : school.get("name"), "touxiang", "");
    }

    private Map<String, Object> teacherJson(Map<String, Object> t) {
        List<Object> classes = new ArrayList<>();
        for (int id : ints(t.get("classIds"))) classes.add(classById(id));
        return obj("id", t.get("id"), "phone", t.get("phone"), "username", t.get("phone"), "name", t.get("name"), "role", 1,
                "touxiang", str(t.get("touxiang")), "gender", num(t.get("gender")), "age", str(t.get("age")),
                "isPhoneOpen", num(t.get("isPhoneOpen")), "token", t.get("token"), "banjis", classes,
                "teacherTags", t.containsKey("teacherTags") ? t.get("teacherTags") : new ArrayList<>());
    }

    private Map<String, Object> docJson(Map<String, Object> d, Map<String, Object> me) {
        Map<String, Object> j = new LinkedHashMap<>(d);
        j.remove("recommend");
        j.put("isStore", me != null && favourite(me, "DOCUMENT", num(d.get("id"))) != null ? "Y" : "N");
        return j;
    }

    private Map<String, Object> musicJson(Map<String, Object> m, Map<String, Object> me) {
        Map<String, Object> j = new LinkedHashMap<>(m);
        j.remove("recommend");
        j.put("isStore", me != null && favourite(me, "MUSIC", num(m.get("id"))) != null ? "Y" : "N");
        return j;
    }

    private Map<String, Object> albumJson(Map<String, Object> a) {
        return obj("id", a.get("id"), "title", a.get("title"), "note", a.get("note"), "createTime", a.get("createTime"),
                "total", list(a, "pics").size(), "albumPics", list(a, "pics"));
    }

    private Map<String, Object> noticeJson(Map<String, Object> n, Map<String, Object> me) {
        Map<String, Object> teacher = byId(list("teachers"), num(n.get("creatorId")));
        List<Object> students = new ArrayList<>(), parents = new ArrayList<>(), noticer = new ArrayList<>(), access = new ArrayList<>();
        for (Map<String, Object> u : list("users")) {
            for (Map<String, Object> c : list(u, "children")) {
                if (ints(n.get("studentIds")).contains(num(c.get("id")))) {
                    students.add(studentJson(c, u));
                    parents.add(obj("id", u.get("id"), "name", str(u.get("name")), "phone", u.get("phone"), "touxiang", str(u.get("touxiang"))));
                }
            }
            if (ints(n.get("noticerIds")).contains(num(u.get("id")))) noticer.add(obj("id", u.get("id"), "name", str(u.get("name"))));
            if (ints(n.get("accessors")).contains(num(u.get("id")))) {
                String head = str(u.get("touxiang"));
                access.add(obj("id", u.get("id"), "name", str(u.get("name")), "touxiang", head.isEmpty() ? 0 : num(head)));
            }
        }
        Object myId = num(me.get("id"));
        return obj("id", n.get("id"), "type", n.get("type"), "title", str(n.get("title")), "content", str(n.get("content")),
                "creatorId", str(n.get("creatorId")), "creator", teacher == null ? "" : teacher.get("name"),
                "touxiang", teacher == null ? "" : str(teacher.get("touxiang")), "gmtCreate", n.get("gmtCreate"),
                "attachmentIds", n.containsKey("attachmentIds") ? n.get("attachmentIds") : new ArrayList<>(),
                "activityType", n.containsKey("activityType") ? n.get("activityType") : -1, "score", str(n.get("score")),
                "students", students, "parents", parents, "noticer", noticer, "noticerCnt", noticer.size(),
                "accessUsers", access, "accessCnt", access.size(), "pariserCnt", ints(n.get("praisers")).size(),
                "forwardCnt", num(n.get("forwardCnt")), "isParise", ints(n.get("praisers")).contains(myId) ? 1 : 0,
                "isRead", ints(n.get("readers")).contains(myId) ? 1 : 0, "banJi", classById(num(n.get("classId"))));
    }

    private byte[] page(int docId) {
        Map<String, Object> d = byId(list("docs"), docId);
        if (d == null) return null;
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(d.get("title")) + "</title></head><body><h2>"
                + str(d.get("title")) + "</h2><h4>" + str(d.get("subTitle")) + "</h4>" + str(d.get("content")) + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ state helpers

    private Map<String, Object> userByToken(String token) {
        return token.isEmpty() ? null : find(list("users"), "token", token);
    }

    private boolean inMyClass(Map<String, Object> me, Map<String, Object> n) {
        for (Map<String, Object> c : list(me, "children")) if (num(c.get("classId")) == num(n.get("classId"))) return true;
        return false;
    }

    private List<Integer> myChildIds(Map<String, Object> me) {
        List<Integer> ids = new ArrayList<>();
        for (Map<String, Object> c : list(me, "children")) ids.add(num(c.get("id")));
        return ids;
    }

    private Map<String, Object> classById(int id) {
        for (Map<String, Object> s : list("schools")) {
            Map<String, Object> c = byId(list(s, "banJis"), id);
            if (c != null) return c;
        }
        return null;
    }

    private Map<String, Object> favourite(Map<String, Object> me, String kind, int id) {
        for (Map<String, Object> f : list("favorites")) {
            if (f.get("userId").equals(me.get("id")) && kind.equals(f.get("type")) && num(f.get("contentId")) == id) return f;
        }
        return null;
    }

    private static boolean addOnce(Map<String, Object> n, String key, Object id) {
        List<Object> ids = cast(n.computeIfAbsent(key, k -> new ArrayList<>()));
        if (ids.contains(id)) return false;
        ids.add(id);
        return true;
    }

    private int nextId(String key) {
        Map<String, Object> ids = cast(db.computeIfAbsent("nextIds", k -> new HashMap<>()));
        int next = ids.containsKey(key) ? num(ids.get(key)) : 1000;
        ids.put(key, next + 1);
        return next;
    }

    private List<Map<String, Object>> list(String key) {
        return list(db, key);
    }

    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return cast(m.computeIfAbsent(key, k -> new ArrayList<>()));
    }

    private static Map<String, Object> obj(Map<String, Object> m, String key) {
        return cast(m.computeIfAbsent(key, k -> new HashMap<>()));
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
        for (Map<String, Object> i : items) if (value.equals(i.get(key))) return i;
        return null;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> items, int id) {
        for (Map<String, Object> i : items) if (num(i.get("id")) == id) return i;
        return null;
    }

    private static List<Integer> ints(Object o) {
        List<Integer> out = new ArrayList<>();
        if (o instanceof List) for (Object x : (List<?>) o) out.add(num(x));
        return out;
    }

    private static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> r = reply(1, message);
        for (int i = 0; i < more.length; i += 2) r.put((String) more[i], more[i + 1]);
        return r;
    }

    private static Map<String, Object> fail(String message) {
        return reply(0, message);
    }

    private static Map<String, Object> reply(int flag, String message) {
        return obj("flag", flag, "message", message);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return (int) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The data file's whole numbers as Integers, so that ids compare equal to new ones. */
    private static Object integers(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return ((Double) o).intValue();
        if (o instanceof Map) for (Map.Entry<String, Object> e : BabyServer.<Map<String, Object>>cast(o).entrySet()) e.setValue(integers(e.getValue()));
        if (o instanceof List) {
            List<Object> l = cast(o);
            for (int k = 0; k < l.size(); k++) l.set(k, integers(l.get(k)));
        }
        return o;
    }

    private static String newToken() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    // ------------------------------------------------------------------ request bodies

    private static void form(String s, Map<String, Object> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Text parts become strings, file parts their bytes. */
    private static void multipart(byte[] body, String boundary, Map<String, Object> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            p.put(name.group(1), headers.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ seeded files

    /** A 160x120 PNG of one colour ("#RRGGBB"). */
    static byte[] png(String color) {
        int rgb = Integer.parseInt(color.replace("#", ""), 16), w = 160, h = 120;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** A mono 8 kHz 16-bit WAV of a 440 Hz tone. */
    static byte[] wav(int seconds) {
        int rate = 8000, samples = rate * Math.max(seconds, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeLe(out, 36 + samples * 2, 4);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        writeLe(out, 16, 4); writeLe(out, 1, 2); writeLe(out, 1, 2); writeLe(out, rate, 4); writeLe(out, rate * 2, 4);
        writeLe(out, 2, 2); writeLe(out, 16, 2);
        for (char c : "data".toCharArray()) out.write(c);
        writeLe(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) writeLe(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        return out.toByteArray();
    }

    private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >>> (8 * i));
    }

    // ------------------------------------------------------------------ JSON

    /** A small JSON reader and writer: objects, arrays, strings, numbers (as Double), booleans, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.space();
            if (j.i != s.length()) throw new IllegalArgumentException("JSON ends at " + j.i);
            return v;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    space();
                    String k = string();
                    space();
                    expect(':');
                    m.put(k, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("} expected at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("] expected at " + i);
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            return Double.parseDouble(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; continue; }
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
                b.append(c);
            }
            i++;
            return b.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException(c + " expected at " + (i - 1));
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o == null) {
                b.append("null");
            } else if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) o).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<?>) o).get(k), b);
                }
                b.append(']');
            } else if (o instanceof Double) {
                double d = (Double) o;
                b.append(d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d));
            } else if (o instanceof Number || o instanceof Boolean) {
                b.append(o);
            } else {
                b.append('"');
                for (char c : o.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
