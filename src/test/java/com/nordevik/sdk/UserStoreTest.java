/*
 * Tests the SDK's local account store and how it depends on the storage permission. The tests
 * cover when the permission is asked, how normal and tourist accounts are kept, which old tourist
 * accounts a login removes, and how an older store on external storage is merged in and then kept
 * as a copy. Most tests reach the store through firstLogin, after which UserDBManager.getInstance
 * is usable. The last test writes an older store first and grants the permission, so that login
 * reads it.
 */
package com.nordevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameUserInfo;
import com.nordevik.views.activitys.ContainerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class UserStoreTest extends SdkTestBase {

    @Test
    public void storagePermissionIsAskedOnceAndLoginGoesOnWithoutIt() throws Exception {
        startGame();
        HYGameSdk.login();
        // Only the request is started: the login screen waits for its answer, granted or not.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(game).getNextStartedActivity().getAction());
        game.onRequestPermissionsResult(40, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Even with the permission denied, the login screen opens, with the store kept only in the
        // app.
        started(ContainerActivity.class, 1);
        // Not asked again: the login screen opens at once.
        HYGameSdk.login();
        started(ContainerActivity.class, 1);
    }

    @Test
    public void theStoreKeepsNormalAndTouristAccounts() throws Exception {
        startGame();
        firstLogin();
        UserDBManager store = UserDBManager.getInstance();
        // The store starts empty, since nothing has been saved after the first login.
        assertTrue(store.checkTableIsEmpty());
        store.addNormalUserInfo("ann", "pw", "0", "0", "0", "0");
        // The same name is saved again, and the list below still has one entry for it, with the
        // newer password "pw2". The fourth argument "1" makes isBind true, just as the third
        // argument "1" of addTouristUserInfo makes isTourist true.
        store.addNormalUserInfo("ann", "pw2", "0", "1", "0", "0");
        store.addTouristUserInfo("guest", "gp", "1", "0", "0", "0");
        assertNotNull(store.searchNormalUserInfoByUserName("ann"));
        // The tourist exists only in the tourist table, so a search of the normal table finds
        // nothing.
        assertNull(store.searchNormalUserInfoByUserName("guest"));
        assertNotNull(store.searchTouristUserInfoByUserName("guest"));

        // The list joins both tables, with normal accounts first: "ann" at index 0 and "guest" at
        // index 1.
        List<HYGameUserInfo> all = store.getAllUserInfo();
        assertEquals(2, all.size());
        assertEquals("pw2", all.get(0).getPassword());
        assertTrue(all.get(0).isBind());
        assertTrue(all.get(1).isTourist());
        assertEquals(1, store.getAllNormalUserInfo().size());

        store.deleteUserInfo("ann");
        store.deleteTouristUserInfo("guest");
        // Once both tables are empty, the list comes back as null instead of an empty list.
        assertNull(store.getAllUserInfo());
    }

    @Test
    public void initRemovesOldThirtyTwoCharacterTouristsAndKeepsTheOthers() throws Exception {
        startGame();
        firstLogin();
        UserDBManager store = UserDBManager.getInstance();
        // This name is 32 characters long, and it is added with the tourist flag "1".
        store.addNormalUserInfo("0123456789abcdef0123456789abcdef", "p", "1", "0", "0", "0");
        store.addNormalUserInfo("oldguest", "p", "1", "0", "0", "0");
        // The removal happens during this login; afterwards, only the shorter name is left.
        HYGameSdk.login();
        List<HYGameUserInfo> all = store.getAllUserInfo();
        assertEquals(1, all.size());
        assertEquals("oldguest", all.get(0).getUsername());
        // The remaining account is read back as not a tourist, even though it was added with "1"
        // as its third argument.
        assertFalse(all.get(0).isTourist());
    }

    @Test
    public void withStoragePermissionTheStoreIsCopiedOutAndAnOldOneMergedIn() throws Exception {
        File external = new File(Environment.getExternalStorageDirectory(), "sjsdk/sjsdk.db");
        external.getParentFile().mkdirs();
        // An older version's store, before the isPhone and isSMRZSuccess columns.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(external, null);
        old.execSQL("create table USER(id integer primary key autoincrement, username text, password text, loginTime text, isTourist text, isBind text)");
        old.execSQL("insert into USER(username, password, loginTime, isTourist, isBind) values (?, ?, ?, ?, ?)",
                new Object[]{"olduser", "op", "1000", "0", "1"});
        old.execSQL("create table Tourist(id integer primary key autoincrement, username text, password text, loginTime text, isTourist text, isBind text)");
        old.execSQL("insert into Tourist(username, password, loginTime, isTourist, isBind) values (?, ?, ?, ?, ?)",
                new Object[]{"oldguest", "gp", "2000", "1", "0"});
        old.close();
        // With the permission already granted, login opens the screen at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        startGame();
        HYGameSdk.login();
        started(ContainerActivity.class, 1);
        List<HYGameUserInfo> all = UserDBManager.getInstance().getAllUserInfo();
        // The old USER row comes first, with its loginTime "1000" read as the number 1000 and its
        // isBind "1" read as true. The old Tourist row follows it.
        assertEquals("olduser", all.get(0).getUsername());
        assertEquals(1000, all.get(0).getLogintime());
        assertTrue(all.get(0).isBind());
        assertEquals("oldguest", all.get(1).getUsername());

        // Saving a new account after the merge is written to the external copy too: its USER table
        // then holds "olduser" and "ann", which makes two rows.
        UserDBManager.getInstance().addNormalUserInfo("ann", "pw", "0", "0", "0", "0");
        // The copy is opened read-only so that counting its rows cannot change it.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(external.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, DatabaseUtils.queryNumEntries(copy, "USER"));
        copy.close();
    }
}
