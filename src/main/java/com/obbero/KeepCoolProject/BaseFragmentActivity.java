/*
 * Keeps every support-fragment host activity in MyApplication's activity list from creation to
 * destruction. It receives EventBus events only between onStart and onStop, reports resume and
 * pause to JPush, hides the keyboard on pause, and finishes itself when the title bar's left side
 * is clicked.
 */
package com.obbero.KeepCoolProject;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.obbero.application.MyApplication;
import com.obbero.customview.TitleBar;
import com.obbero.utils.KeyBoardUtil;

import org.simple.eventbus.EventBus;

/**
 * Base for the activities that host support fragments: the FragmentActivity twin of BaseActivity
 * (activity list, sticky EventBus registration, JPush, title bar left button).
 */
public class BaseFragmentActivity extends FragmentActivity implements
		TitleBar.TitleBarClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy; without it, MyApplication.exit() and
		// finishSingleActivity would not reach this activity.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// register this class for receiving sticky event
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

		// 关闭软键盘
		KeyBoardUtil.hideSoftKeyboard(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes the registerSticky made in onStart, so events are only delivered while the
		// activity is started.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void leftClick() {
		finish();
	}

	/**
	 * Does nothing here; a TitleBar with no right text hides its right area, so it gets no clicks.
	 */
	@Override
	public void rightClick() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

}
