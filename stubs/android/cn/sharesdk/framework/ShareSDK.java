/*
 * initSDK ignores its context, unlike ShareSDK's, which sets the SDK up.
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point, which can't be had here. Sharing goes through
 * cn.sharesdk.onekeyshare.OnekeyShare, which hands off to Android's own share sheet, so there is
 * nothing to initialise.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
