/*
 * Shows one parking lot's name and free-space count, received as a Parcelable under "parkinfo",
 * and switches between two child fragments for all spaces and company spaces. setSelection hides
 * whichever fragments exist. It adds the chosen fragment on first use with the lot's park_id as
 * its argument, or shows it if it already exists, then slides the tab indicator. The indicator is
 * half the screen wide, so its offset for a tab is the tab index times half the width.
 */
package com.obbero.keepcool.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseFragmentActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.keepcool.model.ParkingLotBean;
import com.obbero.utils.ScreenUtil;

public class OrderCarportActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private TextView tv_carport_name,tv_empty_carport_count,tv_carport_photo,tv_all_carport,tv_company_carport;
	private TitleBar titleBar;
	private View iv_move;
	private Fragment allCarportFragment,companyFragment;
	/**
	 * currenttab is the last selected tab and the start point of the next indicator animation;
	 * screenWidth is measured once in init.
	 */
	int screenWidth,currenttab;
	private ParkingLotBean.ParkingLotDetailBean parkingLotDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_carport);
		init();
		setListener();
		// 重建时取回已恢复的Fragment，避免重复添加
		allCarportFragment=getSupportFragmentManager().findFragmentByTag("allCarportFragment");
		companyFragment=getSupportFragmentManager().findFragmentByTag("companyFragment");
		// Tab 0 is shown at start; after a restore, the fragments found by tag are shown instead
		// of being added again.
		setSelection(0);
	}
	
	private void init(){
		titleBar=(TitleBar)findViewById(R.id.title_bar);
		tv_carport_name=(TextView)findViewById(R.id.tv_carport_name);
		tv_empty_carport_count=(TextView)findViewById(R.id.tv_empty_carport_count);
		tv_carport_photo=(TextView)findViewById(R.id.tv_carport_photo);
		tv_all_carport=(TextView)findViewById(R.id.tv_all_carport);
		tv_company_carport=(TextView)findViewById(R.id.tv_company_carport);
		iv_move=findViewById(R.id.iv_move);
		screenWidth=ScreenUtil.getScreenWidth(this);
        // The indicator is 2 px high and half the screen wide, matching one tab.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(screenWidth/2, 2);
        iv_move.setLayoutParams(imageParams);
        if(getIntent().hasExtra("parkinfo")){
        	parkingLotDetailBean=getIntent().getParcelableExtra("parkinfo");
        	tv_carport_name.setText(parkingLotDetailBean.getName());
        	tv_empty_carport_count.setText("空余车位数: "+parkingLotDetailBean.getAvailble()+"个");
        }
	}
	
	private void setListener(){
		titleBar.setTopBarClickListener(this);
		tv_carport_photo.setOnClickListener(this);
		tv_all_carport.setOnClickListener(this);
		tv_company_carport.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_company_carport://公司车场
			setSelection(1);
			break;
		case R.id.tv_carport_photo://跳转到车场图纸
			Intent intent=new Intent(this,CarportPhotoActivity.class);
			// The "list" extra is passed through unchanged from this activity's own intent.
			intent.putExtra("list", getIntent().getSerializableExtra("list"));
			intent.putExtra("name", parkingLotDetailBean.getName());
			startActivity(intent);
			break;
		case R.id.tv_all_carport://全部车位
			setSelection(0);
			break;
		}
	}
	
	private void setSelected(View view){
		tv_all_carport.setSelected(false);
		tv_company_carport.setSelected(false);
		// Clearing both labels first leaves exactly one tab label selected.
		view.setSelected(true);
	}
	
	
	/**
	 * 设置要显示的片段
	 * @param index
	 */
	private void setSelection(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			setSelected(tv_all_carport);
			if (allCarportFragment == null) {
				allCarportFragment=new AllCarportFragment();
				Bundle bundle=new Bundle();
				// Reads parkingLotDetailBean, so this requires that the "parkinfo" extra was
				// present.
				bundle.putString("park_id", parkingLotDetailBean.getPark_id());
				allCarportFragment.setArguments(bundle);
				transaction.add(R.id.content, allCarportFragment, "allCarportFragment");
			} else {
				transaction.show(allCarportFragment);
			}
			transaction.commit();
			break;
		case 1://公司车场
			setSelected(tv_company_carport);
			if (companyFragment == null) {
				companyFragment = new CompanyCarportFragment();
				Bundle bundle=new Bundle();
				bundle.putString("park_id", parkingLotDetailBean.getPark_id());
				companyFragment.setArguments(bundle);
				transaction.add(R.id.content, companyFragment, "companyFragment");
			} else {
				transaction.show(companyFragment);
			}
			transaction.commit();
			break;
		}
		// imageMove must run before currenttab is updated, because the animation starts from the
		// previous tab.
		imageMove(index);
		currenttab=index;
	}
	
	
	private void hideFragments(FragmentTransaction transaction) {
		if (allCarportFragment != null) {
			transaction.hide(allCarportFragment);
		}
		if (companyFragment != null) {
			transaction.hide(companyFragment);
		}
	}
	
	//动画移动
    private void imageMove(int moveToTab) {
        // For example, with width 1080, moving from tab 0 to tab 1 slides the bar from 0 to 540
        // px.
        int startPosition = currenttab * (screenWidth/2);
        int movetoPosition = moveToTab * (screenWidth/2);
        TranslateAnimation translateAnimation = new TranslateAnimation(startPosition, movetoPosition, 0, 0);
        // setFillAfter keeps the bar at its end offset, because the view's layout position itself
        // never changes.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(200);
        iv_move.startAnimation(translateAnimation);
    }
}
