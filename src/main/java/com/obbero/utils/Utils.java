/*
 * Collects unrelated helpers: network state, hex conversion, yyyy-MM-dd formatting and parsing,
 * app version lookup, sized text spans, launching the system crop screen, and reading phone
 * contacts. The contact reader runs on its own thread and reports through IContactCallback on that
 * same thread, so callers must move to the UI thread before touching views. Each date method
 * builds its own SimpleDateFormat, because instances of that class should not be shared between
 * threads.
 */
package com.obbero.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.obbero.http.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 通用工具: 网络, 十六进制, 日期, 版本, 文字大小, 裁剪图片, 通讯录
 */
public class Utils {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** 裁剪图片的请求码 (UserInfoActivity.REQUESTCODE_CUTTING) */
	private static final int REQUESTCODE_CUTTING = 2;

	/**
	 * 读取通讯录的结果
	 */
	public interface IContactCallback {
		/** 读取失败的原因 */
		void callback(String info);

		/** 联系人列表, 每项的键为 "name" 和 "phone" */
		void callback(ArrayList<HashMap<String, String>> data);
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, e.g. in airplane mode, info is null and the result is false.
		return info != null && info.isConnected();
	}

	/**
	 * 字节 转 十六进制字符串(小写), 如 {0x48, 0x0a} -> "480a"
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder builder = new StringBuilder();
		for (byte b : src) {
			// b & 0xff turns a negative byte such as 0xf0 (-16) into 240, giving "f0" instead of a
			// sign-extended "fffffff0". Values below 16 get a leading 0.
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() < 2) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	/**
	 * 十六进制字符串 转 字节, 如 "480A" -> {0x48, 0x0a}
	 */
	public static byte[] hex2Bytes1(String hex) {
		// An odd-length string drops its last digit, e.g. "480A1" still gives two bytes. A pair
		// that is not hex throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * 应用的下载目录
	 */
	public static String getAppDir(Context context) {
		return Constant.SDCARD_PATH;
	}

	/**
	 * 毫秒时间 转 "yyyy-MM-dd"
	 */
	public static String LongTimeChange(long time) {
		// Formats in the default time zone, so the same millisecond value can give a different day
		// on a device in another zone.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
	}

	/**
	 * 日期 转 "yyyy-MM-dd"
	 */
	public static String LongTimeChangeTwo(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * "yyyy-MM-dd" 转 日期, 格式不对时返回null
	 */
	public static Date StringToDate(String str) {
		try {
			// Parsing is lenient and reads from the start: out-of-range fields roll over into the
			// next unit, and trailing text is ignored. Only text that does not begin with a date
			// gives null.
			return new SimpleDateFormat(DATE_FORMAT).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getVersionName(Context context) {
		// Both version getters fall back when the package lookup fails: the name to "" and the
		// code to 0.
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Looks up this app's own package; flags 0 asks for no extra data.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 设置文字, [start, end) 部分的字号为 size(sp); start 为 -1 时整段保持原字号
	 */
	public static void setTextSize(Context context, String text,
			TextView textView, int start, int end, int size) {
		SpannableString span = new SpannableString(text);
		// A start of -1 sets no span. An end past the text length makes setSpan throw
		// IndexOutOfBoundsException.
		if (start >= 0) {
			span.setSpan(new AbsoluteSizeSpan(spToPx(context, size)), start,
					end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
	}

	/**
	 * 把几段文字连起来, 每段用各自的字号(sp)
	 */
	public static CharSequence getSpannableString(Context context,
			ArrayList<String> texts, ArrayList<Float> sizes) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// texts and sizes are matched by index, so sizes needs at least as many entries as texts.
		// For example ["12", "kg"] with [20, 12] gives a large "12" followed by a small "kg".
		for (int i = 0; i < texts.size(); i++) {
			// start is taken before appending, so the span covers exactly the new piece.
			int start = builder.length();
			builder.append(texts.get(i));
			builder.setSpan(new AbsoluteSizeSpan(spToPx(context, sizes.get(i))),
					start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	private static int spToPx(Context context, float sp) {
		// SP units also apply the user's font scale, so the px size follows the system text-size
		// setting.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 调用系统裁剪图片(1:1), 结果以 "data"(Bitmap) 返回到 onActivityResult, 请求码为2
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX and outputY ask for a 300x300 result. With return-data set to true, the bitmap
		// comes back inside the result intent instead of as a file.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// The result reaches the activity's onActivityResult with request code 2, and the activity
		// has to check for that same code.
		activity.startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	/**
	 * 在子线程读取通讯录的电话号码, 结果在该线程交给 callback; 没有名字的联系人以号码作名字
	 */
	public static void getContacts2(final Context context,
			final IContactCallback callback) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
				Cursor cursor;
				try {
					// Queries phone rows, so a contact with several numbers gives one entry per
					// number.
					cursor = context.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] {
									ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.NUMBER },
							null, null, null);
				} catch (SecurityException e) {
					// 没有读取通讯录的权限
					callback.callback(e.getMessage());
					return;
				}
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String name = cursor.getString(0);
						// 号码里的空格和"-"去掉, 如 "138 0000-0000" -> "13800000000"
						String phone = cursor.getString(1).replaceAll("[\\s-]", "");
						HashMap<String, String> map = new HashMap<String, String>();
						// A contact with no name, or with the name "null", is listed under its
						// cleaned number.
						map.put("name", StringUtil.isEmpty(name) ? phone : name);
						map.put("phone", phone);
						data.add(map);
					}
					cursor.close();
				}
				// The list is delivered once, after the whole cursor has been read and closed.
				callback.callback(data);
			}
		}.start();
	}
}
