/*
 * Shared setup and helpers for the SDK tests, which run the example GameActivity under Robolectric
 * against GameServerStub. Before each test, the SDK's static singletons are cleared and the server
 * is started; after each test, the server is stopped. Tests call startGame first, and then usually
 * firstLogin, both of which set up the game that started reads launched intents from. The SDK
 * answers on background threads and posts results to the main looper. await and settle therefore
 * run that looper while they wait, and the view helpers find controls by type and label instead of
 * by id.
 */
package com.nordevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevik.example.GameActivity;
import com.nordevik.stubs.GameServerStub;
import com.nordevik.tools.HYGameAgeTipsModel;
import com.nordevik.tools.HYGamePermissionCtrl;
import com.nordevik.tools.HYGamePolicyController;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.views.activitys.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the example game against the server stand-in on the address of assets/juhe_config.xml, with
 * the SDK's singletons new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Tests build expected page addresses as SERVER plus a path, for example SERVER +
     * "page/privacy". Its port must equal the one given to GameServerStub below.
     */
    static final String SERVER = "http://127.0.0.1:18089/";

    // The secrets of assets/juhe_config.xml and the manifest's meta-data.
    protected final GameServerStub server = new GameServerStub(18089, "sample-juhe-secret", "sample-app-secret");
    /**
     * The activity that started and firstLogin read launched intents from. A test that builds a
     * second GameActivity does not change this field.
     */
    protected GameActivity game;

    @Before
    public void startServer() throws Exception {
        // Setting these static fields to null keeps objects made in an earlier test, such as the
        // SDK's stored state or the account store, from being reused in this one.
        HYGameSdk.imp = null;
        HYGamePermissionCtrl.model = null;
        HYGamePolicyController.model = null;
        HYGameAgeTipsModel.model = null;
        UserDBManager.userDBManager = null;
        HYGameWebApi.webApi = null;
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping the server frees the fixed port for the next test's start.
        server.stop();
    }

    /** Starts the game and waits for the SDK's init and its install report. */
    protected ActivityController<GameActivity> startGame() throws Exception {
        // setup runs create, start and resume, so the SDK's init begins here. The install report
        // is also awaited so that tests reading it find it recorded.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        await(() -> game.sdkEvents.contains("initSuccess") && !server.received("api/data/install").isEmpty());
        return controller;
    }

    /** The first login: the storage permission is asked and denied, then the full login screen opens. */
    protected ContainerActivity firstLogin() throws Exception {
        HYGameSdk.login();
        // Request code 40 is the SDK's storage-permission request. Robolectric does not answer it,
        // so the test passes in a denial itself.
        assertEquals(40, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(40, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial, the full login screen opens with function code 1.
        return started(ContainerActivity.class, 1);
    }

    /** The activity that was started last, of class type, built and resumed. */
    protected <T extends Activity> T started(Class<T> type, int functionCode) {
        // Running the main looper first makes sure that any start the SDK posted has been recorded
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing FUNCTION_CODE extra fail the check instead of matching
        // a code.
        assertEquals(functionCode, intent.getIntExtra("FUNCTION_CODE", -1));
        // The activity is built anew from the recorded intent and set up, so its views exist for
        // views and click to search.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        // There are up to 500 rounds with a 10 ms sleep each, so a condition gets at least about 5
        // seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // The looper is run before each check so that callbacks posted by background replies
            // have taken effect when the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Gives pending requests time to reach the server and their replies time to be handled. */
    protected static void settle() throws Exception {
        // This is a fixed wait with one looper pass, used where the expected outcome is that
        // nothing happens.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The search is depth-first and visits the root before its children, in child order. For
     * example, a layout holding the name field and then the password field yields [name,
     * password], which is what index 0 and index 1 rely on elsewhere.
     */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static <T extends View> List<T> views(Activity activity, Class<T> type) {
        // The search starts from the decor view, so it covers the whole window, including views
        // outside the content layout.
        return views(activity.getWindow().getDecorView(), type);
    }

    protected static void click(Activity activity, String text) {
        // Buttons and CheckBoxes are TextViews, so any of them can be clicked by its label. The
        // label must match exactly, and the first match in search order is clicked.
        for (TextView view : views(activity, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        fail("no " + text);
    }
}
