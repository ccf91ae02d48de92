/*
 * Keeps login accounts in a local SQLite database with two tables of the same shape, USER and
 * Tourist, where every column is text and flags are stored as "0" or "1" strings. init must run
 * first: it creates both tables through a helper built on the internal root path. When external
 * write permission is granted, it then reads a copy of the external-storage database and adds or
 * updates its rows in the internal one. Finally it backfills null flag columns and rewrites or
 * deletes tourist-flagged rows in USER. Every other public method opens the database through the
 * helper, runs its statements and closes it. Most writers then pass the internal and external file
 * paths to HYGameFileTool.copyFile when permission is granted. The add methods use the search
 * methods' Cursor-or-null result to choose between insert and update.
 */
package com.nordevik.tools;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserDBManager {

    /**
     * Created on the first getInstance call and returned on every later one. init must be called
     * on it before any other method, because dbDatabaseHelper and context stay null until then.
     */
    public static UserDBManager userDBManager;

    /**
     * Reassigned from getWritableDatabase at the start of each method and closed before that
     * method returns, so it carries no open handle from one call to the next.
     */
    private SQLiteDatabase db;
    /**
     * Built once in init for the internal directory; every method other than the merge reaches the
     * database only through this helper.
     */
    private SJBaseDbHelper dbDatabaseHelper;

    /**
     * Kept from init and used for each WRITE_EXTERNAL_STORAGE check that decides whether the
     * database file is passed to HYGameFileTool.copyFile.
     */
    private Context context;

    /**
     * Private so that instances come only from getInstance.
     */
    private UserDBManager() {
    }

    public static UserDBManager getInstance() {
        if (null == userDBManager) {
            userDBManager = new UserDBManager();
        }
        return userDBManager;
    }

    /**
     * Returns true only when a file exists at the given path. Any exception while building or
     * checking the File yields false, for example the NullPointerException from a null path.
     */
    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Must run once before any other method, since it assigns the context and helper they all use.
     * Each step opens and closes its own database handle, so the order matters only through the
     * data. The merge must finish before the null backfill, and the backfill must finish before
     * handleOldTourist reads isPhone and isSMRZSuccess with equals.
     */
    public void init(Context context) {
        this.context = context;
        // The internal database lives in this directory; the mirror calls in the writer methods
        // treat sjsdk.db inside it as the file to hand to HYGameFileTool.copyFile.
        String path = HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/";

        //1.先判断内部存储是否存在sjsdk.db文件
        //a.存在
        //直接从该文件生成数据库和创建表

        //b.不存在
        //创建数据库和表

        if (fileIsExists(path + "sjsdk.db")) {
            // Both branches run the same steps. Because the create statements use "if not exists",
            // an existing file keeps its tables and rows, and a fresh one gets empty tables; the
            // file check does not change the result.
            dbDatabaseHelper = new SJBaseDbHelper(context, path);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_Normal);
            db.execSQL(CREATE_TABLE_Tourist);
            db.close();
        } else {
            // Same helper, open, create and close sequence as the branch above.
            dbDatabaseHelper = new SJBaseDbHelper(context, path);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_Normal);
            db.execSQL(CREATE_TABLE_Tourist);
            db.close();
        }

        //2.有写外部存储权限时,把sd卡sjsdk.db中的数据合并到内部存储的sjsdk.db中

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // External directory built from the storage root plus "/sjsdk/"; it is the same
            // directory the writer methods name as the copy target.
            String old_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/";

            if (fileIsExists(old_path + "sjsdk.db")) {
                //合并时读取副本,因为每合并一个账号都会把内部的sjsdk.db复制到old_path
                HYGameFileTool.copyFile(old_path + "sjsdk.db", path + "old/sjsdk.db");
                // Second helper pointed at the "old/" subdirectory of the internal path, so old_db
                // is opened on the copy just made and not on the external file itself.
                SJBaseDbHelper old_dbDatabaseHelper = new SJBaseDbHelper(context, path + "old/");

                try {
                    SQLiteDatabase old_db;
                    old_db = old_dbDatabaseHelper.getWritableDatabase();

                    // A copy from an older layout may lack isPhone and isSMRZSuccess. Adding them
                    // with default "0" before startMergeData keeps getColumnIndex from returning
                    // -1 during the merge. If the copy has no USER table, checkColumnExist returns
                    // false, the alter throws, and the catch below skips the whole merge.
                    if (!checkColumnExist(old_db, TABLE_NAME_Normal, "isPhone")) {
                        addColumnToTable(old_db, TABLE_NAME_Normal, "isPhone");
                    }

                    if (!checkColumnExist(old_db, TABLE_NAME_Normal, "isSMRZSuccess")) {
                        addColumnToTable(old_db, TABLE_NAME_Normal, "isSMRZSuccess");
                    }

                    // The create statements run after the USER column checks but before the
                    // Tourist ones. A copy with no Tourist table therefore gets one with the full
                    // column set, and the two checks that follow find both columns present.
                    old_db.execSQL(CREATE_TABLE_Normal);
                    old_db.execSQL(CREATE_TABLE_Tourist);

                    if (!checkColumnExist(old_db, TABLE_NAME_Tourist, "isPhone")) {
                        addColumnToTable(old_db, TABLE_NAME_Tourist, "isPhone");
                    }

                    if (!checkColumnExist(old_db, TABLE_NAME_Tourist, "isSMRZSuccess")) {
                        addColumnToTable(old_db, TABLE_NAME_Tourist, "isSMRZSuccess");
                    }

                    //合并原有的账号数据
                    startMergeData(old_db);
                } catch (Exception e) {
                    // Any failure in opening the copy, altering it or merging rows is logged here.
                    // init then goes on to the backfill and tourist steps, and rows merged before
                    // the failure stay in the internal database.
                    Log.e("kxd", "db Exception + " + e.getMessage());
                }
            }
        }

        //3.给新加的列赋予特殊值
        //如果isPhone或isSMRZSuccess为空
        //赋值为0

        doSpecialActionToNewColumn();

        //4.处理旧游客
        handleOldTourist();
    }

    /**
     * Scans only the USER table. For each row where either flag is null, both flags are set to "0"
     * for that username. For example, a row with isPhone "1" and isSMRZSuccess null ends with
     * isPhone "0". Because the update is keyed by username, every row sharing that name is
     * rewritten, not just the one being scanned.
     */
    private void doSpecialActionToNewColumn() {

        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from USER", null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // The indexes are looked up again on each row although they are the same for every row
            // of this query.
            int isPhoneIndex = cursor.getColumnIndex("isPhone");
            int isSMRZSuccessIndex = cursor.getColumnIndex("isSMRZSuccess");

            // Cursor.getString returns null for an SQL NULL, which is how rows written before
            // these columns existed, or inserted with null arguments, are found.
            if (cursor.getString(isPhoneIndex) == null || cursor.getString(isSMRZSuccessIndex) == null) {
                db.execSQL("update USER set isPhone=? , isSMRZSuccess=? where username=?",
                        new Object[]{"0", "0", cursor.getString(cursor.getColumnIndex("username"))});
            }
        }
        cursor.close();

        db.close();
    }

    /**
     * Loads every USER row whose isTourist is "1" into HYGameUserInfo objects, then handles each
     * by username. A name of exactly 32 characters has all its USER rows deleted. Any other name
     * has its rows rewritten with password "0", loginTime set to now, isTourist "0", and the three
     * remaining flags kept as read. For example, a 10-character tourist name with isBind "1"
     * becomes a non-tourist row with isBind "1" and the current time.
     */
    private void handleOldTourist() {
        db = dbDatabaseHelper.getWritableDatabase();

        List<HYGameUserInfo> userInfoList = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from USER where isTourist=?", new String[]{"1"});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo tmpUserInfo = new HYGameUserInfo();
            tmpUserInfo.setUsername(username);
            tmpUserInfo.setPassword(password);
            // Long.parseLong throws on null or non-numeric text, so every stored loginTime must be
            // a decimal count such as the System.currentTimeMillis strings the add methods write.
            tmpUserInfo.setLogintime(Long.parseLong(loginTime));
            // Only the exact string "1" maps to true; "0", "true" or any other text maps to false,
            // and a null column makes equals throw.
            if (isBind.equals("1")) {
                tmpUserInfo.setBind(true);
            } else {
                tmpUserInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                tmpUserInfo.setTourist(true);
            } else {
                tmpUserInfo.setTourist(false);
            }
            // isPhone and isSMRZSuccess are non-null here because doSpecialActionToNewColumn ran
            // earlier in init and filled any nulls with "0".
            if (isPhone.equals("1")) {
                tmpUserInfo.setIsPhone(true);
            } else {
                tmpUserInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                tmpUserInfo.setIsSMRZSuccess(true);
            } else {
                tmpUserInfo.setIsSMRZSuccess(false);
            }

            userInfoList.add(tmpUserInfo);
        }

        // The list is only non-empty when the query returned tourist rows, so an empty result
        // skips all writes.
        if (cursor != null && userInfoList.size() > 0) {
            for (int i = 0; i < userInfoList.size(); i++) {
                // The branch depends only on the name length: for example, a 31- or 33-character
                // name is converted to a normal row, while exactly 32 characters is deleted.
                if (userInfoList.get(i).getUsername().length() == 32) {
                    //删除老账号的旧数据
                    db.delete(TABLE_NAME_Normal, "username = ?", new String[]{userInfoList.get(i).getUsername()});
                } else {
                    //更新用户数据
                    db.execSQL(UPDATE_TABLE_SQL,
                            new Object[]{"0", System.currentTimeMillis() + "", "0",
                                    userInfoList.get(i).isBind() ? "1" : "0",
                                    userInfoList.get(i).isPhone() ? "1" : "0",
                                    userInfoList.get(i).isSMRZSuccess() ? "1" : "0",
                                    userInfoList.get(i).getUsername()});
                }
            }
        }
        // The cursor stays open until every delete and update has run on the same handle, and both
        // are closed at the end.
        cursor.close();

        db.close();
    }

    /**
     * Table names used by the queries; several statements below spell them out inline, so renaming
     * a table means changing those strings too.
     */
    private static final String TABLE_NAME_Normal = "USER";
    private static final String TABLE_NAME_Tourist = "Tourist";
    /**
     * Every column is text, including loginTime and the flags. The id is an autoincrement key, and
     * username has no unique constraint, so duplicate names can exist. Every update and delete
     * keyed by username then affects all of them.
     */
    private static final String CREATE_TABLE_Normal = "create table if not exists USER(id integer primary key autoincrement, username text, password text,loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";
    /**
     * Same columns as USER, so the same row-reading code serves both tables.
     */
    private static final String CREATE_TABLE_Tourist = "create table if not exists Tourist(id integer primary key autoincrement, username text, password text,loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";

    /**
     * Bind order is password, loginTime, isTourist, isBind, isPhone, isSMRZSuccess, then username
     * for the WHERE clause. Every Object array passed with this statement must follow that order.
     */
    private static final String UPDATE_TABLE_SQL = "update USER set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?";

    /**
     * 更新用户数据（账号不是游客）
     *
     * @param username
     * @param password
     * @param isTourist
     * @param isBind
     * @param isPhone
     * @param isSMRZSuccess
     */
    public void updateNormalUserInfo(String username, String password, String isTourist, String isBind
            , String isPhone, String isSMRZSuccess) {
        // Sets loginTime to the current System.currentTimeMillis value as a string. If no USER row
        // has this username, the statement changes nothing and no row is inserted.
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL(UPDATE_TABLE_SQL,
                new Object[]{password, System.currentTimeMillis() + "", isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();
        // Runs only with external write permission, and passes the internal database file and the
        // external sjsdk.db path to HYGameFileTool.copyFile. The same check-and-copy step ends the
        // other writers, except the XML import below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 用时间来更新用户数据（账号不是游客）
     *
     * @param username
     * @param password
     * @param isTourist
     * @param isBind
     * @param isPhone
     * @param isSMRZSuccess
     */
    public void updateNormalUserInfoWithTime(String username, String password, String isTourist, String isBind
            , String isPhone, String isSMRZSuccess, String time) {

        // Same update as above, but the caller's time string is stored verbatim. It must parse as
        // a long, or later reads through Long.parseLong will throw.
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL(UPDATE_TABLE_SQL,
                new Object[]{password, time, isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 更新用户数据（账号是游客）
     *
     * @param username
     * @param password
     * @param isTourist
     * @param isBind
     * @param isPhone
     * @param isSMRZSuccess
     */
    public void updateTouristUserInfo(String username, String password, String isTourist, String isBind
            , String isPhone, String isSMRZSuccess) {
        // Tourist counterpart of the USER update, with the statement inline but using the same
        // bind order as UPDATE_TABLE_SQL.
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update Tourist set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[]{password, System.currentTimeMillis() + "", isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 用时间来更新用户数据（账号是游客）
     *
     * @param username
     * @param password
     * @param isTourist
     * @param isBind
     * @param isPhone
     * @param isSMRZSuccess
     */
    public void updateTouristUserInfoWithTime(String username, String password, String isTourist, String isBind
            , String isPhone, String isSMRZSuccess, String time) {

        // Tourist update with a caller-supplied time, stored verbatim under the same parsing rule
        // as the USER version.
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update Tourist set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[]{password, time, isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }


    /**
     * 添加/更新用户数据（账号不是游客）
     *
     * @param username
     * @param password
     * @param isTourist
     * @param isBind
     * @param isPhone
     * @param isSMRZSuccess
     */
    public void addNormalUserInfo(String username, String password, String isTourist, String isBind,
                                  String isPhone, String isSMRZSuccess) {

        // A non-null lookup means at least one USER row already has this username. In that case
        // the update branch rewrites every such row instead of inserting a duplicate. Otherwise a
        // new row is inserted with the current time.
        if (searchNormalUserInfoByUserName(username) == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", System.currentTimeMillis() + "");
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            // The update path already runs its own permission check and copy, so when permission
            // is granted the copy below runs a second time for the same file.
            updateNormalUserInfo(username, password, isTourist, isBind, isPhone, isSMRZSuccess);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 用时间来添加/更新用户数据（账号不是游客）
     *
     * @param username
     * @param password
     * @param isTourist
     * @param isBind
     * @param isPhone
     * @param isSMRZSuccess
     */
    public void addNormalUserInfoWithTime(String username, String password, String isTourist, String isBind,
                                          String isPhone, String isSMRZSuccess, String time) {

        // Used by startMergeData, so merged rows keep their original loginTime instead of taking
        // the time of the merge.
        if (searchNormalUserInfoByUserName(username) == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", time);
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            // This update also ends with its own copy step, so the file can be copied twice in one
            // call.
            updateNormalUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, time);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 添加/更新用户数据（账号是游客）
     *
     * @param username
     * @param password
     * @param isTourist
     * @param isBind
     * @param isPhone
     * @param isSMRZSuccess
     */
    public void addTouristUserInfo(String username, String password, String isTourist, String isBind,
                                   String isPhone, String isSMRZSuccess) {

        // Looks for the name in the Tourist table only; a USER row with the same name does not
        // count as found.
        if (searchTouristUserInfoByUserName(username) == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", System.currentTimeMillis() + "");
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Tourist, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            updateTouristUserInfo(username, password, isTourist, isBind, isPhone, isSMRZSuccess);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 用时间来添加/更新用户数据（账号是游客）
     *
     * @param username
     * @param password
     * @param isTourist
     * @param isBind
     * @param isPhone
     * @param isSMRZSuccess
     */
    public void addTouristUserInfoWithTime(String username, String password, String isTourist, String isBind,
                                           String isPhone, String isSMRZSuccess, String time) {

        // Tourist counterpart used by startMergeData; an existing Tourist row takes the old copy's
        // values, including its time.
        if (searchTouristUserInfoByUserName(username) == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", time);
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Tourist, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
            updateTouristUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, time);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 从xml中读取账号信息后添加用户信息
     */
    public void addUserInfoFromXml(String username, String password, String time, String isTourist, String isBind,
                                   String isPhone, String isSMRZSuccess) {

        // Insert-only. When the username already exists in USER, only a log line is written and
        // the stored row is left as it is. This method makes no copy call. Note that the time
        // parameter comes third here, unlike the WithTime methods where it is last.
        if (searchNormalUserInfoByUserName(username) == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", time);
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        } else {
            Log.d("kxd", "found");
        }
    }

    /**
     * 检测表是否为空
     */
    public boolean checkTableIsEmpty() {
        // Returns true only when both tables have zero rows; the Tourist table is queried only
        // after USER turns out to be empty. For example, 0 USER rows and 3 Tourist rows gives
        // false.
        boolean emptyTable = false;
        db = dbDatabaseHelper.getWritableDatabase();

        Cursor cursor_normal = db.rawQuery("select * from " + TABLE_NAME_Normal, null);

        // The empty loop only walks the cursor to its end; the decision comes from getCount, read
        // after the handle is closed.
        for (cursor_normal.moveToFirst(); !cursor_normal.isAfterLast(); cursor_normal.moveToNext()) {
        }
        db.close();

        if (cursor_normal.getCount() == 0) {
            Log.d("kxd", "checkTableIsEmpty user"
                    + "表中没有数据");

            db = dbDatabaseHelper.getWritableDatabase();
            Cursor cursor_tourist = db.rawQuery("select * from " + TABLE_NAME_Tourist, null);

            for (cursor_tourist.moveToFirst(); !cursor_tourist.isAfterLast(); cursor_tourist.moveToNext()) {
            }
            db.close();

            if (cursor_tourist.getCount() == 0) {
                Log.d("kxd", "checkTableIsEmpty " + TABLE_NAME_Tourist
                        + "表中没有数据");
                emptyTable = true;
            } else {
                Log.d("kxd", "checkTableIsEmpty " + TABLE_NAME_Tourist
                        + "表中有数据" + ", count = " + cursor_tourist.getCount());
            }
            cursor_tourist.close();
        } else {
            Log.d("kxd", "checkTableIsEmpty user"
                    + "表中有数据" + ", count = " + cursor_normal.getCount());
        }
        cursor_normal.close();
        return emptyTable;
    }

    /**
     * 获取不为游客账号的所有用户数据
     *
     * @return
     */
    public List<HYGameUserInfo> getAllNormalUserInfo() {
        // Reads only the USER table, so Tourist rows are never included. It returns null rather
        // than an empty list when USER has no rows, so callers must check for null.
        List<HYGameUserInfo> userInfoList = new ArrayList<>();
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo tmpUserInfo = new HYGameUserInfo();
            tmpUserInfo.setUsername(username);
            tmpUserInfo.setPassword(password);
            // A stored loginTime that is null or non-numeric throws here and aborts the whole
            // read.
            tmpUserInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                tmpUserInfo.setBind(true);
            } else {
                tmpUserInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                tmpUserInfo.setTourist(true);
            } else {
                tmpUserInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                tmpUserInfo.setIsPhone(true);
            } else {
                tmpUserInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                tmpUserInfo.setIsSMRZSuccess(true);
            } else {
                tmpUserInfo.setIsSMRZSuccess(false);
            }

            userInfoList.add(tmpUserInfo);
        }
        db.close();

        // The count is taken after the loop; zero rows means the list stayed empty, and it is
        // replaced by null.
        if (cursor.getCount() == 0) {
            Log.d("kxd", "getAllUserInfo "
                    + "表中没有数据");
            userInfoList = null;
        } else {
            Log.d("kxd", "getAllUserInfo "
                    + "表中有数据" + ", count = " + cursor.getCount());
        }
        cursor.close();
        return userInfoList;
    }

    /**
     * 获取两张表中的所有用户数据
     *
     * @return
     */
    public List<HYGameUserInfo> getAllUserInfo() {
        // Returns USER rows first, then Tourist rows, in one list. It returns null only when both
        // tables are empty. For example, 2 USER rows and 0 Tourist rows give a list of 2.
        List<HYGameUserInfo> userInfoList = new ArrayList<>();
        db = dbDatabaseHelper.getWritableDatabase();

        Cursor cursor_normal = db.rawQuery("select * from " + TABLE_NAME_Normal, null);
        for (cursor_normal.moveToFirst(); !cursor_normal.isAfterLast(); cursor_normal.moveToNext()) {
            String username = cursor_normal.getString(cursor_normal.getColumnIndex("username"));
            String password = cursor_normal.getString(cursor_normal.getColumnIndex("password"));
            String loginTime = cursor_normal.getString(cursor_normal.getColumnIndex("loginTime"));
            String isTourist = cursor_normal.getString(cursor_normal.getColumnIndex("isTourist"));
            String isBind = cursor_normal.getString(cursor_normal.getColumnIndex("isBind"));
            String isPhone = cursor_normal.getString(cursor_normal.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor_normal.getString(cursor_normal.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo tmpUserInfo = new HYGameUserInfo();
            tmpUserInfo.setUsername(username);
            tmpUserInfo.setPassword(password);
            tmpUserInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                tmpUserInfo.setBind(true);
            } else {
                tmpUserInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                tmpUserInfo.setTourist(true);
            } else {
                tmpUserInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                tmpUserInfo.setIsPhone(true);
            } else {
                tmpUserInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                tmpUserInfo.setIsSMRZSuccess(true);
            } else {
                tmpUserInfo.setIsSMRZSuccess(false);
            }

            userInfoList.add(tmpUserInfo);
        }
        db.close();

        // A fresh handle is opened for the Tourist read, because the one used for USER was closed
        // just above.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor_tourist = db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
        for (cursor_tourist.moveToFirst(); !cursor_tourist.isAfterLast(); cursor_tourist.moveToNext()) {
            String username = cursor_tourist.getString(cursor_tourist.getColumnIndex("username"));
            String password = cursor_tourist.getString(cursor_tourist.getColumnIndex("password"));
            String loginTime = cursor_tourist.getString(cursor_tourist.getColumnIndex("loginTime"));
            String isTourist = cursor_tourist.getString(cursor_tourist.getColumnIndex("isTourist"));
            String isBind = cursor_tourist.getString(cursor_tourist.getColumnIndex("isBind"));
            String isPhone = cursor_tourist.getString(cursor_tourist.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor_tourist.getString(cursor_tourist.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo tmpUserInfo = new HYGameUserInfo();
            tmpUserInfo.setUsername(username);
            tmpUserInfo.setPassword(password);
            tmpUserInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                tmpUserInfo.setBind(true);
            } else {
                tmpUserInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                tmpUserInfo.setTourist(true);
            } else {
                tmpUserInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                tmpUserInfo.setIsPhone(true);
            } else {
                tmpUserInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                tmpUserInfo.setIsSMRZSuccess(true);
            } else {
                tmpUserInfo.setIsSMRZSuccess(false);
            }

            userInfoList.add(tmpUserInfo);
        }
        db.close();

        // Both counts must be zero for the null return; one row in either table keeps the list.
        if (cursor_normal.getCount() == 0 && cursor_tourist.getCount() == 0) {
            Log.d("kxd", "getAllUserInfo "
                    + "表中没有数据");
            userInfoList = null;
        } else {
            Log.d("kxd", "getAllUserInfo "
                    + "表中有数据" + ", count = " + cursor_normal.getCount() + "," + cursor_tourist.getCount());
        }
        return userInfoList;
    }

    /**
     * 根据username在User表中查询数据库，
     *
     * @param username
     * @return null为未找到
     */
    public Cursor searchNormalUserInfoByUserName(String username) {

        // Returns the query's Cursor positioned on the first row with this username, or null when
        // there is none. The database handle is closed in both branches before returning. The add
        // methods use only the null check, not the row contents.
        db = dbDatabaseHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal + " where username=?", new String[]{username});

        // On an empty result, moveToFirst leaves the cursor after the last row, so isAfterLast is
        // what separates found from not found.
        cursor.moveToFirst();//定位第一个数据
        if (!cursor.isAfterLast()) {
            db.close();
        } else {
            db.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * 根据username在Tourist表中查询数据库，
     *
     * @param username
     * @return null为未找到
     */
    public Cursor searchTouristUserInfoByUserName(String username) {

        // Same lookup against the Tourist table, with the same null-for-not-found result.
        db = dbDatabaseHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Tourist + " where username=?", new String[]{username});

        cursor.moveToFirst();//定位第一个数据
        if (!cursor.isAfterLast()) {
            db.close();
        } else {
            db.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * 删除指定账号在User表中的数据
     *
     * @param username
     */
    public void deleteUserInfo(String username) {
        // Removes every USER row with this name, including duplicates, and leaves Tourist rows
        // with the same name in place. The name is passed as a bound argument rather than joined
        // into the SQL.
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Normal, "username = ?", new String[]{username});//"userName = ?"是复制敏感字符串的一种方法，目的是防止sql注入；
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 删除指定账号在Tourist表中的数据
     *
     * @param username
     */
    public void deleteTouristUserInfo(String username) {
        // Removes every Tourist row with this name and leaves USER untouched, then runs the same
        // permission check and copy step.
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Tourist, "username = ?", new String[]{username});//"userName = ?"是复制敏感字符串的一种方法，目的是防止sql注入；
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            HYGameFileTool.copyFile(HYGameConstants.HYGameSDK_File_Root_Path + "/sjsdk/sjsdk.db", Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjsdk/sjsdk.db");
        }
    }

    /**
     * 判断指定表中是否有指定的列
     *
     * @param db
     * @param table
     * @param column
     * @return
     */
    private boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
        // LIMIT 0 returns no rows but still exposes the table's column names, so getColumnIndex
        // gives -1 exactly when the column is absent. Any exception, such as a missing table,
        // yields false, and the cursor is closed in every case.
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT * FROM " + table + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            result = false;
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 给指定表添加指定键
     *
     * @param db
     * @param table
     * @param columnName
     */
    private void addColumnToTable(SQLiteDatabase db, String table, String columnName) {
        // Builds, for example, "alter table USER add isPhone text default 0", so existing rows
        // read "0" for the new column. The table and column names are joined directly into the
        // SQL, and callers here pass only the class constants and literal column names.
        StringBuilder buffer = new StringBuilder();
        buffer.append("alter table ").append(table)
                .append(" add ").append(columnName).append(" text")
                .append(" default ").append("0");
        db.execSQL(buffer.toString());
    }

    /**
     * 开始合并两个版本的数据
     */
    private void startMergeData(SQLiteDatabase old_db) {

        //把旧数据库两张表中的账号逐条添加/更新到当前数据库对应的表中

        Cursor cursor_normal = old_db.rawQuery("select * from " + TABLE_NAME_Normal, null);

        for (cursor_normal.moveToFirst(); !cursor_normal.isAfterLast(); cursor_normal.moveToNext()) {
            String username = cursor_normal.getString(cursor_normal.getColumnIndex("username"));
            String password = cursor_normal.getString(cursor_normal.getColumnIndex("password"));
            String loginTime = cursor_normal.getString(cursor_normal.getColumnIndex("loginTime"));
            String isTourist = cursor_normal.getString(cursor_normal.getColumnIndex("isTourist"));
            String isBind = cursor_normal.getString(cursor_normal.getColumnIndex("isBind"));
            String isPhone = cursor_normal.getString(cursor_normal.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor_normal.getString(cursor_normal.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo tmpUserInfo = new HYGameUserInfo();
            tmpUserInfo.setUsername(username);
            tmpUserInfo.setPassword(password);
            // A null or non-numeric loginTime in the old copy throws here. The exception reaches
            // the catch in init, leaving rows merged before it in place and skipping the rest.
            tmpUserInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                tmpUserInfo.setBind(true);
            } else {
                tmpUserInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                tmpUserInfo.setTourist(true);
            } else {
                tmpUserInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                tmpUserInfo.setIsPhone(true);
            } else {
                tmpUserInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                tmpUserInfo.setIsSMRZSuccess(true);
            } else {
                tmpUserInfo.setIsSMRZSuccess(false);
            }

            // The raw column strings are passed through, not the booleans set on tmpUserInfo; only
            // the login time comes from that object. The time is turned back into a string for the
            // time-taking add method.
            addNormalUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, tmpUserInfo.getLogintime() + "");
        }

        // The Tourist rows are read only after every USER row has been merged into the internal
        // database.
        Cursor cursor_tourist = old_db.rawQuery("select * from " + TABLE_NAME_Tourist, null);
        for (cursor_tourist.moveToFirst(); !cursor_tourist.isAfterLast(); cursor_tourist.moveToNext()) {
            String username = cursor_tourist.getString(cursor_tourist.getColumnIndex("username"));
            String password = cursor_tourist.getString(cursor_tourist.getColumnIndex("password"));
            String loginTime = cursor_tourist.getString(cursor_tourist.getColumnIndex("loginTime"));
            String isTourist = cursor_tourist.getString(cursor_tourist.getColumnIndex("isTourist"));
            String isBind = cursor_tourist.getString(cursor_tourist.getColumnIndex("isBind"));
            String isPhone = cursor_tourist.getString(cursor_tourist.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor_tourist.getString(cursor_tourist.getColumnIndex("isSMRZSuccess"));

            HYGameUserInfo tmpUserInfo = new HYGameUserInfo();
            tmpUserInfo.setUsername(username);
            tmpUserInfo.setPassword(password);
            // Same parsing rule as the USER loop: a bad loginTime ends the merge here.
            tmpUserInfo.setLogintime(Long.parseLong(loginTime));
            if (isBind.equals("1")) {
                tmpUserInfo.setBind(true);
            } else {
                tmpUserInfo.setBind(false);
            }
            if (isTourist.equals("1")) {
                tmpUserInfo.setTourist(true);
            } else {
                tmpUserInfo.setTourist(false);
            }
            if (isPhone.equals("1")) {
                tmpUserInfo.setIsPhone(true);
            } else {
                tmpUserInfo.setIsPhone(false);
            }
            if (isSMRZSuccess.equals("1")) {
                tmpUserInfo.setIsSMRZSuccess(true);
            } else {
                tmpUserInfo.setIsSMRZSuccess(false);
            }

            // Sends each old Tourist row to the Tourist table only, so a name in both tables of
            // the copy lands in both internal tables.
            addTouristUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, tmpUserInfo.getLogintime() + "");
        }
        // Both cursors are closed only after both loops finish, and old_db is closed last, after
        // which the copy in the "old/" directory is no longer open.
        cursor_normal.close();
        cursor_tourist.close();

        old_db.close();
    }
}
