/*
 * Stores whether the user agreed to the policy as a boolean in the hy_policy_info preferences,
 * reached through a lazily created singleton. The preferences handle is opened from whichever
 * activity is passed first and then reused.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class HYGamePolicyController {
    public static HYGamePolicyController model;

    private SharedPreferences sp_privacy;
    private String sp_file_name = "hy_policy_info";

    public static HYGamePolicyController instance() {
        if (model == null) {
            model = new HYGamePolicyController();
        }
        return model;
    }

    // 保存用户是否同意政策的状态
    public void savePolicyStatus(Activity activity, boolean isAgreed) {
        if (sp_privacy == null)
            sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        sp_privacy.edit().putBoolean("policy_agreed", isAgreed).commit();
    }

    // 获取用户是否同意政策的状态
    public boolean getPolicyStatus(Activity activity) {
        if (sp_privacy == null)
            sp_privacy = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        // Returns false until savePolicyStatus has stored a value, so a fresh install counts as
        // not agreed.
        return sp_privacy.getBoolean("policy_agreed", false);
    }
}
