// Stand-in for the Ping++ payment SDK screen (PaymentActivity behind the <package>.wxapi.WXPayEntryActivity alias), which no registry here serves.
package com.obbero.KeepCoolProject.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the charge (extra "com.pingplusplus.android.PaymentActivity.CHARGE") and answers at once
 * with RESULT_OK and extra "pay_result". There is no payment channel here, so the answer is
 * "fail" (nothing paid), unless a test has set {@link #nextResult} for the next payment.
 */
public class WXPayEntryActivity extends Activity {

	/**
	 * The answer for the next payment only ("success", "fail", "cancel" or "invalid"); it is
	 * cleared when used. Only tests set it.
	 */
	public static String nextResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = nextResult != null ? nextResult : "fail";
		nextResult = null;
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
