/*
 * Integer result codes for exchanges with the backend, grouped by range: 101–105 general outcomes,
 * 110–112 login, 120–122 registration and verification, and 130–131 account updates.
 */
package com.zallalor.android.laizhan.publicdefine;

/**
 * 错误码。
 * 与后台交互的错误码定义
 */
public class ErrorCodeDefine {

    public static final int KOPERATIONFAILED = 101;
    public static final int KOPERATIONSUCCESS = 102;
    public static final int KSERVERERROR = 103;
    public static final int KNETWORKERROR = 104;
    public static final int KLATLNGERROR = 105;

    public static final int KLOGINFAILEDFORUNKNOWNACCOUNTNAME = 110;
    public static final int KLOGINFAILEDFORERRORPASSWORD = 111;
    public static final int KXMPPLOGING = 112;
    public static final int KAUTOCODEFAILED = 121;
    public static final int KREGISTERFAILED = 120;
    public static final int KUPDATEPERSONINFOFAILED = 130;
    public static final int KUPDATEPASSWORDFAILEDFORWRONGOLDPASSWORD = 131;
    /**
     * These three constants all hold 122, so a received 122 compares equal to each of them and
     * cannot by itself say which one was meant.
     */
    public static final int KVERIFYAUTHOCODEFAILED = 122;
    public static final int KMOBILEEXISTFAILED = 122;
    public static final int KPRAISE_ERROR = 122;
}
