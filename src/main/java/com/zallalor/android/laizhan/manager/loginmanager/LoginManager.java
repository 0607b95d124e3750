/*
 * Logs a user in and fills the shared current-account model held by AccountInfo, either from the
 * server or, when there is no network, from a local database row. login() first checks
 * connectivity: offline it requires a username saved under AUTO_LOGIN and then looks up the
 * account by id and password in the AccountInfo table; online it posts the credentials as a form
 * and hands a 200 response body to parseJson(). parseJson() copies the reply into the current
 * user, persists it through DBTools, starts the XMPP login and saves the account id so that a
 * later offline login can proceed. The password given to login() is kept in passwd because the
 * reply is not read for it, so parseJson() depends on login() having set it first.
 */
package com.zallalor.android.laizhan.manager.loginmanager;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;

import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbmanager.DBManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理类
 */
public class LoginManager extends BaseManager {

    /**
     * Tag passed to FileLog when the server reply is logged.
     */
    private final String KTAG = LoginManager.class.getSimpleName();
    /**
     * Shared instance handed out by getInstance(); null until the first call.
     */
    private static LoginManager instance;
    /**
     * Password from the most recent login() call, written at the start of every call; parseJson()
     * copies it into the current user because the server reply is not read for a password.
     */
    private String passwd;

    /**
     * Lazily creates the instance on the first call; synchronized so concurrent first calls get
     * one instance. The constructor is public, so objects made with new are separate from this one
     * and have their own passwd.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Starts with no remembered password; login() sets it.
     */
    public LoginManager() {
        passwd  = null;
    }

    /**
     * Returns a model whose errorcode is KOPERATIONSUCCESS when the account was loaded,
     * KNETWORKERROR when offline with no saved username or when the host cannot be connected,
     * KSERVERERROR on other I/O or JSON failures, and otherwise keeps the initial unknown-account
     * code (no local row, a non-200 reply, or a reply without success). The online path blocks on
     * HTTP, so on Android it must run off the main thread.
     */
    public SResponseModel login(final String accountid, final String password) {
        final SResponseModel sResponseModel = new SResponseModel();
        // Default result: any path that never sets a code reports an unknown account name.
        sResponseModel.errorcode = ErrorCodeDefine.KLOGINFAILEDFORUNKNOWNACCOUNTNAME;
        // Remembered before branching so parseJson() can store it; it is also set on the offline
        // path, where nothing reads it.
        passwd  = password;
        // Offline path: no request is made, and the result comes only from shared preferences and
        // the local database.
        if(!PublicDefine.isNetworkConnected())
        {
            ContextWrapper cw = new ContextWrapper(MyApplication.getInstance().getApplicationContext());
            SharedPreferences mySharedPreferences = cw.getSharedPreferences(
                    "AUTO_LOGIN", Activity.MODE_PRIVATE);// 获取SharedPreferences对象
            // AUTO_USERNAME is written by parseJson() after a successful online login, so it is
            // null until one has happened. Only its presence is tested; the lookup below uses the
            // accountid argument, not this value.
            String autousername = mySharedPreferences.getString("AUTO_USERNAME", null);
            if(autousername == null)
            {
                sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
            }else
            {
                DBManager dbManager = DBManager.getInstance();
                // Opened without a transaction and closed on both outcomes below, after the cursor
                // is closed.
                dbManager.openDatabaseWithoutTransaction();
                // Matches on both accountid and password, so a wrong password finds no row and the
                // result keeps the unknown-account code.
                Cursor cursor = dbManager.query("AccountInfo", null,
                        "accountid = ? and password = ?",
                        new String[]{accountid, password}, null, null, null, null);
                // Only the first matching row is used, even if several match.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The assignments below dereference getCurrentUser(), so a model is created
                    // when none is set; an existing model is overwritten field by field rather
                    // than replaced.
                    if(AccountInfo.getInstance().getCurrentUser() == null)
                    {
                        AccountInfo.getInstance().sAccountModel = new SAccountModel();
                    }

                    // Each value is read by column name, and the column names match the model
                    // field names one to one, so a new model field needs both a column and a line
                    // here.
                    AccountInfo.getInstance().getCurrentUser().accountid = cursor.getString(cursor.getColumnIndex("accountid"));
                    AccountInfo.getInstance().getCurrentUser().age = cursor.getString(cursor.getColumnIndex("age"));
                    AccountInfo.getInstance().getCurrentUser().birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                    AccountInfo.getInstance().getCurrentUser().cardno = cursor.getString(cursor.getColumnIndex("cardno"));
                    AccountInfo.getInstance().getCurrentUser().city = cursor.getString(cursor.getColumnIndex("city"));
                    AccountInfo.getInstance().getCurrentUser().constellation = cursor.getString(cursor.getColumnIndex("constellation"));
                    AccountInfo.getInstance().getCurrentUser().games = cursor.getString(cursor.getColumnIndex("games"));
                    AccountInfo.getInstance().getCurrentUser().height= cursor.getString(cursor.getColumnIndex("height"));
                    AccountInfo.getInstance().getCurrentUser().hobby = cursor.getString(cursor.getColumnIndex("hobby"));
                    AccountInfo.getInstance().getCurrentUser().job = cursor.getString(cursor.getColumnIndex("job"));
                    AccountInfo.getInstance().getCurrentUser().manito= cursor.getString(cursor.getColumnIndex("manito"));
                    AccountInfo.getInstance().getCurrentUser().mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
                    AccountInfo.getInstance().getCurrentUser().password = cursor.getString(cursor.getColumnIndex("password"));
                    AccountInfo.getInstance().getCurrentUser().realname = cursor.getString(cursor.getColumnIndex("realname"));
                    AccountInfo.getInstance().getCurrentUser().serverid = cursor.getString(cursor.getColumnIndex("serverid"));
                    AccountInfo.getInstance().getCurrentUser().sex= cursor.getString(cursor.getColumnIndex("sex"));
                    AccountInfo.getInstance().getCurrentUser().signature= cursor.getString(cursor.getColumnIndex("signature"));
                    AccountInfo.getInstance().getCurrentUser().username= cursor.getString(cursor.getColumnIndex("username"));
                    AccountInfo.getInstance().getCurrentUser().status= cursor.getString(cursor.getColumnIndex("status"));
                    AccountInfo.getInstance().getCurrentUser().store= cursor.getString(cursor.getColumnIndex("store"));
                    AccountInfo.getInstance().getCurrentUser().stores = cursor.getString(cursor.getColumnIndex("stores"));
                    AccountInfo.getInstance().getCurrentUser().star = cursor.getString(cursor.getColumnIndex("star"));
                    AccountInfo.getInstance().getCurrentUser().distance = cursor.getString(cursor.getColumnIndex("distance"));
                    AccountInfo.getInstance().getCurrentUser().photo1 = cursor.getString(cursor.getColumnIndex("photo1"));
                    AccountInfo.getInstance().getCurrentUser().width1 = cursor.getString(cursor.getColumnIndex("width1"));
                    AccountInfo.getInstance().getCurrentUser().height1 = cursor.getString(cursor.getColumnIndex("height1"));
                    AccountInfo.getInstance().getCurrentUser().photo2 = cursor.getString(cursor.getColumnIndex("photo2"));
                    AccountInfo.getInstance().getCurrentUser().width2 = cursor.getString(cursor.getColumnIndex("width2"));
                    AccountInfo.getInstance().getCurrentUser().height2 = cursor.getString(cursor.getColumnIndex("height2"));
                    AccountInfo.getInstance().getCurrentUser().photo3 = cursor.getString(cursor.getColumnIndex("photo3"));
                    AccountInfo.getInstance().getCurrentUser().width3 = cursor.getString(cursor.getColumnIndex("width3"));
                    AccountInfo.getInstance().getCurrentUser().height3 = cursor.getString(cursor.getColumnIndex("height3"));
                    AccountInfo.getInstance().getCurrentUser().photo4 = cursor.getString(cursor.getColumnIndex("photo4"));
                    AccountInfo.getInstance().getCurrentUser().width4 = cursor.getString(cursor.getColumnIndex("width4"));
                    AccountInfo.getInstance().getCurrentUser().height4 = cursor.getString(cursor.getColumnIndex("height4"));
                    AccountInfo.getInstance().getCurrentUser().photo5 = cursor.getString(cursor.getColumnIndex("photo5"));
                    AccountInfo.getInstance().getCurrentUser().width5 = cursor.getString(cursor.getColumnIndex("width5"));
                    AccountInfo.getInstance().getCurrentUser().height5 = cursor.getString(cursor.getColumnIndex("height5"));
                    AccountInfo.getInstance().getCurrentUser().photo6 = cursor.getString(cursor.getColumnIndex("photo6"));
                    AccountInfo.getInstance().getCurrentUser().width6 = cursor.getString(cursor.getColumnIndex("width6"));
                    AccountInfo.getInstance().getCurrentUser().height6 = cursor.getString(cursor.getColumnIndex("height6"));
                    AccountInfo.getInstance().getCurrentUser().alipay = cursor.getString(cursor.getColumnIndex("alipay"));
                    AccountInfo.getInstance().getCurrentUser().alipayName = cursor.getString(cursor.getColumnIndex("alipayName"));
                    AccountInfo.getInstance().getCurrentUser().hourPrice = cursor.getString(cursor.getColumnIndex("hourPrice"));
                    AccountInfo.getInstance().getCurrentUser().dayPrice = cursor.getString(cursor.getColumnIndex("dayPrice"));
                    AccountInfo.getInstance().getCurrentUser().weekPrice = cursor.getString(cursor.getColumnIndex("weekPrice"));
                    AccountInfo.getInstance().getCurrentUser().monthPrice = cursor.getString(cursor.getColumnIndex("monthPrice"));
                    AccountInfo.getInstance().getCurrentUser().wallet = cursor.getString(cursor.getColumnIndex("wallet"));
                    AccountInfo.getInstance().getCurrentUser().money = cursor.getString(cursor.getColumnIndex("money"));
                    AccountInfo.getInstance().getCurrentUser().society = cursor.getString(cursor.getColumnIndex("society"));
                    AccountInfo.getInstance().getCurrentUser().societyWallet = cursor.getString(cursor.getColumnIndex("societyWallet"));
                    AccountInfo.getInstance().getCurrentUser().totalWallet = cursor.getString(cursor.getColumnIndex("totalWallet"));
                    AccountInfo.getInstance().getCurrentUser().societyName = cursor.getString(cursor.getColumnIndex("societyName"));
                    AccountInfo.getInstance().getCurrentUser().latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    AccountInfo.getInstance().getCurrentUser().longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    AccountInfo.getInstance().getCurrentUser().orderCount = cursor.getString(cursor.getColumnIndex("orderCount"));
                    // Closed before the success code is set; nothing after this point reads the
                    // row.
                    cursor.close();
                    dbManager.closeDatabaseWithoutTransaction();
                    sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                }else
                {
                    // No matching row: the default unknown-account code is returned.
                    cursor.close();
                    dbManager.closeDatabaseWithoutTransaction();
                }
            }

            return sResponseModel;
        }
        HttpResponse response;
        HttpPost request;
        // The login endpoint is appended to the configured server base address.
        String url = PublicDefine.KSERVERIP + "Login_login.action";

        try {
            // A new client is built on every call, so no connection state carries over between
            // logins.
            HttpClient client = new DefaultHttpClient();
            request = new HttpPost(url);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The server reads the form fields account.name and account.password; the body is
            // URL-encoded as UTF-8, so non-ASCII characters are sent as UTF-8 percent escapes.
            params.add(new BasicNameValuePair("account.name", accountid));
            params.add(new BasicNameValuePair("account.password", password));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
            request.setEntity(formEntity);
            // Only the connection timeout is set, 8000 ms; no timeout is set here for reading the
            // response.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
            response = client.execute(request);
            // A non-200 status skips parsing and leaves the default unknown-account code.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Reads the whole body as a string; an I/O error here is caught below as a server
                // error.
                String result = EntityUtils.toString(response.getEntity());
                FileLog.d(KTAG, "result:" + result);
                // parseJson() writes the errorcode and message into the same model that is
                // returned.
                parseJson(sResponseModel, result);
            }
        } catch (HttpHostConnectException e) {
            // Host could not be connected: reported as a network error. This catch must stay
            // before the IOException one, because HttpHostConnectException is an IOException
            // subclass and Java rejects a catch that can never be reached.
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            // Any other I/O failure, such as a connect timeout or a failed read, is reported as a
            // server error.
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        // Reached on every online outcome, including a non-200 reply.
        return sResponseModel;
    }

    /**
     * 解析json数据
     *
     * @param sResponseModel
     * @param jsonResult
     */
    private void parseJson(SResponseModel sResponseModel, String jsonResult) {

        // On success it sets KOPERATIONSUCCESS, fills the model, saves it, starts the XMPP login
        // and records the account id for offline login; when success is false the caller's
        // errorcode is left as it was. The message is copied in either case when it is non-empty.
        // For example, a reply with success false and a message leaves the unknown-account code
        // set by login() and passes the server's message on to the caller.
        try {
            // Malformed text throws JSONException here, which is caught below as a server error.
            JSONObject jsonObject = new JSONObject(jsonResult);
            if (getJsonBoolean(jsonObject, "success")) {
                // Set first; if a later step throws JSONException, the catch overwrites it with
                // KSERVERERROR.
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                if(AccountInfo.getInstance().getCurrentUser() == null)
                {
                    AccountInfo.getInstance().sAccountModel = new SAccountModel();
                }
                // The server id comes from key id and the account id from key name. Keys and field
                // names differ in places, e.g. width1 is read from photo1w and height1 from
                // photo1h.
                AccountInfo.getInstance().getCurrentUser().serverid = getJsonString(jsonObject, "id");
                AccountInfo.getInstance().getCurrentUser().accountid = getJsonString(jsonObject, "name");
                // The reply is not read for a password, so the one remembered by login() is
                // stored; a later offline lookup matches on it.
                AccountInfo.getInstance().getCurrentUser().password = passwd;
                AccountInfo.getInstance().getCurrentUser().username = getJsonString(jsonObject, "nickName");
                AccountInfo.getInstance().getCurrentUser().realname = getJsonString(jsonObject, "realName");
                AccountInfo.getInstance().getCurrentUser().cardno = getJsonString(jsonObject, "cardNo");
                AccountInfo.getInstance().getCurrentUser().mobileno = getJsonString(jsonObject, "mobileNo");
                AccountInfo.getInstance().getCurrentUser().photo= getJsonString(jsonObject, "photo");
                AccountInfo.getInstance().getCurrentUser().sex= getJsonString(jsonObject, "sex");
                AccountInfo.getInstance().getCurrentUser().age= getJsonString(jsonObject, "age");
                AccountInfo.getInstance().getCurrentUser().job= getJsonString(jsonObject, "job");
                AccountInfo.getInstance().getCurrentUser().city= getJsonString(jsonObject, "city");
                AccountInfo.getInstance().getCurrentUser().constellation= getJsonString(jsonObject, "constellation");
                AccountInfo.getInstance().getCurrentUser().hobby= getJsonString(jsonObject, "hobby");
                AccountInfo.getInstance().getCurrentUser().signature= getJsonString(jsonObject, "signature");
                AccountInfo.getInstance().getCurrentUser().height= getJsonString(jsonObject, "height");
                AccountInfo.getInstance().getCurrentUser().games= getJsonString(jsonObject, "games");
                AccountInfo.getInstance().getCurrentUser().store= getJsonString(jsonObject, "store");
                AccountInfo.getInstance().getCurrentUser().stores= getJsonString(jsonObject, "stores");
                AccountInfo.getInstance().getCurrentUser().status= getJsonString(jsonObject, "status");
                AccountInfo.getInstance().getCurrentUser().manito= getJsonString(jsonObject, "manito");
                AccountInfo.getInstance().getCurrentUser().birthday= getJsonString(jsonObject, "birthday");
                AccountInfo.getInstance().getCurrentUser().star= getJsonString(jsonObject, "star");
                AccountInfo.getInstance().getCurrentUser().distance= getJsonString(jsonObject, "distance");
                AccountInfo.getInstance().getCurrentUser().photo1 = getJsonString(jsonObject, "photo1");
                AccountInfo.getInstance().getCurrentUser().width1 = getJsonString(jsonObject, "photo1w");
                AccountInfo.getInstance().getCurrentUser().height1 = getJsonString(jsonObject, "photo1h");
                AccountInfo.getInstance().getCurrentUser().photo2 = getJsonString(jsonObject, "photo2");
                AccountInfo.getInstance().getCurrentUser().width2 = getJsonString(jsonObject, "photo2w");
                AccountInfo.getInstance().getCurrentUser().height2 = getJsonString(jsonObject, "photo2h");
                AccountInfo.getInstance().getCurrentUser().photo3 = getJsonString(jsonObject, "photo3");
                AccountInfo.getInstance().getCurrentUser().width3 = getJsonString(jsonObject, "photo3w");
                AccountInfo.getInstance().getCurrentUser().height3 = getJsonString(jsonObject, "photo3h");
                AccountInfo.getInstance().getCurrentUser().photo4 = getJsonString(jsonObject, "photo4");
                AccountInfo.getInstance().getCurrentUser().width4 = getJsonString(jsonObject, "photo4w");
                AccountInfo.getInstance().getCurrentUser().height4 = getJsonString(jsonObject, "photo4h");
                AccountInfo.getInstance().getCurrentUser().photo5 = getJsonString(jsonObject, "photo5");
                AccountInfo.getInstance().getCurrentUser().width5 = getJsonString(jsonObject, "photo5w");
                AccountInfo.getInstance().getCurrentUser().height5 = getJsonString(jsonObject, "photo5h");
                AccountInfo.getInstance().getCurrentUser().photo6 = getJsonString(jsonObject, "photo6");
                AccountInfo.getInstance().getCurrentUser().width6 = getJsonString(jsonObject, "photo6w");
                AccountInfo.getInstance().getCurrentUser().height6 = getJsonString(jsonObject, "photo6h");
                AccountInfo.getInstance().getCurrentUser().alipay= getJsonString(jsonObject, "alipay");
                AccountInfo.getInstance().getCurrentUser().alipayName= getJsonString(jsonObject, "alipayName");
                AccountInfo.getInstance().getCurrentUser().hourPrice= getJsonString(jsonObject, "hourPrice");
                AccountInfo.getInstance().getCurrentUser().dayPrice= getJsonString(jsonObject, "dayPrice");
                AccountInfo.getInstance().getCurrentUser().weekPrice= getJsonString(jsonObject, "weekPrice");
                AccountInfo.getInstance().getCurrentUser().monthPrice= getJsonString(jsonObject, "monthPrice");
                AccountInfo.getInstance().getCurrentUser().wallet = getJsonString(jsonObject, "wallet");
                AccountInfo.getInstance().getCurrentUser().money = getJsonString(jsonObject, "money");
                AccountInfo.getInstance().getCurrentUser().society = getJsonString(jsonObject, "society");
                AccountInfo.getInstance().getCurrentUser().societyWallet = getJsonString(jsonObject, "societyWallet");
                AccountInfo.getInstance().getCurrentUser().totalWallet = getJsonString(jsonObject, "totalWallet");
                AccountInfo.getInstance().getCurrentUser().societyName = getJsonString(jsonObject, "societyName");
                AccountInfo.getInstance().getCurrentUser().latitude = getJsonString(jsonObject, "latitude");
                AccountInfo.getInstance().getCurrentUser().longitude = getJsonString(jsonObject, "longitude");
                AccountInfo.getInstance().getCurrentUser().orderCount = getJsonString(jsonObject, "orderCount");
                // Persists the filled model; the offline branch of login() later searches the
                // AccountInfo table by accountid and password.
                DBTools.saveAccountInfo(AccountInfo.getInstance().getCurrentUser());
                // Starts the XMPP session with the same credentials; it runs after the model is
                // filled, so accountid and password are already set.
                XmppManager.getInstance().connectAndLogin(AccountInfo.getInstance().getCurrentUser().accountid,AccountInfo.getInstance().getCurrentUser().password);
                //本地保存用户名
                ContextWrapper cw = new ContextWrapper(MyApplication.getInstance().getApplicationContext());
                SharedPreferences mySharedPreferences = cw.getSharedPreferences(
                        "AUTO_LOGIN", Activity.MODE_PRIVATE);// 获取SharedPreferences对象
                Editor editor = mySharedPreferences.edit();
                // Written only after a successful reply; its presence is what lets a later offline
                // login() reach the database lookup.
                editor.putString("AUTO_USERNAME", AccountInfo.getInstance().getCurrentUser().accountid);
                // commit() writes synchronously and blocks until the value is stored.
                editor.commit();
            }

            // Read whether or not success was true, so the message in a failure reply still
            // reaches the caller.
            String message = getJsonString(jsonObject, "message");
            // An empty or missing message leaves sResponseModel.message as it was.
            if(PublicDefine.isStringLengthMoreThanZero(message))
            {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, even after success was set above, ends as a server error.
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }
}
