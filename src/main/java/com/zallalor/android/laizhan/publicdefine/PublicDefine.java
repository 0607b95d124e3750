/*
 * Shared constants and static helpers for the app. The constants cover the backend base address,
 * endpoint names ending in ".action", cache keys, preference keys and XMPP connection settings.
 * Several helpers depend on one another: getPhoneCardStoragePath builds on isSDCardValid, and
 * saveBitmap builds on getPhoneCardStoragePath. jidToAccount and accountToJid convert in opposite
 * directions using KXMPPSERVERNAME. getMillisecondStr and getDateStr use the same format and fixed
 * GMT+08 zone. The storage fallback and isNetworkConnected need MyApplication.getInstance() to
 * return a live instance.
 */
package com.zallalor.android.laizhan.publicdefine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zallalor.android.laizhan.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicDefine {

    /**
     * Read once, when the class loads, from the "laizhan.server.url" system property, with the
     * literal used when that property is unset. The value ends in '/', so concatenating an action
     * name gives a complete path.
     */
    public static final String KSERVERIP = System.getProperty("laizhan.server.url", "http://203.0.113.10/");

    /**
     * KROOTPATH is the folder under the storage root chosen by getPhoneCardStoragePath, and
     * saveBitmap places KDBPATH under that folder.
     */
    public static final String KDBPATH = "db";
    public static final String KDBNAME = "laizhan.db";
    public static final String KROOTPATH = "laizhan";

    /**
     * The pattern uses 24-hour HH, so "2000-01-01 13:05:00" is one valid value; the three time
     * helpers all parse or format with this pattern.
     */
    public static final String KTIMEFORMATSTRING = "yyyy-MM-dd HH:mm:ss";

    public static final String KNEWMESSAGE = "KNEWMESSAGE";
    public static final String KORDERMESSAGE = "abcd";

    public static final String KFILEUPACTION = "fileUp.action";

    public static final String KALIPAYRESULT = "KALIPAYRESULT";

    public static final String KLOGINACTION = "Login_login.action";
    public static final String KAUTHCODEACTION = "Login_authCode.action";
    public static final String KVERIFYAUTHCODEACTION = "Login_verifyAuthCode.action";
    public static final String KRESETPASSWORDACTION = "Login_resetPassword.action";
    public static final String KREGISTERACTION = "Login_register.action";
    public static final String KCHECKMOBILEACTION = "Login_isAccountExist.action";
    public static final String KUPDATEACTION = "Login_update.action";
    public static final String KAPPLYFORACTION = "Account_applyFor.action";
    public static final String KUPDATEPASSWORD = "Account_updatePassword.action";

    public static final String KFINDAPPVER = "General_findAppVer.action";
    public static final String KFINDCITYBYSTART = "General_findCityByStart.action";
    public static final String KFINDSTOREBYSTART = "General_findStoreByStart.action";
    public static final String KFINDGAMESBYSTART = "General_findGamesByStart.action";
    public static final String KFINDPRICEBYSTART = "General_findPriceByStart.action";
    public static final String KACCOUNTFINDBYNAMEACTION = "Account_findByName.action";

    public static final String KACCOUNTFINDACCOUNTACTION = "Account_findAccount.action";//查询个人信息
    public static final String KUPDATESTATUSACTION = "Account_updateStatus.action";//更新状态
    public static final String KFINDGRATUITYACTION = "Account_findGratuityByStart.action";//赏金记录
    public static final String KFINDREVIEWSACTION = "Account_findReviewsByStart.action";//点评记录
    public static final String KFINDORDERBYSTARTACTION = "Account_findOrdersByStart.action";//接手记录
    public static final String KUPDATELONGANDLATACTION = "Account_updateLongAndLat.action";//更新经纬度
    public static final String KGRATUITY = "Account_gratuity.action";//赏金
    public static final String KSAVEORDERACTION = "Account_saveOrder.action";
    public static final String KSAVEINFORMACTION = "Account_saveInform.action";
    public static final String KPRAISEACTION = "Account_praise.action";
    public static final String KMATCHFINDBYIDACTION = "Match_findById.action";


    public static final String KFINDGRATUITYRECORDACTION = "Account_findGraRecordByStart.action";
    public static final String KFINDGRATUITYTYPEACTION = "Account_findGratuityTypeByStart.action";
    public static final String KMATCHFINDBYACCOUNTACTION = "Match_findByAccount.action";
    public static final String KMATCHSAVEMATCHDETAILACTION = "Match_saveMatchDetail.action";
    public static final String KSAVEDEPOSITSACTION = "Account_saveDeposits.action";
    public static final String KGETMATCHLISTACTION = "Match_findByStatus.action";

    public static final String KALIPAYNOTIFY ="Alipay_tradeNotify.action";
    public static final String KFINDINFORMTYPE ="General_findInformType.action";
    public static final String KFINDINFORMBYSTART = "Account_findInformByStart.action";
    public static final String KFINDAPPUSERREDRECORDACTION = "Merchant_findAppUserRedRecord.action";
    public static final String KFINDAPPWEL = "General_findWelcome.action";
    public static final String KSAVEREVIEWSACTION = "Account_saveReviews.action";
    public static final String KGETREDPACKETACTION = "Merchant_getRedPacketSequence.action";
    public static final String KBACKRECORDACTION = "Merchant_backRedRecord.action";
    public static final String KSAVEDYNAMIC = "Account_saveDynamic.action";
    public static final String KFINDDYNAMIC = "Account_findDynamic.action";
    public static final String KFINDDYNAMICREVIEWS = "Account_findDynamicReviews.action";
    public static final String KSAVEDYNAMICREVIEWS =  "Account_saveDynamicReviews.action";

    public static final String KGETGODLIST = "Account_findManito.action";
    public static final String KGETGODNESSLIST = "Account_findGoddess.action";

    public static final String KGENRECOMMEND = "Hotlist_genRecommends.action";
    public static final String KIMPRECOMMEND = "Hotlist_impRecommends.action";
//控制台打印
    public static final boolean KLOGSWITCH = true;
//缓存数据

    public static final String KSCITYMODEL = "SCityModel";
    public static final String KSSTOREMODEL = "SStoreModel";
    public static final String KSGAMES = "SGames";
    public static final String KSPRICEMODEL = "SPriceModel";
    public static final String KSUICACHE = "SUICache";
    /**
     * Each cache key from here down that ends in ".action" is the same string as its matching
     * endpoint constant, so the two compare equal.
     */
    public static final String KGENRECOMMENDCACHE = "Hotlist_genRecommends.action";
    public static final String KIMPRECOMMENDCACHE = "Hotlist_impRecommends.action";
    public static final String KFINDDYNAMICCACHE = "Account_findDynamic.action";
    public static final String KFINDSOCIETYBYSTART = "Account_findSocietyByStart.action";
    public static final String KFINDSOCIETYMEMBERBYSTART = "Account_findSocietyMemberByStart.action";
    public static final String KACCOUNTINFO = "AccountInfo";
    public static final String KMESSAGEINFO ="MessageInfo";
    public static final String KFRIENDINFO = "FriendInfo";
    public static final String KGETMATCHLISTACTIONCACHE = "Match_findByStatus.action";
    public static final String KFINDREVIEWSACTIONCACHE = "Account_findReviewsByStart.action";
    public static final String KGETGODLISTCACHE = "Account_findManito.action";
    public static final String KGETGODNESSLISTCACHE = "Account_findGoddess.action";


    public static final String KAUTOLOGIN = "AUTO_LOGIN";
    public static final String KAUTOUSERNAME = "AUTO_USERNAME";

    /**
     * KREAD and KSEND are both "yes", and KUNREAD and KRECEIVE are both "no"; only the field a
     * value is stored in tells the two meanings apart.
     */
    public static final String KREAD = "yes";
    public static final String KUNREAD = "no";
    public static final String KSEND = "yes";
    public static final String KRECEIVE = "no";

    //app_welcome
    public static final String KWELCOME_PATH = "WELCOME_PATH";
    public static final String KWELCOME = "WELCOME";


    /**
     * The XMPP host and port are read from system properties when the class loads.
     * Integer.getInteger returns 5222 when "laizhan.xmpp.port" is missing or not a number.
     */
    public static final String KXMPPSERVERIP = System.getProperty("laizhan.xmpp.host", "203.0.113.20");
    /**
     * The domain part of every JID that accountToJid builds and jidToAccount strips.
     */
    public static final String KXMPPSERVERNAME = "yuezhan";
    public static final int KXMPPSERVERPORT = Integer.getInteger("laizhan.xmpp.port", 5222);

    /**
     * Returns the external storage root when its state is MEDIA_MOUNTED, and otherwise returns an
     * empty string, which getPhoneCardStoragePath tests for with length() == 0.
     */
    public static String isSDCardValid() {
        // 检测SDCARD可用性，未挂载时返回空字符串
        String sdcardPath = "";
        boolean externalStorageAvailable = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (externalStorageAvailable) {
            sdcardPath = Environment.getExternalStorageDirectory().getPath();
        }

        return sdcardPath;
    }

    public static String getPhoneCardStoragePath() {
        String sdcardPath = isSDCardValid();
        String installRootPath = "";
        // With no mounted card, the fallback is the parent of the app's files directory (its
        // private data directory) plus "laizhan"; this path needs MyApplication to be initialised.
        if (sdcardPath.length() == 0) {
            // 无SD卡时存储到程序数据目录
            MyApplication app = MyApplication.getInstance();
            installRootPath = app.getApplicationContext().getFilesDir().getParent()
                    + File.separator + PublicDefine.KROOTPATH;

            // 检测目录是否已存在
            File dirCheck = new File(installRootPath);
            // The directory is created, and the chmod attempted, only the first time; an
            // IOException from exec is printed and the path is still returned.
            if (!dirCheck.exists()) {
                dirCheck.mkdirs();
                // 改变目录的读写权限
                String command = "chmod " + installRootPath + " 777 && busybox chmod "
                        + installRootPath + "777";
                try {
                    Runtime.getRuntime().exec(command);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // For example, a card at /storage/emulated/0 gives /storage/emulated/0/laizhan. This
            // branch does not create the directory, so callers such as saveBitmap make it
            // themselves.
            installRootPath = sdcardPath + File.separator + PublicDefine.KROOTPATH;
        }

        return installRootPath;
    }

    /************************************************************************
     * 通用
     ***********************************************************************/

    public static boolean isStringLengthMoreThanZero(String checkStr) {

        boolean result = false;
        if (checkStr != null) {
            if (checkStr.length() > 0) {
                result = true;
            }

        }

        return result;
    }

    /**
     * As with the string check, both null and an empty list give false.
     */
    public static boolean isArrListLengthMoreThanZero(ArrayList checkArr) {
        boolean result = false;
        if (checkArr != null) {
            if (checkArr.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isHashmapLengthMoreThanZero(HashMap checkDic) {
        boolean result = false;
        if (checkDic != null) {
            if (checkDic.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /************************************************************************
     * 通讯相关
     ***********************************************************************/

    //----------------------
    // function:jid转帐号
    // param:jid
    //
    //----------------------
    public static String jidToAccount(String jid) {

        // The input is returned unchanged when it is null or empty, or when it has no "@yuezhan".
        // For example, "user1@yuezhan/res" finds "@yuezhan" at index 5 and yields "user1", while
        // "user1@other" comes back whole.
        String account = jid;

        if (isStringLengthMoreThanZero(jid)) {
            // lastIndexOf takes the final occurrence, so an account that itself contains
            // "@yuezhan" keeps everything before the last one.
            int index = jid.lastIndexOf("@" + PublicDefine.KXMPPSERVERNAME);
            if (index >= 0) {
                account = jid.substring(0, index);
            }
        }
        return account;
    }

    //----------------------
    // function:帐号转jid
    //
    //
    //----------------------
    public static String accountToJid(String account) {
        // Appends "@yuezhan" without checking the input: "user1" gives "user1@yuezhan", and by
        // string concatenation null gives "null@yuezhan".
        return account + "@" + PublicDefine.KXMPPSERVERNAME;
    }

    /************************************************************************
     * 时间相关
     * 时间字符串格式：yyyy-MM-dd HH:mm:ss
     ***********************************************************************/

    //----------------------
    // function:获取当前时间
    //
    //
    //----------------------
    public static String getCurrentTimeStr() {

        Date currentTime = new Date(System.currentTimeMillis());
        // Unlike the two helpers below, this one formats in the device's default time zone. Its
        // output therefore converts back to the same instant through getMillisecondStr only when
        // the device is on GMT+08.
        SimpleDateFormat formatter = new SimpleDateFormat(
                PublicDefine.KTIMEFORMATSTRING);
        String currentTimeStr = formatter.format(currentTime);
        return currentTimeStr;
    }

    //----------------------
    // function: 时间字符串转毫秒数（GMT+08）
    //
    //
    //----------------------
    public static String getMillisecondStr(String timeStr) {

        // Returns null for null or empty input, or when parsing fails. Otherwise it returns epoch
        // milliseconds as text; for example, "1970-01-01 08:00:00" gives "0". A new
        // SimpleDateFormat is made on every call, so no formatter instance is shared between
        // threads.
        String millisecondStr = null;
        if (isStringLengthMoreThanZero(timeStr)) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    PublicDefine.KTIMEFORMATSTRING);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            try {
                long millisecond = formatter.parse(timeStr).getTime();
                millisecondStr = "" + millisecond;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return millisecondStr;
    }

    //----------------------
    // function:通过毫秒数获取时间字符串（GMT+08）
    //
    // param:毫秒数
    //----------------------

    public static String getDateStr(String millisecond) {

        // This is the inverse of getMillisecondStr: "0" gives "1970-01-01 08:00:00", and null or
        // empty input gives null. Long.parseLong is not guarded, so non-numeric text throws
        // NumberFormatException to the caller.
        String resultStr = null;
        if (isStringLengthMoreThanZero(millisecond)) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    PublicDefine.KTIMEFORMATSTRING);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            Date currentDate;
            currentDate = new Date(Long.parseLong(millisecond));
            resultStr = formatter.format(currentDate);
        }
        return resultStr;

    }

    public static ArrayList<Object> readAllValue(Cursor c) {

        // Each row becomes one ContentValues keyed by column name, with every value read through
        // getString. A null or empty cursor gives an empty list. The cursor is not closed here and
        // ends positioned after the last row.
        ArrayList<Object> outputArr = new ArrayList<Object>();

        if (c != null && c.moveToFirst()) {

            int columnCount = c.getColumnCount();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                ContentValues value = new ContentValues();
                for (int i = 0; i < columnCount; i++) {
                    String resultColumnName = c.getColumnName(i);
                    String resultColumnValue = c.getString(i);
                    value.put(resultColumnName, resultColumnValue);
                }
                outputArr.add(value);
                c.moveToNext();
            }
        }
        return outputArr;
    }

    //----------------------
    // function:判断网络是否连接
    //
    //
    //----------------------
    public static boolean isNetworkConnected() {

        // Returns false when there is no active network, and otherwise reports
        // NetworkInfo.isAvailable().
        MyApplication app = MyApplication.getInstance();
        ConnectivityManager mConnectivityManager = (ConnectivityManager) app.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }

    public static void saveBitmap(Bitmap mBitmap) {

        // The target is always <storage root>/db/haha.png, so each call overwrites the previous
        // image. The parent directory is created first, because getPhoneCardStoragePath does not
        // create it on the card branch.
        String fileName = PublicDefine.getPhoneCardStoragePath() + File.separator
                + PublicDefine.KDBPATH;
        File f = new File(fileName + File.separator + "haha.png");
        if (!f.getParentFile().exists()){
            f.getParentFile().mkdirs();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // The quality argument 90 is ignored by Android for lossless PNG output. Stream errors
            // are only printed, and the method gives the caller no sign of failure.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //----------------------
    // function:邮箱或者手机格式匹配
    //
    //
    //----------------------

    public static boolean isEmail(String strEmail) {
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    public static boolean isCellphone(String str) {
        // Accepts exactly 11 digits that start with 1. "12345678901" passes, while
        // "+8612345678901" and numbers with spaces fail.
        Pattern pattern = Pattern.compile("1[0-9]{10}");
        Matcher matcher = pattern.matcher(str);

        return matcher.matches();
    }
}
