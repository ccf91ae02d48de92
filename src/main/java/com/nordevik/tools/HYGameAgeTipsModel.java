/*
 * Fetches age-tips display settings from the server and shows an HYGameAgeTipsIcon with them.
 * showAgeTipsIcon reads the package id and app secret from juhe_config.xml and builds a signed
 * JSON request. On a successful response it stores the icon URL, content URL and position in
 * fields, then builds and shows the icon on the UI thread. The class is used through a lazily
 * created singleton, and each response overwrites the fields.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.views.HYGameAgeTipsIcon;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameAgeTipsModel {

    /**
     * Shared instance, created on the first instance() call.
     */
    public static HYGameAgeTipsModel model;

    private String iconUrl;
    private String contentUrl;
    private Double x;
    private Double y;
    private HYGameAgeTipsIcon ageTipsIcon = null;

    public static HYGameAgeTipsModel instance() {
        if (model == null) {
            model = new HYGameAgeTipsModel();
        }
        return model;
    }

    public void showAgeTipsIcon(final Activity activity) {
        String packageId = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
        String appsecret = HYGameXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppSecret");
        String timeStamp = "" + System.currentTimeMillis();
        // Joins package_id and timestamp as a query string and appends the secret with no
        // separator; for package 12 at time 1000 with secret s, the result is
        // "package_id=12&timestamp=1000s".
        String unsignStr = "package_id=" + packageId + "&timestamp=" + timeStamp + appsecret;
        // The secret itself is not sent; only the lower-case hash from HYGameMD5 of this string
        // goes out as sign.
        String sign = HYGameMD5.lowerCaseMd5(unsignStr);

        JSONObject param = new JSONObject();
        try {
            param.put("package_id",packageId);
            param.put("timestamp",timeStamp);
            param.put("sign",sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = HYGameConstants.JH_SERVER_URL_USE + "api/age_appropriate_tips/query";
        HYGameWebApi.getInstance().jhGetAgeTipsConfig(url, param, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // A null result, a response without success true, or unparsable JSON leaves the
                // icon unshown, with no callback or retry.
                if(res != null) {
                    try {
                        JSONObject json = new JSONObject(res);

                        boolean isRequestSuc = json.optBoolean("success");
                        if (isRequestSuc) {
                            JSONObject data = json.optJSONObject("data");
                            iconUrl = data.optString("icon");
                            contentUrl = data.optString("content_url");
                            // optDouble yields NaN when pos_x or pos_y is missing, and that NaN is
                            // passed to the icon as is.
                            x = data.optDouble("pos_x");
                            y = data.optDouble("pos_y");

                            // Creating and showing the view is posted to the activity's UI thread,
                            // since view work must happen there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ageTipsIcon = new HYGameAgeTipsIcon(activity, iconUrl, contentUrl, x, y);
                                    ageTipsIcon.show();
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

    // 判断是否首次打开游戏
    private boolean checkIsFirstOpenApp(Activity activity) {
        String tag = "SJJH_AGE_FIT_STATUS";
        SharedPreferences installData = activity.getSharedPreferences(tag, Context.MODE_PRIVATE);
        Log.e("kxd","SJJH_AGE_FIT_STATUS, FIRST_OPEN : " + installData.getBoolean("FIRST_OPEN", true));
        // The flag defaults to true when the key is absent, so only the first call after install
        // returns true; after that the stored false makes every later call return false.
        if(installData.getBoolean("FIRST_OPEN", true)) {
            installData.edit().putBoolean("FIRST_OPEN", false).commit();
            return true;
        }
        return false;
    }
}
