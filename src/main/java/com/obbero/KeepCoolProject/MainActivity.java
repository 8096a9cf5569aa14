/*
 * Bottom-tab host with four tabs, each backed by a fragment that is created on first selection and
 * added to content_layout under a fixed tag. Switching tabs hides every fragment and then shows or
 * adds the chosen one. Tabs 1 to 3 need a logged-in user; otherwise LoginActivity starts for a
 * result, and a successful login goes to a listener that a fragment registers. An event-bus
 * message or toMyCarportFragment can switch to tab 2, and pressing back twice within 2000 ms ends
 * the process.
 */
package com.obbero.KeepCoolProject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbero.keepcool.carportshare.CarportShareFragment;
import com.obbero.keepcool.main.MainFragment;
import com.obbero.keepcool.mine.MineFragment;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.mycarport.MyCarportFragment;
import com.obbero.login.LoginActivity;
import com.obbero.utils.ToastUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private RelativeLayout rl_main, rl_lock_lease, rl_mycarport, rl_mine;
	private MainFragment mainFragment;
	private CarportShareFragment lockLeaseFragment;
	private MyCarportFragment myCarportFragment;
	private MineFragment mineFragment;
	/**
	 * Only reaches MyCarportFragment as the "type" argument when that fragment is first created; 0
	 * by default, 1 after toMyCarportFragment.
	 */
	private int type;// 用于进入myCarportFragment跳转

	/**
	 * Matched in onActivityResult to spot the login result.
	 */
	private final int REQUEST_CODE_LOING = 0x01;
	/**
	 * Only one listener is held; a new call replaces the previous one.
	 */
	private LoginSuccessListener loginSuccessListener;// 页面跳转回调接口
	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long firstTime;// 记录手机返回键第一次点击时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		setListener();
		// Opens on the home tab; on re-creation the fragments restored in initView are shown
		// rather than added again.
		setSelection(0);
	}

	private void initView() {
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		rl_lock_lease = (RelativeLayout) findViewById(R.id.rl_lock_lease);
		rl_mycarport = (RelativeLayout) findViewById(R.id.rl_mycarport);
		rl_mine = (RelativeLayout) findViewById(R.id.rl_mine);
		// 重建时取回已恢复的Fragment，避免重复添加
		mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("mainFragment");
		lockLeaseFragment = (CarportShareFragment) getSupportFragmentManager().findFragmentByTag("lockLeaseFragment");
		myCarportFragment = (MyCarportFragment) getSupportFragmentManager().findFragmentByTag("myCarportFragment");
		mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mineFragment");
	}

	private void setListener() {
		rl_main.setOnClickListener(this);
		rl_lock_lease.setOnClickListener(this);
		rl_mycarport.setOnClickListener(this);
		rl_mine.setOnClickListener(this);
	}

	/***** 本页和fragment页面交互的回调方法 *******/
	public void setLoginSuccessListener(LoginSuccessListener loginSuccessListener) {
		this.loginSuccessListener = loginSuccessListener;
	}

	public interface LoginSuccessListener {
		void onLoginSuccess();
	}

	/** 接收指定的Subscriber支付结果 */
	@Subscriber(tag = "tag_rent_pay_finish")
	public void receiveOrderDetail(String etag) {
		// Removes the sticky event so a later sticky registration doesn't receive it again.
		EventBus.getDefault().removeStickyEvent(etag.getClass(),
				"tag_rent_pay_finish");

		// Only the value "2" switches tabs; any other value is ignored.
		if ("2".equals(etag)) {
			// 跳转到我的车位
			setSelection(2);
		}
	}

	/***** 事件监听 ******/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_main:
			setSelection(0);
			break;
		case R.id.rl_lock_lease:
			// Tabs 1 to 3 are gated the same way; the tab doesn't change until the user taps again
			// after logging in.
			if (UserInfoBean.getInstance().isLogin()) {
				setSelection(1);
			} else {
				// 跳转到登录页面
				Intent it = new Intent(this, LoginActivity.class);
				startActivityForResult(it, REQUEST_CODE_LOING);
			}

			break;
		case R.id.rl_mycarport:
			if (UserInfoBean.getInstance().isLogin()) {
				setSelection(2);
			} else {
				// 跳转到登录页面
				Intent it = new Intent(this, LoginActivity.class);
				startActivityForResult(it, REQUEST_CODE_LOING);
			}

			break;
		case R.id.rl_mine:
			if (UserInfoBean.getInstance().isLogin()) {
				setSelection(3);
			} else {
				// 跳转到登录页面
				Intent it = new Intent(this, LoginActivity.class);
				startActivityForResult(it, REQUEST_CODE_LOING);
			}
			break;
		default:
			break;
		}
	}

	/** 接受登录成功后的回调函数 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed login (any result other than RESULT_OK) doesn't reach the
		// listener.
		if (requestCode == REQUEST_CODE_LOING && resultCode == RESULT_OK) {
			if (loginSuccessListener != null) {
				loginSuccessListener.onLoginSuccess();
			}
		}
	}

	/***** fragment事务 ********/
	private void hideFragment(FragmentTransaction trans) {
		// Fragments are created lazily, so a tab never opened has no fragment to hide.
		if (mainFragment != null) {
			trans.hide(mainFragment);
		}

		if (lockLeaseFragment != null) {
			trans.hide(lockLeaseFragment);
		}

		if (myCarportFragment != null) {
			trans.hide(myCarportFragment);
		}

		if (mineFragment != null) {
			trans.hide(mineFragment);
		}
	}

	/**************** tab选中 ***********/
	private void setSelection(int index) {
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		// Hiding everything first means exactly one fragment is visible after commit.
		hideFragment(trans);// 每次选中之前先隐藏其他的Fragment，避免重叠
		switch (index) {
		case 0:// 首页
			setSelected(rl_main);
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				// This tag is the same one initView looks up, which lets the fragment be recovered
				// after re-creation.
				trans.add(R.id.content_layout, mainFragment, "mainFragment");
			} else {
				trans.show(mainFragment);
			}
			trans.commit();
			break;
		case 1:// 共享车位
			setSelected(rl_lock_lease);
			if (lockLeaseFragment == null) {
				lockLeaseFragment = new CarportShareFragment();
				trans.add(R.id.content_layout, lockLeaseFragment,
						"lockLeaseFragment");
			} else {
				trans.show(lockLeaseFragment);
			}
			trans.commit();
			break;
		case 2:// 我的车位
			setSelected(rl_mycarport);
			if (myCarportFragment == null) {
				myCarportFragment = new MyCarportFragment();
				// 传递type
				Bundle args = new Bundle();
				// Read only when the fragment is first created; if it already exists, a later type
				// value isn't passed and the fragment is only shown.
				args.putInt("type", type);
				myCarportFragment.setArguments(args);
				trans.add(R.id.content_layout, myCarportFragment,
						"myCarportFragment");
			} else {
				trans.show(myCarportFragment);
			}
			// Unlike the other tabs, this commit doesn't throw if the activity state has already
			// been saved; in that case the change may be lost.
			trans.commitAllowingStateLoss();
			break;
		case 3:// 我的
			setSelected(rl_mine);
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				trans.add(R.id.content_layout, mineFragment, "mineFragment");
			} else {
				trans.show(mineFragment);
			}
			trans.commit();
			break;
		}
	}

	/** 设置选中的tab **/
	private void setSelected(View view) {
		rl_main.setSelected(false);
		rl_lock_lease.setSelected(false);
		rl_mycarport.setSelected(false);
		rl_mine.setSelected(false);
		// Clears all four tabs and then marks one, so only one tab is ever selected.
		view.setSelected(true);
	}

	/** 监听手机返回键，连续按两次退出程序 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: firstTime 0 at time 10000 gives 10000 > 2000, so the toast shows and
			// firstTime becomes 10000. A press at 11500 gives 1500, so the app exits; a press at
			// 12500 gives 2500, so the toast shows again.
			if (System.currentTimeMillis() - firstTime > 2000) {
				ToastUtil.makeShortText(this, "再按一次退出程序");
				firstTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process after finishing, not just this activity.
				System.exit(0);
			}
		}

		// The back key is consumed; other keys (volume...) get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/** 跳转到“我的车位” **/
	public void toMyCarportFragment() {
		// Must be set before setSelection(2) so a newly created MyCarportFragment receives 1.
		type = 1;
		setSelection(2);
	}

}
