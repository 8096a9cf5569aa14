/*
 * Shows an agreement page in a WebView and, when the submit button is tapped, posts the current
 * user's uid and token with the "stall_id" from the launching intent to the server. The wait
 * dialog goes up before the page loads and comes down through the chrome client once progress
 * reaches 100. It goes up again for the submit request. A response with state 1 finishes the
 * activity with RESULT_OK so the caller can react, while any other parsed state keeps the screen
 * open and shows the server's message.
 */
package com.obbero.keepcool.mycarport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.model.PersonalParkingBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

/**
 * 个库审核协议界面
 */
public class WebViewActivity extends BaseActivity implements OnClickListener{

	private TitleBar titleBar;
	private WebView webView;
	private TextView btnSubmit;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initView();
		initListener();
	}
	
	private void initView(){
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		btnSubmit = (TextView) findViewById(R.id.btn_submit_add);
		webView = (WebView)findViewById(R.id.wv);
		// JavaScript is switched on so that script on the loaded page can run.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links tapped in the page are routed through MyWebViewClient, which opens them in this
		// same view rather than handing them to another app.
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		url = String.format("http://backend.example/index.php?r=default/login/registerAgreement&type=%1$s", 2);
		// The dialog stays up until onProgressChanged reports 100, so it covers the whole first
		// load.
		showWaitDialog();
		webView.loadUrl(url);
	}
	
	private void initListener(){
		titleBar.setTopBarClickListener(this);
		btnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_add:
			checkInformation();
			break;

		default:
			break;
		}
		
	}
	
	private void checkInformation() {
		// With no network nothing is sent and no dialog is shown.
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.makeLongText(this,"对不起，请检查网络是否正常");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid",UserInfoBean.getInstance().getUid());
			map.put("token",UserInfoBean.getInstance().getToken());
			Intent intent = getIntent();
			// Without a stall_id there is nothing to submit. The method returns before
			// showWaitDialog, so no dialog is left open.
			if (intent.hasExtra("stall_id")) {
				map.put("stall_id", intent.getStringExtra("stall_id"));
			} else {
				ToastUtil.makeLongText(this,"对不起，暂时不能对该车为进行审核");
				return;
			}
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(2,
					"https://backend.example/index.php?r=default/stall/checkinformation", map, this,
					Constant.STALL_CHECKINFOMATION);
		}
	}
	
	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		if (resultCode == Constant.STALL_CHECKINFOMATION) {
			PersonalParkingBean personalParkingBean = GsonUtil.GsonToBean(responseInfo, PersonalParkingBean.class);
			// A null bean, from a response that did not parse, shows nothing here. A parsed state
			// other than 1 shows the server's message and leaves the screen open.
			if (personalParkingBean != null&&personalParkingBean.getState()==1) {
				ToastUtil.makeLongText(this, "提交成功");
				setResult(RESULT_OK);
				finish();
			}else if (personalParkingBean != null) {
				ToastUtil.makeLongText(this, personalParkingBean.getMessage());
			}
		}
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The URL is loaded here and true is returned, telling the WebView the app has handled
			// the navigation, so every page stays inside this view.
			view.loadUrl(url);
			return true;
		}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only a progress of 100 dismisses the dialog. Lower values leave it showing.
			if (newProgress == 100) {
				dismissWaitDialog();
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
}
