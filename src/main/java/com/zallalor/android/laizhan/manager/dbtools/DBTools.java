/*
 * Static helpers that read and write the app's local database through the shared DBManager
 * singleton: chat messages, friends, account profiles, stores, games, prices, cities and cached UI
 * text. Each method gets the singleton, opens the database, runs one or more inserts, updates,
 * deletes or queries, and closes it before returning, so callers never manage the connection.
 * Query results come back through PublicDefine.readAllValue as lists whose elements are cast to
 * ContentValues, one per row. Chat and friend data are tied to the user that AccountInfo reports
 * as current, so a user must be set before those methods run.
 */
package com.zallalor.android.laizhan.manager.dbtools;

import android.content.ContentValues;
import android.database.Cursor;

import com.zallalor.android.laizhan.manager.dbmanager.DBManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SCityModel;
import com.zallalor.android.laizhan.model.SGames;
import com.zallalor.android.laizhan.model.SPriceModel;
import com.zallalor.android.laizhan.model.SStoreModel;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.util.ArrayList;
import java.util.Collections;

/**
 * DBTools
 * 数据库工具类
 * 只使用public方法
 */
public class DBTools {

    /**
     * 存入chatMessage
     */
    public static void saveChatMsg(String fromuserid, String touserid, String messageStr, String readstatus, String time) {
        // The row is stamped with the current user's accountid, so AccountInfo must hold a
        // logged-in user or getCurrentUser() fails here. No duplicate check is done; calling twice
        // with the same arguments stores two messages.
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("fromuserid", fromuserid);
        values.put("touserid", touserid);
        values.put("message", messageStr);
        values.put("readstatus", readstatus);
        values.put("time", time);
        // This accountid column is written here but not used by any chat query in this class; they
        // match on the fromuserid/touserid pair only.
        values.put("accountid", AccountInfo.getInstance().getCurrentUser().accountid);

        // Insert happens before closeDatabase, so a failure inside insert leaves the open/close
        // pair unbalanced unless DBManager handles it.
        dbManager.insert("MessageInfo", values);
        dbManager.closeDatabase();
    }

    /**
     * 更新chatMessage的readstatus
     */
    public static void updateChatMsgReadStatus(String fromuserid, String touserid, String readstatuc, String time) {
        // A single message is identified by its conversation pair plus its time value, not by a
        // row id. Any other message in the same conversation with an identical time string is
        // updated too.
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("fromuserid", fromuserid);
        values.put("touserid", touserid);
        values.put("readstatus", readstatuc);
        values.put("time", time);
        // The two parameters are bound twice in swapped order so the match works whichever side
        // sent the message. For example A→B at time T matches both (from=A,to=B) and (from=B,to=A)
        // rows with time T. The from/to and time values are rewritten with the same values they
        // matched on, so only readstatus actually changes.
        dbManager.update("MessageInfo", values, "((fromuserid = ? and touserid = ?) or (fromuserid = ? and touserid = ?)) and time = ?", new String[]{fromuserid, touserid, touserid, fromuserid, time});
        dbManager.closeDatabase();
    }

    /**
     * Despite the name, this returns the unread rows themselves, not a number. It collects every
     * MessageInfo row where the given account is either sender or receiver and readstatus is
     * exactly 'no'.
     */
    public static ArrayList queryChatMsgUnreadCount(String accountid) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // The 'no' literal sits inside the SQL, so rows with a null or any other readstatus value
        // are not counted as unread here.
        Cursor cursor = dbManager.query("MessageInfo", null, "(fromuserid = ? or touserid = ?) and readstatus = 'no'", new String[]{accountid, accountid}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    /**
     * 读取chatMessage
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList queryChatMsg(String fromuserid, String touserid, int startrownum, int endrownum) {
        ArrayList<Object> values = new ArrayList<Object>();
        // The range is 1-based with an exclusive end; anything else (startrownum below 1 or end
        // not greater than start) returns an empty list without touching the database.
        if (startrownum >= 1 && endrownum > startrownum) {
            // Worked example: startrownum 1 and endrownum 21 give offset 0 and limit 20, so the
            // newest 20 messages of the conversation are fetched; 21 and 41 give offset 20, limit
            // 20, the next older page.
            int offset = startrownum - 1;
            int limit = endrownum - startrownum;
            DBManager dbManager = DBManager.getInstance();
            dbManager.openDatabase();
            // Sorting by time desc before applying the "offset,limit" string (for example "0,20")
            // makes paging start from the most recent message. Ordering relies on the time strings
            // sorting correctly as text.
            Cursor cursor = dbManager.query("MessageInfo", null, "(fromuserid = ? and touserid = ?) or (fromuserid = ? and touserid = ?)", new String[]{fromuserid, touserid, touserid, fromuserid}, null, null, "time desc", offset + "," + limit);
            values = PublicDefine.readAllValue(cursor);

            // 读取到的未读消息标记为已读
            for (Object contentValuesTmp : values) {
                ContentValues contentValues = (ContentValues) contentValuesTmp;
                // Rows with a null readstatus are skipped; any non-null value other than "yes"
                // (such as "no") is rewritten to "yes".
                if (contentValues.get("readstatus") != null && !contentValues.get("readstatus").equals("yes")) {
                    updateChatMsgReadStatus((String) contentValues.get("fromuserid"), (String) contentValues.get("touserid"), "yes", (String) contentValues.get("time"));
                }
            }
            cursor.close();
            dbManager.closeDatabase();
            // The page was fetched newest first; reversing puts it oldest first, the usual
            // top-to-bottom chat order. The ContentValues inside still hold the readstatus read
            // before the update above.
            Collections.reverse(values);
        }
        return values;
    }

    /**
     * Counts unread messages between the two users in either direction; only the readstatus column
     * is fetched since just the row count is needed.
     */
    public static int queryChatMsgCount(String fromuserid, String touserid) {
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        Cursor cursor = dbManager.query("MessageInfo", new String[]{"readstatus"}, "((fromuserid = ? and touserid = ?) or (fromuserid = ? and touserid = ?)) and readstatus = 'no'", new String[]{fromuserid, touserid, touserid, fromuserid}, null, null, null, null);
        int count = 0;
        if (cursor != null) {
            // getCount gives the number of matching rows, so zero unread messages yields 0.
            count = cursor.getCount();
        }
        cursor.close();
        dbManager.closeDatabase();
        return count;
    }

    /**
     * 获取最新一条聊天消息
     *
     * @return ContentValues
     */
    public static ContentValues queryLatestChatMsg(String fromuserid, String touserid) {
        // Offset 0 with limit 1 over a time-descending sort picks the single newest message of the
        // conversation in either direction.
        int offset = 0;
        int limit = 1;
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        Cursor cursor = dbManager.query("MessageInfo", null, "(fromuserid = ? and touserid = ?) or (fromuserid = ? and touserid = ?)", new String[]{fromuserid, touserid, touserid, fromuserid}, null, null, "time desc", offset + "," + limit);
        ArrayList<Object> values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        // An empty ContentValues is returned, never null, when the conversation has no messages,
        // so callers must check its contents rather than test for null.
        ContentValues contentValues = new ContentValues();
        if (values.size() > 0) {
            contentValues = (ContentValues) values.get(0);
        }
        return contentValues;
    }

    /**
     * 存入好友信息，表名FriendInfo
     */
    public static void saveFriendInfo(SAccountModel model, String grouptype) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Looks up whether the current user already has this friend, keyed by the pair (current
        // accountid, friend accountid).
        Cursor cursor = dbManager.query("FriendInfo", new String[]{"friendaccountid"}, "(accountid = ? and friendaccountid = ?)", new String[]{AccountInfo.getInstance().getCurrentUser().accountid, model.accountid}, null, null, null, null);
        // New friend: a full row is inserted, copying the current user's serverid, accountid and
        // username next to the friend's details and the grouptype.
        if (cursor == null || cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("serverid", AccountInfo.getInstance().getCurrentUser().serverid);
            values.put("accountid", AccountInfo.getInstance().getCurrentUser().accountid);
            values.put("username", AccountInfo.getInstance().getCurrentUser().username);
            values.put("friendserverid", model.serverid);
            values.put("friendaccountid", model.accountid);
            values.put("friendusername", model.username);
            values.put("friendphoto1", model.photo1);
            values.put("friendwidth1", model.width1);
            values.put("friendheight1", model.height1);
            values.put("grouptype", grouptype);
            dbManager.insert("FriendInfo", values);
        } else {
            // Existing friend: only the display name and first photo with its width and height are
            // refreshed; serverid and grouptype stay as first saved.
            ContentValues values = new ContentValues();
            values.put("friendusername", model.username);
            values.put("friendphoto1", model.photo1);
            values.put("friendwidth1", model.width1);
            values.put("friendheight1", model.height1);
            // The same key pair as the lookup is used so only this friend row of the current user
            // is changed.
            dbManager.update("FriendInfo", values, "(accountid = ? and friendaccountid = ?)", new String[]{AccountInfo.getInstance().getCurrentUser().accountid, model.accountid});
        }
        cursor.close();

        dbManager.closeDatabase();
    }

    /**
     * 读取当前账户的好友信息
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList queryFriendInfo(String grouptype) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Returns every FriendInfo row owned by the current user, filtered only by accountid.
        Cursor cursor = dbManager.query("FriendInfo", null, "accountid = ?", new String[]{AccountInfo.getInstance().getCurrentUser().accountid}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    /**
     * 存入账户信息，表名AccountInfo，根据serverid唯一识别，存在即覆盖，不存在即插入
     */
    public static void saveAccountInfo(SAccountModel model) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // All profile fields of the model are copied column by column; a field added to
        // SAccountModel is not stored until a matching put and column are added here and read back
        // in queryAccountInfoByAccountid.
        ContentValues values = new ContentValues();
        values.put("accountid", model.accountid);
        values.put("username", model.username);
        values.put("password", model.password);
        values.put("serverid", model.serverid);
        values.put("realname", model.realname);
        values.put("cardno", model.cardno);
        values.put("mobileno", model.mobileno);
        values.put("photo", model.photo);
        values.put("sex", model.sex);
        values.put("age", model.age);
        values.put("job", model.job);
        values.put("city", model.city);
        values.put("constellation", model.constellation);
        values.put("hobby", model.hobby);
        values.put("signature", model.signature);
        values.put("height", model.height);
        values.put("games", model.games);
        values.put("store", model.store);
        values.put("stores", model.stores);
        values.put("manito", model.manito);
        values.put("birthday", model.birthday);
        values.put("status", model.status);
        values.put("star", model.star);
        values.put("distance", model.distance);
        values.put("photo1", model.photo1);
        values.put("width1", model.width1);
        values.put("height1", model.height1);
        values.put("photo2", model.photo2);
        values.put("width2", model.width2);
        values.put("height2", model.height2);
        values.put("photo3", model.photo3);
        values.put("width3", model.width3);
        values.put("height3", model.height3);
        values.put("photo4", model.photo4);
        values.put("width4", model.width4);
        values.put("height4", model.height4);
        values.put("photo5", model.photo5);
        values.put("width5", model.width5);
        values.put("height5", model.height5);
        values.put("photo6", model.photo6);
        values.put("width6", model.width6);
        values.put("height6", model.height6);
        values.put("alipay", model.alipay);
        values.put("alipayName", model.alipayName);
        values.put("hourPrice", model.hourPrice);
        values.put("dayPrice", model.dayPrice);
        values.put("weekPrice", model.weekPrice);
        values.put("monthPrice", model.monthPrice);
        values.put("wallet", model.wallet);
        values.put("money", model.money);
        values.put("society", model.society);
        values.put("societyWallet", model.societyWallet);
        values.put("totalWallet", model.totalWallet);
        values.put("societyName", model.societyName);
        values.put("latitude", model.latitude);
        values.put("longitude", model.longitude);
        values.put("orderCount", model.orderCount);

        // Delete then insert gives replace-by-serverid behaviour: at most one row per serverid
        // survives, and a new row is written even if none existed. The two steps are separate
        // calls, not shown as one transaction.
        dbManager.delete("AccountInfo", "serverid = ?", new String[]{model.serverid});
        dbManager.insert("AccountInfo", values);
        dbManager.closeDatabase();
    }

    /**
     * 根据accountid 查询AccountInfo表
     */
    @SuppressWarnings("rawtypes")
    public static SAccountModel queryAccountInfoByAccountid(String accountid) {
        // Rows are saved keyed by serverid but looked up here by accountid; if several rows share
        // an accountid, only the first returned is used.
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        Cursor cursor = dbManager.query("AccountInfo", null, "accountid = ?", new String[]{accountid}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();

        // null is returned when no row matches, so callers must handle a missing account.
        SAccountModel model = null;
        if (PublicDefine.isArrListLengthMoreThanZero(values)) {
            model = new SAccountModel();
            ContentValues contentValues = (ContentValues) values.get(0);
            model.accountid = (String) contentValues.get("accountid");
            model.age = (String) contentValues.get("age");
            model.birthday = (String) contentValues.get("birthday");
            model.cardno = (String) contentValues.get("cardno");
            model.city = (String) contentValues.get("city");
            model.constellation = (String) contentValues.get("constellation");
            model.games = (String) contentValues.get("games");
            model.height = (String) contentValues.get("height");
            model.hobby = (String) contentValues.get("hobby");
            model.job = (String) contentValues.get("job");
            model.manito = (String) contentValues.get("manito");
            model.mobileno = (String) contentValues.get("mobileno");
            model.password = (String) contentValues.get("password");
            model.realname = (String) contentValues.get("realname");
            model.serverid = (String) contentValues.get("serverid");
            model.sex = (String) contentValues.get("sex");
            model.signature = (String) contentValues.get("signature");
            model.username = (String) contentValues.get("username");
            model.status = (String) contentValues.get("status");
            model.store = (String) contentValues.get("store");
            model.stores = (String) contentValues.get("stores");
            model.star = (String) contentValues.get("star");
            model.distance = (String) contentValues.get("distance");
            model.photo1 = (String) contentValues.get("photo1");
            model.width1 = (String) contentValues.get("width1");
            model.height1 = (String) contentValues.get("height1");
            model.photo2 = (String) contentValues.get("photo2");
            model.width2 = (String) contentValues.get("width2");
            model.height2 = (String) contentValues.get("height2");
            model.photo3 = (String) contentValues.get("photo3");
            model.width3 = (String) contentValues.get("width3");
            model.height3 = (String) contentValues.get("height3");
            model.photo4 = (String) contentValues.get("photo4");
            model.width4 = (String) contentValues.get("width4");
            model.height4 = (String) contentValues.get("height4");
            model.photo5 = (String) contentValues.get("photo5");
            model.width5 = (String) contentValues.get("width5");
            model.height5 = (String) contentValues.get("height5");
            model.photo6 = (String) contentValues.get("photo6");
            model.width6 = (String) contentValues.get("width6");
            model.height6 = (String) contentValues.get("height6");
            model.alipay = (String) contentValues.get("alipay");
            model.alipayName = (String) contentValues.get("alipayName");
            model.hourPrice = (String) contentValues.get("hourPrice");
            model.dayPrice = (String) contentValues.get("dayPrice");
            model.weekPrice = (String) contentValues.get("weekPrice");
            model.monthPrice = (String) contentValues.get("monthPrice");
            model.wallet = (String) contentValues.get("wallet");
            model.money = (String) contentValues.get("money");
            model.society = (String) contentValues.get("society");
            model.societyWallet = (String) contentValues.get("societyWallet");
            model.totalWallet = (String) contentValues.get("totalWallet");
            model.societyName = (String) contentValues.get("societyName");
            model.latitude = (String) contentValues.get("latitude");
            model.longitude = (String) contentValues.get("longitude");
            model.orderCount = (String) contentValues.get("orderCount");
        }
        // The cursor was already closed after reading, so the mapping above works only on the
        // copied ContentValues; the database is closed just before returning.
        dbManager.closeDatabase();
        return model;
    }

    // SStoreModel

    /**
     * 读取所有的SStoreModel
     */
    public static ArrayList queryStores() {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // With no selection, every stored store row is returned in the database's default order.
        Cursor cursor = dbManager.query("SStoreModel", null, null, null, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    /**
     * 根据id读取SStoreModel
     */
    public static ArrayList queryOneStores(String id) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Matches on the id column; the result is a list because saveStores does not prevent
        // duplicate ids, so more than one row can come back.
        Cursor cursor = dbManager.query("SStoreModel", null, "id = ?", new String[]{id}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    /**
     * 存储SStoreModel
     */
    public static void saveStores(SStoreModel model) {
        // Plain insert with no existence check: saving the same id twice yields two rows.
        // deleteAllSStoreModel is the only way shown here to clear old entries before reloading.
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("id", model.id);
        values.put("parentId", model.parentId);
        values.put("address", model.address);
        values.put("name", model.name);
        values.put("wallet", model.wallet);
        values.put("account", model.account);
        values.put("city", model.city);
        dbManager.insert("SStoreModel", values);
        dbManager.closeDatabase();
    }

    public static void deleteAllSStoreModel() {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // A null where clause deletes every row in SStoreModel.
        dbManager.delete("SStoreModel", null, null);
        dbManager.closeDatabase();
    }

    // SGames

    /**
     * 读取所有的SGames
     */
    public static ArrayList queryGames() {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Returns all game rows with no filter or ordering.
        Cursor cursor = dbManager.query("SGames", null, null, null, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    /**
     * 读取一个的SGames
     */
    public static ArrayList queryOneGames(String gameid) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Matches on the gameId column; the list may hold several rows since saveGames does not
        // deduplicate.
        Cursor cursor = dbManager.query("SGames", null, "gameId = ?", new String[]{gameid}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    /**
     * 存储SGames
     */
    public static void saveGames(SGames model) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("gameId", model.gameId);
        values.put("name", model.name);
        // Only gameId and name are stored; saving the same game again adds another row rather than
        // replacing it.
        dbManager.insert("SGames", values);
        dbManager.closeDatabase();
    }

    public static void deleteAllGames() {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // A null where clause empties the whole SGames table.
        dbManager.delete("SGames", null, null);
        dbManager.closeDatabase();
    }


    // SPriceModel

    /**
     * 存储SPriceModel
     */
    public static void savePriceMode(SPriceModel model) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("id", model.id);
        values.put("type", model.type);
        values.put("price", model.price);
        // Inserts id, type and price with no duplicate check, so repeated saves accumulate rows
        // until deleteAllPrice runs.
        dbManager.insert("SPriceModel", values);
        dbManager.closeDatabase();
    }

    /**
     * 读取一种SPriceModel
     */
    public static ArrayList queryOneKindByType(String type) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Returns every price row whose type column equals the given string.
        Cursor cursor = dbManager.query("SPriceModel", null, "type = ?", new String[]{type}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    /**
     * 根据id读取SPriceModel
     */
    public static ArrayList queryOneByid(String id) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Looks up price rows by id; the result is a list and can be empty or hold duplicates.
        Cursor cursor = dbManager.query("SPriceModel", null, "id = ?", new String[]{id}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    public static void deleteAllPrice() {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // A null where clause removes every row from SPriceModel.
        dbManager.delete("SPriceModel", null, null);
        dbManager.closeDatabase();
    }


    // SCityModel

    /**
     * 读取所有的SCityModel
     */
    public static ArrayList queryCitys() {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Returns every stored city row with no filter.
        Cursor cursor = dbManager.query("SCityModel", null, null, null, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    public static ArrayList queryOneCity(String code) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Matches cities on their code column rather than a numeric id.
        Cursor cursor = dbManager.query("SCityModel", null, "code = ?", new String[]{code}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        dbManager.closeDatabase();
        return values;
    }

    public static void saveCity(SCityModel model) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("code", model.code);
        values.put("name", model.name);


        // Only code and name are stored; repeated saves of one city create duplicate rows.
        dbManager.insert("SCityModel", values);

        dbManager.closeDatabase();
    }

    public static void deleteAllCitys() {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // A null where clause clears all rows in SCityModel.
        dbManager.delete("SCityModel", null, null);
        dbManager.closeDatabase();

    }

    // SUICache
    public static void saveUICacheWithoutAccountid(String type, String msg) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Deleting by type alone before inserting keeps one row per type, but it also removes rows
        // of that type saved with an accountid by saveUICacheWithAccountid.
        dbManager.delete("SUICache", "type = ?", new String[]{type});
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("msg", msg);
        dbManager.insert("SUICache", values);

        dbManager.closeDatabase();
    }

    public static void saveUICacheWithAccountid(String accountid, String type, String msg) {
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Deleting on both accountid and type first makes this a replace: each account keeps at
        // most one cached message per type.
        dbManager.delete("SUICache", "accountid = ? and type = ?", new String[]{accountid, type});
        ContentValues values = new ContentValues();
        values.put("accountid", accountid);
        values.put("type", type);
        values.put("msg", msg);
        dbManager.insert("SUICache", values);

        dbManager.closeDatabase();
    }

    public static String queryUICacheWithAccountid(String accountid, String type) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        // Only rows saved with a matching accountid are found; rows stored without an accountid
        // have no value in that column and do not match.
        Cursor cursor = dbManager.query("SUICache", null, "accountid = ? and type = ?", new String[]{accountid, type}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        // Starting from an empty ContentValues means the get below returns null when nothing is
        // cached, instead of throwing.
        ContentValues contentValues = new ContentValues();
        if (PublicDefine.isArrListLengthMoreThanZero(values)) {
            contentValues = (ContentValues) values.get(0);
        }
        dbManager.closeDatabase();
        // Returns the cached text, or null when no row exists for this account and type.
        return (String) contentValues.get("msg");
    }

    public static String queryUICacheWithoutAccountid(String type) {
        ArrayList<Object> values = new ArrayList<Object>();
        DBManager dbManager = DBManager.getInstance();
        dbManager.openDatabase();
        Cursor cursor = dbManager.query("SUICache", null, "type = ?", new String[]{type}, null, null, null, null);
        values = PublicDefine.readAllValue(cursor);
        cursor.close();
        ContentValues contentValues = new ContentValues();
        // msg stays null when no row of this type exists; each branch closes the database itself
        // before returning.
        String msg = null;
        if (PublicDefine.isArrListLengthMoreThanZero(values)) {
            contentValues = (ContentValues) values.get(0);
            dbManager.closeDatabase();
            msg = (String) contentValues.get("msg");
        } else {
            dbManager.closeDatabase();
        }

        return msg;
    }
}
