/*
 * Fragment counterpart of BaseActivity with the same wait-dialog handling, title-bar handling and
 * confirm-dialog hooks, all built on the hosting activity. Event bus registration runs from
 * onResume to onPause, not from start to stop. Only a successful HTTP callback dismisses the wait
 * dialog. getActivity() must be non-null, so these helpers work only while the fragment is
 * attached.
 */
package com.obbero.KeepCoolProject;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.obbero.customview.TitleBar;
import com.obbero.http.ObserverCallBack;
import com.obbero.utils.DialogUtil;
import com.obbero.utils.KeyBoardUtil;
import com.obbero.utils.StringUtil;

import org.simple.eventbus.EventBus;

public class BaseFragment extends Fragment implements ObserverCallBack,
		TitleBar.TitleBarClickListener {

	protected ProgressDialog waitDialog;
	/**
	 * Not assigned here; subclasses may keep their inflated view in it.
	 */
	protected View rootView;
	public Context context;

	@Override
	public void onAttach(Activity activity) {
		// Keeps the host activity for subclasses, set before super.onAttach runs.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	// 显示等待对话框
	public void showWaitDialog() {
		// getActivity() would be null after detach, so this must not run once the fragment is
		// detached.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog = new ProgressDialog(getActivity(),
							R.style.MyDialogStyle);
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.setCanceledOnTouchOutside(false);
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_waitting, null);
					waitDialog.show();
					waitDialog.setContentView(view);
				}
			}
		});
	}

	// 关闭等待对话框
	public void dismissWaitDialog() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					// Cleared so the next showWaitDialog creates a new dialog.
					waitDialog = null;
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Subscribed only while resumed; sticky events posted while paused arrive on the next
		// resume.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		// Closes the keyboard of the host activity when the fragment pauses.
		KeyBoardUtil.hideSoftKeyboard(getActivity());// 关闭软键盘
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStartHttp() {

	}

	@Override
	public void onLoadingHttp(long count, long current, boolean isUploading) {

	}

	@Override
	public void onSuccessHttp(String content, int requestCode) {
		dismissWaitDialog();
	}

	/**
	 * Empty, so a failed request leaves the wait dialog showing unless a subclass dismisses it.
	 */
	@Override
	public void onFailureHttp(HttpException error, String msg) {

	}

	@Override
	public void onConflict() {

	}

	@Override
	public void onUserRemove() {

	}

	@Override
	public void leftClick() {
		// The title bar's left button closes the whole host activity, not just this fragment.
		getActivity().finish();
	}

	@Override
	public void rightClick() {
	}

	/**
	 * Called by confirmDialog's buttons after the dialog is dismissed.
	 */
	protected void dialogRightBtn() {
	}

	protected void dialogLeftBtn() {
	}

	/**
	 * Same dialog as BaseActivity.confirmDialog, built on the hosting activity; buttons dismiss, then
	 * call dialogLeftBtn or dialogRightBtn.
	 */
	public Dialog confirmDialog(String dialogContent, String dialogLeftBtn,
			String dialogRightBtn) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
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
		// The same width argument as BaseActivity, so both dialogs look the same.
		final Dialog dialog = DialogUtil.showDialogCenter(getActivity(),
				myView, 300);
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

}
