/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (a sharing service no registry serves).
 * The stand-in shares through Android's own chooser, so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
