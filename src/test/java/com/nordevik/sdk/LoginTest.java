/*
 * Tests signing in through the SDK's login screens against GameServerStub: the full screen opened
 * on the first launch, the saved-account screen opened on later logins, and the input checks that
 * stop a request. signIn fills the screen by view order: the first EditText is the name, the
 * second is the password, and the first CheckBox is the agreement. A successful login is detected
 * by the game's access token becoming non-null or changing. After that, the test checks the game's
 * sdkEvents list, the local account store and the stored policy consent.
 */
package com.nordevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.nordevik.tools.HYGamePolicyController;
import com.nordevik.tools.UserDBManager;
import com.nordevik.views.activitys.ContainerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends SdkTestBase {

    /**
     * The field order here must match the layout: if the name and password fields were swapped,
     * every sign-in would send the wrong values.
     */
    private void signIn(ContainerActivity screen, String name, String password, boolean agree) {
        List<EditText> fields = views(screen, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(password);
        views(screen, CheckBox.class).get(0).setChecked(agree);
        click(screen, "Login");
    }

    @Test
    public void firstLaunchSignsInOnTheFullScreenAndSavesTheAccount() throws Exception {
        startGame();
        ContainerActivity screen = firstLogin();
        // Only the login on a first launch carries this extra set to true; SdkJobsTest shows that
        // a login after a logout lacks it.
        assertTrue(screen.getIntent().getBooleanExtra("HYGame_IS_FIRST_OPEN_APP", false));
        signIn(screen, "ann", "secret", true);
        await(() -> game.accessToken != null);
        // Calling server.signIn again with the same password returns the existing user id, so this
        // is the id the SDK got. Index 1 is used because one event comes before the login; the
        // last test shows the list has size 1 before any login succeeds.
        assertEquals("login " + server.signIn("ann", "secret").getString("user_id"), game.sdkEvents.get(1));
        assertTrue(screen.isFinishing());
        assertNotNull(UserDBManager.getInstance().searchNormalUserInfoByUserName("ann"));
        // A successful login with the box checked also stores consent, so getPolicyStatus then
        // reads true.
        assertTrue(HYGamePolicyController.instance().getPolicyStatus(game));
    }

    @Test
    public void aLaterLoginSignsInWithASavedAccount() throws Exception {
        startGame();
        signIn(firstLogin(), "ann", "secret", true);
        await(() -> game.accessToken != null);
        String firstToken = game.accessToken;

        HYGameSdk.login();
        // Because an account is now saved, the second login opens the account list (function code
        // 9) instead of the full screen (code 1).
        ContainerActivity saved = started(ContainerActivity.class, 9);
        click(saved, "ann");
        // The stub hands out a new random token on each sign-in, so a changed token proves that a
        // second request succeeded.
        await(() -> !firstToken.equals(game.accessToken));
        // Both logins belong to the same account, so both events are "login " followed by the same
        // user id.
        assertEquals(game.sdkEvents.get(1), game.sdkEvents.get(2));
        assertTrue(saved.isFinishing());

        click(saved, "Switch account");
        // "Switch account" leads to the full login screen even though the account list is already
        // finishing.
        started(ContainerActivity.class, 1);
    }

    @Test
    public void anEmptyFieldNoAgreementOrAWrongPasswordKeepTheScreenOpen() throws Exception {
        startGame();
        // The next start takes the agreement's settings from the cached init reply.
        startGame();
        // This creates the account on the server with the password "right", so "wrong" below
        // reaches the password-mismatch reply instead of creating a new account.
        server.signIn("ann", "right");
        ContainerActivity screen = firstLogin();
        // The cached init reply has default_checked_status "0", so the agreement box starts
        // unchecked.
        assertFalse(views(screen, CheckBox.class).get(0).isChecked());
        click(screen, "Privacy policy");
        assertEquals(SERVER + "page/privacy", shadowOf(game).getNextStartedActivity().getStringExtra("HYGame_Url"));

        signIn(screen, "ann", "", true);
        assertEquals("Please enter the account and the password", ShadowToast.getTextOfLatestToast());
        signIn(screen, "ann", "right", false);
        assertEquals("Please agree to the user agreement and the privacy policy", ShadowToast.getTextOfLatestToast());
        // A request that was never sent cannot be awaited, so settle gives any stray request time
        // to arrive before the test checks for absence.
        settle();
        assertTrue(server.received("api/user/login").isEmpty());

        signIn(screen, "ann", "wrong", true);
        await(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // Only the init event is present, so a failed login reports nothing to the game.
        assertEquals(1, game.sdkEvents.size());
        assertFalse(screen.isFinishing());
    }
}
