/*
 * Shows network images and avatars through Universal Image Loader with the display options kept on
 * MyApplication, and writes bitmaps as JPEG files at quality 80 into the app's cache directory.
 * revitionImageSize first reads only the image bounds and picks a power-of-two sample size so that
 * neither side exceeds MAX_SIZE. It then decodes the image and writes it to a uniquely named
 * upload file. saveBitmap always overwrites the same head.jpg.
 */
package com.obbero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbero.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载, 压缩, 保存
 */
public class ImageUtils {

	/** 上传图片的最大边长(px) */
	private static final int MAX_SIZE = 1000;

	/**
	 * 显示网络图片
	 */
	public static void setImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView,
				MyApplication.options);
	}

	/**
	 * 显示头像
	 */
	public static void setHeadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView,
				MyApplication.head_options);
	}

	/**
	 * 把图片缩小到最长边不超过 MAX_SIZE, 压缩成JPEG存到缓存目录, 用于上传
	 */
	public static File revitionImageSize(String path, Context context)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles until both sides fit. For a 4000x3000 photo, 4000/4 = 1000 is not above 1000, so
		// sampleSize is 4 and the image decodes to about 1000x750.
		while (options.outWidth / sampleSize > MAX_SIZE
				|| options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A path that is not a decodable image leaves bitmap null, which is reported as an
		// IOException instead of being written.
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		// The millisecond timestamp gives each upload its own file, so earlier uploads are not
		// overwritten.
		File file = new File(context.getCacheDir(), "upload_"
				+ System.currentTimeMillis() + ".jpg");
		writeJpeg(bitmap, file);
		return file;
	}

	/**
	 * 保存头像到缓存目录
	 *
	 * @return 保存失败时返回null
	 */
	public static File saveBitmap(Context context, Bitmap bitmap) {
		File file = new File(context.getCacheDir(), "head.jpg");
		try {
			writeJpeg(bitmap, file);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
		// The finally block closes the stream even when compress throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
	}
}
