/*
 * A settings menu that opens the beginner notes, feedback, the about page, an update check and
 * logout. onCreate runs a silent update check while flag is false, so a newer version only shows
 * the red dot. Tapping the version row sets flag and sends the same request again, so
 * onSuccessHttp then shows a dialog or a toast instead. Logout goes through MyDialog; its right()
 * callback clears the user data and opens LoginActivity.
 */
package com.obbero.keepcool.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.application.MyApplication;
import com.obbero.customview.MyDialog;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.login.LoginActivity;
import com.obbero.utils.DownloadService;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		MyDialog.ItemClickListener {
	//top标题栏
	private TitleBar titleBar;
	//新手须知
	private RelativeLayout rl_novice_notes;
	//意见反馈
	private RelativeLayout rl_question_back;
	//关于我们
	private RelativeLayout rl_about_us;
	//版本更新
	private RelativeLayout rl_version;
	//退出按钮
	private RelativeLayout rl_exit;
	//退出选项提示框
	private MyDialog exitDialog;
	//是否点击检查更新
	private boolean flag;
	//版本下载红点
	private ImageView iv_red_point;
	//版本号
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
		setListener();
		// Runs after init, so iv_red_point and the other views already exist when the response is
		// handled.
		checkUpdate();
	}
	
	private void setListener(){
		titleBar.setTopBarClickListener(this);
		rl_novice_notes.setOnClickListener(this);
		rl_question_back.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		rl_exit.setOnClickListener(this);
	}
	
	private void init(){
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		rl_novice_notes = (RelativeLayout)findViewById(R.id.rl_novice_notes);
		rl_question_back = (RelativeLayout)findViewById(R.id.rl_question_back);
		rl_about_us = (RelativeLayout)findViewById(R.id.rl_about_us);
		rl_version = (RelativeLayout)findViewById(R.id.rl_version);
		rl_exit = (RelativeLayout)findViewById(R.id.rl_exit);
		tv_version = (TextView)findViewById(R.id.tv_version);
		iv_red_point = (ImageView)findViewById(R.id.iv_red_point);
		tv_version.setText(Utils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_novice_notes:
			// Both web pages use the same endpoint and differ only in the type value put into
			// %1$s: "3" for the notes here and "4" for the about page.
			Intent intent = new Intent(this,WebActivity.class);
			intent.putExtra("title", "新手须知");
			intent.putExtra("url", String.format("http://api.example/index.php?r=default/login/registerAgreement&type=%1$s", "3"));
			startActivity(intent);
			break;
		case R.id.rl_question_back:
			intent = new Intent(this, QuestionBackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_about_us:
			intent = new Intent(this,WebActivity.class);
			intent.putExtra("title", "关于我们");
			intent.putExtra("url", String.format("http://api.example/index.php?r=default/login/registerAgreement&type=%1$s", "4"));
			startActivity(intent);
			break;
		case R.id.rl_version:
			// flag is set before the request so the response is treated as user-initiated. Nothing
			// resets it, so every later response in this activity is handled the same way.
			flag = true;
			checkUpdate();
			break;
		case R.id.rl_exit:
			// The exit dialog is built once, on first use, and reused after that.
			if(exitDialog == null){
				exitDialog = new MyDialog(this, "是否确认退出", R.style.MyDialogStyle,"");
				exitDialog.setItemClickListener(this);
			}
			exitDialog.show();
			break;
		}
	}
	
	/**
	 * 检测是否有新版本
	 */
	private void checkUpdate(){
		if(!Utils.isNetworkConnected(SettingActivity.this)) {
			ToastUtil.makeShortText(SettingActivity.this, "请检查网络!");
        }else {
        	showWaitDialog();
        	HashMap<String, String> map = new HashMap<String, String>();
        	// The server receives the local version code and decides the state it returns.
        	map.put("version", String.valueOf(Utils.getVersionCode(this)));
    	    AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/center/version", map, this,Constant.HTTP_VERSION);
    	}
	}

	/**
	 * Left empty, so choosing the dialog's left option triggers nothing in this activity.
	 */
	@Override
	public void left() {
		
	}

	@Override
	public void right() {
		// Order: call exit on the application, clear the shared user data, then start
		// LoginActivity with "exit" set to true.
		MyApplication.getInstance().exit();
		UserInfoBean.getInstance().clearUserInfo();
		Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
		intent.putExtra("exit", true);
		startActivity(intent);
	}
	
	/**
	 * The url parameter is the "content" field of the version response.
	 */
	private void showUpdateDialog(final String url){
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("发现新版本").
				setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						Intent intent = new Intent(SettingActivity.this, DownloadService.class);
						intent.putExtra("url", url);
						startService(intent);
						// The red dot is hidden once the download service starts. "Later" makes it
						// visible instead.
						iv_red_point.setVisibility(View.INVISIBLE);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						iv_red_point.setVisibility(View.VISIBLE);
					}
				}).create();
		// Touching outside closes the dialog without either button, so the red dot is left as it
		// was.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		if(resultCode == Constant.HTTP_VERSION){
			Bundle bundle = ParserFactory.parserVersion(responseInfo);
			int state = bundle.getInt("state");
			// For a user-initiated check: state 1 opens the update dialog, state 2 gives the
			// already-latest toast, and any other state shows the server message.
			if(flag){
				if(state == 1){
					showUpdateDialog(bundle.getString("content"));
				}else if(state == 2){
					ToastUtil.makeShortText(this, "当前已是最新版本");
				}else{
					ToastUtil.makeShortText(this, bundle.getString("message"));
				}
			}else{
				// For the silent check, only state 1 has an effect; all other states are ignored.
				if(state == 1){
					iv_red_point.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
