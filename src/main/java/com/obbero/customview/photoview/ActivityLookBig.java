/*
 * Full-screen image pager: onCreate reads the list and the start index from the intent. The inner
 * adapter builds one ImageView per page as the pager asks for it, loads the image through
 * ImageUtils and removes the view when the pager drops the page.
 */
package com.obbero.customview.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbero.KeepCoolProject.R;
import com.obbero.utils.ImageUtils;

import java.util.List;

/**
 * 查看大图: 从"position"开始翻看"image_list"里的图片, 点击图片关闭
 */
public class ActivityLookBig extends Activity {

	private ViewPager vpLookBig;
	private List<String> imageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_big);
		// The caller must pass image_list as a Serializable List<String>; every adapter method
		// reads it.
		imageList = (List<String>) getIntent().getSerializableExtra("image_list");
		vpLookBig = (ViewPager) findViewById(R.id.vp_look_big);
		vpLookBig.setAdapter(new LookBigAdapter());
		// ViewPager clamps an out-of-range index to the valid pages.
		vpLookBig.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	private class LookBigAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its ImageView, which instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ActivityLookBig.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageUtils.setImage(imageList.get(position), iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Added to the container before returning, as PagerAdapter requires.
			container.addView(iv);
			return iv;
		}
	}
}
