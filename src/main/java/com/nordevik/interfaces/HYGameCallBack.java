package com.nordevik.interfaces;

/**
 * The game's callback for init, login and logout; it may be called off the UI thread.
 */
public interface HYGameCallBack {
    void onInitSuccess(String info);

    /**
     * The failure's code, message and details, in that order.
     */
    void onInitFailed(String code, String msg, String info);

    /**
     * Both values are the login reply's fields, empty when the reply lacks them.
     */
    void onLoginSuccess(String userId, String accessToken);

    void onLogoutSuccess();
}
