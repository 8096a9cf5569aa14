/*
 * Shows a swipeable gallery of the image URLs passed in the "list" intent extra, with the optional
 * "name" extra as the title. setData builds one full-size ImageView page and one indicator dot per
 * URL, so list, mPointViews and pic stay index-aligned. PhotoPageAdapter serves those prebuilt
 * pages, and onPageSelected moves the highlighted dot. Tapping a page opens ActivityLookBig with
 * the whole URL list and that page's index.
 */
package com.obbero.keepcool.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.customview.photoview.ActivityLookBig;
import com.obbero.keepcool.adapter.CarportFloorAdapter;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarportPhotoActivity extends BaseActivity implements ListItemClickListener ,ViewPager.OnPageChangeListener{

    private ViewPager vp_carport_photo;
    private TitleBar titleBar;
    private GridView gv_carport;
    private CarportFloorAdapter carportFloorAdapter;
    private WebView wv;
    private List<View> list;
    private List<String> pic;
    private LinearLayout ll_group;
    private List<ImageView> mPointViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport_photo);
        // Must exist before init(), because setData appends every page to it.
        list = new ArrayList<>();
        init();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        gv_carport = (GridView) findViewById(R.id.gv_carport);
        wv = (WebView) findViewById(R.id.wv);
        vp_carport_photo = (ViewPager) findViewById(R.id.vp_carport_photo);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);
        // The extra is read once with an unchecked cast; its order fixes both page order and the
        // indices sent to the enlarged viewer.
        if (getIntent().hasExtra("list")) {
            pic = (List<String>) getIntent().getSerializableExtra("list");
        }
        if (getIntent().hasExtra("name")) {
            titleBar.setTitle_text(getIntent().getStringExtra("name"));
        }
        // Runs after pic is read, since every page and dot is built from it.
        setData();
    }

    private void setData() {
        for (int i = 0; i < pic.size(); i++) {
            // Each listener captures its own index, e.g. the third page always opens the viewer at
            // position 2.
            final int finalI = i;
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches the image to the page bounds without keeping its aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageUtils.setImage(pic.get(i),iv);
            list.add(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CarportPhotoActivity.this, ActivityLookBig.class);
                    // The cast selects the Serializable overload of putExtra; the full list plus
                    // the index lets the viewer start on the tapped image.
                    intent.putExtra("image_list", (Serializable) pic);
                    intent.putExtra("position", finalI);
                    startActivity(intent);
                }
            });
            // page indicator dot; the first one starts selected
            ImageView pointView = new ImageView(this);
            pointView.setPadding(10, 0, 10, 0);
            // Testing emptiness instead of i highlights only the first dot, matching ViewPager's
            // initial page 0.
            if (mPointViews.isEmpty()) {
                pointView.setImageResource(R.drawable.level_page_indicator_selected);
            } else {
                pointView.setImageResource(R.drawable.level_page_indicator);
            }
            mPointViews.add(pointView);
            ll_group.addView(pointView);
        }
        // Set only after the loop, because getCount reads list.size().
        vp_carport_photo.setAdapter(new PhotoPageAdapter());
        vp_carport_photo.setOnPageChangeListener(this);
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        carportFloorAdapter.setSelectedPostion(position);
        carportFloorAdapter.notifyDataSetChanged();
    }

    /**
     * Pages are the prebuilt views in list: instantiateItem attaches one and returns the view
     * itself as its key, isViewFromObject compares by identity, and destroyItem only detaches it
     * so it can be reattached later.
     */
    private class PhotoPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }

    }

    @Override
    public void onPageScrolled(int position, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot, then highlights the selected one, e.g. landing on page 2 of 4 leaves
        // dots 0, 1 and 3 plain. position is always a valid dot index because there is exactly one
        // dot per page.
        for(int i=0;i<mPointViews.size();i++){
            mPointViews.get(i).setImageResource(R.drawable.level_page_indicator);
        }
        mPointViews.get(position).setImageResource(R.drawable.level_page_indicator_selected);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
