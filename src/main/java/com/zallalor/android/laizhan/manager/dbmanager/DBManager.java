/*
 * Process-wide singleton over one SQLite file. Every accessor goes through getDatabase, which
 * opens the file on first use, reopens it when it is closed or its path has changed, and runs
 * CREATE TABLE IF NOT EXISTS for every table each time it opens. Each table is a list of TEXT
 * columns plus an autoincrement keyid. openDatabase and closeDatabase must be called in pairs on
 * the same thread, because the transaction belongs to that thread's connection.
 */
package com.zallalor.android.laizhan.manager.dbmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.io.File;

/**
 * 数据库管理类：一个 SQLite 库，建好 DBTools、DBHelper、LoginManager 所用的表。
 * openDatabase/closeDatabase 开始并提交一个事务（可嵌套）；WithoutTransaction 一对只保证库已打开。
 */
public class DBManager {

    private static DBManager instance;

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * The account table takes every entry as a column, since it is created with first = 0. These
     * are the same names as SAccountModel's fields.
     */
    private static final String[] ACCOUNT_COLUMNS = {"accountid", "username", "password", "serverid",
            "realname", "cardno", "mobileno", "photo", "sex", "age", "job", "city", "constellation",
            "hobby", "signature", "height", "games", "store", "stores", "manito", "birthday", "status",
            "star", "distance", "photo1", "width1", "height1", "photo2", "width2", "height2", "photo3",
            "width3", "height3", "photo4", "width4", "height4", "photo5", "width5", "height5", "photo6",
            "width6", "height6", "alipay", "alipayName", "hourPrice", "dayPrice", "weekPrice",
            "monthPrice", "wallet", "money", "society", "societyWallet", "totalWallet", "societyName",
            "latitude", "longitude", "orderCount"};

    /**
     * Each row gives the table name first and then its columns, and createTable skips the name
     * through first = 1. A column added here only reaches newly created databases, because IF NOT
     * EXISTS leaves an existing table unchanged.
     */
    private static final String[][] TABLES = {
            {PublicDefine.KMESSAGEINFO, "fromuserid", "touserid", "message", "readstatus", "time", "accountid"},
            {PublicDefine.KFRIENDINFO, "serverid", "accountid", "username", "friendserverid",
                    "friendaccountid", "friendusername", "friendphoto1", "friendwidth1", "friendheight1", "grouptype"},
            {PublicDefine.KSSTOREMODEL, "id", "parentId", "address", "name", "wallet", "account", "city"},
            {PublicDefine.KSGAMES, "gameId", "name"},
            {PublicDefine.KSPRICEMODEL, "id", "type", "price"},
            {PublicDefine.KSCITYMODEL, "code", "name"},
            {PublicDefine.KSUICACHE, "accountid", "type", "msg"},
    };

    private SQLiteDatabase database;

    /**
     * The database under the storage root, which moves with the storage card: then the database
     * there is opened.
     */
    private synchronized SQLiteDatabase getDatabase() {
        // The path is rebuilt on every call, so a change of storage root is noticed on the next
        // access.
        File file = new File(PublicDefine.getPhoneCardStoragePath() + File.separator
                + PublicDefine.KDBPATH + File.separator + PublicDefine.KDBNAME);
        if (database == null || !database.isOpen() || !file.getPath().equals(database.getPath())) {
            // The folder must exist before openOrCreateDatabase can create the file in it.
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (String[] table : TABLES) {
                createTable(table[0], table, 1);
            }
            createTable(PublicDefine.KACCOUNTINFO, ACCOUNT_COLUMNS, 0);
        }
        return database;
    }

    /**
     * For example, {"t", "a", "b"} with first = 1 gives "CREATE TABLE IF NOT EXISTS t (keyid
     * INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b TEXT)".
     */
    private void createTable(String name, String[] columns, int first) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (keyid INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = first; i < columns.length; i++) {
            sql.append(", ").append(columns[i]).append(" TEXT");
        }
        database.execSQL(sql.append(")").toString());
    }

    public void openDatabase() {
        // SQLite transactions nest here. Only the outermost matching closeDatabase actually
        // commits.
        getDatabase().beginTransaction();
    }

    /** Ends the transaction on the database that openDatabase began it on. */
    public void closeDatabase() {
        // Uses the field directly rather than getDatabase, so it must follow an openDatabase.
        // Every section is marked successful, so nothing is ever rolled back here.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public void openDatabaseWithoutTransaction() {
        getDatabase();
    }

    /**
     * Nothing to release: the connection stays open for later calls.
     */
    public void closeDatabaseWithoutTransaction() {
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        // Works without openDatabase, and runs inside the transaction if this thread has one open.
        // The same holds for insert, update and delete.
        return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, ContentValues values) {
        return getDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }
}
