/*
 * A stand-in for the game's server, with its sign-in and billing, for the tests: an in-process HTTP
 * server on loopback (JDK's com.sun.net.httpserver) that answers every path the SDK calls from what it
 * keeps in memory: the accounts it signed in, the reports, orders and real-name checks it received.
 * It is not the real server; orders stay unpaid until a test calls markPaid.
 */
package com.nordevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServerStub implements HttpHandler {

    private final int port;
    private final String base;
    private final String juheSecret;
    private final String appSecret;
    private HttpServer server;

    /** Every request as {"path": ..., "body": {...}}, in the order received. */
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** Account name to {user id, password}. */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> userIdByToken = new ConcurrentHashMap<>();
    private final Map<String, String> orderStatus = new ConcurrentHashMap<>();
    /** User id to the real-name check received for it. */
    public final Map<String, JSONObject> identities = new ConcurrentHashMap<>();
    /** The data of the user-centre position reply. */
    public volatile String ucPosition = "{\"default_uc_position\":\"0\",\"default_uc_y\":\"0.25\"}";

    /**
     * juheSecret signs the age-tips query (JuHe_AppSecret); appSecret (GGOD_APPSECRET) makes the key
     * that signs a logout.
     */
    public GameServerStub(int port, String juheSecret, String appSecret) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port + "/";
        this.juheSecret = juheSecret;
        this.appSecret = appSecret;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies of the requests received on path. */
    public List<JSONObject> received(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (JSONObject request : requests) {
            if (request.optString("path").equals(path)) {
                bodies.add(request.optJSONObject("body"));
            }
        }
        return bodies;
    }

    public void markPaid(String orderNo) {
        orderStatus.put(orderNo, "paid");
    }

    /**
     * Creates the account on its first sign-in; later the password must match.
     */
    public JSONObject signIn(String name, String password) throws JSONException {
        String[] account = accounts.putIfAbsent(name, new String[]{"" + (10000 + accounts.size()), password});
        if (account == null) {
            account = accounts.get(name);
        } else if (!account[1].equals(password)) {
            return new JSONObject().put("error", "Wrong account or password");
        }
        String token = UUID.randomUUID().toString();
        userIdByToken.put(token, account[0]);
        return new JSONObject().put("user_id", account[0]).put("access_token", token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] in = exchange.getRequestBody().readAllBytes();
        byte[] out;
        String type = "application/json";
        try {
            JSONObject body = in.length == 0 ? new JSONObject() : new JSONObject(new String(in, StandardCharsets.UTF_8));
            requests.add(new JSONObject().put("path", path).put("body", body));
            if (path.startsWith("page/")) {
                type = "text/html";
                out = ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("static/age_tips.png")) {
                type = "image/png";
                out = Files.readAllBytes(Paths.get("stubs/com/nordevik/stubs/age_tips.png"));
            } else {
                JSONObject reply = reply(path, body);
                out = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            out = null;
        }
        if (out == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        }
        exchange.close();
    }

    private JSONObject reply(String path, JSONObject body) throws JSONException {
        if (path.equals("api/sdk/init")) {
            JSONObject privacy = new JSONObject().put("default_checked_status", "0")
                    .put("policy_url", base + "page/privacy").put("agreement_url", base + "page/agreement");
            return new JSONObject().put("devicelogin", "1").put("login_type", 1).put("simulator_register", "0")
                    .put("show_terms", "1").put("show_real", "1")
                    .put("privacy_info", new JSONObject().put("data", privacy));
        }
        if (path.startsWith("Api/Data/anti_addiction/package_id/")) {
            return new JSONObject().put("data", true).put("data2", true).put("msg2", "Please verify your real name");
        }
        if (path.equals("api/security/uc_position")) {
            return success(new JSONObject(ucPosition));
        }
        if (path.equals("api/age_appropriate_tips/query")) {
            String signed = "package_id=" + body.optString("package_id") + "&timestamp=" + body.optString("timestamp") + juheSecret;
            if (!md5(signed).equals(body.optString("sign"))) {
                return new JSONObject().put("success", false).put("msg", "Wrong sign");
            }
            return success(new JSONObject().put("icon", base + "static/age_tips.png")
                    .put("content_url", base + "page/age_tips").put("pos_x", 0.05).put("pos_y", 0.1));
        }
        if (path.equals("api/user/login")) {
            return signIn(body.optString("username"), body.optString("password"));
        }
        if (path.equals("api/user/logout")) {
            String clientId = body.optString("client_id");
            String userId = body.optString("username");
            String sign = md5(md5(clientId + "#" + appSecret) + "client_id" + clientId + "username" + userId).toUpperCase();
            if (!sign.equals(body.optString("sign"))) {
                return new JSONObject().put("error", "Wrong sign");
            }
            for (String[] account : accounts.values()) {
                if (account[0].equals(userId)) {
                    return new JSONObject().put("success", true);
                }
            }
            return new JSONObject().put("error", "Unknown account");
        }
        if (path.equals("api/pay/order")) {
            String orderNo = body.optString("order_no");
            orderStatus.putIfAbsent(orderNo, "unpaid");
            return new JSONObject().put("order_no", orderNo).put("status", orderStatus.get(orderNo));
        }
        if (path.equals("api/user/identify")) {
            String userId = userIdByToken.get(body.optString("access_token"));
            if (userId == null) {
                return new JSONObject().put("error", "Please sign in again");
            }
            identities.put(userId, body);
            return new JSONObject().put("user_id", userId).put("real_name", body.optString("real_name"))
                    .put("id_number", body.optString("id_number"));
        }
        if (path.startsWith("api/data/")) {
            return new JSONObject().put("success", true);
        }
        return null;
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
