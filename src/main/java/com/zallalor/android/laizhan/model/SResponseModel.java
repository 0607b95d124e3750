package com.zallalor.android.laizhan.model;

import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a manager call: an ErrorCodeDefine code, the parsed items and the server's message.
 */
public class SResponseModel {

    public int errorcode = ErrorCodeDefine.KOPERATIONFAILED;
    public List list = new ArrayList();
    public String message;

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    @Override
    public String toString() {
        return "SResponseModel{errorcode=" + errorcode + ", list=" + list + ", message='" + message + "'}";
    }
}
