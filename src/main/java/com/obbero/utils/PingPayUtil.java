/*
 * Starts a Ping++ charge from an amount in yuan and sends the outcome back to a listener. pay
 * stores the context and listener, converts the amount to fen and runs PaymentTask. That task
 * shows a wait dialog, posts the request as JSON off the main thread, then launches the app's
 * WXPayEntryActivity with the returned charge. The host Activity must forward its onActivityResult
 * here. The context is cast to Activity throughout, and each pay call overwrites mContext and
 * payResultListener, so one instance handles one payment at a time.
 */
package com.obbero.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.obbero.KeepCoolProject.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/** @Description: Ping++ 支付流程封装 */
public class PingPayUtil {
	/**
	 * The server turns the JSON request into a charge, and its response body is passed unchanged
	 * to the payment activity.
	 */
	private static String YOUR_URL = "https://pay.example/pingpp-php-master/pay.php"; // 服务器地址.
	private Context mContext;

	// 渠道
	public static final String CHANNEL_WECHAT = "wx"; // 微信支付
	public static final String CHANNEL_ALIPAY = "alipay"; // 支付宝
	public static final String CHANNEL_UPMP = "upmp"; // 银联

	/**
	 * onPostExecute starts the payment activity with this code and onActivityResult checks for it,
	 * so the two must match.
	 */
	public static final int REQUEST_CODE_PAYMENT = 1; // 发起支付请求

	/**
	 * Set by pay and called only when the result is "success".
	 */
	private PayResultListener payResultListener;

	public interface PayResultListener {
		void payResultListener(Intent data);
	}

	/** @param context
	 * @param payResultListener 返回支付结果
	 * @param ChannelType 支付渠道(微信：wx  支付宝:alipay  银联:upmp)
	 * @param money 金钱数目 单位元，提交时换算为分
	 * @param subject 商品的标题
	 * @param body 对交易或商品的描述 */
	public void pay(Context context, PayResultListener payResultListener, String ChannelType, String money, String subject, String body) {
		float f = 0;
		// If money cannot be parsed, the NumberFormatException is printed and nothing starts, so
		// neither the dialog nor the listener ever appears.
		try {
			f = Float.parseFloat(money);
			// Rounding to two decimals means that removing the point gives fen: "12.5" becomes
			// "12.50".
			String str = String.format("%.2f", f);
			this.mContext = context;
			this.payResultListener = payResultListener;
			// Character class of the yuan symbol, comma, space, whitespace and dot, so a locale
			// that writes the decimal separator as a comma still leaves only digits.
			String regex = String.format("[%s, \\s.]", NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA));
			str = str.replaceAll(regex, "");
			// The remaining digits are the amount in fen, e.g. "12.50" becomes "1250", which is
			// 1250.
			int i = Integer.valueOf((new BigDecimal(str)).toString());
			new PaymentTask().execute(new PaymentRequest(ChannelType, i, subject, body));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores other request codes and any result code other than RESULT_OK, including a user
	 * back-out.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - 支付成功
				 * "fail"    - 支付失败
				 * "cancel"  - 取消支付
				 * "invalid" - 支付插件未安装 */
				if (result.equals("success")) {
					// Only success reaches the listener, which gets the full result Intent; any
					// result string not listed here does nothing.
					payResultListener.payResultListener(data);
				} else if (result.equals("cancel")) {
					ToastUtil.makeShortText(mContext, "您取消了付款");
				} else if (result.equals("invalid")) {
					ToastUtil.makeShortText(mContext, "请检查支付插件是否安装");
				} else if (result.equals("fail")) {
					ToastUtil.makeShortText(mContext, "支付失败,请稍后再试");
				}
			}
		}
	}

	/**
	 * Gson uses these field names as the JSON keys sent to the server.
	 */
	class PaymentRequest {
		String channel;
		int amount;
		String subject;
		String body;

		public PaymentRequest(String channel, int amount, String subject, String body) {
			this.channel = channel;
			this.amount = amount;
			this.subject = subject;
			this.body = body;
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread, around the network call in
	 * doInBackground.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaitDialog();
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];
			String data = null;
			String json = new Gson().toJson(paymentRequest);
			// Any failure, including a non-2xx reply, leaves data null, and onPostExecute reports
			// that as a failed payment.
			try {
				data = postJson(YOUR_URL, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			if (data != null) {
				Intent intent = new Intent();
				String packageName = mContext.getPackageName();
				// The charge goes to the app's own WXPayEntryActivity under the Ping++ charge
				// extra, and its result returns with REQUEST_CODE_PAYMENT.
				ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
				((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			} else {
				ToastUtil.makeShortText(mContext, "支付失败,请稍后再试");
			}
			// Runs on both branches, so the dialog closes whether or not the charge was obtained.
			dismissWaitDialog();
		}
	}

	private static String postJson(String url, String json) throws IOException {
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(JSON, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		// A non-2xx status throws with the HTTP reason phrase, which doInBackground turns into
		// null.
		if (!response.isSuccessful()) {
			throw new IOException(response.message());
		}
		return response.body().string();
	}

	/** 等待框 */
	protected ProgressDialog waitDialog;

	/** 显示等待框 */
	public void showWaitDialog() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is built only if none is showing, so repeated calls do not stack
				// dialogs.
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog = new ProgressDialog(mContext);
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.setCanceledOnTouchOutside(false);
					View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_waitting, null);
					waitDialog.show();
					waitDialog.setContentView(view);
				}
			}
		});
	}

	public void dismissWaitDialog() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitDialog != null) {
					if (waitDialog.isShowing()) {
						waitDialog.dismiss();
						// Clearing the reference lets the next showWaitDialog build a fresh
						// dialog.
						waitDialog = null;
					}
				}
			}
		});
	}
}
