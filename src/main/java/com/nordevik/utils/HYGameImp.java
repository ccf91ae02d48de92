/*
 * Keeps the SDK state for one host activity and turns game calls into screens and web requests.
 * impInit must run first: it stores the activity and callback, reads app id, key, secret and
 * channel from manifest meta-data, loads cached privacy settings, then asks
 * HYGameConstants.initHttpsUrl for server settings, whose success sets the login flags, calls
 * onInitSuccess and only then requests the anti_addiction flags. Login, payment and
 * HYGameSmrzResult screens start ContainerActivity with a FUNCTION_CODE extra, while role events
 * post JSON carrying the app id, imei, channel and a timestamp in seconds. All state lives in the
 * fields of the instance reached through instance(), and flags read through the getters hold their
 * defaults until the asynchronous replies arrive.
 */
package com.nordevik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGamePermissionFinished;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.HYGameWxLoginCallBack;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGamePermissionCtrl;
import com.nordevik.tools.HYGamePolicyController;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.HYGameXmlTools;
import com.nordevik.tools.UserDBManager;
import com.nordevik.views.HYGameFloatDialog;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.activitys.HYGameFullScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single entry object whose fields are shared by the login, user-center, payment and role calls;
 * most methods use the activity stored by impInit and fail if it was never called.
 */
public class HYGameImp {
    /**
     * Set by the constructor, so instance() returns the most recently constructed object and null
     * before any construction.
     */
    private static HYGameImp imp = null;
    private Activity activity;
    private HYGameCallBack cb;
    private HYGameSmrzResult smrzCb;
    private HYGameWxLoginCallBack wxCb;

    /**
     * These four are null until impInit reads them from meta-data, and stay null if a key is
     * absent or the package lookup fails.
     */
    private String ggod_appid = null;
    private String ggod_appkey = null;
    private String ggod_channel = null;
    private String ggod_secret = null;
    /**
     * Cache for getImei; it is filled on first use and kept until a lookup leaves it null or
     * empty.
     */
    private String imei = null;
    /**
     * These keep their initial values until impInit reads the cached privacy info or a server
     * reply arrives.
     */
    private boolean isOpenUserAgreement = true;
    private boolean defaultCheckedStatus = false;
    private String userAgreementUrl = "";
    private String privacyUrl = "";
    /**
     * Both flags are set only by the anti_addiction reply, so they read false until it is parsed.
     */
    private boolean isOpenFangChengMi = false;
    private boolean isOpenShiMingRenZheng = false;
    private String messageShiMingRenZheng = "";
    private boolean isShowRzxx = false;

    /**
     * Defaults used before the server settings arrive; the parse-failure path in impInit restores
     * them.
     */
    private boolean isOpenDeviceVerification = true;
    private int loginType = 2;
    /**
     * True only while the FIRST_IN preference is unset; showLoginView clears it after the first
     * login screen.
     */
    private boolean isFirstOpen = true;
    private boolean isOpenEmulatorCheck = false;
    /**
     * Set to true after a successful logout, so the next login opens code 1 instead of code 9 even
     * when saved users exist.
     */
    private boolean isSwitchUserClick = false;

    /**
     * Holds the FIRST_IN flag that marks whether the install upload has already run.
     */
    private SharedPreferences sj_sharePreferences = null;
    /**
     * Created lazily on the UI thread by impShowUserCenter and set back to null by
     * impHideUserCenter and destory.
     */
    private HYGameFloatDialog floatWindow = null;

    /**
     * Each construction replaces the instance that instance() hands to other callers.
     */
    public HYGameImp() {
        imp = this;
    }

    public static HYGameImp instance() {
        return imp;
    }

    public HYGameCallBack getHYGameCb(){
        return cb;
    }

    public HYGameSmrzResult getHYGameSmrzCb(){
        return smrzCb;
    }

    public HYGameWxLoginCallBack getHYGameWxLoginCb() {
        return wxCb;
    }

    public void setHYGameWxLoginCb(HYGameWxLoginCallBack cb) {
        wxCb = cb;
    }

    /**
     * Init runs in three stages: synchronous reads of meta-data and cached privacy settings, then
     * an asynchronous server request whose callback reports success or failure to cb, then the
     * first-install check.
     */
    public void impInit(Activity activity, final HYGameCallBack cb) {
        this.activity = activity;
        this.cb = cb;

        String packageName = this.activity.getPackageName();
        try {
            // GET_META_DATA is required here, because without it the metaData bundle is not filled
            // in.
            ApplicationInfo appInfo = this.activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            ggod_appid = appInfo.metaData.getString("GGOD_APPID");
            ggod_appkey = appInfo.metaData.getString("GGOD_APPKEY");
            ggod_secret = appInfo.metaData.getString("GGOD_APPSECRET");
            ggod_channel = appInfo.metaData.getString("GGOD_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With no cached info, the agreement box starts checked and both URLs are null.
        SharedPreferences sp = activity.getSharedPreferences("jh_init_info", Context.MODE_PRIVATE);
        String init_info = sp.getString("init_info", null);
        Log.d("kxd", "jh_init_info = " + init_info);
        if (init_info == null){
            defaultCheckedStatus = true;
            privacyUrl = null;
            userAgreementUrl = null;
        } else {
            JSONObject init_json = null;
            try {
                init_json = new JSONObject(init_info);
                // getJSONObject is used here, so a missing "privacy_info" or "data" object jumps to
                // the catch and leaves the box and the URLs at their earlier values.
                if (init_json.getJSONObject("privacy_info").getJSONObject("data").optString("default_checked_status", "0").equals("1"))
                {
                    // Only the string "1" checks the box; a missing key defaults to "0" and
                    // unchecks it.
                    defaultCheckedStatus = true;
                }
                else
                {
                    defaultCheckedStatus = false;
                }
                // optString with a null default leaves the URL null when the key is absent, e.g. a
                // data object holding only policy_url gives userAgreementUrl null.
                privacyUrl = init_json.getJSONObject("privacy_info").optJSONObject("data").optString("policy_url", null);
                userAgreementUrl = init_json.getJSONObject("privacy_info").optJSONObject("data").optString("agreement_url", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The callback runs after impInit has returned, so code that reads the getters right after
        // impInit still sees the defaults.
        HYGameConstants.initHttpsUrl(activity, new HYGameCommonResult() {
            @Override
            public void onSuccess(String info) {
                JSONObject init_json = null;
                try {
                    init_json = new JSONObject(info);

                    // Each switch is on only when its value is the string "1"; a missing key or
                    // any other value turns it off.
                    if (init_json.optString("devicelogin").equals("1")){
                        isOpenDeviceVerification = true;
                    } else {
                        isOpenDeviceVerification = false;
                    }
                    // optInt gives 0 when login_type is missing or not numeric, which replaces the
                    // default of 2.
                    loginType = init_json.optInt("login_type");
                    if (init_json.optString("simulator_register").equals("1")){
                        isOpenEmulatorCheck = true;
                    } else {
                        isOpenEmulatorCheck = false;
                    }
                    if (init_json.optString("show_terms").equals("1")){
                        isOpenUserAgreement = true;
                    } else {
                        isOpenUserAgreement = false;
                    }
                    if (init_json.optString("show_real").equals("1")){
                        isShowRzxx = true;
                    } else {
                        isShowRzxx = false;
                    }
                } catch (JSONException e) {
                    // Reached only when the reply is not valid JSON; the defaults are restored,
                    // and isShowRzxx becomes true here although its field starts as false.
                    e.printStackTrace();
                    isOpenDeviceVerification = true;
                    loginType = 2;
                    isOpenUserAgreement = true;
                    isShowRzxx = true;
                }
                Log.d("kxd", "cb.onInitSuccess(null);----------------");
                // Success is reported before the anti_addiction request is made, so
                // getFangChengMiFlag and getShiMingRenZhengFlag can still be false when the game
                // reacts.
                cb.onInitSuccess(null);

                String packageid = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
                if (packageid == null) {
                    // A missing JuHe_Package_Id entry falls back to "0", giving a URL that ends in
                    // "package_id/0".
                    packageid = "0";
                }
                String url = HYGameConstants.JH_SERVER_URL_USE + "Api/Data/anti_addiction/package_id/" + packageid;
                HYGameWebApi.getInstance().jhAntiFlag(url, null, new HYGameWebResult() {
                    @Override
                    public void result(String res) {
                        if (res != null){
                            Log.d("kxd", "getAntiFlag res = " + res);
                            JSONObject json = null;
                            try {
                                json = new JSONObject(res);
                                // getBoolean throws when a key is missing; if "data" parses but
                                // "data2" is absent, isOpenFangChengMi is updated while
                                // isOpenShiMingRenZheng keeps its old value.
                                isOpenFangChengMi = json.getBoolean("data");
                                isOpenShiMingRenZheng = json.getBoolean("data2");
                                if(json.has("msg2")){
                                    // The message is optional and stays empty when "msg2" is
                                    // absent.
                                    messageShiMingRenZheng = json.getString("msg2");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(String info) {
                // Any failure of the settings request is reported with the fixed code "-403", and
                // onInitSuccess is not called.
                cb.onInitFailed("-403", "-403", "");
            }
        });

        // The flag is cleared first and set again only when FIRST_IN is still unset, so a second
        // impInit after the upload leaves it false.
        isFirstOpen = false;

        sj_sharePreferences = activity.getSharedPreferences("SJ_SETTINGS", Activity.MODE_PRIVATE);
        Log.e("kxd", "sj_sharePreferences, FIRST_IN : " + sj_sharePreferences.getBoolean("FIRST_IN", true));

        if (sj_sharePreferences.getBoolean("FIRST_IN", true)) {
            isFirstOpen = true;

            // The upload runs off the calling thread, and FIRST_IN is written with commit once
            // uploadInstall returns, whatever the server answers.
            new Thread(new Runnable() {
                public void run() {
                    uploadInstall();
                    sj_sharePreferences.edit().putBoolean("FIRST_IN", false).commit();
                }
            }).start();
        }
    }

    /**
     * Forwards results so HYGamePermissionCtrl can finish the request started in impLogin; the
     * host activity must call this from its own callback.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        HYGamePermissionCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The user database is opened and the login screen shown only after the permission step
     * reports it is finished, so showLoginView never sees an uninitialised database.
     */
    public void impLogin() {
        HYGameConstants.initFileRootPath(activity);
        HYGamePermissionCtrl.instance().requestPermission(activity,
                new HYGamePermissionFinished() {
                    @Override
                    public void onPermissionFinished() {
                        UserDBManager.getInstance().init(activity);
                        showLoginView();
                    }
                });
    }

    /**
     * Picks the screen: first open gives code 1 with the first-open extra; saved users and no
     * logout give code 9; a logout or an empty table gives code 1.
     */
    private void showLoginView() {
        if(isFirstOpen){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 1);
            bundle.putBoolean("HYGame_IS_FIRST_OPEN_APP", isFirstOpen);
            intent.putExtras(bundle);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);

            // Both flags are cleared so that later logins follow the saved-user path.
            isSwitchUserClick = false;
            isFirstOpen = false;
        } else {
            if (!UserDBManager.getInstance().checkTableIsEmpty()) {
                if(!isSwitchUserClick){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 9);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 1);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);

                    // The logout flag is used once; the next login goes back to code 9 if saved
                    // users remain.
                    isSwitchUserClick = false;
                }
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 1);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Logs the user out on the server and reports to the game only when the reply is non-null and
     * has no "error" key; any other reply produces no callback.
     */
    public void impLogout(String userId) {
        String clientId = HYGameImp.instance().getAppKey();
        String privateKey = HYGameImp.instance().getAppPrivateKey();
        // The sign is the upper-case MD5 of the private key followed by "client_id", the client
        // id, "username" and the user id, e.g. key K, client c, user u hashes
        // "Kclient_idcusernameu".
        String sign = HYGameMD5.upperCaseMd5(privateKey + "client_id" + clientId + "username" + userId);
        HYGameWebApi.getInstance().nordevikLogout(userId, clientId, "V4.1.7", sign, new HYGameWebResult() {
            public void result(String res) {
                try {
                    if (res != null && !new JSONObject(res).has("error")) {
                        // The saved policy status is reset to false before the game is told, so
                        // the next login screen asks for agreement again.
                        HYGamePolicyController.instance().savePolicyStatus(activity, false);
                        HYGameImp.instance().getHYGameCb().onLogoutSuccess();
                        HYGameImp.instance().setSwitchUserClick(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the floating user center at a position fetched from the server; a null reply shows
     * nothing, and a reply without success uses position 1 and height 1.0.
     */
    public void impShowUserCenter(final String token) {
        String packageid = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
        if(packageid == null){
            packageid = "0";
        }
        String url = HYGameConstants.JH_SERVER_URL_USE + "api/security/uc_position?package_id=" + packageid;
        HYGameWebApi.getInstance().jhFloatViewPosition(url, null, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res != null) {
                    Log.d("kxd", "jhFloatViewPosition res = " + res);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(res);
                        if (json.optBoolean("success")) {
                            // A missing or non-numeric "default_uc_position" or "default_uc_y"
                            // falls back to 1 or 1.0, as when the server reports no success.
                            final int x = json.getJSONObject("data").optInt("default_uc_position", 1);
                            final float y = (float) json.getJSONObject("data").optDouble("default_uc_y", 1.0);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An existing window is reused, so the position from its first
                                    // creation sticks and only the token is updated.
                                    if (floatWindow == null) {
                                        floatWindow = new HYGameFloatDialog(activity, x, y);
                                    }
                                    floatWindow.setAccessToken(token);
                                    if (!floatWindow.isShowing()) {
                                        floatWindow.show();
                                    }
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (floatWindow == null) {
                                        floatWindow = new HYGameFloatDialog(activity, 1, 1.0F);
                                    }
                                    floatWindow.setAccessToken(token);
                                    if (!floatWindow.isShowing()) {
                                        floatWindow.show();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Ignored unless the floating window exists and is showing.
     */
    public void refreshUserCenter(final String token, final String packageId, final String userId, final String roleId, final String roleName, final String serverId, final String serverName){
        if (floatWindow != null && floatWindow.isShowing()){
            floatWindow.refreshFloat(token, packageId, userId, roleId, roleName, serverId, serverName);
        }

    }

    /**
     * Dropping the reference makes the next impShowUserCenter build a new window with a freshly
     * fetched position.
     */
    public void impHideUserCenter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (floatWindow != null) {
                    if (floatWindow.isShowing()) {
                        floatWindow.dismiss();
                    }
                    floatWindow = null;
                }
            }
        });
    }

    /**
     * Opens HYGameFullScreenActivity with code 6, passing the token and a marker extra; it runs on
     * the UI thread so it can be called from any thread.
     */
    public void impOpenGameBBS(final String accessToken) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 6);
                bundle.putString("HYGame_AccessToken", accessToken);
                bundle.putString("HYGame_Open_GameBBS", "HYGame_Open_GameBBS");
                intent.putExtras(bundle);
                intent.setClass(activity, HYGameFullScreenActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Passes every argument to ContainerActivity under code 7 as given, with no checks or
     * formatting.
     */
    public void impPay(String orderId, String productName, String productId, String price, String nordevikUserId, String nordevikAccessToken, String extendInfo, String serverId, String roleId, String roleLevel) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 7);
        bundle.putString("HYGame_Product_Name", productName);
        bundle.putString("HYGame_Product_Id", productId);
        bundle.putString("HYGame_Product_Price", price);
        bundle.putString("HYGame_User_Id", nordevikUserId);
        bundle.putString("HYGame_AccessToken", nordevikAccessToken);
        bundle.putString("HYGame_Product_Extends", extendInfo);
        bundle.putString("HYGame_Server_Id", serverId);
        bundle.putString("HYGame_Role_Id", roleId);
        bundle.putString("HYGame_Role_Level", roleLevel);
        bundle.putString("HYGame_Order_Id", orderId);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Posts app id, imei, channel, user id, server id as "gateway" and the time in whole seconds,
     * e.g. 12345678 ms becomes 12345; the reply is ignored.
     */
    public void createRole(final String userid, String roleid, String rolelevel, String serverid) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("user_id", userid);
            params.put("gateway", serverid);
            params.put("timestamp", System.currentTimeMillis() / 1000L);
            HYGameWebApi.getInstance().nordevikCreateRole(params, new HYGameWebResult() {
                public void result(String res) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as createRole through the role-login request; the reply is ignored.
     */
    public void roleLogin(final String userid, String roleid, String rolelevel, String serverid) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("user_id", userid);
            params.put("gateway", serverid);
            params.put("timestamp", System.currentTimeMillis() / 1000L);
            HYGameWebApi.getInstance().nordevikRoleLogin(params, new HYGameWebResult() {
                public void result(String res) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds level, role id, role name, server name and the package name as "gamename" to the common
     * role fields; the reply is ignored.
     */
    public void roleLevelUp(final String userid, String roleid, String roleName, String rolelevel, String serverid, String serverName) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("user_id", userid);
            params.put("gateway", serverid);
            params.put("timestamp", System.currentTimeMillis() / 1000L);
            params.put("level", rolelevel);
            params.put("role_id", roleid);
            params.put("role_name", roleName);
            params.put("server_name", serverName);
            params.put("gamename", activity.getPackageName());
            HYGameWebApi.getInstance().nordevikRoleLevelUp(params, new HYGameWebResult() {
                public void result(String res) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the window and drops the reference.
     */
    public void destory(Context context){
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
        floatWindow = null;
    }

    /**
     * Both lifecycle calls only forward to HYGameWebApi, which the host must call from its own
     * onPause and onResume.
     */
    public void onPause(Activity activity) {
        HYGameWebApi.getInstance().onPause();
    }

    public void onResume(Activity activity) {
        HYGameWebApi.getInstance().onResume();
    }

    /**
     * The callback is kept in smrzCb for the screen to fetch through getHYGameSmrzCb; the screen
     * opens under code 8 from the stored activity with request code 1.
     */
    public void showShiMingRenZhengView(Context context, int flag, String accesstoken, HYGameSmrzResult cb){
        smrzCb = cb;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 8);
        bundle.putString("HYGame_AccessToken", accesstoken);
        bundle.putInt("HYGame_Identify_Flag", flag);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The same literal is sent as the version in impLogout.
     */
    public String getSDKVersion() {
        return "V4.1.7";
    }

    /**
     * Without READ_PHONE_STATE it uses the ANDROID_ID setting; with it, the telephony device id is
     * tried first and ANDROID_ID is used when that throws or gives null, "" or "null".
     */
    public String getImei() {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            // A cached value that is non-empty and not the text "null" is returned without a new
            // lookup.
            if (imei == null || imei.equals("") || imei.equals("null")) {
                imei = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } else {
            if (imei == null || imei.equals("") || imei.equals("null")) {
                TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    imei = tm.getDeviceId();
                } catch (SecurityException e) {
                    Log.d("kxd", "SecurityException " + e.toString());
                    imei = null;
                } catch (Exception e) {
                    Log.d("kxd", "Exception " + e.toString());
                    imei = null;
                }
                if (imei == null || imei.equals("") || imei.equals("null")) {
                    imei = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        }

        return imei;
    }

    public String getAppId() {
        return ggod_appid;
    }

    public String getAppKey() {
        return ggod_appkey;
    }

    /**
     * Lower-case MD5 of key, '#' and secret, e.g. key "a" and secret "s" hash "a#s"; a null part
     * is concatenated as the text "null".
     */
    public String getAppPrivateKey() {
        return HYGameMD5.lowerCaseMd5(ggod_appkey + '#' + ggod_secret);
    }

    public String getAppSecret() {
        return ggod_secret;
    }

    public String getAppChannel(){
        return ggod_channel;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the label the package manager reports for this app, cast to String.
     */
    public String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e){
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * These getters return whatever the latest init or anti_addiction reply set, or the field
     * defaults before that.
     */
    public boolean getFangChengMiFlag(){
        return isOpenFangChengMi;
    }

    public boolean getShiMingRenZhengFlag(){
        return isOpenShiMingRenZheng;
    }

    public boolean getUserAgreementFlag(){
        return isOpenUserAgreement;
    }

    public boolean getDefaultCheckedStatus(){
        return defaultCheckedStatus;
    }

    public String getUserAgreementUrl(){
        return userAgreementUrl;
    }

    public String getPrivacyUrl(){
        return privacyUrl;
    }

    public String getShiMingRenZhengMessage(){
        return messageShiMingRenZheng;
    }

    public boolean getDeviceVerificationFlag(){
        return isOpenDeviceVerification;
    }

    public int getLoginType(){
        return loginType;
    }

    public boolean getEmulatorCheckFlag(){
        return isOpenEmulatorCheck;
    }

    /**
     * Sent once per install from the FIRST_IN check; idfa is always empty and platform is always
     * "android", and the reply is ignored.
     */
    private void uploadInstall() {
        try {
            JSONObject params = new JSONObject();

            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("model", Build.MODEL);
            params.put("os", Build.VERSION.RELEASE);
            params.put("idfa", "");
            params.put("platform", "android");
            params.put("gamename", activity.getPackageName());

            HYGameWebApi.getInstance().nordevikInstall(params, new HYGameWebResult() {
                public void result(String res) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSwitchUserClick() {
        return isSwitchUserClick;
    }

    /**
     * Written by impLogout after a successful logout and read by showLoginView to choose the login
     * screen.
     */
    public void setSwitchUserClick(boolean isSwitchUserClick) {
        this.isSwitchUserClick = isSwitchUserClick;
    }

    /**
     * True only after a settings reply with show_real "1", or after that reply failed to parse.
     */
    public boolean isShowRzxx() {
        return isShowRzxx;
    }


}
