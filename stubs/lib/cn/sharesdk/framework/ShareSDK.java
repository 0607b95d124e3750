/*
 * Stand-in for the share service's SDK (a sign-in and share service that is not rebuilt here):
 * nothing to set up, since sharing goes through Android's own share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
