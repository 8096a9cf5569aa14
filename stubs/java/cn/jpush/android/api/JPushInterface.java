// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface), which no registry here serves.
package cn.jpush.android.api;

import android.content.Context;

/**
 * The push service's usage statistics; there is no push service here, so these do nothing.
 */
public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
