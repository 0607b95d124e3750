/*
 * Sends the sign-up requests to the server as UTF-8 form POSTs and returns each reply as an
 * SResponseModel. Each public method builds a new DefaultHttpClient, posts to one Login action and
 * parses the body only on status 200. checkMobileExist uses parseIsAccountExistJson, and the other
 * three use parseCommonJson; both parsers are inherited from BaseManager's hierarchy. A refused
 * connection is reported as a network error, and any other I/O failure as a server error. Nothing
 * is kept between calls except the shared instance, so each method can be called on its own.
 */
package com.zallalor.android.laizhan.manager.registermanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class RegisterManager extends BaseManager {

    private final String KTAG = RegisterManager.class.getSimpleName();

    private static RegisterManager instance;

    /**
     * Lazy singleton; synchronized so that concurrent first calls still create only one
     * RegisterManager.
     */
    public static synchronized RegisterManager getInstance(){
        if(instance == null)
            instance = new RegisterManager();
        return instance;
    }

    /**
     * Posts the profile fields of accountInfo under an account. prefix: for example, accountid is
     * sent as account.name and username as account.nickName, the keys RecommendListManager reads
     * back. The password goes out only in this request. serverid, photo, status, star and distance
     * are not sent. On status 200 the result comes from parseCommonJson; on any other status the
     * model is returned as constructed.
     */
    public SResponseModel register(SAccountModel accountInfo){
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Login_register.action";
        // accountInfo must not be null: reading its fields would throw a NullPointerException,
        // which is not caught here.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // No field is checked or skipped; each account key is added in this fixed order,
            // whatever its value.
            parameters.add(new BasicNameValuePair("account.name",accountInfo.accountid));
            parameters.add(new BasicNameValuePair("account.password",accountInfo.password));
            parameters.add(new BasicNameValuePair("account.nickName",accountInfo.username));
            parameters.add(new BasicNameValuePair("account.realName",accountInfo.realname));
            parameters.add(new BasicNameValuePair("account.cardNo",accountInfo.cardno));
            parameters.add(new BasicNameValuePair("account.mobileNo",accountInfo.mobileno));
            parameters.add(new BasicNameValuePair("account.store",accountInfo.store));
            parameters.add(new BasicNameValuePair("account.sex",accountInfo.sex));
            parameters.add(new BasicNameValuePair("account.age",accountInfo.age));
            parameters.add(new BasicNameValuePair("account.job",accountInfo.job));
            parameters.add(new BasicNameValuePair("account.city",accountInfo.city));
            parameters.add(new BasicNameValuePair("account.constellation",accountInfo.constellation));
            parameters.add(new BasicNameValuePair("account.hobby",accountInfo.hobby));
            parameters.add(new BasicNameValuePair("account.signature",accountInfo.signature));
            parameters.add(new BasicNameValuePair("account.height",accountInfo.height));
            parameters.add(new BasicNameValuePair("account.games",accountInfo.games));
            parameters.add(new BasicNameValuePair("account.stores",accountInfo.stores));
            parameters.add(new BasicNameValuePair("account.manito",accountInfo.manito));
            parameters.add(new BasicNameValuePair("account.birthday",accountInfo.birthday));
            parameters.add(new BasicNameValuePair("account.photo1",accountInfo.photo1));
            // Photo sizes go out under the photoNw and photoNh keys, taken from widthN and
            // heightN.
            parameters.add(new BasicNameValuePair("account.photo1w",accountInfo.width1));
            parameters.add(new BasicNameValuePair("account.photo1h",accountInfo.height1));
            parameters.add(new BasicNameValuePair("account.photo2",accountInfo.photo2));
            parameters.add(new BasicNameValuePair("account.photo2w",accountInfo.width2));
            parameters.add(new BasicNameValuePair("account.photo2h",accountInfo.height2));
            parameters.add(new BasicNameValuePair("account.photo3",accountInfo.photo3));
            parameters.add(new BasicNameValuePair("account.photo3w",accountInfo.width3));
            parameters.add(new BasicNameValuePair("account.photo3h",accountInfo.height3));
            parameters.add(new BasicNameValuePair("account.photo4",accountInfo.photo4));
            parameters.add(new BasicNameValuePair("account.photo4w",accountInfo.width4));
            parameters.add(new BasicNameValuePair("account.photo4h",accountInfo.height4));
            parameters.add(new BasicNameValuePair("account.photo5",accountInfo.photo5));
            parameters.add(new BasicNameValuePair("account.photo5w",accountInfo.width5));
            parameters.add(new BasicNameValuePair("account.photo5h",accountInfo.height5));
            parameters.add(new BasicNameValuePair("account.photo6",accountInfo.photo6));
            parameters.add(new BasicNameValuePair("account.photo6w",accountInfo.width6));
            parameters.add(new BasicNameValuePair("account.photo6h",accountInfo.height6));
            parameters.add(new BasicNameValuePair("account.alipay",accountInfo.alipay));
            parameters.add(new BasicNameValuePair("account.alipayName",accountInfo.alipayName));
            parameters.add(new BasicNameValuePair("account.hourPrice",accountInfo.hourPrice));
            parameters.add(new BasicNameValuePair("account.dayPrice",accountInfo.dayPrice));
            parameters.add(new BasicNameValuePair("account.weekPrice",accountInfo.weekPrice));
            parameters.add(new BasicNameValuePair("account.monthPrice",accountInfo.monthPrice));
            parameters.add(new BasicNameValuePair("account.wallet",accountInfo.wallet));
            parameters.add(new BasicNameValuePair("account.money",accountInfo.money));
            parameters.add(new BasicNameValuePair("account.society",accountInfo.society));
            parameters.add(new BasicNameValuePair("account.societyWallet",accountInfo.societyWallet));
            parameters.add(new BasicNameValuePair("account.totalWallet",accountInfo.totalWallet));
            parameters.add(new BasicNameValuePair("account.societyName",accountInfo.societyName));
            parameters.add(new BasicNameValuePair("account.latitude",accountInfo.latitude));
            parameters.add(new BasicNameValuePair("account.longitude",accountInfo.longitude));
            parameters.add(new BasicNameValuePair("account.orderCount",accountInfo.orderCount));

            // Values are percent-encoded as UTF-8 bytes, so non-ASCII text such as a Chinese
            // nickname is carried in the form body.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters,"UTF-8");
            httpPost.setEntity(formEntity);
            // Registration allows 10000 ms to connect, as verifyAuthCode does; authCode and
            // checkMobileExist allow 8000 ms.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseCommonJson(sResponseModel, result);
            }
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }catch (IOException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return sResponseModel;
    }

    /**
     * Sends only the mobile number, under the plain key mobile rather than account.mobileNo as in
     * register; parseCommonJson decides how the reply is read.
     */
    public SResponseModel authCode(String mobile){
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Login_authCode.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("mobile",mobile));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters,"UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseCommonJson(sResponseModel, result);
            }
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }catch (IOException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return sResponseModel;
    }

    /**
     * Has the same request shape as authCode, but the body goes to parseIsAccountExistJson, so its
     * reply is read by a different parser from the other three methods.
     */
    public SResponseModel checkMobileExist(String mobile){
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Login_isAccountExist.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("mobile",mobile));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters,"UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseIsAccountExistJson(sResponseModel, result);
            }
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }catch (IOException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return sResponseModel;
    }

    /**
     * Sends mobile and mobileCode in one form and parses the reply with parseCommonJson, as
     * register does.
     */
    public SResponseModel verifyAuthCode(String mobile, String mobileCode){
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Login_verifyAuthCode.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("mobile",mobile));
            parameters.add(new BasicNameValuePair("mobileCode",mobileCode));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters,"UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // On a status other than 200, nothing is parsed and no error code is set, so the
            // caller sees the defaults of a new SResponseModel.
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseCommonJson(sResponseModel, result);
            }
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }catch (IOException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return sResponseModel;
    }
}
