/*
 * Routes the app launch: the guide page on the first run, the main screen afterwards, then closes
 * itself so Back does not return here.
 */
package com.obbero.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.keepcool.model.UserInfoBean;

/**
 * 启动界面: 第一次打开显示引导页, 以后直接进入主界面
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserInfoBean.getInstance().isFirstOpen()) {
			// Clearing the flag first means the guide shows only once, even if it is left early.
			UserInfoBean.getInstance().setFirstOpen(false);
			startActivity(new Intent(this, GuidePageActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
