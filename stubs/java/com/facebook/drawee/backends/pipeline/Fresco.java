// Stand-in for Fresco 1.13 (com.facebook.drawee.backends.pipeline.Fresco), whose SoLoader/native image memory cannot start under Robolectric.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Images of SimpleDraweeView are loaded by Universal Image Loader; initialize makes sure it is
 * set up (the application normally has done so already).
 */
public class Fresco {

	public static void initialize(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			// Uses the default configuration, while real Fresco sets up its own image pipeline
			// here.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}
}
