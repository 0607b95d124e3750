/*
 * Uploads a photo for a mobile number to the server as a multipart POST and turns the JSON reply
 * into an SResponseModel. A file over 500 KB is first passed to ImageCompressManager with a
 * 480×800 target, and the path it returns is what gets sent. The model's error code comes from
 * parsing the reply, or is set to a network or server error code when the request throws. A
 * non-200 status leaves the model as it was constructed.
 */
package com.zallalor.android.laizhan.manager.uploadmanager;

import com.cleverua.android.multipart.FilePart;
import com.cleverua.android.multipart.MultipartEntity;
import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager extends BaseManager {

    private final String KTAG = UploadManager.class.getSimpleName();

    private static UploadManager instance = null;

    /**
     * Creates the shared instance on first call; synchronized so that two threads making the first
     * call cannot each create one.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public SResponseModel uploadPhoto(final String mobile, final String filePath) {
        long size = 0;
        String finalFilePath = filePath;
        size = getFileSize(new File(filePath));
        // The limit is 500 * 1024 = 512000 bytes. A 600000-byte file takes the compress branch,
        // while a 400000-byte file is sent unchanged.
        if (size > 500 * 1024) {
            finalFilePath = ImageCompressManager.compressBitmap(MyApplication.getInstance().getApplicationContext(), filePath, 480, 800, false);
            size = getFileSize(new File(finalFilePath));
        }

        SResponseModel sResponseModel = new SResponseModel();

        // The list is created here so parseUploadPhotoJson can add the returned path to it
        // directly.
        sResponseModel.list = new ArrayList<>();

        String url = PublicDefine.KSERVERIP + "fileUp.action?mobile=" + mobile;
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);
        File file = new File(finalFilePath);
        // The file is sent under the multipart field name "upload".
        FilePart filePart = new FilePart("upload", file, null, null);
        MultipartEntity entity = new MultipartEntity();
        entity.addPart(filePart);
        httppost.setEntity(entity);
        HttpResponse response;
        try {
            // This parameter limits only the connect phase, to 15000 ms; no read timeout is set
            // here.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            response = httpclient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseUploadPhotoJson(sResponseModel, result);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return sResponseModel;
    }

    /**
     * Example: {"success":true,"path":"a.jpg","message":"ok"} gives the success code, list
     * ["a.jpg"] and message "ok". A message is copied even when success is false. Text that is not
     * valid JSON sets the server error code.
     */
    private void parseUploadPhotoJson(SResponseModel sResponseModel, String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            boolean result = getJsonBoolean(jsonObject, "success");
            // When success is false, the error code is not touched here and keeps its earlier
            // value.
            if (result) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                String path = getJsonString(jsonObject, "path");
                if (PublicDefine.isStringLengthMoreThanZero(path)) {
                    sResponseModel.list.add(path);
                }
            }
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

    }

    /**
     * Returns the byte count reported by available() on a fresh stream. When the file does not
     * exist, or any exception occurs, it returns 0. A missing file is also created empty at that
     * path.
     */
    private static long getFileSize(File f) {
        FileInputStream fis = null;
        long size = 0;
        try {
            if (f.exists()) {
                fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            } else {
                f.createNewFile();
                FileLog.e("获取文件大小", "文件不存在!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
