/*
 * Static facade that forwards game calls (lifecycle, login, logout, floating user center, pay,
 * role events, permission results) to one shared HYGameImp instance. init must run first: it
 * stores the activity, creates imp only if none exists, then calls impInit. Every other method
 * checks imp for null and silently does nothing before init. Because imp is a public static field,
 * one instance is shared by all callers and can be replaced from outside. getSDKVersion returns
 * "0" instead of delegating while imp is null.
 */
package com.nordevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.utils.HYGameImp;

public class HYGameSdk {

    /**
     * Created lazily by init and never cleared here, so onDestory leaves it set and a later init
     * reuses it rather than building a new one.
     */
    public static HYGameImp imp;
    /**
     * Overwritten on every init call but not read anywhere in this class.
     */
    private static Activity activity;

    //生命周期：暂停
    public static void onPause(Activity sdkCurActivity) {
        if (imp != null) {
            imp.onPause(sdkCurActivity);
        }
    }

    //生命周期：恢复
    public static void onResume(Activity sdkCurActivity) {
        if (imp != null) {
            imp.onResume(sdkCurActivity);
        }
    }

    //生命周期：销毁
    public static void onDestory(Activity sdkCurActivity) {
        if (imp != null) {
            // Delegates to a method spelled destory, and the facade keeps that spelling in its own
            // onDestory name, so callers must use that name.
            imp.destory(sdkCurActivity);
        }
    }

    //获取sdk版本号
    public static String getSDKVersion() {
        // Before init has run, this returns the string "0" rather than null.
        if (imp != null)
            return imp.getSDKVersion();
        else
            return "0";
    }

    //初始化sdk
    public static void init(Activity activity, HYGameCallBack sdkCB) {
        // Stored before the null check so the latest activity is kept even when imp already exists
        // from an earlier init.
        HYGameSdk.activity = activity;
        // Repeated init calls keep the existing imp and only call impInit again with the new
        // activity and callback.
        if (imp == null) {
            imp = new HYGameImp();
        }
        imp.impInit(activity, sdkCB);
    }

    //登录sdk
    public static void login() {
        if (imp != null) {
            imp.impLogin();
        }
    }

    //注销
    public static void logout(String userId) {
        if (imp != null)
            imp.impLogout(userId);
    }

    //显示悬浮球
    public static void showUserCenter(String juheAcessToken) {
        if (imp != null) {
            imp.impShowUserCenter(juheAcessToken);
        }
    }

    /**
     * Unlike showUserCenter, this passes the package, user, role and server details along with the
     * token, and it does nothing before init.
     */
    public static void refreshUserCenter(String juheAcessToken, String packageId, String userId, String roleId, String roleName, String serverId, String serverName) {
        if (imp != null) {
            imp.refreshUserCenter(juheAcessToken, packageId, userId, roleId, roleName, serverId, serverName);
        }
    }


    //隐藏悬浮球
    public static void hideUserCenter() {
        if (imp != null) {
            imp.impHideUserCenter();
        }
    }

    //打开游戏论坛
    public static void openGameBBS(String juheAcessToken) {
        if (imp != null) {
            imp.impOpenGameBBS(juheAcessToken);
        }
    }

    //充值
    public static void nordevikPay(String order_no, String game_product_name, String game_product_id, String game_product_price,
                                 String cp_game_user_id, String juhe_access_token, String extra_params,String game_server_id,String game_role_id,String game_role_level) {
        if (imp != null) {
            // Arguments go through unchanged and in the same order with no checks here, so callers
            // must keep the parameter order exactly.
            imp.impPay(order_no, game_product_name, game_product_id, game_product_price, cp_game_user_id, juhe_access_token, extra_params,game_server_id,game_role_id,game_role_level);
        }
    }

    //创建角色
    public static void createRole(String user_id,
                                  String role_id,
                                  String role_level,
                                  String server_id) {
        if (imp != null) {
            imp.createRole(user_id, role_id, role_level, server_id);
        }
    }

    //角色登录
    public static void roleLogin(String user_id,
                                 String role_id,
                                 String role_level,
                                 String server_id) {
        if (imp != null) {
            imp.roleLogin(user_id, role_id, role_level, server_id);
        }
    }

    //记录角色级别
    public static void roleLevelUp(String user_id,
                                   String role_id,
                                   String role_name,
                                   String role_level,
                                   String server_id,
                                   String server_name) {
        if (imp != null) {
            imp.roleLevelUp(user_id, role_id, role_name, role_level, server_id, server_name);
        }
    }

    //显示实名认证界面
    public static void showShiMingRenZhengView(Context context, int flag, String accessToken, HYGameSmrzResult result) {
        if (imp != null) {
            imp.showShiMingRenZhengView(context, flag, accessToken, result);
        }
    }

    //选择权限后的回调处理函数
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The host activity should forward its own permission result here; before init the result
        // is dropped without any notice.
        if (imp != null) {
            imp.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
