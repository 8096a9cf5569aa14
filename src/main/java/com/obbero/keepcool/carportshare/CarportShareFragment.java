/*
 * Hosts two child fragments, a map and a list of shared carports, in one container and switches
 * between them from two tabs. Each child is created on first use and added under a fixed tag. From
 * then on it is only hidden or shown, so its state survives switching. setSelection is the single
 * path for switching: in one transaction it hides whatever exists, marks the tab, then shows or
 * creates the chosen child.
 */
package com.obbero.keepcool.carportshare;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;

/**
 * 共享车位: 地图(CarportShareMapFragment)和列表(CarportShareListFragment)两种方式切换
 */
public class CarportShareFragment extends BaseFragment implements View.OnClickListener {

	private TextView tvShareMap;
	private TextView tvShareList;
	private CarportShareMapFragment carportShareMapFragment;
	private CarportShareListFragment carportShareListFragment;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_carport_share, null);
		tvShareMap = (TextView) rootView.findViewById(R.id.tv_share_map);
		tvShareList = (TextView) rootView.findViewById(R.id.tv_share_list);
		tvShareMap.setOnClickListener(this);
		tvShareList.setOnClickListener(this);
		// After a recreate the child fragment manager has brought the two views back under their tags.
		carportShareMapFragment = (CarportShareMapFragment) getChildFragmentManager().findFragmentByTag("carportShareMapFragment");
		carportShareListFragment = (CarportShareListFragment) getChildFragmentManager().findFragmentByTag("carportShareListFragment");
		// The map is always the first view shown, including after a recreate.
		setSelection(0);
		return rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_share_map:
			setSelection(0);
			break;
		case R.id.tv_share_list:
			setSelection(1);
			break;
		}
	}

	/**
	 * Index 0 picks the map; any other value picks the list.
	 */
	private void setSelection(int index) {
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		if (carportShareMapFragment != null) {
			trans.hide(carportShareMapFragment);
		}
		if (carportShareListFragment != null) {
			trans.hide(carportShareListFragment);
		}
		tvShareMap.setSelected(index == 0);
		tvShareList.setSelected(index == 1);
		if (index == 0) {
			if (carportShareMapFragment == null) {
				carportShareMapFragment = new CarportShareMapFragment();
				// The tag here must match the one looked up in onCreateView, or a recreate would
				// add a second copy over the restored one.
				trans.add(R.id.fl_carport_share, carportShareMapFragment, "carportShareMapFragment");
			} else {
				trans.show(carportShareMapFragment);
			}
		} else {
			if (carportShareListFragment == null) {
				carportShareListFragment = new CarportShareListFragment();
				trans.add(R.id.fl_carport_share, carportShareListFragment, "carportShareListFragment");
			} else {
				trans.show(carportShareListFragment);
			}
		}
		// Commits even if the state has already been saved, in which case this switch may not be
		// restored later.
		trans.commitAllowingStateLoss();
	}
}
