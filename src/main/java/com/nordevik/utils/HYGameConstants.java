package com.nordevik.utils;

import android.app.Activity;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.HYGameXmlTools;

public class HYGameConstants {

    /**
     * The game's server, from JuHe_Server_Url in assets/juhe_config.xml, ending in "/"; set by initHttpsUrl.
     */
    public static String JH_SERVER_URL_USE = null;

    /**
     * The app's internal files folder; set by initFileRootPath.
     */
    public static String HYGameSDK_File_Root_Path = null;

    public static void initFileRootPath(Activity activity) {
        // Has no trailing separator, so callers add one before a file name.
        HYGameSDK_File_Root_Path = activity.getFilesDir().getAbsolutePath();
    }

    /**
     * Asks the server for the init config; a reply is cached in "jh_init_info" under "init_info" for
     * the next start and handed to onSuccess, and onFailed runs when the server can't be reached.
     */
    public static void initHttpsUrl(final Activity activity, final HYGameCommonResult result) {
        String serverUrl = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Server_Url");
        JH_SERVER_URL_USE = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        String packageId = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
        // packageId is appended without encoding, so it must already be URL-safe.
        String url = JH_SERVER_URL_USE + "api/sdk/init?package_id=" + packageId;
        HYGameWebApi.getInstance().jhInit(url, null, new HYGameWebResult() {
            @Override
            public void result(String res) {
                if (res == null) {
                    // The failure's reason is only logged by the web call, never passed on.
                    result.onFailed(null);
                    return;
                }
                // commit writes synchronously; this runs on the request's worker thread, not the
                // UI thread.
                activity.getSharedPreferences("jh_init_info", Activity.MODE_PRIVATE).edit().putString("init_info", res).commit();
                result.onSuccess(res);
            }
        });
    }
}
