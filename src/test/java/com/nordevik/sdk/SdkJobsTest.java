/*
 * Tests the SDK's background jobs against GameServerStub: init and its config, the install report,
 * logout, role reports and the sending of reports after a pause. Init is checked in two starts:
 * the first takes the live reply, and the second also reads the privacy settings the first one
 * cached. Each check waits for a request to be recorded on the server or for an event in the
 * game's sdkEvents list. Checks that something did not happen use settle, because absence cannot
 * be awaited.
 */
package com.nordevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordevik.example.GameActivity;
import com.nordevik.tools.HYGamePolicyController;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameImp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SdkJobsTest extends SdkTestBase {

    @Test
    public void sdkVersionIsZeroUntilInit() throws Exception {
        // Before any game starts, the version read is "0"; the version string is set only by init.
        assertEquals("0", HYGameSdk.getSDKVersion());
        startGame();
        assertEquals("V4.1.7", HYGameSdk.getSDKVersion());
    }

    @Test
    public void initTakesTheServersConfigAndReportsTheInstallOnce() throws Exception {
        startGame();
        final HYGameImp imp = HYGameSdk.imp;
        assertEquals(1, imp.getLoginType());
        // The first start has no cached reply, so the privacy address stays null even though the
        // live init reply carries one.
        assertNull(imp.getPrivacyUrl());
        // These flags come from a separate anti-addiction request whose reply sets data and data2
        // to true, so they are awaited instead of read at once.
        await(() -> imp.getFangChengMiFlag() && imp.getShiMingRenZhengFlag());
        assertEquals("Please verify your real name", imp.getShiMingRenZhengMessage());
        JSONObject install = server.received("api/data/install").get(0);
        assertEquals("sample-app-id", install.getString("app_id"));
        // gamename is the app's package name, not a value from the config.
        assertEquals("com.nordevik.sdk", install.getString("gamename"));

        // The next start reads the privacy settings that the first one cached.
        final GameActivity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> next.sdkEvents.contains("initSuccess"));
        assertEquals(SERVER + "page/privacy", HYGameSdk.imp.getPrivacyUrl());
        assertEquals(SERVER + "page/agreement", HYGameSdk.imp.getUserAgreementUrl());
        // default_checked_status "0" in the cached reply is read as false.
        assertFalse(HYGameSdk.imp.getDefaultCheckedStatus());
        settle();
        // Only one install report exists after both starts, so the second start did not report the
        // install again.
        assertEquals(1, server.received("api/data/install").size());
    }

    @Test
    public void initStartsWhenTheCachedReplyLacksThePrivacySettings() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).edit()
                .putString("init_info", "{\"privacy_info\":{}}").commit();
        startGame();
        assertFalse(HYGameSdk.imp.getDefaultCheckedStatus());
    }

    @Test
    public void initFailsWith403WhenTheServerCannotBeReached() throws Exception {
        // The server is stopped before the game is built, so init's request fails and the SDK
        // reports -403.
        server.stop();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> game.sdkEvents.contains("initFailed -403"));
        // The server is started again so that stopServer in @After finds it running, as in the
        // other tests.
        server.start();
    }

    @Test
    public void logoutIsSignedAndSendsTheNextLoginToTheFullScreen() throws Exception {
        startGame();
        firstLogin();
        String userId = server.signIn("ann", "pw").getString("user_id");
        // The account is saved locally and consent is stored, so the logout below has both to
        // clear.
        UserDBManager.getInstance().addNormalUserInfo("ann", "pw", "0", "0", "0", "0");
        HYGamePolicyController.instance().savePolicyStatus(game, true);

        // No account has the user id "unknown", so the stub replies "Unknown account". The wait is
        // for the request, and settle gives the reply time to be handled.
        HYGameSdk.logout("unknown");
        await(() -> server.received("api/user/logout").size() == 1);
        settle();
        assertFalse(game.sdkEvents.contains("logout"));

        HYGameSdk.logout(userId);
        await(() -> game.sdkEvents.contains("logout"));
        // A successful logout also clears the stored consent.
        assertFalse(HYGamePolicyController.instance().getPolicyStatus(game));
        HYGameSdk.login();
        // After a logout, the login opens the full screen without the first-launch extra, and it
        // does not ask for the permission again.
        assertFalse(started(com.nordevik.views.activitys.ContainerActivity.class, 1).getIntent().hasExtra("HYGame_IS_FIRST_OPEN_APP"));
    }

    @Test
    public void roleReportsReachTheServerWithTheirFields() throws Exception {
        startGame();
        // The fourth argument of each report is sent as gateway; for example "s1" given to
        // createRole arrives as gateway "s1".
        HYGameSdk.createRole("u1", "r1", "1", "s1");
        HYGameSdk.roleLogin("u1", "r1", "2", "s2");
        HYGameSdk.roleLevelUp("u1", "r1", "Hero", "3", "s3", "Server Three");
        // The three reports go out as separate requests and may arrive in any order, so the wait
        // is on their total count.
        await(() -> server.received("api/data/create_role").size() + server.received("api/data/role_login").size()
                + server.received("api/data/role_level_up").size() == 3);
        JSONObject created = server.received("api/data/create_role").get(0);
        assertEquals("u1", created.getString("user_id"));
        assertEquals("s1", created.getString("gateway"));
        // channel is not an argument of these calls; it is filled in from the app's config.
        assertEquals("sample-channel", created.getString("channel"));
        assertEquals("s2", server.received("api/data/role_login").get(0).getString("gateway"));
        JSONObject levelUp = server.received("api/data/role_level_up").get(0);
        assertEquals("3", levelUp.getString("level"));
        assertEquals("Hero", levelUp.getString("role_name"));
        assertEquals("Server Three", levelUp.getString("server_name"));
    }

    @Test
    public void aReportMadeWhilePausedIsSentOnResume() throws Exception {
        ActivityController<GameActivity> controller = startGame();
        controller.pause();
        HYGameSdk.roleLogin("u1", "r1", "2", "s1");
        // While the activity is paused, the report is held back; after settle, the server has
        // still received nothing.
        settle();
        assertTrue(server.received("api/data/role_login").isEmpty());
        controller.resume();
        // Resuming the activity sends the held report exactly once.
        await(() -> server.received("api/data/role_login").size() == 1);
    }
}
