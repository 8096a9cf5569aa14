/*
 * Base class for activities that registers each instance with the application singleton in
 * onCreate and removes it in onDestroy. It also subscribes to the event bus from onStart to onStop
 * and passes resume and pause to JPush. One shared waitDialog is shown and dismissed on the UI
 * thread, and the HTTP success, failure and conflict callbacks close it. confirmDialog builds a
 * two-button dialog whose buttons call overridable hooks.
 */
package com.obbero.KeepCoolProject;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.obbero.application.MyApplication;
import com.obbero.customview.TitleBar;
import com.obbero.http.ObserverCallBack;
import com.obbero.utils.DialogUtil;
import com.obbero.utils.KeyBoardUtil;
import com.obbero.utils.StringUtil;

import org.simple.eventbus.EventBus;

public class BaseActivity extends Activity implements ObserverCallBack,
		TitleBar.TitleBarClickListener {

	/**
	 * Null whenever no spinner is up, because dismissWaitDialog clears it after dismissing, so
	 * showWaitDialog can tell whether to build one.
	 */
	protected ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	// 显示等待对话框
	public void showWaitDialog() {
		// Posted to the UI thread so that HTTP callbacks running on other threads can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is built only when none is visible, so repeated calls during one
				// load don't stack spinners.
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog = new ProgressDialog(BaseActivity.this,
							R.style.MyDialogStyle);
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.setCanceledOnTouchOutside(false);
					View view = getLayoutInflater().inflate(
							R.layout.dialog_waitting, null);
					// The custom layout is set after show(), because ProgressDialog sets its own
					// content view while it is first shown and would replace an earlier one.
					waitDialog.show();
					waitDialog.setContentView(view);
				}
			}
		});
	}

	// 关闭等待对话框
	public void dismissWaitDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (waitDialog != null && waitDialog.isShowing()) {
						waitDialog.dismiss();
						// Dropped so the next showWaitDialog builds a fresh dialog.
						waitDialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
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
		// Matches the JPush onResume call above.
		JPushInterface.onPause(this);

		// 关闭软键盘
		KeyBoardUtil.hideSoftKeyboard(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onStartHttp() {
	}

	@Override
	public void onLoadingHttp(long count, long current, boolean isUploading) {
	}

	/**
	 * Subclasses that override the success, failure or conflict callbacks should call super, or
	 * the wait dialog stays up.
	 */
	@Override
	public void onSuccessHttp(String content, int requestCode) {
		dismissWaitDialog();
	}

	@Override
	public void onFailureHttp(HttpException error, String msg) {
		dismissWaitDialog();
	}

	@Override
	public void onConflict() {
		dismissWaitDialog();
	}

	@Override
	public void onUserRemove() {
	}

	@Override
	public void leftClick() {
		// The title bar's left button closes the activity.
		finish();
	}

	@Override
	public void rightClick() {

	}

	/**
	 * Null or empty arguments keep the texts from the dialog_public layout. Each button dismisses
	 * the dialog before calling its hook. The dialog is returned so the caller can hold or dismiss
	 * it.
	 */
	public Dialog confirmDialog(String dialogContent, String dialogLeftBtn,
			String dialogRightBtn) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View myView = inflater.inflate(R.layout.dialog_public, null);
		TextView tv_content = (TextView) myView.findViewById(R.id.tv_content);
		if (!StringUtil.isEmpty(dialogContent)) {
			tv_content.setText(dialogContent);
		}
		Button tvCancle = (Button) myView.findViewById(R.id.btn_left);
		if (!StringUtil.isEmpty(dialogLeftBtn)) {
			tvCancle.setText(dialogLeftBtn);
		}
		Button tvSure = (Button) myView.findViewById(R.id.btn_right);
		if (!StringUtil.isEmpty(dialogRightBtn)) {
			tvSure.setText(dialogRightBtn);
		}
		final Dialog dialog = DialogUtil
				.showDialogCenter(this, myView, 300);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				dialogLeftBtn();
			}
		});

		tvSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				dialogRightBtn();
			}
		});
		return dialog;
	}

	/**
	 * Hooks for the confirmDialog buttons, empty unless a subclass overrides them.
	 */
	protected void dialogRightBtn() {

	}

	protected void dialogLeftBtn() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call from onCreate.
		MyApplication.getInstance().removeActivity(this);
	}

}
