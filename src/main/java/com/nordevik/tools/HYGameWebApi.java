/*
 * Routes each endpoint method through one private request path: endpoint methods only pick a URL
 * and parameters, request decides whether to start a worker thread now or queue the job, and send
 * does the blocking HTTP exchange. The paused flag and the held list are shared between the host's
 * lifecycle calls and the callers of request, and both are guarded by the instance's lock. The
 * nordevik methods build on JH_SERVER_URL_USE, so HYGameConstants.initHttpsUrl must have run
 * first; the jh methods take a full URL.
 */
package com.nordevik.tools;

import android.util.Log;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.utils.HYGameConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's calls to the game's server. Each request runs on a thread of its own and hands its reply
 * body to the callback, or null when it fails; a request made between onPause and onResume is held
 * and sent on resume.
 */
public class HYGameWebApi {

    /**
     * Created lazily by getInstance; this one instance keeps the pause state and held requests for
     * all callers.
     */
    public static HYGameWebApi webApi;

    private boolean isPaused = false;
    /**
     * Filled only while paused; onResume replaces it rather than clearing it, so the drained list
     * belongs to onResume alone.
     */
    private List<Runnable> heldRequests = new ArrayList<>();

    public static HYGameWebApi getInstance() {
        if (webApi == null) {
            webApi = new HYGameWebApi();
        }
        return webApi;
    }

    /**
     * Passes url through unchanged; with a null param send issues a GET, as initHttpsUrl does.
     */
    public void jhInit(String url, JSONObject param, HYGameWebResult cb) {
        request(url, param, cb);
    }

    public void jhGetAgeTipsConfig(String url, JSONObject param, HYGameWebResult cb) {
        request(url, param, cb);
    }

    public void jhAntiFlag(String url, JSONObject param, HYGameWebResult cb) {
        request(url, param, cb);
    }

    public void jhFloatViewPosition(String url, JSONObject param, HYGameWebResult cb) {
        request(url, param, cb);
    }

    /**
     * The only call here that builds its own JSON body from separate values; the others take a
     * prepared JSONObject.
     */
    public void nordevikLogout(String userId, String clientId, String version, String sign, HYGameWebResult cb) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", userId);
            params.put("client_id", clientId);
            params.put("version", version);
            params.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(HYGameConstants.JH_SERVER_URL_USE + "api/user/logout", params, cb);
    }

    public void nordevikInstall(JSONObject params, HYGameWebResult cb) {
        request(HYGameConstants.JH_SERVER_URL_USE + "api/data/install", params, cb);
    }

    public void nordevikCreateRole(JSONObject params, HYGameWebResult cb) {
        request(HYGameConstants.JH_SERVER_URL_USE + "api/data/create_role", params, cb);
    }

    public void nordevikRoleLogin(JSONObject params, HYGameWebResult cb) {
        request(HYGameConstants.JH_SERVER_URL_USE + "api/data/role_login", params, cb);
    }

    public void nordevikRoleLevelUp(JSONObject params, HYGameWebResult cb) {
        request(HYGameConstants.JH_SERVER_URL_USE + "api/data/role_level_up", params, cb);
    }

    public void nordevikLogin(JSONObject params, HYGameWebResult cb) {
        request(HYGameConstants.JH_SERVER_URL_USE + "api/user/login", params, cb);
    }

    public void nordevikPay(JSONObject params, HYGameWebResult cb) {
        request(HYGameConstants.JH_SERVER_URL_USE + "api/pay/order", params, cb);
    }

    public void nordevikIdentify(JSONObject params, HYGameWebResult cb) {
        request(HYGameConstants.JH_SERVER_URL_USE + "api/user/identify", params, cb);
    }

    public synchronized void onPause() {
        isPaused = true;
    }

    /**
     * Swaps the held list out under the lock and starts threads after releasing it, so request
     * calls are not blocked meanwhile. Held requests start in the order they were made, but each
     * runs on its own thread, so their replies can arrive in any order.
     */
    public void onResume() {
        List<Runnable> requests;
        synchronized (this) {
            isPaused = false;
            requests = heldRequests;
            heldRequests = new ArrayList<>();
        }
        for (Runnable request : requests) {
            new Thread(request).start();
        }
    }

    /**
     * Synchronized so the paused check and the add happen atomically with onResume's swap;
     * otherwise a request could land in a list onResume had already taken and never be sent.
     */
    private synchronized void request(final String url, final JSONObject param, final HYGameWebResult cb) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                // The callback runs on the worker thread, not the caller's; UI work inside it must
                // be posted to the UI thread.
                cb.result(send(url, param));
            }
        };
        if (isPaused) {
            heldRequests.add(request);
        } else {
            new Thread(request).start();
        }
    }

    /**
     * GET without param, else POST of param as JSON; the body of a 2xx reply, else null.
     */
    private static String send(String url, JSONObject param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A non-null param switches to POST with a JSON body; with null the connection keeps
            // its default GET.
            if (param != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(param.toString().getBytes("UTF-8"));
                out.close();
            }
            // Integer division keeps only the status class: 200 and 204 give 2 and pass, while 302
            // gives 3 and 404 gives 4, both returning null without reading a body.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("kxd", "request " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-2xx status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
