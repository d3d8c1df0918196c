// Stands in for the app's REST backend: a small HTTP server answering the app's Retrofit services.
package com.zalrevo.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the paths of api/UserService, CommonService, MessageService, RenovateSerivce and
 * userend/api/OrderService in the envelope {resultCode, resultMessage, systemTime, data} (200 on success).
 * Every path but login, register, SMS, code check, password reset, /files/ and /static/ needs the user's current token.
 */
public class BackendServer {
    interface Handler {
        Object run(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("#", "(\\d+)").replace("*", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    static class Req {
        String[] g;
        Map<String, String> q = new HashMap<>();
        byte[] body;
        String type, host;
        JSONObject user;

        int i(int n) {
            return Integer.parseInt(g[n]);
        }

        Integer qi(String k) {
            String v = q.get(k);
            return v == null || v.isEmpty() ? null : Integer.valueOf(v);
        }

        JSONObject json() {
            JSONObject o = body.length == 0 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            return o == null ? new JSONObject() : o;
        }

        JSONArray arr() {
            JSONArray a = body.length == 0 ? null : JSON.parseArray(new String(body, StandardCharsets.UTF_8));
            return a == null ? new JSONArray() : a;
        }

        int uid() {
            return user.getIntValue("userId");
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private volatile State st;
    /** Paths answered with HTTP 500, as a server in trouble would: tests of failed requests add to it. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) {
        BackendServer s = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.getPort() + "/");
    }

    /** Starts on 127.0.0.1 at the port (0: any free port) with the state from backend-seed.json. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops everything the app wrote and the failing paths: the state is the seed's again. */
    public void reset() {
        st = new State("http://127.0.0.1:" + getPort());
        failing.clear();
    }

    /** A copy of a table's rows, e.g. "cases": what the app sent, for tests to check. */
    public List<JSONObject> rows(String table) {
        synchronized (st) {
            return new ArrayList<>(st.t.get(table));
        }
    }

    /** The last SMS code sent to the phone (what the SMS gateway would deliver), or null. */
    public String lastSmsCode(String phone) {
        synchronized (st) {
            return st.codes.get(phone);
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        st = new State("http://127.0.0.1:" + getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        routes();
        http.start();
    }

    private void r(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, path, auth, h));
    }

    private void routes() {
        // accounts
        r("POST", "user/user/login", false, r -> st.login(r.json()));
        r("PUT", "user/user/password", false, r -> st.changePassword(r.json()));
        r("POST", "user/user/register", false, r -> st.register(r.json()));
        r("GET", "user/user/checkAuthCode", false, r -> {
            st.checkCode(r.q.get("phone"), r.q.get("authCode"));
            return null;
        });
        r("POST", "common/SMS/sendAuthCode", false, r -> st.sms(r.json()));
        r("GET", "user/user/userId/#", true, r -> st.userInfo(st.needUser(r.i(1)), false));
        r("GET", "user/user/phone/*", true, r -> st.userByPhone(r.g[1]));
        r("PUT", "user/user/#", true, r -> st.changeUser(r.i(1), r.json()));
        r("POST", "user/feedback/#", true, r -> st.feedback(r.i(1), r.json()));
        // follows, invites, chat users
        r("POST", "user/follow/#/#", true, r -> st.attention(r.i(1), r.i(2)));
        r("DELETE", "user/follow/#/#", true, r -> st.cancelAttention(r.i(1), r.i(2)));
        r("PUT", "user/follow/#/#", true, r -> st.remark(r.i(1), r.i(2), r.json()));
        r("GET", "user/follow/#", true, r -> r.q.containsKey("searchContent") ? st.searchFollows(r.i(1), r.q.get("searchContent"), r.qi("pageNo"))
                : st.follows(r.i(1), r.qi("pageId")));
        r("GET", "user/invite/#/checkInvite", true, r -> st.checkInvite(r.i(1)));
        r("PUT", "user/invite/#/#", true, r -> st.agreeInvite(r.i(1), r.i(2), r.json()));
        r("GET", "user/chat/#", true, r -> st.chatUser(r.i(1), r.qi("chatUserId"), r.q.get("chatAccount")));
        r("PUT", "user/chat/resetChatInfo", true, r -> st.resetChat(r.user));
        // files, images, communities, styles, cases
        r("POST", "common/file/fileUpload", true, r -> upload(r).get(0));
        r("POST", "common/file/fileUploadBatch", true, this::upload);
        r("POST", "common/image/#/#/#", true, r -> st.saveImages(r.i(1), r.i(2), r.i(3), r.arr()));
        r("DELETE", "common/image/#", true, r -> st.deleteImages(r.arr()));
        r("GET", "common/image/#/#", true, r -> st.images(r.i(1), r.i(2)));
        r("GET", "common/community/searchCommunity", true, r -> st.communities(r.q.get("searchContent"), r.qi("pageNo")));
        r("GET", "order/style/list", true, r -> st.t.get("styles"));
        r("POST", "order/case/#", true, r -> st.postCase(st.needUser(r.i(1)), r.json()));
        // consults (letters) and notices; resetMessageCount sends the user's id in place of nmId
        r("GET", "order/private-letter/#/list", true, r -> st.letters(r.i(1), r.qi("companyId"), r.qi("type"), r.q.get("content")));
        r("GET", "order/private-letter/#/count", true, r -> st.letters(r.i(1), r.qi("companyId"), r.qi("type"), r.q.get("content")).size());
        r("PUT", "order/private-letter/#/#", true, r -> st.confirmLetter(r.i(1), r.i(2)));
        r("GET", "order/notify-message/#/list", true, r -> st.notices(r.i(1)));
        r("GET", "order/notify-message/#/count", true, r -> st.unread(r.i(1)));
        r("PUT", "order/notify-message/#/count", true, r -> st.readAll(r.i(1)));
        r("PUT", "order/notify-message/#", true, r -> st.updateNotice(r.i(1), r.json()));
        // sites
        r("POST", "order/order/save", true, r -> st.postOrder(r.user, r.json()));
        r("GET", "order/order/#/#/getOrderList", true, r -> st.orderList(r.user, r.i(1), r.q.get("date"), r.qi("status"), r.qi("pageNo")));
        r("GET", "order/order/#/#", true, r -> st.orderInfo(r.i(2)));
        r("GET", "order/contacts/#/#", true, r -> st.contacts(r.i(2)));
        r("POST", "order/contacts/#/#", true, r -> st.saveContact(r.user, r.i(2), r.json()));
        r("DELETE", "order/contacts/#/#", true, r -> st.deleteContact(r.i(2)));
        r("PUT", "order/contacts/#/#", true, r -> st.putContact(r.i(2), r.json()));
        r("GET", "order/progress-type/#", true, r -> st.progressTypes(r.i(1)));
        r("GET", "order/projectProgress/#/#", true, r -> st.progress(r.i(2)));
        r("POST", "order/projectProgress/#", true, r -> st.saveProgress(r.user, r.json(), false));
        r("PUT", "order/projectProgress/#/finish", true, r -> st.saveProgress(r.user, r.json(), true));
    }

    /** Stores every file part of the multipart/form-data body and answers their URLs, in order. */
    private List<String> upload(Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.type == null ? "" : r.type);
        if (!b.find()) throw new State.Api(1005, "请选择要上传的文件");
        byte[] body = r.body, delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<String> urls = new ArrayList<>();
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start);
            if (next < 0 || body[start - 2] == '-') break;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (split < 0 || split > next) break;
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (f.find()) {
                String ext = f.group(1).replaceAll(".*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
                String name = st.next() + ext;
                byte[] data = new byte[Math.max(0, next - 2 - (split + 4))];
                System.arraycopy(body, split + 4, data, 0, data.length);
                st.files.put(name, data);
                urls.add("http://" + r.host + "/files/" + name);
            }
            pos = next;
        }
        if (urls.isEmpty()) throw new State.Api(1005, "请选择要上传的文件");
        return urls;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", ""), method = ex.getRequestMethod();
            if (failing.contains(path)) {
                send(ex, 500, "text/plain", new byte[0]);
                return;
            }
            if ("GET".equals(method) && (path.startsWith("files/") || path.startsWith("static/"))) {
                byte[] data;
                synchronized (st) {
                    data = st.files.get(dec(path.startsWith("files/") ? path.substring(6) : path));
                }
                String type = data == null ? null : URLConnection.guessContentTypeFromName(path);
                send(ex, data == null ? 404 : 200, type == null ? "application/octet-stream" : type, data == null ? new byte[0] : data);
                return;
            }
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!route.method.equals(method) || !m.matches()) continue;
                Req r = new Req();
                r.g = new String[m.groupCount() + 1];
                for (int i = 1; i <= m.groupCount(); i++) r.g[i] = dec(m.group(i));
                String query = ex.getRequestURI().getRawQuery();
                if (query != null) for (String kv : query.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) r.q.put(dec(kv.substring(0, eq)), dec(kv.substring(eq + 1)));
                }
                r.body = read(ex.getRequestBody());
                r.type = ex.getRequestHeaders().getFirst("Content-Type");
                r.host = ex.getRequestHeaders().getFirst("Host") == null ? "127.0.0.1:" + getPort() : ex.getRequestHeaders().getFirst("Host");
                JSONObject env = new JSONObject(true);
                String json;
                synchronized (st) {
                    try {
                        if (route.auth) r.user = st.auth(ex.getRequestHeaders().getFirst("Authorization"));
                        Object data = route.handler.run(r);
                        env.put("resultCode", 200);
                        env.put("resultMessage", "success");
                        // the app's converter parses the data field's text as JSON again, so a string goes quoted
                        env.put("data", data instanceof String ? JSON.toJSONString(data) : data);
                    } catch (State.Api e) {
                        env.put("resultCode", e.code);
                        env.put("resultMessage", e.getMessage());
                    } catch (NumberFormatException | com.alibaba.fastjson.JSONException e) {
                        env.put("resultCode", 1005);
                        env.put("resultMessage", "参数错误");
                    }
                    env.put("systemTime", System.currentTimeMillis());
                    json = JSON.toJSONString(env);
                }
                send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
