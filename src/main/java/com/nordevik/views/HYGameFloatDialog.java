/*
 * Keeps the current token, package, user, role and server values in fields that the button reads
 * at click time, so refreshFloat or setAccessToken take effect on the next tap without rebuilding
 * the view. placeOverGame is shared with HYGameAgeTipsIcon and does all the window setup; the
 * dialog still needs show to appear.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.nordevik.utils.HYGameConstants;
import com.nordevik.views.activitys.HYGameFullScreenActivity;

/**
 * The user-centre float: a small window over the game on the left (x 0) or right (any other x) side
 * of the screen, at y times the screen's height. Its button opens the user-centre page with the
 * values kept here.
 */
public class HYGameFloatDialog extends Dialog {

    /**
     * All seven are null until refreshFloat or setAccessToken sets them.
     */
    private String accessToken;
    private String packageId;
    private String userId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public HYGameFloatDialog(final Activity activity, int x, float y) {
        super(activity);
        Button button = new Button(activity);
        button.setText("User centre");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time from JH_SERVER_URL_USE, which must already be set;
                // appendQueryParameter encodes each value, so a token containing & or = stays a
                // single parameter.
                String url = Uri.parse(HYGameConstants.JH_SERVER_URL_USE + "page/user_center").buildUpon()
                        .appendQueryParameter("access_token", accessToken)
                        .appendQueryParameter("package_id", packageId)
                        .appendQueryParameter("user_id", userId)
                        .appendQueryParameter("role_id", roleId)
                        .appendQueryParameter("role_name", roleName)
                        .appendQueryParameter("server_id", serverId)
                        .appendQueryParameter("server_name", serverName)
                        .build().toString();
                HYGameFullScreenActivity.openUrl(activity, url);
            }
        });
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The horizontal offset is 0, so the button sits against the chosen edge; y 0.25 on a
        // 1920-pixel screen puts it 480 px from the top.
        placeOverGame(this, button, (x == 0 ? Gravity.LEFT : Gravity.RIGHT), 0, (int) (y * screen.heightPixels));
    }

    /**
     * Shows content in a title-less window at x, y from the gravity's corner, leaving the game
     * visible and touchable around it.
     */
    static void placeOverGame(Dialog dialog, View content, int gravity, int x, int y) {
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // Removing the dim and making the window not touch-modal lets touches outside the dialog
        // reach the game behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        WindowManager.LayoutParams params = window.getAttributes();
        // TOP makes y a distance from the top edge; with RIGHT, x counts inward from the right
        // edge.
        params.gravity = Gravity.TOP | gravity;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * Updates only the token and leaves the other six values as they were.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void refreshFloat(String token, String packageId, String userId, String roleId, String roleName, String serverId, String serverName) {
        this.accessToken = token;
        this.packageId = packageId;
        this.userId = userId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }
}
