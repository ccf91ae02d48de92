/*
 * Shows one page in a WebView that fills the activity. openUrl is the entry point for other
 * screens and passes only HYGame_Url, so those calls always take the address path.
 */
package com.nordevik.views.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordevik.utils.HYGameConstants;

/**
 * A full-screen web page: the game's forum for FUNCTION_CODE 6, else the address in HYGame_Url. Back
 * closes it.
 */
public class HYGameFullScreenActivity extends Activity {

    /**
     * context should be an Activity; starting an activity from another kind of context needs
     * FLAG_ACTIVITY_NEW_TASK, which is not set here.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, HYGameFullScreenActivity.class);
        intent.putExtra("HYGame_Url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("HYGame_Url");
        if (bundle.getInt("FUNCTION_CODE") == 6) {
            // Uri.encode escapes the token, so characters such as & or + cannot break the query
            // string.
            url = HYGameConstants.JH_SERVER_URL_USE + "page/bbs?access_token=" + Uri.encode(bundle.getString("HYGame_AccessToken"));
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
