// Stands in for the app's own back end: the service_serviceAction.do JSON services, the
// upload_uploadFile.do head upload, the uploaded heads under /userfiles/ and the article images.
// SMS codes are not sent anywhere; each one is printed to the log as "SMS to <mobile>: <code>".
package com.rendalio.ppk20.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AppServer {

    /** The Speed tab's paged list; it is not part of the square. */
    private static final String SPEED_TYPE = "0x000007";
    private static final Pattern HEAD_PATH = Pattern.compile("^/userfiles/([^/]+)/head/[^/]+/([^/]+)\\.jpg$");
    private static final Pattern IMG_PATH = Pattern.compile("^/img/([A-Za-z0-9_.-]+)$");

    private final int requestedPort;
    private final PrintStream log;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Random random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, String> typeNames = new LinkedHashMap<String, String>();
    private final List<JsonNode> articles = new ArrayList<JsonNode>();
    private final Map<String, JsonNode> articleById = new HashMap<String, JsonNode>();

    // Everything below lives in memory while the server runs.
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Collect> collects = new ArrayList<Collect>();
    private final List<JsonNode> feedbacks = new ArrayList<JsonNode>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int seq;

    static class User {
        String id, account, password, userName, logo, mobile = "", email = "";
        Set<String> tokens = new HashSet<String>();
    }

    static class Comment {
        String id, informationId, content, initiator, respondent, time;
        boolean read;
    }

    static class Collect {
        String id, userId, informationId;
    }

    /** A refused call; the message goes to the client as msg. */
    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    public AppServer(File articlesJson, int port, PrintStream log) {
        this.requestedPort = port;
        this.log = log;
        try {
            JsonNode root = mapper.readTree(articlesJson);
            for (JsonNode t : root.path("types")) {
                typeNames.put(t.path("typeId").asText(), t.path("typeName").asText());
            }
            for (JsonNode a : root.path("articles")) {
                articles.add(a);
                articleById.put(a.path("id").asText(), a);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + articlesJson, e);
        }
    }

    public void start() throws IOException {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AppServer");
                t.setDaemon(true);
                return t;
            }
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                AppServer.this.handle(ex);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws Exception {
        File file = new File(args.length > 0 ? args[0] : "stubs/server/articles.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        AppServer s = new AppServer(file, port, System.out);
        s.start();
        System.out.println("AppServer listening on " + s.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (path.endsWith("/service_serviceAction.do")) {
                service(ex);
            } else if (path.endsWith("/upload_uploadFile.do")) {
                upload(ex);
            } else if ((m = IMG_PATH.matcher(path)).matches()) {
                send(ex, 200, "image/png", image(m.group(1)));
            } else if ((m = HEAD_PATH.matcher(path)).matches()) {
                byte[] data;
                synchronized (this) {
                    data = uploads.get(m.group(1) + "/" + m.group(2));
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
                    send(ex, 200, png ? "image/png" : "image/jpeg", data);
                }
            } else if (path.startsWith("/article/") && articleById.containsKey(path.substring(9))) {
                JsonNode a = articleById.get(path.substring(9));
                String html = "<html><head><meta charset=\"UTF-8\"><title>" + a.path("title").asText()
                        + "</title></head><body><h2>" + a.path("title").asText() + "</h2><p>"
                        + a.path("origin").asText() + " " + a.path("time").asText() + "</p>"
                        + a.path("content").asText() + "</body></html>";
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace(log);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private void service(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex.getRequestURI().getRawQuery());
        form.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
        String service = value(form, "serviceName"), method = value(form, "method");
        ObjectNode answer;
        try {
            String params = value(form, "parameters").trim();
            JsonNode p = params.isEmpty() ? mapper.createObjectNode() : mapper.readTree(params);
            if (p == null || !p.isObject()) {
                throw new Fail("参数格式错误");
            }
            JsonNode result;
            synchronized (this) {
                result = call(service, method, p);
            }
            answer = ok(result);
            log.println(service + "." + method + " -> ok");
        } catch (Fail f) {
            answer = fail(f.getMessage());
            log.println(service + "." + method + " -> fail: " + f.getMessage());
        } catch (IOException e) {
            answer = fail("参数格式错误");
            log.println(service + "." + method + " -> fail: bad parameters");
        }
        log.flush();
        send(ex, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(answer));
    }

    private void upload(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<String, String>();
        byte[] file = multipart(readAll(ex.getRequestBody()), contentType, fields);
        ObjectNode answer;
        try {
            String name;
            synchronized (this) {
                User u = users.get(value(fields, "userid"));
                if (u == null) {
                    throw new Fail("用户不存在");
                }
                String type = value(fields, "type");
                if (!type.isEmpty() && !type.equals("head")) {
                    throw new Fail("不支持的上传类型");
                }
                if (file == null || file.length == 0) {
                    throw new Fail("没有收到文件");
                }
                name = System.currentTimeMillis() + "_" + (++seq);
                uploads.put(u.id + "/" + name, file);
                u.logo = "/userfiles/" + u.id + "/head/80x80/" + name + ".jpg";
            }
            answer = ok(mapper.getNodeFactory().textNode(name));
            log.println("upload.uploadFile -> ok: " + name + " (" + file.length + " bytes)");
        } catch (Fail f) {
            answer = fail(f.getMessage());
            log.println("upload.uploadFile -> fail: " + f.getMessage());
        }
        log.flush();
        send(ex, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(answer));
    }

    private ObjectNode ok(JsonNode result) {
        // Some of the app's envelopes read respCode instead of code, so both are sent.
        ObjectNode o = mapper.createObjectNode();
        o.put("code", "ok");
        o.put("respCode", "ok");
        if (result != null) {
            o.put("result", result);
        }
        return o;
    }

    private ObjectNode fail(String msg) {
        ObjectNode o = mapper.createObjectNode();
        o.put("code", "fail");
        o.put("respCode", "fail");
        o.put("msg", msg);
        return o;
    }

    // ---- services ----

    private JsonNode call(String service, String method, JsonNode p) throws Fail {
        String name = service + "." + method;
        if (name.equals("userService.login")) return login(p);
        if (name.equals("userService.sendVaildCode")) return sendCode(p);
        if (name.equals("userService.register")) return register(p);
        if (name.equals("userService.resetPwd")) return resetPwd(p);
        if (name.equals("userService.thirdPartyRegister")) return thirdParty(p);
        if (name.equals("userService.getUserInfo")) return userJson(auth(p), text(p, "token"));
        if (name.equals("userService.updateUserInfo")) return updateUser(p);
        if (name.equals("userService.bingingMobile")) return bindMobile(p);
        if (name.equals("feedbackService.saveFeedback")) return saveFeedback(p);
        if (name.equals("collectService.getCollectList")) return collectList(p);
        if (name.equals("collectService.saveCollect")) return saveCollect(p);
        if (name.equals("collectService.deleteCollectById")) return deleteCollect(p);
        if (name.equals("informationService.getInformationList")) return informationList(p);
        if (name.equals("informationService.getInformationDetails")) return details(p);
        if (name.equals("commentService.saveComment")) return saveComment(p);
        if (name.equals("commentService.getCommentForUnread")) return unread(p);
        if (name.equals("commentService.updateComment")) return updateComment(p);
        throw new Fail("未知的接口: " + name);
    }

    private JsonNode login(JsonNode p) throws Fail {
        String account = text(p, "account").trim();
        if (account.isEmpty()) {
            throw new Fail("请输入账号");
        }
        User u = findUser(account);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        if (!u.password.equals(text(p, "password"))) {
            throw new Fail("密码错误");
        }
        return userJson(u, newToken(u));
    }

    private JsonNode sendCode(JsonNode p) throws Fail {
        String mobile = checkMobile(text(p, "mobile"));
        String type = text(p, "type");
        if (type.equals("0")) {
            if (findUser(mobile) != null) throw new Fail("该手机号已注册");
        } else if (type.equals("1")) {
            if (findUser(mobile) == null) throw new Fail("该手机号未注册");
        } else if (type.equals("2")) {
            if (findUser(mobile) != null) throw new Fail("该手机号已被绑定");
        } else {
            throw new Fail("验证码类型错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + mobile, code);
        log.println("SMS to " + mobile + ": " + code);
        return null;
    }

    private JsonNode register(JsonNode p) throws Fail {
        String mobile = checkMobile(text(p, "mobile"));
        String password = text(p, "password");
        if (password.isEmpty()) {
            throw new Fail("密码不能为空");
        }
        if (findUser(mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        useCode("0", mobile, text(p, "vaildCode"));
        User u = newUser(mobile, password, "", "");
        u.mobile = mobile;
        return userJson(u, "");
    }

    private JsonNode resetPwd(JsonNode p) throws Fail {
        String account = text(p, "account").trim();
        User u = findUser(account);
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        String password = text(p, "newPwd");
        if (password.isEmpty()) {
            throw new Fail("新密码不能为空");
        }
        useCode("1", account, text(p, "vaildCode"));
        u.password = password;
        return null;
    }

    private JsonNode thirdParty(JsonNode p) throws Fail {
        String account = text(p, "account").trim();
        if (account.isEmpty()) {
            throw new Fail("账号不能为空");
        }
        User u = findByAccount(account);
        if (u == null) {
            u = newUser(account, text(p, "password"), text(p, "userName"), text(p, "logo"));
            // The app keeps a user without a mobile under the email, and "<openid>@<vendor>" is one.
            u.email = account;
        } else if (!u.password.equals(text(p, "password"))) {
            throw new Fail("密码错误");
        }
        return userJson(u, newToken(u));
    }

    private JsonNode updateUser(JsonNode p) throws Fail {
        User u = auth(p);
        if (!text(p, "userName").trim().isEmpty()) {
            u.userName = text(p, "userName").trim();
        }
        if (!text(p, "logo").isEmpty()) {
            u.logo = text(p, "logo");
        }
        return userJson(u, text(p, "token"));
    }

    private JsonNode bindMobile(JsonNode p) throws Fail {
        User u = auth(p);
        String mobile = checkMobile(p.has("moblie") ? text(p, "moblie") : text(p, "mobile"));
        String userId = text(p, "userID");
        if (!userId.isEmpty() && !userId.equals(u.id)) {
            throw new Fail("用户信息不匹配");
        }
        User other = findUser(mobile);
        if (other != null && other != u) {
            throw new Fail("该手机号已被绑定");
        }
        useCode("2", mobile, text(p, "vaildCode"));
        u.mobile = mobile;
        return userJson(u, text(p, "token"));
    }

    private JsonNode saveFeedback(JsonNode p) throws Fail {
        if (text(p, "content").trim().isEmpty()) {
            throw new Fail("反馈内容不能为空");
        }
        feedbacks.add(p);
        return null;
    }

    private JsonNode collectList(JsonNode p) throws Fail {
        User u = auth(p);
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (int i = collects.size() - 1; i >= 0; i--) {
            Collect c = collects.get(i);
            if (c.userId.equals(u.id)) {
                JsonNode a = articleById.get(c.informationId);
                ObjectNode o = mapper.createObjectNode();
                o.put("id", c.id);
                o.put("informationId", c.informationId);
                o.put("informationTitle", a.path("title").asText());
                o.put("informationImg", abs(a.path("thumbImg").asText()));
                list.add(o);
            }
        }
        return page(list, p.path("pageModel"));
    }

    private JsonNode saveCollect(JsonNode p) throws Fail {
        User u = auth(p);
        String infoId = article(text(p, "informationId")).path("id").asText();
        Collect c = findCollect(u, infoId);
        if (c == null) {
            c = new Collect();
            c.id = "f" + (++seq);
            c.userId = u.id;
            c.informationId = infoId;
            collects.add(c);
        }
        return mapper.getNodeFactory().textNode(c.id);
    }

    private JsonNode deleteCollect(JsonNode p) throws Fail {
        User u = auth(p);
        String id = text(p, "id");
        for (int i = 0; i < collects.size(); i++) {
            if (collects.get(i).id.equals(id) && collects.get(i).userId.equals(u.id)) {
                collects.remove(i);
                return null;
            }
        }
        throw new Fail("收藏不存在");
    }

    private JsonNode informationList(JsonNode p) throws Fail {
        String type = text(p, "type").trim();
        if (type.isEmpty()) {
            // The banner's slide item: the first banner article.
            for (JsonNode a : articles) {
                if (a.path("typeId").asText().equals("0x000001")) {
                    ObjectNode o = listItem(a);
                    o.put("img", abs(a.path("thumbImg").asText()));
                    return o;
                }
            }
            throw new Fail("暂无数据");
        }
        if (type.equals("000000")) {
            ArrayNode cates = mapper.createArrayNode();
            for (Map.Entry<String, String> t : typeNames.entrySet()) {
                if (t.getKey().equals(SPEED_TYPE)) {
                    continue;
                }
                ObjectNode cate = cates.addObject();
                cate.put("typeId", t.getKey());
                cate.put("typeName", t.getValue());
                ArrayNode list = cate.putArray("informationList");
                for (JsonNode a : articles) {
                    if (a.path("typeId").asText().equals(t.getKey())) {
                        list.add(listItem(a));
                    }
                }
            }
            return cates;
        }
        if (!typeNames.containsKey(type)) {
            throw new Fail("分类不存在");
        }
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode a : articles) {
            if (a.path("typeId").asText().equals(type)) {
                list.add(listItem(a));
            }
        }
        return page(list, p.path("pageModel"));
    }

    private JsonNode details(JsonNode p) throws Fail {
        JsonNode a = article(text(p, "id"));
        String id = a.path("id").asText();
        // Signed-out readers (or a stale token) still get the article, just without collectId.
        User viewer;
        try {
            viewer = auth(p);
        } catch (Fail f) {
            viewer = null;
        }
        ObjectNode o = mapper.createObjectNode();
        o.put("id", id);
        o.put("tilte", a.path("title").asText());
        o.put("title", a.path("title").asText());
        o.put("origin", a.path("origin").asText());
        o.put("time", a.path("time").asText());
        o.put("content", a.path("content").asText());
        o.put("thumbImg", abs(a.path("thumbImg").asText()));
        o.put("url", getBaseUrl() + "/article/" + id);
        Collect c = viewer == null ? null : findCollect(viewer, id);
        o.put("collectId", c == null ? "" : c.id);
        ArrayNode list = o.putArray("commentlist");
        for (Comment cm : comments) {
            if (cm.informationId.equals(id)) {
                list.add(commentJson(cm));
            }
        }
        return o;
    }

    private JsonNode saveComment(JsonNode p) throws Fail {
        User u = auth(p);
        String infoId = article(text(p, "informationId")).path("id").asText();
        String content = text(p, "content");
        if (content.trim().isEmpty()) {
            throw new Fail("评论内容不能为空");
        }
        String initiator = text(p, "initiator"), respondent = text(p, "respondent");
        // Top level: initiator is the writer. Reply: initiator is the user replied to and
        // respondent is the writer.
        if (respondent.isEmpty() ? !initiator.equals(u.id) : !respondent.equals(u.id)) {
            throw new Fail("评论用户与登录用户不符");
        }
        if (!users.containsKey(initiator)) {
            throw new Fail("被回复的用户不存在");
        }
        Comment c = new Comment();
        c.id = "c" + (++seq);
        c.informationId = infoId;
        c.content = content;
        c.initiator = initiator;
        c.respondent = respondent;
        c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        comments.add(c);
        return commentJson(c);
    }

    private JsonNode unread(JsonNode p) throws Fail {
        User u = auth(p);
        // Unread replies to this user, newest first, one entry per article.
        Map<String, ObjectNode> groups = new LinkedHashMap<String, ObjectNode>();
        Map<String, Set<String>> seen = new HashMap<String, Set<String>>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (!isUnreadReplyTo(c, u)) {
                continue;
            }
            ObjectNode g = groups.get(c.informationId);
            if (g == null) {
                JsonNode a = articleById.get(c.informationId);
                g = mapper.createObjectNode();
                g.put("informationId", c.informationId);
                g.put("informationTitle", a.path("title").asText());
                g.put("informationImg", abs(a.path("thumbImg").asText()));
                g.put("commentId", c.id);
                g.putArray("users");
                groups.put(c.informationId, g);
                seen.put(c.informationId, new HashSet<String>());
            }
            if (seen.get(c.informationId).add(c.respondent)) {
                User r = users.get(c.respondent);
                ObjectNode ru = ((ArrayNode) g.get("users")).addObject();
                ru.put("id", c.respondent);
                ru.put("userName", r == null ? "" : r.userName);
                ru.put("logo", r == null ? "" : abs(r.logo));
            }
        }
        // The asked page of them, as a plain list.
        return page(new ArrayList<JsonNode>(groups.values()), p.path("pageModel")).get("queryList");
    }

    private JsonNode updateComment(JsonNode p) throws Fail {
        User u = auth(p);
        String id = text(p, "id");
        boolean read = text(p, "state").equals("read");
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                if (!c.initiator.equals(u.id)) {
                    throw new Fail("无权修改该评论");
                }
                c.read = read;
                return null;
            }
        }
        // The message list passes the article id: mark this user's replies on that article.
        if (!articleById.containsKey(id)) {
            throw new Fail("评论不存在");
        }
        for (Comment c : comments) {
            if (c.informationId.equals(id) && c.initiator.equals(u.id) && !c.respondent.isEmpty()) {
                c.read = read;
            }
        }
        return null;
    }

    // ---- helpers ----

    private boolean isUnreadReplyTo(Comment c, User u) {
        return !c.read && c.initiator.equals(u.id) && !c.respondent.isEmpty() && !c.respondent.equals(u.id);
    }

    private User auth(JsonNode p) throws Fail {
        String account = text(p, "account"), token = text(p, "token");
        if (account.isEmpty() || token.isEmpty()) {
            throw new Fail("请先登录");
        }
        // As at login: the app sends the bound mobile as the account when the user has one.
        User u = findUser(account);
        if (u == null || !u.tokens.contains(token)) {
            throw new Fail("登录已失效，请重新登录");
        }
        return u;
    }

    private User findByAccount(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) return u;
        }
        return null;
    }

    /** By account, else by bound mobile. */
    private User findUser(String accountOrMobile) {
        User u = findByAccount(accountOrMobile);
        if (u == null) {
            for (User v : users.values()) {
                if (v.mobile.equals(accountOrMobile)) return v;
            }
        }
        return u;
    }

    private User newUser(String account, String password, String userName, String logo) {
        User u = new User();
        u.id = String.valueOf(10001 + users.size());
        u.account = account;
        u.password = password;
        u.userName = userName.trim().isEmpty()
                ? "用户" + account.substring(Math.max(0, account.length() - 4)) : userName.trim();
        u.logo = logo.isEmpty() ? "/img/head" + u.id + ".png" : logo;
        users.put(u.id, u);
        return u;
    }

    private String newToken(User u) {
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        u.tokens.add(token);
        return token;
    }

    private String checkMobile(String mobile) throws Fail {
        if (!mobile.trim().matches("\\d{11}")) {
            throw new Fail(mobile.trim().isEmpty() ? "手机号不能为空" : "手机号格式不正确");
        }
        return mobile.trim();
    }

    /** Checks the code last sent for (type, mobile) and uses it up. */
    private void useCode(String type, String mobile, String code) throws Fail {
        if (code.trim().isEmpty()) {
            throw new Fail("请输入验证码");
        }
        if (!code.trim().equals(codes.get(type + ":" + mobile))) {
            throw new Fail("验证码错误");
        }
        codes.remove(type + ":" + mobile);
    }

    private JsonNode article(String id) throws Fail {
        JsonNode a = articleById.get(id);
        if (a == null) {
            throw new Fail("资讯不存在");
        }
        return a;
    }

    private Collect findCollect(User u, String infoId) {
        for (Collect c : collects) {
            if (c.userId.equals(u.id) && c.informationId.equals(infoId)) return c;
        }
        return null;
    }

    private ObjectNode userJson(User u, String token) {
        ObjectNode o = mapper.createObjectNode();
        o.put("id", u.id);
        o.put("userName", u.userName);
        o.put("account", u.account);
        o.put("logo", abs(u.logo));
        o.put("token", token);
        o.put("mobile", u.mobile);
        o.put("email", u.email);
        return o;
    }

    private ObjectNode listItem(JsonNode a) {
        ObjectNode o = mapper.createObjectNode();
        o.put("id", a.path("id").asText());
        o.put("typeId", a.path("typeId").asText());
        o.put("title", a.path("title").asText());
        o.put("remark", a.path("remark").asText());
        o.put("time", a.path("time").asText());
        o.put("thumbImg", abs(a.path("thumbImg").asText()));
        return o;
    }

    private ObjectNode commentJson(Comment c) {
        User i = users.get(c.initiator), r = users.get(c.respondent);
        ObjectNode o = mapper.createObjectNode();
        o.put("id", c.id);
        o.put("informationId", c.informationId);
        o.put("initiator", c.initiator);
        o.put("initiatorName", i == null ? "" : i.userName);
        o.put("initiatorLogo", i == null ? "" : abs(i.logo));
        o.put("respondent", c.respondent);
        o.put("respondentName", r == null ? "" : r.userName);
        o.put("respondentLogo", r == null ? "" : abs(r.logo));
        o.put("content", c.content);
        o.put("time", c.time);
        return o;
    }

    /** {pageModel, queryList} for curPage/sizeOfPage (strings, 1-based; defaults 1 and 10). */
    private ObjectNode page(List<JsonNode> all, JsonNode pm) {
        int size = positive(pm.path("sizeOfPage"), 10), cur = positive(pm.path("curPage"), 1);
        int total = all.size();
        long start = (long) (cur - 1) * size;
        ObjectNode r = mapper.createObjectNode();
        ObjectNode m = r.putObject("pageModel");
        m.put("totalSize", total);
        m.put("sizeOfPage", size);
        m.put("curPage", cur);
        m.put("startNum", (int) Math.min(start, Integer.MAX_VALUE));
        m.put("totalPage", (total + size - 1) / size);
        ArrayNode q = r.putArray("queryList");
        for (long i = start; i < Math.min(total, start + size); i++) {
            q.add(all.get((int) i));
        }
        return r;
    }

    private static int positive(JsonNode n, int def) {
        try {
            int v = Integer.parseInt(n.asText().trim());
            return v > 0 ? v : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Server-relative paths ("/img/a1.png") become absolute on this server's base. */
    private String abs(String url) {
        return url != null && url.startsWith("/") ? getBaseUrl() + url : (url == null ? "" : url);
    }

    private static String text(JsonNode p, String key) {
        JsonNode n = p.get(key);
        return n == null || n.isNull() ? "" : n.asText();
    }

    private static String value(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    /** application/x-www-form-urlencoded, UTF-8. cube-sdk prefixes its post body with '?'. */
    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null) {
            return map;
        }
        if (s.startsWith("?")) {
            s = s.substring(1);
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq == 0) {
                continue;
            }
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(val, "UTF-8"));
        }
        return map;
    }

    /** Puts the text fields into fields and returns the content of the part that has a filename. */
    private static byte[] multipart(byte[] body, String contentType, Map<String, String> fields) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) {
            return null;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes("ISO-8859-1");
        byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
        Pattern namePattern = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String headers = new String(body, start, headEnd - start, "UTF-8");
            int from = headEnd + blank.length, to = Math.max(from, next - 2);
            Matcher nm = namePattern.matcher(headers);
            if (headers.toLowerCase().contains("filename=")) {
                file = new byte[to - from];
                System.arraycopy(body, from, file, 0, file.length);
            } else if (nm.find()) {
                fields.put(nm.group(1), new String(body, from, to - from, "UTF-8"));
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A 120x90 PNG in one colour chosen from the name, written by hand (no AWT needed). */
    private synchronized byte[] image(String name) throws IOException {
        byte[] cached = images.get(name);
        if (cached != null) {
            return cached;
        }
        int w = 120, h = 90, hash = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                raw.write(64 + (hash & 0x7f));
                raw.write(64 + ((hash >> 8) & 0x7f));
                raw.write(64 + ((hash >> 16) & 0x7f));
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(z);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        images.put(name, png.toByteArray());
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
