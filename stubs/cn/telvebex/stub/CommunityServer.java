/*
 * A plain stand-in for the game-community server, which can't be had: a JDK HttpServer on
 * 127.0.0.1 keeping everything in memory. Each route answers as the SDK expects: HTTP 200 with
 * {"status":0,"message":...,payload}, or another status with {"exceptionClass","message"}.
 * Accounts exist only once registered (by "register", or by "auto_reg" and "token_login" for a
 * phone line). Point the app at it with the system property gc.server = url().
 * Run alone: java -cp target/classes:android-all.jar cn.telvebex.stub.CommunityServer [port]
 */
package cn.telvebex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityServer {

    public interface Action {
        JSONObject run(Call call) throws Exception;
    }

    public static class Fail extends RuntimeException {
        final int mStatus;

        public Fail(int httpStatus, String message) {
            super(message);
            mStatus = httpStatus;
        }
    }

    public static class Account {
        public String userId, account, password, name;
    }

    public class Call {
        final Map<String, String> mArgs;
        final HttpExchange mExchange;
        String mNewSession;

        Call(Map<String, String> args, HttpExchange exchange) {
            mArgs = args;
            mExchange = exchange;
        }

        public String arg(String key) {
            return mArgs.get(key);
        }

        String session() {
            String cookie = String.valueOf(mExchange.getRequestHeaders().getFirst("Cookie"));
            for (String part : cookie.split(";\\s*")) {
                if (part.startsWith("gcsid=")) {
                    return part.substring(6);
                }
            }
            return null;
        }

        public Account user() {
            String userId = mSessions.get(String.valueOf(session()));
            if (userId == null) {
                throw new Fail(401, "请先登录游戏社区");
            }
            return mUsers.get(userId);
        }
    }

    private final HttpServer mServer;
    private final Map<String, Action> mActions = new HashMap<String, Action>();
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<String, Account> mUsers = new HashMap<String, Account>();
    private final Map<String, Account> mLines = new HashMap<String, Account>();
    private final Map<String, String> mSessions = new HashMap<String, String>();
    private final Map<String, String> mTokens = new HashMap<String, String>();

    private CommunityServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/cmgcenter/", this::handle);
        on("register", this::register);
        on("login", this::login);
        on("auto_reg", call -> signIn(call, line("line:" + lineOf(call.mExchange))));
        on("get_token", this::getToken);
        on("token_login", this::tokenLogin);
        on("logon", call -> {
            mSessions.remove(String.valueOf(call.session()));
            return new JSONObject().put("message", "已退出");
        });
    }

    public static CommunityServer start(int port) throws IOException {
        CommunityServer server = new CommunityServer(port);
        ScreenService.register(server);
        ScoreService.register(server);
        server.mServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        CommunityServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Community server stand-in: " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/cmgcenter";
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized void on(String name, Action action) {
        mActions.put(name, action);
    }

    public synchronized Account findAccount(String userId) {
        return mUsers.get(userId);
    }

    private synchronized Account create(String account, String password, String name) {
        Account a = new Account();
        a.userId = String.valueOf(10000 + mUsers.size());
        a.account = account;
        a.password = password;
        a.name = name;
        mUsers.put(a.userId, a);
        if (account != null) {
            mAccounts.put(account, a);
        }
        return a;
    }

    private JSONObject register(Call call) throws Exception {
        String account = call.arg("user_name");
        if (account == null || account.isEmpty() || call.arg("user_pwd") == null) {
            throw new Fail(400, "帐号和密码都不能为空");
        }
        if (mAccounts.containsKey(account)) {
            throw new Fail(409, "帐号已存在");
        }
        String name = call.arg("nick_name");
        create(account, call.arg("user_pwd"), name == null || name.isEmpty() ? account : name);
        return new JSONObject().put("message", "注册成功，请登录");
    }

    private JSONObject login(Call call) throws Exception {
        Account a = mAccounts.get(String.valueOf(call.arg("user_name")));
        if (a == null || !a.password.equals(call.arg("user_pwd"))) {
            throw new Fail(401, "帐号或密码错误");
        }
        return signIn(call, a);
    }

    /** The caller's phone line: what a WAP gateway tells, else its address. */
    private static String lineOf(HttpExchange exchange) {
        String line = exchange.getRequestHeaders().getFirst("x-up-calling-line-id");
        return line != null ? line : exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private synchronized Account line(String line) {
        Account a = mLines.get(line);
        if (a == null) {
            a = create(null, null, null);
            a.name = "手机用户" + a.userId;
            mLines.put(line, a);
        }
        return a;
    }

    private JSONObject getToken(Call call) throws Exception {
        if (call.arg("imsi") == null || call.arg("random") == null) {
            throw new Fail(400, "缺少SIM卡标识");
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, call.arg("imsi"));
        return new JSONObject().put("token", token);
    }

    private JSONObject tokenLogin(Call call) throws Exception {
        String imsi = mTokens.get(String.valueOf(call.arg("token")));
        if (imsi == null || !imsi.equals(call.arg("imsi"))) {
            return new JSONObject().put("status", 1004).put("message", "登录凭证无效");
        }
        return signIn(call, line("imsi:" + imsi));
    }

    private JSONObject signIn(Call call, Account a) throws Exception {
        call.mNewSession = UUID.randomUUID().toString();
        mSessions.put(call.mNewSession, a.userId);
        JSONArray categories = new JSONArray();
        String[][] rows = { { "1", "0", "互动", "INTERACTION" }, { "2", "0", "互动", "INTERACTION_FOCUS" },
            { "3", "0", "我的", "USERHOME" }, { "4", "0", "我的", "USERHOME_FOCUS" },
            { "5", "0", "逛逛", "STROLL" }, { "6", "0", "逛逛", "STROLL_FOCUS" },
            { "7", "0", "提示", "AlertInfoType" },
            { "8", "7", "登录游戏社区会连接网络，可能产生流量费用。是否登录？", "0" } };
        for (String[] r : rows) {
            categories.put(new JSONObject().put("categoryId", r[0]).put("parentId", r[1])
                .put("name", r[2]).put("key", r[3]));
        }
        JSONArray modules = new JSONArray()
            .put(new JSONObject().put("moduleId", "1").put("name", "分享"))
            .put(new JSONObject().put("moduleId", "2").put("name", "游戏"));
        return new JSONObject().put("message", "登录成功")
            .put("user", new JSONObject().put("userId", a.userId).put("name", a.name))
            .put("categoryVersion", 1).put("categories", categories).put("modules", modules);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> args = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), args);
        parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), args);
        Call call = new Call(args, exchange);
        int status = 200;
        JSONObject body;
        try {
            Action action;
            synchronized (this) {
                action = mActions.get(path.substring(path.lastIndexOf('/') + 1));
            }
            if (action == null) {
                throw new Fail(404, "未知的请求: " + path);
            }
            synchronized (this) {
                body = action.run(call);
            }
            if (!body.has("status")) body.put("status", 0);
            if (!body.has("message")) body.put("message", "");
        } catch (Exception e) {
            status = e instanceof Fail ? ((Fail) e).mStatus : 500;
            body = new JSONObject();
            try {
                body.put("exceptionClass", e.getClass().getSimpleName()).put("message", e.getMessage());
            } catch (Exception ignored) {
            }
        }
        if (call.mNewSession != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "gcsid=" + call.mNewSession + "; Path=/");
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> args) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
