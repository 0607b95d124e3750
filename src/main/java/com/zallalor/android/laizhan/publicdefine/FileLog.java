/*
 * Debug, info and error logging that prints only while PublicDefine.KLOGSWITCH is true.
 */
package com.zallalor.android.laizhan.publicdefine;

import android.util.Log;

/**
 * 日志：受 PublicDefine.KLOGSWITCH 控制台打印开关约束
 */
public class FileLog {

    public static void d(String tag, String msg) {
        if (PublicDefine.KLOGSWITCH) {
            // A null message becomes the text "null", since the platform Log methods reject a null
            // message. The same applies in i and e.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (PublicDefine.KLOGSWITCH) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (PublicDefine.KLOGSWITCH) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
