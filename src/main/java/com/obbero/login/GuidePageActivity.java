/*
 * Shows a swipeable set of three guide images and moves on to MainActivity when the user comes to
 * rest on the last one. init builds one full-screen image and one indicator dot for each drawable
 * up front. The adapter then hands out those same prebuilt views by position, and onPageSelected
 * keeps exactly one dot marked as selected. The indicator row is made invisible, so the dots are
 * updated but never shown.
 */
package com.obbero.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.application.MyApplication;
import com.obbero.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 * 
 */
public class GuidePageActivity extends BaseActivity implements
		OnPageChangeListener {

	private ViewPager vp_guide;
	private LinearLayout ll_group;

	/**
	 * Page views, in the same order as imagesid and mPointViews. Filled once in init and not
	 * changed afterwards.
	 */
	private List<View> list = new ArrayList<View>();
	private List<ImageView> mPointViews = new ArrayList<ImageView>();
	private int[] imagesid = { R.drawable.icon_guide1, R.drawable.icon_guide2,
			R.drawable.icon_guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidepage);
		init();
	}

	private void init() {
		LogUtil.e("init");
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		ll_group.setVisibility(View.INVISIBLE);
		for (int i = 0; i < imagesid.length; i++) {
			ImageView iv = new ImageView(this);
			ImageLoader.getInstance().displayImage("drawable://" + imagesid[i],
					iv, MyApplication.options);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			list.add(iv);
			ImageView iv1 = new ImageView(this);
			iv1.setPadding(10, 0, 10, 0);
			// Only the first dot, for position 0, starts selected, which matches the pager's
			// initial page.
			if (mPointViews.isEmpty()) {
				iv1.setImageResource(R.drawable.level_page_indicator_selected);
			} else {
				iv1.setImageResource(R.drawable.level_page_indicator);
			}
			mPointViews.add(iv1);
			ll_group.addView(iv1);
		}
		GuidePageAdapter adapter = new GuidePageAdapter();
		vp_guide.setAdapter(adapter);
		vp_guide.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 停止滑动时，如果剩最后一张
		if (state == 0
				&& vp_guide.getAdapter().getCount() - 1 == vp_guide
						.getCurrentItem()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The chosen dot is set first, then every other dot is reset, so exactly one is
		// highlighted.
		mPointViews.get(position).setImageResource(
				R.drawable.level_page_indicator_selected);
		for (int i = 0; i < mPointViews.size(); i++) {
			if (i != position)
				mPointViews.get(i).setImageResource(
						R.drawable.level_page_indicator);
		}
	}

	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so comparing by identity matches a
			// view to its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views are only detached. They stay in list and are added back when their page
			// returns.
			container.removeView(list.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

	}

}
