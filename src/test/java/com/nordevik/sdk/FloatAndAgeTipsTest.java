/*
 * Tests the two floating windows the SDK shows over the game: the user-centre button and the
 * age-tips icon. Each test starts the game, opens one window, and waits for its dialog to appear.
 * It then checks the window's placement or its views and clicks the window. A click starts a
 * full-screen activity whose HYGame_Url extra holds the page address, and openedPage reads that
 * address back. The placement and the icon's image come from GameServerStub's replies, so changing
 * those replies changes what these tests expect.
 */
package com.nordevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;

import com.nordevik.tools.HYGameAgeTipsModel;
import com.nordevik.views.HYGameAgeTipsIcon;
import com.nordevik.views.HYGameFloatDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FloatAndAgeTipsTest extends SdkTestBase {

    /** The address that the last started HYGameFullScreenActivity shows. */
    private Uri openedPage() {
        // getNextStartedActivity takes the intent off the game's queue, so each click can be read
        // back only once.
        return Uri.parse(shadowOf(game).getNextStartedActivity().getStringExtra("HYGame_Url"));
    }

    @Test
    public void userCenterFloatSitsOnTheServersSideAndOpensTheUserCentre() throws Exception {
        startGame();
        HYGameSdk.showUserCenter("tok");
        // The dialog is shown after the SDK's requests to the server are answered, so the test
        // polls for it instead of checking at once.
        await(() -> ShadowDialog.getLatestDialog() instanceof HYGameFloatDialog);
        Dialog float_ = ShadowDialog.getLatestDialog();
        // The stub's default position reply has default_uc_position "0", and with it the float is
        // anchored at the top-left corner.
        assertEquals(Gravity.TOP | Gravity.LEFT, float_.getWindow().getAttributes().gravity);

        // The page must carry "tok2", not "tok", which shows that the refresh replaced the token
        // given to showUserCenter along with the role fields.
        HYGameSdk.refreshUserCenter("tok2", "1001", "u1", "r1", "Hero", "s1", "Server One");
        Button button = views(float_.getWindow().getDecorView(), Button.class).get(0);
        assertEquals("User centre", button.getText().toString());
        button.performClick();
        Uri page = openedPage();
        assertEquals("/page/user_center", page.getPath());
        assertEquals("tok2", page.getQueryParameter("access_token"));
        assertEquals("Hero", page.getQueryParameter("role_name"));
        assertEquals("Server One", page.getQueryParameter("server_name"));

        HYGameSdk.hideUserCenter();
        assertFalse(float_.isShowing());
    }

    @Test
    public void userCenterFloatFallsBackToTheRightWithoutTheServersPosition() throws Exception {
        // With an empty data object there is no side to read, and the float ends up top-right
        // instead.
        server.ucPosition = "{}";
        startGame();
        HYGameSdk.showUserCenter("tok");
        await(() -> ShadowDialog.getLatestDialog() instanceof HYGameFloatDialog);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ShadowDialog.getLatestDialog().getWindow().getAttributes().gravity);
    }

    @Test
    public void ageTipsIconShowsTheServersImageAndOpensItsContent() throws Exception {
        startGame();
        // The stub answers the icon query only when its sign matches; a wrong sign gets a "Wrong
        // sign" reply with no icon, so no image would ever load.
        HYGameAgeTipsModel.instance().showAgeTipsIcon(game);
        // The image is fetched separately from the dialog, so the wait also needs the drawable to
        // be set; otherwise the cast below could see no bitmap.
        await(() -> ShadowDialog.getLatestDialog() instanceof HYGameAgeTipsIcon
                && views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(0).getDrawable() != null);
        ImageView icon = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(0);
        Bitmap image = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The width and the pixel are compared with the age_tips.png file that the stub serves, so
        // replacing that file changes these two values.
        assertEquals(32, image.getWidth());
        assertEquals(0xfff57c00, image.getPixel(5, 5));

        icon.performClick();
        // The content_url of the query reply is opened as given, with no query parameters added.
        assertEquals(SERVER + "page/age_tips", openedPage().toString());
    }
}
