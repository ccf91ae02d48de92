/*
 * Shows the wiring a game needs: HYGameSdk.init in onCreate with a callback, then HYGameSdk calls
 * from onPause, onResume, onDestroy and onRequestPermissionsResult. The callback records each
 * event as a string in sdkEvents and keeps the latest user id and token from login.
 */
package com.nordevik.example;

import android.app.Activity;
import android.os.Bundle;

import com.nordevik.interfaces.HYGameCallBack;
import com.nordevik.sdk.HYGameSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A host game: it starts the SDK in onCreate and forwards its lifecycle and permission results.
 */
public class GameActivity extends Activity {

    /** What the SDK reported, in order; the callbacks may come off the UI thread. */
    public final List<String> sdkEvents = new CopyOnWriteArrayList<>();
    /**
     * Set only by onLoginSuccess; null until the first login.
     */
    public String userId;
    public String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every activity creation, so a recreated activity calls init again with a new
        // callback.
        HYGameSdk.init(this, new HYGameCallBack() {
            @Override
            public void onInitSuccess(String info) {
                sdkEvents.add("initSuccess");
            }

            @Override
            public void onInitFailed(String code, String msg, String info) {
                sdkEvents.add("initFailed " + code);
            }

            @Override
            public void onLoginSuccess(String userId, String accessToken) {
                GameActivity.this.userId = userId;
                GameActivity.this.accessToken = accessToken;
                sdkEvents.add("login " + userId);
            }

            @Override
            public void onLogoutSuccess() {
                sdkEvents.add("logout");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded after super.onPause, as onResume is after super.onResume.
        HYGameSdk.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HYGameSdk.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is called before super.onDestroy, the reverse of the pause and resume order.
        HYGameSdk.onDestory(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded unchanged, whatever its request code.
        HYGameSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
