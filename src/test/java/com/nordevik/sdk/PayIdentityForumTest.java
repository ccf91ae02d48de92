/*
 * Tests three SDK entry points against GameServerStub: payment, the real-name check and the forum
 * page. For payment, the test starts the pay screen, presses Pay and reads the order status from
 * the toast. It then checks every field of the order the server recorded. For the real-name check,
 * the test signs in on the server directly to get a token the server knows, then drives the
 * for-result screen and reads both the callback and the server's stored record. For the forum, the
 * test only checks the address loaded into the page's WebView.
 */
package com.nordevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevik.interfaces.HYGameSmrzResult;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.activitys.HYGameFullScreenActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class PayIdentityForumTest extends SdkTestBase {

    private ContainerActivity pay() {
        // The ten arguments appear, in this order, as the values of the field pairs checked below;
        // for example "6.00" is the price and "9" is the role_level.
        HYGameSdk.nordevikPay("o1", "Gems", "p1", "6.00", "u1", "tok", "extra", "s1", "r1", "9");
        // Function code 7 marks the pay screen; started also consumes the intent, so each call of
        // pay needs a fresh start.
        ContainerActivity screen = started(ContainerActivity.class, 7);
        click(screen, "Pay");
        return screen;
    }

    @Test
    public void paySendsTheOrderAndShowsItsStateFromTheServer() throws Exception {
        startGame();
        ContainerActivity screen = pay();
        List<String> texts = new ArrayList<>();
        for (TextView view : views(screen, TextView.class)) {
            texts.add(view.getText().toString());
        }
        assertTrue(texts.contains("Gems") && texts.contains("6.00"));
        // The stub records a new order number as "unpaid" and echoes its status, and the SDK shows
        // the status as "Order o1: unpaid" before closing the screen.
        await(() -> "Order o1: unpaid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        JSONObject order = server.received("api/pay/order").get(0);
        String[] sent = {"order_no", "o1", "product_name", "Gems", "product_id", "p1", "price", "6.00", "user_id", "u1",
                "access_token", "tok", "extra_params", "extra", "server_id", "s1", "role_id", "r1", "role_level", "9"};
        // The array holds key/value pairs, so i steps by two; for example i = 0 checks that
        // order_no is "o1", and i = 18 checks that role_level is "9".
        for (int i = 0; i < sent.length; i += 2) {
            assertEquals(sent[i + 1], order.getString(sent[i]));
        }

        // The stub's putIfAbsent keeps this "paid" when the same order number is sent again, so
        // the second payment reports paid.
        server.markPaid("o1");
        pay();
        await(() -> "Order o1: paid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void realNameCheckSendsBothValuesAndEndsWithResultOk() throws Exception {
        startGame();
        // The identify handler accepts only tokens made by signIn, so this token is taken from the
        // server instead of being made up.
        JSONObject account = server.signIn("ann", "pw");
        final List<String> results = new ArrayList<>();
        HYGameSdk.showShiMingRenZhengView(game, 2, account.getString("access_token"), new HYGameSmrzResult() {
            @Override
            public void onSmrzResult(boolean success, String res) {
                results.add(success + " " + res);
            }
        });
        ShadowActivity.IntentForResult forResult = shadowOf(game).getNextStartedActivityForResult();
        // The real-name screen is started for a result with request code 1. Robolectric does not
        // run it by itself, so it is built from the recorded intent.
        assertEquals(1, forResult.requestCode);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, forResult.intent).setup().get();
        List<EditText> fields = views(screen, EditText.class);
        fields.get(0).setText("Ann Lee");
        click(screen, "Submit");
        // With the ID number empty, the screen only shows a toast; the count of one identify
        // request below shows that no request went out.
        assertEquals("Please enter the real name and the ID number", ShadowToast.getTextOfLatestToast());

        fields.get(1).setText("110101199001011234");
        click(screen, "Submit");
        await(() -> results.size() == 1);
        assertEquals(1, server.received("api/user/identify").size());
        // The stub files the identify body under the user id it finds for the token. The flag read
        // from that body is the 2 given to showShiMingRenZhengView.
        JSONObject kept = server.identities.get(account.getString("user_id"));
        assertEquals("Ann Lee", kept.getString("real_name"));
        assertEquals(2, kept.getInt("flag"));
        // The callback reports success, and its text includes the ID number that the server echoed
        // back.
        assertTrue(results.get(0).startsWith("true ") && results.get(0).contains("110101199001011234"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forumOpensTheServersPageWithTheToken() throws Exception {
        startGame();
        // The token contains a space, which must arrive percent-encoded as %20 in the forum
        // address.
        HYGameSdk.openGameBBS("tok 1");
        // Function code 6 marks the full-screen page activity that holds the forum's WebView.
        HYGameFullScreenActivity page = started(HYGameFullScreenActivity.class, 6);
        WebView web = views(page, WebView.class).get(0);
        assertEquals(SERVER + "page/bbs?access_token=tok%201", shadowOf(web).getLastLoadedUrl());
    }
}
