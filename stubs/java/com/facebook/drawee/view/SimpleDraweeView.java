// Stand-in for Fresco 1.13 (com.facebook.drawee.view.SimpleDraweeView), whose SoLoader/native image memory cannot start under Robolectric.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that loads the image at a URI (http, file, ...) with Universal Image Loader.
 */
public class SimpleDraweeView extends ImageView {

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageURI(Uri uri) {
		// A null uri throws here, while Fresco's view accepts null and clears the image.
		ImageLoader.getInstance().displayImage(uri.toString(), this);
	}
}
