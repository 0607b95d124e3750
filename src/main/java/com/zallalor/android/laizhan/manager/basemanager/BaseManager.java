/*
 * Base class for the managers. It provides null-tolerant JSON getters and one private parseResult
 * that the three public parsers share to set an SResponseModel's errorcode and message. Each
 * parser passes parseResult the failure code it wants. parseIsAccountExistJson also reads the
 * returned object for a second check.
 */
package com.zallalor.android.laizhan.manager.basemanager;

import android.support.v4.content.LocalBroadcastManager;

import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理类基类：JSON 读取与通用应答解析
 */
public class BaseManager {

    /**
     * Created when a manager is constructed, from MyApplication.getInstance(), so no manager may
     * be built before Application.onCreate has run.
     */
    protected LocalBroadcastManager localBroadcastManager =
            LocalBroadcastManager.getInstance(MyApplication.getInstance().getApplicationContext());

    /**
     * The value as text; "" when the key is absent or null.
     */
    protected String getJsonString(JSONObject jsonObject, String key) {
        // The isNull test also catches a JSON null, which optString would turn into the text
        // "null".
        if (jsonObject == null || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key);
    }

    protected boolean getJsonBoolean(JSONObject jsonObject, String key) {
        // A missing key, a non-boolean value or a null object all give false.
        return jsonObject != null && jsonObject.optBoolean(key, false);
    }

    protected JSONArray getJsonArray(JSONObject jsonObject, String key) {
        // Returns null when the key is missing or is not an array, so callers must check before
        // iterating.
        return jsonObject == null ? null : jsonObject.optJSONArray(key);
    }

    /**
     * success → 102; the server's message is kept; unreadable JSON → 103.
     */
    protected void parseCommonJson(SResponseModel sResponseModel, String jsonResult) {
        parseResult(sResponseModel, jsonResult, ErrorCodeDefine.KOPERATIONFAILED);
    }

    /**
     * Like parseCommonJson, but a refused praise (already praised) is 122.
     */
    protected void parsePraiseJson(SResponseModel sResponseModel, String jsonResult) {
        parseResult(sResponseModel, jsonResult, ErrorCodeDefine.KPRAISE_ERROR);
    }

    /**
     * 102 when no account uses the mobile yet, 122 when one does ("exist":"1").
     */
    protected void parseIsAccountExistJson(SResponseModel sResponseModel, String jsonResult) {
        // On unreadable JSON the code is already the server-error code, so the "exist" check is
        // skipped. A null object is also handled by getJsonString.
        JSONObject jsonObject = parseResult(sResponseModel, jsonResult, ErrorCodeDefine.KOPERATIONFAILED);
        if (sResponseModel.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS
                && "1".equals(getJsonString(jsonObject, "exist"))) {
            sResponseModel.setErrorcode(ErrorCodeDefine.KMOBILEEXISTFAILED);
        }
    }

    /**
     * Sets success or the given failure code, and copies the message only when it is non-empty, so
     * a message set earlier survives an empty one. For example, {"success":false,"message":"x"}
     * through parsePraiseJson gives the praise error and message "x". It returns the parsed object
     * for further reads, or null when the text isn't JSON.
     */
    private JSONObject parseResult(SResponseModel sResponseModel, String jsonResult, int failure) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            sResponseModel.setErrorcode(getJsonBoolean(jsonObject, "success")
                    ? ErrorCodeDefine.KOPERATIONSUCCESS : failure);
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
            return null;
        }
    }
}
